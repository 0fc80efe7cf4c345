/*
 * Runs the Python data builder's Main in the unittest and multiFile modes over sources written to
 * a JUnit temporary directory, then checks the JSON it writes. The unittest test lays out a
 * module, a caller and a test file, lists them in an input file and reads the first output line.
 * The multiFile tests build one commit file with two changed Python files through the multiFile
 * helper. They then read the array written for a given record kind.
 */
package com.evtanix.codes;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One test a mode of the Python data builder, run through its Main as a user would.
 */
class PyBuilderTest {

    @TempDir
    Path tmp;

    /**
     * Returns the first method with the given name; fails with NoSuchElementException when none
     * exists.
     */
    private static JSONObject method(JSONArray methods, String name) {
        return methods.toList(JSONObject.class).stream().filter(m -> name.equals(m.getStr("methodName"))).findFirst().orElseThrow();
    }

    @Test
    void unittestListsTheTestCallAndModuleCallers() {
        String project = tmp.resolve("projects/alice/demo").toString();
        // geometry.py has a module docstring, a constant, two functions and a class Cache with a
        // docstring, a class constant and two methods.
        FileUtil.writeUtf8String("\"\"\"Shapes.\"\"\"\nSCALE = 1\n\n\ndef area(w, h):\n    return w * h * SCALE\n\n\n"
                + "def total(values):\n    return sum(values)\n\n\nclass Cache:\n    \"\"\"A cache.\"\"\"\n    LIMIT = 3\n"
                + "    def get(self, key):\n        return key\n    def put(self, key, value):\n        return value\n", project + "/pkg/geometry.py");
        // report reaches area through the module and total through a from-import, so both import
        // styles must resolve to the same caller.
        FileUtil.writeUtf8String("from pkg import geometry\nfrom pkg.geometry import total\n\n\ndef report(w, h, xs):\n"
                + "    a = geometry.area(w, h)\n    t = total(x for x in xs)\n    return a + t\n", project + "/pkg/report.py");
        FileUtil.writeUtf8String("from pkg import geometry\n\n\ndef test_area():\n    assert geometry.area(2, 3) == 6\n", project + "/pkg/test_geometry.py");
        String input = tmp.resolve("x_alice__demo.json").toString();
        FileUtil.writeUtf8String(new JSONObject().set("code_filename", List.of(project + "/pkg/geometry.py"))
                .set("test_filename", List.of(project + "/pkg/test_geometry.py")).toString(), input);
        String output = tmp.resolve("unit.jsonl").toString();
        // Arguments are the listing file, the JSON Lines output and the root that holds the user
        // folders.
        Main.main(new String[]{"/unittest", input, output, tmp.resolve("projects").toString() + "/"});

        JSONArray methods = JSONUtil.parseObj(FileUtil.readUtf8Lines(output).get(0)).getJSONArray("methodAndParams");
        JSONObject area = method(methods, "area");
        // The test's call is found for area, and report is listed as a caller of both area and
        // total.
        assertTrue(area.getJSONArray("testSingleCallCodes").getJSONObject(0).getStr("code").contains("geometry.area(2, 3)"));
        assertEquals("report", area.getJSONArray("calleeSingleCallCodes").getJSONObject(0).getStr("callMethodName"));
        assertEquals("report", method(methods, "total").getJSONArray("calleeSingleCallCodes").getJSONObject(0).getStr("callMethodName"));
        // get's totalCode keeps only the class header and the method; the docstring, LIMIT and put
        // are all left out.
        assertEquals("\nclass Cache:\n    def get(self, key):\n        return key", method(methods, "get").getStr("totalCode"));
    }

    /**
     * scale has a real comment, a bare # and #x; countdown has a commented-out statement, which
     * the filter blanks to its indentation.
     */
    static final String MODULE = "import os\n\n\nclass Box:\n    \"\"\"A box.\"\"\"\n\n    def __init__(self, n):\n        self.n = n\n\n"
            + "    def scale(self, k):\n        # 缩放盒子\n        total = self.n * k\n        #\n        #x\n"
            + "        if total > 10:\n            total = 10\n        self.n = total\n        return total\n\n\n"
            + "def countdown(n):\n    b = n + 1\n    # c = b * 2\n    while n > 0:\n        n -= 1\n    return b\n";

    /**
     * HELPER mixes a spaced comment, an unspaced #see comment and several trivial statements.
     */
    static final String HELPER = "def helper(v):\n    # first check the value\n    if v is None:\n        return 0\n"
            + "    #see the docs\n    w = v * 2\n    w = w + 0\n    w = w - 0\n    w = w * 1\n    w = w + 1\n    w = w - 1\n    return w\n";

    /**
     * Writes a commit with both files, clears out, runs /multiFile of the given type and returns
     * the records under proj/v1/<kind>/c1.json, or an empty list when that file is absent.
     */
    private List<JSONObject> multiFile(String type, String kind) {
        // Counted from zero, [10, 18] cover scale's body and the blank line after it in a.py, and
        // [0, 10] cover all of helper but its return line.
        JSONObject commit = new JSONObject().set("files", List.of(
                new JSONObject().set("filename", "pkg/a.py").set("code", MODULE).set("addition_positions", List.of(List.of(10, 18))),
                new JSONObject().set("filename", "pkg/b.py").set("code", HELPER).set("addition_positions", List.of(List.of(0, 10)))));
        FileUtil.writeUtf8String(commit.toString(), tmp.resolve("commits/proj/v1/c1.json").toFile());
        String out = tmp.resolve("out").toString() + "/";
        // The helper runs more than once per test, so without this a stale result file would be
        // read as this run's.
        FileUtil.del(out);
        Main.main(new String[]{"/multiFile", tmp.resolve("commits").toString() + "/", out, type});
        File result = new File(out + "proj/v1/" + kind + "/c1.json");
        return result.exists() ? JSONUtil.parseArray(FileUtil.readUtf8String(result)).toList(JSONObject.class) : List.of();
    }

    @Test
    void multiFileWritesSingleLineRecordsInTheChangedFunction() {
        // Type other writes no singleLine file.
        assertTrue(multiFile("other", "singleLine").isEmpty());

        List<JSONObject> records = multiFile("multiFile", "singleLine");
        // No two records are equal.
        assertEquals(records.size(), new HashSet<>(records).size());
        List<JSONObject> inA = records.stream().filter(r -> r.getStr("filePath").equals("pkg/a.py")).toList();
        List<JSONObject> inB = records.stream().filter(r -> r.getStr("filePath").equals("pkg/b.py")).toList();
        assertFalse(inA.isEmpty());
        // b.py yields exactly one record.
        assertEquals(1, inB.size());
        for (JSONObject record : inA) {
            int split = record.getStr("prefix").length();
            // Each a.py record splits inside scale, the function its added lines cover.
            assertTrue(split > MODULE.indexOf("def scale") && split < MODULE.indexOf("def countdown"), record.toString());
            // The suffix carries countdown with its commented-out line reduced to bare
            // indentation.
            assertTrue(record.getStr("suffix").contains("    b = n + 1\n    \n    while n > 0:"));
            // Each record's context is the other changed file, tagged with its path.
            assertTrue(record.getStr("relevantFile").startsWith("<|file_path|>pkg/b.py\n"));
        }
        assertTrue(inB.get(0).getStr("relevantFile").startsWith("<|file_path|>pkg/a.py\n"));
    }

    @Test
    void multiFileCommentSplitsAroundHashComments() {
        boolean innerSeen = false;
        // Six runs; across them at least one record must use the inner_comment template.
        for (int run = 0; run < 6; run++) {
            List<JSONObject> records = multiFile("comment", "comment");
            assertFalse(records.isEmpty());
            for (JSONObject record : records) {
                String infill = record.getStr("infill");
                // The prefix is never empty, and the suffix never starts with it.
                assertFalse(record.getStr("prefix").isEmpty() || record.getStr("suffix").startsWith(record.getStr("prefix")), record.toString());
                // The split sits at a hash: the prefix ends with # or # plus a space, or the
                // infill itself starts with #.
                assertTrue(record.getStr("prefix").endsWith("#") || record.getStr("prefix").endsWith("# ") || infill.startsWith("#"), record.toString());
                if ("inner_comment".equals(record.getStr("template"))) {
                    innerSeen = true;
                    // Inner-comment infills are the comment texts with the leading hash and any
                    // following space dropped, so #x gives x and a bare # gives the empty string.
                    assertTrue(List.of("缩放盒子", "first check the value", "see the docs", "x", "").contains(infill), infill);
                }
            }
        }
        assertTrue(innerSeen);
    }
}

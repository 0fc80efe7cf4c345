/*
 * Drives each Java data-building mode end to end: it writes small sources into a JUnit temporary
 * directory, calls Main.main with a mode flag and paths, and reads back the JSON it writes. Each
 * test starts from the two-file project that writeProject lays down. The records and method
 * helpers flatten the methodAndParams arrays of every output file and pick a method by name. Modes
 * that take a commit file build it through mutiFile, and the last test calls the splitters and
 * CountService directly on a hand-built match instead of going through Main.
 */
package com.evtanix.codes;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evtanix.codes.entity.MultiFileMatchResult;
import com.evtanix.codes.entity.result.JavaTripleData;
import com.evtanix.codes.service.CountService;
import com.evtanix.codes.splitter.InlineTripleDataSplitter;
import com.evtanix.codes.splitter.OutlineTripleDataSplitter;
import com.evtanix.codes.util.RandomUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One test a mode of the Java data builder, run through Main as a user would.
 */
class JavaBuilderTest {

    /**
     * Calculator has two imports, a package-private twice and a Javadoc'd add with a final
     * parameter and one inline comment, so tests can check parameter types, the header carried
     * into totalCode and comment counts.
     */
    static final String CALCULATOR = "package com.acme;\n\n"
            + "import java.util.List;\nimport java.util.ArrayList;\n\n"
            + "/**\n * 计算器\n */\n"
            + "public class Calculator {\n"
            + "    private List<Integer> history = new ArrayList<>();\n\n"
            + "    int twice(int v) {\n        int r = v + v;\n        history.add(r);\n        return r;\n    }\n\n"
            + "    /**\n     * Adds two numbers.\n     */\n"
            + "    public int add(final int a, int b) {\n"
            + "        // 记录历史\n"
            + "        int sum = a + b;\n        history.add(sum);\n        sum = sum + 0;\n"
            + "        sum = sum * 1;\n        System.out.println(sum);\n        return sum;\n    }\n}\n";

    /**
     * App calls add and twice on a Calculator, which makes it the caller that /check must report
     * under add.
     */
    static final String APP = "package com.acme;\n\npublic class App {\n    public int run() {\n"
            + "        // 运行计算\n"
            + "        Calculator calculator = new Calculator();\n        int x = calculator.add(1, 2);\n"
            + "        return calculator.twice(x);\n    }\n}\n";

    /**
     * Written only by the /testunit test, so the other modes see just Calculator and App.
     */
    static final String CALCULATOR_TEST = "package com.acme;\n\npublic class CalculatorTest {\n"
            + "    public void testAdd() {\n        Calculator calculator = new Calculator();\n"
            + "        int x = calculator.add(1, 2);\n        System.out.println(x);\n    }\n}\n";

    /**
     * JUnit creates a fresh directory for each test, so one test's outputs are not seen by
     * another.
     */
    @TempDir
    Path tmp;
    String projects;
    String out;
    String project;

    @BeforeEach
    void writeProject() {
        // Root holding the project folders; like every root handed to Main here it ends with a
        // slash, and outputs land under out plus the project folder name, demo.
        projects = tmp.resolve("projects/alice").toString() + "/";
        project = projects + "demo";
        out = tmp.resolve("out").toString() + "/";
        // writeUtf8String creates the missing parent directories under src.
        FileUtil.writeUtf8String(CALCULATOR, project + "/src/com/acme/Calculator.java");
        FileUtil.writeUtf8String(APP, project + "/src/com/acme/App.java");
        FileUtil.mkdir(out);
    }

    /**
     * Walks every file below dir, parses each as one JSON object and concatenates their
     * methodAndParams arrays, so a test can search methods without knowing how the output is split
     * into files.
     */
    private List<JSONObject> records(String dir) {
        return FileUtil.loopFiles(dir).stream()
                .flatMap(f -> JSONUtil.parseObj(FileUtil.readUtf8String(f)).getJSONArray("methodAndParams").toList(JSONObject.class).stream())
                .collect(Collectors.toList());
    }

    /**
     * Returns the first record with that methodName; orElseThrow fails the test with
     * NoSuchElementException when there is none.
     */
    private static JSONObject method(List<JSONObject> records, String name) {
        return records.stream().filter(r -> name.equals(r.getStr("methodName"))).findFirst().orElseThrow();
    }

    /**
     * Expected inputParams for add: the final modifier on a does not reach its type, which stays
     * int.
     */
    private static final String INT_PARAMS = "[{\"param\":\"a\",\"type\":\"int\"},{\"param\":\"b\",\"type\":\"int\"}]";

    @Test
    void checkListsTheCallerUnderTheCalledMethod() {
        // An unknown mode must leave the output directory empty.
        Main.main(new String[]{"/nope", projects, out});
        assertEquals(0, FileUtil.ls(out).length);

        // The check mode writes its records under out plus the project folder name.
        Main.main(new String[]{"/check", projects, out});
        JSONObject add = method(records(out + "demo"), "add");
        assertEquals(INT_PARAMS, add.getJSONArray("inputParams").toString());
        assertEquals("int", add.getStr("outputParamType"));
        // The first call site listed for add is the one in App, and its code text holds the call
        // itself.
        JSONObject call = add.getJSONArray("callCodes").getJSONObject(0);
        assertEquals("App", call.getStr("callClass"));
        assertTrue(call.getStr("code").contains("calculator.add(1, 2)"));
    }

    @Test
    void codeReuseWritesEachMethodWithItsImports() {
        // codeReuse also writes under out plus the project folder name.
        Main.main(new String[]{"/codeReuse", projects, out});
        List<JSONObject> records = records(out + "demo");
        JSONObject twice = method(records, "twice");
        assertEquals("int", twice.getStr("outputParamType"));
        // totalCode begins with the file's package line and imports, followed by the method, so a
        // reused method is shown together with its file header.
        assertTrue(twice.getStr("totalCode").startsWith("package com.acme;\n\nimport java.util.List;\n"));
        assertTrue(twice.getStr("totalCode").contains("int twice(int v)"));
        assertEquals(INT_PARAMS, method(records, "add").getJSONArray("inputParams").toString());
    }

    @Test
    void testunitListsTheTestCall() {
        // Adds a test class for this test only, alongside Calculator and App.
        FileUtil.writeUtf8String(CALCULATOR_TEST, project + "/src/com/acme/CalculatorTest.java");
        String input = tmp.resolve("x_alice__demo.json").toString();
        String output = out + "unit.jsonl";
        // With both file lists empty, the run must write no output file at all.
        FileUtil.writeUtf8String("{\"code_filename\":[],\"test_filename\":[]}", input);
        // Arguments are the listing file, the JSON Lines output and the root above the user
        // folders.
        Main.main(new String[]{"/testunit", input, output, tmp.resolve("projects").toString() + "/"});
        assertFalse(new File(output).exists());

        // Listing files by absolute path makes the run take Calculator as code and CalculatorTest
        // as its test.
        JSONObject files = new JSONObject()
                .set("code_filename", List.of(project + "/src/com/acme/Calculator.java"))
                .set("test_filename", List.of(project + "/src/com/acme/CalculatorTest.java"));
        FileUtil.writeUtf8String(files.toString(), input);
        Main.main(new String[]{"/testunit", input, output, tmp.resolve("projects").toString() + "/"});
        // Only the first output line is read; it holds one object whose methodAndParams includes
        // both add and twice.
        List<JSONObject> records = JSONUtil.parseObj(FileUtil.readUtf8Lines(output).get(0))
                .getJSONArray("methodAndParams").toList(JSONObject.class);
        JSONObject add = method(records, "add");
        assertEquals(INT_PARAMS, add.getJSONArray("inputParams").toString());
        // testSingleCallCodes holds the call from testAdd.
        assertTrue(add.getJSONArray("testSingleCallCodes").getJSONObject(0).getStr("code").contains("calculator.add(1, 2)"));
        assertTrue(add.getStr("totalCode").contains("import java.util.List;"));
        assertEquals("int", method(records, "twice").getStr("outputParamType"));
    }

    @Test
    void bugKeepsTheMethodAsItWasBeforeTheFix() {
        // buildBugData is called directly rather than through Main.
        JavaDataBuilder builder = new JavaDataBuilder();
        String output = out + "bug.jsonl";
        // Changes one line of add so the passed-in source differs from the copy on disk.
        String beforeFix = CALCULATOR.replace("int sum = a + b;", "int sum = a - b;");
        // A project root that does not exist yields no output file.
        builder.buildBugData("src/com/acme/Calculator.java", output, beforeFix, tmp.resolve("missing").toString());
        assertFalse(new File(output).exists());

        // With the real root, one method record is written, and its repairCode shows the passed-in
        // line with a - b rather than the disk's a + b.
        builder.buildBugData("src/com/acme/Calculator.java", output, beforeFix, project);
        JSONArray methods = JSONUtil.parseObj(FileUtil.readUtf8Lines(output).get(0)).getJSONArray("methodAndParams");
        assertEquals(1, methods.size());
        assertTrue(methods.getJSONObject(0).getStr("repairCode").contains("int sum = a - b;"));
    }

    @Test
    void commentWritesFileAndMethodComments() {
        // With flag false, one result file is written per source file, two for Calculator and App.
        Main.main(new String[]{"/comment", projects, out, "false"});
        File[] results = FileUtil.ls(out + "demo");
        assertEquals(2, results.length);
        // Finds Calculator's result as the file whose text contains its inline comment.
        JSONObject calculator = JSONUtil.parseObj(FileUtil.readUtf8String(FileUtil.loopFiles(out + "demo",
                f -> FileUtil.readUtf8String(f).contains("记录历史")).get(0)));
        assertTrue(calculator.getJSONArray("commentCode").contains("// 记录历史"));
        // noCommentCode must hold no // at all once comments are stripped.
        assertFalse(calculator.getStr("noCommentCode").contains("//"));
        JSONObject add = calculator.getJSONArray("methodComments").toList(JSONObject.class).stream()
                .filter(m -> m.getStr("methodNoTodoCode").contains("add(")).findFirst().orElseThrow();
        assertTrue(add.getBool("hasMethodHeadComment"));
        assertEquals(1, add.getInt("methodInnerCommentNum"));
        // methodCommentCode lists the Javadoc with its original indentation, then the inline
        // comment, in source order.
        assertEquals(List.of("/**\n     * Adds two numbers.\n     */", "// 记录历史"), add.getJSONArray("methodCommentCode").toList(String.class));

        // Twenty runs with flag true each check, for every method in every result, that
        // methodInnerCommentNum equals the number of methodCommentCode entries starting with //.
        for (int run = 0; run < 20; run++) {
            Main.main(new String[]{"/comment", projects, out, "true"});
            for (File result : FileUtil.ls(out + "demo")) {
                for (JSONObject m : JSONUtil.parseObj(FileUtil.readUtf8String(result)).getJSONArray("methodComments").toList(JSONObject.class)) {
                    long inner = m.getJSONArray("methodCommentCode").toList(String.class).stream().filter(c -> c.startsWith("//")).count();
                    assertEquals((int) inner, m.getInt("methodInnerCommentNum"));
                }
            }
        }
    }

    /**
     * Shop has a wildcard and a specific java.util import, a Javadoc'd name() that calls Helper.g,
     * and no trailing newline, which the asserts on imports and the last brace rely on.
     */
    static final String SHOP = "package com.acme;\n\nimport java.util.*;\nimport java.util.List;\n\n"
            + "public class Shop {\n    private List<String> items;\n\n"
            + "    /** Returns the name. */\n    public String name() {\n        Helper helper = new Helper();\n"
            + "        int n = helper.g();\n        n = n + 1;\n        return \"shop\" + n;\n    }\n\n"
            + "    public int size() {\n        List<String> copy = new ArrayList<>(items);\n        return copy.size();\n    }\n}";

    /**
     * Helper's private g2 carries two comments; f and g are public.
     */
    static final String HELPER = "package com.acme;\n\npublic class Helper {\n    public int f(int x) {\n        return x + g();\n    }\n\n"
            + "    private int g2() {\n        // first comment\n        int y = 1;\n        // second comment\n        return y;\n    }\n\n"
            + "    public int g() {\n        return 2;\n    }\n}\n";

    /**
     * Writes one commit file with Shop and Helper, runs /mutiFile of the given type over the
     * commits root and returns the array written for that commit, or null when nothing was
     * written.
     */
    private JSONArray mutiFile(String type) {
        // Counted from zero, addition_positions [9, 14] cover name() from its head to its closing
        // brace, and [17, 18] cover Helper's last brace and the empty line after it.
        JSONObject commit = new JSONObject().set("files", List.of(
                new JSONObject().set("filename", "src/com/acme/Shop.java").set("code", SHOP).set("addition_positions", List.of(List.of(9, 14))),
                new JSONObject().set("filename", "src/com/acme/Helper.java").set("code", HELPER).set("addition_positions", List.of(List.of(17, 18)))));
        FileUtil.writeUtf8String(commit.toString(), tmp.resolve("commits/proj/v1/c1.json").toFile());
        Main.main(new String[]{"/mutiFile", tmp.resolve("commits").toString() + "/", out, type});
        // The commit path proj/v1/c1.json is mirrored under out.
        File result = new File(out + "proj/v1/c1.json");
        return result.exists() ? JSONUtil.parseArray(FileUtil.readUtf8String(result)) : null;
    }

    @Test
    void mutiFileSplitsInsideTheChangedMethod() {
        // A type of other writes no result file.
        assertNull(mutiFile("other"));

        // Seeded so that the related file is compressed down to its method heads.
        RandomUtil.random.setSeed(0);
        JSONArray samples = mutiFile("mutiFile");
        assertEquals(1, samples.size());
        JSONObject sample = samples.getJSONObject(0);
        String source = sample.getStr("source");
        int matchIndex = sample.getInt("matchIndex");
        // The split point lies inside name(), the method covered by Shop's added lines.
        assertTrue(matchIndex > source.indexOf("public String name()") && matchIndex < source.indexOf("public int size()"));
        // The source still ends with Shop's last brace and nothing after it.
        assertTrue(source.endsWith("}"));
        // The specific List import occurs at most once, and the wildcard import is kept.
        assertEquals(source.indexOf("import java.util.List;"), source.lastIndexOf("import java.util.List;"));
        assertTrue(source.contains("import java.util.*;"));
        String context = sample.getStr("recentFile");
        // Context is tagged with the path from com/ on, without the src/ prefix.
        assertTrue(context.startsWith("<|file_path|>com/acme/Helper.java\n"));
        // With seed 0, f and g keep only their heads, g2 leaves just an indented blank line, and
        // the class's closing brace follows g's head directly.
        assertTrue(context.contains("    public int f(int x) \n    \n    public int g() }"), context);
    }

    @Test
    void mutiFileCommentSplitsAroundTheJavadoc() {
        // The comment type splits Shop around the Javadoc of name().
        JSONArray samples = mutiFile("comment");
        assertEquals(1, samples.size());
        JSONObject sample = samples.getJSONObject(0);
        assertTrue(sample.getStr("prefix").startsWith("<|file_path|>com/acme/Shop.java"));
        assertTrue(sample.getStr("prefix").endsWith("/** "));
        assertEquals("Returns the name.", sample.getStr("infill").trim());
        assertTrue(sample.getStr("suffix").startsWith("*/\n    public String name()"));
    }

    @Test
    void splitterCutsAndCountServiceCounts() {
        MultiFileMatchResult match = new MultiFileMatchResult();
        String source = "class A {\n    int f(int a) {\n        int b = a + 1;\n        return b;\n    }\n}\n";
        match.setSource(source);
        // The split offset is the start of int b inside f.
        match.setMatchIndex(source.indexOf("int b"));
        match.setTemplate("ONE_SINGLE_SCENE");
        // Both splitters cut the same match; the inline one yields a single token, the outline one
        // a span of whole statements.
        JavaTripleData inline = Splitter.toJavaTripleSegmentData(match, new InlineTripleDataSplitter());
        JavaTripleData outline = Splitter.toJavaTripleSegmentData(match, new OutlineTripleDataSplitter());
        assertNotNull(inline);
        assertEquals("+", inline.getSplitWord());
        // Inline splits on the + operator and leaves its right operand 1 as infill.
        assertEquals("1", inline.getInfill());
        // Outline takes both body statements, from int b through return b;, as infill.
        assertEquals("int b = a + 1;\n        return b;", outline.getInfill());
        // Prefix, infill and suffix joined again give back the source unchanged.
        assertEquals(source, outline.getPrefix() + outline.getInfill() + outline.getSuffix());

        CountService countService = new CountService();
        // count tallies each record's split word and template, so ONE_SINGLE_SCENE reaches 2 while
        // each split word counts once.
        countService.count(List.of(inline, outline));
        assertEquals(1, countService.splitMap.get("+"));
        // The outline record is tallied under this key rather than under a token.
        assertEquals(1, countService.splitMap.get("变量声明"));
        assertEquals(2, countService.templateMap.get("ONE_SINGLE_SCENE"));
    }
}

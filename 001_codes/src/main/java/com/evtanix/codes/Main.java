/*
 * Command-line entry point that builds several kinds of datasets from projects on disk. main reads
 * a mode from args[0] and calls one of the build methods, which read directory listings or JSON
 * input and hand each project or file to a fresh JavaDataBuilder. Most modes run one pass over the
 * first-level entries of projectsPath; the multi-file mode goes one level deeper, into each
 * project's subdirectories. Output locations are formed by plain string concatenation, so
 * outputPath must already end with a path separator.
 */
package com.evtanix.codes;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evtanix.codes.util.CustomFileUtil;
import com.evtanix.codes.util.RandomUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class Main {

    /**
     * Walks two directory levels, project then sub-entry, and collects every ".json" file under
     * each sub-entry. Each file goes to buildCommitPrompt with an output path such as "out/" + "p"
     * + "/" + "s" = "out/p/s" when outputPath is "out/".
     */
    public static void mutiFileDataBuild(String projectsPath, String outputPath, String type) {
        File[] projectPaths = FileUtil.ls(projectsPath);
        JavaDataBuilder builder = new JavaDataBuilder();
        for (File projectFile : projectPaths) {
            File[] sameProjectPaths = FileUtil.ls(projectFile.getPath());
            for (File sameProjectFile : sameProjectPaths) {
                List<String> javaFilePathList = null;
                try {
                    javaFilePathList = CustomFileUtil.getAllFilePathBySuffixes(sameProjectFile.getAbsolutePath(), ".json");
                } catch (IOException e) {
                    // The checked IOException is rethrown unchecked, so one unreadable directory
                    // stops the whole run.
                    throw new RuntimeException(e);
                }
                // Only the "comment" type with more than 20 files is reduced through
                // RandomUtil.retainRandomData with 0.1; lists of 20 or fewer are kept whole.
                if (type.equals("comment") && javaFilePathList.size() > 20) {
                    javaFilePathList = RandomUtil.retainRandomData(javaFilePathList, 0.1);
                }
                for (String srcPath : javaFilePathList) {
                    System.out.println(FileUtil.getName(srcPath));

                    String destPath = outputPath + projectFile.getName() + "/" + sameProjectFile.getName();
                    builder.buildCommitPrompt(srcPath, destPath, type);
                }
            }
        }
    }

    public static void checkDataBuild(String projectsPath, String outputPath) {
        String baseDir = System.getProperty("user.dir");
        System.out.println(baseDir);
        File[] projectPaths = FileUtil.ls(projectsPath);
        JavaDataBuilder builder = new JavaDataBuilder();
        for (File projectFile : projectPaths) {
            System.out.println(projectFile.getName());
            String srcPath = FileUtil.getAbsolutePath(projectFile);
            String projectName = FileUtil.getName(projectFile);
            String destPath = outputPath + projectName;
            builder.buildCheckData(srcPath, destPath, projectsPath);
        }
    }

    public static void codeReuseDataBuild(String projectsPath, String outputPath) {
        String baseDir = System.getProperty("user.dir");
        System.out.println(baseDir);
        File[] projectPaths = FileUtil.ls(projectsPath);
        JavaDataBuilder builder = new JavaDataBuilder();
        for (File projectFile : projectPaths) {
            System.out.println(projectFile.getName());
            String srcPath = FileUtil.getAbsolutePath(projectFile);
            String projectName = FileUtil.getName(projectFile);
            String destPath = outputPath + projectName;
            builder.buildCodeReuseData(srcPath, destPath);
        }
    }

    /**
     * Only the exact string "true" turns random mode on; any other value, including "TRUE", passes
     * false to buildCommentFile.
     */
    public static void commentDataBuild(String projectsPath, String outputPath, String isRandom) {
        boolean random;
        if (isRandom.equals("true"))
            random = true;
        else
            random = false;
        String baseDir = System.getProperty("user.dir");
        System.out.println(baseDir);
        File[] projectPaths = FileUtil.ls(projectsPath);
        JavaDataBuilder builder = new JavaDataBuilder();
        for (File projectFile : projectPaths) {
            System.out.println(projectFile.getName());
            String srcPath = FileUtil.getAbsolutePath(projectFile);
            String projectName = FileUtil.getName(projectFile);
            String destPath = outputPath + projectName;
            builder.buildCommentFile(srcPath, destPath, random);
        }
    }

    /**
     * Reads one JSON file listing code and test file names and derives the project root from the
     * file name. For "1_alice__demo.json", the first "_" is at 1 and the first "__" at 7, so
     * authorName is "alice". projectName is the text from 9 up to length minus 5, which drops
     * ".json" and gives "demo".
     */
    public static void testUnitDataBuild(String inputPath, String outputPath, String projectPath) {
        String baseDir = System.getProperty("user.dir");
        System.out.println(baseDir);
        JavaDataBuilder builder = new JavaDataBuilder();
        File jsonFile = new File(inputPath);
        String fileName = jsonFile.getName();
        int firstUnderscoreIndex = fileName.indexOf("_");
        int firstDoubleUnderscoreIndex = fileName.indexOf("__");
        String authorName = fileName.substring(firstUnderscoreIndex + 1, firstDoubleUnderscoreIndex);
        String projectName = fileName.substring(firstDoubleUnderscoreIndex + 2, fileName.length() - 5);
        JSONObject jsonObject = JSONUtil.readJSONObject(jsonFile, StandardCharsets.UTF_8);
        JSONArray codeArray = jsonObject.getJSONArray("code_filename");
        JSONArray testArray = jsonObject.getJSONArray("test_filename");
        List<String> codeFilenames = codeArray.toList(String.class);
        List<String> testFilenames = testArray.toList(String.class);
        // An empty code list ends the method before any builder call, so nothing is written for
        // that input.
        if (codeFilenames.isEmpty()) return;
        // The project root passed on is projectPath + author + "/" + project + "/", so projectPath
        // must end with a separator.
        builder.buildTestUtilData(codeFilenames, testFilenames, outputPath, projectPath + authorName + "/" + projectName + "/");
    }

    /**
     * Reads the input as JSON Lines, one object per line with "branch", "file" and "java_code"
     * keys, and builds bug data for each line in turn.
     */
    public static void bugDataBuild(String inputPath, String outputPath) {
        String baseDir = "/data/user01/bears_benchmark_data/bears-benchmark/workspace/workspace/";
        JavaDataBuilder builder = new JavaDataBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(inputPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                JSONObject jsonObject = JSONUtil.parseObj(line);
                // The branch value is appended directly to baseDir to locate the checked-out
                // project.
                String projectFile = baseDir + jsonObject.get("branch").toString();
                String classFile = jsonObject.get("file").toString();
                String javaCode = jsonObject.get("java_code").toString();
                builder.buildBugData(classFile, outputPath, javaCode, projectFile);
            }
        } catch (IOException e) {
            // An IOException is printed and ends the loop, so lines after a read failure are not
            // processed.
            e.printStackTrace();
        }
    }

    /**
     * args[0] picks the mode, and the following arguments are passed positionally. "/check",
     * "/bug" and "/codeReuse" need two more arguments; "/comment", "/testunit" and "/mutiFile"
     * need three.
     */
    public static void main(String[] args) {
        switch (args[0]) {
            case "/check":
                checkDataBuild(args[1], args[2]);
                break;
            case "/comment":
                commentDataBuild(args[1], args[2], args[3]);
                break;
            case "/testunit":
                testUnitDataBuild(args[1], args[2], args[3]);
                break;
            case "/bug":
                bugDataBuild(args[1], args[2]);
                break;
            case "/mutiFile":
                mutiFileDataBuild(args[1], args[2], args[3]);
                break;
            case "/codeReuse":
                codeReuseDataBuild(args[1], args[2]);
                break;
            // An unrecognised mode does nothing and the program exits normally.
            default:
        }
    }
}

/*
 * Command-line entry point that dispatches on its first argument. "/unittest" reads one JSON file
 * that names code and test files and passes them to PyDataBuilder.buildTestUtilData. "/multiFile"
 * walks a two-level directory of JSON files and passes each one to PyDataBuilder.buildCommitPrompt
 * along with the chosen type. Any other first argument does nothing.
 */
package com.evtanix.codes;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evtanix.codes.util.CustomFileUtil;
import com.evtanix.codes.util.RandomUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class Main {
    public static void main(String[] args) {
        // args[0] is read with no length check, so an empty array throws
        // ArrayIndexOutOfBoundsException; either branch then also needs args[1] to args[3].
        switch (args[0]) {
            case "/unittest":
                // 构造生成单元测试代码所需的测试工具函数数据
                testUnitDataBuild(args[1], args[2], args[3]);
                break;
            case "/multiFile":
                // 分别构造针对多文件上下文单行、多行、注释生成数据
                multiFileDataBuild(args[1], args[2], args[3]);
                break;
            default:
                break;
        }
    }

    /**
     * @param projectsPath 数据集
     */
    public static void multiFileDataBuild(String projectsPath, String outputPath, String type) {
        // projectsPath holds one directory per project, and each of those holds further entries;
        // JSON files are gathered per second-level entry.
        File[] projectPaths = FileUtil.ls(projectsPath);
        PyDataBuilder builder = new PyDataBuilder();
        for (File projectFile : projectPaths) {
            File[] sameProjectPaths = FileUtil.ls(projectFile.getPath());
            for (File sameProjectFile : sameProjectPaths) {
                List<String> pyFilePathList = null;
                try {
                    pyFilePathList = CustomFileUtil.getAllFilePathBySuffixes(sameProjectFile.getAbsolutePath(), ".json");
                } catch (IOException e) {
                    // A listing failure ends the whole run instead of skipping that entry.
                    throw new RuntimeException(e);
                }
                //文件数量过多时作缩减处理，大于20的文件随机抽取0.1
                if ("comment".equals(type) && pyFilePathList.size() > 20) {
                    pyFilePathList = RandomUtil.retainRandomData(pyFilePathList, 0.1);
                }
                for (String srcPath : pyFilePathList) {
                    System.out.println(FileUtil.getName(srcPath));
                    // The path is built by plain concatenation, so outputPath needs a trailing
                    // separator: "out/", project "p1" and entry "s2" give "out/p1/s2".
                    String destPath = outputPath + projectFile.getName() + "/" + sameProjectFile.getName();
                    builder.buildCommitPrompt(srcPath, destPath, type);
                }
            }
        }
    }

    /**
     * @param inputPath   数据集
     * @param outputPath  输出文件
     * @param projectPath 文件路径
     */
    public static void testUnitDataBuild(String inputPath, String outputPath, String projectPath) {
        String baseDir = System.getProperty("user.dir");
        System.out.println(baseDir);

        PyDataBuilder builder = new PyDataBuilder();
        File jsonFile = new File(inputPath);
        String fileName = jsonFile.getName();
        // 找到第一个下划线和第一个双下划线的位置
        int firstUnderscoreIndex = fileName.indexOf("_");
        int firstDoubleUnderscoreIndex = fileName.indexOf("__");
        // 提取文件名中的子字符串
        String authorName = fileName.substring(firstUnderscoreIndex + 1, firstDoubleUnderscoreIndex);
        String projectName = fileName.substring(firstDoubleUnderscoreIndex + 2, fileName.length() - 5);

        JSONObject jsonObject = JSONUtil.readJSONObject(jsonFile, StandardCharsets.UTF_8);
        JSONArray codeArray = jsonObject.getJSONArray("code_filename");
        JSONArray testArray = jsonObject.getJSONArray("test_filename");
        List<String> codeFilenames = codeArray.toList(String.class);
        List<String> testFilenames = testArray.toList(String.class);
        // If no code file is listed, nothing is written; the test list is allowed to be empty.
        if (codeFilenames.isEmpty()) {
            return;
        }
        // This is also concatenation, so projectPath needs a trailing separator; the result is
        // projectPath + owner + "/" + project + "/".
        builder.buildTestUtilData(codeFilenames, testFilenames, outputPath, projectPath + authorName +"/" + projectName + "/");
    }



}

/*
 * Entry points that turn a Java project, or a commit JSON file, into JSON data by running one
 * extractor per source file. Each method builds a ProjectInfo through the shared JavaParser and
 * looks up the parsed FileInfo for each path. It hands that FileInfo to CallMethodExtract,
 * MethodStrategyMatcher or CommentExtractExecute and writes any non-empty results. Results go
 * either to numbered files, one per source file, or as JSON lines appended to a single output
 * file. Each method closes the parse trees of the FileInfo objects it used once extraction ends.
 */
package com.evtanix.codes;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evtanix.codes.entity.CommitInfo;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.ProjectInfo;
import com.evtanix.codes.entity.node.ClassInfo;
import com.evtanix.codes.entity.result.CallMethodResult;
import com.evtanix.codes.entity.result.CommentGenResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaDataBuilder {
    private static final Logger log = LoggerFactory.getLogger(JavaDataBuilder.class);
    private final JavaParser javaParser = JavaParser.getInstance();

    /**
     * projectsPath is passed unchanged to every extraction, and each file with at least one
     * method-and-params entry gets its own result file.
     */
    public void buildCheckData(String projectPath, String outputPath, String projectsPath) {
        ProjectInfo projectInfo = javaParser.buildProjectInfo(projectPath);
        List<String> allFilePath = projectInfo.getFilePathList();
        CallMethodExtract callMethodExtract = new CallMethodExtract();
        int cnt = 1;
        for (String filePath : allFilePath) {
            log.info("extracting java file, process={}/{}, name={}", cnt, allFilePath.size(), filePath);
            FileInfo fileInfo = projectInfo.getFileInfoMap().get(filePath);
            // cnt is raised before the write, so the first file's result is named result2.json
            // while its log line showed 1.
            cnt += 1;
            CallMethodResult result = callMethodExtract.extractCallMethod(fileInfo, projectsPath);
            if (result != null && !result.getMethodAndParams().isEmpty()) {
                writeResult(result, outputPath + String.format("/result%d.json", cnt));
            }
        }

        // Every parsed file of the project is closed in this second pass, including files that
        // gave no result.
        for (String filePath : allFilePath) {
            FileInfo fileInfo = projectInfo.getFileInfoMap().get(filePath);
            fileInfo.getTree().close();
        }
    }

    public void buildCodeReuseData(String projectPath, String outputPath) {
        ProjectInfo projectInfo = javaParser.buildProjectInfo(projectPath);
        List<String> allFilePath = projectInfo.getFilePathList();
        CallMethodExtract callMethodExtract = new CallMethodExtract();
        int cnt = 1;
        for (String filePath : allFilePath) {
            log.info("extracting java file, process={}/{}, name={}", cnt, allFilePath.size(), filePath);
            FileInfo fileInfo = projectInfo.getFileInfoMap().get(filePath);
            cnt += 1;
            // Same flow as buildCheckData, except that extraction takes only the file; result
            // files follow the same cnt numbering.
            CallMethodResult result = callMethodExtract.extractCodeReuseMethod(fileInfo);
            if (result != null && !result.getMethodAndParams().isEmpty()) {
                writeResult(result, outputPath + String.format("/result%d.json", cnt));
            }
        }

        for (String filePath : allFilePath) {
            FileInfo fileInfo = projectInfo.getFileInfoMap().get(filePath);
            fileInfo.getTree().close();
        }
    }

    /**
     * Only project paths that also appear in files are processed, and only when JavaParser finds a
     * class in them. The contains check compares exact path strings.
     */
    public void buildTestUtilData(List<String> files, List<String> testFiles, String outputPath, String projectPath) {
        ProjectInfo projectInfo = javaParser.buildProjectInfo(projectPath);
        List<String> allFilePath = projectInfo.getFilePathList();
        CallMethodExtract callMethodExtract = new CallMethodExtract();
        for (String filePath : allFilePath) {
            if (!files.contains(filePath)) {
                continue;
            }
            FileInfo fileInfo = projectInfo.getFileInfoMap().get(filePath);
            ClassInfo classInfo = javaParser.getClassInfo(fileInfo);
            if (classInfo != null) {
                log.info("extracting java file, name={}", filePath);
                CallMethodResult result = callMethodExtract.extractTestUtilCallMethod(fileInfo, testFiles, projectPath);
                if (result != null && !result.getMethodAndParams().isEmpty()) {
                    JSONObject jsonObject = JSONUtil.parseObj(result);
                    // The writer opens outputPath in append mode, so each qualifying file adds one
                    // JSON line and lines from earlier runs stay. A write failure is printed and
                    // the loop goes on.
                    try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath, true))) {
                        String jsonLine = jsonObject.toString() + System.lineSeparator(); // 添加换行符
                        writer.write(jsonLine);
                        writer.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        for (String filePath : allFilePath) {
            FileInfo fileInfo = projectInfo.getFileInfoMap().get(filePath);
            fileInfo.getTree().close();
        }
    }

    /**
     * Pairs the project's current copy of classFile with javaCode, which is parsed as a separate
     * FileInfo. Returns without output when the project directory or projectPath/classFile is
     * missing.
     */
    public void buildBugData(String classFile, String outputPath, String javaCode, String projectPath) {
        File projectDir = new File(projectPath);

        if (!projectDir.exists()) {
            return;
        }

        String filePath = projectPath + "/" + classFile;

        File targetFile = new File(filePath);

        if (!targetFile.exists()) {
            return;
        }
        ProjectInfo projectInfo = javaParser.buildProjectInfo(projectPath);
        List<String> allFilePath = projectInfo.getFilePathList();
        CallMethodExtract callMethodExtract = new CallMethodExtract();

        // The lookup key is the joined string projectPath + "/" + classFile, so it finds a
        // FileInfo only if the project map stores paths in that same form.
        FileInfo fileInfo = projectInfo.getFileInfoMap().get(filePath);

        // This FileInfo is built outside the project's map, so the closing loop below does not
        // cover it and it is closed separately.
        FileInfo beforeFixFile = javaParser.buildFileInfo(javaCode, projectInfo);

        log.info("extracting java file, name={}", filePath);
        CallMethodResult result = callMethodExtract.extractBugCallMethod(fileInfo, beforeFixFile, projectPath);

        if (result != null && !result.getMethodAndParams().isEmpty()) {
            JSONObject jsonObject = JSONUtil.parseObj(result);
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath, true))) {
                String jsonLine = jsonObject.toString() + System.lineSeparator(); // 添加换行符
                writer.write(jsonLine);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        for (String tmpPath : allFilePath) {
            FileInfo tmpInfo = projectInfo.getFileInfoMap().get(tmpPath);
            tmpInfo.getTree().close();
        }
        beforeFixFile.getTree().close();
    }

    public void buildCommitPrompt(String projectPath, String outputPath, String type) {
        // Here projectPath names a JSON file with a "files" array. buildCommitProjectInfo reads it
        // once, and it is read again below to walk the same entries in order.
        ProjectInfo projectInfo = javaParser.buildCommitProjectInfo(projectPath);
        List<Object> projectPromptBuildResultList = new ArrayList<>();
        MethodStrategyMatcher methodStrategyMatcher = new MethodStrategyMatcher();
        JSONObject jsonObject = JSONUtil.parseObj(FileUtil.readUtf8String(projectPath));
        JSONArray filesArray = jsonObject.getJSONArray("files");
        for (int i = 0; i < filesArray.size(); i++) {
            JSONObject fileObject = (JSONObject) filesArray.get(i);
            log.info("extracting java file, process={}/{}", i + 1, filesArray.size());
            FileInfo fileInfo = javaParser.buildFileInfo(fileObject, projectInfo);
            fileInfo = javaParser.sourceFilter(fileInfo);

            CommitInfo commitInfo = javaParser.buildCommitInfo(fileObject, fileInfo);

            // Only "mutiFile" and "comment" produce output; any other type still parses and closes
            // each file but adds nothing, so no file is written.
            if (type.equals("mutiFile")) {
                projectPromptBuildResultList.addAll(methodStrategyMatcher.extractCommitMethods(commitInfo));
            } else if (type.equals("comment")) {
                projectPromptBuildResultList.addAll(methodStrategyMatcher.extractCommitMethodsToComment(commitInfo));
            }
            fileInfo.getTree().close();
        }
        if (!projectPromptBuildResultList.isEmpty()) {
            // The results of all files are written together as one JSON array to a file named
            // after the project, replacing any earlier content.
            writeResult(projectPromptBuildResultList, outputPath + "/" + projectInfo.getProjectName());
        }
    }

    public void buildCommentFile(String projectPath, String outputPath, boolean isRandom) {
        ProjectInfo projectInfo = javaParser.buildProjectInfo(projectPath);
        List<String> allFilePath = projectInfo.getFilePathList();
        CommentExtractExecute commentExtractExecute = new CommentExtractExecute();
        for (int i = 0; i < allFilePath.size(); i++) {
            log.info("extracting java file, process={}/{}", i + 1, allFilePath.size());
            FileInfo fileInfo = projectInfo.getFileInfoMap().get(allFilePath.get(i));
            // The filtered FileInfo replaces the original for extraction, and its tree is the one
            // closed at the end of the iteration.
            fileInfo = javaParser.sourceFilter(fileInfo);
            CommentGenResult commentGenResult = commentExtractExecute.commentExtract(fileInfo, isRandom);
            if (commentGenResult != null && !commentGenResult.getCommentCode().isEmpty()) {
                String jsonPayload = JSONUtil.toJsonStr(commentGenResult);
                // Numbering uses the 0-based index i, so the first file writes result0.json; a
                // null result or one with no selected comments writes nothing.
                FileUtil.writeString(jsonPayload, outputPath + String.format("/result%d.json", i), Charset.defaultCharset());
            }
            fileInfo.getTree().close();
        }
    }

    /**
     * Both overloads serialize with Hutool and overwrite the target file using the platform
     * default charset.
     */
    private void writeResult(List<?> result, String path) {
        String jsonPayload = JSONUtil.toJsonStr(result);
        FileUtil.writeString(jsonPayload, path, Charset.defaultCharset());
    }

    private void writeResult(CallMethodResult result, String path) {
        String jsonPayload = JSONUtil.toJsonStr(result);
        FileUtil.writeString(jsonPayload, path, Charset.defaultCharset());
    }

}

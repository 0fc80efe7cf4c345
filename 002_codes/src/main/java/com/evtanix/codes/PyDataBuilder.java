/*
 * Turns Python sources into training records in two ways. buildCommitPrompt reads a JSON file
 * whose "files" array holds code, filenames and added positions, then parses and filters each
 * file. Depending on the type, it either splits each method match from MethodStrategyMatcher into
 * a multi-line and a single-line triple, or collects comment triples, and writes every non-empty
 * list as one JSON array. buildTestUtilData parses a project directory, extracts test-utility
 * calls from the listed code files and appends one JSON line per file. Both methods use the parser
 * and tree-sitter client fetched when the builder is created, and close the syntax trees they
 * parse after use.
 */
package com.evtanix.codes;

import ai.serenade.treesitter.Languages;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.ProjectInfo;
import com.evtanix.codes.entity.TripleData;
import com.evtanix.codes.entity.node.PyCommitInfo;
import com.evtanix.codes.entity.result.CallMethodResult;
import com.evtanix.codes.entity.result.MultiFileMatchResult;
import com.evtanix.codes.interfaces.TripleDataSplitter;
import com.evtanix.codes.match.MethodStrategyMatcher;
import com.evtanix.codes.spliter.InlineTripleDataSplitter;
import com.evtanix.codes.spliter.OutlineTripleDataSplitter;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PyDataBuilder {
    private static final Logger log = LoggerFactory.getLogger(PyDataBuilder.class);

    private final PyParser pyParser;
    private final TreeSitterClient treeSitterClient;

    {
        // This runs for every new builder; PyParser.getInstance returns the one holder-held parser
        // each time, and the Python client comes from TreeSitterClient.getInstance.
        pyParser = PyParser.getInstance();
        treeSitterClient = TreeSitterClient.getInstance(Languages::python);
    }

    public void buildCommitPrompt(String projectPath, String outputPath, String type) {
        // The project info keeps only names, code and the project name, which names the output
        // files; the same JSON is read again below to walk its entries.
        ProjectInfo projectInfo = pyParser.buildCommitProjectInfo(projectPath);
        List<TripleData> outlineResult = new ArrayList<>();
        List<TripleData> inlineResult = new ArrayList<>();
        List<TripleData> commentResult = new ArrayList<>();
        // One matcher is created per JSON file and reused for all of its entries.
        MethodStrategyMatcher functionStrategyMatcher = new MethodStrategyMatcher(pyParser, treeSitterClient);
        // 读取json
        JSONObject jsonObject = JSONUtil.parseObj(FileUtil.readUtf8String(projectPath));
        JSONArray filesArray = jsonObject.getJSONArray("files");
        for (int i = 0; i < filesArray.size(); i++) {
            JSONObject fileObject = (JSONObject) filesArray.get(i);
            log.info("extracting python file, process={}/{}", i + 1, filesArray.size());
            // Order matters here: sourceFilter closes the FileInfo that buildFileInfo returns and
            // gives back a re-parsed one, so only the returned object may be used, and the commit
            // info is built on that filtered version.
            FileInfo fileInfo = pyParser.buildFileInfo(fileObject, projectInfo);
            fileInfo = pyParser.sourceFilter(fileInfo);
            PyCommitInfo pyCommitInfo = pyParser.buildPyCommitInfo(fileObject, fileInfo);
            // A type other than "multiFile" or "comment" still parses and closes every file but
            // produces no output.
            if ("multiFile".equals(type)) {
                List<MultiFileMatchResult> multiFileMatchResults = functionStrategyMatcher.
                        extractCommitMethods(pyCommitInfo);
                // 多行、单行数据
                for (MultiFileMatchResult multiFileMatchResult : multiFileMatchResults) {

                    // One match can yield two triples from the same source and index; when a
                    // splitter returns null, only that one triple is dropped.
                    TripleData multiResult = toPyTripleSegmentData(multiFileMatchResult,
                            new OutlineTripleDataSplitter());
                    if (multiResult != null) {
                        outlineResult.add(multiResult);
                    }
                    TripleData singleResult = toPyTripleSegmentData(multiFileMatchResult,
                            new InlineTripleDataSplitter());
                    if (singleResult != null) {
                        inlineResult.add(singleResult);
                    }
                }
            } else if ("comment".equals(type)) {
                //注释数据
                commentResult.addAll(functionStrategyMatcher.parseToCommentTripleData(pyCommitInfo));
            }
            // Releases the filtered file's tree before the next entry is parsed.
            fileInfo.getTree().close();
        }
        // An empty list writes nothing, so any existing file at that path is left untouched;
        // otherwise the list replaces the file's content.
        if (!outlineResult.isEmpty()) {
            writeResult(outlineResult, outputPath + "/multiLine/" + projectInfo.getProjectName());
        }
        if (!inlineResult.isEmpty()) {
            writeResult(inlineResult, outputPath + "/singleLine/" + projectInfo.getProjectName());
        }
        if (!commentResult.isEmpty()) {
            writeResult(commentResult, outputPath + "/comment/" + projectInfo.getProjectName());
        }
    }

    public static TripleData toPyTripleSegmentData(MultiFileMatchResult multiFileMatchResult,
                                                   TripleDataSplitter tripleDataSplitter) {
        // Returns null when the splitter yields nothing; otherwise the match's template, related
        // file and path are copied onto the triple.
        TripleData tripleData = tripleDataSplitter.split(multiFileMatchResult.getSource(),
                multiFileMatchResult.getMatchIndex());
        if (tripleData == null) {
            return null;
        }
        tripleData.setTemplate(multiFileMatchResult.getTemplate());
        tripleData.setRelevantFile(multiFileMatchResult.getRecentFile());
        tripleData.setFilePath(multiFileMatchResult.getFilePath());
        return tripleData;
    }

    private void writeResult(List<?> result, String path) {
        // Serializes the whole list as a single JSON array.
        String jsonPayload = JSONUtil.toJsonStr(result);
        FileUtil.writeUtf8String(jsonPayload, path);
    }

    public void buildTestUtilData(List<String> files, List<String> testFiles, String outputPath, String projectPath) {
        // buildProjectInfo returns null when projectPath is not a directory or its listing fails;
        // the code below expects a real project.
        ProjectInfo projectInfo = pyParser.buildProjectInfo(projectPath);

        List<String> allFilePath = projectInfo.getFilePathList();
        CallMethodExtract callMethodExtract = new CallMethodExtract();
        for (String filePath : allFilePath) {
            // Only files in the code list are processed, matched by exact string equality with the
            // listed paths, so both lists must write paths the same way.
            if (!files.contains(filePath)) {
                continue;
            }
            FileInfo fileInfo = projectInfo.getFileInfoMap().get(filePath);
            log.info("extracting python file, name={}", filePath);
            CallMethodResult result = callMethodExtract.extractTestUtilCallMethod(fileInfo, testFiles, projectPath);
            // A file with no result, or with no method and parameter entries, adds no line.
            if (result != null && !result.getMethodAndParams().isEmpty()) {
                JSONObject jsonObject = JSONUtil.parseObj(result);

                // The output is opened in append mode for each result, so lines build up across
                // files and across runs, one JSON object per line; an I/O error is printed and the
                // loop moves on.
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath, StandardCharsets.UTF_8, true))) {
                    String jsonLine = jsonObject.toString() + System.lineSeparator();
                    writer.write(jsonLine);
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Trees are closed only once all extraction is done, including those of files the filter
        // above skipped.
        for (String filePath : allFilePath) {
            FileInfo fileInfo = projectInfo.getFileInfoMap().get(filePath);
            fileInfo.getTree().close();
        }
    }
}

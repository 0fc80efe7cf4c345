/*
 * Wraps Java source, read from disk or passed as a string, together with its tree-sitter parse
 * into FileInfo objects, and turns commit JSON into project and change-range records. Subclasses
 * share one TreeSitterClient, supplied at construction, which every buildFileInfo overload uses to
 * parse. Subclasses also supply sourceFilter. buildCommitProjectInfo reads a JSON document whose
 * "files" array gives each file's name and code, and buildCommitInfo pairs one such file entry's
 * added ranges with an already built FileInfo.
 */
package com.evtanix.codes;

import ai.serenade.treesitter.Tree;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evtanix.codes.entity.CommitInfo;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.ProjectInfo;
import com.evtanix.codes.util.CustomFileUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractBaseParser {
    protected final TreeSitterClient treeSitterClient;
    protected AbstractBaseParser(TreeSitterClient treeSitterClient){
        this.treeSitterClient = treeSitterClient;
    }

    /**
     * Implemented by subclasses; callers in JavaDataBuilder replace a FileInfo with what this
     * returns before extracting from it.
     */
    public abstract FileInfo sourceFilter(FileInfo fileInfo);

    public FileInfo buildFileInfo(File file, ProjectInfo projectInfo) {
        // Files are decoded with the platform default charset, whereas buildCommitProjectInfo
        // reads its JSON as UTF-8.
        String source = FileUtil.readString(file, Charset.defaultCharset());
        Tree tree = treeSitterClient.getTree(source);
        return new FileInfo(file.getPath(), source, tree, projectInfo);
    }

    public FileInfo buildFileInfo(String source, ProjectInfo projectInfo) {
        Tree tree = treeSitterClient.getTree(source);
        // An empty path marks a FileInfo that came from a string rather than from a file.
        return new FileInfo("", source, tree, projectInfo);
    }

    public FileInfo buildFileInfo(File file) {
        String source = FileUtil.readString(file, Charset.defaultCharset());
        Tree tree = treeSitterClient.getTree(source);
        return new FileInfo(file.getPath(), source, tree);
    }

    public FileInfo buildFileInfo(String source){
        Tree tree = treeSitterClient.getTree(source);
        return new FileInfo(source, tree);
    }

    public CommitInfo buildCommitInfo(JSONObject fileObject, FileInfo fileInfo){
        JSONArray additionPositionsArray = fileObject.getJSONArray("addition_positions");
        List<Integer> startList = new ArrayList<>();
        List<Integer> endList = new ArrayList<>();
        // Each element must be a JSON array whose first two entries are integers; [12, 30] adds 12
        // to startList and 30 to endList at the same index, so the two lists stay parallel.
        for (Object positionElement : additionPositionsArray) {
            JSONArray positionArray = (JSONArray) positionElement;
            int start = positionArray.getInt(0);
            int end = positionArray.getInt(1);
            startList.add(start);
            endList.add(end);
        }
        CommitInfo commitInfo = new CommitInfo();
        commitInfo.setStart(startList);
        commitInfo.setEnd(endList);
        commitInfo.setFileInfo(fileInfo);
        return commitInfo;
    }

    public ProjectInfo buildCommitProjectInfo(String projectPath) {
        List<String> javaFilePathList = new ArrayList<>();
        Map<String, String> fileMap = new HashMap<>();
        JSONObject jsonObject = JSONUtil.parseObj(FileUtil.readUtf8String(projectPath));
        JSONArray filesArray = jsonObject.getJSONArray("files");
        for (Object fileElement : filesArray) {
            JSONObject fileObject = (JSONObject) fileElement;
            javaFilePathList.add(fileObject.getStr("filename"));
            // A repeated filename appears twice in the path list, but the map keeps only the code
            // of its last entry.
            fileMap.put(fileObject.getStr("filename"), fileObject.getStr("code"));
        }
        ProjectInfo projectInfo = new ProjectInfo();
        projectInfo.setFilePathList(javaFilePathList);
        projectInfo.setProjectName(CustomFileUtil.getProjectName(projectPath));
        projectInfo.setFileMap(fileMap);
        return projectInfo;
    }
}

/*
 * Python parser built on a tree-sitter client for Python that turns sources into FileInfo,
 * ProjectInfo, and method, class and commit records. Project info comes either from a directory,
 * by parsing the .py files listed there, or from a commit JSON, keeping only names and code. A
 * JSON file entry goes through buildFileInfo, then sourceFilter, which closes that first FileInfo
 * and re-parses the filtered text, then buildPyCommitInfo for its added ranges. The other methods
 * walk a parsed tree to collect functions, classes, direct methods, call identifiers and the
 * imports a subtree uses.
 */
package com.evtanix.codes;

import ai.serenade.treesitter.Languages;
import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.ProjectInfo;
import com.evtanix.codes.entity.node.PyClassInfo;
import com.evtanix.codes.entity.node.PyCommitInfo;
import com.evtanix.codes.entity.node.PyMethodInfo;
import com.evtanix.codes.enums.NodeTypeEnum;
import com.evtanix.codes.interfaces.FilterService;
import com.evtanix.codes.service.FilterServiceImpl;
import com.evtanix.codes.util.CustomFileUtil;
import com.evtanix.codes.util.TsNodeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PyParser extends AbstractBaseParser {

    private static final Logger log = LoggerFactory.getLogger(PyParser.class);

    /**
     * Holds the one node type, FUNCTION_DEFINITION, that getFunctionInfoList treats as a function.
     */
    public static final String[] FUNCTION_NODE_TYPE_ARRAY = new String[]{
            NodeTypeEnum.FUNCTION_DEFINITION.getName()};

    /**
     * The Python client passed to the superclass is the treeSitterClient that the methods here
     * use.
     */
    protected PyParser() {
        super(TreeSitterClient.getInstance(Languages::python));
    }

    public static PyParser getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * INSTANCE is created when this holder class is first initialized, on the first getInstance
     * call, and JVM class initialization builds it only once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final PyParser INSTANCE = new PyParser();
    }

    /**
     * Reads the "code" and "filename" keys; the parsed tree belongs to the returned FileInfo, and
     * the caller must close it.
     */
    public FileInfo buildFileInfo(JSONObject fileObject, ProjectInfo projectInfo) {
        String source = fileObject.getStr("code");
        Tree tree = treeSitterClient.getTree(source);
        return new FileInfo(fileObject.getStr("filename"), source, tree, projectInfo);
    }

    /**
     * @param projectPath 项目路径
     * @return 项目信息
     */
    public ProjectInfo buildProjectInfo(String projectPath) {
        // Returns null both for a non-directory path and for a failed listing, so the result
        // cannot tell these two cases apart.
        if (!new File(projectPath).isDirectory()) {
            return null;
        }
        List<String> pythonFilePathList;
        try {
            pythonFilePathList = CustomFileUtil.getAllFilePathBySuffixes(projectPath, ".py");
        } catch (IOException e) {
            e.printStackTrace();
            log.error(e.getMessage());
            return null;
        }

        ProjectInfo projectInfo = new ProjectInfo();
        projectInfo.setProjectPath(projectPath);
        projectInfo.setFilePathList(pythonFilePathList);
        projectInfo.setProjectName(CustomFileUtil.getProjectName(projectPath));

        Map<String, FileInfo> fileInfoMap = new HashMap<>();
        // A listed path that no longer exists stays in filePathList but gets no fileInfoMap entry,
        // so a lookup by that path returns null.
        for (String filePath : pythonFilePathList) {
            File file = new File(filePath);
            if (!file.exists()) {
                continue;
            }
            fileInfoMap.put(filePath, buildFileInfo(file, projectInfo));
        }
        projectInfo.setFileInfoMap(fileInfoMap);
        return projectInfo;
    }

    public List<PyMethodInfo> getFunctionInfoList(FileInfo fileInfo) {
        List<PyMethodInfo> functionInfoList = new ArrayList<>();
        //整个文件
        PyMethodInfo fileFunctionInfo = new PyMethodInfo(fileInfo.getRoot());
        fileFunctionInfo.setBlockNode(fileInfo.getRoot());
        functionInfoList.add(fileFunctionInfo);
        // Remembers the most recently visited comment so the next function can pick it up.
        AtomicReference<Node> commentNode = new AtomicReference<>();
        // 拆分函数
        treeSitterClient.traverse(fileInfo.getRoot(), (curNode -> {
            if (Objects.equals(curNode.getType(), NodeTypeEnum.COMMENT.getName())) {
                commentNode.set(curNode);
            } else if (TsNodeUtil.containNodeType
                    (curNode, FUNCTION_NODE_TYPE_ARRAY)) {
                // The comment is attached only if the source between its end byte and the
                // function's start byte is blank: "# add\ndef f():" leaves only "\n" between them,
                // while any code in between blocks the attachment.
                PyMethodInfo functionInfo = new PyMethodInfo(curNode);
                // 判断是否有注释
                if (commentNode.get() != null && TsNodeUtil.getText(fileInfo.getSource(),
                        commentNode.get().getEndByte(), curNode.getStartByte()).isBlank()) {
                    functionInfo.setCommentNode(commentNode.get());
                }
                // The comment is cleared after each function, including one dropped below, so no
                // comment is attached to two functions.
                commentNode.set(null);
                // Only direct children are checked; if several children share a type, the last one
                // wins.
                for (int i = 0; i < curNode.getChildCount(); i++) {
                    Node node = curNode.getChild(i);
                    if (Objects.equals(node.getType(), NodeTypeEnum.PARAMETERS.getName())) {
                        functionInfo.setFormalParametersNode(node);
                    } else if (Objects.equals(node.getType(), NodeTypeEnum.BLOCK.getName())) {
                        functionInfo.setBlockNode(node);
                    }
                }
                // Functions with no block child are left out.
                if (functionInfo.getBlockNode() == null) {
                    return;
                }
                functionInfoList.add(functionInfo);
            }
        }));

        return functionInfoList;
    }

    public List<PyMethodInfo> getUnitTestFunctionInfoList(FileInfo fileInfo) {
        List<PyMethodInfo> functionInfoList = new ArrayList<>();

        // The methods of each class come first, each linked to its class; file-level functions
        // follow without a class link.
        for (PyClassInfo classInfo : getClassInfoList(fileInfo)) {
            functionInfoList.addAll(getDirectMethodInfoList(classInfo));
        }
        // 处理文件内方法
        functionInfoList.addAll(getDirectMethodInfoList(fileInfo));
        return functionInfoList;
    }

    public List<PyClassInfo> getClassInfoList(FileInfo fileInfo) {
        Node rootNode = fileInfo.getRoot();
        List<PyClassInfo> classInfoList = new ArrayList<>();
        List<Node> classNodeList = treeSitterClient.getAllDescendantByTypes(rootNode,
                NodeTypeEnum.CLASS_DEFINITION.getName());
        for (Node node : classNodeList) {
            PyClassInfo classInfo = buildClassInfo(node, fileInfo);
            classInfoList.add(classInfo);
        }
        classInfoList = classInfoList.stream().filter(Objects::nonNull).collect(Collectors.toList());
        return classInfoList;
    }

    /**
     * Identifier and body are each the first direct child of that type, or null if there is none.
     */
    private PyClassInfo buildClassInfo(Node node, FileInfo fileInfo) {
        PyClassInfo classInfo = new PyClassInfo();
        classInfo.setNode(node);
        classInfo.setIdentifierNode(treeSitterClient.getFirstChildNodeByTypes(node,
                NodeTypeEnum.IDENTIFIER.getName()));
        classInfo.setClassBodyNode(treeSitterClient.getFirstChildNodeByTypes(node,
                NodeTypeEnum.BLOCK.getName()));
        classInfo.setFileInfo(fileInfo);
        return classInfo;
    }

    /**
     * 直接属于class的方法
     */
    public List<PyMethodInfo> getDirectMethodInfoList(PyClassInfo classInfo) {
        // Searches beneath the first block under the class node, which is its body; each
        // function_definition found there is built with the class link and kept only if it has a
        // block.
        Node classNode = treeSitterClient.getFirstDescendantNodeByTypes(classInfo.getNode(),
                NodeTypeEnum.BLOCK.getName());
        List<PyMethodInfo> methodInfoList = new ArrayList<>();
        for (Node curNode : treeSitterClient.getAllDescendantNode(classNode)) {
            if (TsNodeUtil.isType(curNode, NodeTypeEnum.FUNCTION_DEFINITION.getName())) {
                PyMethodInfo methodInfo = buildMethodInfo(classInfo, curNode);
                if (methodInfo.getBlockNode() != null) {
                    methodInfoList.add(methodInfo);
                }
            }
        }
        return methodInfoList;
    }

    /**
     * 处理文件内方法
     *
     * @param fileInfo 文件信息
     * @return 文件内的方法列表
     */
    public List<PyMethodInfo> getDirectMethodInfoList(FileInfo fileInfo) {
        List<PyMethodInfo> methodInfoList = new ArrayList<>();

        // Covers every node that getAllDescendantNode returns for the root; functions are built
        // without a class link and kept only if they have a block.
        for (Node curNode : treeSitterClient.getAllDescendantNode(fileInfo.getRoot())) {
            if (TsNodeUtil.isType(curNode, NodeTypeEnum.FUNCTION_DEFINITION.getName())) {
                PyMethodInfo methodInfo = buildMethodInfo(curNode);
                if (methodInfo.getBlockNode() != null) {
                    methodInfoList.add(methodInfo);
                }
            }
        }
        return methodInfoList;
    }

    /**
     * Name, parameters and body are each the first direct child of that type; a missing one stays
     * null, and callers filter on the block alone.
     */
    private PyMethodInfo buildMethodInfo(PyClassInfo classInfo, Node node) {
        Node nameNode = treeSitterClient.getFirstChildNodeByTypes(node, NodeTypeEnum.IDENTIFIER.getName());
        Node paramsNode = treeSitterClient.getFirstChildNodeByTypes(node, NodeTypeEnum.PARAMETERS.getName());
        Node blockNode = treeSitterClient.getFirstChildNodeByTypes(node, NodeTypeEnum.BLOCK.getName());
        PyMethodInfo methodInfo = new PyMethodInfo(node);
        methodInfo.setNode(node);
        methodInfo.setIdentifierNode(nameNode);
        methodInfo.setFormalParametersNode(paramsNode);
        methodInfo.setBlockNode(blockNode);
        methodInfo.setPyClassInfo(classInfo);
        return methodInfo;
    }

    /**
     * Same as the class overload, but the class link stays unset.
     */
    private PyMethodInfo buildMethodInfo(Node node) {
        Node nameNode = treeSitterClient.getFirstChildNodeByTypes(node, NodeTypeEnum.IDENTIFIER.getName());
        Node paramsNode = treeSitterClient.getFirstChildNodeByTypes(node, NodeTypeEnum.PARAMETERS.getName());
        Node blockNode = treeSitterClient.getFirstChildNodeByTypes(node, NodeTypeEnum.BLOCK.getName());
        PyMethodInfo methodInfo = new PyMethodInfo(node);
        methodInfo.setNode(node);
        methodInfo.setIdentifierNode(nameNode);
        methodInfo.setFormalParametersNode(paramsNode);
        methodInfo.setBlockNode(blockNode);
        return methodInfo;
    }

    public PyCommitInfo buildPyCommitInfo(JSONObject fileObject, FileInfo fileInfo) {
        // Each element is a [start, end] pair split into two parallel lists with matching indexes:
        // [[3,5],[10,12]] gives start [3,10] and end [5,12], and an empty array gives two empty
        // lists.
        JSONArray additionPositionsArray = fileObject.getJSONArray("addition_positions");
        List<Integer> startList = new ArrayList<>();
        List<Integer> endList = new ArrayList<>();
        for (Object positionElement : additionPositionsArray) {
            JSONArray positionArray = (JSONArray) positionElement;
            int start = positionArray.getInt(0);
            int end = positionArray.getInt(1);
            startList.add(start);
            endList.add(end);
        }
        PyCommitInfo pyCommitInfo = new PyCommitInfo();
        pyCommitInfo.setStart(startList);
        pyCommitInfo.setEnd(endList);
        pyCommitInfo.setFileInfo(fileInfo);
        return pyCommitInfo;
    }

    public FileInfo sourceFilter(@NotNull FileInfo fileInfo) {
        /* 过滤源码并去除回车符后重新解析，原文件信息随之关闭 */
        try (fileInfo) {
            // The argument is closed on return, even when filtering or parsing throws, so callers
            // must switch to the result; offsets in the new tree refer to the CR-free text, where
            // "a\r\nb" becomes "a\nb".
            FilterService filterService = new FilterServiceImpl(treeSitterClient);
            String source = filterService.filter(fileInfo.getSource()).replace("\r", "");
            Tree newTree = treeSitterClient.getTree(source);

            // Path and project are carried over, and the caller owns the new tree.
            return new FileInfo(fileInfo.getPath(), source, newTree, fileInfo.getProjectInfo());
        }
    }

    /**
     * Unlike buildProjectInfo, this parses nothing: it keeps the file names in order plus a
     * name-to-code map, and leaves the project path and file info map unset. A repeated filename
     * appears twice in the list, while the map keeps its last code.
     */
    @Override
    public ProjectInfo buildCommitProjectInfo(String projectPath) {
        List<String> pyFilePathList = new ArrayList<>();
        Map<String, String> fileMap = new HashMap<>();
        JSONObject jsonObject = JSONUtil.parseObj(FileUtil.readUtf8String(projectPath));

        JSONArray filesArray = jsonObject.getJSONArray("files");

        for (Object fileElement : filesArray) {
            JSONObject fileObject = (JSONObject) fileElement;
            pyFilePathList.add(fileObject.getStr("filename"));
            fileMap.put(fileObject.getStr("filename"), fileObject.getStr("code"));
        }
        ProjectInfo projectInfo = new ProjectInfo();

        projectInfo.setFilePathList(pyFilePathList);
        projectInfo.setProjectName(CustomFileUtil.getProjectName(projectPath));
        projectInfo.setFileMap(fileMap);
        return projectInfo;
    }

    public List<Node> getCallIdentifierNode(PyMethodInfo methodInfo) {
        List<Node> callIdentifierNode = new ArrayList<>();
        // Produces one entry per call node under the method body, in the order
        // getAllDescendantByTypes returns them, holding the first identifier found beneath that
        // call.
        List<Node> callNodeList = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), NodeTypeEnum.CALL.getName());
        for (Node callNode : callNodeList) {
            callIdentifierNode.add(treeSitterClient.getFirstDescendantNodeByTypes(callNode, NodeTypeEnum.IDENTIFIER.getName()));
        }
        return callIdentifierNode;
    }

    public void saveImport(Node root, Set<String> saveImport, FileInfo fileInfo, Map<String, String> importNodeMap) {
        // A root that is itself a class definition adds nothing.
        if (root.getType().equals(NodeTypeEnum.CLASS_DEFINITION.getName())) {
            return;
        }
        List<Node> identifierNodes = new ArrayList<>();
        identifierNodes.addAll(treeSitterClient.getAllDescendantByTypes(root, NodeTypeEnum.IDENTIFIER.getName()));
        // Each identifier's text is looked up in importNodeMap, and the mapped value goes into the
        // set, so a name used many times adds one entry: with key "os", every "os" identifier adds
        // the same value.
        for (Node node : identifierNodes) {
            String identifier = TsNodeUtil.getNodeText(fileInfo.getSource(), node);
            if (importNodeMap.containsKey(identifier)) {
                saveImport.add(importNodeMap.get(identifier));
            }
        }
    }

}

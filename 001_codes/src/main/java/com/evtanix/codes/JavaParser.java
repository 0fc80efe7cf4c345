/*
 * Parses Java sources with tree-sitter and pulls out the syntax nodes other code works on: classes
 * and methods with their leading comments, imports, the package name and variable types.
 * buildProjectInfo walks a directory for .java files and builds one FileInfo per file.
 * sourceFilter re-parses a filtered copy of a file, and the getters then read from a FileInfo's
 * root node and its source text. A comment is paired with the class or method that follows it only
 * when it sits at most one line above it. Tree queries go through the client handed to the
 * superclass, and one shared instance is reached through getInstance.
 */
package com.evtanix.codes;

import ai.serenade.treesitter.Languages;
import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;

import cn.hutool.json.JSONObject;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.ProjectInfo;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.ClassInfo;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.interfaces.FilterService;
import com.evtanix.codes.service.FilterServiceImpl;
import com.evtanix.codes.util.CustomFileUtil;
import com.evtanix.codes.util.TsNodeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaParser extends AbstractBaseParser {

    private static final Logger log = LoggerFactory.getLogger(JavaParser.class);

    public JavaParser() {
        // Hands the superclass a tree-sitter client built for the Java grammar; the inherited
        // treeSitterClient field used throughout this class is that client.
        super(TreeSitterClient.getInstance(Languages::java));
    }

    /**
     * 获取文件信息
     * @param fileObject
     * @param projectInfo 项目信息
     * @return
     */
    public FileInfo buildFileInfo(JSONObject fileObject, ProjectInfo projectInfo) {
        // Parses the "code" text into a tree and stores the "filename" value as the path next to
        // both, so node byte offsets refer to this exact source string.
        String source = fileObject.getStr("code");
        Tree tree = treeSitterClient.getTree(source);
        return new FileInfo(fileObject.getStr("filename"), source, tree, projectInfo);
    }



    /**
     * 获取项目信息
     * @param projectPath
     * @return
     */
    public ProjectInfo buildProjectInfo(String projectPath) {
        File project = new File(projectPath);
        // Returns null when the path is not a directory or the file listing fails, so callers must
        // check for null.
        if (!project.isDirectory()) {
            return null;
        }
        List<String> javaFilePathList;
        try {
            javaFilePathList = CustomFileUtil.getAllFilePathBySuffixes(projectPath, ".java");
        } catch (IOException e) {
            e.printStackTrace();
            log.error(e.getMessage());
            return null;
        }
        ProjectInfo projectInfo = new ProjectInfo();
        projectInfo.setProjectPath(projectPath);
        projectInfo.setFilePathList(javaFilePathList);
        projectInfo.setProjectName(CustomFileUtil.getProjectName(projectPath));
        // Keyed by the path as listed; a file that no longer exists is skipped, so the map can
        // hold fewer entries than the path list.
        Map<String, FileInfo> fileInfoMap = new HashMap<>();
        // 单独遍历每个javaFile
        for (String filePath : javaFilePathList) {
            File file = new File(filePath);
            if (!file.exists()) {
                continue;
            }
            fileInfoMap.put(filePath, buildFileInfo(file, projectInfo));
        }
        projectInfo.setFileInfoMap(fileInfoMap);
        return projectInfo;
    }

    @Override
    public FileInfo sourceFilter(@NotNull final FileInfo fileInfo) {
        // The incoming FileInfo is closed when this block ends, even if filtering throws, so
        // callers must use only the returned FileInfo afterwards.
        try (fileInfo) {
            FilterService filter = new FilterServiceImpl(treeSitterClient);
            String source = filter.filter(fileInfo.getSource());
            // 哇，很无语，这里竟然带了\r
            source = source.replace("\r", "");
            // 重新解析一次代码
            Tree newTree = treeSitterClient.getTree(source);
            
            // Keeps the input's path and project but pairs the filtered source with its own fresh
            // tree, so nodes read later index into the filtered text, not the original.
            return new FileInfo(fileInfo.getPath(), source, newTree, fileInfo.getProjectInfo());
        }
    }

    /**
     * 获取文件中的类名和注释节点
     * 
     * @param fileInfo
     * @return
     */
    public List<ClassInfo> getClassInfoList(FileInfo fileInfo) {
        Node rootNode = fileInfo.getRoot();
        List<ClassInfo> classInfoList = new ArrayList<>();
        // Only the root's direct children are visited, so nested and local classes are left out.
        List<Node> directChildNodeList = treeSitterClient.getAllDescendantNode(rootNode);
        // Holds the latest comment seen; it is cleared after each class so one comment is never
        // attached to two classes.
        Node commentNode = null;
        for (Node node : directChildNodeList) {
            if (TsNodeUtil.isType(node, TsNodeTypeEnum.LINE_COMMENT.getName(), TsNodeTypeEnum.BLOCK_COMMENT.getName())) {
                commentNode = node;
            } else if (TsNodeUtil.isType(node, TsNodeTypeEnum.CLASS_DECLARATION.getName())) {
                // A comment is kept only when getLineDistance to the class is at most one;
                // otherwise the class gets no comment. Other nodes in between do not reset it, so
                // this distance test alone decides.
                if (commentNode != null && (TsNodeUtil.getLineDistance(fileInfo.getSource(), commentNode, node) <= 1)) {

                } else {
                    commentNode = null;
                }
                ClassInfo classInfo = buildClassInfo(node, commentNode, fileInfo);
                classInfoList.add(classInfo);
                commentNode = null;
            }
        }
        classInfoList = classInfoList.stream().filter(Objects::nonNull).collect(Collectors.toList());
        return classInfoList;
    }

    /**
     * Fills a ClassInfo from a class declaration node; comment may be null when no comment sits
     * right above the class.
     */
    private ClassInfo buildClassInfo(Node node, Node comment, FileInfo fileInfo) {
        ClassInfo classInfo = new ClassInfo();
        classInfo.setNode(node);
        classInfo.setCommentNode(comment);
        Node modifiers = treeSitterClient.getFirstChildNodeByTypes(node, TsNodeTypeEnum.MODIFIERS.getName());
        Node typeNode;
        if (modifiers != null) {
            classInfo.setModifierNode(modifiers);
            // Modifiers take child 0, so the next node sits at index 1; e.g. for 'public class A
            // {}' index 1 is the class keyword, and for 'class A {}' it is index 0.
            typeNode = node.getChild(1);
        } else {
            typeNode = node.getChild(0);
        }
        classInfo.setTypeNode(typeNode);
        classInfo.setIdentifierNode(
                treeSitterClient.getFirstChildNodeByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()));
        classInfo.setClassBodyNode(
                treeSitterClient.getFirstChildNodeByTypes(node, TsNodeTypeEnum.CLASS_BODY.getName()));
        classInfo.setFileInfo(fileInfo);
        return classInfo;
    }

    /**
     * 获取类信息
     * 
     * @param fileInfo 文件信息
     * @return
     */
    public ClassInfo getClassInfo(FileInfo fileInfo) {
        // Unlike getClassInfoList, takes only the first class declaration the client finds under
        // the root and sets no comment node; returns null when there is none, e.g. in a file
        // holding only an interface or enum.
        Node node = treeSitterClient.getFirstChildNodeByTypes(fileInfo.getRoot(),
                TsNodeTypeEnum.CLASS_DECLARATION.getName());
        if (node == null) {
            return null;
        }
        ClassInfo classInfo = new ClassInfo();
        classInfo.setNode(node);
        Node typeNode;
        Node modifiers = treeSitterClient.getFirstChildNodeByTypes(node, TsNodeTypeEnum.MODIFIERS.getName());
        if (modifiers != null) {
            classInfo.setModifierNode(modifiers);
            typeNode = node.getChild(1);
        } else {
            typeNode = node.getChild(0);
        }
        classInfo.setTypeNode(typeNode);
        classInfo.setIdentifierNode(
                treeSitterClient.getFirstChildNodeByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()));
        classInfo.setClassBodyNode(
                treeSitterClient.getFirstChildNodeByTypes(node, TsNodeTypeEnum.CLASS_BODY.getName()));
        classInfo.setFileInfo(fileInfo);
        return classInfo;
    }

    public List<MethodInfo> getMethodInfoList(FileInfo fileInfo) {
        List<MethodInfo> methodInfoList = new ArrayList<>();
        // Gathers only methods declared directly in each class body, via getDirectMethodInfoList,
        // in class order.
        for (ClassInfo classInfo : getClassInfoList(fileInfo)){
            methodInfoList.addAll(getDirectMethodInfoList(classInfo));
        }
        return methodInfoList;
    }

    /***
     * 获取方法信息
     * 
     * @param classInfo 类信息
     * @return
     */
    public List<MethodInfo> getMethodInfoList(ClassInfo classInfo) {
        FileInfo fileInfo = classInfo.getFileInfo();
        // Walks the class body breadth-first, so methods of nested, local and anonymous classes
        // are collected as well.
        Node classNode = treeSitterClient.getFirstDescendantNodeByTypes(classInfo.getNode(),
                TsNodeTypeEnum.CLASS_BODY.getName());
        Queue<Node> queue = new ArrayDeque<>();
        // ArrayDeque rejects null, so the class node must contain a class body or this add throws
        // NullPointerException.
        queue.add(classNode);
        List<MethodInfo> methodInfoList = new ArrayList<>();
        // commentNode follows queue order, which goes level by level rather than in source order,
        // so a remembered comment may come from another nesting level; the line-distance test
        // keeps such a comment from being attached.
        Node commentNode = null;
        while (!queue.isEmpty()) {
            Node curNode = queue.poll();
            if (isCommentNode(curNode)){
                commentNode = curNode;
            } else if (TsNodeUtil.isType(curNode, TsNodeTypeEnum.METHOD_DECLARATION.getName())) {
                if (commentNode != null && (TsNodeUtil.getLineDistance(fileInfo.getSource(), commentNode, curNode) <= 1)) {

                } else {
                    commentNode = null;
                }
                MethodInfo methodInfo = buildMethodInfo(classInfo, curNode, commentNode);
                // Methods without a block, such as abstract or interface methods ending in a
                // semicolon, are left out.
                if (methodInfo.getBlockNode() != null) {
                    methodInfoList.add(methodInfo);
                }
                commentNode = null;
            }
            // Children of every node, method nodes included, are queued, so methods inside method
            // bodies are reached too.
            int childCnt = curNode.getChildCount();
            for (int i = 0; i < childCnt; i++) {
                Node childNode = curNode.getChild(i);
                queue.offer(childNode);
            }
        }
        return methodInfoList;

    }

    /***
     * 获取方法信息
     *
     * @param classInfo 类信息
     * @return
     */
    public List<MethodInfo> getDirectMethodInfoList(ClassInfo classInfo) {
        FileInfo fileInfo = classInfo.getFileInfo();
        Node classNode = treeSitterClient.getFirstDescendantNodeByTypes(classInfo.getNode(),
                TsNodeTypeEnum.CLASS_BODY.getName());
        List<MethodInfo> methodInfoList = new ArrayList<>();
        // Reset after each method so a comment pairs with at most one method.
        Node commentNode = null;
        // Same pairing rule as the breadth-first variant, but over the direct children of the
        // class body, in source order.
        for (Node curNode : treeSitterClient.getAllDescendantNode(classNode)) {
            if (isCommentNode(curNode)){
                commentNode = curNode;
            } else if (TsNodeUtil.isType(curNode, TsNodeTypeEnum.METHOD_DECLARATION.getName())) {
                if (commentNode != null && TsNodeUtil.getLineDistance(fileInfo.getSource(), commentNode, curNode) <= 1) {
                    
                } else {
                    commentNode = null;
                }
                MethodInfo methodInfo = buildMethodInfo(classInfo, curNode, commentNode);
                if (methodInfo.getBlockNode() != null) {
                    methodInfoList.add(methodInfo);
                }
                commentNode = null;
            }
        }
        return methodInfoList;
    }


    /**
     * Looks up each part among the method's children by node type, and the return type by the
     * grammar field "type"; an absent part stays null, e.g. modifiers on a package-private method
     * or the block on an abstract one.
     */
    private MethodInfo buildMethodInfo(ClassInfo classInfo, Node node, Node comment) {
        Node modifierNode = treeSitterClient.getFirstChildNodeByTypes(node, TsNodeTypeEnum.MODIFIERS.getName());
        Node resultNode = treeSitterClient.getFirstChildByFieldName(node, "type");
        Node nameNode = treeSitterClient.getFirstChildNodeByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName());
        Node paramsNode = treeSitterClient.getFirstChildNodeByTypes(node,
                TsNodeTypeEnum.FORMAL_PARAMETERS.getName());
        Node blockNode = treeSitterClient.getFirstChildNodeByTypes(node, TsNodeTypeEnum.BLOCK.getName());
        MethodInfo methodInfo = new MethodInfo();
        methodInfo.setCommentNode(comment);
        methodInfo.setNode(node);
        methodInfo.setModifiersNode(modifierNode);
        methodInfo.setResultNode(resultNode);
        methodInfo.setIdentifierNode(nameNode);
        methodInfo.setFormalParametersNode(paramsNode);
        methodInfo.setBlockNode(blockNode);
        methodInfo.setClassInfo(classInfo);
        return methodInfo;
    }


    public List<String> getImportList(FileInfo fileInfo) {
        List<Node> importNodeList = treeSitterClient.getAllChildNodeByTypes(fileInfo.getRoot(),
                TsNodeTypeEnum.IMPORT_DECLARATION.getName());
        // Each entry is the whole declaration text, e.g. 'import java.util.List;', in source
        // order.
        return importNodeList.stream().map(node -> TsNodeUtil.getNodeText(fileInfo.getSource(), node))
                .collect(Collectors.toList());
    }

    /**
     * 获取包名声明
     * @param fileInfo
     * @return
     */
    public String parsePackage(FileInfo fileInfo) {
        Node packageDeclaration = treeSitterClient.getFirstChildNodeByTypes(fileInfo.getRoot(),
                TsNodeTypeEnum.PACKAGE_DECLARATION.getName());
        // Returns the full declaration including the package keyword and semicolon, unlike
        // parsePackageName.
        return TsNodeUtil.getNodeText(fileInfo.getSource(), packageDeclaration);
    }

    /**
     * 获取包名标识
     * @param fileInfo
     * @return
     */
    public String parsePackageName(FileInfo fileInfo) {
        Node packageDeclaration = treeSitterClient.getFirstChildNodeByTypes(fileInfo.getRoot(),
                TsNodeTypeEnum.PACKAGE_DECLARATION.getName());
        // Returns an empty string when the file has no package line.
        if (packageDeclaration == null) return "";
        // A dotted name is a scoped identifier, so 'package com.a.b;' gives 'com.a.b'.
        Node packageIdentifierNode = treeSitterClient.getFirstChildNodeByTypes(packageDeclaration, TsNodeTypeEnum.SCOPED_IDENTIFIER.getName());
        return TsNodeUtil.getNodeText(fileInfo.getSource(), packageIdentifierNode);
    }

    /**
     * 获取包名标识
     * @param source
     * @param tree
     * @return
     */
    public String parsePackageName(String source, Tree tree) {
        // Works from a raw source and tree, so it can run before any FileInfo exists.
        Node root = tree.getRootNode();
        Node packageDeclaration = treeSitterClient.getFirstChildNodeByTypes(root,
                TsNodeTypeEnum.PACKAGE_DECLARATION.getName());
        if (packageDeclaration == null) return "";
        Node packageIdentifierNode = treeSitterClient.getFirstChildNodeByTypes(packageDeclaration, TsNodeTypeEnum.SCOPED_IDENTIFIER.getName());
        // A single-segment package such as 'package app;' has no scoped identifier, so this
        // overload returns an empty string for it.
        if (packageIdentifierNode == null) {
            return "";
        }
        return TsNodeUtil.getNodeText(source, packageIdentifierNode);
    }

    /**
     * 获得Java文件的类名
     * @param source
     * @param tree
     * @return
     */
    public String parseClassName(String source, Tree tree) {
        Node root = tree.getRootNode();
        if (root == null) {
            return "";
        }
        // Searches descendants, so it can find a nested class even when the top-level type is not
        // a class; each missing step yields an empty string.
        Node classNode = treeSitterClient.getFirstDescendantNodeByTypes(root, TsNodeTypeEnum.CLASS_DECLARATION.getName());
        if (classNode == null) {
            return "";
        }
        Node identifierNode = treeSitterClient.getFirstChildNodeByTypes(classNode, TsNodeTypeEnum.IDENTIFIER.getName());
        if (identifierNode == null) {
            return "";
        }
        return TsNodeUtil.getNodeText(source, identifierNode);
    }

    /**
     * 获得Java文件的类名
     * @param classInfo
     * @return
     */
    public String parseClassName(ClassInfo classInfo) {
        Node classNode = classInfo.getNode();
        if (classNode == null) {
            return "";
        }
        // Reads the grammar's "name" field of the class node instead of searching by node type.
        Node nameNode = treeSitterClient.getFirstChildByFieldName(classNode, "name");
        if (nameNode == null) {
            return "";
        }
        return TsNodeUtil.getNodeText(classInfo.getFileInfo().getSource(), nameNode);
    }

    private boolean isCommentNode(Node node) {
        // Both comment node types, line and block, count as comments.
        return TsNodeTypeEnum.LINE_COMMENT.getName().equals(node.getType()) || TsNodeTypeEnum.BLOCK_COMMENT.getName().equals(node.getType());
    }
    
    public Node getStartNodeWithoutPackageAndImport(FileInfo fileInfo) {
        Node node = fileInfo.getRoot();
        // Scans the root's direct children in order and stops at the first class declaration,
        // passing over package, import and comment nodes; a file whose only type is an interface
        // or enum gives null.
        for (int i = 0; i < node.getChildCount(); i++) {
            Node curNode = node.getChild(i);
            if (TsNodeUtil.isType(curNode, TsNodeTypeEnum.CLASS_DECLARATION.getName())) {
                return curNode;
            }
        }
        return null;
    }

    public int getStartByteWithoutPackageAndImport(FileInfo fileInfo) {
        Node node = getStartNodeWithoutPackageAndImport(fileInfo);
        if (node == null) {
            // Falls back to offset 0, the start of the file, when there is no top-level class.
            return 0;
        }
        return node.getStartByte();
    }

    public Map<Integer, String> getImportMap(FileInfo fileInfo) {
        // TreeMap keeps keys sorted, so callers iterate insertion offsets from the file start
        // onward.
        Map<Integer, String> importMap = new TreeMap<>(); // <insertByte, importStr>
        // Keeps only the first occurrence of each name in traversal order, so each name maps to
        // one node.
        Set<String> identifierSet = new HashSet<>(); 
        List<Node> identifierNodeList = new ArrayList<>();
        for (ClassInfo classInfo : this.getClassInfoList(fileInfo)) {
            treeSitterClient.traverse(classInfo.getNode(), node -> {
                if (Objects.equals(node.getType(), TsNodeTypeEnum.TYPE_IDENTIFIER.getName())
                        || Objects.equals(node.getType(), TsNodeTypeEnum.IDENTIFIER.getName())) {
                    String identifier = TsNodeUtil.getNodeText(fileInfo.getSource(), node);
                    // Capitalised names are taken as type names; e.g. 'List' qualifies but 'list'
                    // does not.
                    if (!identifier.isEmpty() && Character.isUpperCase(identifier.charAt(0)) && !identifierSet.contains(identifier)) {
                        identifierSet.add(identifier);
                        identifierNodeList.add(node);
                    }
                }
            });
        }
        // 遍历所有import语句
        List<Node> importNodeList = treeSitterClient.getAllChildNodeByTypes(fileInfo.getRoot(),
                TsNodeTypeEnum.IMPORT_DECLARATION.getName());

        for (Node importNode : importNodeList) {
            String importString = TsNodeUtil.getNodeText(fileInfo.getSource(), importNode);
            // The second-to-last child is the node before the semicolon: for 'import
            // java.util.List;' it is 'java.util.List', and the greedy regex below cuts up to the
            // last dot, leaving 'List'. For 'import java.util.*;' it is the asterisk, which
            // matches no identifier.
            String importClass = TsNodeUtil.getNodeText(fileInfo.getSource(), importNode.getChild(importNode.getChildCount() - 2));
            // 去掉包名前缀，只保留最后一段
            importClass = importClass.replaceAll(".*\\.", "");
            for (Node identifierNode : identifierNodeList) {
                String identifier = TsNodeUtil.getNodeText(fileInfo.getSource(), identifierNode);
                if (Objects.equals(identifier, importClass)) {
                    // Key is the end byte of the first occurrence, e.g. a 'List' ending at byte
                    // 120 maps 120 to the import text.
                    importMap.put(identifierNode.getEndByte(), importString);
                    break;
                }
            }
            // Imports that match no identifier are all kept together under key 0.
            if (!importMap.containsValue(importString)) {
                // Joins unmatched imports with newlines, e.g. 'import a.*;\nimport b.*;' under key
                // 0; the containsValue check also keeps a repeated import line from being stored
                // twice.
                importMap.merge(0, importString, (kept, next) -> kept + "\n" + next);
            }
        }
        return importMap;

    }

    /**
     * Adds to the caller's saveImport set the import mapped to each type identifier or identifier
     * under root; importNodeMap is keyed by simple name, and the set drops duplicates, so a type
     * used many times adds its import once.
     */
    public void saveImport(Node root, Set<String> saveImport, FileInfo fileInfo, Map<String, String> importNodeMap) {
        List<Node> identifierNodes = new ArrayList<>();
        identifierNodes.addAll(treeSitterClient.getAllDescendantByTypes(root, TsNodeTypeEnum.TYPE_IDENTIFIER.getName()));
        identifierNodes.addAll(treeSitterClient.getAllDescendantByTypes(root, TsNodeTypeEnum.IDENTIFIER.getName()));
        for (Node node : identifierNodes) {
            String identifier = TsNodeUtil.getNodeText(fileInfo.getSource(), node);
            if (importNodeMap.containsKey(identifier)) {
                saveImport.add(importNodeMap.get(identifier));
            }
        }
    }

    /**
     * Maps variable name to type name, first from the class's field declarations and then from
     * local declarations in the method block; locals are put second, so a local overrides a field
     * with the same name.
     */
    public Map<String, String> getVariableMap(FileInfo fileInfo, MethodInfo methodInfo) {
        Map<String, String> variableMap = new HashMap<>();
        List<Node> fieldList = treeSitterClient.getAllChildNodeByTypes(methodInfo.getClassInfo().getClassBodyNode(), TsNodeTypeEnum.FIELD_DECLARATION.getName());
        for (Node node : fieldList) {
            // Declarations with no type identifier, such as 'int count = 0;', are skipped, so
            // primitive-typed variables never appear.
            if (treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName()).isEmpty()) {
                continue;
            }
            String classVarName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstDescendantNodeByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName()));
            // Takes the first identifier found as the name, e.g. 'Foo foo = null;' gives foo ->
            // Foo.
            String varName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstDescendantNodeByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()));
            variableMap.put(varName, classVarName);
        }

        // The method must have a block; the method-list getters above return only such methods.
        fieldList = treeSitterClient.getAllChildNodeByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.LOCAL_VARIABLE_DECLARATION.getName());
        for (Node node : fieldList) {
            if (treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName()).isEmpty()) {
                continue;
            }
            String classVarName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstDescendantNodeByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName()));
            String varName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstDescendantNodeByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()));
            variableMap.put(varName, classVarName);
        }
        return variableMap;
    }

    /**
     * The holder class is initialised on the first getInstance call, so the JVM creates the single
     * instance once, lazily.
     */
    private static class InstanceHolder{ private static final JavaParser INSTANCE = new JavaParser();}
    public static JavaParser getInstance(){ return JavaParser.InstanceHolder.INSTANCE; }

}

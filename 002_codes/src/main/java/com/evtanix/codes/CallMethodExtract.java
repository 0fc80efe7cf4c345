/*
 * Slices Python source held in tree-sitter trees around each function of one file and finds code
 * in other project files that calls it. For every function not named with a leading underscore,
 * getSaveCode gathers the function, its class, the statements it uses and the same-file functions
 * it reaches. extractCode then cuts the file text down to that set, and pyParser.saveImport adds
 * the import statements the kept nodes need. Each other file is scanned next: test-named functions
 * in test files are matched loosely by isCallFocalMethodTestFile, and all other functions by the
 * caller- and import-aware isCallFocalMethod. Each match yields its own sliced CallCode, and the
 * matches in one file are also merged into one total CallCode for that file.
 */
package com.evtanix.codes;

import ai.serenade.treesitter.Languages;
import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.call.CallNode;
import com.evtanix.codes.entity.node.PyMethodInfo;
import com.evtanix.codes.entity.result.CallMethodResult;
import com.evtanix.codes.enums.NodeTypeEnum;
import com.evtanix.codes.util.CompressUtil;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps only the two parser helpers as state; every map and set used during extraction is local to
 * a call.
 */
public class CallMethodExtract {

    private final TreeSitterClient treeSitterClient;

    private final PyParser pyParser;

    public CallMethodExtract() {
        this.pyParser = PyParser.getInstance();
        this.treeSitterClient = TreeSitterClient.getInstance(Languages::java);
    }

    /**
     * 对外暴露接口，调用工具方法提取函数相关信息
     * @param fileInfo 文件分析结果，包含AST语法树等
     * @return CallMethodResult
     */
    public CallMethodResult extractTestUtilCallMethod(FileInfo fileInfo, List<String> testFiles, String projectsPath)
    {
        // Strips every occurrence of the project root so the name parsing below works on a
        // relative path such as "/pkg/util/helpers.py".
        String filePath = fileInfo.getPath().replace(projectsPath, "");

        // Takes the module name between the last slash and the last dot, so "/pkg/util/helpers.py"
        // gives "helpers".
        String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));
        // The regex keeps the directory just above the file, so "/pkg/util/helpers.py" gives
        // "util"; a path without a slash does not match and is returned unchanged.
        String packageName = filePath.replaceAll(".*/([^/]+)/[^/]+/?$", "$1");
        List<CallMethodResult.MethodAndParams> methodAndParamsList = new ArrayList<>();
        List<PyMethodInfo> methodInfoList = pyParser.getUnitTestFunctionInfoList(fileInfo);
        for (PyMethodInfo methodInfo : methodInfoList) {
            String className = "";
            if (methodInfo.getPyClassInfo() != null) {
                className = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getPyClassInfo().getIdentifierNode());
            }
            String methodCode = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getNode());
            String methodName = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getIdentifierNode());
            // Functions whose names begin with an underscore, including dunder methods such as
            // __init__, get no entry in the result.
            if(methodName.startsWith("_")){
                continue;
            }
            List<CallMethodResult.InputParam> inputParams = new ArrayList<>();
            // Only one InputParam is recorded; it carries the whole parameter list text, e.g.
            // "(self, a, b)", as its name and an empty type.
            String paramType = "";
            String paramName = TsNodeUtil.getNodeText(fileInfo.getSource(),methodInfo.getFormalParametersNode());
            inputParams.add(new CallMethodResult.InputParam(paramName,paramType));
            // The count excludes self (see getMethodParamsNum) and is compared with call argument
            // counts when callers are matched.
            int params = getMethodParamsNum(methodInfo, fileInfo);
            List<CallMethodResult.CallCode> calleeTotalCallCodes = new ArrayList<>();
            List<CallMethodResult.CallCode> calleeSingleCallCodes = new ArrayList<>();
            List<CallMethodResult.CallCode> testTotalCallCodes = new ArrayList<>();
            List<CallMethodResult.CallCode> testSingleCallCodes = new ArrayList<>();
            List<Node> importNodes = treeSitterClient.getAllDescendantByTypes(
                    fileInfo.getRoot(),
                    NodeTypeEnum.IMPORT_FROM_STATEMENT.getName(),
                    NodeTypeEnum.IMPORT_STATEMENT.getName()
            );
            // Each identifier in an import statement maps to that statement's full text, so "from
            // os import path" maps both "os" and "path"; a later statement with the same
            // identifier replaces the earlier one.
            Map<String, String> importNodeMap = new HashMap<>();
            Set<String> saveImport = new HashSet<>();
            for (Node importNode : importNodes) {
                String importString = TsNodeUtil.getNodeText(fileInfo.getSource(), importNode);
                List<Node> importIdentifierList = treeSitterClient.getAllDescendantByTypes(
                        importNode,
                        NodeTypeEnum.IDENTIFIER.getName(),
                        NodeTypeEnum.STAR.getName()
                );
                for (Node identifierNode : importIdentifierList) {
                    String importIdentifier = TsNodeUtil.getNodeText(fileInfo.getSource(), identifierNode);
                    // A star import cannot be tied to any one name, so its statement is always
                    // kept.
                    if (importIdentifier.equals("*")) {
                        saveImport.add(importString);
                    }
                    importNodeMap.put(importIdentifier, importString);
                }
            }
            Set<Node> saveCode = new HashSet<>();
            Map<String, Node> globalVarMap = getGlobalVariableMap(fileInfo, methodInfo);
            Map<String, List<PyMethodInfo>> methodMap = getMethodMap(fileInfo);
            // Fills saveCode with the focal function, its class, the statements it uses and the
            // same-file functions it reaches.
            getSaveCode(fileInfo, methodInfo, saveCode, globalVarMap, methodMap);
            // Each kept node is handed to pyParser.saveImport with the identifier map, so the
            // import statements it needs join the star imports in saveImport.
            for (Node node : saveCode) {
                pyParser.saveImport(node, saveImport, fileInfo, importNodeMap);
            }
            String importCode = "";
            // saveImport is a HashSet, so the order of the joined import lines is not fixed.
            for(String s:saveImport){
                importCode += s + "\n";
            }
            // Every other file of the project is searched for callers of the focal function; the
            // file itself is skipped by path.
            for (String otherPath : fileInfo.getProjectInfo().getFilePathList()) {
                if (otherPath.equals(fileInfo.getPath())) {
                    continue;
                }
                String otherFileName = otherPath.substring(otherPath.lastIndexOf('/') + 1, otherPath.lastIndexOf('.'));
                FileInfo otherFileInfo = fileInfo.getProjectInfo().getFileInfoMap().get(otherPath);
                List<PyMethodInfo> otherMethodList = pyParser.getUnitTestFunctionInfoList(otherFileInfo);
                // Files with no function definitions cannot hold callers and produce no CallCode.
                if (otherMethodList.isEmpty()) {
                    continue;
                }
                Map<String, PyMethodInfo> stringMethodInfoMap = new HashMap<>();
                for (PyMethodInfo info : otherMethodList) {
                    String nodeString = TsNodeUtil.getNodeText(otherFileInfo.getSource(), info.getNode());
                    stringMethodInfoMap.put(nodeString, info);
                }
                List<Node> otherImportNodes = treeSitterClient.getAllDescendantByTypes(
                        otherFileInfo.getRoot(),
                        NodeTypeEnum.IMPORT_FROM_STATEMENT.getName(),
                        NodeTypeEnum.IMPORT_STATEMENT.getName()
                );
                Map<String, String> otherImportNodeMap = new HashMap<>();
                // Star imports seed three sets: otherSaveImport is copied into each caller's own
                // import set, while the two insertion-ordered totals gather imports for this
                // file's merged test and callee slices.
                Set<String> otherSaveImport = new HashSet<>();
                Set<String> testTotalSaveImport = new LinkedHashSet<>();
                Set<String> calleeTotalSaveImport = new LinkedHashSet<>();
                for (Node importNode : otherImportNodes) {
                    String importString = TsNodeUtil.getNodeText(otherFileInfo.getSource(), importNode);
                    List<Node> otherImportIdentifierList = treeSitterClient.getAllDescendantByTypes(
                            importNode,
                            NodeTypeEnum.IDENTIFIER.getName(),
                            NodeTypeEnum.STAR.getName()
                    );
                    for (Node identifierNode : otherImportIdentifierList) {
                        String importIdentifier = TsNodeUtil.getNodeText(otherFileInfo.getSource(), identifierNode);
                        if (importIdentifier.equals("*")) {
                            otherSaveImport.add(importString);
                            testTotalSaveImport.add(importString);
                            calleeTotalSaveImport.add(importString);
                        }
                        otherImportNodeMap.put(importIdentifier, importString);
                    }
                }
                Set<Node> calleeTotalSaveCode = new HashSet<>();
                Set<Node> testTotalSaveCode = new HashSet<>();
                // A flat list of identifiers from the other file's import statements;
                // isCallFocalMethod uses it to accept calls made without a receiver.
                List<String> importIdentifiers = getImportIdentifiers(otherFileInfo);
                for (PyMethodInfo otherMethodInfo : otherMethodList) {
                    // A function whose text equals the focal function's text is skipped, so an
                    // identical copy in another file is not reported as its caller.
                    if (TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherMethodInfo.getNode()).equals(methodCode)) {
                        continue;
                    }
                    String otherMethodName = TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherMethodInfo.getIdentifierNode());
                    String otherMethodCode = TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherMethodInfo.getNode());
                    Set<Node> otherCurMethodSaveCode = new HashSet<>();
                    Set<String> otherCurMethodSaveImport = new HashSet<>();
                    otherCurMethodSaveImport.addAll(otherSaveImport);
                    // Test branch: the file is a listed test file and the lowercased name contains
                    // both the focal name and "test", e.g. focal "parse" and "test_parse_empty".
                    if (testFiles.contains(otherPath) && otherMethodName.toLowerCase().contains(methodName.toLowerCase())&& otherMethodName.toLowerCase().contains("test")) {
                        // Any if statement whose text contains "__main__" is kept with the test,
                        // so a script entry block travels with the slice.
                        List<Node> ifNodes = treeSitterClient.getAllDescendantByTypes(
                                otherFileInfo.getRoot(),
                                NodeTypeEnum.IF_STATEMENT.getName()
                        );
                        for(Node ifNode:ifNodes){
                            String nodeString = TsNodeUtil.getNodeText(otherFileInfo.getSource(), ifNode);
                            if(nodeString.contains("__main__")){
                                otherCurMethodSaveCode.add(ifNode);
                            }
                        }
                        Map<String, Node> otherGlobalVarMap = getGlobalVariableMap(otherFileInfo, otherMethodInfo);
                        Map<String, List<PyMethodInfo>> otherMethodMap = getMethodMap(otherFileInfo);
                        getSaveCode(otherFileInfo, otherMethodInfo, otherCurMethodSaveCode, otherGlobalVarMap, otherMethodMap);
                        // Every kept node is searched, not only the test function, so a call in a
                        // helper it reaches or in the __main__ block also counts.
                        boolean hasFocalCall = false;
                        for (Node node : otherCurMethodSaveCode) {
                            if (isCallFocalMethodTestFile(node, otherFileInfo, methodInfo, importIdentifiers, className, fileName, packageName, methodName, params, otherImportNodeMap)) {
                                hasFocalCall = true;
                                break;
                            }
                        }
                        if (hasFocalCall) {
                            for (Node node : otherCurMethodSaveCode) {
                                pyParser.saveImport(node, otherCurMethodSaveImport, otherFileInfo, otherImportNodeMap);
                            }
                            // The single CallCode carries the imports, the kept nodes, the sliced
                            // file text, the caller's own code and name, and the file's name and
                            // path.
                            CallMethodResult.CallCode singleCallCode = CallMethodResult.CallCode.buildCallCode(otherCurMethodSaveImport, otherCurMethodSaveCode, "", extractCode(otherFileInfo, otherCurMethodSaveCode), otherMethodCode, otherMethodName, otherFileName, otherPath);
                            testTotalSaveCode.addAll(otherCurMethodSaveCode);
                            testSingleCallCodes.add(singleCallCode);
                        }

                        // Test-named functions in test files never reach the callee check below,
                        // whether or not they matched.
                        continue;
                    }
                    //对于其它函数，检查是否调用了焦点函数
                    if (isCallFocalMethod(otherMethodInfo.getBlockNode(), otherFileInfo, methodInfo, importIdentifiers, className, fileName, packageName, methodName, params, otherImportNodeMap)) {
                        List<Node> ifNodes = treeSitterClient.getAllDescendantByTypes(
                                otherFileInfo.getRoot(),
                                NodeTypeEnum.IF_STATEMENT.getName()
                        );
                        for(Node ifNode:ifNodes){
                            String nodeString = TsNodeUtil.getNodeText(otherFileInfo.getSource(), ifNode);
                            if(nodeString.contains("__main__")){
                                otherCurMethodSaveCode.add(ifNode);
                            }
                        }
                        Map<String, Node> otherGlobalVarMap = getGlobalVariableMap(otherFileInfo, otherMethodInfo);
                        Map<String, List<PyMethodInfo>> otherMethodMap = getMethodMap(otherFileInfo);
                        getSaveCode(otherFileInfo, otherMethodInfo, otherCurMethodSaveCode, otherGlobalVarMap, otherMethodMap);
                        for (Node node : otherCurMethodSaveCode) {
                            pyParser.saveImport(node, otherCurMethodSaveImport, otherFileInfo, otherImportNodeMap);
                        }
                        CallMethodResult.CallCode singleCallCode = CallMethodResult.CallCode.buildCallCode(otherCurMethodSaveImport, otherCurMethodSaveCode, "", extractCode(otherFileInfo, otherCurMethodSaveCode), otherMethodCode, otherMethodName, otherFileName, otherPath);
                        // The caller's slice is added to the file-wide callee total as well as
                        // being recorded on its own.
                        calleeTotalSaveCode.addAll(otherCurMethodSaveCode);
                        calleeSingleCallCodes.add(singleCallCode);
                    }
                }
                // After all functions of the file are checked, one merged CallCode covers the
                // union of matched slices, with imports recomputed over that union; the callee
                // total below is built the same way.
                if (!testTotalSaveCode.isEmpty()) {
                    for (Node node : testTotalSaveCode) {
                        pyParser.saveImport(node, testTotalSaveImport, otherFileInfo, otherImportNodeMap);
                    }
                    CallMethodResult.CallCode testTotalCallCode = CallMethodResult.CallCode.buildCallCode(testTotalSaveImport, testTotalSaveCode, "", extractCode(otherFileInfo, testTotalSaveCode), "", "", otherFileName, otherPath);
                    testTotalCallCodes.add(testTotalCallCode);
                }
                if (!calleeTotalSaveCode.isEmpty()) {
                    for (Node node : calleeTotalSaveCode) {
                        pyParser.saveImport(node, calleeTotalSaveImport, otherFileInfo, otherImportNodeMap);
                    }
                    CallMethodResult.CallCode calleeTotalCallCode = CallMethodResult.CallCode.buildCallCode(calleeTotalSaveImport, calleeTotalSaveCode, "", extractCode(otherFileInfo, calleeTotalSaveCode), "", "", otherFileName, otherPath);
                    calleeTotalCallCodes.add(calleeTotalCallCode);
                }
            }
            CallMethodResult.MethodAndParams methodAndParams = new CallMethodResult.MethodAndParams();
            methodAndParams.setMethodName(methodName);
            methodAndParams.setInputParams(inputParams);
            methodAndParams.setTestTotalCallCodes(testTotalCallCodes);
            methodAndParams.setTestSingleCallCodes(testSingleCallCodes);
            methodAndParams.setCalleeTotalCallCodes(calleeTotalCallCodes);
            methodAndParams.setCalleeSingleCallCodes(calleeSingleCallCodes);
            methodAndParams.setMethodCode(methodCode);
            // The total code is the joined import lines, a blank line, then the focal slice cut
            // from this file.
            methodAndParams.setTotalCode(importCode + "\n" + extractCode(fileInfo, saveCode));
            methodAndParamsList.add(methodAndParams);
        }
        CallMethodResult callMethodResult = new CallMethodResult();
        callMethodResult.setPath(fileInfo.getPath());
        // The result's class name is the module name taken from the path, not a class identifier.
        callMethodResult.setClassName(fileName);
        callMethodResult.setMethodAndParams(methodAndParamsList);
        return callMethodResult;
    }

    /**
     * Collects the text of every identifier inside import statements, duplicates included; star
     * imports add nothing because only IDENTIFIER nodes are taken.
     */
    public List<String> getImportIdentifiers(FileInfo fileInfo) {
        List<String> importIdentifiers = new ArrayList<>();
        List<Node> importNodes = treeSitterClient.getAllDescendantByTypes(
                fileInfo.getRoot(),
                NodeTypeEnum.IMPORT_STATEMENT.getName(),
                NodeTypeEnum.IMPORT_FROM_STATEMENT.getName()
        );
        for (Node importNode : importNodes
        ) {
            List<Node> identifierNodes = treeSitterClient.getAllDescendantByTypes(importNode, NodeTypeEnum.IDENTIFIER.getName());
            for (Node identifierNode : identifierNodes
            ) {
                importIdentifiers.add(TsNodeUtil.getNodeText(fileInfo.getSource(), identifierNode));
            }
        }
        return importIdentifiers;
    }

    /**
     * Maps names to each direct expression statement of the module and, for a method, of its class
     * body; the key is the statement's first identifier, so "MAX = 10" is keyed "MAX" and
     * "print(x)" is keyed "print". Class-body statements come later, so they win on equal names.
     */
    public Map<String, Node> getGlobalVariableMap(FileInfo fileInfo, PyMethodInfo methodInfo) {
        Map<String, Node> variableMap = new HashMap<>();
        List<Node> fieldList = treeSitterClient.getAllChildNodeByTypes(fileInfo.getRoot(), NodeTypeEnum.EXPRESSION_STATEMENT.getName());
        if (methodInfo.getPyClassInfo() != null) {
            fieldList.addAll(treeSitterClient.getAllChildNodeByTypes(methodInfo.getPyClassInfo().getClassBodyNode(), NodeTypeEnum.EXPRESSION_STATEMENT.getName()));
        }
        for (Node node : fieldList) {
            // A statement without any identifier would have no key, so it is skipped.
            if (treeSitterClient.getAllDescendantByTypes(node, NodeTypeEnum.IDENTIFIER.getName()).isEmpty()) {
                continue;
            }
            String varName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstDescendantNodeByTypes(node, NodeTypeEnum.IDENTIFIER.getName()));
            variableMap.put(varName, node);
        }
        return variableMap;
    }

    /**
     * Groups every function of the file by name, so same-named functions in different classes
     * share one list and are told apart later by parameter count.
     */
    public Map<String, List<PyMethodInfo>> getMethodMap(FileInfo fileInfo) {
        List<PyMethodInfo> methodInfos = pyParser.getUnitTestFunctionInfoList(fileInfo);
        Map<String, List<PyMethodInfo>> methodInfoMap = new HashMap<>();
        for (PyMethodInfo methodInfo : methodInfos) {
            List<PyMethodInfo> list = methodInfoMap.get(TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getIdentifierNode()));
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(methodInfo);
            methodInfoMap.put(TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getIdentifierNode()), list);
        }
        return methodInfoMap;
    }

    /**
     * The argument list children include both parentheses, so more than two children means at
     * least one argument; e.g. "(a, b)" has one comma and gives 2. A call without an argument
     * list, such as "f(x for x in xs)", has one argument, the generator.
     */
    private int getInvocationParamsNum(Node methodInvocationNode) {
        Node argumentNode = treeSitterClient.getFirstDescendantNodeByTypes(methodInvocationNode, NodeTypeEnum.ARGUMENT_LIST.getName());
        if (argumentNode == null) {
            return 1;
        }

        List<Node> commaNum = treeSitterClient.getAllChildNodeByTypes(argumentNode, NodeTypeEnum.COMMA.getName());
        // "f()" has only its two parentheses and gives 0; "f(a)" has no comma but three children
        // and gives 1.
        return argumentNode.getChildCount() > 2 ? commaNum.size() + 1 : 0;
    }

    private int getMethodParamsNum(PyMethodInfo methodInfo, FileInfo fileInfo) {
        // If any typed default parameters such as "x: int = 0" exist, their count alone is
        // returned and other parameters are not counted.
        List<Node> typeNodeNum = treeSitterClient.getAllDescendantByTypes(methodInfo.getFormalParametersNode(), NodeTypeEnum.TYPED_DEFAULT_PARAMETER.getName());
        if (!typeNodeNum.isEmpty()) {
            return typeNodeNum.size();
        }
        List<Node> commaNum = treeSitterClient.getAllChildNodeByTypes(methodInfo.getFormalParametersNode(), NodeTypeEnum.COMMA.getName());
        String paramsString = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getFormalParametersNode());
        // A "(" directly followed by "self" marks a method, and its comma count then equals the
        // number of parameters after self: "(self, a, b)" gives 2 and "(self)" gives 0.
        for (int i = 0; i < paramsString.length(); i++) {
            // The length check keeps substring(i + 1, i + 5) within the text.
            if (paramsString.charAt(i) == '(' && paramsString.length() >= i + 5) {
                if (paramsString.substring(i + 1, i + 5).equals("self")) {
                    return commaNum.size();
                }
            }
        }
        // Without self, "(a, b)" has one comma and gives 2, while "()" has only its parentheses
        // and gives 0.
        return methodInfo.getFormalParametersNode().getChildCount() > 2 ? commaNum.size() + 1 : 0;
    }

    public String extractCode(FileInfo fileInfo, Set<Node> saveCode) {
        //根据saveCode保留指定代码
        StringBuilder sb = new StringBuilder(fileInfo.getSource());
        // Kept nodes are compared by text, not identity, so any node whose text equals a kept
        // node's text is kept too, such as an assignment whose text is the whole kept statement.
        List<String> saveString = new ArrayList<>();
        for (Node node : saveCode) {
            saveString.add(TsNodeUtil.getNodeText(fileInfo.getSource(), node));
        }

        List<Node> fileChildNodes = treeSitterClient.getAllDescendantNode(fileInfo.getRoot());
        List<CodeRange> codeRanges = new ArrayList<>();
        for (Node node : fileChildNodes) {
            if (!saveString.contains(TsNodeUtil.getNodeText(fileInfo.getSource(), node))) {
                // Range ends are inclusive, hence the minus one on the exclusive end byte.
                codeRanges.add(new CodeRange(node.getStartByte(), node.getEndByte() - 1));
            } else if (node.getType().equals(NodeTypeEnum.CLASS_DEFINITION.getName())) {
                // A matching class definition is not kept whole: descendants of its body whose
                // text matches no kept node are marked, so unused methods of a kept class are cut.
                List<Node> innerClassNodes = treeSitterClient.getAllDescendantNode(treeSitterClient.getFirstChildNodeByTypes(node, NodeTypeEnum.BLOCK.getName()));
                for (Node innerClassNode : innerClassNodes) {
                    if (!saveString.contains(TsNodeUtil.getNodeText(fileInfo.getSource(), innerClassNode))) {
                        codeRanges.add(new CodeRange(innerClassNode.getStartByte(), innerClassNode.getEndByte() - 1));
                    }
                }
            }
        }
        // Marked ranges (inclusive ends, so each line's newline stays) are removed from the copied
        // source, then the blank lines left behind are collapsed.
        CompressUtil.removeMarkedCode(sb, codeRanges);
        return CompressUtil.removeExtraNewlines(sb.toString());
    }

    /**
     * Gathers a function's dependencies depth-first into the saveCode set, which the caller owns
     * and may have filled beforehand.
     */
    private void getSaveCode(FileInfo fileInfo, PyMethodInfo methodInfo, Set<Node> saveCode, Map<String, Node> globalVarMap, Map<String, List<PyMethodInfo>> methodMap) {
        Set<String> saveCodeString = new HashSet<>();
        for (Node node : saveCode) {
            saveCodeString.add(TsNodeUtil.getNodeText(fileInfo.getSource(), node));
        }
        String methodString = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getNode());
        // Returning when the function node or its text is already kept stops recursion on
        // recursive and mutually calling functions and on repeated definitions.
        if (saveCode.contains(methodInfo.getNode()) || saveCodeString.contains(methodString)) {
            return;
        }
        saveCode.add(methodInfo.getNode());
        if (methodInfo.getPyClassInfo() != null) {
            // The enclosing class is kept so that the method stays inside its class in the sliced
            // text.
            saveCode.add(methodInfo.getPyClassInfo().getNode());
        }
        List<Node> nowIdentifierNodes = treeSitterClient.getAllDescendantByTypes(
                methodInfo.getBlockNode(),
                NodeTypeEnum.IDENTIFIER.getName()
        );
        // Every identifier in the body is checked against the global map, locals included, so a
        // local that shares a global's name also keeps that statement.
        for (Node identifierNode : nowIdentifierNodes) {
            String callerName = TsNodeUtil.getNodeText(fileInfo.getSource(), identifierNode);
            if (globalVarMap.get(callerName) != null) {
                Node globalVar = globalVarMap.get(callerName);
                saveCode.add(globalVar);
            }
        }
        List<Node> nowMethodInvocationNodes = treeSitterClient.getAllDescendantByTypes(
                methodInfo.getBlockNode(),
                NodeTypeEnum.CALL.getName()
        );
        for (Node nowMethodInvocationNode : nowMethodInvocationNodes) {
            // Only the function name is used and the receiver is ignored, so "self.helper(a, b)"
            // and "obj.helper(a, b)" both look up "helper".
            String functionName = getCallerName(nowMethodInvocationNode, fileInfo).getFunctionName();
            if (methodMap.get(functionName) != null) {
                List<PyMethodInfo> tmpMethodInfoList = methodMap.get(functionName);
                for (PyMethodInfo tmpMethod : tmpMethodInfoList) {
                    // A same-named function is followed only when the argument count equals its
                    // parameter count; e.g. "self.helper(a, b)" gives 2 and "def helper(self, a,
                    // b)" gives 2, so it recurses.
                    if (getInvocationParamsNum(nowMethodInvocationNode) == getMethodParamsNum(tmpMethod, fileInfo)) {
                        getSaveCode(fileInfo, tmpMethod, saveCode, globalVarMap, methodMap);
                    }
                }
            }
        }
    }

    /**
     * For attribute calls, the text is split at the last dot, e.g. "a.b.f" gives caller "a.b"
     * and name "f".
     */
    private CallNode getCallerName(Node methodInvocationNode, FileInfo fileInfo) {
        // Only a direct attribute child counts, so "a.b.f(x)" takes the attribute branch while
        // "f(x)" takes the plain one.
        Node attributeNode = treeSitterClient.getFirstChildNodeByTypes(methodInvocationNode, NodeTypeEnum.ATTRIBUTE.getName());
        if (attributeNode != null) {
            String attributeString = TsNodeUtil.getNodeText(fileInfo.getSource(), attributeNode);
            for (int i = attributeString.length() - 1; i >= 0; i--) {
                if (attributeString.charAt(i) == '.') {
                    return new CallNode(attributeString.substring(0, i), attributeString.substring(i + 1));
                }
            }
            return null;
        } else {
            // For plain calls the name is the text before the first "(", and the CallNode gets
            // only the name, e.g. "foo(1)" gives "foo"; with no "(" the name is empty.
            String callerString = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInvocationNode);
            int callEndIndex = 0;
            for (int i = 0; i < callerString.length(); i++) {
                if (callerString.charAt(i) == '(') {
                    callEndIndex = i;
                    break;
                }
            }
            return new CallNode(callerString.substring(0, callEndIndex));
        }
    }


    /**
     * 检查函数中是否存在对焦点函数的调用，且参数个数及调用者形式匹配
     */
    private boolean isCallFocalMethod(Node otherMethodNode, FileInfo otherFileInfo, PyMethodInfo methodInfo, List<String> importIdentifiers, String className, String fileName, String packageName, String methodName, int paramsNum, Map<String, String> importNodeMap) {
        List<Node> methodInvocationNodes = treeSitterClient.getAllDescendantByTypes(otherMethodNode, NodeTypeEnum.CALL.getName());
        for (Node methodInvocationNode : methodInvocationNodes
        ) {
            CallNode callNode = getCallerName(methodInvocationNode, otherFileInfo);
            // This is the import statement that brought in the focal class, if any; className is
            // empty for module-level functions.
            String classImport = importNodeMap.get(className);
            if (methodName.equals(callNode.getFunctionName())) {
                if (getInvocationParamsNum(methodInvocationNode) == paramsNum) {
                    // A call without a receiver is accepted when this file's imports mention the
                    // function name, module name, directory name or, for a method, its class; e.g.
                    // focal "parse" in "/pkg/util/helpers.py" is matched by "parse(s)" after "from
                    // util.helpers import parse".
                    if (callNode.getCaller() == null && (importIdentifiers.contains(methodName) || importIdentifiers.contains(fileName) || importIdentifiers.contains(packageName)
                            || (methodInfo.getPyClassInfo() != null && importIdentifiers.contains(className)))) {
                        return true;
                    } else if (callNode.getCaller() != null) {
                        // A call with a receiver is accepted when the receiver is the focal class
                        // name, appears inside the class's import statement, or equals the
                        // directory or module name, e.g. "helpers.parse(s)".
                        if ((methodInfo.getPyClassInfo() != null && callNode.getCaller().equals(className))
                                || (classImport != null && classImport.contains(callNode.getCaller()))
                                || callNode.getCaller().equals(packageName)
                                || callNode.getCaller().equals(fileName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A looser check for test files: any call in the node with the focal name and argument count
     * matches, and the receiver and imports are not examined, so "self.parse(s)" counts.
     */
    private boolean isCallFocalMethodTestFile(Node otherMethodNode, FileInfo otherFileInfo, PyMethodInfo methodInfo, List<String> importIdentifiers, String className, String fileName, String packageName, String methodName, int paramsNum, Map<String, String> importNodeMap) {
        List<Node> methodInvocationNodes = treeSitterClient.getAllDescendantByTypes(otherMethodNode, NodeTypeEnum.CALL.getName());
        for (Node methodInvocationNode : methodInvocationNodes
        ) {
            CallNode callNode = getCallerName(methodInvocationNode, otherFileInfo);
            if (methodName.equals(callNode.getFunctionName())) {
                if (getInvocationParamsNum(methodInvocationNode) == paramsNum) {
                    return true;
                }
            }
        }
        return false;
    }
}

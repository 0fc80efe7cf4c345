/*
 * Finds, for methods of a parsed Java class, the project code that calls them and the project
 * methods they call, and shrinks the class source to the parts needed to read or reuse each
 * method. Each public extraction entry point walks the class's methods, fills one MethodAndParams
 * per kept method and returns a CallMethodResult, or null when the parser yields no class. Shared
 * helpers map variable names to type nodes and collect sets of tree-sitter nodes to keep.
 * extractCode or extractOtherCode then cut the remaining class-body nodes out of the class text. A
 * call is linked to a method only by the receiver's type name, the method name and the argument
 * count.
 */
package com.evtanix.codes;

import ai.serenade.treesitter.Languages;
import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.ClassInfo;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.entity.result.CallMethodResult;
import com.evtanix.codes.entity.result.CallMethodResult.CallCode;
import com.evtanix.codes.entity.result.CallMethodResult.CallOtherCode;
import com.evtanix.codes.entity.result.CallMethodResult.InputParam;
import com.evtanix.codes.entity.result.CallMethodResult.MethodAndParams;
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
 * Holds only the two parser handles. Every public method re-queries class and method info through
 * JavaParser for each file it touches, so one instance can serve repeated extractions.
 */
public class CallMethodExtract {

    /**
     * Built for the Java grammar in the constructor. Every lookup of child or descendant nodes by
     * grammar type name in this class goes through it.
     */
    private final TreeSitterClient treeSitterClient;

    /**
     * Shared JavaParser singleton that supplies the ClassInfo, the MethodInfo lists and the import
     * collection used throughout.
     */
    private final JavaParser javaBaseParser = JavaParser.getInstance();

    public CallMethodExtract() {
        // The Java grammar supplier is passed so that the node type names in TsNodeTypeEnum line
        // up with the nodes this client returns.
        treeSitterClient = TreeSitterClient.getInstance(Languages::java);
    }


    /**
     * 提取call信息,默认是问题代码里面调用repo中代码
     * @param fileInfo 解析的文件
     * @return 文件方法解析信息
     */
    public CallMethodResult extractCallMethod(FileInfo fileInfo, String projectsPath) {
        // A file for which the parser finds no class produces a null result rather than an empty
        // one, so callers must check for null.
        ClassInfo classInfo = javaBaseParser.getClassInfo(fileInfo);
        if (classInfo==null){
            return null;
        }
        // superClassName and superInterfaceNameList are filled inside the method loop from the
        // same class node. Lookups use equals and contains, so refilling them for each method does
        // not change any match.
        String superClassName = "";
        List<String> superInterfaceNameList = new ArrayList<>();
        // Every occurrence of projectsPath is removed to give a project-relative path, e.g.
        // "/repo/src/A.java" with "/repo" becomes "/src/A.java".
        String filePath = fileInfo.getPath().replace(projectsPath, "");
        String className = TsNodeUtil.getNodeText(fileInfo.getSource(), classInfo.getIdentifierNode());
        List<CallMethodResult.MethodAndParams> methodAndParamsList = new ArrayList<>();
        List<MethodInfo> methodInfoList = javaBaseParser.getMethodInfoList(fileInfo);
        for (MethodInfo methodInfo : methodInfoList) {

            // Just below, methods spanning fewer than 7 lines are dropped, e.g. a 5-line getter.
            // Methods with no modifiers node are dropped too, which also keeps the public-keyword
            // lookup from receiving a null parent.
            int methodLine = TsNodeUtil.getNodeLineNum(fileInfo.getSource(), methodInfo.getNode());
            //判断方法大小
            if (methodLine < 7 || methodInfo.getModifiersNode() == null){
                // Skipping here means the method contributes nothing to methodAndParamsList. It
                // still appears in methodInfoList, so getSaveCode can pull it in as a callee or
                // caller of another method.
                continue;
            }
            //判断是否是public方法
            Node publicNode = treeSitterClient.getFirstChildNodeByTypes(methodInfo.getModifiersNode(), TsNodeTypeEnum.PUBLIC.getName());
            // Only methods whose modifiers include the public keyword go on to the cross-file
            // search.
            if (publicNode == null){
                continue;
            }

            // In the superclass node, child 0 is the "extends" keyword, so child 1 is the type
            // text, e.g. "Base" for "extends Base".
            Node superClassNode = treeSitterClient.getFirstDescendantNodeByTypes(methodInfo.getClassInfo().getNode(), TsNodeTypeEnum.SUPERCLASS.getName());
            if (superClassNode != null) {
                superClassName = TsNodeUtil.getNodeText(fileInfo.getSource(), superClassNode.getChild(1));
            }
            Node superInterfaceNode = treeSitterClient.getFirstDescendantNodeByTypes(methodInfo.getClassInfo().getNode(), TsNodeTypeEnum.SUPER_INTERFACES.getName());
            if (superInterfaceNode != null) {
                // All type_identifier descendants are collected, so "implements Comparable<Foo>"
                // adds both "Comparable" and "Foo" to the list.
                List<Node> interfaceNodes = treeSitterClient.getAllDescendantByTypes(superInterfaceNode, TsNodeTypeEnum.TYPE_IDENTIFIER.getName());
                for (Node interfaceNode : interfaceNodes) {
                    superInterfaceNameList.add(TsNodeUtil.getNodeText(fileInfo.getSource(), interfaceNode));
                }
            }

            // Name, return type and parameter list are read as raw source text, e.g.
            // outputParamType "List<String>" exactly as written.
            String methodName = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getIdentifierNode());
            String outputParamType = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getResultNode());
            // Only formal_parameter children are taken. Its size is the arity later compared with
            // call-site argument counts.
            List<Node> parameters = treeSitterClient.getAllChildNodeByTypes(methodInfo.getFormalParametersNode(), TsNodeTypeEnum.FORMAL_PARAMETER.getName());
            List<InputParam> inputParams = new ArrayList<>();
            for (Node parameter : parameters) {
                String paramType = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstChildByFieldName(parameter, "type"));
                // The parameter name is the first identifier child of the parameter; the type is
                // its "type" field, which covers qualified and generic types as written.
                String paramName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstChildNodeByTypes(parameter, TsNodeTypeEnum.IDENTIFIER.getName()));
                inputParams.add(new InputParam(paramName, paramType));
            }

            // Receives the caller excerpts found in every other project file for this one method.
            List<CallCode> callCodes = new ArrayList<>();
            //当前方法代码
            String methodCode = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getNode());
            //当前方法抽取代码
            Set<Node> saveCode = new HashSet<>();
            // Fills saveCode with this method and its comment, all constructors, the fields it
            // names, same-file callees of matching arity and same-file methods that call it.
            // extractCode keeps exactly these nodes.
            getSaveCode(fileInfo, methodInfo, saveCode, methodName, methodInfoList);
            //当前方法调用其他类方法
            List<String[]> methodInvocationList = new ArrayList<>();
            // Filled in step with methodInvocationList: entry i of each list describes the same
            // call, and getMethodCallOtherCode reads them by shared index.
            List<Integer> methodInvocationParamNums = new ArrayList<>();
            // Records each call in this method's body whose receiver type can be resolved, as a
            // [class, method] pair plus its argument count.
            getMethodInvocationInfo(fileInfo, methodInfo, methodInvocationList, methodInvocationParamNums);
            List<CallOtherCode> callOtherCodes = new ArrayList<>();

            //寻找其他文件调用代码
            for (String otherPath : fileInfo.getProjectInfo().getFilePathList()) {
                // The focal file itself is skipped, so calls between methods of the same file are
                // not reported here; getSaveCode covers those.
                if (otherPath.equals(fileInfo.getPath())) {
                    continue;
                }
                // Each listed path is looked up in the project's file map. The MethodInfo list of
                // every other file is rebuilt once per focal method, so work grows with focal
                // methods times project files.
                FileInfo otherFileInfo = fileInfo.getProjectInfo().getFileInfoMap().get(otherPath);
                List<MethodInfo> otherMethodInfoList = javaBaseParser.getMethodInfoList(otherFileInfo);
                for (MethodInfo tmpMethodInfo : otherMethodInfoList) {
                    // Caller search runs before the private check below, so private methods in
                    // other files can still be reported as callers of the focal method.
                    List<CallCode> tmpCallCodes = getMethodCallCode(otherFileInfo, tmpMethodInfo, className, superClassName, methodName, superInterfaceNameList, parameters.size(), projectsPath);
                    callCodes.addAll(tmpCallCodes);

                    //其他调用的代码
                    CallOtherCode tmpCallOtherCode;
                    //如果是private方法就不判断
                    if (tmpMethodInfo.getModifiersNode() != null){
                        // A method without a modifiers node has no private keyword and is treated
                        // as non-private.
                        Node privateNode = treeSitterClient.getFirstChildNodeByTypes(tmpMethodInfo.getModifiersNode(), TsNodeTypeEnum.PRIVATE.getName());
                        if (privateNode != null) {
                            continue;
                        }
                    }
                    // Only non-private methods of other files are checked as targets of this
                    // method's calls.
                    tmpCallOtherCode = getMethodCallOtherCode(otherFileInfo, tmpMethodInfo, methodInvocationList, methodInvocationParamNums, otherPath, projectsPath);
                    // getMethodCallOtherCode always returns an object; a null method code means no
                    // call from this method matched it.
                    if (tmpCallOtherCode.getOtherMethodCode() != null) {
                        callOtherCodes.add(tmpCallOtherCode);
                    }
                }
            }

            // 组装单个方法结构信息
            MethodAndParams methodAndParams = new MethodAndParams();
            // The assembled record mixes source text, e.g. methodCode, with the two cross-file
            // lists.
            methodAndParams.setMethodName(methodName);
            methodAndParams.setOutputParamType(outputParamType);
            methodAndParams.setInputParams(inputParams);
            methodAndParams.setCallCodes(callCodes);
            methodAndParams.setCallOtherCodes(callOtherCodes);
            methodAndParams.setMethodLine(methodLine);
            methodAndParams.setMethodCode(methodCode);
            // totalCode is the class text with every unsaved class-body node removed, giving a
            // compact class that holds only what this method needs.
            methodAndParams.setTotalCode(extractCode(fileInfo,saveCode));
            methodAndParamsList.add(methodAndParams);

        }

        // The result carries the project-relative path computed before the loop.
        CallMethodResult callMethodResult = new CallMethodResult();
        callMethodResult.setPath(filePath);
        callMethodResult.setClassName(className);
        callMethodResult.setMethodAndParams(methodAndParamsList);
        return callMethodResult;
    }


    /**
     * 获取当前函数调用代码块中的方法调用
     * @param fileInfo      文件
     * @param methodInfo    方法
     * @param methodInvocationList            methodInvocationList
     * @param methodInvocationParamNums        parNums
     */
    private void getMethodInvocationInfo(FileInfo fileInfo, MethodInfo methodInfo, List<String[]> methodInvocationList, List<Integer> methodInvocationParamNums) {
        // Maps fields, locals and parameters to their type nodes, so a lowercase receiver can be
        // turned into a class name.
        Map<String, Node> thisVarMap = getVariableMap(fileInfo, methodInfo);
        //获取当前文件内method调用
        List<Node> methodInvocationNodes = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.METHOD_INVOCATION.getName());
        // Every method_invocation under the body is examined, including calls nested in arguments
        // or chained receivers.
        for (Node methodInvocationNode : methodInvocationNodes) {
            String calledMethodName = "";
            // The node just before an argument_list is the called name. For "repo.save(x)" the
            // children are repo, ".", save and the argument list, giving "save"; the last
            // argument_list child found wins.
            for (int i = 0; i < methodInvocationNode.getChildCount(); i += 1) {
                if (methodInvocationNode.getChild(i).getType().equals(TsNodeTypeEnum.ARGUMENT_LIST.getName())) {
                    calledMethodName = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInvocationNode.getChild(i - 1));
                }

            }

            // The first identifier child is the receiver when it is a plain name, e.g. "repo" in
            // repo.save(x). For an unqualified call like save(x), it is the method name itself.
            Node callerNode = treeSitterClient.getFirstChildNodeByTypes(methodInvocationNode, TsNodeTypeEnum.IDENTIFIER.getName());
            if (callerNode == null) {
                continue;
            }

            // A lowercase first letter is read as a variable name and an uppercase one as a class.
            // For example, field "Repo repo" turns repo.save(x) into "Repo", while Utils.run()
            // stays "Utils".
            String callerName = TsNodeUtil.getNodeText(fileInfo.getSource(), callerNode);
            String callerClass;
            if (!Character.isUpperCase(callerName.charAt(0))) {
                //变量（首字母大写通常是类型，首字母小写通常是变量）
                callerClass = TsNodeUtil.getNodeText(fileInfo.getSource(), thisVarMap.get(callerName));
            } else {
                //类
                callerClass = callerName;
            }

            // Only calls that resolved to a class name are recorded, and the count is appended in
            // the same step to keep both lists aligned.
            if (callerClass != null) {
                String[] callerClassAndMethod = new String[]{callerClass, calledMethodName};
                methodInvocationList.add(callerClassAndMethod);
                // Takes the first argument_list found below the invocation node to count its
                // arguments.
                Node argumentNode = treeSitterClient.getFirstDescendantNodeByTypes(methodInvocationNode, TsNodeTypeEnum.ARGUMENT_LIST.getName());
                List<Node> commaNode = treeSitterClient.getAllChildNodeByTypes(argumentNode, TsNodeTypeEnum.COMMA.getName());
                // An argument list always has "(" and ")" as children, so more than two children
                // means at least one argument, and the count is commas plus one. f(a, b, c) has 2
                // commas and gives 3; f() has two children and gives 0. Commas inside nested calls
                // are not direct children and are not counted.
                int tmpInputNum = argumentNode.getChildCount() > 2 ? commaNode.size() + 1 : 0;
                methodInvocationParamNums.add(tmpInputNum);
            }
        }
    }


    /**
     * Produces records only for methods of fileInfo whose text differs from every method of
     * beforeFix. The beforeFix method with the same name and parameter text is stored as
     * repairCode. Unlike extractCallMethod, there is no size or public filter, and private methods
     * skip only the cross-file search.
     */
    public CallMethodResult extractBugCallMethod(FileInfo fileInfo, FileInfo beforeFix , String projectsPath) {
        // Returns null when fileInfo has no class; beforeFix is not checked for a class here.
        ClassInfo classInfo = javaBaseParser.getClassInfo(fileInfo);
        if (classInfo==null){
            return null;
        }
        String superClassName = "";
        List<String> superInterfaceNameList = new ArrayList<>();
        String filePath = fileInfo.getPath().replace(projectsPath, "");
        String className = TsNodeUtil.getNodeText(fileInfo.getSource(), classInfo.getIdentifierNode());
        List<CallMethodResult.MethodAndParams> methodAndParamsList = new ArrayList<>();
        List<MethodInfo> methodInfoList = javaBaseParser.getMethodInfoList(fileInfo);
        // Parsed once and compared against every method of fileInfo.
        List<MethodInfo> beforeFixMethodInfoList = javaBaseParser.getMethodInfoList(beforeFix);
        for (MethodInfo methodInfo : methodInfoList) {

            // Full text of the candidate method, compared verbatim against each beforeFix method.
            String tmpCode = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getNode());
            //判断是否有变动的method
            boolean isContinue = false;
            // Stays empty when no beforeFix method has the same name and parameter text, so
            // repairCode is then the empty string.
            String beforeMethodCode = "";
            for (MethodInfo beforeFixMethodInfo : beforeFixMethodInfoList) {
                String beforeMethod = TsNodeUtil.getNodeText(beforeFix.getSource(), beforeFixMethodInfo.getNode());
                // A match on the raw text, or on the text with CRLF turned into LF, marks the
                // method as unchanged. For example, "a\r\nb" here equals "a\nb" in beforeFix; only
                // this side is normalised.
                if (beforeMethod.equals(tmpCode)){
                    isContinue = true;
                }else if (beforeMethod.equals(tmpCode.replace("\r\n", "\n"))){
                    isContinue = true;
                }
                // Pairs the methods by name and by the raw text of the parameter list including
                // parentheses, so "(int a)" and "(int  a)" do not pair. If several match, the last
                // one wins.
                if (TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getIdentifierNode()).equals(TsNodeUtil.getNodeText(beforeFix.getSource(), beforeFixMethodInfo.getIdentifierNode()))
                         && TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getFormalParametersNode()).equals(TsNodeUtil.getNodeText(beforeFix.getSource(), beforeFixMethodInfo.getFormalParametersNode()))){
                    beforeMethodCode = beforeMethod;
                }
            }
            // Unchanged methods are skipped only after the whole beforeFix list has been scanned.
            if (isContinue){
                continue;
            }

            // Line count is stored as is; no minimum size applies on this path.
            int methodLine = TsNodeUtil.getNodeLineNum(fileInfo.getSource(), methodInfo.getNode());
            //判断是否是private方法
            Node privateNode = null;
            // privateNode stays null when there are no modifiers, so such methods are treated as
            // non-private and searched across files.
            if (methodInfo.getModifiersNode() != null) {
                privateNode = treeSitterClient.getFirstChildNodeByTypes(methodInfo.getModifiersNode(), TsNodeTypeEnum.PRIVATE.getName());
            }

            // Same superclass and interface extraction as extractCallMethod, with child 1 of the
            // superclass node being the type after "extends".
            Node superClassNode = treeSitterClient.getFirstDescendantNodeByTypes(methodInfo.getClassInfo().getNode(), TsNodeTypeEnum.SUPERCLASS.getName());
            if (superClassNode != null) {
                superClassName = TsNodeUtil.getNodeText(fileInfo.getSource(), superClassNode.getChild(1));
            }
            Node superInterfaceNode = treeSitterClient.getFirstDescendantNodeByTypes(methodInfo.getClassInfo().getNode(), TsNodeTypeEnum.SUPER_INTERFACES.getName());
            if (superInterfaceNode != null) {
                List<Node> interfaceNodes = treeSitterClient.getAllDescendantByTypes(superInterfaceNode, TsNodeTypeEnum.TYPE_IDENTIFIER.getName());
                for (Node interfaceNode : interfaceNodes) {
                    superInterfaceNameList.add(TsNodeUtil.getNodeText(fileInfo.getSource(), interfaceNode));
                }
            }

            String methodName = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getIdentifierNode());
            String outputParamType = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getResultNode());
            // Parameter count here is the arity matched against call sites in other files.
            List<Node> parameters = treeSitterClient.getAllChildNodeByTypes(methodInfo.getFormalParametersNode(), TsNodeTypeEnum.FORMAL_PARAMETER.getName());
            List<InputParam> inputParams = new ArrayList<>();
            for (Node parameter : parameters) {
                String paramType = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstChildByFieldName(parameter, "type"));
                String paramName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstChildNodeByTypes(parameter, TsNodeTypeEnum.IDENTIFIER.getName()));
                inputParams.add(new InputParam(paramName, paramType));
            }

            List<CallCode> callCodes = new ArrayList<>();
            //当前方法抽取代码
            Set<Node> saveCode = new HashSet<>();
            // Builds the same saved-node set as extractCallMethod: method, comment, constructors,
            // used fields, same-file callees and callers.
            getSaveCode(fileInfo, methodInfo, saveCode, methodName, methodInfoList);
            //当前方法变量表
            Map<String, Node> thisVarMap = getVariableMap(fileInfo, methodInfo);
            //当前方法调用其他类方法
            List<String[]> methodInvocationList = new ArrayList<>();
            List<Integer> methodInvocationParamNums = new ArrayList<>();
            // Same receiver, name and arity rules as getMethodInvocationInfo, written out inline
            // with an extra argument-splitting step.
            List<Node> methodInvocationNodes = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.METHOD_INVOCATION.getName());
            for (Node methodInvocationNode : methodInvocationNodes) {
                String calledMethodName = "";
                for (int i = 0; i < methodInvocationNode.getChildCount(); i += 1) {
                    if (methodInvocationNode.getChild(i).getType().equals(TsNodeTypeEnum.ARGUMENT_LIST.getName())) {
                        calledMethodName = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInvocationNode.getChild(i - 1));
                    }

                }
                // Calls without an identifier child give no receiver name and are not recorded.
                Node callerNode = treeSitterClient.getFirstChildNodeByTypes(methodInvocationNode, TsNodeTypeEnum.IDENTIFIER.getName());
                if (callerNode == null) {
                    continue;
                }
                String callerName = TsNodeUtil.getNodeText(fileInfo.getSource(), callerNode);
                String callerClass;
                // Lowercase first letter: look up the declared type; uppercase: take the name as
                // the class.
                if (!Character.isUpperCase(callerName.charAt(0))) {
                    //变量（首字母大写通常是类型，首字母小写通常是变量）
                    callerClass = TsNodeUtil.getNodeText(fileInfo.getSource(), thisVarMap.get(callerName));
                } else {
                    //类
                    callerClass = callerName;
                }

                // Keeps the two lists index-aligned by appending the pair and its count together.
                if (callerClass != null) {
                    String[] callerClassAndMethod = new String[]{callerClass, calledMethodName};
                    methodInvocationList.add(callerClassAndMethod);
                    Node argumentNode = treeSitterClient.getFirstDescendantNodeByTypes(methodInvocationNode, TsNodeTypeEnum.ARGUMENT_LIST.getName());
                    List<Node> commaNode = treeSitterClient.getAllChildNodeByTypes(argumentNode, TsNodeTypeEnum.COMMA.getName());
                    // Arity is commas plus one when the list has more than its two parentheses,
                    // else 0; e.g. g(x) gives 1.
                    int tmpInputNum = argumentNode.getChildCount() > 2 ? commaNode.size() + 1 : 0;
                    // Splits the argument source at top-level commas into trimmed argument texts.
                    extractElements(fileInfo, argumentNode, commaNode);
                    methodInvocationParamNums.add(tmpInputNum);
                }
            }
            // Left empty for private methods, as is callCodes, because the search below is
            // skipped.
            List<CallOtherCode> callOtherCodes = new ArrayList<>();
            // Private methods cannot be called from other files, so neither direction of the
            // cross-file search is run for them.
            if (privateNode == null) {
                for (String otherPath : fileInfo.getProjectInfo().getFilePathList()) {
                    if (otherPath.equals(fileInfo.getPath())) {
                        continue;
                    }
                    FileInfo otherFileInfo = fileInfo.getProjectInfo().getFileInfoMap().get(otherPath);
                    List<MethodInfo> otherMethodInfoList = javaBaseParser.getMethodInfoList(otherFileInfo);
                    for (MethodInfo tmpMethodInfo : otherMethodInfoList) {
                        // Every method of every other file is scanned for calls to the focal name
                        // with the focal arity.
                        List<CallCode> tmpCallCodes = getMethodCallCode(otherFileInfo, tmpMethodInfo, className, superClassName, methodName, superInterfaceNameList, parameters.size(), projectsPath);
                        callCodes.addAll(tmpCallCodes);

                        //其他调用的代码
                        CallOtherCode tmpCallOtherCode;
                        //如果是private方法就不判断
                        if (tmpMethodInfo.getModifiersNode() != null){
                            // Private methods of other files are skipped as call targets but were
                            // already scanned as callers just above.
                            Node otherPrivateNode = treeSitterClient.getFirstChildNodeByTypes(tmpMethodInfo.getModifiersNode(), TsNodeTypeEnum.PRIVATE.getName());
                            if (otherPrivateNode != null) {
                                continue;
                            }
                        }
                        // Returns an object every time; it is kept only when its method code was
                        // set by a match.
                        tmpCallOtherCode = getMethodCallOtherCode(otherFileInfo, tmpMethodInfo, methodInvocationList, methodInvocationParamNums, otherPath, projectsPath);
                        if (tmpCallOtherCode.getOtherMethodCode() != null) {
                            callOtherCodes.add(tmpCallOtherCode);
                        }
                    }
                }
            }


            // 组装单个方法结构信息
            MethodAndParams methodAndParams = new MethodAndParams();
            methodAndParams.setMethodName(methodName);
            methodAndParams.setOutputParamType(outputParamType);
            methodAndParams.setInputParams(inputParams);
            methodAndParams.setCallCodes(callCodes);
            methodAndParams.setCallOtherCodes(callOtherCodes);
            methodAndParams.setMethodLine(methodLine);
            methodAndParams.setMethodCode(tmpCode);
            // Holds the matched beforeFix method text, or "" when no counterpart was found.
            methodAndParams.setRepairCode(beforeMethodCode);
            // Reduced class text built from the saved node set, as in extractCallMethod.
            methodAndParams.setTotalCode(extractCode(fileInfo,saveCode));
            methodAndParamsList.add(methodAndParams);

        }

        CallMethodResult callMethodResult = new CallMethodResult();
        callMethodResult.setPath(filePath);
        callMethodResult.setClassName(className);
        callMethodResult.setMethodAndParams(methodAndParamsList);
        return callMethodResult;
    }




    /**
     * 复用方法提取
     * @param fileInfo  文件信息
     * @return          当前文件的方法+反抽取的信息
     */
    public CallMethodResult extractCodeReuseMethod(FileInfo fileInfo) {
        // Returns null when the file has no class; otherwise every method gets a record, with no
        // size, visibility or other-file search.
        ClassInfo classInfo = javaBaseParser.getClassInfo(fileInfo);
        if (classInfo==null){
            return null;
        }

        String superClassName = "";
        List<String> superInterfaceNameList = new ArrayList<>();
        String className = TsNodeUtil.getNodeText(fileInfo.getSource(), classInfo.getIdentifierNode());
        List<CallMethodResult.MethodAndParams> methodAndParamsList = new ArrayList<>();
        List<MethodInfo> methodInfoList = javaBaseParser.getMethodInfoList(fileInfo);
        for (MethodInfo methodInfo : methodInfoList) {

            String methodCode = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getNode());
            int methodLine = TsNodeUtil.getNodeLineNum(fileInfo.getSource(), methodInfo.getNode());
            //判断是否是private方法
            Node privateNode = null;
            if (methodInfo.getModifiersNode() != null) {
                privateNode = treeSitterClient.getFirstChildNodeByTypes(methodInfo.getModifiersNode(), TsNodeTypeEnum.PRIVATE.getName());
            }

            // Superclass and interface names decide which imports are always kept, in the import
            // scan below.
            Node superClassNode = treeSitterClient.getFirstDescendantNodeByTypes(methodInfo.getClassInfo().getNode(), TsNodeTypeEnum.SUPERCLASS.getName());
            if (superClassNode != null) {
                superClassName = TsNodeUtil.getNodeText(fileInfo.getSource(), superClassNode.getChild(1));
            }
            Node superInterfaceNode = treeSitterClient.getFirstDescendantNodeByTypes(methodInfo.getClassInfo().getNode(), TsNodeTypeEnum.SUPER_INTERFACES.getName());
            if (superInterfaceNode != null) {
                List<Node> interfaceNodes = treeSitterClient.getAllDescendantByTypes(superInterfaceNode, TsNodeTypeEnum.TYPE_IDENTIFIER.getName());
                for (Node interfaceNode : interfaceNodes) {
                    superInterfaceNameList.add(TsNodeUtil.getNodeText(fileInfo.getSource(), interfaceNode));
                }
            }

            String methodName = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getIdentifierNode());
            String outputParamType = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getResultNode());
            List<Node> parameters = treeSitterClient.getAllChildNodeByTypes(methodInfo.getFormalParametersNode(), TsNodeTypeEnum.FORMAL_PARAMETER.getName());
            List<InputParam> inputParams = new ArrayList<>();
            for (Node parameter : parameters) {
                String paramType = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstChildByFieldName(parameter, "type"));
                String paramName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstChildNodeByTypes(parameter, TsNodeTypeEnum.IDENTIFIER.getName()));
                inputParams.add(new InputParam(paramName, paramType));
            }

            //寻找Import
            List<Node> importNodes = treeSitterClient.getAllDescendantByTypes(fileInfo.getRoot(), TsNodeTypeEnum.IMPORT_DECLARATION.getName());
            // Maps an import's simple name to its full import line. A later import with the same
            // simple name replaces the earlier entry, e.g. two wildcard imports leave only the
            // last under "*".
            Map<String, String> importNodeMap = new HashMap<>();
            Set<String> saveImport = new LinkedHashSet<>();
            // Each import keeps its source text as the value, so imports are later emitted exactly
            // as written.
            for (Node importNode : importNodes) {
                String importString = TsNodeUtil.getNodeText(fileInfo.getSource(), importNode);
                // The last child of an import declaration is ";", so the child before it is the
                // imported name or the wildcard.
                String importClass = TsNodeUtil.getNodeText(fileInfo.getSource(), importNode.getChild(importNode.getChildCount() - 2));
                // The greedy pattern strips everything up to the last dot: "java.util.List"
                // becomes "List", and a wildcard import leaves "*".
                importClass = importClass.replaceAll(".*\\.","");
                //判断import是否是当前method需要的library
                if (importClass.equals("*") || superInterfaceNameList.contains(importClass) || superClassName.equals(importClass)){
                    // Wildcard imports and imports of the superclass or any implemented interface
                    // are always kept, since the kept class header still names them.
                    saveImport.add(importString);
                }
                // Every import, kept or not, is registered by simple name for saveImport to
                // resolve references later.
                importNodeMap.put(importClass, importString);
            }

            //找到package记录
            Node packageNode = treeSitterClient.getFirstDescendantNodeByTypes(fileInfo.getRoot(), TsNodeTypeEnum.PACKAGE_DECLARATION.getName());
            // Stays empty for a file in the default package, so totalCode then starts with the
            // imports.
            String packageString = "";
            // The package line is followed by a blank line when placed ahead of the imports in
            // totalCode.
            if (packageNode != null){
                packageString = TsNodeUtil.getNodeText(fileInfo.getSource(), packageNode) + "\n\n";
            }

            //当前方法抽取代码
            Set<Node> saveCode = new HashSet<>();

            //加入构造方法
            List<Node> constructorList = treeSitterClient.getAllDescendantByTypes(methodInfo.getClassInfo().getNode(), TsNodeTypeEnum.CONSTRUCTOR_DECLARATION.getName());
            // All constructors are kept whether or not the method uses them, so the reduced class
            // still shows how it is built.
            saveCode.addAll(constructorList);

            //加入全局变量和全局method
            Map<String, Node> globalVarMap = getGlobalVariableMap(fileInfo);
            // Overloads are grouped by name so that call sites can be matched by name and then by
            // arity.
            Map<String, List<MethodInfo>> methodMap = getMethodMap(fileInfo);

            //获取全部单测抽取代码
            getUnitTestSaveCode(fileInfo, methodInfo, saveCode, globalVarMap, methodMap);

            //收集抽取代码中所有引用
            for (Node node: saveCode){
                // Each saved node is passed with the simple-name import map to
                // javaBaseParser.saveImport, which adds to saveImport the import lines it picks
                // for that node.
                javaBaseParser.saveImport(node, saveImport, fileInfo, importNodeMap);
            }
            // The LinkedHashSet keeps first-seen order, so fixed imports come first, then those
            // found from saved nodes, each once.
            String importCode = "";
            for (String imp: saveImport){
                // One import per line, in set order.
                importCode += (imp + "\n");
            }

            // 组装单个方法结构信息
            MethodAndParams methodAndParams = new MethodAndParams();
            methodAndParams.setMethodName(methodName);
            methodAndParams.setOutputParamType(outputParamType);
            methodAndParams.setInputParams(inputParams);
            methodAndParams.setMethodLine(methodLine);
            methodAndParams.setMethodCode(methodCode);
            // For example, "package p;\n\nimport a.B;\n\nclass C {...}": package, imports, a blank
            // line, then the class cut down to the saved nodes.
            methodAndParams.setTotalCode(packageString + importCode + "\n" +extractCode(fileInfo,saveCode));
            methodAndParamsList.add(methodAndParams);
        }

        CallMethodResult callMethodResult = new CallMethodResult();
        // The full path is stored here, not a project-relative one.
        callMethodResult.setPath(fileInfo.getPath());
        callMethodResult.setClassName(className);
        callMethodResult.setMethodAndParams(methodAndParamsList);
        return callMethodResult;
    }


    /**
     * 单测工具类方法提取
     * @param fileInfo  文件信息
     * @return          当前文件的方法
     */
    public CallMethodResult extractTestUtilCallMethod(FileInfo fileInfo, List<String> testFiles, String projectsPath) {
        // Returns null when the file has no class. Otherwise, for each method this builds the same
        // reduced class as extractCodeReuseMethod, then gathers test methods and other callers
        // from the project that reach it.
        ClassInfo classInfo = javaBaseParser.getClassInfo(fileInfo);
        if (classInfo==null){
            return null;
        }

        String superClassName = "";
        List<String> superInterfaceNameList = new ArrayList<>();
        String className = TsNodeUtil.getNodeText(fileInfo.getSource(), classInfo.getIdentifierNode());
        List<CallMethodResult.MethodAndParams> methodAndParamsList = new ArrayList<>();
        List<MethodInfo> methodInfoList = javaBaseParser.getMethodInfoList(fileInfo);
        for (MethodInfo methodInfo : methodInfoList) {

            String methodCode = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getNode());
            int methodLine = TsNodeUtil.getNodeLineNum(fileInfo.getSource(), methodInfo.getNode());
            //判断是否是private方法
            Node privateNode = null;
            if (methodInfo.getModifiersNode() != null) {
                privateNode = treeSitterClient.getFirstChildNodeByTypes(methodInfo.getModifiersNode(), TsNodeTypeEnum.PRIVATE.getName());
            }

            Node superClassNode = treeSitterClient.getFirstDescendantNodeByTypes(methodInfo.getClassInfo().getNode(), TsNodeTypeEnum.SUPERCLASS.getName());
            if (superClassNode != null) {
                superClassName = TsNodeUtil.getNodeText(fileInfo.getSource(), superClassNode.getChild(1));
            }
            Node superInterfaceNode = treeSitterClient.getFirstDescendantNodeByTypes(methodInfo.getClassInfo().getNode(), TsNodeTypeEnum.SUPER_INTERFACES.getName());
            if (superInterfaceNode != null) {
                List<Node> interfaceNodes = treeSitterClient.getAllDescendantByTypes(superInterfaceNode, TsNodeTypeEnum.TYPE_IDENTIFIER.getName());
                for (Node interfaceNode : interfaceNodes) {
                    superInterfaceNameList.add(TsNodeUtil.getNodeText(fileInfo.getSource(), interfaceNode));
                }
            }

            String methodName = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getIdentifierNode());
            String outputParamType = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getResultNode());
            List<Node> parameters = treeSitterClient.getAllChildNodeByTypes(methodInfo.getFormalParametersNode(), TsNodeTypeEnum.FORMAL_PARAMETER.getName());
            List<InputParam> inputParams = new ArrayList<>();
            for (Node parameter : parameters) {
                String paramType = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstChildByFieldName(parameter, "type"));
                String paramName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstChildNodeByTypes(parameter, TsNodeTypeEnum.IDENTIFIER.getName()));
                inputParams.add(new InputParam(paramName, paramType));
            }

            //寻找其他文件调用代码
            List<CallCode> calleeTotalCallCodes = new ArrayList<>();
            // The single lists get one entry per matching method. The total lists get one entry
            // per file, merging every match in that file.
            List<CallCode> calleeSingleCallCodes = new ArrayList<>();
            // Filled only from files listed in testFiles whose method names match the test-name
            // rule below.
            List<CallCode> testTotalCallCodes = new ArrayList<>();
            List<CallCode> testSingleCallCodes = new ArrayList<>();

            //寻找Import
            List<Node> importNodes = treeSitterClient.getAllDescendantByTypes(fileInfo.getRoot(), TsNodeTypeEnum.IMPORT_DECLARATION.getName());
            Map<String, String> importNodeMap = new HashMap<>();
            Set<String> saveImport = new LinkedHashSet<>();
            // Same import scan as extractCodeReuseMethod: wildcard, superclass and interface
            // imports kept, and every import mapped by simple name.
            for (Node importNode : importNodes) {
                String importString = TsNodeUtil.getNodeText(fileInfo.getSource(), importNode);
                String importClass = TsNodeUtil.getNodeText(fileInfo.getSource(), importNode.getChild(importNode.getChildCount() - 2));
                importClass = importClass.replaceAll(".*\\.","");
                //判断import是否是当前method需要的library
                if (importClass.equals("*") || superInterfaceNameList.contains(importClass) || superClassName.equals(importClass)){
                    saveImport.add(importString);
                }
                importNodeMap.put(importClass, importString);
            }

            //找到package记录
            Node packageNode = treeSitterClient.getFirstDescendantNodeByTypes(fileInfo.getRoot(), TsNodeTypeEnum.PACKAGE_DECLARATION.getName());
            String packageString = "";
            if (packageNode != null){
                packageString = TsNodeUtil.getNodeText(fileInfo.getSource(), packageNode) + "\n\n";
            }

            //当前方法抽取代码
            Set<Node> saveCode = new HashSet<>();

            //加入构造方法
            List<Node> constructorList = treeSitterClient.getAllDescendantByTypes(methodInfo.getClassInfo().getNode(), TsNodeTypeEnum.CONSTRUCTOR_DECLARATION.getName());
            saveCode.addAll(constructorList);

            //加入全局变量和全局method
            Map<String, Node> globalVarMap = getGlobalVariableMap(fileInfo);
            Map<String, List<MethodInfo>> methodMap = getMethodMap(fileInfo);

            //获取全部单测抽取代码
            getUnitTestSaveCode(fileInfo, methodInfo, saveCode, globalVarMap, methodMap);

            //收集抽取代码中所有引用
            for (Node node: saveCode){
                javaBaseParser.saveImport(node, saveImport, fileInfo, importNodeMap);
            }
            String importCode = "";
            for (String imp: saveImport){
                importCode += (imp + "\n");
            }

            //寻找其他文件调用代码
            if (privateNode == null) {
                // The focal file itself is not skipped here; methods whose text equals the focal
                // method are skipped instead, so its sibling methods can still be found as
                // callers.
                for (String otherPath : fileInfo.getProjectInfo().getFilePathList()) {
                    // Each listed path is looked up in the project's file map; files with no class
                    // are skipped just below.
                    FileInfo otherFileInfo = fileInfo.getProjectInfo().getFileInfoMap().get(otherPath);
                    List<MethodInfo> otherMethodList = javaBaseParser.getMethodInfoList(otherFileInfo);

                    //获取class信息
                    ClassInfo otherClassInfo = javaBaseParser.getClassInfo(otherFileInfo);
                    // Without a class there is no class name, header or body to cut down, so the
                    // file contributes nothing.
                    if (otherClassInfo==null){
                        continue;
                    }
                    //获取nodeMap
                    Map<String, MethodInfo> stringMethodInfoMap = new HashMap<>();
                    // Keyed by method text so saved nodes, which are plain Nodes, can be mapped
                    // back to methods. Methods with identical text share one entry.
                    for (MethodInfo info: otherMethodList){
                        String nodeString = TsNodeUtil.getNodeText(otherFileInfo.getSource(), info.getNode());
                        stringMethodInfoMap.put(nodeString, info);
                    }
                    // Name, superclass and interfaces of the other file decide which of its
                    // imports are always kept.
                    String otherClassName = TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherClassInfo.getIdentifierNode());
                    String otherSuperClassName = "";
                    Node otherSuperClassNode = treeSitterClient.getFirstDescendantNodeByTypes(otherClassInfo.getNode(), TsNodeTypeEnum.SUPERCLASS.getName());
                    if (otherSuperClassNode != null) {
                        otherSuperClassName = TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherSuperClassNode.getChild(1));
                    }
                    List<String> otherSuperInterfaceNameList = new ArrayList<>();
                    Node otherSuperInterfaceNode = treeSitterClient.getFirstDescendantNodeByTypes(otherClassInfo.getNode(), TsNodeTypeEnum.SUPER_INTERFACES.getName());
                    if (otherSuperInterfaceNode != null) {
                        List<Node> tmpInterfaceNodes = treeSitterClient.getAllDescendantByTypes(otherSuperInterfaceNode, TsNodeTypeEnum.TYPE_IDENTIFIER.getName());
                        for (Node interfaceNode : tmpInterfaceNodes) {
                            otherSuperInterfaceNameList.add(TsNodeUtil.getNodeText(otherFileInfo.getSource(), interfaceNode));
                        }
                    }

                    //获取其他文件Import
                    List<Node> otherImportNodes = treeSitterClient.getAllDescendantByTypes(otherFileInfo.getRoot(), TsNodeTypeEnum.IMPORT_DECLARATION.getName());
                    // Simple-name import map for the other file, used both to resolve calls by
                    // static import and to collect imports for saved nodes.
                    Map<String, String> otherImportNodeMap = new HashMap<>();
                    // Base imports of this file, copied into each method's own import set before
                    // adding that method's references.
                    Set<String> otherSaveImport = new HashSet<>();
                    // The two LinkedHashSets start from the same base imports and grow only when
                    // their aggregate is built after the method loop.
                    Set<String> testTotalSaveImport = new LinkedHashSet<>();
                    Set<String> calleeTotalSaveImport = new LinkedHashSet<>();
                    for (Node importNode : otherImportNodes) {
                        String importString = TsNodeUtil.getNodeText(otherFileInfo.getSource(), importNode);
                        String importClass = TsNodeUtil.getNodeText(otherFileInfo.getSource(), importNode.getChild(importNode.getChildCount() - 2));
                        importClass = importClass.replaceAll(".*\\.","");
                        //判断import是否是当前method需要的library
                        if (importClass.equals("*") || otherSuperInterfaceNameList.contains(importClass) || otherSuperClassName.equals(importClass)){
                            // Base imports go into all three sets at once, so each single and
                            // total result starts with the same fixed lines.
                            otherSaveImport.add(importString);
                            testTotalSaveImport.add(importString);
                            calleeTotalSaveImport.add(importString);
                        }
                        // Every import is registered, including those not kept by default.
                        otherImportNodeMap.put(importClass, importString);
                    }

                    //找到其他文件package记录
                    Node otherPackageNode = treeSitterClient.getFirstDescendantNodeByTypes(otherFileInfo.getRoot(), TsNodeTypeEnum.PACKAGE_DECLARATION.getName());
                    String otherPackageString = "";
                    if (otherPackageNode != null){
                        otherPackageString = TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherPackageNode) + "\n\n";
                    }

                    // Unions of saved nodes from all matching methods in this file, turned into
                    // one combined excerpt each after the loop.
                    Set<Node> calleeTotalSaveCode = new HashSet<>();
                    Set<Node> testTotalSaveCode = new HashSet<>();
                    //遍历其他文件method
                    for (MethodInfo otherMethodInfo : otherMethodList){
                        // The name feeds the test-name rule; the code text is compared with the
                        // focal method to skip it.
                        String otherMethodName = TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherMethodInfo.getIdentifierNode());
                        String otherMethodCode = TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherMethodInfo.getNode());
                        // Skips the focal method itself when the scan reaches its own file.
                        if (otherMethodCode.equals(methodCode)){
                            continue;
                        }
                        // Fresh node and import sets for each method, so single results do not
                        // leak into each other.
                        Set<Node> otherCurMethodSaveCode = new HashSet<>();
                        Set<String> otherCurMethodSaveImport = new HashSet<>();
                        // Just below, a method counts as a test when its file is in testFiles and
                        // its lowercased name contains both the focal name and "test". Focal
                        // "parse" with "testParseEmpty" qualifies; "parseHelper" in a test file
                        // does not and is handled as an ordinary caller.
                        otherCurMethodSaveImport.addAll(otherSaveImport);
                        //单测
                        if (testFiles.contains(otherPath) && otherMethodName.toLowerCase().contains(methodName.toLowerCase()) && otherMethodName.toLowerCase().contains("test")){
                            //加入构造方法
                            List<Node> otherConstructorList = treeSitterClient.getAllDescendantByTypes(otherMethodInfo.getClassInfo().getNode(), TsNodeTypeEnum.CONSTRUCTOR_DECLARATION.getName());
                            // Test classes keep their constructors, as the focal class does.
                            otherCurMethodSaveCode.addAll(otherConstructorList);
                            //加入全局变量和全局method
                            Map<String, Node> otherGlobalVarMap = getGlobalVariableMap(otherFileInfo);
                            Map<String, List<MethodInfo>> otherMethodMap = getMethodMap(otherFileInfo);
                            //获取全部单测抽取代码
                            getUnitTestSaveCode(otherFileInfo, otherMethodInfo, otherCurMethodSaveCode, otherGlobalVarMap, otherMethodMap);
                            //找到这个单测中能调用当前method的代码
                            boolean hasFocalCall = false;
                            for (Node node: otherCurMethodSaveCode){
                                // Only saved nodes that are methods resolve here; constructors and
                                // fields return null and are skipped.
                                MethodInfo tmpOtherMethodInfo = stringMethodInfoMap.get(TsNodeUtil.getNodeText(otherFileInfo.getSource(), node));
                                if (tmpOtherMethodInfo == null){
                                    continue;
                                }
                                // Each method in the test's closure is checked with its own
                                // variable table, so a call made in a helper invoked by the test
                                // also counts.
                                Map<String, Node> varMap = getVariableMap(otherFileInfo, tmpOtherMethodInfo);
                                // Uses the focal class, superclass and interface names from the
                                // file being extracted, and the focal method's parameter count.
                                if(isCallFocalMethod(node, otherFileInfo, varMap, className, superClassName, superInterfaceNameList, methodName, inputParams.size(), otherImportNodeMap)){
                                    // One call is enough, so the scan stops at the first match.
                                    hasFocalCall = true;
                                    break;
                                }
                            }
                            // Tests that never reach the focal method add nothing to either test
                            // list.
                            if (hasFocalCall){
                                //收集抽取代码中所有引用
                                for (Node node: otherCurMethodSaveCode){
                                    javaBaseParser.saveImport(node, otherCurMethodSaveImport, otherFileInfo, otherImportNodeMap);
                                }
                                // The single result keeps the test's own code and name plus the
                                // reduced class holding its closure.
                                CallCode singleCallCode = CallCode.buildCallCode(otherCurMethodSaveImport, otherCurMethodSaveCode, otherPackageString, extractCode(otherFileInfo, otherCurMethodSaveCode), otherMethodCode, otherMethodName, otherClassName, otherPath);
                                // Adds this test's closure to the per-file total so that one
                                // combined excerpt covers all matching tests.
                                testTotalSaveCode.addAll(otherCurMethodSaveCode);
                                testSingleCallCodes.add(singleCallCode);
                            }

                            //不是单测
                        }else{
                            //获取当前method的全部变量信息
                            Map<String, Node> curVarMap = getVariableMap(otherFileInfo, otherMethodInfo);
                            //先找到调用该方法的代码
                            if (isCallFocalMethod(otherMethodInfo.getBlockNode(), otherFileInfo, curVarMap, className, superClassName, superInterfaceNameList, methodName, inputParams.size(), otherImportNodeMap)){

                                //加入构造方法
                                List<Node> otherConstructorList = treeSitterClient.getAllDescendantByTypes(otherMethodInfo.getClassInfo().getNode(), TsNodeTypeEnum.CONSTRUCTOR_DECLARATION.getName());
                                // Ordinary callers are checked first on their own body only. Their
                                // closure, with constructors, is gathered only when they call the
                                // focal method directly.
                                otherCurMethodSaveCode.addAll(otherConstructorList);
                                //加入全局变量和全局method
                                Map<String, Node> otherGlobalVarMap = getGlobalVariableMap(otherFileInfo);
                                Map<String, List<MethodInfo>> otherMethodMap = getMethodMap(otherFileInfo);
                                //获取全部抽取代码
                                getUnitTestSaveCode(otherFileInfo, otherMethodInfo, otherCurMethodSaveCode, otherGlobalVarMap, otherMethodMap);

                                //收集抽取代码中所有引用
                                for (Node node: otherCurMethodSaveCode){
                                    javaBaseParser.saveImport(node, otherCurMethodSaveImport, otherFileInfo, otherImportNodeMap);
                                }
                                // Same shape as a single test result, but for an ordinary calling
                                // method.
                                CallCode singleCallCode = CallCode.buildCallCode(otherCurMethodSaveImport, otherCurMethodSaveCode, otherPackageString, extractCode(otherFileInfo, otherCurMethodSaveCode), otherMethodCode, otherMethodName, otherClassName, otherPath);
                                // Merged into the per-file caller total built after the loop.
                                calleeTotalSaveCode.addAll(otherCurMethodSaveCode);
                                calleeSingleCallCodes.add(singleCallCode);
                            }
                        }
                    }
                    // One combined test excerpt per file, built only when at least one test in it
                    // matched.
                    if (!testTotalSaveCode.isEmpty()){
                        for (Node node: testTotalSaveCode){
                            javaBaseParser.saveImport(node, testTotalSaveImport, otherFileInfo, otherImportNodeMap);
                        }
                        // Aggregates carry empty method code and name because they span several
                        // methods.
                        CallCode testTotalCallCode = CallCode.buildCallCode(testTotalSaveImport, testTotalSaveCode, otherPackageString, extractCode(otherFileInfo, testTotalSaveCode), "", "", otherClassName, otherPath);
                        testTotalCallCodes.add(testTotalCallCode);
                    }
                    // Same combining step for the non-test callers found in this file.
                    if (!calleeTotalSaveCode.isEmpty()){
                        for (Node node: calleeTotalSaveCode){
                            javaBaseParser.saveImport(node, calleeTotalSaveImport, otherFileInfo, otherImportNodeMap);
                        }
                        CallCode calleeTotalCallCode = CallCode.buildCallCode(calleeTotalSaveImport, calleeTotalSaveCode, otherPackageString, extractCode(otherFileInfo, calleeTotalSaveCode), "", "", otherClassName, otherPath);
                        calleeTotalCallCodes.add(calleeTotalCallCode);
                    }
                }

            }

            // 组装单个方法结构信息
            MethodAndParams methodAndParams = new MethodAndParams();
            methodAndParams.setMethodName(methodName);
            methodAndParams.setOutputParamType(outputParamType);
            methodAndParams.setInputParams(inputParams);
            // The four lists stay empty for private methods, whose cross-file search is skipped.
            methodAndParams.setTestTotalCallCodes(testTotalCallCodes);
            methodAndParams.setTestSingleCallCodes(testSingleCallCodes);
            methodAndParams.setCalleeTotalCallCodes(calleeTotalCallCodes);
            methodAndParams.setCalleeSingleCallCodes(calleeSingleCallCodes);
            methodAndParams.setMethodLine(methodLine);
            methodAndParams.setMethodCode(methodCode);
            methodAndParams.setTotalCode(packageString + importCode + "\n" +extractCode(fileInfo, saveCode));
            methodAndParamsList.add(methodAndParams);
        }

        CallMethodResult callMethodResult = new CallMethodResult();
        callMethodResult.setPath(fileInfo.getPath());
        callMethodResult.setClassName(className);
        callMethodResult.setMethodAndParams(methodAndParamsList);
        return callMethodResult;
    }


    /**
     * 查找对于当前文件里面method调用的其他文件
     * @param otherFileInfo     文件信息
     * @param otherMethodInfo   方法信息
     * @param className         类名
     * @param superClassName    父类名
     * @param methodName        方法名
     * @return          调用code
     */
    private List<CallCode> getMethodCallCode(FileInfo otherFileInfo, MethodInfo otherMethodInfo, String className, String superClassName, String methodName,
                                             List<String> superInterfaceNameList, int paramNums, String projectsPath) {
        // One CallCode is produced per matching call site, so a method calling the focal method
        // twice yields two entries.
        List<CallCode> callCodes = new ArrayList<>();
        //当前方法变量表
        Map<String, Node> varMap = getVariableMap(otherFileInfo, otherMethodInfo);
        // Scans every invocation in the calling method's body, including nested ones.
        List<Node> methodInvocationNodes = treeSitterClient.getAllDescendantByTypes(otherMethodInfo.getBlockNode(), TsNodeTypeEnum.METHOD_INVOCATION.getName());
        for (Node methodInvocationNode : methodInvocationNodes) {
            // 方法调用名称
            String calledMethodName = "";
            // The node before the argument list is the called name; for "p.parse(s)" this gives
            // "parse".
            for (int i = 0; i < methodInvocationNode.getChildCount(); i += 1) {
                if (methodInvocationNode.getChild(i).getType().equals(TsNodeTypeEnum.ARGUMENT_LIST.getName())) {
                    calledMethodName = TsNodeUtil.getNodeText(otherFileInfo.getSource(), methodInvocationNode.getChild(i - 1));
                }
            }

            // Calls with no identifier child cannot be tied to a receiver and are skipped.
            Node callerNode = treeSitterClient.getFirstChildNodeByTypes(methodInvocationNode, TsNodeTypeEnum.IDENTIFIER.getName());
            if (callerNode == null) {
                continue;
            }

            // Lowercase receivers are resolved through the caller's variable table; uppercase
            // receivers are taken as class names.
            String callerName = TsNodeUtil.getNodeText(otherFileInfo.getSource(), callerNode);
            String callerClass;
            if (!Character.isUpperCase(callerName.charAt(0))) {
                //变量（首字母大写通常是类型，首字母小写通常是变量）
                callerClass = TsNodeUtil.getNodeText(otherFileInfo.getSource(), varMap.get(callerName));
            } else {
                //类
                callerClass = callerName;
            }

            // Just below, a call matches when its receiver class is the focal class, its
            // superclass or one of its interfaces, and the name and argument count agree. With
            // local "Parser p", focal parse(String) matches "p.parse(s)" but not "p.parse(s, t)".
            Node argumentNode = treeSitterClient.getFirstDescendantNodeByTypes(methodInvocationNode, TsNodeTypeEnum.ARGUMENT_LIST.getName());

            //判断调用类名、调用方法名，调用参数，获取变量
            if (!callerClass.equals("") && (callerClass.equals(className) || callerClass.equals(superClassName) || superInterfaceNameList.contains(callerClass)) && methodName.equals(calledMethodName) && (getParamsNum(methodInvocationNode) == paramNums)) {

                //保存左边代码
                List<Node> identifierNodes = treeSitterClient.getAllDescendantByTypes(argumentNode, TsNodeTypeEnum.IDENTIFIER.getName());
                // Starts at the end of the class so any known argument declaration lowers it; if
                // none lowers it, it stays past the call's end.
                int minByte = otherMethodInfo.getClassInfo().getNode().getEndByte();
                // Finds the earliest declaration among the call's argument variables. Parameters
                // with no type_identifier, such as an int, map to null and are skipped.
                for (Node identifierNode : identifierNodes) {
                    String tmpIdentifierName = TsNodeUtil.getNodeText(otherFileInfo.getSource(), identifierNode);
                    if (varMap.get(tmpIdentifierName) != null) {
                        // The line start of the declaration is compared, but its raw start byte is
                        // stored. For a declaration at byte 400 on a line starting at 392 with
                        // minByte 2000, minByte becomes 400.
                        if (minByte > TsNodeUtil.getByteAtLineStart(otherFileInfo.getSource(), varMap.get(tmpIdentifierName).getStartByte())){
                            minByte = varMap.get(tmpIdentifierName).getStartByte();
                        }
                    }
                }

                // Argument identifiers that name class fields pull in the whole field declaration,
                // so the excerpt shows where the value comes from.
                List<Node> arguments = treeSitterClient.getAllDescendantByTypes(argumentNode, TsNodeTypeEnum.IDENTIFIER.getName());
                //寻找调用的全局变量
                Map<String, Node> otherGlobalNode = getGlobalVariableMap(otherFileInfo);
                //保存的节点
                List<Node> otherSaveNode = new ArrayList<>();
                // Only names present in the file's field map add a node; locals and parameters do
                // not.
                for (Node argument : arguments) {
                    if (otherGlobalNode.get(TsNodeUtil.getNodeText(otherFileInfo.getSource(), argument)) != null) {
                        otherSaveNode.add(otherGlobalNode.get(TsNodeUtil.getNodeText(otherFileInfo.getSource(), argument)));
                    }
                }

                CallCode callCode = new CallCode();
                // The calling method's comment node is kept along with the fields.
                otherSaveNode.add(otherMethodInfo.getCommentNode());
                // True only when some argument declaration was found before the call. paramsToCall
                // then spans from that declaration's line start to the end of the call's line;
                // otherwise paramsToCall is not set and the excerpt starts at the method start.
                if (minByte < methodInvocationNode.getEndByte()){
                    callCode.setParamsToCall(otherFileInfo.getSource().substring(TsNodeUtil.getByteAtLineStart(otherFileInfo.getSource(), minByte), TsNodeUtil.getByteAtLineEnd(otherFileInfo.getSource(), methodInvocationNode.getEndByte())));
                    callCode.setExplainCode(extractOtherCode(otherFileInfo, otherMethodInfo, otherSaveNode, new CodeRange(minByte, TsNodeUtil.getByteAtLineEnd(otherFileInfo.getSource(), methodInvocationNode.getEndByte()))));
                }else {
                    callCode.setExplainCode(extractOtherCode(otherFileInfo, otherMethodInfo, otherSaveNode, new CodeRange(otherMethodInfo.getNode().getStartByte(), TsNodeUtil.getByteAtLineEnd(otherFileInfo.getSource(), methodInvocationNode.getEndByte()))));
                }
                // Stored relative to projectsPath by removing every occurrence of that prefix.
                callCode.setCallPath(otherFileInfo.getPath().replace(projectsPath,""));
                callCode.setCode(TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherMethodInfo.getNode()));
                // From the first byte of the calling method, including its header, to the end of
                // the line holding the call.
                callCode.setMethodHeadToCall(otherFileInfo.getSource().substring(otherMethodInfo.getNode().getStartByte(), TsNodeUtil.getByteAtLineEnd(otherFileInfo.getSource(), methodInvocationNode.getEndByte())));
                callCode.setCallClass(TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherMethodInfo.getClassInfo().getIdentifierNode()));
                callCodes.add(callCode);
            }
        }
        return callCodes;
    }


    /**
     * 判断其他文件的method是否被当前method调用
     * @param otherFileInfo         被调用方的fileinfo
     * @param otherMethodInfo       被调用方method
     * @param methodInvocationList    当前method调用的信息
     * @param otherPath             其他文件路径
     * @return                      当前method调用其他类所有信息
     */
    private CallOtherCode getMethodCallOtherCode(FileInfo otherFileInfo, MethodInfo otherMethodInfo, List<String[]> methodInvocationList, List<Integer> methodInvocationParamNums, String otherPath, String projectsPath) {
        //其他类基本信息
        String otherClassName = TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherMethodInfo.getClassInfo().getIdentifierNode());
        // Superclass and interfaces of the target's class let a call through a supertype-typed
        // receiver match too.
        String otherSuperClassName = "";
        Node otherSuperClassNode = treeSitterClient.getFirstDescendantNodeByTypes(otherMethodInfo.getClassInfo().getNode(), TsNodeTypeEnum.SUPERCLASS.getName());
        if (otherSuperClassNode != null) {
            otherSuperClassName = TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherSuperClassNode.getChild(1));
        }
        List<String> otherSuperInterfaceNameList = new ArrayList<>();
        Node otherSuperInterfaceNode = treeSitterClient.getFirstDescendantNodeByTypes(otherMethodInfo.getClassInfo().getNode(), TsNodeTypeEnum.SUPER_INTERFACES.getName());
        if (otherSuperInterfaceNode != null) {
            List<Node> interfaceNodes = treeSitterClient.getAllDescendantByTypes(otherSuperInterfaceNode, TsNodeTypeEnum.TYPE_IDENTIFIER.getName());
            for (Node interfaceNode : interfaceNodes) {
                otherSuperInterfaceNameList.add(TsNodeUtil.getNodeText(otherFileInfo.getSource(), interfaceNode));
            }
        }

        // The target's name and parameter count are compared with each recorded call.
        String tmpMethodName = TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherMethodInfo.getIdentifierNode());
        List<Node> tmpParameters = treeSitterClient.getAllChildNodeByTypes(otherMethodInfo.getFormalParametersNode(), TsNodeTypeEnum.FORMAL_PARAMETER.getName());
        int otherMethodLine = TsNodeUtil.getNodeLineNum(otherFileInfo.getSource(), otherMethodInfo.getNode());
        String otherMethodCode = TsNodeUtil.getNodeText(otherFileInfo.getSource(), otherMethodInfo.getNode());

        // Returned even when nothing matches, with its fields unset; callers test the method code
        // for null.
        CallOtherCode callOtherCode = new CallOtherCode();
        // Walks the two aligned lists by shared index, so entry i of each must describe the same
        // call.
        for (int i = 0; i < methodInvocationList.size(); i++) {
            String callerClass = methodInvocationList.get(i)[0];
            String calledMethodName = methodInvocationList.get(i)[1];
            int tmpInputNum = methodInvocationParamNums.get(i);
            //判断method调用
            if (!callerClass.equals("") && (callerClass.equals(otherClassName) || callerClass.equals(otherSuperClassName) || otherSuperInterfaceNameList.contains(callerClass)) && tmpMethodName.equals(calledMethodName) && (tmpInputNum == tmpParameters.size())) {
                // Only the first matching call fills the object, after which the loop stops.
                callOtherCode.setOtherClassPath(otherPath.replace(projectsPath,""));
                callOtherCode.setOtherMethodName(calledMethodName);
                callOtherCode.setOtherMethodCode(otherMethodCode);
                callOtherCode.setOtherMethodLine(otherMethodLine);
                break;
            }
        }
        return callOtherCode;
    }


    /**
     * 获取（当前类+当前method）局部变量表
     *
     * @param methodInfo 方法
     * @return          变量表
     */
    public Map<String, Node> getVariableMap(FileInfo fileInfo, MethodInfo methodInfo) {
        // Maps a name to the type node of its declaration, e.g. "repo" to the type_identifier
        // "Repo".
        Map<String, Node> variableMap = new HashMap<>();

        //提取当前类变量
        List<Node> fieldList = treeSitterClient.getAllChildNodeByTypes(methodInfo.getClassInfo().getClassBodyNode(), TsNodeTypeEnum.FIELD_DECLARATION.getName());
        // Only direct field declarations of the class body are read. Fields come first, so a
        // same-named local or parameter added later replaces them.
        for (Node node : fieldList) {
            // Declarations with no type_identifier are skipped, such as "int count" or "boolean
            // done", which use primitive type nodes.
            if (treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName()).isEmpty()) {
                continue;
            }
            // The first type_identifier in preorder is used, so "List<Foo> items" maps to "List".
            Node classVarNode = treeSitterClient.getFirstDescendantNodeByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName());
            // The first identifier under the declaration is taken as the name, so "Foo a, b;"
            // records only a.
            String varName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstDescendantNodeByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()));
            variableMap.put(varName, classVarNode);
        }

        //提取当前方法内变量
        fieldList = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.LOCAL_VARIABLE_DECLARATION.getName());
        // Locals from all nested blocks of the body are included, and a later declaration of the
        // same name overwrites an earlier one.
        for (Node node : fieldList) {
            if (treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName()).isEmpty()) {
                continue;
            }
            Node classVarNode = treeSitterClient.getFirstDescendantNodeByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName());
            String varName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstDescendantNodeByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()));
            variableMap.put(varName, classVarNode);
        }

        //提取当前方法参数
        List<Node> parameters = treeSitterClient.getAllChildNodeByTypes(methodInfo.getFormalParametersNode(), TsNodeTypeEnum.FORMAL_PARAMETER.getName());
        // Parameters are added last, so they win over fields and locals of the same name.
        for (Node parameter : parameters) {
            // Only a direct type_identifier child counts, so a parameter of type int or List<Foo>
            // maps to null.
            Node paramTypeNode = treeSitterClient.getFirstChildNodeByTypes(parameter, TsNodeTypeEnum.TYPE_IDENTIFIER.getName());
            String paramName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstChildNodeByTypes(parameter, TsNodeTypeEnum.IDENTIFIER.getName()));
            variableMap.put(paramName, paramTypeNode);
        }
        return variableMap;
    }


    /**
     * 获取全局变量
     * @param fileInfo  文件
     * @return          变量表
     */
    public Map<String, Node> getGlobalVariableMap(FileInfo fileInfo) {

        // Reads the file's class from the parser; the map value is the whole field declaration,
        // not the type node as in getVariableMap.
        ClassInfo classInfo = javaBaseParser.getClassInfo(fileInfo);

        Map<String, Node> variableMap = new HashMap<>();
        //提取全局变量
        List<Node> fieldList = treeSitterClient.getAllChildNodeByTypes(classInfo.getClassBodyNode(), TsNodeTypeEnum.FIELD_DECLARATION.getName());
        // Only direct fields of the class body are taken, and primitive-typed fields are skipped
        // by the same type_identifier check.
        for (Node node : fieldList) {
            if (treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName()).isEmpty()) {
                continue;
            }
            String varName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstDescendantNodeByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()));
            // Storing the whole declaration lets it be added to a saved-node set and kept intact
            // by extractCode.
            variableMap.put(varName, node);
        }

        return variableMap;
    }


    /**
     * 获取当前文件全部method
     * @param fileInfo  文件
     * @return          方法名到method列表的映射
     */
    public Map<String, List<MethodInfo>> getMethodMap(FileInfo fileInfo) {

        // All methods of the file, in parse order.
        List<MethodInfo> methodInfos = javaBaseParser.getMethodInfoList(fileInfo);

        Map<String, List<MethodInfo>> methodInfoMap = new HashMap<>();
        //按方法名归类
        for (MethodInfo methodInfo: methodInfos){
            // Overloads share one list under their name, so "run()" and "run(int)" both sit under
            // "run".
            List<MethodInfo> list = methodInfoMap.get(TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getIdentifierNode()));
            if (list == null){
                list = new ArrayList<>();
            }
            // Appending and putting back the same list keeps every overload; the put only adds
            // something for a new name.
            list.add(methodInfo);
            methodInfoMap.put(TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getIdentifierNode()), list);
        }

        return methodInfoMap;
    }


    /**
     * 提取method参数
     * @param fileInfo              原代码所在文件
     * @param argumentNode          参数方法块
     * @param commaNodes            参数方法内的逗号
     * @return 拆分后的元素列表
     */
    private List<String> extractElements(FileInfo fileInfo, Node argumentNode, List<Node> commaNodes) {
        // Splits an argument list's source at its top-level commas into trimmed argument texts.
        List<String> extractedElements = new ArrayList<>();

        // 获取原始Java代码字符串
        String sourceCode = fileInfo.getSource();

        // 获取起始和结束位置
        int argumentStartByte = argumentNode.getStartByte();
        // Commas are positioned in file offsets, so they are shifted by the list's start before
        // being used as indexes.
        int argumentEndByte = argumentNode.getEndByte();

        // 切分出argumentNode对应的代码块
        String argumentCode = sourceCode.substring(argumentStartByte, argumentEndByte);
        // Drops the outer parentheses. The text now starts one position after the list start,
        // which is why one more is subtracted below.
        argumentCode = argumentCode.substring(1, argumentCode.length() - 1);

        // 逗号位置列表
        List<Integer> commaPositions = new ArrayList<>();
        // Only direct-child commas come in, so commas inside nested calls or lambdas do not split.
        for (Node commaNode : commaNodes) {
            commaPositions.add(commaNode.getStartByte());
        }

        // For "(a, b)" starting at 100, the text is "a, b" and the comma at 102 gives substring(0,
        // 1) = "a". The next start is 2, so the tail " b" trims to "b".
        int lastCommaPosition = 0;
        for (int commaPosition : commaPositions) {
            // argumentCode starts one past argumentStartByte, after the removed '('.
            String element = argumentCode.substring(lastCommaPosition, commaPosition - argumentStartByte - 1).trim();
            // Each element is trimmed, so spacing around commas does not show in the result.
            extractedElements.add(element);
            // The next element starts just after the comma, in text indexes.
            lastCommaPosition = commaPosition - argumentStartByte;
        }

        // 添加最后一个元素
        String lastElement = argumentCode.substring(lastCommaPosition).trim();
        // Always added, so an empty list "()" yields one empty string and n commas give n + 1
        // elements.
        extractedElements.add(lastElement);

        return extractedElements;
    }


    /**
     * 辅助方法，用于获取方法调用的参数个数
     * @param methodInvocationNode  node
     * @return  参数個數
     */
    private int getParamsNum(Node methodInvocationNode){
        // The first argument_list under the invocation supplies the count.
        Node argumentNode = treeSitterClient.getFirstDescendantNodeByTypes(methodInvocationNode, TsNodeTypeEnum.ARGUMENT_LIST.getName());
        List<Node> commaNum = treeSitterClient.getAllChildNodeByTypes(argumentNode, TsNodeTypeEnum.COMMA.getName());
        // Same arity rule as the inline counts: commas plus one when there is anything between the
        // parentheses, else 0. For example, h(a, b) gives 2 and h() gives 0.
        return argumentNode.getChildCount() > 2 ? commaNum.size() + 1 : 0;
    }


    /**
     * Returns the class's text with class-body nodes removed unless their text equals the text of
     * a saved node; "{" and "}" are also kept so the body braces survive.
     */
    public String extractCode(FileInfo fileInfo, Set<Node> saveCode){
        // The class comes from the parser again, so the saved nodes must belong to this file's
        // class for their offsets to line up.
        ClassInfo classInfo = javaBaseParser.getClassInfo(fileInfo);
        Node classNode = classInfo.getNode();
        // The builder holds only the class text, so every removal range is shifted by the class's
        // start byte.
        StringBuilder sb = new StringBuilder(TsNodeUtil.getNodeText(fileInfo.getSource(), classNode));
        List<String> saveString = new ArrayList<>();
        for (Node node: saveCode){
            saveString.add(TsNodeUtil.getNodeText(fileInfo.getSource(), node));
        }

        // Without these, the brace tokens of the class body would be marked for removal.
        saveString.add("{");
        saveString.add("}");

        // Candidate nodes for removal come from under the class body.
        List<Node> innerClassNode = treeSitterClient.getAllDescendantNode(classInfo.getClassBodyNode());
        List<CodeRange> codeRanges = new ArrayList<>();
        for (Node node: innerClassNode) {
            // Matching is by text, not identity, so any unsaved node whose text equals a saved
            // node's text is kept as well.
            if (saveString.contains(TsNodeUtil.getNodeText(fileInfo.getSource(), node))) {
                continue;
            }
            // For a class starting at byte 50, a node spanning bytes 120 to 180 becomes the range
            // 70 to 130 in the builder.
            codeRanges.add(new CodeRange(node.getStartByte() - classNode.getStartByte(), node.getEndByte() - classNode.getStartByte()));
        }

        // CompressUtil.removeMarkedCode applies all the collected ranges to the builder.
        CompressUtil.removeMarkedCode(sb, codeRanges);

        // Blank lines left by the removals are collapsed by CompressUtil.removeExtraNewlines.
        return CompressUtil.removeExtraNewlines(sb.toString());
    }

    /**
     * Keeps the calling method plus the given extra nodes, then trims that method's body to
     * saveRange so that only the lines leading up to the call remain.
     */
    public String extractOtherCode(FileInfo fileInfo, MethodInfo methodInfo, List<Node> otherSaveNode, CodeRange saveRange){
        ClassInfo classInfo = javaBaseParser.getClassInfo(fileInfo);
        Node classNode = classInfo.getNode();
        StringBuilder sb = new StringBuilder(TsNodeUtil.getNodeText(fileInfo.getSource(), classNode));
        List<String> saveString = new ArrayList<>();
        // The whole calling method is kept first; the two body ranges added below then cut out the
        // parts outside saveRange.
        saveString.add(TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getNode()));

        // Keeps the class-body braces, as extractCode does.
        saveString.add("{");
        saveString.add("}");
        for (Node node: otherSaveNode){
            saveString.add(TsNodeUtil.getNodeText(fileInfo.getSource(), node));
        }

        // Same text-based selection as extractCode; only the extra nodes and the calling method
        // survive.
        List<Node> innerClassNode = treeSitterClient.getAllDescendantNode(classInfo.getClassBodyNode());
        List<CodeRange> codeRanges = new ArrayList<>();
        for (Node node: innerClassNode) {
            if (saveString.contains(TsNodeUtil.getNodeText(fileInfo.getSource(), node))) {
                continue;
            }
            codeRanges.add(new CodeRange(node.getStartByte() - classNode.getStartByte(), node.getEndByte() - classNode.getStartByte()));
        }

        boolean isStart = false;
        boolean isEnd = false;

        //保留范围之前还有方法体代码时，截掉方法体开头到保留范围之间的代码
        if (methodInfo.getBlockNode().getStartByte() + 1 < saveRange.getStart()){
            // Set when there is body code before saveRange, but not read later.
            isStart = true;
            // With the block at 300, saveRange starting at 350 and the class at 100, this removes
            // 202 to 249 in builder offsets, keeping the opening brace and the line break after
            // it.
            codeRanges.add(new CodeRange(methodInfo.getBlockNode().getStartByte() + 2 - classNode.getStartByte(), saveRange.getStart() - 1 - classNode.getStartByte()));
        }
        // Always added. It removes everything from the end of the call's line to just before the
        // block's closing brace; e.g. end 420, block end 500 and class 100 give 320 to 398.
        codeRanges.add(new CodeRange(saveRange.getEnd() - classNode.getStartByte(), methodInfo.getBlockNode().getEndByte() - 2 - classNode.getStartByte()));

        // Removes the unsaved nodes and both body cuts in one pass.
        CompressUtil.removeMarkedCode(sb, codeRanges);

        return CompressUtil.removeExtraNewlines(sb.toString());
    }

    /**
     * 收集复用当前代码需要的代码
     * @param fileInfo          抽取文件
     * @param methodInfo        抽取method
     * @param saveCode          抽取code表
     */
    private void getSaveCode(FileInfo fileInfo, MethodInfo methodInfo, Set<Node> saveCode, String methodName, List<MethodInfo> methodInfoList){
        // The focal method and its comment are always kept.
        saveCode.add(methodInfo.getNode());
        saveCode.add(methodInfo.getCommentNode());

        //加入构造方法
        List<Node> constructorList = treeSitterClient.getAllDescendantByTypes(methodInfo.getClassInfo().getNode(), TsNodeTypeEnum.CONSTRUCTOR_DECLARATION.getName());
        // All constructors are kept, whether the method uses them or not.
        saveCode.addAll(constructorList);

        //加入全局变量和全局method
        Map<String, Node> globalVarMap = getGlobalVariableMap(fileInfo);
        Map<String, List<MethodInfo>> methodMap = getMethodMap(fileInfo);

        // Parameter count of the focal method, used to match same-file calls back to it.
        List<Node> parameters = treeSitterClient.getAllChildNodeByTypes(methodInfo.getFormalParametersNode(), TsNodeTypeEnum.FORMAL_PARAMETER.getName());
        //获取当前method调用的全局变量
        List<Node> nowIdentifierNodes = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.IDENTIFIER.getName());
        // Any identifier in the body that equals a field name keeps that field's declaration,
        // including a local or parameter that merely shares the name.
        for (Node identifierNode: nowIdentifierNodes){
            String callerName = TsNodeUtil.getNodeText(fileInfo.getSource(), identifierNode);
            if (globalVarMap.get(callerName)!=null){
                Node globalVar = globalVarMap.get(callerName);
                saveCode.add(globalVar);
            }
        }
        //获取当前method下所有调用的method(args)
        List<Node> nowMethodInvocationNodes = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.METHOD_INVOCATION.getName());
        for (Node nowMethodInvocationNode: nowMethodInvocationNodes){
            // For an unqualified call like helper(x), the first identifier child is the method
            // name, so the methodMap lookup finds same-file methods. For obj.helper(x), "obj" is
            // looked up instead.
            Node callerNode = treeSitterClient.getFirstChildNodeByTypes(nowMethodInvocationNode, TsNodeTypeEnum.IDENTIFIER.getName());
            if (callerNode==null){
                continue;
            }
            // Only direct callees are added; unlike getUnitTestSaveCode, there is no recursion
            // into them.
            String callerName = TsNodeUtil.getNodeText(fileInfo.getSource(), callerNode);
            //当前文件内的方法
            if (methodMap.get(callerName) != null){
                //找到所有的当前method内调用的method
                List<MethodInfo> tmpMethodInfoList = methodMap.get(callerName);
                // Every overload whose parameter count equals the call's argument count is kept,
                // so two same-arity overloads are both saved.
                for (MethodInfo tmpMethod: tmpMethodInfoList){
                    List<Node> tmpMethodParameters = treeSitterClient.getAllChildNodeByTypes(tmpMethod.getFormalParametersNode(), TsNodeTypeEnum.FORMAL_PARAMETER.getName());
                    //判断方法args数量
                    if (getParamsNum(nowMethodInvocationNode) == tmpMethodParameters.size()){
                        // Each matched callee keeps its comment node alongside its declaration.
                        saveCode.add(tmpMethod.getNode());
                        saveCode.add(tmpMethod.getCommentNode());
                    }
                }
            }
        }


        //在当前method遍历结束后，通过遍历找到调用当前code的其他method，存入表中
        for (MethodInfo tmpMethodInfo: methodInfoList){
            // Skips the focal method so that recursive calls to itself do not matter here.
            if (tmpMethodInfo.equals(methodInfo)){
                continue;
            }
            //当前method下所有调用的method(args)
            List<Node> otherMethodInvocation = treeSitterClient.getAllDescendantByTypes(tmpMethodInfo.getBlockNode(), TsNodeTypeEnum.METHOD_INVOCATION.getName());
            // Another method is kept as a caller when one of its invocations has the focal name as
            // its first identifier and the focal arity. This is one level only; callers of callers
            // are not added.
            for (Node tmpInvocation: otherMethodInvocation){
                Node callerNode = treeSitterClient.getFirstChildNodeByTypes(tmpInvocation, TsNodeTypeEnum.IDENTIFIER.getName());
                if (callerNode==null){
                    continue;
                }
                String callerName = TsNodeUtil.getNodeText(fileInfo.getSource(), callerNode);
                // Matching is by name and arity, so a call such as obj.name(...) on another object
                // is only caught when the receiver is itself named like the focal method.
                if (callerName.equals(methodName) && getParamsNum(tmpInvocation) == parameters.size()){
                    saveCode.add(tmpMethodInfo.getNode());
                    saveCode.add(tmpMethodInfo.getCommentNode());
                }
            }
        }
    }


    /**
     * 维护全局载入变量多method，构造方法多载问题
     * @param fileInfo                  抽取文件
     * @param methodInfo                抽取method
     * @param saveCode                  抽取code表
     * @param globalVarMap              全局变量表
     * @param methodMap                 全局function表
     */
    private void getUnitTestSaveCode(FileInfo fileInfo, MethodInfo methodInfo, Set<Node> saveCode, Map<String, Node> globalVarMap, Map<String, List<MethodInfo>> methodMap){
        // Text of everything already saved, so a method already present under another node with
        // the same text also counts as visited.
        Set<String> saveCodeString = new HashSet<>();
        for (Node node: saveCode){
            saveCodeString.add(TsNodeUtil.getNodeText(fileInfo.getSource(), node));
        }
        // Compared with saved texts to decide whether this method was already visited.
        String methodString = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getNode());
        //注意防止多次添加
        if (!saveCode.contains(methodInfo.getNode()) && !saveCodeString.contains(methodString)) {
            // The method and its comment are added before its callees are visited. A cycle such as
            // a calling b calling a then ends when a is met again.
            saveCode.add(methodInfo.getNode());
            saveCode.add(methodInfo.getCommentNode());
        }else{
            // An already visited method returns at once, so its fields and callees are not scanned
            // twice.
            return ;
        }

        //获取当前method调用的全局变量
        List<Node> nowIdentifierNodes = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.IDENTIFIER.getName());
        // Fields named anywhere in the body keep their whole declarations, matched by name only.
        for (Node identifierNode: nowIdentifierNodes){
            String callerName = TsNodeUtil.getNodeText(fileInfo.getSource(), identifierNode);
            if (globalVarMap.get(callerName)!=null){
                Node globalVar = globalVarMap.get(callerName);
                saveCode.add(globalVar);
            }
        }
        //获取当前method下所有调用的method(args)
        List<Node> nowMethodInvocationNodes = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.METHOD_INVOCATION.getName());
        // Unqualified calls resolve to same-file methods by name, and each overload with matching
        // arity is visited in turn.
        for (Node nowMethodInvocationNode: nowMethodInvocationNodes){
            Node callerNode = treeSitterClient.getFirstChildNodeByTypes(nowMethodInvocationNode, TsNodeTypeEnum.IDENTIFIER.getName());
            if (callerNode==null){
                continue;
            }
            String callerName = TsNodeUtil.getNodeText(fileInfo.getSource(), callerNode);
            //当前文件内的方法
            if (methodMap.get(callerName) != null){
                //遍历相同名字所有的method，判断args个数相同
                List<MethodInfo> tmpMethodInfoList = methodMap.get(callerName);
                for (MethodInfo tmpMethod: tmpMethodInfoList){
                    List<Node> tmpMethodParameters = treeSitterClient.getAllChildNodeByTypes(tmpMethod.getFormalParametersNode(), TsNodeTypeEnum.FORMAL_PARAMETER.getName());
                    // Visiting every matching overload recursively keeps the whole transitive
                    // closure of same-file callees. Each distinct method text is expanded at most
                    // once.
                    if (getParamsNum(nowMethodInvocationNode) == tmpMethodParameters.size()){
                        //递归执行
                        getUnitTestSaveCode(fileInfo, tmpMethod, saveCode, globalVarMap, methodMap);
                    }
                }
            }
        }
    }


    /**
     * 判断当前node有方法能调用
     * @param methodNode             当前method
     * @param otherFileInfo          其他文件fileinfo
     * @param varMap                 当前单测方法的参数表
     * @param className              focal类名
     * @param superClassName         focal类父类名
     * @param superInterfaceNameList focal类接口名
     * @param methodName             focal方法名
     * @param paramsNum              focal方法参数个数
     * @param importNodeMap          其他文件的import表
     * @return                       是否调用了focal方法
     */
    private boolean isCallFocalMethod(Node methodNode, FileInfo otherFileInfo, Map<String, Node> varMap, String className, String superClassName,
                                      List<String> superInterfaceNameList, String methodName, int paramsNum, Map<String, String> importNodeMap) {

        // Every invocation under the node is checked, whether the node is a whole method or just
        // its body.
        List<Node> methodInvocationNodes = treeSitterClient.getAllDescendantByTypes(methodNode, TsNodeTypeEnum.METHOD_INVOCATION.getName());
        // Receiver resolution mirrors getMethodCallCode, plus an extra step for unqualified calls
        // brought in by import.
        for (Node methodInvocationNode : methodInvocationNodes) {
            // 方法调用名称
            String calledMethodName = "";
            // The node before the argument list gives the called name, e.g. "parse" in p.parse(s).
            for (int i = 0; i < methodInvocationNode.getChildCount(); i += 1) {
                if (methodInvocationNode.getChild(i).getType().equals(TsNodeTypeEnum.ARGUMENT_LIST.getName())) {
                    calledMethodName = TsNodeUtil.getNodeText(otherFileInfo.getSource(), methodInvocationNode.getChild(i - 1));
                }
            }

            // Calls without an identifier child are skipped.
            Node callerNode = treeSitterClient.getFirstChildNodeByTypes(methodInvocationNode, TsNodeTypeEnum.IDENTIFIER.getName());
            if (callerNode == null) {
                continue;
            }

            String callerName = TsNodeUtil.getNodeText(otherFileInfo.getSource(), callerNode);
            String callerClass;
            // Lowercase receivers go through the variable table, uppercase receivers are taken as
            // class names.
            if (!Character.isUpperCase(callerName.charAt(0))) {
                //变量（首字母大写通常是类型，首字母小写通常是变量）
                callerClass = TsNodeUtil.getNodeText(otherFileInfo.getSource(), varMap.get(callerName));
            } else {
                //类
                callerClass = callerName;
            }

            //如果有import文件
            if (callerName.equals(calledMethodName) && importNodeMap.get(callerName)!=null){
                // Runs only when the receiver name equals the called name, i.e. an unqualified
                // call like parse(s), and an import is registered under that simple name.
                String focalImport = importNodeMap.get(callerName);
                // For "import static com.x.Parser.parse;", splitting on dots gives [..., "Parser",
                // "parse;"].
                String[] focalImportArray = focalImport.split("\\.");
                // At least two segments are needed for a class segment to exist before the last
                // one.
                if (focalImportArray.length >= 2){
                    // The segment before the last is taken as the class, "Parser" in that example.
                    callerClass = focalImportArray[focalImportArray.length - 2];
                }
            }

            //判断调用类名、调用方法名，调用参数，获取变量
            if (!callerClass.equals("") && (callerClass.equals(className) || callerClass.equals(superClassName) || superInterfaceNameList.contains(callerClass)) && methodName.equals(calledMethodName) && (getParamsNum(methodInvocationNode) == paramsNum)) {
                // Same class, name and arity test as getMethodCallCode; the first matching call
                // ends the scan.
                return true;
            }
        }
        // No invocation under the node matched the focal class, name and argument count.
        return false;
    }


}

/*
 * Decides whether a method calls a method on a class whose source file lives in the same folder as
 * the current file, and keeps the first such call as the split point. isMatch builds a
 * variable-to-type map from the class's fields and the method's top-level locals. It then walks
 * every method invocation in the body and resolves its leading identifier, either directly as a
 * class name or through that map. parseDivideByte reads the invocation stored by the last
 * successful isMatch, so it only gives a meaningful result after isMatch returned true for the
 * same method.
 */
package com.evtanix.codes.match;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.util.TsNodeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>规则10：在注入的同一个folder中的类调用过方法</p>
 */
public class CallMethodInPackageMatchStrategy extends AbstractMatchStrategy {

    /**
     * Invocation recorded by the last isMatch that returned true; a failing isMatch leaves it
     * unchanged.
     */
    protected Node divideNode;

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        // Hands the stored invocation's start byte to TsNodeUtil, which maps it to the byte where
        // that invocation's line begins.
        return TsNodeUtil.getByteAtLineStart(fileInfo.getSource(), divideNode.getStartByte());
    }


    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        // 变量名-》类名
        Map<String, String> variableMap = getVariableMap(fileInfo, methodInfo);

        // 调用过的方法
        List<Node> methodInvocationNodeList = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.METHOD_INVOCATION.getName());
        List<String> filePathList = fileInfo.getProjectInfo().getFilePathList();
        for (Node node : methodInvocationNodeList) {
            // In repo.save(x) the first direct identifier child is repo; in an unqualified call
            // such as save(x) it is the method name save itself.
            Node callerNode = treeSitterClient.getFirstChildNodeByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName());
            if (callerNode == null) {
                continue;
            }
            String callerName = TsNodeUtil.getNodeText(fileInfo.getSource(), callerNode);
            // 判断是不是类的调用
            String callerClass;
            // A capitalized name is taken as a static call on that class, so Utils.run() yields
            // Utils. Any other name is looked up in the variable map and stays null when it is not
            // a recorded field or local.
            if (!Character.isUpperCase(callerName.charAt(0))) {
                // 通过变量名找到对应的类名
                callerClass = variableMap.get(callerName);
            } else {
                callerClass = callerName;
            }

            // 可能是类调用
            if (callerClass != null) {
                // 查看改类是否在项目中存在
                // callerClass查看是否在folder文件夹下
                File file = new File(fileInfo.getPath());
                String folderPath = file.getParent();
                // The path is rebuilt with '/' as separator and must equal an entry of the
                // project's list exactly, e.g. /p/src/Order.java calling Item checks
                // /p/src/Item.java.
                String callerClassPath = String.format("%s/%s.java", folderPath, callerClass);
                if (filePathList.contains(callerClassPath)) {
                    divideNode = node;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getEndByte() {
        return 0;
    }

    /**
     * Fields are read first and top-level locals second, so a local that reuses a field's name
     * replaces its entry. Only direct children of the class body and method block are read, so
     * locals in nested blocks such as loop bodies are not mapped. Declarations without a type
     * identifier, such as int count, are skipped. For List<Order> items the recorded type is List,
     * and for Foo a, b only a is recorded.
     */
    public Map<String, String> getVariableMap(FileInfo fileInfo, MethodInfo methodInfo) {
        Map<String, String> variableMap = new HashMap<>();

        // filed 变量
        List<Node> fieldList = treeSitterClient.getAllChildNodeByTypes(methodInfo.getClassInfo().getClassBodyNode(), TsNodeTypeEnum.FIELD_DECLARATION.getName());
        for (Node node : fieldList) {
            if (treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName()).isEmpty()) {
                continue;
            }
            String classVarName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstDescendantNodeByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName()));
            String varName = TsNodeUtil.getNodeText(fileInfo.getSource(), treeSitterClient.getFirstDescendantNodeByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()));
            variableMap.put(varName, classVarName);
        }

        // 方法内部变量
        fieldList =  treeSitterClient.getAllChildNodeByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.LOCAL_VARIABLE_DECLARATION.getName());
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

    @Override
    public RuleType type() {
        return RuleType.TEN_CALL_METHOD_IN_PACKAGE;
    }
}

/*
 * Decides whether a method calls a method on a class that has a source file anywhere in the
 * project, and keeps the first such call as the split point. isMatch maps field and top-level
 * local names to their declared types. It resolves each invocation's leading identifier as a class
 * name when capitalized, or through that map otherwise, and compares it with the file names in the
 * project's path list. parseDivideByte reads the stored invocation, so it depends on a preceding
 * successful isMatch for the same method.
 */
package com.evtanix.codes.match;

import ai.serenade.treesitter.Node;

import cn.hutool.core.io.FileUtil;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>规则9：调用过项目中的其它类的方法</p>
 */
public class CallMethodInProjectMatchStrategy extends AbstractMatchStrategy {

    /**
     * Set only when isMatch returns true, to the first qualifying invocation in the order the
     * descendant search lists them.
     */
    protected Node divideNode;

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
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
            // For order.total() the first direct identifier child is order; for a bare call like
            // total() it is the method name.
            Node callerNode = treeSitterClient.getFirstChildNodeByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName());
            if (callerNode == null) {
                continue;
            }
            String callerName = TsNodeUtil.getNodeText(fileInfo.getSource(), callerNode);
            // 判断是不是类的调用
            String callerClass;
            // Math.max(a, b) gives Math directly, while items.add(x) gives the declared type of
            // items, or null if items is neither a field nor a top-level local of the method.
            if (!Character.isUpperCase(callerName.charAt(0))) {
                // 通过变量名找到对应的类名
                callerClass = variableMap.get(callerName);
            } else {
                callerClass = callerName;
            }

            // 可能是类调用
            if (callerClass != null) {
                // 查看改类是否在项目中存在
                // callerClass 全路径中找到以callerClass.java结尾的路径
                for (String filePath : filePathList) {
                    // File name match across the whole project; the first hit wins.
                    if (FileUtil.getName(filePath).equals(String.format("%s.java", callerClass))) {
                        // Only the last path segment is compared, so callerClass Order matches
                        // both /p/a/Order.java and /p/b/Order.java.
                        divideNode = node;
                        return true;
                    }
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
     * Later entries overwrite earlier ones, so a top-level local declared with a field's name
     * wins. Locals in nested blocks are not read because only direct children of the method block
     * are searched. A declaration with no type identifier (int n) is skipped. Otherwise its first
     * type identifier and first identifier are paired, so Map<K, V> cache maps cache to Map.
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
        return RuleType.NINE_CALL_METHOD_IN_PROJECT;
    }
}

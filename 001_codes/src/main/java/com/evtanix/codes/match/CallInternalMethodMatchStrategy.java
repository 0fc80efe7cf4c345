/*
 * Detects whether a method body calls a method of its own class, and finds the line where such a
 * call starts. isMatch collects the names of methods declared directly in the first class body,
 * along with the method invocations in the body. parseDivideByte reuses both lists, so it must
 * follow isMatch.
 */
package com.evtanix.codes.match;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.constant.TsConst;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用类内部方法匹配策略
 */
public class CallInternalMethodMatchStrategy extends AbstractMatchStrategy {

    private List<String> methodNameList;

    private List<Node> methodInvocationNodeList;

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        int divideByte = -1;
        for (Node node : methodInvocationNodeList) {
            String innerMethodName = TsNodeUtil.getNodeText(fileInfo.getSource(),
                    treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()).get(0));
            if (methodNameList.contains(innerMethodName)) {
                // Takes the byte just before the first invocation whose first identifier is a
                // declared method name, then maps it to its line start. If there is no such call,
                // -1 is passed on.
                divideByte = node.getStartByte() - 1;
                break;
            }
        }
        return TsNodeUtil.getByteAtLineStart(fileInfo.getSource(), divideByte);
    }

    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        this.methodNameList = new ArrayList<>();
        this.methodInvocationNodeList = new ArrayList<>();
        Node rootNode = fileInfo.getRoot();
        List<Node> methodNodeList = treeSitterClient.getAllChildNodeByTypes(treeSitterClient.getFirstDescendantNodeByTypes(rootNode,
                TsNodeTypeEnum.CLASS_BODY.getName()), TsNodeTypeEnum.METHOD_DECLARATION.getName());
        for (Node node : methodNodeList) {
            String methodName = TsNodeUtil.getNodeText(fileInfo.getSource(),
                    treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()).get(0));
            this.methodNameList.add(methodName);
        }
        this.methodInvocationNodeList = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.METHOD_INVOCATION.getName());
        for (Node node : this.methodInvocationNodeList) {
            // Any invocation with a this child matches, e.g. "this.save(x)", whether or not save
            // is declared in this class.
            if (!treeSitterClient.getAllChildNodeByTypes(node, TsConst.THIS).isEmpty()) {
                return true;
            }
            // An unqualified call like "save(x)" has one identifier child and is checked against
            // the declared names; "repo.save(x)" has two and is skipped.
            if (treeSitterClient.getAllChildNodeByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()).size() == 1) {
                String innerMethodName = TsNodeUtil.getNodeText(fileInfo.getSource(),
                        treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()).get(0));
                if (this.methodNameList.contains(innerMethodName)) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public RuleType type() {
        return RuleType.EIGHT_CALL_INTERNAL_METHOD;
    }
}

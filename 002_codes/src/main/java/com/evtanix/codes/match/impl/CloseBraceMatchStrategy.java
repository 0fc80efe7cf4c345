/*
 * Finds a split point inside a closure that a method returns, using the first return statement in
 * the method body. If that statement directly holds a function node, one of the types in
 * PyParser.FUNCTION_NODE_TYPE_ARRAY, that node's first block is used. Otherwise the returned
 * identifier is matched by name against function definitions nested in the body, and the matching
 * definition's block is used. Either way the result is one byte before the block's second child,
 * or before its only child.
 */
package com.evtanix.codes.match.impl;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.PyParser;
import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.node.PyMethodInfo;
import com.evtanix.codes.enums.NodeTypeEnum;
import com.evtanix.codes.enums.RuleTypeEnum;
import com.evtanix.codes.match.FunctionMatchStrategy;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.List;

/**
 * 闭包函数，返回闭包函数匹配策略
 *
 */
public class CloseBraceMatchStrategy implements FunctionMatchStrategy {
    private final TreeSitterClient treeSitterClient;

    public CloseBraceMatchStrategy(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    @Override
    public int findMatchIndex(FileInfo fileInfo, PyMethodInfo methodInfo) {
        Node blockNode = methodInfo.getBlockNode();
        Node returnNode =
                treeSitterClient.getFirstDescendantNodeByTypes(
                        blockNode, NodeTypeEnum.RETURN_STATEMENT.getName());
        // A body with no return statement has no closure to match.
        if (returnNode == null) {
            return -1;
        }
        // Looks only among the return statement's direct children for a function node.
        Node returnFunctionNode =
                treeSitterClient.getFirstChildNodeByTypes(
                        returnNode, PyParser.FUNCTION_NODE_TYPE_ARRAY);
        if (returnFunctionNode != null) {
            Node returnFunctionBlockNode =
                    treeSitterClient.getFirstDescendantNodeByTypes(
                            returnFunctionNode, NodeTypeEnum.BLOCK.getName());
            if (returnFunctionBlockNode == null) {
                return -1;
            }
            // Child 1 of the inner block is its second statement, or the only one; the split lands
            // one byte before it.
            return returnFunctionBlockNode.getChild(Math.min(1, returnFunctionBlockNode.getChildCount() - 1)).getStartByte() - 1;
        } else {
            // When the return holds no function node, the returned name is used instead; e.g.
            // `return inner` gives the identifier `inner`.
            Node returnIdentifier =
                    treeSitterClient.getFirstChildNodeByTypes(
                            returnNode, NodeTypeEnum.IDENTIFIER.getName());
            // Nested definitions at any depth are candidates, in the order the client returns
            // them; the first whose name matches wins.
            List<Node> functionNodeList =
                    treeSitterClient.getAllDescendantByTypes(
                            blockNode, NodeTypeEnum.FUNCTION_DEFINITION.getName());
            for (Node functionNode : functionNodeList) {
                // The first identifier below a definition is taken as its name.
                Node functionIdentifier =
                        treeSitterClient.getFirstDescendantNodeByTypes(
                                functionNode, NodeTypeEnum.IDENTIFIER.getName());
                if (TsNodeUtil.getNodeText(fileInfo.getSource(), functionIdentifier)
                        .equals(TsNodeUtil.getNodeText(fileInfo.getSource(), returnIdentifier))) {
                    Node returnFunctionBlockNode =
                            treeSitterClient.getFirstDescendantNodeByTypes(
                                    functionNode, NodeTypeEnum.BLOCK.getName());
                    if (returnFunctionBlockNode == null) {
                        return -1;
                    }
                    // Same split rule as the direct case: with a three-statement block it is the
                    // second statement's start minus one, and with a one-statement block it is
                    // that statement's start minus one.
                    return returnFunctionBlockNode.getChild(Math.min(1, returnFunctionBlockNode.getChildCount() - 1)).getStartByte() - 1;
                }
            }
        }
        // Reached when there is no function node and the returned name matches no nested
        // definition.
        return -1;
    }

    @Override
    public RuleTypeEnum type() {
        return RuleTypeEnum.CLOSE_BRACE;
    }
}

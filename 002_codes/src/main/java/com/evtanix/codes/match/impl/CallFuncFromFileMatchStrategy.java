/*
 * Finds a spot in a method just before its first call to a function defined directly under the
 * file's root node. The names of those definitions are gathered first. Then each call identifier
 * that pyParser yields for the method is compared with them by its source text.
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
import java.util.stream.Collectors;

/**
 * 调用同文件内其他方法匹配策略
 */
public class CallFuncFromFileMatchStrategy implements FunctionMatchStrategy {
    private final TreeSitterClient treeSitterClient;
    private final PyParser pyParser;

    public CallFuncFromFileMatchStrategy(TreeSitterClient treeSitterClient, PyParser pyParser) {
        this.treeSitterClient = treeSitterClient;
        this.pyParser = pyParser;
    }

    @Override
    public int findMatchIndex(FileInfo fileInfo, PyMethodInfo methodInfo) {
        List<String> functionNameList = getAllFunctionDeclarationNode(fileInfo);
        // The first identifier in pyParser's order whose text matches a gathered name wins.
        // Matching is by name alone, so a call on another object with the same name also counts.
        for (Node identifierNode : pyParser.getCallIdentifierNode(methodInfo)) {
            if (functionNameList.contains(
                    TsNodeUtil.getNodeText(fileInfo.getSource(), identifierNode))) {
                // The result is one byte before the called name; e.g. a name starting at byte 120
                // gives 119.
                return identifierNode.getStartByte() - 1;
            }
        }
        return -1;
    }

    /**
     * Returns the identifier text of each function definition that is a direct child of the root,
     * in tree order. Duplicate names are kept, which does not change the contains check.
     */
    List<String> getAllFunctionDeclarationNode(FileInfo fileInfo) {
        return treeSitterClient
                .getAllChildNodeByTypes(
                        fileInfo.getRoot(), NodeTypeEnum.FUNCTION_DEFINITION.getName())
                .stream()
                .map(
                        curNode -> {
                            // The first identifier child of a definition is taken as its name.
                            Node node =
                                    treeSitterClient.getFirstChildNodeByTypes(
                                            curNode, NodeTypeEnum.IDENTIFIER.getName());
                            return TsNodeUtil.getNodeText(fileInfo.getSource(), node);
                        })
                .collect(Collectors.toList());
    }

    @Override
    public RuleTypeEnum type() {
        return RuleTypeEnum.CALL_FUNC_FROM_FILE;
    }
}

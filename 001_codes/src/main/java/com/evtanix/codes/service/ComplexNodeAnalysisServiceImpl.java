/*
 * Finds the if, for, do, while, switch and try nodes under a tree-sitter node so callers can judge
 * how complex a method is. getAllComplexCode gathers these nodes through a traversal on a Java
 * client. getAllComplexChildCode reuses that search to pick out the direct children for which it
 * reports anything.
 */
package com.evtanix.codes.service;

import ai.serenade.treesitter.Languages;
import ai.serenade.treesitter.Node;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.interfaces.ComplexNodeAnalysisService;

import java.util.ArrayList;
import java.util.List;

public class ComplexNodeAnalysisServiceImpl implements ComplexNodeAnalysisService {

    private static final String[] complexNodeTypes = {
            TsNodeTypeEnum.IF_STATEMENT.getName(),
            TsNodeTypeEnum.FOR_STATEMENT.getName(),
            TsNodeTypeEnum.DO_STATEMENT.getName(),
            TsNodeTypeEnum.WHILE_STATEMENT.getName(),
            TsNodeTypeEnum.SWITCH_EXPRESSION.getName(),
            TsNodeTypeEnum.TRY_STATEMENT.getName()
    };

    /**
     * Obtains its own Java-language client instead of taking one as a constructor parameter.
     */
    private final TreeSitterClient treeSitterClient = TreeSitterClient.getInstance(Languages::java);

    @Override
    public List<Node> getAllComplexCode(Node node) {
        List<Node> result = new ArrayList<>();
        // The first callback does nothing. result::add receives the nodes that the traversal
        // reports for the listed types.
        treeSitterClient.traverseExcludeType(node, startNode -> {
        }, result::add, complexNodeTypes);
        return result;
    }

    @Override
    public List<Node> getAllComplexChildCode(Node node) {
        List<Node> result = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            Node methodChild = node.getChild(i);
            if (!getAllComplexCode(methodChild).isEmpty()) {
                result.add(methodChild);
            }
        }
        return result;
    }
}

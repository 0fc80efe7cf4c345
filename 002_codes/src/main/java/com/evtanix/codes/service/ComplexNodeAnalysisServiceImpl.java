/*
 * Finds Python control-flow statements (if, for, do, while, match, try) under a syntax node and
 * picks out which direct children of a node contain any of them. getAllComplexCode hands the six
 * statement type names to the client's traverseExcludeType and collects whatever nodes that
 * traversal passes to its second callback. getAllComplexChildCode calls it once per child.
 */
package com.evtanix.codes.service;

import ai.serenade.treesitter.Languages;
import ai.serenade.treesitter.Node;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.enums.NodeTypeEnum;
import com.evtanix.codes.interfaces.ComplexNodeAnalysisService;

import java.util.ArrayList;
import java.util.List;

public class ComplexNodeAnalysisServiceImpl implements ComplexNodeAnalysisService {

    private static final String[] COMPLEX_NODE_TYPES = {
            NodeTypeEnum.IF_STATEMENT.getName(),
            NodeTypeEnum.FOR_STATEMENT.getName(),
            NodeTypeEnum.DO_STATEMENT.getName(),
            NodeTypeEnum.WHILE_STATEMENT.getName(),
            NodeTypeEnum.MATCH_STATEMENT.getName(),
            NodeTypeEnum.TRY_STATEMENT.getName()
    };

    private final TreeSitterClient treeSitterClient;

    {
        // The instance initializer gives every instance a client obtained for the Python grammar.
        treeSitterClient = TreeSitterClient.getInstance(Languages::python);
    }

    @Override
    public List<Node> getAllComplexCode(Node node) {
        List<Node> result = new ArrayList<>();
        treeSitterClient.traverseExcludeType(node, commonNode -> {}, result::add, COMPLEX_NODE_TYPES);

        return result;
    }

    @Override
    public List<Node> getAllComplexChildCode(Node node) {
        List<Node> result = new ArrayList<>();


        for (int i = 0; i < node.getChildCount(); i++) {
            Node methodChild = node.getChild(i);
            // A child is kept when its own subtree yields at least one node; each child is
            // traversed separately, so the cost grows with the total size of all child subtrees.
            if (!getAllComplexCode(methodChild).isEmpty()) {
                result.add(methodChild);
            }
        }

        return result;

    }
}

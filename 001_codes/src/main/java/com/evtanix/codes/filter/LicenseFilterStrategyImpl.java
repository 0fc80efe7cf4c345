/*
 * Returns the byte ranges of block comments that sit directly under the syntax tree root of a Java
 * source, such as a header ahead of the package line. The strBuf argument is not read.
 */
package com.evtanix.codes.filter;

import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.interfaces.FilterStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 类外的顶层块注释（如许可证头），整理
 */
public class LicenseFilterStrategyImpl implements FilterStrategy {
    private final TreeSitterClient treeSitterClient;

    public LicenseFilterStrategyImpl(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    @Override
    public List<CodeRange> filterSource(String source, StringBuilder strBuf) {
        List<CodeRange> codeRanges = new ArrayList<>();
        try (Tree tree = treeSitterClient.getTree(source)) {
            Node root = tree.getRootNode();
            // Asks for the root's child nodes rather than all descendants, so block comments
            // inside a class body are not collected.
            List<Node> commentOuterClass = treeSitterClient.getAllChildNodeByTypes(root, TsNodeTypeEnum.BLOCK_COMMENT.getName());
            if (commentOuterClass.isEmpty()) {
                return codeRanges;
            }
            for (Node node : commentOuterClass) {
                // Each range spans the whole comment, delimiters included.
                CodeRange codeRange = new CodeRange(node.getStartByte(), node.getEndByte());
                codeRanges.add(codeRange);
            }
        }
        return codeRanges;
    }
}

/*
 * For each method declaration in the tree, returns the byte ranges of the line and block comments
 * anywhere inside it. For each method, line comments come first, then block comments. Comments
 * outside method declarations are not collected.
 */
package com.evtanix.codes.compress;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.interfaces.CompressStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * remove the line and block comments inside methods
 *
 */
public class LineCommentCompressStrategy implements CompressStrategy {

    private final TreeSitterClient treeSitterClient;
    public LineCommentCompressStrategy(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    @Override
    public List<CodeRange> compressSource(FileInfo fileInfo) {
        List<CodeRange> codeRanges = new ArrayList<>();
        // method declaration
        Node root = fileInfo.getRoot();
        // The descendant search includes nested methods. A comment inside a method of a class
        // declared within another method is found from both methods and so appears twice.
        List<Node> methodDeclarationNodes = treeSitterClient.getAllDescendantByTypes(root, TsNodeTypeEnum.METHOD_DECLARATION.getName());
        for (Node methodNode : methodDeclarationNodes) {
            if (methodNode != null) {
                // line_comment and block_comment
                List<Node> lineCommentNodes = treeSitterClient.getAllDescendantByTypes(methodNode, TsNodeTypeEnum.LINE_COMMENT.getName());
                List<Node> blockCommentNodes = treeSitterClient.getAllDescendantByTypes(methodNode, TsNodeTypeEnum.BLOCK_COMMENT.getName());
                for (Node lineCommentNode : lineCommentNodes) {
                    // Unlike block comments, the end moves back one byte. A line comment spanning
                    // bytes 10 to 20 gives the range 10 to 19.
                    CodeRange codeRange = new CodeRange(lineCommentNode.getStartByte(), lineCommentNode.getEndByte() - 1);
                    codeRanges.add(codeRange);
                }
                for (Node blockCommentNode : blockCommentNodes) {
                    CodeRange codeRange = new CodeRange(blockCommentNode.getStartByte(), blockCommentNode.getEndByte());
                    codeRanges.add(codeRange);
                }
            }
        }
        return codeRanges;
    }
}

/*
 * Picks out the Python comments whose text, with the leading marker removed, reads as code, and
 * returns their byte ranges for removal. The file is parsed once to collect every comment node.
 * Each comment's text is then parsed again as source on its own. Comments that parse without a
 * leading error, or that contain a brace, are kept. The result is empty when there are no comments
 * or none qualify.
 */
package com.evtanix.codes.filter;

import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.enums.NodeTypeEnum;
import com.evtanix.codes.interfaces.FilterStrategy;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentFilterImpl implements FilterStrategy {

    private final TreeSitterClient treeSitterClient;

    public CommentFilterImpl(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    @Override
    public List<CodeRange> filterSource(String source, StringBuilder strBuf) {
        List<CodeRange> codeRanges = new ArrayList<>();
        // try-with-resources closes the full-file tree even on the early returns below.
        try (Tree tree = treeSitterClient.getTree(source)) {
            Node root = tree.getRootNode();
            List<Node> lineCommentNodes = treeSitterClient.getAllDescendantByTypes(root, NodeTypeEnum.COMMENT.getName());
            if (lineCommentNodes.isEmpty()) {
                return codeRanges;
            }
            List<Node> codeCommentNodes = new ArrayList<>();
            for (Node lineCommentNode : lineCommentNodes) {
                String lineCommentCode = TsNodeUtil.getNodeText(source, lineCommentNode);
                // Drops the "#" comment marker before reparsing.
                lineCommentCode = lineCommentCode.substring(1);
                // 注释内容能被解析为代码（或含花括号）时视为被注释掉的代码
                Tree lineCommentTree = treeSitterClient.getTree(lineCommentCode);
                // Kept if the reparsed text yields no children, its first child is not an ERROR
                // node, or it has a brace. For example, "# x = 1" becomes " x = 1", which parses
                // as a statement. Text whose first child is ERROR is kept only if it contains "{"
                // or "}".
                if (lineCommentTree.getRootNode().getChildCount() == 0 ||
                        !lineCommentTree.getRootNode().getChild(0).getType().equals(NodeTypeEnum.ERROR.getName()) ||
                        lineCommentCode.contains("{") || lineCommentCode.contains("}")) {
                    codeCommentNodes.add(lineCommentNode);
                }
                // This per-comment tree is outside the try-with-resources, so it has to be closed
                // by hand on each pass.
                lineCommentTree.close();
            }
            if (codeCommentNodes.isEmpty()) {
                return codeRanges;
            }
            for (Node node : codeCommentNodes) {
                // The removal deletes through the end inclusive, so the line's newline stays.
                CodeRange codeRange = new CodeRange(node.getStartByte(), node.getEndByte() - 1);
                codeRanges.add(codeRange);
            }
        }
        return codeRanges;
    }
}

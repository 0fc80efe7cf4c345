/*
 * Finds line comments in a Java source whose body passes a parse test, and returns their byte
 * ranges. The whole source is parsed through TreeSitterClient and every line_comment node is
 * collected. Each comment body is then parsed again on its own. The comment is kept when that
 * second parse has no children, when its first child is not an ERROR node, or when the body holds
 * a brace. The strBuf argument is not read.
 */
package com.evtanix.codes.filter;

import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.interfaces.FilterStrategy;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 注释下的代码整理
 */
public class CommentCodeFilterStrategy implements FilterStrategy {

    private final TreeSitterClient treeSitterClient;

    public CommentCodeFilterStrategy(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    @Override
    public List<CodeRange> filterSource(String source, StringBuilder strBuf) {
        List<CodeRange> codeRanges = new ArrayList<>();
        try (Tree tree = treeSitterClient.getTree(source)) {
            Node root = tree.getRootNode();
            List<Node> lineCommentNodes = treeSitterClient.getAllDescendantByTypes(root, TsNodeTypeEnum.LINE_COMMENT.getName());
            if (lineCommentNodes.isEmpty()) {
                return codeRanges;
            }
            List<Node> codeCommentNodes = new ArrayList<>();
            for (Node lineCommentNode : lineCommentNodes) {
                String lineCommentCode = TsNodeUtil.getNodeText(source, lineCommentNode);
                // Drops the "//" marker so only the body is reparsed, e.g. "// int a = 1;" becomes
                // " int a = 1;".
                lineCommentCode = lineCommentCode.substring(2);
                Tree lineCommentTree = treeSitterClient.getTree(lineCommentCode);
                // A body like " if (ok) {" is kept by the brace test even when its first child is
                // an ERROR node.
                if (lineCommentTree.getRootNode().getChildCount() == 0 ||
                        !lineCommentTree.getRootNode().getChild(0).getType().equals(TsNodeTypeEnum.ERROR.getName()) ||
                        lineCommentCode.contains("{") || lineCommentCode.contains("}")) {
                    codeCommentNodes.add(lineCommentNode);
                }
                // Each reparse tree is closed here by hand; the outer tree is closed by
                // try-with-resources.
                lineCommentTree.close();
            }
            if (codeCommentNodes.isEmpty()) {
               return codeRanges;
            }
            for (Node node : codeCommentNodes) {
                CodeRange codeRange = new CodeRange(node.getStartByte(), node.getEndByte());
                codeRanges.add(codeRange);
            }
        }
        return codeRanges;
    }
}

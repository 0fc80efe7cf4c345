/*
 * Finds a position just after a comment in the method that is not its first. All comment nodes of
 * the whole function node are gathered and index 0 is skipped. The first later comment whose text
 * is not blank gives its end byte plus one.
 */
package com.evtanix.codes.match.impl;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.node.PyMethodInfo;
import com.evtanix.codes.enums.NodeTypeEnum;
import com.evtanix.codes.enums.RuleTypeEnum;
import com.evtanix.codes.match.CommentMatchStrategy;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.List;

public class MultiCommentMatchStrategy implements CommentMatchStrategy {
    private final TreeSitterClient treeSitterClient;

    public MultiCommentMatchStrategy(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    @Override
    public int findMatchIndex(FileInfo fileInfo, PyMethodInfo methodInfo) {
        Node functionNode = methodInfo.getNode();
        List<Node> commentNodeList =
                treeSitterClient.getAllDescendantByTypes(
                        functionNode, NodeTypeEnum.COMMENT.getName());
        // Starting at 1 means a method with fewer than two comments gives -1. E.g. comments ending
        // at bytes 30 and 80 give 81.
        for (int i = 1; i < commentNodeList.size(); i++) {
            if (!TsNodeUtil.getNodeText(fileInfo.getSource(), commentNodeList.get(i)).isBlank()) {
                return commentNodeList.get(i).getEndByte() + 1;
            }
        }
        return -1;
    }

    @Override
    public RuleTypeEnum type() {
        return RuleTypeEnum.MULTI_COMMENT;
    }

    /**
     * Always -1; this strategy reports no end position.
     */
    @Override
    public int findEndIndex(FileInfo fileInfo) {
        return -1;
    }
}

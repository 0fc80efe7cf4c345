/*
 * Picks one '#' line comment at random from a method body and reports its byte span:
 * findMatchIndex gives the start and findEndIndex gives the end. The chosen node is kept in a
 * field between the two calls, so findEndIndex relies on an earlier findMatchIndex call that found
 * a comment.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BeforeLineCommentStrategy implements CommentMatchStrategy {
    private final TreeSitterClient treeSitterClient;
    /**
     * Set by findMatchIndex and read by findEndIndex; it is null until a comment is found and
     * keeps its last value when a later call finds none.
     */
    private Node commentNode;

    public BeforeLineCommentStrategy(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    @Override
    public int findMatchIndex(FileInfo fileInfo, PyMethodInfo methodInfo) {
        List<Node> commentNodes =
                treeSitterClient.getAllDescendantByTypes(
                        methodInfo.getBlockNode(), NodeTypeEnum.COMMENT.getName());
        List<Node> lineCommentNodes = new ArrayList<>();
        for (Node commentNode : commentNodes) {
            String tmpCommentString = TsNodeUtil.getNodeText(fileInfo.getSource(), commentNode);
            // Only comments whose text begins with '#' are kept; any other opening is skipped.
            if (tmpCommentString.startsWith("#")) {
                lineCommentNodes.add(commentNode);
            }
        }
        if(lineCommentNodes.isEmpty()){
            return -1;
        }
        // Shuffling and then taking index 0 picks one line comment uniformly at random, so
        // repeated calls on the same method may return different positions.
        Collections.shuffle(lineCommentNodes);
        commentNode = lineCommentNodes.get(0);
        return commentNode.getStartByte();
    }

    @Override
    public int findEndIndex(FileInfo fileInfo) {
        return commentNode.getEndByte();
    }

    @Override
    public RuleTypeEnum type() {
        return RuleTypeEnum.BEFORE_LINE_COMMENT;
    }
}

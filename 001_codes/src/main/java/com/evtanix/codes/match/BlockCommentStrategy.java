/*
 * Picks one comment from a method's body block comments or its own comment node, and locates where
 * its text starts past the opening markers and ends before the closing ones. parseDivideByte makes
 * the random choice and stores the node and its text for getEndByte. The calls must run as
 * isMatch, then parseDivideByte, then getEndByte, since element 0 must exist.
 */
package com.evtanix.codes.match;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.Collections;
import java.util.List;

/**
 * 块注释匹配策略
 */
public class BlockCommentStrategy extends AbstractMatchStrategy {

    private Node commentNode;

    private String comment;

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        List<Node> blockCommentNodes = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.BLOCK_COMMENT.getName());
        if (methodInfo.getCommentNode() != null) {
            blockCommentNodes.add(methodInfo.getCommentNode());
        }
        Collections.shuffle(blockCommentNodes);
        this.commentNode = blockCommentNodes.get(0);
        this.comment = TsNodeUtil.getNodeText(fileInfo.getSource(), blockCommentNodes.get(0));
        int divideByte = blockCommentNodes.get(0).getStartByte();
        if (comment.startsWith("/**")) {
            if (comment.charAt(3) != '*') {
                // Without a leading star on a later line, the third star starts the closing "*/".
                if (comment.replaceFirst("^/\\*\\*[^*]*", "").matches("\\*+/")) {
                    return divideByte + (comment.charAt(3) == ' ' ? 4 : 3);
                }
                int starCount = 0;
                for (int i = 0; i < comment.length(); i++) {
                    if (comment.charAt(i) == '*') {
                        starCount += 1;
                    }
                    if (starCount == 3) {
                        divideByte += i + 2;
                        break;
                    }
                }
                return divideByte;
            }
            int start = 4;
            while (comment.charAt(start) == '*') {
                start += 1;
            }
            // When the stars end the first line, the result is the first non-space, non-tab byte
            // of the next line, which may itself be a star.
            if (comment.charAt(start) == '\n') {
                for (int j = start + 1; j < comment.length(); j++) {
                    if (comment.charAt(j) != ' ' && comment.charAt(j) != '\t') {
                        divideByte += j;
                        break;
                    }
                }
                return divideByte;
            }
            divideByte += start + 1;
        } else if (comment.startsWith("/*")) {
            for (int i = 0; i < comment.length(); i++) {
                if (comment.charAt(i) == '\n') {
                    for (int j = i + 1; j < comment.length(); j++) {
                        if (comment.charAt(j) != ' ' && comment.charAt(j) != '\t') {
                            divideByte += j;
                            break;
                        }
                    }
                }
                if (divideByte != blockCommentNodes.get(0).getStartByte()) {
                    break;
                }
            }
            if (divideByte == blockCommentNodes.get(0).getStartByte()) {
                if (comment.charAt(2) == ' ') {
                    return divideByte + 3;
                } else {
                    divideByte += 2;
                }
            }
        } else  if (comment.startsWith("//")) {
            // Skips three bytes, e.g. "// note" lands on 'n'.
            divideByte = divideByte + 3;
        }
        return divideByte;
    }


    /**
     * 根据注释文本 提取 结束字节索引
     *
     * @return 结束字节索引
     */
    @Override
    public int getEndByte() {
        if (comment.startsWith("//")) {
            return this.commentNode.getEndByte();
        }
        for (int i = comment.length() - 2; i >= 0; i--) {
            if (comment.charAt(i) != '*') {
                return this.commentNode.getEndByte() - (comment.length() - 1 - i);
            }
        }
        return this.commentNode.getEndByte() - 2 ;
    }

    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        // Only checks that a candidate exists; the random choice happens in parseDivideByte.
        List<Node> blockCommentNodes = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.BLOCK_COMMENT.getName());
        if (methodInfo.getCommentNode() != null) {
            blockCommentNodes.add(methodInfo.getCommentNode());
        }
        return !blockCommentNodes.isEmpty();
    }


    @Override
    public RuleType type() {
        return RuleType.THIRTEEN_BLOCK_COMMENT;
    }
}

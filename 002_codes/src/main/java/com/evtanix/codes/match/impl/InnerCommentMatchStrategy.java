/*
 * Picks one comment of a method at random and computes where a split inside it begins and ends.
 * Candidates are the comment nodes in the body plus the method's own comment node, if it has one.
 * findMatchIndex stores the chosen node in a field and returns the start; findEndIndex reads that
 * field, so it depends on an earlier findMatchIndex that chose a comment. Triple-quoted comments
 * start after the opening quotes and end at the closing ones. '#' comments start after the marker
 * or after the first comma, and end at the node's end.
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

import java.util.Collections;
import java.util.List;

public class InnerCommentMatchStrategy implements CommentMatchStrategy {

    private final TreeSitterClient treeSitterClient;
    /**
     * The chosen node, shared between findMatchIndex and findEndIndex; it is null until the first
     * successful pick.
     */
    private Node commentNode;

    public InnerCommentMatchStrategy(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    @Override
    public int findMatchIndex(FileInfo fileInfo, PyMethodInfo methodInfo) {
        List<Node> commentNodes =
                treeSitterClient.getAllDescendantByTypes(
                        methodInfo.getBlockNode(), NodeTypeEnum.COMMENT.getName());
        // The method-level comment is added to the body's comments, so it can be chosen as well as
        // those inside the body.
        if (methodInfo.getCommentNode() != null) {
            commentNodes.add(methodInfo.getCommentNode());
        }
        if (commentNodes.isEmpty()) {
            return -1;
        }
        // Random pick: shuffle, then take the first element.
        Collections.shuffle(commentNodes);
        commentNode = commentNodes.get(0);
        String commentString = TsNodeUtil.getNodeText(fileInfo.getSource(), commentNode);
        if (commentString.startsWith("'''") || commentString.startsWith("\"\"\"")) {
            return findBlockCommentIndex(fileInfo);
        }
        if (commentString.startsWith("#")) {
            return findLineCommentIndex(fileInfo);
        }
        // A comment with any other opening gives -1.
        return -1;
    }

    @Override
    public int findEndIndex(FileInfo fileInfo) {
        String commentString = TsNodeUtil.getNodeText(fileInfo.getSource(), commentNode);
        if (commentString.startsWith("'''")) {
            // Scans backwards from the end for the closing quotes; the infill ends where they start.
            for (int i = commentString.length() - 3; i >= 0; i--) {
                if ("'''".equals(commentString.substring(i, i + 3))) {
                    // E.g. the text '''abc''' has length 9 and ends at byte 50. The loop starts at
                    // i = 6, finds the quotes there, and returns 50 - 3 = 47, the byte of the
                    // closing quotes.
                    return commentNode.getEndByte()
                            - (commentString.length() - i);
                }
            }
            return commentNode.getEndByte() - 2;
        }
        if (commentString.startsWith("\"\"\"")) {
            // Same backward scan for double-quoted comments.
            for (int i = commentString.length() - 3; i >= 0; i--) {
                if ("\"\"\"".equals(commentString.substring(i, i + 3))) {
                    return commentNode.getEndByte()
                            - (commentString.length() - i);
                }
            }
            return commentNode.getEndByte() - 2;
        }
        if (commentString.startsWith("#")) {
            // A line comment's split runs to the end of the node.
            return commentNode.getEndByte();
        }
        return -1;
    }

    /**
     * Returns where a block comment's text begins: the node's start byte plus the offset of its
     * first content character, chosen by the comment's opening.
     */
    private int findBlockCommentIndex(FileInfo fileInfo) {
        String comment = TsNodeUtil.getNodeText(fileInfo.getSource(), commentNode);
        int divideByte = commentNode.getStartByte();
        if (comment.startsWith("/**")) {
            if (comment.charAt(3) != '*') {
                int starCount = 0;
                for (int i = 0; i < comment.length(); i++) {
                    if (comment.charAt(i) == '*') {
                        starCount++;
                    }
                    if (starCount == 3) {
                        divideByte += i + 2;
                        return divideByte;
                    }
                }
                return divideByte;
            }
            // For an opening of three or more stars, the run of stars from index 4 is skipped. A
            // newline then moves the split to the next line's first non-blank character; any other
            // character puts the split one past it and falls through to the final return.
            int start = 4;
            while (true) {
                if (comment.charAt(start) == '*') {
                    start++;
                } else if (comment.charAt(start) == '\n') {
                    // The split goes to the first character after the newline that is neither a
                    // space nor a tab. If there is none, it stays at the node's start.
                    for (int j = start + 1; j < comment.length(); j++) {
                        if (comment.charAt(j) != ' ' && comment.charAt(j) != '\t') {
                            divideByte += j;
                            return divideByte;
                        }
                    }
                    return divideByte;
                } else {
                    divideByte += start + 1;
                    break;
                }
            }
            // 以第一次有效行开始
        } else if (comment.startsWith("/*")) {
            // 查找首行后的第一行有效数据，以其作为开始切分位置
            for (int i = 0; i < comment.length(); i++) {
                // After each newline the scan looks forward for a non-blank character. Once
                // divideByte has moved, the outer loop stops, so only the first newline followed
                // by content counts.
                if (comment.charAt(i) == '\n') {
                    for (int j = i + 1; j < comment.length(); j++) {
                        if (comment.charAt(j) != ' ' && comment.charAt(j) != '\t') {
                            divideByte += j;
                            break;
                        }
                    }
                }
                if (divideByte != commentNode.getStartByte()) {
                    break;
                }
            }
            if (divideByte == commentNode.getStartByte()) {
                if (comment.charAt(2) == ' ') {
                    divideByte += 3;
                    return divideByte;
                }
                divideByte += 2;
            }
        } else if (comment.startsWith("//")) {
            // '//' comments skip three characters; e.g. '// x' starts at the 'x'.
            divideByte += 3;
        } else if (comment.startsWith("'''") || comment.startsWith("\"\"\"")) {
            // A docstring splits at the first non-blank character after its opening quotes.
            divideByte += comment.length() - comment.substring(3).stripLeading().length();
        }
        // In the docstring branch, a node at byte 10 with text """  Sum""" gives 10 + (11 - 6) =
        // 15, the 'S'.
        return divideByte;
    }

    /**
     * Returns where a '#' comment's split starts. It goes after the first ASCII comma plus one
     * following space if present, or else after the first full-width comma in the same way. With
     * no comma, or a comma as the last character, it goes right after '#' or '# '. E.g. '# a, b'
     * at byte 100 has its comma at index 3 and gives 105, the 'b'.
     */
    private int findLineCommentIndex(FileInfo fileInfo) {
        String lineCommentCode = TsNodeUtil.getNodeText(fileInfo.getSource(), commentNode);
        if (lineCommentCode.contains(",")) {
            int commaIndex = lineCommentCode.indexOf(",");
            // A trailing comma leaves nothing after it, so the split falls back to just after the
            // marker.
            if (commaIndex == lineCommentCode.length() - 1) {
                if (lineCommentCode.startsWith("# ")) {
                    return commentNode.getStartByte() + 2;
                }
                return commentNode.getStartByte() + 1;
            } else if (lineCommentCode.charAt(commaIndex + 1) == ' ') {
                return commentNode.getStartByte() + commaIndex + 2;
            } else {
                return commentNode.getStartByte() + commaIndex + 1;
            }
        } else if (lineCommentCode.contains("，")) {
            // Node offsets are char indices, so the comma's index adds to the start directly.
            int commaIndex = lineCommentCode.indexOf("，");
            // Same rules as the ASCII comma branch.
            if (commaIndex == lineCommentCode.length() - 1) {
                if (lineCommentCode.startsWith("# ")) {
                    return commentNode.getStartByte() + 2;
                }
                return commentNode.getStartByte() + 1;
            } else if (lineCommentCode.charAt(commaIndex + 1) == ' ') {
                return commentNode.getStartByte() + commaIndex + 2;
            } else {
                return commentNode.getStartByte() + commaIndex + 1;
            }
        } else {
            // With no comma, the split skips '#' and one space if present; e.g. '#x' gives start +
            // 1.
            if (lineCommentCode.startsWith("# ")) {
                return commentNode.getStartByte() + 2;
            }
            return commentNode.getStartByte() + 1;
        }
    }

    @Override
    public RuleTypeEnum type() {
        return RuleTypeEnum.COMMENT_INNER;
    }
}

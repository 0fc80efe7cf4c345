/*
 * Selects, in random order, a line comment in the method whose text after '//' parses with an
 * ERROR node as its first child and contains no braces, and records it in divideNode.
 * parseDivideByte places the split inside that comment, after its first comma (ASCII before
 * full-width) or else after the '//', skipping one following space. getEndByte gives the comment's
 * end, so both need a prior successful isMatch.
 */
package com.evtanix.codes.match;

import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.Collections;
import java.util.List;

/**
 * <p>规则12: 方法内有单行注释，去掉 '//' 后解析结果的第一个子节点为ERROR且不含大括号</p>
 */
public class LineCommentStrategy extends AbstractMatchStrategy {

    private Node divideNode;

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        String lineCommentCode = TsNodeUtil.getNodeText(fileInfo.getSource(), divideNode);
        // 分割点在逗号之后，否则在 '//' 之后
        if (lineCommentCode.contains(",")) {
            int commaIndex = lineCommentCode.indexOf(",");
            // A comma that is the last character leaves nothing after it, so the split falls back
            // to just after the '//', with or without a space.
            if (commaIndex == lineCommentCode.length() - 1) {
                if (lineCommentCode.charAt(2) == ' ') {
                    return divideNode.getStartByte() + 3;
                } else {
                    return divideNode.getStartByte() + 2;
                }
            }
            if (lineCommentCode.charAt(commaIndex + 1) == ' ') {
                return divideNode.getStartByte() + commaIndex + 2;
            } else {
                return divideNode.getStartByte() + commaIndex + 1;
            }
        } else if (lineCommentCode.contains("，")) {
            int commaIndex = lineCommentCode.indexOf("，");
            if (commaIndex == lineCommentCode.length() - 1) {
                if (lineCommentCode.charAt(2) == ' ') {
                    return divideNode.getStartByte() + 3;
                } else {
                    return divideNode.getStartByte() + 2;
                }
            }
            if (lineCommentCode.charAt(commaIndex + 1) == ' ') {
                return divideNode.getStartByte() + commaIndex + 2;
            } else {
                return divideNode.getStartByte() + commaIndex + 1;
            }
        } else {
            // Without a comma, '//x' splits at start + 2 and '// x' at start + 3.
            if (lineCommentCode.charAt(2) == ' ') {
                return divideNode.getStartByte() + 3;
            } else {
                return divideNode.getStartByte() + 2;
            }
        }
    }

    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        Node blockNode = methodInfo.getBlockNode();
        // 方法内部有单行注释
        List<Node> lineCommentNodes = treeSitterClient.getAllDescendantByTypes(blockNode, TsNodeTypeEnum.LINE_COMMENT.getName());
        if (lineCommentNodes.isEmpty()) {
            return false;
        }
        Collections.shuffle(lineCommentNodes);
        for (Node lineCommentNode : lineCommentNodes) {
            String lineCommentCode = TsNodeUtil.getNodeText(fileInfo.getSource(), lineCommentNode);
            // Drops the '//' so only the comment body is parsed, e.g. '// i++;' becomes ' i++;'.
            lineCommentCode = lineCommentCode.substring(2);
            // 解析注释
            Tree lineCommentTree = treeSitterClient.getTree(lineCommentCode);
            // An empty parse skips this comment.
            if (lineCommentTree.getRootNode().getChildCount() == 0) {
                lineCommentTree.close();
                continue;
            }
            // 其子节点为ERROR类型， 但是能构建为statement
            if (!lineCommentTree.getRootNode().getChild(0).getType().equals(TsNodeTypeEnum.ERROR.getName())) {
                lineCommentTree.close();
                continue;
            }
            // Any brace rules the comment out, even when its parse starts with ERROR.
            if (lineCommentCode.contains("{") || lineCommentCode.contains("}")) {
                lineCommentTree.close();
                continue;
            }
            this.divideNode = lineCommentNode;
            lineCommentTree.close();
            return true;
        }
        return false;
    }

    @Override
    public int getEndByte() {
        return divideNode.getEndByte();
    }

    @Override
    public RuleType type() {
        return RuleType.TWELVE_LINE_COMMENT;
    }
}

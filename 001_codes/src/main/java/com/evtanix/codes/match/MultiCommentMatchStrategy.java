/*
 * Collects every line and block comment found while traversing the method node and matches when
 * there are at least four, placing the split at the end of the second collected comment.
 */
package com.evtanix.codes.match;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>规则3: 方法中有不少于4个注释，在第二个注释的结尾处分割</p>
 */
public class MultiCommentMatchStrategy extends AbstractMatchStrategy {

    /**
     * isMatch rebuilds this list on each call and parseDivideByte reads index 1 of it, so isMatch
     * must have matched the same method first.
     */
    private List<Node> commentList;

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {

        return commentList.get(1).getEndByte();
    }

    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        // 查询注释
        commentList = new ArrayList<>();
        Node methodNode = methodInfo.getNode();
        treeSitterClient.traverse(methodNode, node -> {
            if (TsNodeUtil.isType(node, TsNodeTypeEnum.LINE_COMMENT.getName(), TsNodeTypeEnum.BLOCK_COMMENT.getName())) {
                commentList.add(node);
            }
        });
        return commentList.size() >= 4;
    }

    @Override
    public RuleType type() {
        return RuleType.THREE_MULTI_COMMENT;
    }
}

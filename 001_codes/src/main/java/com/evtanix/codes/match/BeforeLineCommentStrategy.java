/*
 * Picks one line comment inside a method body and reports its byte span. The chosen comment's
 * reparsed body must start with an ERROR node and contain no braces. isMatch stores the chosen
 * node in divideNode, and parseDivideByte and getEndByte read it. Both therefore need a prior
 * isMatch that returned true; until then the field is null.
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
 * 方法体内的单行（非代码）注释匹配策略
 */
public class BeforeLineCommentStrategy extends AbstractMatchStrategy {

    /**
     * Set only by a successful isMatch and kept across later calls until another match replaces
     * it.
     */
    private Node divideNode;

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        return divideNode.getStartByte();
    }

    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        Node blockNode = methodInfo.getBlockNode();
        List<Node> lineCommentNodes = treeSitterClient.getAllDescendantByTypes(blockNode, TsNodeTypeEnum.LINE_COMMENT.getName());
        if (lineCommentNodes.isEmpty()) {
            return false;
        }
        // Shuffling makes the pick random among qualifying comments, so repeated runs on the same
        // method can choose different ones.
        Collections.shuffle(lineCommentNodes);
        for (Node lineCommentNode : lineCommentNodes) {
            String lineCommentCode = TsNodeUtil.getNodeText(fileInfo.getSource(), lineCommentNode);
            lineCommentCode = lineCommentCode.substring(2);
            Tree lineCommentTree = treeSitterClient.getTree(lineCommentCode);
            // A comment that parses to an empty tree is skipped; every exit closes the tree.
            if (lineCommentTree.getRootNode().getChildCount() == 0) {
                lineCommentTree.close();
                continue;
            }
            // This is the reverse of the keep rule in CommentCodeFilterStrategy for non-empty
            // parses. A body like " if (x) {" is rejected by the brace test even when it parses to
            // an error.
            if (lineCommentTree.getRootNode().getChild(0).getType().equals(TsNodeTypeEnum.ERROR.getName()) &&
                    !lineCommentCode.contains("{") && !lineCommentCode.contains("}")) {
                divideNode = lineCommentNode;
                lineCommentTree.close();
                return true;
            }
            lineCommentTree.close();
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

/*
 * Collects the comments inside a method body, plus the comment attached above the method, and
 * reports their byte spans as split points. isMatch must run first because it rebuilds the shared
 * commentNodes list, which parseDivideByte and getEndByte only read. Calling either of them
 * earlier meets a null list. Both getters walk the same list, so the start list and the end list
 * line up index by index.
 */
package com.evtanix.codes.match;

import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分割的策略
 * 需要有一个注释
 */
public class ThreeCommentStrategy {

    TreeSitterClient treeSitterClient;

    /**
     * isMatch fills this in order of kind: kept line comments first, then block comments, then the
     * method's own comment. The order does not follow byte position.
     */
    List<Node> commentNodes;

    public ThreeCommentStrategy(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;

    }

    public List<Integer> parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        List<Integer> startList = new ArrayList<>();
        for(Node commentNode:commentNodes){
            startList.add(commentNode.getStartByte());
        }
        return startList;
    }

    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        // 行注释、块注释
        List<Node> lineCommentNodes = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.LINE_COMMENT.getName());
        List<Node> blockCommentNodes = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.BLOCK_COMMENT.getName());

        commentNodes = new ArrayList<>();
        for (Node lineCommentNode : lineCommentNodes) {
            String lineCommentCode = TsNodeUtil.getNodeText(fileInfo.getSource(), lineCommentNode);
            // Drops the first two characters, the // marker, so only the comment text is parsed as
            // Java.
            lineCommentCode = lineCommentCode.substring(2);
            Tree lineCommentTree = treeSitterClient.getTree(lineCommentCode);
            // 只保留无法解析为代码且不含花括号的行注释，排除被注释掉的代码
            if (lineCommentTree.getRootNode().getChildCount() != 0 &&
                    lineCommentTree.getRootNode().getChild(0).getType().equals(TsNodeTypeEnum.ERROR.getName()) &&
                            !lineCommentCode.contains("{") && !lineCommentCode.contains("}")) {
                commentNodes.add(lineCommentNode);
            }
            // Each temporary parse tree is closed right after its check.
            lineCommentTree.close();
        }
        // Block comments are kept without the parse test.
        commentNodes.addAll(blockCommentNodes);

        // 如果方法上方有注释也算进去
        if (methodInfo.getCommentNode() != null) {
            commentNodes.add(methodInfo.getCommentNode());
        }
        return !commentNodes.isEmpty();
    }

    public List<Integer> getEndByte(){
        List<Integer> endList = new ArrayList<>();
        for(Node commentNode:commentNodes){
            endList.add(commentNode.getEndByte());
        }
        return endList;
    }

    public RuleType type() {
        return null;
    }
}

/*
 * Splits Java source into prefix, infill and suffix at a syntax node found after matchIndex. It
 * parses the source with tree-sitter and collects candidate nodes, ordered by the priority of
 * their types in splitNodeTypeList. For each candidate, the infill starts right after the node. It
 * ends just before the closing parenthesis of an enclosing for header, or else at the last
 * character of the node's parent. standardResult then repairs the bracket structure. The first
 * candidate whose infill is still non-blank is returned, and null is returned when none is.
 */
package com.evtanix.codes.splitter;

import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;
import ai.serenade.treesitter.TreeCursor;

import com.evtanix.codes.entity.TripleData;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内联补全数据划分
 */
public class InlineTripleDataSplitter extends JavaTripleDataSplitter {

    @Override
    public TripleData split(String source, int matchIndex) {
        // try-with-resources closes the tree on every exit, including the early return of a result
        // from inside the loop.
        try (Tree tree = treeSitterClient.getTree(source)) {
            // 获取matchIndex之后的划分节点
            Node rootNode = tree.getRootNode();
            // The list is already sorted by split-type priority, so the loop tries the most
            // preferred types first.
            List<Node> splitNodeList = getSplitNodeList(rootNode, matchIndex);

            // 获取划分节点对应的补全块范围
            for (Node splitNode : splitNodeList) {
                // -1 means the node does not lie inside a for header.
                int infillEndIndex = getInfillEndIndexInForLoop(source, splitNode.getEndByte());
                if (infillEndIndex == -1) {
                    // Falls back to the parent's end: a parent whose getEndByte is 25 (exclusive)
                    // gives infillEndIndex 24, its last character, as an inclusive end.
                    Node parentNodeOfSplitNode = getParentOfSplitNode(rootNode, splitNode);
                    if (parentNodeOfSplitNode == null) {
                        // With no locatable parent this candidate yields no infill end, so the
                        // next one is tried.
                        continue;
                    }
                    infillEndIndex = parentNodeOfSplitNode.getEndByte() - 1;
                }

                // 划分成三块数据
                String splitWord = TsNodeUtil.getNodeText(source, splitNode);
                // The prefix ends at the split node's end, so the split word itself stays in the
                // prefix.
                String prefix = source.substring(0, splitNode.getEndByte());
                // The end index is inclusive, hence the +1; the infill ends with the parent node.
                String infill = source.substring(splitNode.getEndByte(), infillEndIndex + 1);
                String suffix = source.substring(infillEndIndex + 1);
                TripleData result = new TripleData();
                result.setSplitWord(splitWord);
                result.setPrefix(prefix);
                result.setInfill(infill);
                result.setSuffix(suffix);

                // 修复其中的不完整代码结构
                standardResult(result);

                // 过滤补全内容为空白字符的数据
                if (result.getInfill().isBlank()) {
                    // The bracket repair can shorten the infill, so blankness is only checked
                    // after standardResult.
                    continue;
                }

                return result;
            }
        }
        // Reached when no candidates were found or every candidate was skipped.
        return null;
    }

    /**
     * Re-walks from the root with a cursor until it reaches a node with the same start and end
     * bytes as splitNode, then moves the cursor up one level. Returns null if no node matches or
     * the match has no parent.
     */
    private Node getParentOfSplitNode(Node rootNode, Node splitNode) {
        try (TreeCursor treeCursor = rootNode.walk()) {
            boolean gotoNode = treeSitterClient.traverseWithTreeCursor(treeCursor, curTreeCursor -> {
                Node currentNode = curTreeCursor.getCurrentNode();
                return currentNode.getStartByte() == splitNode.getStartByte() && currentNode.getEndByte() == splitNode.getEndByte();
            });
            if (!gotoNode) {
                return null;
            }
            boolean gotoParent = treeCursor.gotoParent();
            return gotoParent ? treeCursor.getCurrentNode() : null;
        }
    }

    /**
     * 在for循环括号内获取补全块的结束位置
     */
    private static int getInfillEndIndexInForLoop(String source, int infillStartIndex) {
        // 定义一个匹配 for 循环条件的正则表达式模式
        Pattern pattern = Pattern.compile("for\\s*\\([^)]*\\)");
        Matcher matcher = pattern.matcher(source);
        // Each match runs from "for" through the first ")" after its "(". start is the index of
        // "(" and end is the index of ")". For "for (i = 0; i < n; i++)" at offset 0, start is 4
        // and end is 22. An infill start of 10 lies between them, so 21 is returned. The scan is
        // textual over the whole source.
        while (matcher.find()) {
            int start = matcher.start() + matcher.group().indexOf("(");
            int end = matcher.end() - 1;
            // Both comparisons are strict, so a node ending exactly at "(" or at ")" is not
            // treated as inside the header.
            if (infillStartIndex > start && infillStartIndex < end) {
                return end - 1;
            }
        }
        return -1;
    }

    /**
     * Two traversals. The first records the end byte of a method declaration that ends after
     * matchIndex. The second keeps nodes whose type is in splitNodeTypeList and that lie between
     * matchIndex and that end. If no such method is found, methodEndByte stays 0, which excludes
     * every node ending after byte 0.
     */
    private List<Node> getSplitNodeList(Node rootNode, int matchIndex) {
        AtomicInteger methodEndByte = new AtomicInteger();
        // The callback returns true on a match; how the traversal uses that value is up to
        // traverse. methodEndByte holds the last value set. The AtomicInteger gives the lambda a
        // mutable holder.
        treeSitterClient.traverse(rootNode, curNode -> {
            if (Objects.equals(curNode.getType(), TsNodeTypeEnum.METHOD_DECLARATION.getName()) && curNode.getEndByte() > matchIndex) {
                methodEndByte.set(curNode.getEndByte());
                return true;
            }
            return false;
        });

        List<Node> splitNodeList = new ArrayList<>();
        treeSitterClient.traverse(rootNode, curNode -> {
            if (curNode.getStartByte() >= matchIndex && curNode.getEndByte() <= methodEndByte.get()
                    && splitNodeTypeList.contains(curNode.getType())) {
                splitNodeList.add(curNode);
            }
        });

        // List.sort is stable, so nodes of the same type keep their traversal order. A type
        // earlier in splitNodeTypeList, such as "%=", sorts before a later one such as "(".
        splitNodeList.sort(Comparator.comparingInt(o -> splitNodeTypeList.indexOf(o.getType())));
        return splitNodeList;
    }

}

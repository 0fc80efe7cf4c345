/*
 * Splits Python source into prefix, infill and suffix around an operator or keyword token at or
 * after a given offset, inside the function that encloses that offset. getSplitNodeList finds that
 * function's end and collects candidate tokens ordered by their rank in SPLIT_NODE_TYPE_LIST.
 * split tries each candidate in turn, ending the infill at the closing parenthesis of a
 * surrounding for-header or else at the end of the token's parent node. The first candidate whose
 * infill stays non-blank after standardResult trims unbalanced brackets wins; otherwise the result
 * is null.
 */
package com.evtanix.codes.spliter;

import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;
import ai.serenade.treesitter.TreeCursor;

import com.evtanix.codes.entity.TripleData;
import com.evtanix.codes.enums.NodeTypeEnum;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InlineTripleDataSplitter extends PyTripleDataSplitter {

    private static final List<String> FUNCTION_TYPE_LIST = Arrays.asList(
            NodeTypeEnum.FUNCTION_DEFINITION.getName()
    );


    // TODO 关于infill的结束位置，其实要看当前splitNode所在的上下文，大致有以下情况
    // 1. 在括号内：以括号之间为安全的范围
    // 2. 在代码模块内：以模块结束靠前的位置
    // 3. 内联函数内：以下一个split node的位置为安全的位置
    // 现在没有考虑情况3的场景
    @Override
    public TripleData split(String source, int matchIndex) {
        // The parsed tree is closed when the block ends, so every node taken from it is used only
        // inside this block.
        try (Tree tree = TREE_SITTER_CLIENT.getTree(source)) {
            Node rootNode = tree.getRootNode();
            List<Node> splitNodeList = getSplitNodeList(rootNode, matchIndex);
            for (Node splitNode : splitNodeList) {
                int infillEndIndex = getInfillEndIndexInForLoop(source, splitNode.getEndByte());
                if (infillEndIndex == -1) {
                    // No for-header encloses the token, so the infill runs to the end of the
                    // token's parent node instead.
                    Node parentNodeOfSplitNode = getParentOfSplitNode(rootNode, splitNode);
                    if (parentNodeOfSplitNode == null) {
                        // TODO 正常来讲，一个结点的父亲结点必须存在。这里会有case吗？
                        continue;
                    }
                    infillEndIndex = parentNodeOfSplitNode.getEndByte();
                }

                String splitWord = TsNodeUtil.getNodeText(source, splitNode);
                // The prefix ends right after the split token, so the token is the last text of
                // the prefix and splitWord repeats it.
                String prefix = source.substring(0, splitNode.getEndByte());
                String infill = source.substring(splitNode.getEndByte(), infillEndIndex);
                String suffix = source.substring(infillEndIndex);
                TripleData result = new TripleData();
                result.setSplitWord(splitWord);
                result.setPrefix(prefix);
                result.setInfill(infill);
                result.setSuffix(suffix);
                // May move the tail of the infill, from its first unbalanced closing bracket on,
                // into the suffix.
                standardResult(result);
                if (result.getInfill().isBlank()) { // 如果infill 为空，则继续下一个
                    continue;
                }
                return result;
            }
            return null;
        }


    }

    /**
     * Walks the tree with a cursor until it reaches a node with the same start and end byte as
     * splitNode, then steps up one level; returns null when no node matches or the match has no
     * parent.
     */
    private Node getParentOfSplitNode(Node rootNode, Node splitNode) {
        try (TreeCursor treeCursor = rootNode.walk()) {
            if (!TREE_SITTER_CLIENT.traverseWithTreeCursor(
                    treeCursor,
                    curTreeCursor -> {
                        Node currentNode = curTreeCursor.getCurrentNode();
                        return currentNode.getStartByte() == splitNode.getStartByte() && currentNode.getEndByte() == splitNode.getEndByte();
                    })
            ) {
                return null;
            }
            // gotoParent relies on the traversal leaving the cursor on the matching node when it
            // returns true.
            if (treeCursor.gotoParent()) {
                return treeCursor.getCurrentNode();
            }
            return null;
        }
    }

    /**
     * Scans the whole source for a C-style for-header whose parentheses strictly enclose
     * infillStartIndex and returns the index of its closing parenthesis, or -1 if none does.
     */
    private static int getInfillEndIndexInForLoop(String source, int infillStartIndex) {
        // [^)]* stops the header at the first ')', so parentheses nested inside a header cut the
        // match short.
        Pattern pattern = Pattern.compile("for\\s*\\([^)]*\\)");

        Matcher matcher = pattern.matcher(source);
        while (matcher.find()) {
            // Example: for "for (a;b)" at offset 10, start is 14 at '(' and end is 18 at ')'; the
            // result is 18, the exclusive end of the infill.
            int start = matcher.start() + matcher.group().indexOf("(");
            int end = matcher.end() - 1;
            // Strict comparisons mean a start index exactly on the '(' or the ')' does not count
            // as inside.
            if (infillStartIndex > start && infillStartIndex < end) {
                return end;
            }
        }
        return -1;
    }

    private List<Node> getSplitNodeList(Node rootNode, int matchIndex) {

        // If no function encloses matchIndex the value stays 0 and no node of nonzero length can
        // pass the end bound below.
        AtomicInteger methodEndByte = new AtomicInteger();
        TREE_SITTER_CLIENT.traverse(rootNode, curNode -> {
            // The end of the function definition that holds matchIndex bounds the split search.
            if (FUNCTION_TYPE_LIST.contains(curNode.getType()) && curNode.getStartByte() <= matchIndex && curNode.getEndByte() > matchIndex) {
                methodEndByte.set(curNode.getEndByte());
                return true;
            }
            return false;
        });

        List<Node> splitNodeList = new ArrayList<>();
        TREE_SITTER_CLIENT.traverse(rootNode, curNode -> {
            // Candidates start at or after matchIndex and end within the enclosing function;
            // anonymous tree-sitter nodes carry their token text as type, so "=" or "if" match
            // directly.
            if (curNode.getStartByte() >= matchIndex
                    && curNode.getEndByte() <= methodEndByte.get()
                    && SPLIT_NODE_TYPE_LIST.contains(curNode.getType())) {
                splitNodeList.add(curNode);
            }
        });

        // Sorts by rank in SPLIT_NODE_TYPE_LIST, so for example an "if" (rank 29) is tried before
        // an "=" (rank 31); List.sort is stable, so tokens of one type keep traversal order.
        splitNodeList.sort(Comparator.comparingInt(o -> SPLIT_NODE_TYPE_LIST.indexOf(o.getType())));
        return splitNodeList;
    }
}

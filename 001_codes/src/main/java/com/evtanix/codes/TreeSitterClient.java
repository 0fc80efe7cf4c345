/*
 * Wraps one tree-sitter Parser per language handle and offers search and walk helpers over the
 * syntax trees it produces. Callers get a shared instance from getInstance, parse source with
 * getTree, and then pass nodes from that tree into the child, descendant and field-name lookups.
 * Every type check goes through TsNodeUtil.containNodeType. The descendant searches use the
 * breadth-first traverse overloads, while dfs and traverseWithTreeCursor walk depth-first. The
 * only shared state is the static instance cache, keyed by the language handle.
 */
package com.evtanix.codes;

import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Parser;
import ai.serenade.treesitter.Tree;
import ai.serenade.treesitter.TreeCursor;

import com.evtanix.codes.util.TsNodeUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TreeSitterClient {
    private static final Logger log = LoggerFactory.getLogger(TreeSitterClient.class);

    static {
        // load the bundled native tree-sitter library
        System.load(new LibLoader().loadLib("/lib/JavaJsPythonCpp-tree-sitter.so"));
    }

    /**
     * Plain HashMap, guarded by the lock of the synchronized getInstance.
     */
    private static final Map<Long, TreeSitterClient> INSTANCE_MAP = new HashMap<>();

    /**
     * The supplier is called once per call, and its value is the cache key. A second request with
     * the same value returns the very same instance, so every caller of that language shares one
     * parser.
     */
    public static synchronized TreeSitterClient getInstance(LongSupplier supplier) {
        long language = supplier.getAsLong();
        if (INSTANCE_MAP.containsKey(language)) {
            return INSTANCE_MAP.get(language);
        } else {
            TreeSitterClient treeSitterClient = new TreeSitterClient(language);
            INSTANCE_MAP.put(language, treeSitterClient);
            return treeSitterClient;
        }
    }

    /**
     * Each client owns its parser, which the constructor sets to the language handle once, so
     * getTree always parses in that language.
     */
    private final Parser treeSitterParser = new Parser();

    TreeSitterClient(long language) {
        treeSitterParser.setLanguage(language);
    }

    /**
     * load custom so and it will be used for all treeSitter instances as a global static native so
     * @param libPath standard native so path
     */
    public static void loadCustomSo(String libPath) {
        // Clearing the cache after loading makes later getInstance calls build new clients against
        // the newly loaded library instead of returning ones created before it.
        System.load(libPath);
        INSTANCE_MAP.clear();
    }

    /**
     * When parsing throws UnsupportedEncodingException, this logs the whole source and returns
     * null, so callers that use the tree directly get null back.
     */
    public Tree getTree(String source) {
        try {
            return treeSitterParser.parseString(source);
        } catch (UnsupportedEncodingException e) {
            log.error("Source parse failure: \n" + source);
            return null;
        }
    }

    /**
     * Scans only direct children, left to right, and returns the first one whose type is in
     * targetTypes. Returns null when nothing matches or there are no children.
     */
    public Node getFirstChildNodeByTypes(Node parentNode, String ...targetTypes) {
        int n = parentNode.getChildCount();
        for (int i = 0; i < n; i++) {
            Node node = parentNode.getChild(i);
            if (TsNodeUtil.containNodeType(node, targetTypes)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Scans the children from the last one backwards, so it returns the rightmost matching child,
     * or null.
     */
    public Node getLastChildNodeByTypes(Node parentNode, String ...targetTypes) {
        int n = parentNode.getChildCount();
        for (int i = n - 1; i >= 0; i--) {
            Node node = parentNode.getChild(i);
            if (TsNodeUtil.containNodeType(node, targetTypes)) {
                return node;
            }
        }
        return null;
    }

    public Node getFirstDescendantNodeByTypes(Node parentNode, String ...targetTypes) {
        AtomicReference<Node> matchNode = new AtomicReference<>();
        // The lambda returns a boolean, so this binds to the Predicate overload of traverse, which
        // stops at the first hit. In breadth-first order that is the shallowest match, and the
        // root itself is tested first.
        traverse(parentNode, node -> {
            if (TsNodeUtil.containNodeType(node, targetTypes)) {
                matchNode.set(node);
                return true;
            }
            return false;
        });
        return matchNode.get();
    }

    /**
     * Keeps the source order of the direct children and never inspects grandchildren.
     */
    public List<Node> getAllChildNodeByTypes(Node parentNode, String ...types) {
        int n = parentNode.getChildCount();
        List<Node> nodeList = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Node node = parentNode.getChild(i);
            if (TsNodeUtil.containNodeType(node, types)) {
                nodeList.add(node);
            }
        }
        return nodeList;
    }

    /**
     * Collects only the direct children of parentNode, in order.
     */
    public List<Node> getAllDescendantNode(Node parentNode) {
        int n = parentNode.getChildCount();
        List<Node> nodeList = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            nodeList.add(parentNode.getChild(i));
        }
        return nodeList;
    }

    public List<Node> getAllDescendantByTypes(Node parentNode, String ...targetTypes) {
        List<Node> matchNodes = new ArrayList<>();
        // The block lambda returns nothing, so this binds to the Consumer overload. It visits the
        // whole subtree, root included, and collects matches in breadth-first order.
        traverse(parentNode, node -> {
            if (TsNodeUtil.containNodeType(node, targetTypes)) {
                matchNodes.add(node);
            }
        });
        return matchNodes;
    }

    public Node getFirstChildByFieldName(Node parentNode, String fieldName) {
        if (parentNode == null || fieldName == null) {
            return null;
        }
        // The cursor comes from parentNode and is closed by try-with-resources. Field names are
        // read from the cursor rather than the node, which is why the siblings are walked through
        // it.
        try (TreeCursor treeCursor = parentNode.walk()) {
            if (!treeCursor.gotoFirstChild()) {
                return null;
            }
            do {
                // Objects.equals copes with children that have no field name, so unnamed children
                // are skipped instead of throwing.
                if (Objects.equals(treeCursor.getCurrentFieldName(), fieldName)) {
                    return treeCursor.getCurrentNode();
                }
            } while (treeCursor.gotoNextSibling());
        }
        return null;
    }

    /**
     * Breadth-first visit: each node goes to call before its children are queued. For a tree
     * A(B(D), C) the visit order is A, B, C, D.
     */
    public void traverse(Node root, Consumer<Node> call) {
        if (root == null) {
            return;
        }
        Queue<Node> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            Node curNode = queue.poll();
            if (curNode == null) {
                break;
            }
            call.accept(curNode);
            int childCnt = curNode.getChildCount();
            for (int i = 0; i < childCnt; i++) {
                Node childNode = curNode.getChild(i);
                queue.offer(childNode);
            }
        }
    }

    /**
     * Recursive pre-order walk driven by the cursor's position. It tests the current node,
     * descends into the first child, moves to the next sibling, and steps back to the parent once
     * a level is done. On a match it returns true and leaves the cursor on that node.
     */
    public boolean traverseWithTreeCursor(TreeCursor treeCursor, Predicate<TreeCursor> predicate) {
        if (predicate.test(treeCursor)) {
            return true;
        }

        if (treeCursor.gotoFirstChild() && traverseWithTreeCursor(treeCursor, predicate)) {
            return true;
        }

        if (treeCursor.gotoNextSibling()) {
            return traverseWithTreeCursor(treeCursor, predicate);
        }

        treeCursor.gotoParent();
        return false;
    }

    /**
     * Breadth-first like the Consumer overload, but returns true as soon as predicate accepts a
     * node and leaves the rest of the queue unvisited. False means the whole subtree was seen
     * without a match.
     */
    public boolean traverse(Node root, Predicate<Node> predicate) {
        if (root == null) {
            return false;
        }
        Queue<Node> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            Node curNode = queue.poll();
            if (curNode == null || predicate.test(curNode)) {
                return true;
            }
            int childCnt = curNode.getChildCount();
            for (int i = 0; i < childCnt; i++) {
                Node childNode = curNode.getChild(i);
                queue.offer(childNode);
            }
        }
        return false;
    }

    /**
     * @return true if the predicate matched a node and the traversal stopped
     */
    public boolean dfs(Node root, Predicate<Node> predicate) {
        if (root == null) {
            return false;
        }
        // An explicit stack replaces recursion, so deep trees do not grow the call stack. For
        // A(B(D), C) the test order is A, B, D, C.
        Deque<Node> stack = new ArrayDeque<>();
        stack.push(root);
        while (!stack.isEmpty()) {
            Node curNode = stack.pop();
            if (curNode == null || predicate.test(curNode)) {
                return true;
            }
            int childCnt = curNode.getChildCount();
            // notice: push children in reverse so they are popped in their original order (pre-order)
            for (int i = childCnt - 1; i >= 0; i--) {
                Node childNode = curNode.getChild(i);
                stack.push(childNode);
            }
        }
        return false;
    }

    /**
     * Passes a no-op consumer for the excluded nodes, so they are simply skipped.
     */
    public void traverseExcludeType(Node root, Consumer<Node> call, String ...types) {
        traverseExcludeType(root, call, node -> {}, types);
    }

    public void traverseExcludeType(Node root, @NotNull Consumer<Node> callForCommon, @NotNull Consumer<Node> callForExclude, String ...types) {
        if (root == null) {
            return;
        }
        Queue<Node> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            Node curNode = queue.poll();
            if (curNode == null) {
                break;
            }
            // A node whose type is in types goes to callForExclude, and its children are never
            // queued, so the whole subtree is skipped. The root itself can be excluded this way.
            if (TsNodeUtil.containNodeType(curNode, types)) {
                callForExclude.accept(curNode);
            } else {
                callForCommon.accept(curNode);
                int childCnt = curNode.getChildCount();
                for (int i = 0; i < childCnt; i++) {
                    Node childNode = curNode.getChild(i);
                    queue.offer(childNode);
                }
            }
        }
    }



}

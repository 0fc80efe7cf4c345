package ai.serenade.treesitter;

import org.treesitter.TSNode;

import java.util.Objects;

/**
 * Stand-in for the binding's node, over the served org.treesitter.TSNode. Offsets are Java char
 * indices (the tree is parsed as UTF-16LE); a child index past the last child gives an empty node
 * with offsets 0 and no children.
 */
public class Node {
    private final TSNode node;

    Node(TSNode node) {
        this.node = node == null || node.isNull() ? null : node;
    }

    public int getStartByte() {
        return node == null ? 0 : node.getStartByte() / 2;
    }

    public int getEndByte() {
        return node == null ? 0 : node.getEndByte() / 2;
    }

    public int getChildCount() {
        return node == null ? 0 : node.getChildCount();
    }

    public Node getChild(int index) {
        return new Node(index >= 0 && index < getChildCount() ? node.getChild(index) : null);
    }

    public String getType() {
        return node == null ? "" : node.getType();
    }

    public TreeCursor walk() {
        return new TreeCursor(node);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Node && Objects.equals(node, ((Node) other).node);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(node);
    }
}

package ai.serenade.treesitter;

import org.treesitter.TSTree;

/**
 * Stand-in for the binding's syntax tree, over the served org.treesitter.TSTree; the served tree
 * frees its native memory itself once unreachable, so close only lets go of it.
 */
public class Tree implements AutoCloseable {
    private TSTree tree;

    Tree(TSTree tree) {
        this.tree = tree;
    }

    public Node getRootNode() {
        return new Node(tree.getRootNode());
    }

    @Override
    public void close() {
        tree = null;
    }
}

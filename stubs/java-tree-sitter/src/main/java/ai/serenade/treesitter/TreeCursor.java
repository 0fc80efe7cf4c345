package ai.serenade.treesitter;

import org.treesitter.TSNode;
import org.treesitter.TSTreeCursor;

/**
 * Stand-in for the binding's tree cursor, over the served org.treesitter.TSTreeCursor, which frees
 * its native memory itself once unreachable.
 */
public class TreeCursor implements AutoCloseable {
    private final TSTreeCursor cursor;

    TreeCursor(TSNode node) {
        cursor = new TSTreeCursor(node);
    }

    public Node getCurrentNode() {
        return new Node(cursor.currentNode());
    }

    public String getCurrentFieldName() {
        return cursor.currentFieldName();
    }

    public boolean gotoFirstChild() {
        return cursor.gotoFirstChild();
    }

    public boolean gotoNextSibling() {
        return cursor.gotoNextSibling();
    }

    public boolean gotoParent() {
        return cursor.gotoParent();
    }

    @Override
    public void close() {
    }
}

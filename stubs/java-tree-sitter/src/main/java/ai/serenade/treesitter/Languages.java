package ai.serenade.treesitter;

import org.treesitter.TSLanguage;
import org.treesitter.TreeSitterJava;
import org.treesitter.TreeSitterPython;

/**
 * Stand-in for the binding's language handles: each handle names a grammar of the served
 * io.github.bonede tree-sitter packages, which {@link Parser#setLanguage(long)} hands on to.
 */
public class Languages {
    private static final long JAVA = 1L;
    private static final long PYTHON = 2L;

    private Languages() {
    }

    public static long java() {
        return JAVA;
    }

    public static long python() {
        return PYTHON;
    }

    static TSLanguage grammar(long handle) {
        if (handle == JAVA) {
            return new TreeSitterJava();
        }
        if (handle == PYTHON) {
            return new TreeSitterPython();
        }
        throw new IllegalArgumentException("Unknown language handle: " + handle);
    }
}

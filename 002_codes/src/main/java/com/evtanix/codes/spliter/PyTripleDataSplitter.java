/*
 * Base for the Python splitters: holds the shared Python tree-sitter client, the ordered list of
 * token types that may anchor a split, and standardResult, which subclasses call on each triple
 * before checking its infill.
 */
package com.evtanix.codes.spliter;

import ai.serenade.treesitter.Languages;

import com.google.common.collect.Lists;
import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.TripleData;
import com.evtanix.codes.interfaces.TripleDataSplitter;
import com.evtanix.codes.utils.PyCodeUtil;

import java.util.List;

public abstract class PyTripleDataSplitter implements TripleDataSplitter {


    /**
     * List order sets priority: InlineTripleDataSplitter sorts its candidates by index here, so
     * compound assignments such as "%=" rank ahead of plain "=".
     */
    public static final List<String> SPLIT_NODE_TYPE_LIST = Lists.newArrayList(
            "%=", "*=", "/=", "-=", "%", "while",
            "<=", "|", "&", "+=", "/", ">=",
            "for", ">", "*", "<", "||", "!",
            "~", "+", "?", "&&", "->", "-", "[", ":", "!=",
            "::", "==", "if", "{", "=",
            "and", "as", "assert", "await", "except", "is", "is not", "("
    );


    /**
     * Static, so one client instance is shared by every subclass.
     */
    protected static final TreeSitterClient TREE_SITTER_CLIENT = TreeSitterClient.getInstance(Languages::python);

    protected static void standardResult(TripleData result) {
        String infill = result.getInfill();
        String prefix = result.getPrefix();
        String suffix = result.getSuffix();
        // Cuts the infill at its first unbalanced closing bracket and prepends the cut part to the
        // suffix; for infill "a[i])" and suffix "\n", index is 4, giving infill "a[i]" and suffix
        // ")\n".
        int index = PyCodeUtil.checkCodeIntegrity(infill);

        if (index != -1) {
            suffix = infill.substring(index) + suffix;
            infill = infill.substring(0, index);
        }

        result.setPrefix(prefix);
        result.setInfill(infill);
        result.setSuffix(suffix);
        result.standardize();
    }
}

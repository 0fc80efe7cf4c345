/*
 * Checks the Python bracket check, the source filter and three split strategies on small literal
 * sources parsed with the Python tree-sitter client.
 */
package com.evtanix.codes;

import ai.serenade.treesitter.Languages;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.node.PyMethodInfo;
import com.evtanix.codes.match.impl.CloseBraceMatchStrategy;
import com.evtanix.codes.match.impl.NameMeaningfulWithNoArgsMatchStrategy;
import com.evtanix.codes.match.impl.SimpleSceneMatchStrategy;
import com.evtanix.codes.service.ComplexNodeAnalysisServiceImpl;
import com.evtanix.codes.service.FilterServiceImpl;
import com.evtanix.codes.utils.PyCodeUtil;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The rules the Python jobs rest on: the bracket check and the source filter.
 */
class PyRulesTest {

    @Test
    void bracketCheckFindsTheFirstUnmatchedCloserOutsideText() {
        // The ) inside the string and the ] after # are ignored, so -1 comes back.
        assertEquals(-1, PyCodeUtil.checkCodeIntegrity("x = f(a[0], \")\")  # ]"));
        // Index 8 is the second ), which has no opener.
        assertEquals(8, PyCodeUtil.checkCodeIntegrity("y = g(a))\nz = 1"));
        assertEquals(3, PyCodeUtil.checkCodeIntegrity("f(a]"));
    }

    @Test
    void filterDropsLicenceAndCommentedOutCodeKeepingIndentation() {
        FilterServiceImpl filter = new FilterServiceImpl(TreeSitterClient.getInstance(Languages::python));
        // The commented-out statement shrinks to its indentation, so the line count and the lines
        // around it stay as they were.
        assertEquals("def f(n):\n    b = n + 1\n    \n    while n > 0:\n        n -= 1\n",
                filter.filter("def f(n):\n    b = n + 1\n    # c = b * 2\n    while n > 0:\n        n -= 1\n"));
        // A bare # is dropped the same way, its indentation kept.
        assertEquals("def f(x):\n    \n    return x\n", filter.filter("def f(x):\n    #\n    return x\n"));
        // A licence line comment is dropped together with its newline.
        assertEquals("import os\n", filter.filter("# Licensed under the MIT License\nimport os\n"));
    }

    @Test
    void oneStatementBodiesSplitBeforeTheirStatement() {
        TreeSitterClient client = TreeSitterClient.getInstance(Languages::python);
        String source = "def f():\n    def g():\n        return 1\n    return g\n";
        FileInfo fileInfo = new FileInfo(source, client.getTree(source));
        List<PyMethodInfo> functions = PyParser.getInstance().getFunctionInfoList(fileInfo);
        // Entries 1 and 2 of the list are f and g in source order.
        PyMethodInfo f = functions.get(1);
        PyMethodInfo g = functions.get(2);
        // Each strategy puts the split one character before return 1, on the space before g's lone
        // statement; the close-brace strategy gets there starting from the outer f.
        assertEquals(source.indexOf("return 1") - 1, new NameMeaningfulWithNoArgsMatchStrategy().findMatchIndex(fileInfo, g));
        assertEquals(source.indexOf("return 1") - 1, new SimpleSceneMatchStrategy(new ComplexNodeAnalysisServiceImpl()).findMatchIndex(fileInfo, g));
        assertEquals(source.indexOf("return 1") - 1, new CloseBraceMatchStrategy(client).findMatchIndex(fileInfo, f));
    }
}

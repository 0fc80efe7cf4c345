package com.evtanix.codes;

import ai.serenade.treesitter.Languages;

import com.evtanix.codes.service.FilterServiceImpl;
import com.evtanix.codes.utils.PyCodeUtil;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The rules the Python jobs rest on: the bracket check and the source filter.
 */
class PyRulesTest {

    @Test
    void bracketCheckFindsTheFirstUnmatchedCloserOutsideText() {
        assertEquals(-1, PyCodeUtil.checkCodeIntegrity("x = f(a[0], \")\")  # ]"));
        assertEquals(8, PyCodeUtil.checkCodeIntegrity("y = g(a))\nz = 1"));
        assertEquals(3, PyCodeUtil.checkCodeIntegrity("f(a]"));
    }

    @Test
    void filterDropsLicenceAndCommentedOutCodeKeepingIndentation() {
        FilterServiceImpl filter = new FilterServiceImpl(TreeSitterClient.getInstance(Languages::python));
        assertEquals("def f(n):\n    b = n + 1\n    \n    while n > 0:\n        n -= 1\n",
                filter.filter("def f(n):\n    b = n + 1\n    # c = b * 2\n    while n > 0:\n        n -= 1\n"));
        assertEquals("def f(x):\n    \n    return x\n", filter.filter("def f(x):\n    #\n    return x\n"));
        assertEquals("import os\n", filter.filter("# Licensed under the MIT License\nimport os\n"));
    }
}

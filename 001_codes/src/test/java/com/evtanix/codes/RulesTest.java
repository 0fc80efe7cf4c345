package com.evtanix.codes;

import ai.serenade.treesitter.Languages;

import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.service.FilterServiceImpl;
import com.evtanix.codes.util.CompressUtil;
import com.evtanix.codes.util.JavaCodeUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The rules the Java jobs rest on: range removal, bracket checks and the source filters.
 */
class RulesTest {

    @Test
    void removeMarkedCodeMergesNestedAndOverlappingRanges() {
        StringBuilder text = new StringBuilder("0123456789ABCDEFGHIJ");
        CompressUtil.removeMarkedCode(text, new ArrayList<>(List.of(new CodeRange(2, 12), new CodeRange(4, 5), new CodeRange(8, 9))));
        assertEquals("01DEFGHIJ", text.toString());

        text = new StringBuilder("0123456789ABCDEFGHIJ");
        CompressUtil.removeMarkedCode(text, new ArrayList<>(List.of(new CodeRange(15, 17), new CodeRange(1, 3), new CodeRange(3, 5), new CodeRange(30, 40))));
        assertEquals("06789ABCDEIJ", text.toString());
    }

    @Test
    void bracketCheckFindsTheFirstUnmatchedCloserOutsideText() {
        assertEquals(-1, JavaCodeUtil.checkCodeIntegrity("int a = f(b[0], \"}\"); // )"));
        assertEquals(10, JavaCodeUtil.checkCodeIntegrity("a(); b(); }\n}"));
        assertEquals(3, JavaCodeUtil.checkCodeIntegrity("f(a]"));
    }

    @Test
    void filterDropsLicenceGettersSettersAndCommentedOutCode() {
        String source = "/* Licensed under the Apache License */\npackage a;\n\npublic class A {\n"
                + "    private int x;\n    int getX() {\n        return x;\n    }\n"
                + "    void run() {\n        // x = x + 1;\n        // 增加计数\n        x++;\n    }\n}\n";
        String filtered = new FilterServiceImpl(TreeSitterClient.getInstance(Languages::java)).filter(source);
        assertEquals("package a;\n\npublic class A {\n    private int x;\n        void run() {\n"
                + "                // 增加计数\n        x++;\n    }\n}\n", filtered);
    }
}

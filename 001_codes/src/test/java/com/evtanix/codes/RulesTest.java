/*
 * Checks the low-level rules the Java jobs depend on, each on a small literal input: merging
 * removal ranges, finding unmatched closing brackets, filtering sources, line offsets at the text
 * edges, compress strategies and split strategies. Sources are parsed with the Java tree-sitter
 * client into a FileInfo, and the removed and divide helpers hand a strategy that file and its
 * first method.
 */
package com.evtanix.codes;

import ai.serenade.treesitter.Languages;

import com.evtanix.codes.compress.DeprecatedCompressStrategy;
import com.evtanix.codes.compress.InnerClassCompressStrategy;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.interfaces.CompressStrategy;
import com.evtanix.codes.match.AbstractMatchStrategy;
import com.evtanix.codes.match.BlockCommentStrategy;
import com.evtanix.codes.match.CloseBraceMatchStrategy;
import com.evtanix.codes.service.FilterServiceImpl;
import com.evtanix.codes.util.CompressUtil;
import com.evtanix.codes.util.JavaCodeUtil;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The rules the Java jobs rest on: range removal, bracket checks and the source filters.
 */
class RulesTest {

    @Test
    void removeMarkedCodeMergesNestedAndOverlappingRanges() {
        StringBuilder text = new StringBuilder("0123456789ABCDEFGHIJ");
        // (2, 12) swallows the other two ranges, and ends are removed inclusively: chars 2 through
        // 12, that is 2 to C, go, leaving 01DEFGHIJ.
        CompressUtil.removeMarkedCode(text, new ArrayList<>(List.of(new CodeRange(2, 12), new CodeRange(4, 5), new CodeRange(8, 9))));
        assertEquals("01DEFGHIJ", text.toString());

        text = new StringBuilder("0123456789ABCDEFGHIJ");
        // Unsorted and touching ranges merge: (1, 3) and (3, 5) remove 1 through 5, (15, 17)
        // removes F, G and H, and (30, 40), past the end, changes nothing, giving 06789ABCDEIJ.
        CompressUtil.removeMarkedCode(text, new ArrayList<>(List.of(new CodeRange(15, 17), new CodeRange(1, 3), new CodeRange(3, 5), new CodeRange(30, 40))));
        assertEquals("06789ABCDEIJ", text.toString());
    }

    @Test
    void bracketCheckFindsTheFirstUnmatchedCloserOutsideText() {
        // Brackets inside the string literal and the line comment are ignored, so everything
        // balances and -1 comes back.
        assertEquals(-1, JavaCodeUtil.checkCodeIntegrity("int a = f(b[0], \"}\"); // )"));
        // The brace at index 10 closes nothing, so its index is returned, not the later one's.
        assertEquals(10, JavaCodeUtil.checkCodeIntegrity("a(); b(); }\n}"));
        // A closer of the wrong kind counts as unmatched: ] at index 3 against (.
        assertEquals(3, JavaCodeUtil.checkCodeIntegrity("f(a]"));
    }

    @Test
    void filterDropsLicenceGettersSettersAndCommentedOutCode() {
        String source = "/* Licensed under the Apache License */\npackage a;\n\npublic class A {\n"
                + "    private int x;\n    int getX() {\n        return x;\n    }\n"
                + "    void run() {\n        // x = x + 1;\n        // 增加计数\n        x++;\n    }\n}\n";
        // The licence block, the getter getX and the commented-out statement go while the plain
        // comment stays; indentation before a removed span joins the next line's, which doubles it
        // in the expected text.
        String filtered = new FilterServiceImpl(TreeSitterClient.getInstance(Languages::java)).filter(source);
        assertEquals("package a;\n\npublic class A {\n    private int x;\n        void run() {\n"
                + "                // 增加计数\n        x++;\n    }\n}\n", filtered);
    }

    @Test
    void lineStartAndEndHoldAtTheEdgesOfTheSource() {
        // Offset 0 needs no newline before it, and offset 5 at the end of the text needs none
        // after it.
        assertEquals(0, TsNodeUtil.getByteAtLineStart("ab\ncd", 0));
        assertEquals(5, TsNodeUtil.getByteAtLineEnd("ab\ncd", 5));
    }

    private static FileInfo parse(String source) {
        return new FileInfo(source, TreeSitterClient.getInstance(Languages::java).getTree(source));
    }

    /**
     * Applies a strategy's removal ranges to a copy of the source and returns what remains.
     */
    private static String removed(CompressStrategy strategy, String source) {
        StringBuilder text = new StringBuilder(source);
        CompressUtil.removeMarkedCode(text, strategy.compressSource(parse(source)));
        return text.toString();
    }

    @Test
    void compressStrategiesRemoveDeprecatedAndNestedCode() {
        TreeSitterClient client = TreeSitterClient.getInstance(Languages::java);
        String source = "class A {\n    @Override @Deprecated\n    public void old() {}\n    class B {}\n}\n";
        // The method goes even though @Deprecated is its second annotation.
        assertFalse(removed(new DeprecatedCompressStrategy(client), source).contains("old()"));
        assertFalse(removed(new InnerClassCompressStrategy(client), source).contains("class B"));
    }

    /**
     * Wraps a method in class A, takes the first method found and returns the strategy's split
     * offset, or -1 when isMatch rejects it.
     */
    private static int divide(AbstractMatchStrategy strategy, String method) {
        FileInfo fileInfo = parse("class A {\n" + method + "}\n");
        MethodInfo methodInfo = JavaParser.getInstance().getMethodInfoList(fileInfo).get(0);
        return strategy.isMatch(fileInfo, methodInfo) ? strategy.parseDivideByte(fileInfo, methodInfo) : -1;
    }

    @Test
    void matchStrategiesSplitAtTheRightPlace() {
        String ifElse = "    void f(int a) {\n        if (a > 0) {\n            a++;\n        }else {\n            a--;\n        }\n    }\n";
        // For this if/else body the close-brace strategy yields -1.
        assertEquals(-1, divide(new CloseBraceMatchStrategy(), ifElse));

        String doc = "    /** Sums. **/\n    int f() {\n        return 1;\n    }\n";
        BlockCommentStrategy block = new BlockCommentStrategy();
        String source = "class A {\n" + doc + "}\n";
        assertEquals("Sums. ", source.substring(divide(block, doc), block.getEndByte()));
    }
}

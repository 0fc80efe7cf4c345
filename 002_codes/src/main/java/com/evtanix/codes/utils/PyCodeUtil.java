/*
 * Finds where a Python snippet first breaks bracket balance. checkCodeIntegrity parses the snippet
 * with the shared client, masks every comment and string node with '@' so brackets inside text are
 * ignored, then runs a stack over the remaining round, square and curly brackets. It returns the
 * index of the first closer with no matching opener, or -1. Openers left unclosed at the end do
 * not count, so "f(a" yields -1.
 */
package com.evtanix.codes.utils;

import ai.serenade.treesitter.Languages;
import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.enums.NodeTypeEnum;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class PyCodeUtil {

    private static final TreeSitterClient treeSitterClient;

    /**
     * Node types whose text is masked before brackets are counted.
     */
    private static final List<String> TEXT_TYPE_LIST = Arrays.asList(
            NodeTypeEnum.COMMENT.getName(),
            NodeTypeEnum.STRING.getName()
    );

    private PyCodeUtil() {
    }

    static {
        treeSitterClient = TreeSitterClient.getInstance(Languages::python);
    }

    public static int checkCodeIntegrity(String code) {
        return checkCodeIntegrity(code, TEXT_TYPE_LIST);
    }


    private static int checkCodeIntegrity(String code, List<String> textTypeList) {
        // 1. 将注释和字符串替换为占位符
        List<CodeRange> codeRangeList = new ArrayList<>();
        // CodeRange objects are built while the tree is open; only their offsets are used after it
        // closes.
        try (Tree tree = treeSitterClient.getTree(code)) {
            treeSitterClient.traverse(tree.getRootNode(), curNode -> {
                if (textTypeList.contains(curNode.getType())) {
                    codeRangeList.add(new CodeRange(curNode));
                }
            });
        }


        StringBuilder sb = new StringBuilder(code);
        for (CodeRange codeRange : codeRangeList) {
            // Masking replaces characters in place without changing length, so the returned index
            // points into the unmasked code too.
            for (int i = codeRange.getStart(); i < codeRange.getEnd(); i++) {
                sb.setCharAt(i, '@');
            }
        }
        String codeWithoutText = sb.toString();

        // 2. 提取 '(', '{', '[', ')', '}', ']'
        // 3. 找到第一个从左到右不满足规则的括号，返回下标
        Deque<Character> stk = new ArrayDeque<>();
        for (int i = 0; i < codeWithoutText.length(); ++i) {
            char c = codeWithoutText.charAt(i);
            if (c == '(' || c == '{' || c == '[') {
                stk.push(c);
            } else if (c == ')' || c == '}' || c == ']') {
                if (stk.isEmpty()) {
                    // A closer with nothing open is the first break; ")x" returns 0.
                    return i;
                } else {
                    if (stk.peek() == '(' && c == ')' ||
                            stk.peek() == '[' && c == ']' ||
                            stk.peek() == '{' && c == '}') {
                        stk.pop();
                    } else {
                        // A closer that does not match the innermost opener also counts as a
                        // break; "(]" returns 1.
                        return i;
                    }
                }
            }
        }

        // Reached when every closer matched, including for an empty snippet.
        return -1;
    }
}

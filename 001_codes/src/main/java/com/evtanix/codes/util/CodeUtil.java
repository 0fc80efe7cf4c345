/*
 * Finds the first point where brackets stop balancing, ignoring brackets inside nodes of the given
 * types. It parses the code, overwrites those node ranges with '#', then scans with a stack of (,
 * [ and {. It returns the index of the first closing bracket that has no opener or the wrong
 * opener. Otherwise it returns -1, even when openers remain unclosed.
 */
package com.evtanix.codes.util;

import ai.serenade.treesitter.Tree;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * 通用代码工具类
 */
public class CodeUtil {

    private CodeUtil() {

    }

    /**
     * 判断代码语句完整性
     */
    public static int checkCodeIntegrity(TreeSitterClient treeSitterClient, String code, List<String> textTypeList) {
        // Ranges are gathered first, so the tree is closed before the code is masked.
        List<CodeRange> codeRangeList = new ArrayList<>();
        try (Tree tree = treeSitterClient.getTree(code)) {
            treeSitterClient.traverse(tree.getRootNode(), curNode -> {
                if (textTypeList.contains(curNode.getType())) {
                    codeRangeList.add(new CodeRange(curNode));
                }
            });
        }

        // 将注释和字符串替换为'#'字符
        StringBuilder sb = new StringBuilder(code);
        // Masking keeps the length, so indices found in the masked text point at the same
        // characters in the original code.
        for (CodeRange codeRange : codeRangeList) {
            // Node offsets are char indices, so the ranges index the code directly.
            for (int i = codeRange.getStart(); i < codeRange.getEnd(); i++) {
                sb.setCharAt(i, '#');
            }
        }
        String codeWithoutText = sb.toString();

        // 创建栈
        Deque<Character> stk = new ArrayDeque<>();

        // 遍历字符串
        for (int i = 0; i < codeWithoutText.length(); i++) {
            char c = codeWithoutText.charAt(i);
            // 左符号入栈
            if (c == '(' || c == '{' || c == '[') {
                stk.push(c);
            } else if (c == ')' || c == '}' || c == ']') {
                // 检查栈是否为空
                if (stk.isEmpty()) {
                    // For "a)b" this returns 1.
                    return i;
                }
                // 检查栈顶字符是否与当前右符号匹配
                if ((stk.peek() == '(' && c == ')')
                        || (stk.peek() == '[' && c == ']')
                        || (stk.peek() == '{' && c == '}')) {
                    stk.pop();  // 弹出栈顶字符
                } else {
                    // For "(]" the top is "(" while c is "]", so 1 is returned.
                    return i;
                }
            }
        }
        // An input such as "((" also ends here with -1.
        return -1;
    }


}

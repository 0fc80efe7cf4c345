/*
 * Text and line helpers over source strings and tree-sitter node offsets. getText is the
 * bounds-checked substring most of the others build on. It returns "" whenever the range is
 * invalid.
 */
package com.evtanix.codes.util;

import ai.serenade.treesitter.Node;

import cn.hutool.core.text.CharSequenceUtil;

import java.util.Objects;

/**
 * TreeSitter节点工具类
 */
public class TsNodeUtil {

    private TsNodeUtil() {

    }

    /**
     * Null gives false; any one matching type gives true.
     */
    public static boolean containNodeType(Node node, String... types) {
        if (node == null) {
            return false;
        }
        for (String type : types) {
            if (Objects.equals(node.getType(), type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null gives "". The text is trimmed, so surrounding whitespace in the node's span is dropped.
     */
    public static String getNodeText(String source, Node node) {
        if (node == null) {
            return "";
        }
        String text = getText(source, node.getStartByte(), node.getEndByte());
        return text.trim();
    }

    /**
     * 获取文本指定部分
     */
    public static String getText(String source, int start, int end) {
        // getText("abc", 1, 5) gives "", and start == end also gives "".
        if (source.isEmpty() || start < 0 || end > source.length() || end < start) {
            return "";
        }
        return source.substring(start, end);
    }

    /**
     * Counts "\n" in the trimmed node text, so a node spanning three lines gives 2.
     */
    public static int getNodeLineNum(String source, Node node) {
        String str = getNodeText(source, node);
        return CharSequenceUtil.count(str, "\n");
    }

    /**
     * 获取两个节点之间的行数
     */
    public static int getLineDistance(String source, Node node, Node node2) {
        // Counts the newlines in the gap between the first node's end and the second node's start.
        // For "a\n\nb", with nodes [0,1) and [3,4), the gap "\n\n" gives 2. It returns -1 if node2
        // starts before node ends or the first node ends at or past the source end.
        int start = node.getEndByte();
        int end = node2.getStartByte();
        if (source.isEmpty() || start < 0 || start >= source.length() || end < start) {
            return -1;
        }
        return CharSequenceUtil.count(getText(source, start, end), "\n");
    }

    /**
     * 获取给定位置的行首位置
     */
    public static int getByteAtLineStart(String source, int divideByte) {
        if (divideByte == -1) {
            return -1;
        }
        String text = getText(source, 0, Math.min(divideByte, source.length()));
        // Walks back from divideByte - 1 to the nearest newline and returns that newline's index,
        // or 0. For "ab\ncd" and 4, i goes 3 then 2, and 2 is returned.
        int i = Math.max(text.length() - 1, 0);
        while (!(i == 0 || text.charAt(i) == '\n')) {
            i--;
        }
        return i;
    }

    /**
     * 获取给定位置的行尾位置
     */
    public static int getByteAtLineEnd(String source, int divideByte) {
        if (divideByte == -1) {
            return -1;
        }
        // Starts at divideByte + 1, so the character at divideByte itself is never checked. For
        // "ab\ncd" and 0 the result is 2, the newline; without one it is the source length.
        int i = Math.min(divideByte + 1, source.length());
        while (!(i == source.length() || source.charAt(i) == '\n')) {
            i++;
        }
        return i;
    }

    public static int getLineByByte(String source, int divideByte) {
        // Gives the zero-based line; an invalid range gives "" and so 0.
        String text = getText(source, 0, divideByte);
        return CharSequenceUtil.count(text, "\n");
    }

    public static int getByteByLine(String source, int line) {
        int i = 0;
        int temp = line;
        while (i < source.length() && temp != 1) {
            if (source.charAt(i) == '\n') {
                temp--;
            }
            i++;
        }
        return i;
    }

    public static boolean isType(Node node, String... types) {
        if (node == null) {
            return false;
        }
        for (String type : types) {
            if (Objects.equals(type, node.getType())) {
                return true;
            }
        }
        return false;
    }

    public static int countLines(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        // split drops trailing empty strings, so "a\nb\n" counts 2 lines and "\n\n" counts 0.
        String[] lines = text.split("\\r?\\n");
        return lines.length;
    }
}

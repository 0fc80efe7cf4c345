/*
 * Deletes marked character ranges from a StringBuilder. Ranges are handled from the highest start
 * to the lowest, so each deletion leaves the positions of the ranges still to be deleted
 * unchanged. removeMarkedCode first merges ranges that overlap. removeCompressMarkedCode stops
 * once the buffer is under 10000 characters. removeExtraNewlines drops blank lines and trailing
 * spaces while keeping indentation.
 */
package com.evtanix.codes.util;

import com.evtanix.codes.entity.CodeRange;

import java.util.Comparator;
import java.util.List;

/**
 * 通用压缩工具类
 */
public class CompressUtil {

    /**
     * Ranges are inclusive at both ends, as delete(start, end + 1) shows. The list is sorted and
     * changed in place: merged entries are removed and the kept CodeRange objects get wider ends.
     */
    public static void removeMarkedCode(StringBuilder strBuf, List<CodeRange> codeRanges) {
        // 将codeRanges按照start从大到小排序
        codeRanges.sort(Comparator.comparingInt(CodeRange::getStart).reversed());
        // 合并范围有重合部分的区间
        for (int i = 0; i < codeRanges.size() - 1; i++) {
            CodeRange currRange = codeRanges.get(i);
            CodeRange nextRange = codeRanges.get(i + 1);
            // After the descending sort, next starts at or before curr, so this detects overlap or
            // a shared index. With curr [10,15] and next [5,12], next becomes [5,15] and curr is
            // removed. A next ending at 9 is not merged with a curr starting at 10.
            if (nextRange.getEnd() >= currRange.getStart()) {
                nextRange.setEnd(Math.max(currRange.getEnd(), nextRange.getEnd()));
                codeRanges.remove(i);
                // Step back so the merged range is checked again against the range after it.
                i = Math.max(i - 2, -1);
            }
        }

        // 按照范围从后向前删除
        for (CodeRange range : codeRanges) {
            int start = range.getStart();
            int end = range.getEnd();
            // A range whose end is at or past the buffer length is skipped whole, not trimmed.
            if (start >= 0 && start < strBuf.length() && end >= start && end < strBuf.length()) {
                strBuf.delete(start, end + 1);
            }
        }
    }

    /**
     * Uses the same descending order and inclusive ranges as removeMarkedCode. The size check runs
     * after each range, skipped ones included, so the lower-start ranges left over once the buffer
     * is under 10000 characters are not deleted.
     */
    public static void removeCompressMarkedCode(StringBuilder strBuf, List<CodeRange> codeRanges) {
        // 将codeRanges按照start从大到小排序
        codeRanges.sort(Comparator.comparingInt(CodeRange::getStart).reversed());

        // 当前区间结束位置不超过下一区间起始位置时，保留当前区间并移除下一区间
        for (int i = 0; i < codeRanges.size() - 1; i++) {
            CodeRange currRange = codeRanges.get(i);
            CodeRange nextRange = codeRanges.get(i + 1);
            // With curr [10,10] and next [10,20], curr keeps end 10 and [10,20] is removed. i--
            // then checks curr again against its new neighbour.
            if (currRange.getEnd() <= nextRange.getStart()) {
                currRange.setEnd(Math.min(currRange.getEnd(), nextRange.getEnd()));
                codeRanges.remove(i + 1);
                i--;
            }
        }

        // 按照范围从后向前删除，长度小于10000时停止
        for (CodeRange range : codeRanges) {
            int start = range.getStart();
            int end = range.getEnd();
            if (start >= 0 && start < strBuf.length() && end >= start && end < strBuf.length()) {
                strBuf.delete(start, end + 1);
            }
            if (strBuf.length() < 10000) {
                return;
            }
        }
    }

    /**
     * 移除空行，并保留缩进
     */
    public static String removeExtraNewlines(String input) {
        // 将输入字符串按行分割
        String[] lines = input.split("\n");
        // 使用 StringBuilder 来存储压缩后的结果
        StringBuilder outputBuilder = new StringBuilder();
        // Marks the first non-blank line, not the first line of the input.
        boolean isFirstLine = true;
        // 遍历每一行
        for (String line : lines) {
            String trimmedLine = line.trim();
            // 如果当前行不是空行（包括只包含空白字符的行）
            if (!trimmedLine.isEmpty()) {
                if (isFirstLine) {
                    // 第一行完全不压缩
                    outputBuilder.append(line).append("\n");
                    isFirstLine = false;
                } else {
                    // 从第二行开始，去掉行尾空白字符，保留缩进
                    int leadingSpaces = line.indexOf(line.trim());
                    String indentation = line.substring(0, leadingSpaces);
                    outputBuilder.append(indentation).append(trimmedLine).append("\n");
                }
            }
        }
        // 去掉首尾空白字符
        return outputBuilder.toString().trim();
    }

}

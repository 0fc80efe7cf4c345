/*
 * Targets methods whose doc comment contains @param or @return and picks a random description span
 * inside it to fill. parseDivideByte gathers candidate ranges, measured within the comment text,
 * for each @param description and for the first @return description. It shuffles them, keeps the
 * chosen range's end in end and returns its start, both shifted by the comment node's start byte.
 * getEndByte returns that stored end, so it reflects the last parseDivideByte that found a range;
 * with none found, -1 is returned and end is left as it was.
 */
package com.evtanix.codes.match;

import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>方法注释中有@param/@return, 在其说明处进行填充</p>
 */
public class MethodCommentInnerStrategy extends AbstractMatchStrategy {

    /**
     * Absolute end of the last chosen range; null until a parseDivideByte call finds one.
     */
    private Integer end;

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        String methodComment = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getCommentNode());
        List<CodeRange> codeList = new ArrayList<>();
        getParamInfill(methodComment, codeList);
        getReturnInfill(methodComment, codeList);
        Collections.shuffle(codeList);
        if (codeList.size() == 0) {
            return -1;
        }
        end = methodInfo.getCommentNode().getStartByte() + codeList.get(0).getEnd();
        return methodInfo.getCommentNode().getStartByte() + codeList.get(0).getStart();
    }

    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        if (methodInfo.getCommentNode() != null) {
            String methodComment = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getCommentNode());
            return methodComment.contains("@param") || methodComment.contains("@return");
        }
        return false;
    }

    @Override
    public int getEndByte() {
        return end;
    }

    @Override
    public RuleType type() {
        return null;
    }

    private void getParamInfill(String methodComment, List<CodeRange> codeList) {
        String paramTag = "@param";
        int startIndex = methodComment.indexOf(paramTag);
        while (startIndex != -1) {
            // Both stay 0 unless a description is found, so a tag with no description fails the
            // start < end test and adds nothing. A newline before the name, or a name directly
            // followed by the next tag, also leaves no range.
            int start = 0;
            int end = 0;
            int i = startIndex;
            for (; i < methodComment.length(); i++) {
                if (methodComment.charAt(i) == ' ') {
                    // 找到变量名
                    int j = i;
                    for (; j < methodComment.length(); j++) {
                        if (methodComment.charAt(j) == '\n') {
                            break;
                        }
                        if (methodComment.charAt(j) == ' ') {
                            continue;
                        }
                        // 找到变量名的结束位置
                        for (; j < methodComment.length(); j++) {
                            if (methodComment.charAt(j) == ' ') {
                                break;
                            }
                        }
                        // 找到变量名的解释开始位置
                        for (; j < methodComment.length(); j++) {
                            if (methodComment.charAt(j) == ' ') {
                                // 找到第一个不是空格的位置
                                continue;
                            } else {
                                break;
                            }
                        }
                        int k = j;
                        if (k >= methodComment.length()) {
                            break;
                        }
                        // 找到变量名的解释结束位置
                        start += k;
                        int shift = 0;
                        for (int l = k; l < methodComment.length(); l++) {
                            char tmp = methodComment.charAt(l);
                            if (tmp == '\n') {
                                shift = l;
                            }
                            // A tag starts with '@' outside an inline {@...} tag; the comment ends at "*/".
                            if ((tmp == '@' && methodComment.charAt(l - 1) != '{') || (tmp == '/' && methodComment.charAt(l - 1) == '*')) {
                                end += shift;
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
            }
            if (start < end) {
                codeList.add(new CodeRange(start, end));
            }
            // Searching again from one past the current match visits every occurrence of the text
            // @param in the comment.
            startIndex = methodComment.indexOf(paramTag, startIndex + 1);
        }
    }

    private void getReturnInfill(String methodComment, List<CodeRange> codeList) {
        String returnTag = "@return";
        int startIndex = methodComment.indexOf(returnTag);
        if (startIndex == -1) {
            return;
        }

        int returnStart = 0;
        int returnEnd = 0;
        for (int i = startIndex; i < methodComment.length(); i++) {
            if (methodComment.charAt(i) == ' ') {
                // 找到返回值
                returnStart += i + 1;
                int shift = 0;
                for (int j = i; j < methodComment.length(); j++) {
                    if (methodComment.charAt(j) == '\n') {
                        String trimResult = methodComment.substring(returnStart, j);
                        // If the text from the description start to any newline is blank, as in
                        // '@return \n', the range is dropped.
                        if (trimResult.trim().isEmpty()) {
                            returnEnd = 0;
                            break;
                        }
                    }
                    if (methodComment.charAt(j) == '\n') {
                        shift = j;
                    }
                    if ((methodComment.charAt(j) == '@' && methodComment.charAt(j - 1) != '{') || (methodComment.charAt(j) == '/' && methodComment.charAt(j - 1) == '*')) {
                        returnEnd += shift;
                        break;
                    }
                }
                break;
            }
        }
        if (returnStart < returnEnd) {
            codeList.add(new CodeRange(returnStart, returnEnd));
        }
    }
}

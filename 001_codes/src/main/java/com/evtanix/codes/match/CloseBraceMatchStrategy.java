/*
 * Picks closing braces inside a method body in random order and splits at the first non-whitespace
 * character after one of them. A brace is rejected when that character begins another '}', catch
 * or else. isMatch keeps the chosen offset in divideByte and parseDivideByte returns it, so
 * isMatch must succeed first.
 */
package com.evtanix.codes.match;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.MethodInfo;

import java.util.Collections;
import java.util.List;

/**
 * <p>规则11: 在方法内某个右括号之后的第一个语句处分割（跳过 }、catch、else）</p>
 */
public class CloseBraceMatchStrategy extends AbstractMatchStrategy {

    private int divideByte;

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        return divideByte;
    }


    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        Node blockNode = methodInfo.getBlockNode();
        List<Node> closeBraceNodes = treeSitterClient.getAllDescendantByTypes(blockNode, TsNodeTypeEnum.CLOSE_BRACE.getName());
        // Shuffling lets any qualifying brace be picked, not always the first one in the block.
        Collections.shuffle(closeBraceNodes);
        int methodEndByte = blockNode.getEndByte();
        for (Node closeBraceNode : closeBraceNodes) {
            // Starts on the brace itself, so the first character read is the one right after it.
            int endByte = closeBraceNode.getEndByte() - 1;
            // Scans forward from the brace past spaces, carriage returns, newlines and tabs, up to
            // the method's own closing brace.
            while (endByte < methodEndByte - 1) {
                endByte++;
                char c = fileInfo.getSource().charAt(endByte);
                if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
                    continue;
                }
                // A brace followed only by whitespace up to the method's end, or by '}', catch or
                // else, yields nothing, and the next brace is tried. Both word checks first
                // require more than five characters to remain in the source.
                if (c == '}' || (fileInfo.getSource().length() > endByte + 5 && fileInfo.getSource().substring(endByte, endByte + 5).equals("catch")) || (fileInfo.getSource().length() > endByte + 5 && fileInfo.getSource().substring(endByte, endByte + 4).equals("else"))) {
                    break;
                }
                // For if (x) { a(); }\n  b(); the offset lands on the b.
                divideByte = endByte;
                return true;
            }
        }
        return false;
    }

    @Override
    public RuleType type() {
        return RuleType.ELEVEN_CLOSE_BRACE;
    }
}

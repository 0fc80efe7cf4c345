/*
 * Matches any method with a comment node attached and splits one byte before the method node
 * begins; a method starting at byte 240 gives 239, the character just ahead of its declaration.
 */
package com.evtanix.codes.match;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.node.MethodInfo;

/**
 * <p>规则2: 方法存在注释</p>
 */
public class MethodCommentMatchStrategy extends AbstractMatchStrategy {

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        return methodInfo.getNode().getStartByte() - 1;
    }

    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        // 存在方法注释
        return methodInfo.getCommentNode() != null;
    }

    @Override
    public RuleType type() {
        return RuleType.TWO_METHOD_COMMENT;
    }
}

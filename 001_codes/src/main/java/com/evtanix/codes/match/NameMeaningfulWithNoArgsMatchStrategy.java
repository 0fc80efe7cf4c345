/*
 * Matches methods with an empty parameter list and splits just after the body's opening brace.
 */
package com.evtanix.codes.match;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.node.MethodInfo;

/**
 * <p>规则4: 方法没有参数（参数列表只有括号），在方法体开头处分割</p>
 */
public class NameMeaningfulWithNoArgsMatchStrategy extends AbstractMatchStrategy {


    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        return methodInfo.getBlockNode().getStartByte() + 1;
    }

    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        // An empty list has only the '(' and ')' children; each parameter adds at least one more,
        // so only () gives exactly two.
        return methodInfo.getFormalParametersNode().getChildCount() == 2;
    }

    @Override
    public RuleType type() {
        return RuleType.FOUR_NO_ARG_SIMPLE_NAME;
    }
}

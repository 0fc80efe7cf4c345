/*
 * Matches methods with no parameter node, or with one of exactly two children, an empty '()'. The
 * split goes one byte before the body's second child, or before its only child.
 */
package com.evtanix.codes.match.impl;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.node.PyMethodInfo;
import com.evtanix.codes.enums.RuleTypeEnum;
import com.evtanix.codes.match.FunctionMatchStrategy;

/**
 * 清晰名称-无参数，返回参数匹配策略
 *
 */
public class NameMeaningfulWithNoArgsMatchStrategy implements FunctionMatchStrategy {

    @Override
    public int findMatchIndex(FileInfo fileInfo, PyMethodInfo methodInfo) {
        // Any child beyond the two parentheses rules the method out.
        if (methodInfo.getFormalParametersNode() != null
                && methodInfo.getFormalParametersNode().getChildCount() != 2) {
            return -1;
        }
        // Before the second statement of the body, or before the only one.
        return methodInfo.getBlockNode().getChild(Math.min(1, methodInfo.getBlockNode().getChildCount() - 1)).getStartByte() - 1;
    }

    @Override
    public RuleTypeEnum type() {
        return RuleTypeEnum.NO_ARG_SIMPLE_NAME;
    }
}

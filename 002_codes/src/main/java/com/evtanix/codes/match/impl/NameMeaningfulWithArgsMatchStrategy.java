/*
 * Matches methods whose parameter node has other than two children, which for a parameter list
 * means something besides the two parentheses. The split is placed one byte before the body's
 * second child.
 */
package com.evtanix.codes.match.impl;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.node.PyMethodInfo;
import com.evtanix.codes.enums.RuleTypeEnum;
import com.evtanix.codes.match.FunctionMatchStrategy;

/**
 * 清晰名称-有参数，返回参数匹配策略
 *
 */
public class NameMeaningfulWithArgsMatchStrategy implements FunctionMatchStrategy {

    @Override
    public int findMatchIndex(FileInfo fileInfo, PyMethodInfo methodInfo) {
        if (methodInfo.getFormalParametersNode() != null
                && methodInfo.getFormalParametersNode().getChildCount() != 2) {
            // Uses the body's second child; e.g. one starting at byte 210 gives 209.
            return methodInfo.getBlockNode().getChild(1).getStartByte() - 1;
        }
        return -1;
    }

    @Override
    public RuleTypeEnum type() {
        return RuleTypeEnum.ARG_SIMPLE_NAME;
    }
}

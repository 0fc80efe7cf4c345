/*
 * Matches methods whose parameter list has at least one formal_parameter child, and splits just
 * after the opening brace of the body.
 */
package com.evtanix.codes.match;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.MethodInfo;

/**
 * <p>规则5: 方法有参数，在方法体开头处分割</p>
 */
public class NameMeaningfulWithArgsMatchStrategy extends AbstractMatchStrategy {

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        // Adding 1 steps past the '{', so a block starting at byte 80 splits at 81.
        return methodInfo.getBlockNode().getStartByte() + 1;
    }

    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        // Only the method's own parameter list counts.
        return !treeSitterClient.getAllChildNodeByTypes(methodInfo.getFormalParametersNode(),
                TsNodeTypeEnum.FORMAL_PARAMETER.getName()).isEmpty();
    }

    @Override
    public RuleType type() {
        return RuleType.FIVE_ARG_SIMPLE_NAME;
    }
}

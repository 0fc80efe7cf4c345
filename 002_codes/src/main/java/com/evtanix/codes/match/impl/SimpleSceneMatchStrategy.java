/*
 * Treats a method as simple when its body block has at most two children and
 * complexNodeAnalysisService reports no complex code in it. The split then goes just before the
 * body's second child, or before its only one.
 */
package com.evtanix.codes.match.impl;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.node.PyMethodInfo;
import com.evtanix.codes.enums.RuleTypeEnum;
import com.evtanix.codes.interfaces.ComplexNodeAnalysisService;
import com.evtanix.codes.match.FunctionMatchStrategy;

public class SimpleSceneMatchStrategy implements FunctionMatchStrategy {
    private final ComplexNodeAnalysisService complexNodeAnalysisService;

    public SimpleSceneMatchStrategy(ComplexNodeAnalysisService complexNodeAnalysisService) {
        this.complexNodeAnalysisService = complexNodeAnalysisService;
    }

    @Override
    public int findMatchIndex(FileInfo fileInfo, PyMethodInfo functionInfo) {
        // Both tests must hold. E.g. a two-statement body whose second statement starts at byte
        // 300 gives 299, while a third statement or any complex node gives -1.
        if (functionInfo.getBlockNode().getChildCount() <= 2
                && complexNodeAnalysisService
                        .getAllComplexCode(functionInfo.getBlockNode())
                        .isEmpty()) {
            // Before the second statement, or before the only one.
            return functionInfo.getBlockNode().getChild(Math.min(1, functionInfo.getBlockNode().getChildCount() - 1)).getStartByte() - 1;
        }
        return -1;
    }

    @Override
    public RuleTypeEnum type() {
        return RuleTypeEnum.SIMPLE_SCENE;
    }
}

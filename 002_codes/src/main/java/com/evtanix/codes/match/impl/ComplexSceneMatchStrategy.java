/*
 * Places the split one byte before the second complex code node that complexNodeAnalysisService
 * reports for the method body.
 */
package com.evtanix.codes.match.impl;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.node.PyMethodInfo;
import com.evtanix.codes.enums.RuleTypeEnum;
import com.evtanix.codes.interfaces.ComplexNodeAnalysisService;
import com.evtanix.codes.match.FunctionMatchStrategy;

import java.util.List;

/**
 * 复杂场景匹配策略
 *
 */
public class ComplexSceneMatchStrategy implements FunctionMatchStrategy {
    private final ComplexNodeAnalysisService complexNodeAnalysisService;


    public ComplexSceneMatchStrategy(ComplexNodeAnalysisService complexNodeAnalysisService) {
        this.complexNodeAnalysisService = complexNodeAnalysisService;
    }

    @Override
    public int findMatchIndex(FileInfo fileInfo, PyMethodInfo methodInfo) {
        List<Node> complexCodeList =
                complexNodeAnalysisService.getAllComplexCode(methodInfo.getBlockNode());
        // Fewer than two complex nodes gives -1, and the first node is passed over. E.g. with
        // nodes starting at bytes 40 and 95, the result is 94.
        if (complexCodeList.size() >= 2) {
            return complexCodeList.get(1).getStartByte() - 1;
        }
        return -1;
    }

    @Override
    public RuleTypeEnum type() {
        return RuleTypeEnum.COMPLEX_SCENE;
    }
}

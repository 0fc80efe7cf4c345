/*
 * Decides whether a method is simple enough to split as one scene, and where the split goes.
 * isMatch requires zero complex nodes from the injected ComplexNodeAnalysisService and at most two
 * method invocations, which it counts with the inherited treeSitterClient. parseDivideByte then
 * places the split just inside the method body.
 */
package com.evtanix.codes.match;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.interfaces.ComplexNodeAnalysisService;

/**
 * 分割的策略
 * 1、方法内不能包含复杂节点（条件分支、循环、异常处理等）
 * 2、方法调用次数不超过2时，认为代码整体较为简单，应该进行分割
 */
public class SimpleSceneMatchStrategy extends AbstractMatchStrategy {

    private final ComplexNodeAnalysisService complexNodeAnalysisService;


    public SimpleSceneMatchStrategy(ComplexNodeAnalysisService complexNodeAnalysisService) {
        this.complexNodeAnalysisService = complexNodeAnalysisService;
    }


    /**
     * Example: a body whose opening brace sits at byte 120 yields 121, the first byte after the
     * brace.
     */
    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        // 返回的是block起始花括号之后的位置
        return methodInfo.getBlockNode().getStartByte() + 1;
    }

    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        // 复杂节点的数量
        int codeComplexNum = complexNodeAnalysisService.getAllComplexCode(methodInfo.getNode()).size();
        // 获取所有的方法调用次数
        int methodCallTimes = treeSitterClient.getAllDescendantByTypes(methodInfo.getNode(), TsNodeTypeEnum.METHOD_INVOCATION.getName()).size();
        // Example: no complex nodes with two calls gives true, while one if statement or a third
        // call gives false.
        return codeComplexNum == 0 && methodCallTimes <= 2;
    }

    @Override
    public RuleType type() {
        return RuleType.ONE_SINGLE_SCENE;
    }
}

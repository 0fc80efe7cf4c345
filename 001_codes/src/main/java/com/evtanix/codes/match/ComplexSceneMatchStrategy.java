/*
 * Matches methods whose body holds at least TsConst.COMPLEX_NUM nodes reported as complex by the
 * injected ComplexNodeAnalysisService. The split goes at the first descendant node starting
 * between 50% and 80% of the way through the body text. isMatch and parseDivideByte share no
 * state, so either can be called alone.
 */
package com.evtanix.codes.match;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.constant.TsConst;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.interfaces.ComplexNodeAnalysisService;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.List;

/**
 * <p>复杂逻辑</p>
 * 方法中逻辑复杂的代码不少于3处时匹配，在方法体中相对位置50%~80%处的节点增加注入点
 */
public class ComplexSceneMatchStrategy extends AbstractMatchStrategy {

    private final ComplexNodeAnalysisService complexNodeAnalysisService;

    public ComplexSceneMatchStrategy(ComplexNodeAnalysisService complexNodeAnalysisService) {
        this.complexNodeAnalysisService = complexNodeAnalysisService;
    }

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        String methodText = TsNodeUtil.getNodeText(fileInfo.getSource(), methodInfo.getBlockNode());
        // 寻找方法体中起始位置在50%~80%之间的第一个节点
        // 将注入点插入到这里
        List<Node> nodeList = treeSitterClient.getAllDescendantNode(methodInfo.getBlockNode());
        for (Node node : nodeList) {
            // Position is the node's offset from the block start divided by the block's text
            // length. In a 200-character body, a node starting 120 characters in gives 0.6 and is
            // chosen; -1 is returned when no node falls in the range.
            float position = (float) (node.getStartByte() - methodInfo.getBlockNode().getStartByte()) / methodText.length();
            if (position <= 0.8 && position >= 0.5) {
                return node.getStartByte();
            }
        }
        return -1;
    }

    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        List<Node> complexCodeList = complexNodeAnalysisService.getAllComplexChildCode(methodInfo.getBlockNode());
        return complexCodeList.size() >= TsConst.COMPLEX_NUM;
    }


    @Override
    public RuleType type() {
        return RuleType.SIX_COMPLEX_BODY;
    }
}

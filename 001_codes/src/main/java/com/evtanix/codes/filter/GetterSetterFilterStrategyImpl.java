/*
 * Picks out short getter- and setter-like methods in a Java source and returns their byte ranges.
 * Every method_declaration is visited and its first identifier child is read as the name. A method
 * is kept when its text spans at most three lines and its name begins with "get" or "set". The
 * strBuf argument is not read.
 */
package com.evtanix.codes.filter;

import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;

import cn.hutool.core.text.CharSequenceUtil;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.interfaces.FilterStrategy;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * get/set 方法整理
 */
public class GetterSetterFilterStrategyImpl implements FilterStrategy {

    private final TreeSitterClient treeSitterClient;

    public GetterSetterFilterStrategyImpl(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    @Override
    public List<CodeRange> filterSource(String source, StringBuilder strBuf) {
        List<CodeRange> codeRanges = new ArrayList<>();
        try (Tree tree = treeSitterClient.getTree(source)) {
            Node root = tree.getRootNode();
            List<Node> methodNodes = treeSitterClient.getAllDescendantByTypes(root, TsNodeTypeEnum.METHOD_DECLARATION.getName());
            for (Node methodNode: methodNodes) {
                Node methodNameNode = treeSitterClient.getFirstChildNodeByTypes(methodNode, TsNodeTypeEnum.IDENTIFIER.getName());
                if (methodNameNode == null) {
                    continue;
                }
                String methodNameString = TsNodeUtil.getNodeText(source, methodNameNode);
                String methodNodeString = TsNodeUtil.getNodeText(source, methodNode);
                // Counts newline characters in the method's text, e.g. "int getA() {\n return
                // a;\n}" has 2, which passes the <= 2 test.
                int lineCnt = CharSequenceUtil.count(methodNodeString, "\n");
                // The prefix test is case-sensitive and matches any name beginning with those
                // letters, such as "settle".
                if (lineCnt <= 2 && (methodNameString.startsWith("get") || methodNameString.startsWith("set"))) {
                    CodeRange codeRange = new CodeRange(methodNode.getStartByte(), methodNode.getEndByte());
                    codeRanges.add(codeRange);
                }
            }
        }
        return codeRanges;
    }
}

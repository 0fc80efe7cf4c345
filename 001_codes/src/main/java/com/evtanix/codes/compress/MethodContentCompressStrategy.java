/*
 * Returns the byte range of each method's body block, so signatures stay and the braces plus
 * everything between them are covered. Methods with no block child, such as abstract ones, add
 * nothing.
 */
package com.evtanix.codes.compress;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.interfaces.CompressStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * remove the inner of method block
 *
 */
public class MethodContentCompressStrategy implements CompressStrategy {

    private final TreeSitterClient treeSitterClient;
    public MethodContentCompressStrategy(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    @Override
    public List<CodeRange> compressSource(FileInfo fileInfo) {
        List<CodeRange> codeRanges = new ArrayList<>();
        // method declaration
        Node root = fileInfo.getRoot();
        List<Node> methodDeclarationNodes = treeSitterClient.getAllDescendantByTypes(root, TsNodeTypeEnum.METHOD_DECLARATION.getName());
        for (Node methodNode : methodDeclarationNodes) {
            // block
            List<Node> methodBlocks = treeSitterClient.getAllChildNodeByTypes(methodNode, TsNodeTypeEnum.BLOCK.getName());

            for (Node methodBlock : methodBlocks) {
                CodeRange codeRange = new CodeRange(methodBlock.getStartByte(), methodBlock.getEndByte());
                codeRanges.add(codeRange);
            }

        }
        return codeRanges;
    }
}

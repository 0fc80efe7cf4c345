/*
 * Returns the byte range of each class declared directly in the body of the file's first top-level
 * class. Both the class lookup and the body lookup scan only direct children, so one nesting level
 * is considered.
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
 * remove the inner class if exists
 *
 */
public class InnerClassCompressStrategy implements CompressStrategy {

    private final TreeSitterClient treeSitterClient;
    public InnerClassCompressStrategy(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    @Override
    public List<CodeRange> compressSource(FileInfo fileInfo) {
        List<CodeRange> codeRanges = new ArrayList<>();
        Node root = fileInfo.getRoot();
        // class
        Node classDeclaration = treeSitterClient.getFirstChildNodeByTypes(root, TsNodeTypeEnum.CLASS_DECLARATION.getName());
        if (classDeclaration == null) {
            return codeRanges;
        }
        // Direct children of the class body are scanned, so only classes at that exact level are
        // picked up.
        Node classBody = treeSitterClient.getFirstChildNodeByTypes(classDeclaration, TsNodeTypeEnum.CLASS_BODY.getName());
        // Only the class-declaration type is accepted at this level, and classes nested deeper
        // inside other members are not reached.
        List<Node> innerClassDeclarationList = treeSitterClient.getAllChildNodeByTypes(classBody, TsNodeTypeEnum.CLASS_DECLARATION.getName());
        for (Node clsNode : innerClassDeclarationList) {
            CodeRange codeRange = new CodeRange(clsNode.getStartByte(), clsNode.getEndByte());
            codeRanges.add(codeRange);
        }
        return codeRanges;
    }
}

/*
 * Returns the full byte range of each method declaration in the tree that carries a marker
 * annotation named Deprecated. compressSource gathers method nodes with the client's descendant
 * search and asks hasDeprecatedAnnotation about each one.
 */
package com.evtanix.codes.compress;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.interfaces.CompressStrategy;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * remove the deprecated method
 *
 */
public class DeprecatedCompressStrategy implements CompressStrategy {

    private final TreeSitterClient treeSitterClient;
    public DeprecatedCompressStrategy(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    @Override
    public List<CodeRange> compressSource(FileInfo fileInfo) {
        List<CodeRange> codeRanges = new ArrayList<>();

        Node root = fileInfo.getRoot();
        // The descendant search includes methods of nested classes, and ranges come out shallowest
        // first.
        List<Node> methods = treeSitterClient.getAllDescendantByTypes(root, TsNodeTypeEnum.METHOD_DECLARATION.getName());
        for (Node method : methods) {
            if (hasDeprecatedAnnotation(fileInfo, method)) {
                // The modifiers node is a child of the method node, so this range also covers the
                // annotation, which is removed together with the method.
                CodeRange codeRange = new CodeRange(method.getStartByte(), method.getEndByte());
                codeRanges.add(codeRange);
            }
        }
        return codeRanges;
    }

    private boolean hasDeprecatedAnnotation(FileInfo fileInfo, Node method) {
        // The annotations of a method sit inside its modifiers node.
        Node modifiersNode = treeSitterClient.getFirstChildNodeByTypes(method, TsNodeTypeEnum.MODIFIERS.getName());
        if (modifiersNode == null) {
            return false;
        }
        // Only marker annotations, those written without arguments, are checked, and the name text
        // must equal Deprecated exactly.
        for (Node annotationNode : treeSitterClient.getAllChildNodeByTypes(modifiersNode, TsNodeTypeEnum.MARKER_ANNOTATION.getName())) {
            Node nameNode = treeSitterClient.getFirstChildByFieldName(annotationNode, "name");
            if (Objects.equals(TsNodeUtil.getNodeText(fileInfo.getSource(), nameNode), "Deprecated")) {
                return true;
            }
        }
        return false;
    }
}

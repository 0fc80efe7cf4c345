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
        // Covers nested methods too, since the search is over all descendants.
        List<Node> methods = treeSitterClient.getAllDescendantByTypes(root, TsNodeTypeEnum.METHOD_DECLARATION.getName());
        for (Node method : methods) {
            if (hasDeprecatedAnnotation(fileInfo, method)) {
                CodeRange codeRange = new CodeRange(method.getStartByte(), method.getEndByte());
                codeRanges.add(codeRange);
            }
        }
        return codeRanges;
    }

    private boolean hasDeprecatedAnnotation(FileInfo fileInfo, Node method) {
        // Looks only at the first child that is either a modifiers node or a marker annotation.
        Node annotationNode = treeSitterClient.getFirstChildNodeByTypes(method, TsNodeTypeEnum.MODIFIERS.getName(),
                TsNodeTypeEnum.MARKER_ANNOTATION.getName());
        if (annotationNode == null) {
            return false;
        }
        Node nameNode = treeSitterClient.getFirstChildByFieldName(annotationNode, "name");
        if (nameNode == null) {
            return false;
        }
        String name = TsNodeUtil.getNodeText(fileInfo.getSource(), nameNode);
        // Case-sensitive comparison against the lowercase name.
        return Objects.equals(name, "deprecated");
    }
}

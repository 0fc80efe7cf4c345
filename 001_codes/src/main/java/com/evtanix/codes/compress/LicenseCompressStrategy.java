/*
 * Returns the byte range of each block comment that is a direct child of the root. This covers
 * headers before the package line and comments between top-level declarations. Block comments
 * inside classes or methods are untouched, because only the root's children are scanned.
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
import java.util.regex.Pattern;

/**
 * remove the top-level block comments, such as license headers
 *
 */
public class LicenseCompressStrategy implements CompressStrategy {

    private final TreeSitterClient treeSitterClient;
    public LicenseCompressStrategy(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    private static final Pattern PATTERN = Pattern.compile("/\\*.*?@.*?\\*/", Pattern.DOTALL);

    @Override
    public List<CodeRange> compressSource(FileInfo fileInfo) {
        List<CodeRange> codeRanges = new ArrayList<>();
        Node root = fileInfo.getRoot();
        // Each top-level block comment is taken whatever its content, and the list follows source
        // order.
        List<Node> blockCommentList = treeSitterClient.getAllChildNodeByTypes(root, TsNodeTypeEnum.BLOCK_COMMENT.getName());
        for (Node comment : blockCommentList) {
            if (comment != null) {
                CodeRange codeRange = new CodeRange(comment.getStartByte(), comment.getEndByte());
                codeRanges.add(codeRange);
            }
        }
        return codeRanges;
    }
}

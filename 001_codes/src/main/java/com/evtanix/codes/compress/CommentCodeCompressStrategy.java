/*
 * Finds each line comment in the file whose body, parsed on its own, looks like code rather than
 * prose, and returns its byte range. The injected client both searches the file tree and parses
 * each comment body.
 */
package com.evtanix.codes.compress;

import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.interfaces.CompressStrategy;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * detect commented-out code lines and remove them
 *
 */
public class CommentCodeCompressStrategy implements CompressStrategy {

    private final TreeSitterClient treeSitterClient;
    public CommentCodeCompressStrategy(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }


    @Override
    public List<CodeRange> compressSource(FileInfo fileInfo) {
        List<CodeRange> codeRanges = new ArrayList<>();
        // Searches the whole tree, not only method bodies. With no line comments at all, this
        // returns null rather than an empty list.
        List<Node> lineCommentNodes = treeSitterClient.getAllDescendantByTypes(fileInfo.getRoot(), TsNodeTypeEnum.LINE_COMMENT.getName());
        if (lineCommentNodes.isEmpty()) {
            return null;
        }
        List<Node> codeCommentNodes = new ArrayList<>();
        for (Node lineCommentNode : lineCommentNodes) {
            String lineCommentCode = TsNodeUtil.getNodeText(fileInfo.getSource(), lineCommentNode);
            // Drops the first two characters, the comment marker, so only the body is parsed; "//
            // foo();" becomes " foo();".
            lineCommentCode = lineCommentCode.substring(2);
            Tree lineCommentTree = treeSitterClient.getTree(lineCommentCode);
            // A comment counts as code when its body parses to an empty tree, when the first
            // top-level node is not ERROR, or when the body contains a brace.
            if (lineCommentTree.getRootNode().getChildCount() == 0 || !lineCommentTree.getRootNode().getChild(0).getType().equals(TsNodeTypeEnum.ERROR.getName()) || lineCommentCode.contains("{") || lineCommentCode.contains("}")) {
                codeCommentNodes.add(lineCommentNode);
            }
            // Each temporary tree is closed right after the check to release its native memory.
            lineCommentTree.close();
        }
        if (codeCommentNodes.isEmpty()) {
            return null;
        }
        for (Node node : codeCommentNodes) {
            CodeRange codeRange = new CodeRange(node.getStartByte(), node.getEndByte());
            codeRanges.add(codeRange);
        }

        return codeRanges;
    }
}

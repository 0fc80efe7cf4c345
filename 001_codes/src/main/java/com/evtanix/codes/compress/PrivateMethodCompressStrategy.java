/*
 * Walks the whole tree breadth-first and returns the range of each method declaration whose
 * modifiers include private. It also returns the block comment visited just before such a method.
 * The walk is written inline rather than using the client's traverse, because it needs the node
 * visited just before.
 */
package com.evtanix.codes.compress;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.interfaces.CompressStrategy;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * remove the private method
 *
 */
public class PrivateMethodCompressStrategy implements CompressStrategy {

    private final TreeSitterClient treeSitterClient;
    public PrivateMethodCompressStrategy(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    @Override
    public List<CodeRange> compressSource(FileInfo fileInfo) {
        List<CodeRange> codeRanges = new ArrayList<>();
        Node root = fileInfo.getRoot();
        if (root == null) {
            return codeRanges;
        }
        // traverse
        Queue<Node> queue = new ArrayDeque<>();
        queue.add(root);
        // Siblings are queued together, so for a method that is not its parent's first child this
        // is the preceding sibling, such as a Javadoc block just above it.
        Node previousNode = null;
        while (!queue.isEmpty()) {
            Node curNode = queue.poll();
            if (curNode == null) {
                break;
            }
            if (curNode.getType().equals(TsNodeTypeEnum.METHOD_DECLARATION.getName())) {
                Node modifier = treeSitterClient.getFirstChildNodeByTypes(curNode, TsNodeTypeEnum.MODIFIERS.getName());
                // Only a private keyword among the modifiers counts; methods without modifiers are
                // still expanded.
                boolean privateModifier = modifier != null
                        && treeSitterClient.getFirstChildNodeByTypes(modifier, TsNodeTypeEnum.PRIVATE.getName()) != null;
                if (privateModifier) {
                    // Only a block comment is paired with the method; a preceding line comment
                    // stays in place.
                    if (previousNode != null && previousNode.getType().equals(TsNodeTypeEnum.BLOCK_COMMENT.getName())) {
                        CodeRange codeRangeComment = new CodeRange(previousNode.getStartByte(), previousNode.getEndByte());
                        codeRanges.add(codeRangeComment);
                    }
                    CodeRange codeRange = new CodeRange(curNode.getStartByte(), curNode.getEndByte());
                    codeRanges.add(codeRange);
                }
            }
            // Children of private methods are still queued, so private methods of classes nested
            // inside them are reported too. Their ranges lie inside the outer method's range.
            previousNode = curNode;
            int childCnt = curNode.getChildCount();
            for (int i = 0; i < childCnt; i++) {
                Node childNode = curNode.getChild(i);
                queue.offer(childNode);
            }
        }
        return codeRanges;
    }
}

/*
 * Finds a license header. Only the first comment under the root is checked, taking whatever
 * getFirstChildNodeByTypes returns. That comment's range is returned when its text contains
 * "License", matched case-sensitively. Otherwise the list is empty. Unlike CommentFilterImpl, the
 * range end is the node's end byte with no adjustment.
 */
package com.evtanix.codes.filter;

import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.enums.NodeTypeEnum;
import com.evtanix.codes.interfaces.FilterStrategy;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.List;

public class LicenseFilterImpl implements FilterStrategy {

    private final TreeSitterClient treeSitterClient;

    public LicenseFilterImpl(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
    }

    /**
     * Filter out license description
     *
     * @param source source
     * @return ranges of the license comment
     */
    @Override
    public List<CodeRange> filterSource(String source, StringBuilder strBuf) {
        List<CodeRange> codeRangeList = new ArrayList<>();
        try (Tree tree = treeSitterClient.getTree(source)) {
            // Null when the root has no matching comment; a comment found later in the file is not
            // checked.
            Node node = treeSitterClient.getFirstChildNodeByTypes(tree.getRootNode(), NodeTypeEnum.COMMENT.getName());
            if (node != null && TsNodeUtil.getNodeText(source, node).contains("License")) {
                // At most one range is ever added.
                codeRangeList.add(new CodeRange(node.getStartByte(), node.getEndByte()));
            }
        }
        return codeRangeList;
    }
}

/*
 * Finds a node that starts exactly at matchIndex, then climbs its ancestors. At each ancestor it
 * looks at the next sibling, and the first sibling that is not "}" becomes the split point. The
 * infill runs from that sibling's start to the first unbalanced closing bracket after it, with the
 * surrounding text as prefix and suffix. Null is returned in four cases: no node starts at
 * matchIndex, a method declaration is reached while climbing, no sibling is found, or the infill
 * is blank.
 */
package com.evtanix.codes.splitter;

import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;
import ai.serenade.treesitter.TreeCursor;

import com.evtanix.codes.entity.TripleData;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.util.JavaCodeUtil;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.Objects;

/**
 * 内联补全数据划分2
 */
public class SecondInlineTripleDataSplitter extends JavaTripleDataSplitter {

    @Override
    public TripleData split(String source, int matchIndex) {
        try (Tree tree = treeSitterClient.getTree(source)) {
            Node rootNode = tree.getRootNode();
            // 遍历树找到起始节点为matchIndex的节点
            Node outsideNode = null;
            try (TreeCursor treeCursor = rootNode.walk()) {
                boolean gotoNode = treeSitterClient.traverseWithTreeCursor(treeCursor, curTreeCursor -> {
                    Node curNode = curTreeCursor.getCurrentNode();
                    return curNode.getStartByte() == matchIndex;
                });
                if (!gotoNode) {
                    return null;
                }
                // 定位到最近的一个兄弟节点
                while (treeCursor.gotoParent()) {
                    if (Objects.equals(treeCursor.getCurrentNode().getType(), TsNodeTypeEnum.METHOD_DECLARATION.getName())) {
                        // The method check runs before any sibling move, so the sibling of a
                        // method declaration or anything above it is never used.
                        return null;
                    }
                    if (treeCursor.gotoNextSibling()) {
                        Node currentNode = treeCursor.getCurrentNode();
                        if (Objects.equals(currentNode.getType(), "}")) {
                            // After stepping onto "}", the next gotoParent climbs from there,
                            // which continues one level above the ancestor just tried.
                            continue;
                        }
                        outsideNode = treeCursor.getCurrentNode();
                        break;
                    }
                }
            }

            if (outsideNode == null) {
                return null;
            }
            // 划分点应该在此兄弟节点的开始位置
            int splitIndex = outsideNode.getStartByte();
            // When the rest of the source is balanced the check returns -1, so the end becomes
            // splitIndex - 1. For splitIndex 40 this gives getText(source, 40, 39), which is "".
            // The blank check then returns null.
            int splitIndexByStructure = splitIndex + JavaCodeUtil.checkCodeIntegrity(source.substring(splitIndex));
            String infill = TsNodeUtil.getText(source, splitIndex, splitIndexByStructure);
            if (infill.isBlank()) {
                return null;
            }
            // getText returns "" for out-of-range bounds instead of throwing.
            String prefix = TsNodeUtil.getText(source, 0, splitIndex);
            String suffix = TsNodeUtil.getText(source, splitIndexByStructure, source.length());

            TripleData result = new TripleData();
            result.setPrefix(prefix);
            result.setInfill(infill);
            result.setSuffix(suffix);
            standardResult(result);

            return result;
        }
    }

}

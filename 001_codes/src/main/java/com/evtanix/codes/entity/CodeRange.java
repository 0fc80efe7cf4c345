/*
 * Pairs a start and end offset, built from two ints or from a tree-sitter node's start and end
 * offsets.
 */
package com.evtanix.codes.entity;

import ai.serenade.treesitter.Node;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 代码区间：起止下标
 */
@Data
@AllArgsConstructor
public class CodeRange {
    private int start;
    private int end;

    public CodeRange(Node node) {
        this(node.getStartByte(), node.getEndByte());
    }
}

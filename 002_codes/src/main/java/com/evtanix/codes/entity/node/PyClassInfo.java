/*
 * Bundles the tree-sitter nodes of one parsed class (comment, modifier, type, name, body) with its
 * source file, each set through Lombok setters.
 */
package com.evtanix.codes.entity.node;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.FileInfo;

import lombok.Data;

@Data
public class PyClassInfo {
    private Node node;
    private Node commentNode;
    private Node modifierNode;
    private Node typeNode;
    private Node identifierNode;
    private Node classBodyNode;
    private FileInfo fileInfo;
}

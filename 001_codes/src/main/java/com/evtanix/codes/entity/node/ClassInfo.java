/*
 * Groups a class's tree-sitter node with its comment, modifier, type, name and body nodes and its
 * FileInfo. Lombok generates the accessors.
 */
package com.evtanix.codes.entity.node;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.FileInfo;

import lombok.Data;

@Data
public class ClassInfo {
    private Node node;
    private Node commentNode;
    private Node modifierNode;
    private Node typeNode;
    private Node identifierNode;
    private Node classBodyNode;

    private FileInfo fileInfo;
}

/*
 * Gathers the tree-sitter nodes of one parsed method and links it to its enclosing class.
 */
package com.evtanix.codes.entity.node;

import ai.serenade.treesitter.Node;

import lombok.Data;

@Data
public class PyMethodInfo {
    private Node node;
    private Node commentNode;
    private Node resultNode;
    private Node identifierNode;
    private Node formalParametersNode;
    private Node blockNode;
    private PyClassInfo pyClassInfo;

    /**
     * Only the whole node is set here; the other parts stay null until their setters run.
     */
    public PyMethodInfo(Node node) {
        this.node = node;
    }
}

/*
 * Groups a method's tree-sitter node with its comment, modifiers, result, name, parameter and body
 * nodes and a ClassInfo reference. Lombok generates the accessors.
 */
package com.evtanix.codes.entity.node;

import ai.serenade.treesitter.Node;

import lombok.Data;

@Data
public class MethodInfo {

    private Node node;

    private Node commentNode;

    private Node modifiersNode;

    private Node resultNode;

    private Node identifierNode;

    private Node formalParametersNode;

    private Node blockNode;

    private ClassInfo classInfo;
}

package com.evtanix.codes.interfaces;

import ai.serenade.treesitter.Node;

import java.util.List;

/**
 * Contract for collecting complex nodes under a method node; calculateComplexity throws unless an
 * implementation overrides it.
 */
public interface ComplexNodeAnalysisService {

    List<Node> getAllComplexCode(Node methodNode);

    List<Node> getAllComplexChildCode(Node methodNode);

    default int calculateComplexity(Node methodNode) {
        throw new RuntimeException();
    }
}

/*
 * Bundles a source file's text with its tree-sitter syntax tree and, optionally, its owning
 * project, so callers can reuse a parsed tree instead of reparsing.
 */
package com.evtanix.codes.entity;

import ai.serenade.treesitter.Node;
import ai.serenade.treesitter.Tree;

/**
 * 文件信息：仅包含源文件信息
 * 文件对应的语法树：treeSitter解析文件的语法树，避免重新解析导致的性能瓶颈
 * 文件所属的项目
 */

public class FileInfo implements AutoCloseable {
    private String path;
    private final String source;
    private Tree tree;
    private ProjectInfo projectInfo;

    public FileInfo(String path, String source, Tree tree, ProjectInfo projectInfo) {
        this.path = path;
        this.source = source;
        this.tree = tree;
        this.projectInfo = projectInfo;
    }

    public FileInfo(String path, String source, Tree tree) {
        this.path = path;
        this.source = source;
        this.tree = tree;
    }

    /**
     * Leaves path and projectInfo null; path can be supplied later through setPath.
     */
    public FileInfo(String source, Tree tree) {
        this.source = source;
        this.tree = tree;
    }


    public Node getRoot() {
        return tree.getRootNode();
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Closes the native tree once and nulls the field, so a second close does nothing; after
     * closing, getRoot throws NullPointerException because tree is null.
     */
    @Override
    public void close() {
        if (tree != null) {
            tree.close();
            tree = null;
        }
    }

    public String getPath() {
        return path;
    }

    public String getSource() {
        return source;
    }

    public Tree getTree() {
        return tree;
    }

    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }
}

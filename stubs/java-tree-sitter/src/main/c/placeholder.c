/* Stand-in: blank placeholder for the native tree-sitter library; the grammars come from the served packages. */
int java_tree_sitter_placeholder(void) { return 0; }

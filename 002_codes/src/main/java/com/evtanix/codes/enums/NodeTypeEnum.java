/*
 * Maps each constant to the exact node-type string that tree-sitter reports for Python, or to a
 * literal token such as "}", "*" or ","; getName returns that string. Callers find nodes by
 * comparing getName() against node types, so the spelling and case must match the grammar exactly.
 * CommentFilterImpl, for example, looks up comment nodes by the COMMENT name and checks reparsed
 * text against ERROR.
 */
package com.evtanix.codes.enums;

/**
 * Python tree-sitter 节点类型的枚举类
 */
public enum NodeTypeEnum {

    // 特殊节点
    ERROR("ERROR"),
    COMMENT("comment"),
    IDENTIFIER("identifier"),
    RETURN_STATEMENT("return_statement"),

    STRING("string"),
    CHAR_LITERAL("char_literal"),

    PARAMETERS("parameters"),
    PARAMETER("parameter"),

    // 定义节点
    FIELD_DECLARATION("field_declaration"),
    CLASS_DEFINITION("class_definition"),
    FUNCTION_DEFINITION("function_definition"),
    BLOCK("block"),

    // 调用表达式
    CALL("call"),
    ARGUMENT_LIST("argument_list"),
    ATTRIBUTE("attribute"),
    EXPRESSION_STATEMENT("expression_statement"),

    // Complex Scene Statement
    DO_STATEMENT("do_statement"),
    TRY_STATEMENT("try_statement"),

    IF_STATEMENT("if_statement"),
    FOR_STATEMENT("for_statement"),
    WHILE_STATEMENT("while_statement"),
    MATCH_STATEMENT("match_statement"),

    /**
     * A literal brace token.
     */
    CLOSE_BRACE("}"),

    IMPORT_FROM_STATEMENT("import_from_statement"),
    IMPORT_STATEMENT("import_statement"),

    // token
    TYPED_DEFAULT_PARAMETER("typed_default_parameter"),
    STAR("*"),
    COMMA(",");

    /**
     * Exact type string used in comparisons. ERROR is upper case while the others are lower case,
     * so neither can be normalised.
     */
    private final String name;

    NodeTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

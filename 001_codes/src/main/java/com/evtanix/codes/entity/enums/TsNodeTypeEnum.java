/*
 * Pairs each constant with a text label, most in snake case, plus a few keywords, the uppercase
 * ERROR and the punctuation tokens "}" and ",". The label is fixed when the constant is built and
 * is read back through getName. Callers get both the Java identifier and the label from one
 * constant.
 */
package com.evtanix.codes.entity.enums;

public enum TsNodeTypeEnum {

    /**
     * ERROR
     */
    ERROR("ERROR"),
    /**
     * type_arguments
     */
    TYPE_ARGUMENTS("type_arguments"),
    /**
     * character_literal
     */
    CHARACTER_LITERAL("character_literal"),
    /**
     * string_literal
     */
    STRING_LITERAL("string_literal"),
    /**
     * import
     */
    IMPORT_DECLARATION("import_declaration"),
    /**
     * class
     */
    CLASS_DECLARATION("class_declaration"),
    /**
     * method
     */
    METHOD_DECLARATION("method_declaration"),
    /**
     * constructor_declaration
     */
    CONSTRUCTOR_DECLARATION("constructor_declaration"),
    /**
     * constructor_body
     */
    CONSTRUCTOR_BODY("constructor_body"),
    /**
     * method_invocation
     */
    METHOD_INVOCATION("method_invocation"),
    /**
     * local_variable_declaration
     */
    LOCAL_VARIABLE_DECLARATION("local_variable_declaration"),
    /**
     * generic_type
     */
    GENERIC_TYPE("generic_type"),
    /**
     * type_identifier
     */
    TYPE_IDENTIFIER("type_identifier"),
    /**
     * identifier
     */
    IDENTIFIER("identifier"),
    /**
     * modifiers
     */
    MODIFIERS("modifiers"),
    /**
     * marker_annotation
     */
    MARKER_ANNOTATION("marker_annotation"),
    /**
     * formal_parameters
     */
    FORMAL_PARAMETERS("formal_parameters"),
    /**
     * formal_parameter
     */
    FORMAL_PARAMETER("formal_parameter"),
    /**
     * line_comment
     */
    LINE_COMMENT("line_comment"),
    /**
     * block_comment
     */
    BLOCK_COMMENT("block_comment"),
    /**
     * block
     */
    BLOCK("block"),
    /**
     * class_body
     */
    CLASS_BODY("class_body"),
    /**
     * field_declaration
     */
    FIELD_DECLARATION("field_declaration"),
    /**
     * try_statement
     */
    TRY_STATEMENT("try_statement"),
    /**
     * if_statement
     */
    IF_STATEMENT("if_statement"),
    /**
     * for_statement
     */
    FOR_STATEMENT("for_statement"),
    /**
     * while_statement
     */
    WHILE_STATEMENT("while_statement"),
    /**
     * do_statement
     */
    DO_STATEMENT("do_statement"),
    /**
     * switch_expression
     */
    SWITCH_EXPRESSION("switch_expression"),
    /**
     * package_declaration
     */
    PACKAGE_DECLARATION("package_declaration"),
    /**
     * scoped_identifier
     */
    SCOPED_IDENTIFIER("scoped_identifier"),
    /**
     * variable_declarator
     */
    VARIABLE_DECLARATOR("variable_declarator"),
    /**
     * argument list
     */
    ARGUMENT_LIST("argument_list"),
    /**
     * field access
     */
    FIELD_ACCESS("field_access"),
    /**
     * object creation expression
     */
    OBJECT_CREATION_EXPRESSION("object_creation_expression"),
    /**
     * }
     */
    CLOSE_BRACE("}"),
    /**
     * ,
     */
    COMMA(","),
    /**
     * superclass
     */
    SUPERCLASS("superclass"),
    /**
     * super_interfaces
     */
    SUPER_INTERFACES("super_interfaces"),
    /**
     * public
     */
    PUBLIC("public"),
    /**
     * private
     */
    PRIVATE("private");

    /**
     * Holds the label passed at construction. This is separate from the built-in name() method,
     * which returns the identifier. For METHOD_DECLARATION, name() gives "METHOD_DECLARATION"
     * while this field holds "method_declaration".
     */
    final String name;

    /**
     * Each constant supplies its label here once, and the final field keeps it unchanged
     * afterwards.
     */
    TsNodeTypeEnum(String name) {
        this.name = name;
    }

    /**
     * Returns the stored label, not the identifier. CLOSE_BRACE returns "}", PUBLIC returns
     * "public", and ERROR returns "ERROR" unchanged in case.
     */
    public String getName() {
        return name;
    }
}

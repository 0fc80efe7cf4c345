/*
 * Pairs each match rule with a numeric code from 1 to 9 and a name. Strategies report their rule
 * through type(), and MethodStrategyMatcher records getName() as a result's template.
 * MULTI_COMMENT's name is "three_multi_comment", so the name does not follow the constant.
 */
package com.evtanix.codes.enums;

public enum RuleTypeEnum {

    SIMPLE_SCENE(1, "simple_scene"),
    MULTI_COMMENT(2, "three_multi_comment"),
    NO_ARG_SIMPLE_NAME(3, "no_arg_simple_name"),
    ARG_SIMPLE_NAME(4, "arg_simple_name"),

    COMPLEX_SCENE(5, "complex_scene"),
    CALL_FUNC_FROM_FILE(6, "call_func_from_file"),
    CLOSE_BRACE(7, "close_brace"),
    BEFORE_LINE_COMMENT(8, "before_line_comment"),

    COMMENT_INNER(9, "inner_comment");

    private final int code;
    private final String name;

    RuleTypeEnum(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

/*
 * Names thirteen rule kinds, each numbered one through thirteen by its name prefix. Only the first
 * constant carries its own description.
 */
package com.evtanix.codes.entity.enums;

/**
 * @描述 规则的类型
 **/
public enum RuleType {
    /**
     * 用comments描述遇到了什么样的场景，并给出合理的解决方法
     */
    ONE_SINGLE_SCENE,
    TWO_METHOD_COMMENT,
    THREE_MULTI_COMMENT,
    FOUR_NO_ARG_SIMPLE_NAME,
    FIVE_ARG_SIMPLE_NAME,
    SIX_COMPLEX_BODY,
    SEVEN_HANDLE_CLASS_FIELD,
    EIGHT_CALL_INTERNAL_METHOD,
    NINE_CALL_METHOD_IN_PROJECT,
    TEN_CALL_METHOD_IN_PACKAGE,
    ELEVEN_CLOSE_BRACE,
    TWELVE_LINE_COMMENT,
    THIRTEEN_BLOCK_COMMENT;
}

/*
 * Shared string keywords and integer limits kept as constants, with no instance state.
 */
package com.evtanix.codes.entity.constant;

public final class TsConst {

    /**
     * The private constructor stops anyone from creating an instance, so the values are only
     * reached statically.
     */
    private TsConst() {
    }

    public static final String THIS = "this";
    public static final String PRIVATE = "private";
    public static final String DEPRECATED = "deprecated";
    public static final int MAX_NUMBER_OF_PROCESSES_AT_ONE_TIME = 100;
    public static final int COMPLEX_NUM = 3;
    public static final int METHOD_NAME_LENGTH = 50;
    public static final int LINE_NUM_COND_ONE = 10;
    public static final int LINE_NUM_COND_TWO = 20;
}

package com.evtanix.codes.entity.enums;

/**
 * @描述 目标长度的区间
 **/
public enum TargetLength {
    /**
     * 小于五
     */
    LESS_THAN_FIVE,
    /**
     * 五到十之间
     */
    FIVE_TO_TEN,
    /**
     * 十到二十之间
     */
    TEN_TO_TWENTY,
    /**
     * 大于二十
     */
    MORE_THAN_TWENTY;

}

/*
 * Holds one change: its start and end as row-column pairs, plus the changed file.
 */
package com.evtanix.codes.entity;

import lombok.Data;

import java.util.List;

@Data
public class CommitInfo {
    /**
     * 变更开始位置：row, column
     */
    List<Integer> start;
    /**
     * 变更结束位置：row, column
     */
    List<Integer> end;
    /**
     * 变更文件信息
     */
    FileInfo fileInfo;

}

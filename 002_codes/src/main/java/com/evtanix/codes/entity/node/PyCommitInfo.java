/*
 * Pairs start and end integer lists with a file, using Lombok-generated accessors.
 */
package com.evtanix.codes.entity.node;

import com.evtanix.codes.entity.FileInfo;

import java.util.List;

import lombok.Data;

@Data
public class PyCommitInfo {
    private List<Integer> start;
    private List<Integer> end;
    private FileInfo fileInfo;
}

/*
 * Lombok-generated accessors hold one project's path, name, file path list, and path-keyed maps to
 * source text and FileInfo.
 */
package com.evtanix.codes.entity;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 项目信息
 * 项目路径
 * 项目名
 * 项目内所有文件的路径列表
 * 项目内所有文件的路径到源文件的映射
 * 项目内所有文件的路径到FileInfo的映射
 */
@Data
public class ProjectInfo {
    private String projectPath;
    private String projectName;
    private List<String> filePathList;
    private Map<String, String> fileMap;
    private Map<String, FileInfo> fileInfoMap;

}

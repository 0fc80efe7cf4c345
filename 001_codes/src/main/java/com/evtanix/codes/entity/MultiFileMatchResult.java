/*
 * Extends a match result with a count of recent files and their path, defaulting to zero and an
 * empty string rather than null.
 */
package com.evtanix.codes.entity;

public class MultiFileMatchResult extends MatchResult {
    //最近文件 数量
    private int recentFileCount = 0;
    //最近文件 路径
    private String recentFile = "";

    public int getRecentFileCount() {
        return recentFileCount;
    }

    public String getRecentFile() {
        return recentFile;
    }

    public void setRecentFileCount(int recentFileCount) {
        this.recentFileCount = recentFileCount;
    }

    public void setRecentFile(String recentFile) {
        this.recentFile = recentFile;
    }

}

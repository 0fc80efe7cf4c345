/*
 * Mutable record of one match: where the data came from, the match index, the file's relative
 * path, the generated template and the class name, each set and read through plain accessors with
 * no checks.
 */
package com.evtanix.codes.entity;

public class MatchResult {

    //该数据匹配自
    private String source;
    //匹配下标
    private int matchIndex;
    //文件相对路径
    private String filePath;

    //生成的模板
    private String template;

    //对应的类名
    private String className;

    public String getSource() {
        return source;
    }

    /**
     * matchIndex is 0 until set; the String fields start as null.
     */
    public int getMatchIndex() {
        return matchIndex;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTemplate() {
        return template;
    }

    public String getClassName() {
        return className;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setMatchIndex(int matchIndex) {
        this.matchIndex = matchIndex;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setClassName(String className) {
        this.className = className;
    }

}

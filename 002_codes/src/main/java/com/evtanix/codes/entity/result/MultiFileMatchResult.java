/*
 * Mutable holder for one match result: a file's path and source text, a match position inside it,
 * the template name, a class name, a call-code string, and context text built from other files
 * along with how many there were. recentFileCount, callCode and recentFile start as 0 and empty
 * strings, so reading them before a set never returns null. source, filePath, template and
 * className start null. MethodStrategyMatcher fills it with the byte position returned by a
 * strategy and that strategy's rule name.
 */
package com.evtanix.codes.entity.result;

public class MultiFileMatchResult {

    private String source;
    private int matchIndex;
    private String filePath;
    private String template;
    private String className;
    private int recentFileCount = 0;
    private String callCode = "";
    private String recentFile = "";

    public String getSource() {
        return source;
    }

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

    public int getRecentFileCount() {
        return recentFileCount;
    }

    public String getCallCode() {
        return callCode;
    }

    public String getRecentFile() {
        return recentFile;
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

    public void setRecentFileCount(int recentFileCount) {
        this.recentFileCount = recentFileCount;
    }

    public void setCallCode(String callCode) {
        this.callCode = callCode;
    }

    public void setRecentFile(String recentFile) {
        this.recentFile = recentFile;
    }
}

/*
 * Carries one fill-in-the-middle sample: prefix, infill and suffix, plus split word, related
 * context, source file path and template. Lombok supplies equals, hashCode and toString over all
 * fields, and standardize moves the infill's edge whitespace onto the neighbouring parts.
 */
package com.evtanix.codes.entity;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@EqualsAndHashCode
@ToString
public class TripleData {

    /**
     * 前中后数据对象
     */

    private String prefix;
    private String splitWord;
    private String infill;
    private String suffix;

    //上下文语境
    private String relevantFile;

    //匹配自该文件
    private String filePath;

    //生成的模板
    private String template;

    /**
     * DOTALL lets the lazy middle group span newlines, while the greedy outer groups take all
     * leading and trailing whitespace; the pattern matches any string, including an empty one.
     */
    private static final Pattern infillPattern = Pattern.compile("^(\\s*)(.*?)(\\s*)$", Pattern.DOTALL);

    /**
     * 规范化
     */
    public void standardize() {
        // infill must be set first, because the default constructor leaves it null and matcher
        // throws NullPointerException on null.
        Matcher infillMatcher = infillPattern.matcher(infill);
        if (infillMatcher.find()) {
            //infill首部空白进prefix，尾部空白进suffix，infill只保留中间部分
            prefix = this.getPrefix() + infillMatcher.group(1);
            infill = infillMatcher.group(2);
            suffix = infillMatcher.group(3) + suffix;
        }
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSplitWord() {
        return splitWord;
    }

    public String getInfill() {
        return infill;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getRelevantFile() {
        return relevantFile;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTemplate() {
        return template;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSplitWord(String splitWord) {
        this.splitWord = splitWord;
    }

    public void setInfill(String infill) {
        this.infill = infill;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setRelevantFile(String relevantFile) {
        this.relevantFile = relevantFile;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * prefix, suffix and relevantFile start empty and splitWord is the two-character string "/n";
     * infill, filePath and template stay null.
     */
    public TripleData() {
        this.prefix = "";
        this.splitWord = "/n";
        this.suffix = "";
        this.relevantFile = "";
    }

}

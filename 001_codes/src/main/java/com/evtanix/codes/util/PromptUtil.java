/*
 * Builds model prompt text. standardizePrompt puts the package line and imports before the code,
 * compresses it as commit code, and heads it with a "<|file_path|>" line built from the package
 * and class names. standardizeRecentFile does the same for each related class source, compressing
 * it as another file and joining the entries with newlines.
 */
package com.evtanix.codes.util;

import ai.serenade.treesitter.Languages;
import ai.serenade.treesitter.Tree;

import com.evtanix.codes.JavaParser;
import com.evtanix.codes.TreeSitterClient;

import java.util.Set;

/**
 * 提示工具类
 */
public class PromptUtil {

    private static final TreeSitterClient treeSitterClient = TreeSitterClient.getInstance(Languages::java);

    private PromptUtil() {

    }

    public static String standardizePrompt(String prompt, String packageName, String className, String importString) {
        // 加上当前包名和相关导包语句
        prompt = String.format("package %s;%n%s%s", packageName, importString, prompt);
        // Commit代码压缩
        prompt = JavaCompressUtil.compressCommitPrompt(prompt);
        // 显式声明相对路径
        String filePath = packageName + "." + className;
        // Every dot becomes "/": package "com.a.b" and class "Foo" give "com/a/b/Foo", so the
        // header reads "<|file_path|>com/a/b/Foo.java".
        filePath = filePath.replace(".", "/");
        prompt = String.format("<|file_path|>%s.java%n%s", filePath, prompt);
        return prompt;
    }

    public static String standardizeRecentFile(Set<String> callClassSource) {
        JavaParser javaParser = new JavaParser();
        String callClass = "";
        // Entries appear in the Set's iteration order.
        for (String s : callClassSource) {
            Tree tree = treeSitterClient.getTree(s);
            String callClassPackageName = javaParser.parsePackageName(s, tree);
            String callClassName = javaParser.parseClassName(s, tree);
            // The tree is closed as soon as the package and class names are read, before the
            // source is compressed.
            tree.close();
            String callClassFilePath = callClassPackageName + "." + callClassName;
            callClassFilePath = callClassFilePath.replace(".", "/");
            s = JavaCompressUtil.compressOtherFile(s);
            // The first entry has no leading newline, so the result does not start with a blank
            // line. An empty set returns "".
            if (callClass.equals("")) {
                callClass += ("<|file_path|>" + callClassFilePath + ".java\n" + s);
            } else {
                callClass += "\n<|file_path|>" + callClassFilePath + ".java\n" + s;
            }
        }

        return callClass;
    }

}

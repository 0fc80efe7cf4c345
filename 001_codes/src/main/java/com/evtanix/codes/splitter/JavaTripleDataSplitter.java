/*
 * Shared base for the Java splitters. It provides the split-node type list, one Java tree-sitter
 * client and standardResult, which each subclass calls after filling the three parts.
 * standardResult cuts the infill at its first unbalanced closing bracket and moves the rest to the
 * front of the suffix. It then calls TripleData.standardize.
 */
package com.evtanix.codes.splitter;

import ai.serenade.treesitter.Languages;

import com.google.common.collect.Lists;
import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.TripleData;
import com.evtanix.codes.interfaces.TripleDataSplitter;
import com.evtanix.codes.util.JavaCodeUtil;

import java.util.List;

/**
 * Java数据划分抽象类
 */
public abstract class JavaTripleDataSplitter implements TripleDataSplitter {

    /**
     * Order matters: InlineTripleDataSplitter sorts candidate nodes by their index in this list,
     * so entries nearer the start are tried first.
     */
    public static final List<String> splitNodeTypeList = Lists.newArrayList(
            "%=", "*=", "/=", "-=", "%",
            "while", "<=", "|", "&", "+=",
            "/", ">=", "for", ">", "*",
            "instanceof", "<", "||", "!", "+",
            "?", "&&", "->", "-", "[",
            ":", "!=", "::", "==", "if",
            "{", "=",

            // 类型节点及左括号处的划分方式
            "boolean_type", "floating_point_type", "generic_type", "integral_type", "scoped_type_identifier",
            "type_identifier", "void_type", "("
    );

    /**
     * Static, so all subclasses share one Java client.
     */
    protected static final TreeSitterClient treeSitterClient = TreeSitterClient.getInstance(Languages::java);

    protected static void standardResult(TripleData result) {
        String infill = result.getInfill();
        String prefix = result.getPrefix();
        String suffix = result.getSuffix();
        // 修复其中的不完整代码结构
        int index = JavaCodeUtil.checkCodeIntegrity(infill);
        // For infill "a(b)) + c" the check returns 4, the second ")". The infill becomes "a(b)"
        // and the suffix gains ") + c" in front. The prefix is unchanged.
        if (index != -1) {
            suffix = infill.substring(index) + suffix;
            infill = infill.substring(0, index);
        }
        // 存入修复完成的部分
        result.setPrefix(prefix);
        result.setInfill(infill);
        result.setSuffix(suffix);
        // 处理换行情况
        result.standardize();
    }

}

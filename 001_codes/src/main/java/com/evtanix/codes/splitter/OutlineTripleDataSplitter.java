/*
 * Splits at matchIndex. All text before it becomes the prefix, and the rest is cut at its first
 * unbalanced closing bracket into infill and suffix. For target "x = 1; }\n}" the index is 7,
 * giving infill "x = 1; " and suffix "}\n}".
 */
package com.evtanix.codes.splitter;

import com.evtanix.codes.entity.TripleData;
import com.evtanix.codes.util.JavaCodeUtil;

/**
 * 外联补全数据划分
 */
public class OutlineTripleDataSplitter extends JavaTripleDataSplitter {

    @Override
    public TripleData split(String source, int matchIndex) {
        // 指针前的代码为提示，指针后的代码为补全块
        String prompt = source.substring(0, matchIndex);
        String target = source.substring(matchIndex);

        // 检查target的括号结构，获取结构不完整处的位置
        int index = JavaCodeUtil.checkCodeIntegrity(target);
        // -1 also covers a target with unclosed opening brackets, because only a stray or
        // mismatched closing bracket yields an index.
        if (index == -1) {
            // 找不到结构中断点，数据不合格
            return null;
        }
        // 创建 TripleData 对象
        TripleData result = new TripleData();
        result.setPrefix(prompt);
        result.setInfill(target.substring(0, index));
        result.setSuffix(target.substring(index));

        // 修复代码结构并处理换行情况
        standardResult(result);

        return result;
    }

}

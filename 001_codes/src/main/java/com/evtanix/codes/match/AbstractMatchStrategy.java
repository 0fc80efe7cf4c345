/*
 * Base for rule strategies that find a part of a method. isMatch decides whether such a part
 * exists, parseDivideByte gives its start byte, getEndByte gives its end, and type names the rule.
 */
package com.evtanix.codes.match;

import ai.serenade.treesitter.Languages;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.node.MethodInfo;

public abstract class AbstractMatchStrategy {

    protected TreeSitterClient treeSitterClient = TreeSitterClient.getInstance(Languages::java);

    /**
     * 解析需要在源码上删除的字节（需要保留的字节）
     *
     * @return 删除字节
     */
    public abstract int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo);

    /**
     * 判断是否存在需要删除的部分
     */
    public abstract boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo);

    /**
     * Returns 0 unless a subclass overrides it.
     */
    public int getEndByte() {
        // not support
        return 0;
    }

    public abstract RuleType type();
}

/*
 * A singleline match strategy whose methods return fixed values. isMatch returns false for every
 * method, so no method matches. parseDivideByte returns byte 0 and type returns null.
 */
package com.evtanix.codes.match.singleline;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.match.AbstractMatchStrategy;

public class PreVariableDeclaratorStrategy extends AbstractMatchStrategy {

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        return 0;
    }

    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        return false;
    }

    @Override
    public RuleType type() {
        return null;
    }
}

/*
 * A strategy returns a position in the file for a method, or -1 for no match, and names its rule.
 */
package com.evtanix.codes.match;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.node.PyMethodInfo;
import com.evtanix.codes.enums.RuleTypeEnum;

public interface FunctionMatchStrategy {

    int findMatchIndex(FileInfo fileInfo, PyMethodInfo methodInfo);

    RuleTypeEnum type();
}

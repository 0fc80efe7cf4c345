/*
 * Adds an end position to a match; MethodStrategyMatcher calls findEndIndex right after
 * findMatchIndex succeeds.
 */
package com.evtanix.codes.match;

import com.evtanix.codes.entity.FileInfo;

/**
 * comment match strategy
 */
public interface CommentMatchStrategy extends FunctionMatchStrategy {

    int findEndIndex(FileInfo fileInfo);
}

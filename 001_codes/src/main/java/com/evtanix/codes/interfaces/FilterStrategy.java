/*
 * Contract each filter meets: return the selected byte ranges of a source string.
 */
package com.evtanix.codes.interfaces;

import com.evtanix.codes.entity.CodeRange;

import java.util.List;

public interface FilterStrategy {

    List<CodeRange> filterSource(String source, StringBuilder strBuf);
}

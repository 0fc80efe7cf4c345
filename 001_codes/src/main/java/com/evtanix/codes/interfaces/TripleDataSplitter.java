/*
 * Contract for splitting a source string at a match index into TripleData.
 */
package com.evtanix.codes.interfaces;

import com.evtanix.codes.entity.TripleData;

public interface TripleDataSplitter {
    TripleData split(String source, int matchIndex);
}

package com.evtanix.codes.interfaces;

import com.evtanix.codes.entity.TripleData;

public interface TripleDataSplitter {
    /**
     * diffType is passed on as given.
     */
    TripleData split(String source, int diffType);
}

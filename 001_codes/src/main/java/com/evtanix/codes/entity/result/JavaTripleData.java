/*
 * Extends TripleData with Java fields; relevantFileCount and callCode start at zero and empty.
 */
package com.evtanix.codes.entity.result;

import com.evtanix.codes.entity.TripleData;

import lombok.Data;

@Data
public class JavaTripleData extends TripleData {

    private Integer relevantFileCount = 0;

    private String callCode = "";

    private String className;
}

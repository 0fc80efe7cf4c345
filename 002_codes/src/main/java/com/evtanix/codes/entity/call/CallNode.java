/*
 * Holds a called function's name and, optionally, the name of its caller.
 */
package com.evtanix.codes.entity.call;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class CallNode {
    private String caller;

    private String functionName;


    /**
     * Leaves caller null; the Lombok all-args constructor takes caller first.
     */
    public CallNode(String functionName) {
        this.functionName = functionName;
    }
}

/*
 * Holds a name, a type and an Integer variableByte. Lombok adds accessors and an all-fields
 * constructor.
 */
package com.evtanix.codes.entity.node;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Variable {
    private String variableName;
    private String variableType;
    private Integer variableByte;
}

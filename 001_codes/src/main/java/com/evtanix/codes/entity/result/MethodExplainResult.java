/*
 * Mutable Lombok data holder describing one method: its class, path, code, line, parameters,
 * return type and CallCode entries.
 */
package com.evtanix.codes.entity.result;

import java.util.List;

import lombok.Data;

@Data
public class MethodExplainResult {

    private String className;

    private String path;

    private String methodName;

    private String methodCode;

    private Integer methodLine;

    private List<InputParam> inputParams;

    private String outputParamType;

    private List<CallCode> callCodes;

    @Data
    public static class InputParam {

        private String param;

        private String type;

        /**
         * With this explicit constructor, Lombok adds no no-argument constructor, so every
         * InputParam needs both values.
         */
        public InputParam(String param, String type) {
            this.param = param;
            this.type = type;
        }
    }

    @Data
    public static class CallCode {

        private String callClass;

        private String code;

        private String methodHeadToCall;

        private String paramsToCall;
    }
}

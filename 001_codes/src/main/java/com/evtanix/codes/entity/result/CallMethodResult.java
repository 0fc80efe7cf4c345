/*
 * Holds what was extracted about one class's methods: each method's code, line, parameters and
 * return type, plus lists of code snippets that call it or that it calls. Nested CallCode
 * instances are built by buildCallCode from a set of imports and a set of tree-sitter nodes; the
 * other types are plain Lombok data holders.
 */
package com.evtanix.codes.entity.result;

import ai.serenade.treesitter.Node;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;
import java.util.Set;

@Data
public class CallMethodResult {
    private String className;
    private String path;
    private List<MethodAndParams> methodAndParams;

    /**
     * One entry per method, carrying its own source and the related call snippets grouped by kind.
     */
    public static @Data class MethodAndParams {
        private String methodName;
        private String methodCode;
        private String totalCode;
        private Integer methodLine;
        private List<InputParam> inputParams;
        private String outputParamType;
        private String repairCode;
        private List<CallCode> callCodes;
        private List<CallCode> calleeTotalCallCodes;
        private List<CallCode> calleeSingleCallCodes;
        private List<CallCode> testTotalCallCodes;
        private List<CallCode> testSingleCallCodes;
        private List<CallOtherCode> callOtherCodes;
    }

    /**
     * Lombok's all-args constructor means these objects are built as new InputParam(param, type);
     * no no-arg constructor is generated.
     */
    public static @AllArgsConstructor @Data class InputParam {
        private String param;
        private String type;
    }

    public static @Data class CallCode {
        private String callPath;
        private String callClass;
        private String callMethodName;
        private String code;
        private String methodHeadToCall;
        private String paramsToCall;
        private String explainCode;
        private String totalCode;

        // Returns null when no code nodes were collected.
        public static CallCode buildCallCode(Set<String> saveImport, Set<Node> saveCode, String packageString,
                                              String extractCode, String methodCode, String methodName,
                                              String className, String path) {
            // Each import gets its own trailing newline; their order follows the iteration order
            // of the given Set.
            String importCode = "";
            for (String s : saveImport) {
                importCode += s + "\n";
            }

            // The nodes in saveCode only decide whether a result is built; their content is not
            // read here.
            if (!saveCode.isEmpty()) {
                CallCode callCode = new CallCode();
                // Parts are joined with no separator after packageString, so any newline must
                // already be in it; for the imports "import a.B;" the middle reads "import
                // a.B;\n\n" before extractCode.
                callCode.setTotalCode(packageString + importCode + "\n" + extractCode);
                callCode.setCode(methodCode);
                callCode.setCallMethodName(methodName);
                callCode.setCallClass(className);
                callCode.setCallPath(path);
                return callCode;
            }
            return null;
        }
    }

    public static @Data class CallOtherCode {
        private String otherClassPath;
        private String otherMethodName;
        private Integer otherMethodLine;
        private String otherMethodCode;
    }
}

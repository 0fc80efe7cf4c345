/*
 * Detects whether a method body calls or reads through one of the class's object-typed fields, and
 * finds the line where the first such use begins. isMatch builds outMethodVarList from the field
 * declarations in the first class body found. It then looks for a method invocation or field
 * access whose first identifier is in that list. parseDivideByte walks the body again using that
 * list, so it must follow isMatch. getEndByte always returns 0.
 */
package com.evtanix.codes.match;

import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.RuleType;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * 调用类的成员变量
 */
public class CallClassFieldMatchStrategy extends AbstractMatchStrategy {
    private List<String> outMethodVarList;
    private List<Node> innerClassNode;

    /**
     * Fields of these types are ignored, e.g. "private String name" is skipped while "private
     * UserService userService" is kept.
     */
    private final Set<String> blackList = new HashSet<>(Arrays.asList("Integer", "Long", "Short", "Byte", "Double", "Float", "Boolean", "Character", "String"));

    @Override
    public int parseDivideByte(FileInfo fileInfo, MethodInfo methodInfo) {
        List<Integer> start = new ArrayList<>();
        // Records the start byte of each matching invocation or field access; the callback returns
        // true only for those nodes.
        treeSitterClient.traverse(methodInfo.getBlockNode(), node -> {
            if (Objects.equals(TsNodeTypeEnum.METHOD_INVOCATION.getName(), node.getType()) ||
                    Objects.equals(TsNodeTypeEnum.FIELD_ACCESS.getName(), node.getType())) {
                // The first identifier returned is treated as the receiver name, e.g.
                // "userService" for "userService.find(id)".
                String varName = TsNodeUtil.getNodeText(fileInfo.getSource(),
                        treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()).get(0));
                if (outMethodVarList.contains(varName)) {
                    start.add(node.getStartByte());
                    return true;
                }
            }
            return false;
        });

        // When no use is found, both lists are reset to null and -1 is returned, so
        // parseDivideByte cannot run again until isMatch rebuilds them.
        if (start.isEmpty()) {
            this.outMethodVarList = null;
            this.innerClassNode = null;
            return -1;
        }

        // The first recorded start byte is moved back to the start of its line.
        return TsNodeUtil.getByteAtLineStart(fileInfo.getSource(), start.get(0));
    }

    @Override
    public boolean isMatch(FileInfo fileInfo, MethodInfo methodInfo) {
        this.outMethodVarList = new ArrayList<>();
        this.innerClassNode = new ArrayList<>();
        Node rootNode = fileInfo.getRoot();
        // Only the first class_body returned is searched for fields; get(0) throws if the source
        // has none.
        List<Node> outMethodFieldVar = treeSitterClient.getAllChildNodeByTypes(treeSitterClient.getAllDescendantByTypes(rootNode,
                TsNodeTypeEnum.CLASS_BODY.getName()).get(0), TsNodeTypeEnum.FIELD_DECLARATION.getName());
        for (Node node : outMethodFieldVar){
            // Fields with primitive types such as "int count" have no type_identifier and are
            // skipped.
            if (treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName()).isEmpty()) {
                continue;
            }

            String classVarName = TsNodeUtil.getNodeText(fileInfo.getSource(),
                    treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName()).get(0));
            String varName = TsNodeUtil.getNodeText(fileInfo.getSource(),
                    treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()).get(0));
            // Names beginning with "log", like "log" or "logger", are excluded along with the
            // listed types.
            if (!treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.TYPE_IDENTIFIER.getName()).isEmpty() &&
                    !blackList.contains(classVarName) && !varName.startsWith("log")) {
                this.outMethodVarList.add(varName);
            }
        }
        List<Node> methodInvocationNodeList = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(),
                TsNodeTypeEnum.METHOD_INVOCATION.getName());
        List<Node> fieldAccessNodeList = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(),
                TsNodeTypeEnum.FIELD_ACCESS.getName());
        this.innerClassNode.addAll(methodInvocationNodeList);
        this.innerClassNode.addAll(fieldAccessNodeList);

        for (Node node: this.innerClassNode) {
            String varName = TsNodeUtil.getNodeText(fileInfo.getSource(),
                    treeSitterClient.getAllDescendantByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName()).get(0));
            if (this.outMethodVarList.contains(varName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getEndByte() {
        return 0;
    }

    @Override
    public RuleType type() {
        return RuleType.SEVEN_HANDLE_CLASS_FIELD;
    }
}

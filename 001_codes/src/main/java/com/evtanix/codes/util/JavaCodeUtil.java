/*
 * Java binding of CodeUtil.checkCodeIntegrity that ignores brackets in line and block comments and
 * in string and character literals. For "s = \")\"; }" the ")" inside the string is masked, so 9,
 * the index of "}", is returned.
 */
package com.evtanix.codes.util;

import ai.serenade.treesitter.Languages;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;

import java.util.Arrays;
import java.util.List;

/**
 * Java代码工具类
 */
public class JavaCodeUtil {

    private JavaCodeUtil() {

    }

    private static final TreeSitterClient treeSitterClient = TreeSitterClient.getInstance(Languages::java);

    /**
     * 判断代码语句完整性
     */
    public static int checkCodeIntegrity(String code) {
        // The list is built on each call from the node type names.
        List<String> textTypeList = Arrays.asList(
                TsNodeTypeEnum.LINE_COMMENT.getName(),
                TsNodeTypeEnum.BLOCK_COMMENT.getName(),
                TsNodeTypeEnum.STRING_LITERAL.getName(),
                TsNodeTypeEnum.CHARACTER_LITERAL.getName()
        );
        return CodeUtil.checkCodeIntegrity(treeSitterClient, code, textTypeList);
    }

}

/*
 * Static entry points that build a CompressServiceImpl over the Java tree-sitter client on each
 * call. They hand prompt, commit-prompt and other-file compression to that service. This class
 * keeps no state between calls, and what counts as compression is decided by the service.
 */
package com.evtanix.codes.util;

import ai.serenade.treesitter.Languages;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.interfaces.CompressService;
import com.evtanix.codes.service.CompressServiceImpl;

/**
 * Java压缩工具类
 */
public class JavaCompressUtil {

    private JavaCompressUtil() {

    }

    public static String compressPrompt(String prompt, int maxLength) {
        // The service is created per call; the client comes from TreeSitterClient.getInstance.
        CompressService compressService = new CompressServiceImpl(TreeSitterClient.getInstance(Languages::java));
        return compressService.compressPrompt(prompt, maxLength);
    }

    public static String compressCommitPrompt(String prompt) {
        CompressService compressService = new CompressServiceImpl(TreeSitterClient.getInstance(Languages::java));
        return compressService.compressCommitPrompt(prompt);
    }

    public static String compressOtherFile(String prompt) {
        CompressService compressService = new CompressServiceImpl(TreeSitterClient.getInstance(Languages::java));
        return compressService.compressOtherFile(prompt);
    }

}

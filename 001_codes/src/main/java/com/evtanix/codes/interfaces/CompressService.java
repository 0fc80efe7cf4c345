package com.evtanix.codes.interfaces;

/**
 * 压缩service
 */
public interface CompressService {


    /**
     * 压缩prompt
     * @param prompt prompt
     * @param maxTokensLength 最大token长度
     * @return 压缩后prompt
     */
    String compressPrompt(String prompt, int maxTokensLength);

    /**
     * commit prompt 压缩方法
    * @param prompt prompt
     * @return 压缩后prompt
     */
    String compressCommitPrompt(String prompt);

    /**
     * 压缩非源文件
     * @param content 原文本
     * @return 压缩后文本
     */
    String compressOtherFile(String content);
}

/*
 * Shortens Java source for prompts: compress strategies name byte ranges to cut, and those ranges
 * are removed from a copy of the text. Each public method parses the source once and wraps the
 * text and tree in a FileInfo. It then collects ranges from one strategy list and removes them all
 * in a single pass before the FileInfo is closed. The lists differ: commit text uses only the
 * License strategy, prompts use the LineComment and MethodContent strategies, and other files use
 * License and PrivateMethod and sometimes the prompt pair as well.
 */
package com.evtanix.codes.service;

import ai.serenade.treesitter.Tree;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.compress.LicenseCompressStrategy;
import com.evtanix.codes.compress.LineCommentCompressStrategy;
import com.evtanix.codes.compress.MethodContentCompressStrategy;
import com.evtanix.codes.compress.PrivateMethodCompressStrategy;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.interfaces.CompressService;
import com.evtanix.codes.interfaces.CompressStrategy;
import com.evtanix.codes.util.CompressUtil;
import com.evtanix.codes.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CompressServiceImpl implements CompressService {

    private final List<CompressStrategy> codeCompressLessStrategyList;
    private final List<CompressStrategy> codeCompressMoreStrategyList;
    private final List<CompressStrategy> commitCompressStrategyList;
    private final TreeSitterClient treeSitterClient;

    public CompressServiceImpl(TreeSitterClient treeSitterClient) {
        this.treeSitterClient = treeSitterClient;
        codeCompressMoreStrategyList = List.of(
                new LineCommentCompressStrategy(treeSitterClient),
                new MethodContentCompressStrategy(treeSitterClient)
        );
        codeCompressLessStrategyList = List.of(
                new LicenseCompressStrategy(treeSitterClient),
                new PrivateMethodCompressStrategy(treeSitterClient)
        );

        commitCompressStrategyList = List.of(
                new LicenseCompressStrategy(treeSitterClient)
        );
    }

    @Override
    public String compressPrompt(String methodSource, int maxLength) {
        // Empty input returns at once, without parsing.
        if (methodSource.isEmpty()) {
            return "";
        }
        // maxLength only decides whether to compress. With maxLength 100, an 80-character method
        // comes back unchanged. A 150-character one goes through the strategies, and the result is
        // returned whatever its length.
        if (methodSource.length() <= maxLength) {
            return methodSource;
        }
        StringBuilder strBuf = new StringBuilder(methodSource);
        Tree tree = treeSitterClient.getTree(methodSource);

        try (FileInfo fileInfo = new FileInfo(methodSource, tree)) {
            // Ranges from every strategy are gathered before any removal, so each one is computed
            // against the unmodified text.
            List<CodeRange> codeRanges = new ArrayList<>();
            for (CompressStrategy compressStrategy : codeCompressMoreStrategyList) {
                codeRanges.addAll(compressStrategy.compressSource(fileInfo));
            }
            // 如果长度超出压缩阈值，则去除需要被压缩的token
            CompressUtil.removeCompressMarkedCode(strBuf, codeRanges);

        }

        return strBuf.toString();
    }

    @Override
    public String compressCommitPrompt(String source) {
        // Commit text has no length threshold, so every non-empty input is parsed and stripped of
        // license ranges.
        if (source.isEmpty()) {
            return "";
        }

        StringBuilder strBuf = new StringBuilder(source);
        Tree tree = treeSitterClient.getTree(source);

        try (FileInfo fileInfo = new FileInfo(source, tree)) {
            List<CodeRange> codeRanges = new ArrayList<>();
            for (CompressStrategy compressStrategy : commitCompressStrategyList) {
                codeRanges.addAll(compressStrategy.compressSource(fileInfo));
            }
            // 去除需要被压缩的token
            CompressUtil.removeCompressMarkedCode(strBuf, codeRanges);
        }
        return strBuf.toString();
    }

    @Override
    public String compressOtherFile(String source) {

        if (source.isEmpty()) {
            return "";
        }
        StringBuilder strBuf = new StringBuilder(source);
        Tree tree = treeSitterClient.getTree(source);

        try (FileInfo fileInfo = new FileInfo(source, tree)) {
            List<CodeRange> codeRanges = new ArrayList<>();
            for (CompressStrategy compressStrategy : codeCompressLessStrategyList) {
                codeRanges.addAll(compressStrategy.compressSource(fileInfo));
            }
            // Draws from the shared RandomUtil generator, so on average half the calls also add
            // the codeCompressMoreStrategyList ranges on top of the license and private-method
            // ones.
            Random random = RandomUtil.random;
            boolean randomValue = random.nextBoolean();
            // 随机，如果为真则进一步压缩代码
            if (randomValue) {
                for (CompressStrategy compressStrategy : codeCompressMoreStrategyList) {
                    codeRanges.addAll(compressStrategy.compressSource(fileInfo));
                }
            }
            CompressUtil.removeMarkedCode(strBuf, codeRanges);
        }
        return strBuf.toString();
    }
}

/*
 * Runs ordered match strategies over each Python method in a commit's file, in two ways.
 * extractCommitMethods keeps only methods that overlap the commit's line ranges. It picks a
 * strategy list by the method's line count, takes the first strategy that gives a position, and
 * records it with context built from the project's other files. parseToCommentTripleData instead
 * shuffles the comment strategies for each method and splits the file into prefix, infill and
 * suffix. Strategy lists are built once in the constructor and shared across calls.
 */
package com.evtanix.codes.match;

import ai.serenade.treesitter.Languages;

import com.evtanix.codes.PyParser;
import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.TripleData;
import com.evtanix.codes.entity.constant.TsConst;
import com.evtanix.codes.entity.node.PyCommitInfo;
import com.evtanix.codes.entity.node.PyMethodInfo;
import com.evtanix.codes.entity.result.MultiFileMatchResult;
import com.evtanix.codes.interfaces.ComplexNodeAnalysisService;
import com.evtanix.codes.match.impl.BeforeLineCommentStrategy;
import com.evtanix.codes.match.impl.CallFuncFromFileMatchStrategy;
import com.evtanix.codes.match.impl.CloseBraceMatchStrategy;
import com.evtanix.codes.match.impl.ComplexSceneMatchStrategy;
import com.evtanix.codes.match.impl.InnerCommentMatchStrategy;
import com.evtanix.codes.match.impl.MultiCommentMatchStrategy;
import com.evtanix.codes.match.impl.NameMeaningfulWithArgsMatchStrategy;
import com.evtanix.codes.match.impl.NameMeaningfulWithNoArgsMatchStrategy;
import com.evtanix.codes.match.impl.SimpleSceneMatchStrategy;
import com.evtanix.codes.service.ComplexNodeAnalysisServiceImpl;
import com.evtanix.codes.service.FilterServiceImpl;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MethodStrategyMatcher {

    private final TreeSitterClient treeSitterClient;
    /**
     * Each list is tried in order, and the first strategy that returns something other than -1
     * wins.
     */
    private final List<FunctionMatchStrategy> easyFunctionMatchStrategyList;
    private final List<FunctionMatchStrategy> complexFunctionMatchStrategyList;
    private final List<FunctionMatchStrategy> commonFunctionMatchStrategyList;
    private final List<CommentMatchStrategy> commentMatchStrategyList;
    private final PyParser pyParser;

    public MethodStrategyMatcher(PyParser pyParser, TreeSitterClient treeSitterClient) {
        // The pyParser and treeSitterClient fields come from the shared getInstance calls, while
        // the strategies built below receive the constructor arguments.
        this.pyParser = PyParser.getInstance();
        this.treeSitterClient = TreeSitterClient.getInstance(Languages::python);
        ComplexNodeAnalysisService complexNodeAnalysisService = new ComplexNodeAnalysisServiceImpl();
        this.easyFunctionMatchStrategyList = List.of(new SimpleSceneMatchStrategy(complexNodeAnalysisService),
                new NameMeaningfulWithArgsMatchStrategy(), new NameMeaningfulWithNoArgsMatchStrategy(),
                new CloseBraceMatchStrategy(treeSitterClient), new CallFuncFromFileMatchStrategy(treeSitterClient, pyParser));

        // The complex and common lists hold the same three strategy types in the same order, so
        // for now methods of medium and large size are matched the same way.
        this.complexFunctionMatchStrategyList = List.of(new MultiCommentMatchStrategy(treeSitterClient),
                new ComplexSceneMatchStrategy(complexNodeAnalysisService), new CloseBraceMatchStrategy(treeSitterClient));

        this.commonFunctionMatchStrategyList = List.of(new MultiCommentMatchStrategy(treeSitterClient),
                new ComplexSceneMatchStrategy(complexNodeAnalysisService), new CloseBraceMatchStrategy(treeSitterClient));

        // List.of is immutable, so parseToCommentTripleData shuffles a copy of this list.
        this.commentMatchStrategyList = List.of(new MultiCommentMatchStrategy(treeSitterClient), new BeforeLineCommentStrategy(treeSitterClient),
                new InnerCommentMatchStrategy(treeSitterClient));
    }

    /**
     * Finds one match position for each method touched by the commit.
     *
     * @param commitInfo commitInfo
     * @return List<MultiFileMatchResult>
     */
    public List<MultiFileMatchResult> extractCommitMethods(PyCommitInfo commitInfo) {
        List<MultiFileMatchResult> matchResultList = new ArrayList<>();
        List<String> filePathList = commitInfo.getFileInfo().getProjectInfo().getFilePathList();
        // At most one result per method, and only for methods that overlap the commit.
        for (PyMethodInfo functionInfo : pyParser.getFunctionInfoList(commitInfo.getFileInfo())) {
            int[] location = getLocation(commitInfo, functionInfo);
            int start = location[0];
            int end = location[1];
            // getLocation returns {0, 0} when no commit range overlaps the method.
            if (start == 0 && end == 0) {
                // this method is not in commit information
                continue;
            }
            // Context files by path; the file being matched is left out.
            Map<String, String> callClassSource = new LinkedHashMap<>();
            // LinkedHashMap keeps the order of the project's path list, which sets the order of
            // files in the recent-file text.
            for (String filePath : filePathList) {
                if (!commitInfo.getFileInfo().getPath().equals(filePath)) {
                    callClassSource.put(filePath, commitInfo.getFileInfo().getProjectInfo().getFileMap().get(filePath));
                }
            }
            // Start matching
            // divide code by count line
            int lineNum = TsNodeUtil.getNodeLineNum(commitInfo.getFileInfo().getSource(), functionInfo.getNode());
            List<FunctionMatchStrategy> matchStrategyList;
            if (lineNum < TsConst.LINE_NUM_COND_ONE) {
                matchStrategyList = easyFunctionMatchStrategyList;
            } else if (lineNum > TsConst.LINE_NUM_COND_TWO) {
                matchStrategyList = complexFunctionMatchStrategyList;
            } else {
                matchStrategyList = commonFunctionMatchStrategyList;
            }
            strategies:
            for (FunctionMatchStrategy strategy : matchStrategyList) {
                int divideByte = strategy.findMatchIndex(commitInfo.getFileInfo(), functionInfo);
                if (divideByte == -1) {
                    continue;
                }
                // A result with the same file and index is not added twice.
                for (MultiFileMatchResult fileMatchResult : matchResultList) {
                    // On a duplicate, the labeled break leaves the whole strategy loop, so this
                    // method gets no result at all and later strategies are not tried.
                    if (fileMatchResult.getFilePath().equals(commitInfo.getFileInfo().getPath()) && fileMatchResult.getMatchIndex() == divideByte) {
                        break strategies;
                    }
                }
                MultiFileMatchResult multiFileMatchResult = new MultiFileMatchResult();
                multiFileMatchResult.setFilePath(commitInfo.getFileInfo().getPath());
                multiFileMatchResult.setSource(commitInfo.getFileInfo().getSource());
                multiFileMatchResult.setMatchIndex(divideByte);
                multiFileMatchResult.setTemplate(strategy.type().getName());
                // Counts every other file, including files that standardizeRecentFile skips for
                // size, so the count can be higher than the number of files in the text.
                multiFileMatchResult.setRecentFileCount(callClassSource.size());
                multiFileMatchResult.setRecentFile(standardizeRecentFile(callClassSource));
                matchResultList.add(multiFileMatchResult);
                break;
            }
        }

        return matchResultList;
    }

    private int[] getLocation(PyCommitInfo pyCommitInfo, PyMethodInfo methodInfo) {
        int methodStartLine = TsNodeUtil.getLineByByte(pyCommitInfo.getFileInfo().getSource(), methodInfo.getBlockNode().getStartByte());
        int methodEndLine = TsNodeUtil.getLineByByte(pyCommitInfo.getFileInfo().getSource(), methodInfo.getBlockNode().getEndByte());
        int start = 0;
        int end = 0;
        for (int i = 0; i < pyCommitInfo.getStart().size(); i++) {
            if (methodStartLine >= pyCommitInfo.getStart().get(i)) {
                if (methodStartLine < pyCommitInfo.getEnd().get(i)) {
                    start = methodStartLine;
                    end = methodEndLine < pyCommitInfo.getEnd().get(i) ? methodEndLine : pyCommitInfo.getEnd().get(i);
                    break;
                }
            } else {
                if (methodEndLine > pyCommitInfo.getStart().get(i)) {
                    start = pyCommitInfo.getStart().get(i);
                    end = methodEndLine < pyCommitInfo.getEnd().get(i) ? methodEndLine : pyCommitInfo.getEnd().get(i);
                    break;
                }
            }
        }
        return new int[]{start, end};
    }

    /**
     * Joins the files as "<|file_path|>" plus the path, a newline, then the filtered source, with
     * a newline between files. For example, a.py and b.py give
     * "<|file_path|>a.py\n…\n<|file_path|>b.py\n…".
     */
    private String standardizeRecentFile(Map<String, String> callClassSource) {
        FilterServiceImpl filterService = new FilterServiceImpl(treeSitterClient);
        // callClass filter
        StringBuilder callClass = new StringBuilder();
        for (Map.Entry<String, String> file : callClassSource.entrySet()) {
            String s = file.getValue();
            String filePath = file.getKey();
            // A file over 50,000 characters is left out.
            if (s.length() > 50000) {
                continue;
            }
            s = filterService.filter(s);
            // Only the first file is written without a leading newline.
            if (callClass.toString().isEmpty()) {
                callClass.append("<|file_path|>").append(filePath).append("\n").append(s);
            } else {
                callClass.append("\n<|file_path|>").append(filePath).append("\n").append(s);
            }
        }
        return callClass.toString();
    }

    /**
     * Splits each method's file into prefix, infill and suffix using a randomly ordered comment strategy.
     *
     * @param commitInfo commitInfo
     * @return List<TripleData>
     */
    public List<TripleData> parseToCommentTripleData(PyCommitInfo commitInfo) {
        List<TripleData> tripleDataList = new ArrayList<>();
        for (PyMethodInfo methodInfo : pyParser.getFunctionInfoList(commitInfo.getFileInfo())) {
            // A new TripleData per method; it is added only if some strategy gives both a start
            // and an end.
            TripleData tripleData = new TripleData();
            List<CommentMatchStrategy> newCommentMatchStrategyList = new ArrayList<>(commentMatchStrategyList);
            // Shuffling again for each method spreads the comment rule types at random across
            // methods.
            Collections.shuffle(newCommentMatchStrategyList);
            for (CommentMatchStrategy strategy : newCommentMatchStrategyList) {
                int divideByte = strategy.findMatchIndex(commitInfo.getFileInfo(), methodInfo);
                if (divideByte == -1) {
                    continue;
                }
                // Asked only after findMatchIndex succeeds; -1 here moves on to the next shuffled
                // strategy.
                int endByte = strategy.findEndIndex(commitInfo.getFileInfo());
                if (endByte == -1) {
                    continue;
                }
                // The three pieces meet at divideByte and endByte, so together they rebuild the
                // source.
                String prefix = TsNodeUtil.getText(commitInfo.getFileInfo().getSource(), 0, divideByte);
                String infill = TsNodeUtil.getText(commitInfo.getFileInfo().getSource(), divideByte, endByte);
                String suffix = TsNodeUtil.getText(commitInfo.getFileInfo().getSource(),
                        endByte, commitInfo.getFileInfo().getSource().length());
                tripleData.setFilePath(commitInfo.getFileInfo().getPath());
                tripleData.setPrefix(prefix);
                tripleData.setInfill(infill);
                tripleData.setSuffix(suffix);
                tripleData.setTemplate(strategy.type().getName());
                tripleDataList.add(tripleData);
                break;
            }
        }
        return tripleDataList;
    }
}

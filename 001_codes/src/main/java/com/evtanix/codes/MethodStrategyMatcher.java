/*
 * Turns a commit's changed line ranges into training samples by cutting a Java file's source at a
 * point chosen by rule-based strategies. extractCommitMethods maps each method's body to the
 * commit ranges through getLocation and picks a strategy list by method length. The first strategy
 * that matches with a non-negative divide byte splits the file into a prompt and a target. The
 * prompt also carries the package line, the imports up to the cut, and the sources of the
 * project's other files. extractCommitMethodsToComment ignores commit ranges and uses a per-method
 * shuffled order of comment strategies to produce prefix, infill and suffix triples. Within one
 * call, imports are consumed through a single forward-only iterator, so the import text only grows
 * from method to method.
 */
package com.evtanix.codes;

import ai.serenade.treesitter.Languages;
import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.CommitInfo;
import com.evtanix.codes.entity.MatchResult;
import com.evtanix.codes.entity.MultiFileMatchResult;
import com.evtanix.codes.entity.constant.TsConst;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.entity.result.JavaTripleData;
import com.evtanix.codes.interfaces.ComplexNodeAnalysisService;
import com.evtanix.codes.match.AbstractMatchStrategy;
import com.evtanix.codes.match.BeforeLineCommentStrategy;
import com.evtanix.codes.match.BlockCommentStrategy;
import com.evtanix.codes.match.CallClassFieldMatchStrategy;
import com.evtanix.codes.match.CallInternalMethodMatchStrategy;
import com.evtanix.codes.match.CloseBraceMatchStrategy;
import com.evtanix.codes.match.ComplexSceneMatchStrategy;
import com.evtanix.codes.match.LineCommentStrategy;
import com.evtanix.codes.match.MethodCommentInnerStrategy;
import com.evtanix.codes.match.MethodCommentMatchStrategy;
import com.evtanix.codes.match.MultiCommentMatchStrategy;
import com.evtanix.codes.match.NameMeaningfulWithArgsMatchStrategy;
import com.evtanix.codes.match.NameMeaningfulWithNoArgsMatchStrategy;
import com.evtanix.codes.match.SimpleSceneMatchStrategy;
import com.evtanix.codes.service.ComplexNodeAnalysisServiceImpl;
import com.evtanix.codes.util.PromptUtil;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 提交方法的提取采用规则匹配的方式
 */
public class MethodStrategyMatcher {

    /**
     * Used to collect the method-invocation nodes inside each method body.
     */
    private final TreeSitterClient treeSitterClient;

    private final List<AbstractMatchStrategy> condSmallStrategyList;//10行以内的提交方法

    private final List<AbstractMatchStrategy> condLargeStrategyList;//20行以上的提交方法

    private final List<AbstractMatchStrategy> condMiddleStrategyList;//10-20行的提交方法

    private final List<AbstractMatchStrategy> commentStrategy;//注释任务构建

    private final JavaParser javaParser = JavaParser.getInstance();

    public MethodStrategyMatcher() {
        this.treeSitterClient = TreeSitterClient.getInstance(Languages::java);
        ComplexNodeAnalysisService complexNodeAnalysisService = new ComplexNodeAnalysisServiceImpl();
        // Order matters in every list, because the loop stops at the first strategy that matches.
        // CloseBraceMatchStrategy sits last in all three length lists, so it is tried only after
        // the others fail.
        this.condSmallStrategyList = List.of(
                new CallInternalMethodMatchStrategy(),
                new SimpleSceneMatchStrategy(complexNodeAnalysisService),
                new NameMeaningfulWithArgsMatchStrategy(),
                new NameMeaningfulWithNoArgsMatchStrategy(),
                new CloseBraceMatchStrategy()
        );

        // The large and middle lists hold the same strategies in the same order, so the two length
        // bands currently behave alike.
        this.condLargeStrategyList = List.of(
                new MethodCommentMatchStrategy(),
                new MultiCommentMatchStrategy(),
                new ComplexSceneMatchStrategy(complexNodeAnalysisService),
                new CallClassFieldMatchStrategy(),
                new CloseBraceMatchStrategy()
        );

        this.condMiddleStrategyList = List.of(
                new MethodCommentMatchStrategy(),
                new MultiCommentMatchStrategy(),
                new ComplexSceneMatchStrategy(complexNodeAnalysisService),
                new CallClassFieldMatchStrategy(),
                new CloseBraceMatchStrategy()
        );

        // The declared order here has no effect, since each method gets a shuffled copy of this
        // list.
        this.commentStrategy = List.of(
                new BlockCommentStrategy(),
                new LineCommentStrategy(),
                new BeforeLineCommentStrategy(),
                new MethodCommentInnerStrategy()
        );
    }

    /**
     * Returns at most one MatchResult per method, and only for methods whose body overlaps a
     * commit range.
     */
    public List<MatchResult> extractCommitMethods(CommitInfo commitInfo) {
        StringBuilder importString = new StringBuilder();
        Map<Integer, String> importMap = javaParser.getImportMap(commitInfo.getFileInfo());
        Iterator<Map.Entry<Integer, String>> iterator = importMap.entrySet().iterator();
        Map.Entry<Integer, String> entry = null;
        // A null entry means no imports are left to append, and that includes a file with no
        // imports at all.
        if (iterator.hasNext()) {//导包不为空
            entry = iterator.next();
        }
        // The prompt body starts after the package and import section; the package line and the
        // imports are prepended separately below.
        int startByteWithoutPackageAndImport = javaParser.getStartByteWithoutPackageAndImport(commitInfo.getFileInfo());
        String packageString = javaParser.parsePackage(commitInfo.getFileInfo());
        String packageName = javaParser.parsePackageName(commitInfo.getFileInfo());
        List<MatchResult> matchResultList = new ArrayList<>();
        //解析所有方法信息
        for (MethodInfo methodInfo : javaParser.getMethodInfoList(commitInfo.getFileInfo())) {
            int[] location = getLocation(commitInfo, methodInfo);
            int start = location[0];
            int end = location[1];
            // getLocation returns {0, 0} when the body overlaps no commit range, and such methods
            // are skipped.
            if (start == 0 && end == 0)
                continue;
            Map<String, String> variableMap = javaParser.getVariableMap(commitInfo.getFileInfo(), methodInfo);
            List<String> filePathList = commitInfo.getFileInfo().getProjectInfo().getFilePathList();
            List<Node> methodInvocationNodeList = treeSitterClient.getAllDescendantByTypes(methodInfo.getBlockNode(), TsNodeTypeEnum.METHOD_INVOCATION.getName());
            Set<String> callClassSource = new HashSet<>();//存放项目中其他文件的源码
            boolean callsProjectClass = false;
            String callCode = "";
            int callByte = 0;
            String source = commitInfo.getFileInfo().getSource();
            //遍历所有方法调用节点
            for (Node node : methodInvocationNodeList) {
                Node callerNode = treeSitterClient.getFirstChildNodeByTypes(node, TsNodeTypeEnum.IDENTIFIER.getName());//方法调用可能为内部方法，若内部方法则为空
                //找到带有提交方法节点的调用节点
                if (callerNode != null && TsNodeUtil.getLineByByte(source, callerNode.getStartByte()) >= start && TsNodeUtil.getLineByByte(source, callerNode.getStartByte()) <= end) {
                    String callerName = TsNodeUtil.getNodeText(source, callerNode);
                    String callerClass;
                    //若首字母非大写
                    if (!Character.isUpperCase(callerName.charAt(0))) {
                        callerClass = variableMap.get(callerName);
                    } else {
                        callerClass = callerName;
                    }
                    //获取调用者的类名成功
                    if (callerClass != null) {
                        // If several invocations match a project file, the last one in list order
                        // sets callByte.
                        for (String filePath : filePathList) {
                            if (filePath.endsWith(String.format("%s.java", callerClass))) {
                                callsProjectClass = true;//表示最近打开的文件是调用的其他类的
                                callCode = TsNodeUtil.getNodeText(source, node);
                                callByte = node.getStartByte();
                            }
                        }
                    }
                }
            }
            //将最近打开的文件放入列表中
            for (String filePath : filePathList) {
                if (!commitInfo.getFileInfo().getPath().equals(filePath)) {
                    callClassSource.add(commitInfo.getFileInfo().getProjectInfo().getFileMap().get(filePath));
                }
            }
            String className = TsNodeUtil.getNodeText(source, methodInfo.getClassInfo().getIdentifierNode());
            int lineNum = TsNodeUtil.getNodeLineNum(source, methodInfo.getNode());
            List<AbstractMatchStrategy> extractStrategyList;
            // A method shorter than LINE_NUM_COND_ONE uses the small list and one longer than
            // LINE_NUM_COND_TWO uses the large list. A length equal to either bound falls into the
            // middle list.
            if (lineNum < TsConst.LINE_NUM_COND_ONE) {
                extractStrategyList = this.condSmallStrategyList;
            } else if (lineNum > TsConst.LINE_NUM_COND_TWO) {
                extractStrategyList = this.condLargeStrategyList;
            } else {
                extractStrategyList = this.condMiddleStrategyList;
            }
            //找到能够生成的提交信息
            for (AbstractMatchStrategy strategy : extractStrategyList) {
                //根据不同方法构建不同的信息
                if (strategy.isMatch(commitInfo.getFileInfo(), methodInfo) && strategy.parseDivideByte(commitInfo.getFileInfo(), methodInfo) >= 0) {
                    int divideByte = strategy.parseDivideByte(commitInfo.getFileInfo(), methodInfo);
                    // When a call into a project class comes before the cut, the cut moves to just
                    // after the body's opening brace so that the call lands in the target. For
                    // example, with the block at byte 500, the call at 620 and the cut at 700, the
                    // cut becomes 501.
                    if (callsProjectClass && divideByte > callByte) {
                        divideByte = methodInfo.getBlockNode().getStartByte() + 1;
                    }
                    // Every import whose key is at or before the cut is appended, advancing the
                    // shared iterator. Because importString is never reset, later methods also
                    // carry every import added for earlier ones.
                    while (entry != null && divideByte >= entry.getKey()) {//导包的map中还有数据没有写入到喂给大模型的代码中
                        importString.append(entry.getValue()).append("\n");

                        if (iterator.hasNext()) {
                            entry = iterator.next();
                        } else {
                            entry = null;
                        }
                    }

                    //对于自己方法带调用其他类，提交方法在其他方法的一半，则把提交信息放在方法体的开头
                    MultiFileMatchResult multiFileMatchResult = new MultiFileMatchResult();
                    // The prompt and the target together rebuild the file from the cut onward,
                    // with the package and the collected imports in front. matchIndex is the
                    // prompt length, so source.substring(0, matchIndex) is exactly the prompt.
                    String prompt = packageString + "\n" + importString + TsNodeUtil.getText(source, startByteWithoutPackageAndImport, divideByte);
                    String target = TsNodeUtil.getText(source, divideByte, source.length());
                    // The path comes from the package and class names; for example, "com.a" and
                    // "B" give "com/a/B.java".
                    String filePath = (packageName + "." + className).replace(".", "/") + ".java";
                    multiFileMatchResult.setClassName(className);
                    multiFileMatchResult.setFilePath(filePath);
                    multiFileMatchResult.setSource(prompt + target);
                    multiFileMatchResult.setMatchIndex(prompt.length());
                    multiFileMatchResult.setTemplate(strategy.type().name());
                    multiFileMatchResult.setRecentFileCount(callClassSource.size());
                    multiFileMatchResult.setRecentFile(PromptUtil.standardizeRecentFile(callClassSource));
                    matchResultList.add(multiFileMatchResult);
                    // Stopping here keeps only the first successful strategy for this method.
                    break;
                }
            }
        }
        return matchResultList;
    }

    /**
     * Produces at most one triple per method for every method in the file, with no check against
     * commit line ranges. Shuffling means a different matching strategy may be picked on each run.
     */
    public List<JavaTripleData> extractCommitMethodsToComment(CommitInfo commitInfo) {
        List<JavaTripleData> promptBuildResultList = new ArrayList<>();
        int promptStartByte = javaParser.getStartByteWithoutPackageAndImport(commitInfo.getFileInfo());
        String packageName = javaParser.parsePackageName(commitInfo.getFileInfo());
        Map<Integer, String> importMap = javaParser.getImportMap(commitInfo.getFileInfo());
        Iterator<Map.Entry<Integer, String>> iterator = importMap.entrySet().iterator();
        StringBuilder importString = new StringBuilder();
        Map.Entry<Integer, String> entry = null;
        if (iterator.hasNext()) {//导包不为空
            entry = iterator.next();
        }
        for (MethodInfo methodInfo : javaParser.getMethodInfoList(commitInfo.getFileInfo())) {
            String className = TsNodeUtil.getNodeText(commitInfo.getFileInfo().getSource(), methodInfo.getClassInfo().getIdentifierNode());
            String methodName = TsNodeUtil.getNodeText(commitInfo.getFileInfo().getSource(), methodInfo.getIdentifierNode());
            // Shuffling a copy leaves commentStrategy unchanged, but the strategy instances
            // themselves are shared across methods and calls.
            List<AbstractMatchStrategy> newCommentStrategy = new ArrayList<>(commentStrategy);//随机更换strategy提取顺序
            Collections.shuffle(newCommentStrategy);

            for (AbstractMatchStrategy strategy : newCommentStrategy) {
                if (strategy.isMatch(commitInfo.getFileInfo(), methodInfo) && strategy.parseDivideByte(commitInfo.getFileInfo(), methodInfo) >= 0) {
                    int divideByte = strategy.parseDivideByte(commitInfo.getFileInfo(), methodInfo);
                    // getEndByte is read right after parseDivideByte on the same strategy
                    // instance, so these two calls must stay together in this order.
                    int endByte = strategy.getEndByte();

                    while (entry != null && divideByte >= entry.getKey()) {//导包的map中还有数据没有写入到喂给大模型的代码中
                        importString.append(entry.getValue()).append("\n");

                        if (iterator.hasNext()) {
                            entry = iterator.next();
                        } else {
                            entry = null;
                        }
                    }
                    JavaTripleData commitPromptBuildResult = new JavaTripleData();
                    // The prefix covers the code from after the imports up to the cut and is
                    // rebuilt by PromptUtil with the package, the class and the imports collected
                    // so far. The infill runs up to the strategy's end byte and the suffix runs to
                    // the end of the file.
                    String prompt = TsNodeUtil.getText(commitInfo.getFileInfo().getSource(), promptStartByte, divideByte);
                    String infill = TsNodeUtil.getText(commitInfo.getFileInfo().getSource(), divideByte, endByte);
                    String suffix = TsNodeUtil.getText(commitInfo.getFileInfo().getSource(), endByte, commitInfo.getFileInfo().getSource().length());
                    // The name combines class and method, for example "Foo-bar".
                    commitPromptBuildResult.setClassName(className + "-" + methodName);
                    commitPromptBuildResult.setPrefix(PromptUtil.standardizePrompt(prompt, packageName, className, String.valueOf(importString)));
                    commitPromptBuildResult.setInfill(infill);
                    commitPromptBuildResult.setSuffix(suffix);
                    promptBuildResultList.add(commitPromptBuildResult);
                    break;
                }
            }
        }
        return promptBuildResultList;
    }

    private int[] getLocation(CommitInfo commitInfo, MethodInfo methodInfo) {
        int methodStartLine = TsNodeUtil.getLineByByte(commitInfo.getFileInfo().getSource(), methodInfo.getBlockNode().getStartByte());
        int methodEndLine = TsNodeUtil.getLineByByte(commitInfo.getFileInfo().getSource(), methodInfo.getBlockNode().getEndByte());
        int start = 0;
        int end = 0;
        for (int i = 0; i < commitInfo.getStart().size(); i++) {
            if (methodStartLine >= commitInfo.getStart().get(i)) {//方法一半时候有提交
                // A range that ends at or before the method's first line does not overlap, so the
                // scan moves on to the next range.
                if (methodStartLine < commitInfo.getEnd().get(i)) {
                    start = methodStartLine;
                    // The end is clipped to whichever comes first, the method's last line or the
                    // range's end.
                    end = (methodEndLine < commitInfo.getEnd().get(i)) ? methodEndLine : commitInfo.getEnd().get(i);
                    break;
                }
            } else if (methodEndLine > commitInfo.getStart().get(i)) {//method包含了提交
                start = commitInfo.getStart().get(i);
                end = (methodEndLine < commitInfo.getEnd().get(i)) ? methodEndLine : commitInfo.getEnd().get(i);
                break;
            }
        }
        return new int[]{start, end};
    }
}

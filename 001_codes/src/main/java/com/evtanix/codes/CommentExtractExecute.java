package com.evtanix.codes;

import ai.serenade.treesitter.Languages;
import ai.serenade.treesitter.Node;

import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.FileInfo;
import com.evtanix.codes.entity.enums.TsNodeTypeEnum;
import com.evtanix.codes.entity.node.MethodInfo;
import com.evtanix.codes.entity.result.CommentGenResult;
import com.evtanix.codes.util.CompressUtil;
import com.evtanix.codes.util.TsNodeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class CommentExtractExecute {
    private final TreeSitterClient treeSitterClient;
    private final JavaParser javaBaseParser = JavaParser.getInstance();

    public CommentExtractExecute() {
        treeSitterClient = TreeSitterClient.getInstance(Languages::java);
    }


    /**
     * Returns null when no comment survives the keyword filter. Otherwise commentCode lists the
     * chosen comments, noTodoCode is the filtered source, and noCommentCode is that source minus
     * the chosen comments.
     */
    public CommentGenResult commentExtract(FileInfo fileInfo, boolean isRandom) {
        CommentGenResult commentGenResult = new CommentGenResult();
        List<Node> blockCommentNodes = treeSitterClient.getAllDescendantByTypes(fileInfo.getRoot(), TsNodeTypeEnum.BLOCK_COMMENT.getName());
        List<Node> lineCommentNodes = treeSitterClient.getAllDescendantByTypes(fileInfo.getRoot(), TsNodeTypeEnum.LINE_COMMENT.getName());
        List<Node> commentNodes = new ArrayList<>(blockCommentNodes);
        commentNodes.addAll(lineCommentNodes);

        // All later offsets refer to the reparsed source, so comments are searched again in the
        // new tree rather than reusing commentNodes.
        FileInfo newFile = removeOtherComment(fileInfo, commentNodes);

        List<Node> newCommentNodes = treeSitterClient.getAllDescendantByTypes(newFile.getRoot(), TsNodeTypeEnum.BLOCK_COMMENT.getName());
        newCommentNodes.addAll(treeSitterClient.getAllDescendantByTypes(newFile.getRoot(), TsNodeTypeEnum.LINE_COMMENT.getName()));
        if (newCommentNodes.isEmpty()) {
            newFile.getTree().close();
            return null;
        }

        List<CodeRange> commentRange = new ArrayList<>();
        List<String> commentCodes = new ArrayList<>();
        int reserveCommentNum;

        if (isRandom) {
            Random random = new Random();
            // nextInt(n) yields 0 to n-1, so random mode keeps between zero comments and one fewer
            // than all of them; with 3 comments it keeps the first 0, 1 or 2 of the shuffled list.
            reserveCommentNum = random.nextInt(newCommentNodes.size());
            Collections.shuffle(newCommentNodes);
        } else {
            reserveCommentNum = newCommentNodes.size();
        }

        for (int i = 0; i < reserveCommentNum; i++) {
            Node newCommentNode = newCommentNodes.get(i);
            commentRange.add(standardComment(newFile.getSource(), newCommentNode));
            commentCodes.add(TsNodeUtil.getNodeText(newFile.getSource(), newCommentNode));
        }

        commentGenResult.setCommentCode(commentCodes);
        commentGenResult.setNoTodoCode(newFile.getSource());
        StringBuilder newSource = new StringBuilder(newFile.getSource());
        CompressUtil.removeMarkedCode(newSource, commentRange);
        commentGenResult.setNoCommentCode(newSource.toString());

        List<CommentGenResult.MethodComment> methodComments = new ArrayList<>();
        for (MethodInfo methodInfo : javaBaseParser.getMethodInfoList(newFile)) {
            CommentGenResult.MethodComment methodComment = getMethodComment(newFile, methodInfo, isRandom);
            // Methods without comments give null, and random mode can choose zero comments, which
            // gives an empty list; both cases are left out.
            if (methodComment != null && !methodComment.getMethodCommentCode().isEmpty()) {
                methodComments.add(methodComment);
            }
        }

        commentGenResult.setMethodComments(methodComments);

        newFile.getTree().close();

        return commentGenResult;
    }

    /**
     * Works on the method's own text. methodNoTodoCode is the head comment, if any, then a newline
     * and the method. methodNoCommentCode is the method with the selected inner comments cut out.
     */
    private CommentGenResult.MethodComment getMethodComment(FileInfo newFile, MethodInfo methodInfo, boolean isRandom) {
        CommentGenResult.MethodComment methodComment = new CommentGenResult.MethodComment();
        StringBuilder methodString = new StringBuilder(TsNodeUtil.getNodeText(newFile.getSource(), methodInfo.getNode()));

        if (methodInfo.getCommentNode() != null) {
            String blockMethodComment = TsNodeUtil.getNodeText(newFile.getSource(), methodInfo.getCommentNode());
            methodComment.setMethodNoTodoCode(blockMethodComment + "\n" + methodString.toString());
        }else {
            methodComment.setMethodNoTodoCode(methodString.toString());
        }

        List<Node> methodCommentNodes = new ArrayList<>();

        if (methodInfo.getCommentNode() != null) {
            methodCommentNodes.add(methodInfo.getCommentNode());
        }

        methodCommentNodes.addAll(treeSitterClient.getAllDescendantByTypes(methodInfo.getNode(), TsNodeTypeEnum.BLOCK_COMMENT.getName()));
        methodCommentNodes.addAll(treeSitterClient.getAllDescendantByTypes(methodInfo.getNode(), TsNodeTypeEnum.LINE_COMMENT.getName()));

        if (methodCommentNodes.isEmpty()) {
            return null;
        }

        List<CodeRange> removeMethodRanges = new ArrayList<>();

        List<String> commentStrings = new ArrayList<>();

        int reserveMethodCommentNum;

        if (isRandom) {
            Collections.shuffle(methodCommentNodes);
            Random random = new Random();
            reserveMethodCommentNum = random.nextInt(methodCommentNodes.size());
        } else {
            reserveMethodCommentNum = methodCommentNodes.size();
        }

        for (int i = 0; i < reserveMethodCommentNum; i++) {
            Node methodCommentNode = methodCommentNodes.get(i);

            String methodCommentString = TsNodeUtil.getNodeText(newFile.getSource(), methodCommentNode);
            commentStrings.add(methodCommentString);

            // The head comment lies outside the method node, so it is recorded in commentStrings
            // but never cut from the method text.
            if (methodCommentNode != methodInfo.getCommentNode()) {
                CodeRange standardCommentCode = standardComment(newFile.getSource(), methodCommentNode);
                // Ranges are shifted into the method text: a method starting at byte 100 with a
                // comment span of 130 to 145 gives 30 to 45.
                removeMethodRanges.add(new CodeRange(standardCommentCode.getStart() - methodInfo.getNode().getStartByte(), standardCommentCode.getEnd() - methodInfo.getNode().getStartByte()));
            }

        }

        CompressUtil.removeMarkedCode(methodString, removeMethodRanges);

        methodComment.setMethodNoCommentCode(methodString.toString());
        methodComment.setMethodCommentCode(commentStrings);
        methodComment.setHasMethodHeadComment(methodInfo.getCommentNode() != null);

        // The head comment, when selected, is taken out of the inner count.
        boolean headSelected = methodCommentNodes.subList(0, reserveMethodCommentNum).contains(methodInfo.getCommentNode());
        methodComment.setMethodInnerCommentNum(commentStrings.size() - (headSelected ? 1 : 0));
        return methodComment;
    }


    /**
     * 删除包含todo、fixme、@author、@date的注释，并重新解析代码
     *
     * @param fileInfo      文件代码信息
     * @param commentNodes  注释节点集合
     */
    private FileInfo removeOtherComment(FileInfo fileInfo, List<Node> commentNodes) {
        List<CodeRange> removeRanges = new ArrayList<>();
        for (Node commentNode : commentNodes) {
            String commentString = TsNodeUtil.getNodeText(fileInfo.getSource(), commentNode);
            String[] keywords = {"todo", "fixme", "@author", "@date"};

            for (String keyword : keywords) {
                if (commentString.toLowerCase().contains(keyword)) {
                    removeRanges.add(standardComment(fileInfo.getSource(), commentNode));
                    break;
                }
            }
        }

        StringBuilder newSource = new StringBuilder(fileInfo.getSource());
        CompressUtil.removeMarkedCode(newSource, removeRanges);
        // The result is parsed again with no path or project, so its node offsets match the
        // shortened source.
        return javaBaseParser.buildFileInfo(newSource.toString());
    }

    /**
     * For "a;\n    // hi" the comment starts at byte 7; walking back over the four spaces stops at
     * the newline at 2, giving 3 to 12, the whole line from its indentation. For "x; // c" the
     * walk stops at ';' at 1, giving 2 to 6, which runs from the space before the comment to one
     * byte short of its end. A comment at byte 0 returns its own span.
     */
    private CodeRange standardComment(String source, Node commentNode) {
        int start = commentNode.getStartByte() - 1;

        if (start == -1) {
            return new CodeRange(commentNode.getStartByte(), commentNode.getEndByte());
        }

        while (start > 0 && (source.charAt(start) == ' ' || source.charAt(start) == '\t')) {
            start--;
        }

        if (source.charAt(start) == '\n') {
            return new CodeRange(start + 1, commentNode.getEndByte());
        } else {
            return new CodeRange(start + 1, commentNode.getEndByte() - 1);
        }
    }
}

/*
 * Mutable Lombok data holder for comment-generation output: class-level code variants plus a list
 * of MethodComment entries, each carrying its own code variants and comment counts.
 */
package com.evtanix.codes.entity.result;

import java.util.List;

import lombok.Data;

@Data
public class CommentGenResult {

    private String className;

    private String noTodoCode;

    private String noCommentCode;

    private List<String> commentCode;

    private List<MethodComment> methodComments;

    @Data
    public static class MethodComment {

        private String methodNoTodoCode;

        private String methodNoCommentCode;

        /**
         * Boxed, so null until set.
         */
        private Boolean hasMethodHeadComment;

        private Integer methodInnerCommentNum;

        private List<String> methodCommentCode;
    }
}

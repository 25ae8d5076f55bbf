/*
 * Wraps a list of CommentInfoDTO entries with a comment total and a bravo total, all set by the
 * caller.
 */
package cn.obrotec.sa.dto.lead;

import java.util.List;

public class CommentPage {

    /**
     * Both totals are boxed Integers set separately from data. They are not derived from its size
     * and stay null until set.
     */
    private Integer commentTotal;
    private Integer bravoTotal;
    private List<CommentInfoDTO> data;

    public Integer getBravoTotal() {
        return bravoTotal;
    }

    public void setBravoTotal(Integer bravoTotal) {
        this.bravoTotal = bravoTotal;
    }

    public Integer getCommentTotal() {
        return commentTotal;
    }

    public void setCommentTotal(Integer commentTotal) {
        this.commentTotal = commentTotal;
    }

    public List<CommentInfoDTO> getData() {
        return data;
    }

    public void setData(List<CommentInfoDTO> data) {
        this.data = data;
    }
}

/*
 * Wraps a list of DashBoardCommentInfoDTO entries with a comment total and a bravo total, all
 * filled in by the caller.
 */
package cn.obrotec.sa.dto.lead;

import java.util.List;

public class DashBoardCommentPage {

    /**
     * commentTotal and bravoTotal are boxed Integers that stay null until set; neither is computed
     * from the length of data.
     */
    private Integer commentTotal;
    private Integer bravoTotal;
    private List<DashBoardCommentInfoDTO> data;
    private Integer total;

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

    public List<DashBoardCommentInfoDTO> getData() {
        return data;
    }

    public void setData(List<DashBoardCommentInfoDTO> data) {
        this.data = data;
    }
}

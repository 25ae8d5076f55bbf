/*
 * Adds the comment list and the bravo array of praisers' names to a day history entry, so one
 * object carries both the record and the reactions to it.
 */
package cn.obrotec.sa.dto.lead;

import cn.obrotec.sa.dto.report.DashboardDayDcussionHistoryDTO;

import java.util.List;

/**
 * A contact record on the dashboard together with its comments and the names of those who
 * praised it.
 */
public class DashBoardCommentInfoDTO extends DashboardDayDcussionHistoryDTO {
    private List<CommentDTO> comment;
    private String[] bravo;

    public List<CommentDTO> getComment() {
        return comment;
    }

    public String[] getBravo() {
        return bravo;
    }
}

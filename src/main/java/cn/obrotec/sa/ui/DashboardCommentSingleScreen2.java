/*
 * Reuses the parent's list, totals and reply handling for one record. loadData is replaced by a
 * single request for the notice's record, and that record's comment count and praise count become
 * the totals.
 */
package cn.obrotec.sa.ui;

import cn.obrotec.sa.dto.lead.DashBoardCommentInfoDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CommentRemoteService;
import cn.obrotec.sa.util.http.AsyncCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 上级评价: the contact record that the comment notice (the extra commentIdChoosed, the notice's
 * id) is about, with its comments.
 */
public class DashboardCommentSingleScreen2 extends DashboardCommentListScreen2 {

    @Override
    protected void initData() {
        // The parent sets its own title and starts the first load, which already runs this
        // override; the title is then replaced.
        super.initData();
        setScreenTitle("上级评价");
    }

    @Override
    protected void loadData(final int type) {
        if (type == 0) {
            dismissResultView();
            showLoadingView();
        }
        CommentRemoteService.getInstance().getHistoryAndCommentsByMsgId(getIntent().getStringExtra("commentIdChoosed"), new AsyncCallBack<Response<DashBoardCommentInfoDTO>>() {
            @Override
            public void onSuccess(Response<DashBoardCommentInfoDTO> response) {
                super.onSuccess(response);
                DashBoardCommentInfoDTO info = response.getData();
                List<DashBoardCommentInfoDTO> list = new ArrayList<DashBoardCommentInfoDTO>();
                // A record without _id is treated as absent, which gives an empty list and the
                // no-data view.
                if (info != null && info.get_id() != null) {
                    list.add(info);
                }
                // Totals are counted locally, with missing lists counted as 0. Load-more stays
                // off, since only the parent's loadData turns it on.
                showItems(type, list, info == null || info.getComment() == null ? 0 : info.getComment().size(),
                        info == null || info.getBravo() == null ? 0 : info.getBravo().length);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showFailure(type, strMsg);
            }
        });
    }
}

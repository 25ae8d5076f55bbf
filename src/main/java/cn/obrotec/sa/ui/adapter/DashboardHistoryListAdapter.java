/*
 * Binds customer history records to rows of a list, with one row per record. The inherited
 * HolderAdapter asks onCreateViewHolder for a Holder, which looks up every child view once, and
 * then calls onBindViewHolder to fill that Holder from the record at the given position. Binding
 * shows or hides each section of the row in turn: visit times, voice recording, comments, likes, a
 * summary of changes, labels, photos, cancel-task details, the lose-customer state, and referral
 * details. Voice playback goes to the PlayListener passed in at construction, and the play/pause
 * state is kept as a Boolean tag on the tapped view. A tap on a photo opens a full-size image
 * pager.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.contact.history.HistoryPhaseTagDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;
import cn.obrotec.sa.dto.lead.CommentDTO;
import cn.obrotec.sa.dto.report.DashboardCustomerHistoryDTO;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.CommentAutoHeightTextView;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 客户历史适配器
 *
 */
public class DashboardHistoryListAdapter extends
        HolderAdapter<DashboardCustomerHistoryDTO, DashboardHistoryListAdapter.Holder> {
    /**
     * 标签适配器
     */
    private DashboardHistoryListItemLabelGridAdapter gridAdapterLabel;

    /**
     * 图片适配器
     */
    private DashboardHistoryListItemImageGridAdapter gridAdapterImage;

    /**
     * 播放回调
     */
    private PlayListener playListener = null;

    /**
     * The record layout the user tapped most recently, set inside the record click handler.
     * Callers can read it through the getter to find the view whose playback is active.
     */
    private LinearLayout imageViewCurrent;

    /**
     * Collects the record icon of each bound row that has a voice URL. It grows on every bind, so
     * one icon can be added more than once as rows scroll, and it is replaced with an empty list
     * only when refreshList is called.
     */
    private List<ImageView> imageViewList = new ArrayList<ImageView>();

    private String userPlayedData = null;

    public LinearLayout getImageViewCurrent() {
        return imageViewCurrent;
    }

    public void setImageViewCurrent(LinearLayout imageViewCurrent) {
        this.imageViewCurrent = imageViewCurrent;
    }

    public void setUserPlayedData(String userPlayedData) {
        this.userPlayedData = userPlayedData;
    }

    /**
     * 播放接口
     */
    public interface PlayListener {
        /**
         * Called with the recording URL and a caption built from the customer name and phone
         * joined by a space. The record click handler calls this when the tapped view's tag is not
         * true.
         */
        void play(String url, String info);

        /**
         * Called when the tapped record view is already tagged as playing; the handler then sets
         * that tag to false.
         */
        void pause();
    }

    /**
     * Callback that receives a comment string.
     */
    public interface CommentListener {
        void addComment(String comment);
    }

    /**
     * Callback that receives a like ("bravo") string.
     */
    public interface BravoListener {
        void addBravo(String bravo);
    }

    /**
     * Replaces the data through the base class and then starts a new, empty icon list, so that
     * icons from rows bound for the old data are not carried over.
     */
    @Override
    public void refreshList(List<DashboardCustomerHistoryDTO> items) {
        super.refreshList(items);
        this.imageViewList = new ArrayList<ImageView>();
    }

    /**
     * The listener is stored here and used in every record click handler. Passing null would make
     * a tap on a recording fail when the handler calls it.
     */
    public DashboardHistoryListAdapter(Context context, List<DashboardCustomerHistoryDTO> historys, PlayListener playListener) {
        super(context, historys);
        this.playListener = playListener;
    }

    /**
     * Inflates the row layout without a parent; the Holder constructor then resolves all child
     * views from it.
     */
    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.user_history_list_item, null));
    }

    /**
     * Resets or sets every section of the recycled row on each call, because a Holder is reused
     * for other positions and any section left untouched would keep the previous record's state.
     * Most steps come in a visible/gone pair for that reason.
     */
    @Override
    protected void onBindViewHolder(Holder viewHolder, final int position) {

        final DashboardCustomerHistoryDTO item = getItem(position);

        // 姓名
        viewHolder.textViewName.setText(item.getName());

        // 理由
        viewHolder.textViewReason.setText(item.getReason());

        // 到店
        if (item.getArriveOn() != null) {
            // Arrival and departure times are epoch milliseconds wrapped in a Date and shown to
            // the second; when a time is absent, its whole row is hidden.
            viewHolder.linearLayoutArriveOn.setVisibility(View.VISIBLE);
            Date date_arrive = new Date(item.getArriveOn());
            viewHolder.mArriveTime.setText(DateUtil.format(date_arrive, "yyyy-MM-dd HH:mm:ss"));
        } else {
            viewHolder.linearLayoutArriveOn.setVisibility(View.GONE);
        }

        // 离店
        if (item.getLeaveOn() != null) {
            viewHolder.linearLayoutLeaveOn.setVisibility(View.VISIBLE);
            Date date_leave = new Date(item.getLeaveOn());
            viewHolder.mLeaveTime.setText(DateUtil.format(date_leave, "yyyy-MM-dd HH:mm:ss"));
        } else {
            viewHolder.linearLayoutLeaveOn.setVisibility(View.GONE);
        }

        // 车型
        if (item.getCarType() != null) {
            viewHolder.textViewCarType.setText(item.getCarType());
        } else {
            viewHolder.textViewCarType.setText("");
        }

        // 描述
        if (item.getDescription() == null || "".equals(item.getDescription())) {
            // An empty description is treated like a missing one: the view is hidden and its text
            // cleared.
            viewHolder.textViewDescription.setVisibility(View.GONE);
            viewHolder.textViewDescription.setText("");
        } else {
            viewHolder.textViewDescription.setVisibility(View.VISIBLE);
            viewHolder.textViewDescription.setText(item.getDescription());
        }

        // 录音播放
        if (item.getVoiceRecordUrl() != null && !"".equals(item.getVoiceRecordUrl())) {
            // Only rows with a non-empty recording URL get the icon and duration shown and a click
            // handler attached. Without a URL, the icon and duration are hidden.
            imageViewList.add(viewHolder.imageViewRecord);
            viewHolder.imageViewRecord.setVisibility(View.VISIBLE);
            viewHolder.textViewRecordDuration.setVisibility(View.VISIBLE);

            // The handler captures this row's item, so a tap plays the recording of the record
            // bound at that moment. The NBSEventTraceEngine enter and exit calls bracket the
            // handler body.
            viewHolder.linearLayoutRecord.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // The listener is set on linearLayoutRecord, so the clicked view is that
                    // layout, and the cast to LinearLayout holds.
                    imageViewCurrent = (LinearLayout) view;
                    // The view's tag records the play state: null or false means the next tap
                    // plays, and true means the next tap pauses. Each tap flips the tag after
                    // calling the listener.
                    Boolean isPlay = (Boolean) view.getTag();
                    if(isPlay != null && isPlay) {
                        playListener.pause();
                        view.setTag(false);
                    } else {
                        playListener.play(item.getVoiceRecordUrl(), item.getName() + " " + item.getPhone());
                        view.setTag(true);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

        } else {
            viewHolder.imageViewRecord.setVisibility(View.GONE);
            viewHolder.textViewRecordDuration.setVisibility(View.GONE);
        }

        // 录音时长
        if (item.getDuration() != null && item.getDuration() > 0) {
            // A positive duration is shown as minutes and seconds, each padded to two digits. For
            // example, 125 becomes 02'05'', 725 becomes 12'05'', and 60 becomes 01'00''.
            viewHolder.textViewRecordDuration.setVisibility(View.VISIBLE);
            String playDuration = "";
            // Minutes are duration / 60. Values of 10 or more are printed as they are, 1 to 9 get
            // a leading zero, and 0 prints 00.
            if (item.getDuration() / 60 > 0 && item.getDuration() / 60 >= 10) {
                playDuration = playDuration + item.getDuration() / 60 + "'";
            } else if (item.getDuration() / 60 > 0
                    && item.getDuration() / 60 > 0 && item.getDuration() / 60 < 10) {
                playDuration = playDuration + "0" + item.getDuration() / 60 + "'";
            } else {
                playDuration = playDuration + "00'";
            }
            // Seconds are duration % 60 and use the same padding rules, followed by a double mark.
            // A null or zero duration leaves the duration view invisible, so it still takes up
            // space.
            if (item.getDuration() % 60 > 0 && item.getDuration() % 60 >= 10) {
                playDuration = playDuration + item.getDuration() % 60 + "''";
            } else if (item.getDuration() % 60 > 0
                    && item.getDuration() % 60 > 0
                    && item.getDuration() % 60 < 10) {
                playDuration = playDuration + "0" + item.getDuration() % 60 + "''";
            } else {
                playDuration = playDuration + "00''";
            }
            viewHolder.textViewRecordDuration.setText(playDuration);
        } else {
            viewHolder.textViewRecordDuration.setVisibility(View.INVISIBLE);
        }

        String recordCat = item.getVoiceRecordCat();
        // The duration text uses the main color only when the category is exactly "IP"; any other
        // value, or no value, uses report_item_info. A later step can override this for manual
        // records.
        if (recordCat == null || "".equals(recordCat) || !"IP".equals(recordCat)) {
            viewHolder.textViewRecordDuration.setTextColor(context.getResources().getColor(R.color.report_item_info));
        } else {
            viewHolder.textViewRecordDuration.setTextColor(context.getResources().getColor(R.color.main));
        }

        // 评论列表
        List<CommentDTO> comments = item.getComments();
        // A null comment list is replaced by an empty list, so the adapter and the size checks
        // below never see null.
        if(comments == null) {
            comments = new ArrayList<CommentDTO>();
        }
        // A new comment adapter is built for each bind rather than reused, because each row has
        // its own comments.
        DashboardHistoryCommentListAdapter commentListAdapter = new DashboardHistoryCommentListAdapter(
                context, comments);
        viewHolder.listViewComment.setAdapter(commentListAdapter);
        if (comments.size() > 0) {//有评论信息
            viewHolder.listViewComment.setVisibility(View.VISIBLE);
            int totalHeight = 0;
            // Each comment row is built through the adapter, and only its text view is measured
            // with unspecified constraints. The heights are added up so the nested ListView can be
            // sized to show every comment without scrolling inside the outer list.
            for (int i = 0; i < comments.size(); i++) {
                View listItem = commentListAdapter.getView(i, null, viewHolder.listViewComment);
                CommentAutoHeightTextView textView = (CommentAutoHeightTextView) listItem.findViewById(R.id.text_view_user_history_comment_list_item_comment);
                textView.measure(0, 0);
                int textViewHeight = textView.getMeasuredHeight();
                totalHeight += textViewHeight;
            }
            ViewGroup.LayoutParams params = viewHolder.listViewComment.getLayoutParams();
            // The list height is the sum of the text heights plus 20 px. For example, comments
            // measuring 40, 40 and 60 give 160 + 20 = 180.
            params.height = totalHeight + (20);
            viewHolder.listViewComment.setLayoutParams(params);
        } else {
            viewHolder.listViewComment.setVisibility(View.GONE);
        }

        // 点赞信息
        boolean hasBravo = false;
        // A null or zero-length like array hides the like row.
        if (item.getBravo() == null || item.getBravo().length <= 0) {//无点赞信息，隐藏
            viewHolder.linearLayoutBravo.setVisibility(View.GONE);
        } else {
            viewHolder.linearLayoutBravo.setVisibility(View.VISIBLE);
            String bravos = "";
            // Names are joined with " , " and the first name has no separator before it, so A, B
            // and C become "A , B , C".
            for (int i = 0; i < item.getBravo().length; i++) {
                if (i != 0) {
                    bravos = bravos + " , " + item.getBravo()[i];
                } else {
                    bravos = item.getBravo()[i];
                }
            }
            viewHolder.textViewBravoArray.setText(bravos);
        }
        // 评论与点赞位置
        if (comments.size() != 0 || hasBravo == true) {
            // The divider between comments and likes is shown when there is at least one comment.
            // hasBravo stays false in the code above, so likes alone do not show it.
            viewHolder.textViewSplit.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewSplit.setVisibility(View.GONE);
        }

        // 简介
        String info = "";
        // Builds a multi-line summary from the record's changes. Each part except the first starts
        // on a new line, and most parts end with six trailing spaces.
        if (item.getChanges() != null && !info.equals(item.getChanges())) {
            // 意向等级解析
            if (item.getChanges().getWillingLevel() != null && item.getChanges().getWillingLevel().length > 1) {
                try {
                    // The intent level needs at least two entries and shows the first and second
                    // joined by an arrow. For example, ["B","A"] gives "B→A".
                    info = info + item.getChanges().getWillingLevel()[0] + "→" + item.getChanges().getWillingLevel()[1] + "      ";
                } catch (Exception e) {
                    ;
                }
            }

            if (item.getChanges().getDrovenCarType() != null && item.getChanges().getDrovenCarType().length > 1) {
                try {
                    if (!"".equals(info)) {
                        info = info + "\n";
                    }
                    // With at least two entries, the test-drive model shown is the last entry of
                    // the array.
                    info = info + "试驾车型:" + item.getChanges().getDrovenCarType()[item.getChanges().getDrovenCarType().length - 1];
                } catch (Exception e) {

                }
            }

            if (item.getChanges().getLoseReason() != null && StringUtil.isNotEmpty(item.getChanges().getLoseReason())) {
                if (!"".equals(info)) {
                    info = info + "\n";
                }
                if (item.getChanges().getLoseRemark() == null) {
                    // The loss reason is added only when it is non-empty. A remark, when present,
                    // follows in parentheses.
                    info = info + "战败原因:" + item.getChanges().getLoseReason() + "      ";
                } else {
                    info = info + "战败原因:" + item.getChanges().getLoseReason() + "(" + item.getChanges().getLoseRemark() + ")      ";
                }
            }

            if (item.getChanges().getIsOrder() != null && item.getChanges().getIsOrder()) {
                try {
                    if (item.getChanges().getDeposit() != null) {
                        if (!"".equals(info)) {
                            info = info + "\n";
                        }
                        // The following parts are added only when isOrder is true. The deposit is
                        // formatted with no decimals, so 2000.0 shows as "2000". Any exception in
                        // this block is logged, and the block stops at that point.
                        info = info + "订金:" + new DecimalFormat("##0").format(item.getChanges().getDeposit()) + "元      ";
                    }

                    if (item.getChanges().getDealCarType() != null && item.getChanges().getDealCarType().length > 1) {
                        if (!"".equals(info)) {
                            info = info + "\n";
                        }
                        // The booked model is the first space-separated word of the last entry of
                        // the array. For example, "X5 2.0T" shows as "X5".
                        info = info + "预订车型:" + item.getChanges().getDealCarType()[item.getChanges().getDealCarType().length - 1].split(" ")[0] + "      ";
                    }
                    if (item.getChanges().getScheduleDeliveryOn() != null) {
                        if (!"".equals(info)) {
                            info = info + "\n";
                        }
                        info = info + "预订交车:" + Constants.SDF_YMD.format(item.getChanges().getScheduleDeliveryOn()) + "      ";
                    }
                } catch (Exception e) {
                    XLog.d("【订车信息解析错误】");
                }
            }
            if (item.getChanges().getIsDeal() != null && item.getChanges().getIsDeal()) {
                // When the deal flag is true, the dealt model uses the same last-entry, first-word
                // rule as the booked model.
                if( item.getChanges().getDealCarType() != null && item.getChanges().getDealCarType().length > 1){
                    try {
                        if (!"".equals(info)) {
                            info = info + "\n";
                        }
                        info = info + "成交车型:" + item.getChanges().getDealCarType()[item.getChanges().getDealCarType().length - 1].split(" ")[0] + "      ";
                    } catch (Exception e) {
                        XLog.e("【交车信息解析错误】");
                    }
                }
            }

            // Any non-empty secondary car array adds a line break, but the model text is appended
            // only when the last entry is not "未知". When the array is missing, a log line is
            // written instead.
            if (item.getSecondaryCarType() != null && item.getSecondaryCarType().length > 0) {
                String[] strings = item.getSecondaryCarType();
                info += '\n';
                if (!strings[strings.length - 1].equals("未知")) {
                    info = info + "增换购车-" + strings[strings.length - 1];
                }
            } else {
                XLog.e("成交客户增换购车型为空");
            }

            // The referral line needs both the referrer's name and phone to be non-null.
            if (item.getIntroducedName() != null && item.getIntroducedPhone() != null) {
                info += '\n';
                info = info + "介绍客户-" + item.getIntroducedName() + "  手机号码 " + item.getIntroducedPhone();
            } else {
                XLog.e("介绍客户信息为空");
            }

            // When nothing was added, the summary view is hidden rather than shown empty.
            if (info.equals("")) {
                viewHolder.textViewChanges.setVisibility(View.GONE);
            } else {
                viewHolder.textViewChanges.setVisibility(View.VISIBLE);
                viewHolder.textViewChanges.setText(info);
            }
        } else {
            viewHolder.textViewChanges.setVisibility(View.GONE);
        }


        // 标签
        HistoryPhaseTagDTO phaseTag = items.get(position).getPhaseTag();
        // The stage text needs a non-empty phase. Labels are copied from the tag array into a list
        // for the grid adapter, and the grid is hidden when the array is null or empty.
        if (phaseTag != null) {
            if (phaseTag.getPhase() != null && !"".equals(phaseTag.getPhase())) {
                viewHolder.textViewStage.setVisibility(View.VISIBLE);
                viewHolder.textViewStage.setText("阶段-" + phaseTag.getPhase());
            } else {
                viewHolder.textViewStage.setVisibility(View.GONE);
            }
            List<String> labels = new ArrayList<String>();
            String[] mLabels = phaseTag.getTag();
            if (mLabels != null && mLabels.length > 0) {
                for (String label : mLabels) {
                    labels.add(label);
                }
                viewHolder.gridViewLabel.setVisibility(View.VISIBLE);
                // A new label adapter is made for each bind. The field keeps only the one for the
                // row bound most recently.
                gridAdapterLabel = new DashboardHistoryListItemLabelGridAdapter(context, labels);
                viewHolder.gridViewLabel.setAdapter(gridAdapterLabel);
            } else {
                viewHolder.gridViewLabel.setVisibility(View.GONE);
            }
        } else {
            viewHolder.textViewStage.setVisibility(View.GONE);
            viewHolder.gridViewLabel.setVisibility(View.GONE);
        }

        // 图片
        HistoryPhotoDTO[] HistoryPhotoDTOs = items.get(position).getPhoto();
        // Small and large URLs are gathered in the same order, so an index tapped in the thumbnail
        // grid selects the matching full-size URL.
        if (HistoryPhotoDTOs != null) {
            List<String> urlsSmallArray = new ArrayList<String>();
            List<String> urlsBigArray = new ArrayList<String>();
            for (HistoryPhotoDTO userHistoryPhotoDTO : HistoryPhotoDTOs) {
                urlsSmallArray.add(userHistoryPhotoDTO.getSmall());
                urlsBigArray.add(userHistoryPhotoDTO.getBig());
            }
            final String[] urlsSmall = urlsSmallArray.toArray(new String[urlsSmallArray.size()]);
            final String[] urlsBig = urlsBigArray.toArray(new String[urlsBigArray.size()]);
            // An empty photo array produces zero-length arrays here, so the grid is hidden, just
            // as it is for a null array.
            if (urlsSmall != null && urlsSmall.length > 0) {
                viewHolder.gridViewImages.setVisibility(View.VISIBLE);
                gridAdapterImage = new DashboardHistoryListItemImageGridAdapter(context, urlsSmall);
                viewHolder.gridViewImages.setAdapter(gridAdapterImage);
                viewHolder.gridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        NBSEventTraceEngine.onItemClickEnter(view, position, this);
						// This position is the index of the tapped thumbnail and shadows the row
						// position. The large URL array goes to the pager.
						imageBrower(position, urlsBig, urlsSmall);
                        NBSEventTraceEngine.onItemClickExit();
                    }
                });
            } else {
                viewHolder.gridViewImages.setVisibility(View.GONE);
            }
        } else {
            viewHolder.gridViewImages.setVisibility(View.GONE);
        }

        // 构造说明标签
        if (((item.getDescription() != null && !"".equals(item.getDescription()))
                || (item.getChanges() != null && !"".equals(item.getChanges()))
                || item.getPhaseTag() != null)
                && (item.getPhoto() != null
                || (item.getSecondaryCarType() != null && item.getSecondaryCarType().length != 0)
                || !StringUtil.isEmpty(item.getIntroducedPhone()))) {
            // The label is shown only when there is content (a description, changes or a phase
            // tag) and also supporting material (photos, a secondary car model or a referral
            // phone).
            viewHolder.textViewDescriptionLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textViewDescriptionLabel.setVisibility(View.GONE);
        }

        if (item.getIsManual() != null && item.getIsManual()) {
            // Manual records override the recording color chosen above with a fixed color.
            viewHolder.textViewRecordDuration.setTextColor(Color.parseColor("#ea4d16"));
        }


        // Cancel-task records hide the plain description and display it split into fields instead.
        if (item.getReason() != null && item.getReason().equals("申请取消任务")) {
            viewHolder.linearLayoutCacelTask.setVisibility(View.VISIBLE);
            viewHolder.textViewDescription.setVisibility(View.GONE);
            if (StringUtil.isNotEmpty(item.getDescription())) {
                // The description is split on "&#&". For example, "reason&#&status&#&rejection"
                // fills reason, status and rejection reason. Two parts fill only reason and
                // status, and the rejection row is hidden.
                String[] contents = item.getDescription().split("&#&");
                XLog.d("item.getDescription()=" + item.getDescription());
                for (String content : contents) {
                    XLog.d("*** contents.item=" + content);
                }
                if (contents != null) {
                    if (contents.length == 3) {
                        viewHolder.linearLayoutCacelTaskReject.setVisibility(View.VISIBLE);
                        viewHolder.textViewCancelTaskReasonReject.setText(contents[2]);
                        viewHolder.textViewCancelTaskReason.setText("" + contents[0]);
                        viewHolder.textViewCancelTaskStatus.setText("" + contents[1]);
                    } else {
                        viewHolder.linearLayoutCacelTaskReject.setVisibility(View.GONE);
                        if (contents.length == 2) {
                            viewHolder.textViewCancelTaskReason.setText("" + contents[0]);
                            viewHolder.textViewCancelTaskStatus.setText("" + contents[1]);
                        }
                    }
                    // Each source code is shown as a fixed label: import, willingLevel,
                    // customerHistory, DCC, invoke, allot and active each map to one. Any other
                    // code is shown as it is.
                    if (item.getCancelTask() != null) {
                        viewHolder.textViewCancelTaskSource.setText(item.getCancelTask().getSource() == null ? "" : item.getCancelTask().getSource());
                        if (item.getCancelTask().getSource() != null) {
                            if (item.getCancelTask().getSource().equals("import")) {
                                viewHolder.textViewCancelTaskSource.setText("推送");
                            } else if (item.getCancelTask().getSource().equals("willingLevel")) {
                                viewHolder.textViewCancelTaskSource.setText("按等级");
                            } else if (item.getCancelTask().getSource().equals("customerHistory")) {
                                viewHolder.textViewCancelTaskSource.setText("自建");
                            } else if (item.getCancelTask().getSource().equals("DCC")) {
                                viewHolder.textViewCancelTaskSource.setText("DCC分配");
                            } else if (item.getCancelTask().getSource().equals("invoke")) {
                                viewHolder.textViewCancelTaskSource.setText("激活");
                            } else if (item.getCancelTask().getSource().equals("allot")) {
                                viewHolder.textViewCancelTaskSource.setText("重新分配");
                            } else if (item.getCancelTask().getSource().equals("active")) {
                                viewHolder.textViewCancelTaskSource.setText("激活");
                            }else {
                                viewHolder.textViewCancelTaskSource.setText(item.getCancelTask().getSource());
                            }
                        }
                        // Formatting the scheduled date is wrapped so that a missing or
                        // unformattable date clears the text instead of throwing out of the bind.
                        try {
                            viewHolder.textViewCancelTaskTime.setText(Constants.SDF_YMD.format(item.getCancelTask().getScheduleDate()));
                        } catch (Exception e) {
                            viewHolder.textViewCancelTaskTime.setText("");
                        }
                    }

                }
            }
        } else {
            viewHolder.linearLayoutCacelTask.setVisibility(View.GONE);
        }

        // The stage text is hidden for every row at this point, after the phase-tag step above had
        // shown it.
        viewHolder.textViewStage.setVisibility(View.GONE);

        // The lose section is used only when the changes object has isLost set to true. Otherwise
        // it is hidden.
        if (item.getChanges() != null
                && item.getChanges().getIsLost() != null && item.getChanges().getIsLost()) {
            if (item.getChanges().getApplyLose() != null && item.getChanges().getApplyLose() != 3) {
                // applyLose 2 means rejected: the rejection time, the reason (when non-empty) and
                // the applicant name are shown. applyLose 1 means confirmed: the loss time and the
                // applicant name are shown. Any other value except 3 hides the section.
                if (item.getChanges().getApplyLose() != null && item.getChanges().getApplyLose() == 2) {//被驳回
                    viewHolder.linearLayoutLoseCustomer.setVisibility(View.VISIBLE);
                    viewHolder.textViewLoseCustomerApplyLose.setText("已驳回：");
                    viewHolder.textViewLoseCustomerApplyDealTime.setVisibility(View.VISIBLE);
                    viewHolder.linearLayoutLoseCustomerApplyLoseName.setVisibility(View.VISIBLE);
                    try {
                        viewHolder.textViewLoseCustomerApplyDealTime.setText(Constants.SDF_YMD.format(item.getChanges().getRejectOn()));
                    } catch (Exception e) {
                        viewHolder.textViewLoseCustomerApplyDealTime.setText("");
                    }
                    if (StringUtil.isNotEmpty(item.getChanges().getRejectReason())) {
                        viewHolder.textViewLostCustomerRejectReason.setText(item.getChanges().getRejectReason());
                        viewHolder.linearLayoutLoseCustomerRejectReason.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.linearLayoutLoseCustomerRejectReason.setVisibility(View.GONE);
                    }
                    viewHolder.textViewLoseCustomerApplyLoseName.setText(item.getChanges().getApplyLoseName());
                } else if (item.getChanges().getApplyLose() != null && item.getChanges().getApplyLose() == 1) {//已通过
                    viewHolder.linearLayoutLoseCustomer.setVisibility(View.VISIBLE);
                    viewHolder.textViewLoseCustomerApplyLose.setText("确认战败：");
                    viewHolder.textViewLoseCustomerApplyDealTime.setVisibility(View.VISIBLE);
                    viewHolder.linearLayoutLoseCustomerRejectReason.setVisibility(View.GONE);
                    viewHolder.linearLayoutLoseCustomerApplyLoseName.setVisibility(View.VISIBLE);
                    try {
                        viewHolder.textViewLoseCustomerApplyDealTime.setText(Constants.SDF_YMD.format(item.getChanges().getLoseOn()));
                    } catch (Exception e) {
                        viewHolder.textViewLoseCustomerApplyDealTime.setText("");
                    }
                    viewHolder.textViewLoseCustomerApplyLoseName.setText(item.getChanges().getApplyLoseName());
                } else {
                    viewHolder.linearLayoutLoseCustomer.setVisibility(View.GONE);
                }
            } else {//正在申请战败
                // A null applyLose, or the value 3, shows the pending state with only its heading,
                // and the time, reason and name rows are hidden.
                viewHolder.linearLayoutLoseCustomer.setVisibility(View.VISIBLE);
                viewHolder.textViewLoseCustomerApplyLose.setText("审批中");
                viewHolder.textViewLoseCustomerApplyDealTime.setVisibility(View.GONE);
                viewHolder.linearLayoutLoseCustomerRejectReason.setVisibility(View.GONE);
                viewHolder.linearLayoutLoseCustomerApplyLoseName.setVisibility(View.GONE);
            }
        } else {
            viewHolder.linearLayoutLoseCustomer.setVisibility(View.GONE);
        }

        if (null != item.getSecondaryCarType() && item.getSecondaryCarType().length > 0) {
            viewHolder.linearLayoutSecondarySerialId.setVisibility(View.VISIBLE);
            // The secondary model shown is the last entry of the array, including "未知", which the
            // summary text above skips.
            viewHolder.textViewSecondarySerialId.setText(item.getSecondaryCarType()[item.getSecondaryCarType().length - 1]);
        } else {
            viewHolder.linearLayoutSecondarySerialId.setVisibility(View.GONE);
        }


        if (StringUtil.isNotEmpty(item.getIntroducedName())) {
            viewHolder.linearLayoutIntroduce.setVisibility(View.VISIBLE);
            // The referral row needs only a non-empty name. The phone follows after a space when
            // it is non-empty.
            viewHolder.textViewIntroduce.setText(item.getIntroducedName() + " " + (StringUtil.isNotEmpty(item.getIntroducedPhone()) ? item.getIntroducedPhone() : ""));
        } else {
            viewHolder.linearLayoutIntroduce.setVisibility(View.GONE);
        }

        if (item.getIntroducedName() != null && item.getIntroducedPhone() != null) {
            info += '\n';
            info = info + "介绍客户-" + item.getIntroducedName() + "  手机号码 " + item.getIntroducedName();
        } else {
            XLog.e("介绍客户信息为空");
        }

    }

    /**
     * 浏览图片
     *
     * @param position
     * @param urls
     * @param urlsSmall
     */
    private void imageBrower(int position, String[] urls, String[] urlsSmall) {
        // Opens the image pager with the full-size URLs and the tapped index. A failure to start
        // it is printed and does not crash the click.
        Intent intent = new Intent(context, HistoryFormImagePagerFragment.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 跳转到客户信息页
     */
    public View.OnClickListener getClickListenerToInfo(final String customerId) {
        // Returns a new listener that opens the customer info screen with the given ID under
        // "key_customer_id". The ID is captured when this method is called.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, CustomerInfoNewScreen.class);
                intent.putExtra("key_customer_id", customerId);
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * Caches every child view of the row layout so that binding does no view lookups.
     */
    static class Holder extends HolderAdapter.ViewHolder {
        // 姓名
        public TextView textViewName;
        // 类型
        public TextView textViewReason;
        // 车型
        public TextView textViewCarType;
        // 描述
        public TextView textViewDescription;
        // 录音时长
        public TextView textViewRecordDuration;
        // 录音图标
        public LinearLayout linearLayoutRecord;
        public ImageView imageViewRecord;
        // 评论
        public ListView listViewComment;
        // 点赞
        public TextView textViewBravoArray;
        public LinearLayout linearLayoutBravo;
        // 评论与点赞分割
        public TextView textViewSplit;
        // 阶段
        public TextView textViewStage;
        // 标签
        public NoScrollGridView gridViewLabel;
        // 图片
        public NoScrollGridView gridViewImages;
        // 简介
        public TextView textViewChanges;
        // 说明标签
        public TextView textViewDescriptionLabel;
        // 取消任务
        public LinearLayout linearLayoutCacelTask;
        public TextView textViewCancelTaskStatus;
        public TextView textViewCancelTaskTime;
        public TextView textViewCancelTaskSource;
        public TextView textViewCancelTaskReason;

        public LinearLayout linearLayoutCacelTaskReject;
        public TextView textViewCancelTaskReasonReject;

        // 战败客户申请
        private LinearLayout linearLayoutLoseCustomer;
        private TextView textViewLoseCustomerApplyLose;
        private TextView textViewLoseCustomerApplyDealTime;
        private LinearLayout linearLayoutLoseCustomerRejectReason;
        private TextView textViewLostCustomerRejectReason;
        private LinearLayout linearLayoutLoseCustomerApplyLoseName;
        private TextView textViewLoseCustomerApplyLoseName;

        // 到店、离店时间
        public TextView mArriveTime;
        private TextView mLeaveTime;

        private LinearLayout linearLayoutArriveOn;
        private LinearLayout linearLayoutLeaveOn;

        private LinearLayout linearLayoutSecondarySerialId;
        private TextView textViewSecondarySerialId;
        private LinearLayout linearLayoutIntroduce;
        private TextView textViewIntroduce;

        /**
         * Every field is resolved once from the inflated row. The casts must match the view types
         * declared in user_history_list_item.
         */
        public Holder(View view) {
            super(view);
            textViewName = (TextView) view.findViewById(R.id.text_view_user_history_list_item_name);
            textViewReason = (TextView) view.findViewById(R.id.text_view_user_history_list_item_reason);
            textViewCarType = (TextView) view.findViewById(R.id.text_view_user_history_list_item_car_type);
            textViewDescription = (TextView) view.findViewById(R.id.text_view_user_history_list_item_description);
            textViewRecordDuration = (TextView) view.findViewById(R.id.text_view_user_history_list_item_record_duration);
            linearLayoutRecord = (LinearLayout) view.findViewById(R.id.linear_layout_user_history_list_item_record);
            imageViewRecord = (ImageView) view.findViewById(R.id.image_view_user_history_list_item_record);
            listViewComment = (ListView) view.findViewById(R.id.list_view_user_history_list_item_comment);
            textViewBravoArray = (TextView) view.findViewById(R.id.text_view_user_history_list_item_bravo_array);
            linearLayoutBravo = (LinearLayout) view.findViewById(R.id.linear_layout_user_history_list_item_bravo);
            textViewSplit = (TextView) view.findViewById(R.id.text_view_user_history_list_item_split);
            textViewStage = (TextView) view.findViewById(R.id.text_view_user_history_list_item_stages);
            gridViewLabel = (NoScrollGridView) view.findViewById(R.id.grid_view_user_history_list_item_lable);
            gridViewImages = (NoScrollGridView) view.findViewById(R.id.grid_view_user_history_list_item_img);
            textViewChanges = (TextView) view.findViewById(R.id.text_view_user_history_list_item_changes);
            textViewDescriptionLabel = (TextView) view.findViewById(R.id.text_view_user_history_list_item_description_label);
            linearLayoutCacelTask = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_cacel_task);
            textViewCancelTaskStatus = (TextView) view.findViewById(R.id.text_view_history_list_item_cacel_task_status);
            textViewCancelTaskTime = (TextView) view.findViewById(R.id.text_view_history_list_item_cacel_task_time);
            textViewCancelTaskSource = (TextView) view.findViewById(R.id.text_view_history_list_item_cacel_task_source);
            textViewCancelTaskReason = (TextView) view.findViewById(R.id.text_view_history_list_item_cacel_task_reason);

            linearLayoutCacelTaskReject = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_cacel_task_reject_reason);
            textViewCancelTaskReasonReject = (TextView) view.findViewById(R.id.text_view_history_list_item_cacel_task_reject_reason);
            linearLayoutLoseCustomer = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_lose_customer);
            textViewLoseCustomerApplyLose = (TextView) view.findViewById(R.id.text_view_history_list_item_lose_customer_applyLose);
            textViewLoseCustomerApplyDealTime = (TextView) view.findViewById(R.id.text_view_history_list_item_lose_customer_apply_dealTime);
            linearLayoutLoseCustomerRejectReason = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_lose_customer_rejectReason);
            textViewLostCustomerRejectReason = (TextView) view.findViewById(R.id.text_view_history_list_item_lose_customer_rejectReason);
            linearLayoutLoseCustomerApplyLoseName = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_lose_customer_applyLoseName);
            textViewLoseCustomerApplyLoseName = (TextView) view.findViewById(R.id.text_view_history_list_item_lose_customer_applyLoseName);

            mArriveTime = (TextView) view.findViewById(R.id.text_view_user_history_list_item_arrive_time);
            mLeaveTime = (TextView) view.findViewById(R.id.text_view_user_history_list_item_leave_time);
            linearLayoutArriveOn = (LinearLayout) view.findViewById(R.id.linear_user_history_list_item_arriveOn);
            linearLayoutLeaveOn = (LinearLayout) view.findViewById(R.id.linear_user_history_list_item_leaveOn);

            linearLayoutSecondarySerialId = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_secondarySerialId);
            textViewSecondarySerialId = (TextView) view.findViewById(R.id.text_view_history_list_item_secondarySerialId);
            linearLayoutIntroduce = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_introduce);
            textViewIntroduce = (TextView) view.findViewById(R.id.text_view_history_list_item_introduce);
        }
    }

}

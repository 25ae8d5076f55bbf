/*
 * Binds one row per day-history record of a sales dashboard into a recycled item layout, where
 * each record can show several optional sections: contact history with voice, labels and photos,
 * task-cancel applications, arrive/leave times, booking, deal, loss approval and test drive.
 * onBindViewHolder fills the name, reason and status, then passes the same Holder and item to one
 * helper per section. Each helper decides visibility from the item's reason string or its flags
 * and sets both the VISIBLE and the GONE branch, because Holder views are reused across rows.
 * Clicks leave the list: the voice row calls the PlayListener given at construction, photo and
 * test-drive rows start viewer activities, and the basic-info row resolves the customer locally or
 * remotely before opening a detail screen chosen by the customer's status. The adapter-level state
 * is the last tapped voice row, the voice drawable and the per-row grid adapters, and each bind
 * overwrites the drawable and the grid adapters.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.report.DashboardDayDcussionHistoryDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.TestDriveAgreementInfoScreen;
import cn.obrotec.sa.ui.TestDriveFeedBackScreen;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.ui.view.TouchInterceptGridView;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.DensityUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows are DashboardDayDcussionHistoryDTO records kept by HolderAdapter, which also supplies
 * getItem, inflater and context used below; views are found once per Holder and refilled on every
 * bind.
 */
public class DashboardDayHistoryListAdapter extends HolderAdapter<DashboardDayDcussionHistoryDTO, DashboardDayHistoryListAdapter.Holder> {

    /**
     * Receives play and pause requests from voice-record rows; it is called from click handlers
     * and has to be non-null by the time a row with a recording is tapped.
     */
    private PlayListener playListener;
    /**
     * Label, loss-label and photo grid adapters are created anew for each bound row, so these
     * fields only reference the adapter of the row bound most recently; each grid keeps its own
     * adapter through setAdapter.
     */
    private DashboardHistoryListItemLabelGridAdapter gridAdapterLabel;
    private DashboardHistoryLoseListItemLabelGridAdapter gridAdapterLoseLabel;
    private DashboardHistoryListItemImageGridAdapter gridAdapterImage;
    /**
     * The voice row tapped last, stored before play or pause so the host can read it through
     * getImageViewCurrent or replace it through setImageViewCurrent.
     */
    private LinearLayout imageViewCurrent;
    private List<ImageView> imageViewList = new ArrayList<>();
    private String userPlayedData = null;
    private Context mcontext;
    /**
     * Icon drawn left of the duration text. setHistoryRecord reloads it on each bind, taking the
     * coloured icon when a recording URL exists and the grey one otherwise, and gives it bounds
     * because setCompoundDrawables draws a drawable only within the bounds it already has.
     */
    private Drawable leftDrawableVoice;

    /**
     * Label length at which a label counts as long in the grid height estimates. It is 8 by
     * default and lowered to 4 by the constructor when display density is at most 1.5: a density
     * of 1.5 gives 4, a density of 2.0 keeps 8.
     */
    private int densitySplitLent = 8;

    public DashboardDayHistoryListAdapter(Context context, List<DashboardDayDcussionHistoryDTO> list, PlayListener playListener) {
        super(context, list);
        this.playListener = playListener;
        mcontext = context;
        leftDrawableVoice = mcontext.getResources().getDrawable(R.drawable.common_record);
        XLog.d("DashboardDayHistoryListAdapter mcontext.getResources().getDisplayMetrics().density="+mcontext.getResources().getDisplayMetrics().density);
        // The test uses <=, so a density of exactly 1.5 takes the lower threshold; it runs once,
        // so the threshold stays fixed for the adapter's lifetime.
        if(mcontext.getResources().getDisplayMetrics().density<=1.5){
            densitySplitLent = 4;
        }
    }

    public LinearLayout getImageViewCurrent() {
        return imageViewCurrent;
    }

    public void setImageViewCurrent(LinearLayout imageViewCurrent) {
        this.imageViewCurrent = imageViewCurrent;
    }

    public void setUserPlayedData(String userPlayedData) {
        this.userPlayedData = userPlayedData;
    }

    @Override
    public void refreshList(List<DashboardDayDcussionHistoryDTO> list) {
        super.refreshList(list);
        imageViewList = new ArrayList<>();
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout contains every section at once; the bind helpers hide the ones an item
        // lacks, and the Holder constructor resolves all views so binding does no lookups.
        return new Holder(inflater.inflate(R.layout.dashboard_day_history_list_item, null));
    }

    /**
     * Each section below is shown or hidden in both branches, not only shown, because a recycled
     * Holder still carries the visibility and text of the row it displayed before; dropping an
     * else branch would leak another record's section into this row. getReason() is compared
     * without null checks here and in several helpers, so every item needs a non-null reason.
     */
    @Override
    protected void onBindViewHolder(final Holder holder, int position) {
        final DashboardDayDcussionHistoryDTO item = getItem(position);
        holder.textViewName.setText(item.getCustomerName());
        holder.textViewReason.setText(item.getReason());
        holder.textViewCustomerStatus.setText(item.getStatus());
        // The listener is replaced on each bind so it captures this row's item; tapping the name
        // area runs toCustomerInfo, which may end in a network query.
        holder.linearBasicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trace engine's enter and exit calls bracket the handler body; the same pair
                // wraps every click handler in this class.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                toCustomerInfo(item);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // History details (description, voice, labels, photos) are shown for four reason literals:
        // 去电, 来电, 到店 and 备注; the arrive/leave helper later uses only the first three.
        if (item.getReason().equals("去电") || item.getReason().equals("来电") || item.getReason().equals("到店") || item.getReason().equals("备注")) {
            holder.linearHistory.setVisibility(View.VISIBLE);
            setHistoryRecord(holder, item);
        } else {
            holder.linearHistory.setVisibility(View.GONE);
        }

        //判断是否是申请取消任务
        this.setCancelTaskView(holder, item);


        //判断是否是短信
        if (item.getReason().equals("短信")) {
            // A null description falls back to an empty string so the reused view's old SMS text
            // is cleared rather than left in place.
            holder.linearSMS.setVisibility(View.VISIBLE);
            holder.textViewSMSMsg.setText(item.getDescription() == null ? "" : item.getDescription());
        } else {
            holder.linearSMS.setVisibility(View.GONE);
        }

        // The helpers from here on run for every item whatever its reason: arrive/leave and test
        // drive check the reason themselves, booking and deal follow boolean flags, and loss
        // approval follows the applyLose code.
        setArriveOLeaveOnnView(holder, item);


        setBookingView(holder, item);

        setDealingView(holder, item);

        setCustomerLoseView(holder, item);

        setTryCarView(holder, item);

        // A secondary model is hidden when empty or equal to the literal 未知, which therefore acts
        // as a no-value marker.
        if (StringUtil.isNotEmpty(item.getSecondaryModel()) && !item.getSecondaryModel().equals("未知")) {
            holder.linearLayoutSecondaryModel.setVisibility(View.VISIBLE);
            holder.textViewSecondarySerialModel.setText(item.getSecondaryModel());
        } else {
            holder.linearLayoutSecondaryModel.setVisibility(View.GONE);
        }


        // The introducer block needs a name; the phone is appended after a newline only when
        // present, and the text passes through Html.fromHtml, so markup in either value is
        // interpreted as HTML.
        if (StringUtil.isNotEmpty(item.getIntroducedName())) {
            holder.linearIntroduce.setVisibility(View.VISIBLE);
            if (StringUtil.isNotEmpty(item.getIntroducedPhone())) {
                holder.textViewIntroduce.setText(Html.fromHtml(item.getIntroducedName() + "\n" +
                        item.getIntroducedPhone()));
            } else {
                holder.textViewIntroduce.setText(Html.fromHtml(item.getIntroducedName()));
            }
        } else {
            holder.linearIntroduce.setVisibility(View.GONE);
        }


        // The willing-level change appears only for the status literal 意向客户 with at least two
        // levels and prints the first two as from->to, e.g. ["H","A"] gives "H->A". getStatus() is
        // read only after the array check passes, so a null status matters only in that case.
        if (item.getChangeWillingLevel() != null && item.getChangeWillingLevel().length > 1 && item.getStatus().equals("意向客户")) {
            holder.linearWillingChangeWillingLevel.setVisibility(View.VISIBLE);
            holder.textViewWillingChangWillingLevel.setText(item.getChangeWillingLevel()[0] + "->" + item.getChangeWillingLevel()[1]);
        } else {
            holder.linearWillingChangeWillingLevel.setVisibility(View.GONE);
        }
    }

    /**
     * 进入图片浏览界面
     *
     * @param position
     */
    private void imageBrower(int position, String[] urls, String[] urlsSmall) {
        // Opens the photo pager with the large-image URLs and the tapped position as starting
        // index; a failure to start the activity is printed and otherwise ignored, so the tap then
        // has no visible effect.
        Intent intent = new Intent(context, HistoryFormImagePagerFragment.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    //<editor-fold desc="设置历史记录">
    private void setHistoryRecord(final Holder holder, final DashboardDayDcussionHistoryDTO item) {
        // A description that is empty or whitespace only hides the text view, and the text is also
        // cleared so a reused view keeps no old description.
        if (item.getDescription() != null && !"".equals(item.getDescription().trim())) {
            holder.textViewDescription.setVisibility(View.VISIBLE);
            holder.textViewDescription.setText(item.getDescription());
            XLog.d("00000 descripton=" + item.getDescription() + "," + item.getCustomerName());
        } else {
            XLog.d("33333 " + item.getCustomerName());
            holder.textViewDescription.setVisibility(View.GONE);
            holder.textViewDescription.setText("");
        }
        // The voice row appears only for a positive duration; a null or zero duration hides it
        // whether or not a recording URL exists.
        if (item.getDuration() != null && item.getDuration() > 0) {
            XLog.d("~~~DashboardDayHistoryListAdapter setHistoryRecord duration=" + item.getDuration());
            holder.linearVoiceRecord.setVisibility(View.VISIBLE);

            // Builds minutes' and seconds'' each padded to two digits: 75 seconds gives 1 minute
            // and 15 seconds, so "01'15''"; 600 gives "10'00''"; 5 gives "00'05''". Minutes are
            // not capped, so 6000 seconds gives "100'00''".
            String duration = "";

            // 分钟部分, 不足两位补0
            if ((item.getDuration() / 60) > 0 && (item.getDuration() / 60) >= 10) {
                duration = duration + item.getDuration() / 60 + "'";
            } else if ((item.getDuration() / 60) > 0 && (item.getDuration() / 60) > 0 && (item.getDuration() / 60) < 10) {
                duration = duration + "0" + item.getDuration() / 60 + "'";
            } else {
                duration = duration + "00'";
            }

            if ((item.getDuration() % 60) > 0 && (item.getDuration() % 60) >= 10) {
                duration = duration + item.getDuration() % 60 + "''";
            } else if ((item.getDuration() % 60) > 0 && (item.getDuration() % 60) > 0 && (item.getDuration() % 60) < 10) {
                duration = duration + "0" + item.getDuration() % 60 + "''";
            } else {
                duration = duration + "00''";
            }

            holder.textViewRecord.setText(duration);

            // With a recording URL the row is styled as playable and gets a toggle listener;
            // without one the listener is removed so a tap does nothing, and the text colour then
            // marks manual entries.
            if (item.getVoiceRecordUrl() != null && !"".equals(item.getVoiceRecordUrl())) {
                holder.textViewRecord.setBackgroundResource(R.drawable.common_voice_has);
                holder.textViewRecord.setTextColor(Color.parseColor("#028bbe"));
                leftDrawableVoice = mcontext.getResources().getDrawable(R.drawable.common_record);
                leftDrawableVoice.setBounds(0, 0, leftDrawableVoice.getMinimumWidth(), leftDrawableVoice.getMinimumHeight());
                holder.textViewRecord.setCompoundDrawables(leftDrawableVoice, null, null, null);
                holder.textViewRecord.setBackgroundResource(R.drawable.common_voice_has);
                holder.linearVoiceRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Recorded before the toggle so the host can reach the row that started or
                        // paused playback.
                        imageViewCurrent = (LinearLayout) v ;
                        // The play state lives in the view's tag rather than in the item: no tag
                        // or false means start playback and set true, true means pause and set
                        // false, so the first tap plays and the second pauses.
                        Boolean isPlay = (Boolean) v.getTag();
                        if (isPlay != null && isPlay) {
                            playListener.pause();
                            v.setTag(false);
                        } else {
                            playListener.play(item.getVoiceRecordUrl(), item.getCustomerName());
                            v.setTag(true);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                holder.linearVoiceRecord.setOnClickListener(null);
                leftDrawableVoice = mcontext.getResources().getDrawable(R.drawable.common_record_gray);
                leftDrawableVoice.setBounds(0, 0, leftDrawableVoice.getMinimumWidth(), leftDrawableVoice.getMinimumHeight());
                holder.textViewRecord.setCompoundDrawables(leftDrawableVoice, null, null, null);
                holder.textViewRecord.setBackgroundResource(R.drawable.common_voice_no);
                // Manual entries get a distinct text colour only when there is no recording; a
                // null manual flag counts as false.
                if (item.getManual() != null && item.getManual()) {
                    holder.textViewRecord.setTextColor(Color.parseColor("#ea4d16"));
                } else {
                    holder.textViewRecord.setTextColor(Color.parseColor("#000000"));
                }
            }
        } else {
            XLog.d("~~~DashboardDayHistoryListAdapter setHistoryRecord duration=null");
            holder.linearVoiceRecord.setVisibility(View.GONE);
        }

        // Labels are copied into a list for the grid adapter; a null or empty tag array hides the
        // whole tag block.
        List<String> labels = new ArrayList<String>();
        String mLabels[] = item.getTag();
        if (mLabels != null && mLabels.length > 0) {
            holder.linearTag.setVisibility(View.VISIBLE);
            for (String mTagDTO : mLabels) {
                labels.add(mTagDTO);
            }

            holder.gridViewLabel.setVisibility(View.VISIBLE);
            gridAdapterLabel = new DashboardHistoryListItemLabelGridAdapter(context, labels);
            holder.gridViewLabel.setAdapter(gridAdapterLabel);
            // The grid height is estimated by hand, assuming three labels per row since a new row
            // starts at every index divisible by 3. Each row adds the measured height of its first
            // label plus a 5dp gap, or 35dp when the long-label flag is on. The flag is checked at
            // a row's first index and then cleared, so a long label at index 1 or 2 widens the gap
            // of the next row, not its own.
            int totalHeight = 0;
            boolean chaoChang = false;
            for (int i = 0; i < holder.gridViewLabel.getCount(); i++) {
                // measure(0, 0) passes unspecified specs, so h is each label's natural height.
                // With threshold 8 and label lengths 3, 9, 2, 4: index 0 adds h+5dp, index 1 sets
                // the flag, index 3 starts the second row and adds h+35dp, giving 2h+40dp
                // converted to pixels.
                View listItem = gridAdapterLabel.getView(i, null, holder.gridViewLabel);
                listItem.measure(0, 0);
                if (mLabels[i].length() >= densitySplitLent) {
                    chaoChang = true;
                }
                if (i % 3 == 0) {
                    totalHeight += listItem.getMeasuredHeight();
                    if (!chaoChang) {
                        totalHeight += DensityUtil.dip2px(context, 5);
                    } else {
                        totalHeight += DensityUtil.dip2px(context, 35);
                    }
                    chaoChang = false;
                }
            }
            // New params replace whatever the layout file gave the grid: full width, the computed
            // height, and a 10dp top margin.
            LinearLayout.LayoutParams paramsA = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsA.setMargins(0, DensityUtil.dip2px(context, 10), 0, 0);
            paramsA.height = totalHeight;
            holder.gridViewLabel.setLayoutParams(paramsA);
        } else {
            holder.linearTag.setVisibility(View.GONE);
        }

        // Small and large URL lists are built in the same loop, so index i in both refers to the
        // same photo, which lets a tap on thumbnail i open large image i.
        HistoryPhotoDTO HistoryPhotoDTOs[] = item.getPhoto();
        //有图片时显示图片列表
        if (HistoryPhotoDTOs != null) {
            List<String> urlsSmallArray = new ArrayList<String>();
            List<String> urlsBigArray = new ArrayList<String>();
            for (HistoryPhotoDTO userHistoryPhotoDTO : HistoryPhotoDTOs) {
                urlsSmallArray.add(userHistoryPhotoDTO.getSmall());
                urlsBigArray.add(userHistoryPhotoDTO.getBig());
            }
            final String[] urlsSmall = urlsSmallArray.toArray(new String[urlsSmallArray.size()]);
            final String[] urlsBig = urlsBigArray.toArray(new String[urlsBigArray.size()]);

            // toArray never returns null here; the length check is what hides the section for an
            // empty photo array.
            if (urlsSmall != null && urlsSmall.length > 0) {
                holder.linearImg.setVisibility(View.VISIBLE);
                holder.gridViewImages.setVisibility(View.VISIBLE);
                gridAdapterImage = new DashboardHistoryListItemImageGridAdapter(context, urlsSmall);
                holder.gridViewImages.setAdapter(gridAdapterImage);
                // The arrays are final locals captured per bind, so each row's listener opens that
                // row's own photos.
                holder.gridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        NBSEventTraceEngine.onItemClickEnter(view, position, this);
                        imageBrower(position, urlsBig, urlsSmall);
                        NBSEventTraceEngine.onItemClickExit();
                    }
                });

            } else {
                holder.linearImg.setVisibility(View.GONE);
                holder.gridViewImages.setVisibility(View.GONE);
            }
        } else {
            holder.linearImg.setVisibility(View.GONE);
            holder.gridViewImages.setVisibility(View.GONE);
        }
    }
    //</editor-fold>


    private void setCancelTaskView(Holder holder, final DashboardDayDcussionHistoryDTO item) {
        // Only the reason literal 申请取消任务 shows this block. The description packs up to three
        // fields joined by "&#&": apply reason, approval result and reject reason. "r&#&同意" fills
        // reason and result, "r&#&驳回&#&x" also shows the reject reason, and any other part count
        // hides all three rows.
        if (item.getReason().equals("申请取消任务")) {
            holder.linearCancelTask.setVisibility(View.VISIBLE);
            if (StringUtil.isNotEmpty(item.getDescription())) {
                // String.split drops trailing empty parts, so "r&#&驳回&#&" yields two parts and the
                // reject row stays hidden; a description with no separator yields one part. split
                // never returns null, so the null checks that follow always pass.
                String[] contents = item.getDescription().split("&#&");
                if (contents != null) {
                    if (contents.length == 3) {
                        holder.linearCacelTaskReason.setVisibility(View.VISIBLE);
                        holder.linearCancelTaskRejectReason.setVisibility(View.VISIBLE);
                        holder.linearCancelTaskApplyLose.setVisibility(View.VISIBLE);
                        holder.textViewCancelTaskRejectReason.setText("" + contents[2]);
                        holder.textViewCacelTaskReason.setText("" + contents[0]);
                        holder.textViewCancelTaskApplyLose.setText("" + contents[1]);
                    } else {
                        holder.linearCancelTaskRejectReason.setVisibility(View.GONE);
                        if (contents.length == 2) {
                            holder.linearCacelTaskReason.setVisibility(View.VISIBLE);
                            holder.linearCancelTaskApplyLose.setVisibility(View.VISIBLE);
                            holder.textViewCacelTaskReason.setText("" + contents[0]);
                            holder.textViewCancelTaskApplyLose.setText("" + contents[1]);
                        } else {
                            holder.linearCacelTaskReason.setVisibility(View.GONE);
                            holder.linearCancelTaskApplyLose.setVisibility(View.GONE);
                        }
                    }

                    // The result colour is set only for the three literals 同意, 驳回 and 审批中; any
                    // other result keeps the colour the reused view had before.
                    if (contents != null && contents.length >= 2) {
                        if (contents[1].equals("同意")) {
                            holder.textViewCancelTaskApplyLose.setTextColor(mcontext.getResources().getColor(R.color.dashbord_item_day_blue));
                        } else if (contents[1].equals("驳回")) {
                            holder.textViewCancelTaskApplyLose.setTextColor(mcontext.getResources().getColor(R.color.dashbord_item_day_red));
                        } else if (contents[1].equals("审批中")) {
                            holder.textViewCancelTaskApplyLose.setTextColor(mcontext.getResources().getColor(R.color.dashbord_item_day_green));
                        }
                    }
                }
            } else {
                holder.linearCacelTaskReason.setVisibility(View.GONE);
                holder.linearCancelTaskApplyLose.setVisibility(View.GONE);
                holder.linearCancelTaskRejectReason.setVisibility(View.GONE);
            }
            // The raw source is set first and then replaced by a display label for known codes;
            // unknown codes keep their raw text and a null source shows as empty. Both "invoke"
            // and "active" map to the same label.
            holder.textViewCancelTaskSource.setText(item.getSource() == null ? "" : item.getSource());

            if (item.getSource() != null) {
                if (item.getSource().equals("import")) {
                    holder.textViewCancelTaskSource.setText("推送");
                } else if (item.getSource().equals("willingLevel")) {
                    holder.textViewCancelTaskSource.setText("按等级");
                } else if (item.getSource().equals("customerHistory")) {
                    holder.textViewCancelTaskSource.setText("自建");
                } else if (item.getSource().equals("DCC")) {
                    holder.textViewCancelTaskSource.setText("DCC分配");
                } else if (item.getSource().equals("invoke")) {
                    holder.textViewCancelTaskSource.setText("激活");
                } else if (item.getSource().equals("allot")) {
                    holder.textViewCancelTaskSource.setText("重新分配");
                } else if (item.getSource().equals("active")) {
                    holder.textViewCancelTaskSource.setText("激活");
                } else {
                    holder.textViewCancelTaskSource.setText(item.getSource());
                }
            }
            // A schedule date at or before the epoch counts as absent; otherwise it is formatted
            // with Constants.SDF_YMD.
            if (item.getScheduleDate() != null && item.getScheduleDate().getTime() > 0) {
                holder.linearCancelTaskConfirmOn.setVisibility(View.VISIBLE);
                holder.textViewCancelTaskConfirmOn.setText(Constants.SDF_YMD.format(item.getScheduleDate()));
            } else {
                holder.linearCancelTaskConfirmOn.setVisibility(View.GONE);
            }
        } else {
            holder.linearCancelTask.setVisibility(View.GONE);
        }
    }

    /**
     * Covers three of the four history reasons, with 备注 excluded. Each timestamp is epoch
     * milliseconds turned into a Date; arrive and leave show date and time, the shop visit only
     * the date. The container is made visible first and hidden again at the end if all three
     * timestamps are null, so the final check decides.
     */
    private void setArriveOLeaveOnnView(Holder holder, final DashboardDayDcussionHistoryDTO item) {
        if (item.getReason().equals("去电") || item.getReason().equals("来电") || item.getReason().equals("到店")) {
            holder.linearLayoutArriveLeaveTime.setVisibility(View.VISIBLE);
            if (item.getArriveOn() != null) {
                holder.linearLayoutArriveOn.setVisibility(View.VISIBLE);
                Date date = new Date(item.getArriveOn());
                holder.mArriveTime.setText(DateUtil.format(date, "yyyy-MM-dd HH:mm:ss"));
            } else {
                holder.linearLayoutArriveOn.setVisibility(View.GONE);
            }
            if (item.getLeaveOn() != null) {
                holder.linearLayoutLeaveOn.setVisibility(View.VISIBLE);
                Date date = new Date(item.getLeaveOn());
                holder.mLeaveTime.setText(DateUtil.format(date, "yyyy-MM-dd HH:mm:ss"));
            } else {
                holder.linearLayoutLeaveOn.setVisibility(View.GONE);
            }
            if (item.getShopVisitOn() != null) {
                holder.linearLayoutShopVisitOn.setVisibility(View.VISIBLE);
                Date date = new Date(item.getShopVisitOn());
                holder.mShopVisitOn.setText(DateUtil.format(date, "yyyy-MM-dd"));
            } else {
                holder.linearLayoutShopVisitOn.setVisibility(View.GONE);
            }
            // 三个时间都为空的话 就让linearLayoutArriveLeaveTime隐藏
            if (item.getArriveOn() == null && item.getLeaveOn() == null && item.getShopVisitOn() == null) {
                holder.linearLayoutArriveLeaveTime.setVisibility(View.GONE);
            } else {
                holder.linearLayoutArriveLeaveTime.setVisibility(View.VISIBLE);
            }
        } else {
            holder.linearLayoutArriveLeaveTime.setVisibility(View.GONE);
        }
    }

    /**
     * The booking block follows isOrder, with null meaning false. Inside, each field hides its own
     * row when empty: the level change needs two entries, the deposit gets the unit 元 appended so
     * "5000" becomes "5000元", and the delivery date needs a positive epoch-millisecond value.
     */
    private void setBookingView(Holder holder, final DashboardDayDcussionHistoryDTO item) {
        if (item.isOrder() != null && item.isOrder()) {
            holder.linearLayoutLBooking.setVisibility(View.VISIBLE);
            if (item.getChangeWillingLevel() != null && item.getChangeWillingLevel().length > 1) {
                holder.linearChangeWillingLevel.setVisibility(View.VISIBLE);
                holder.textViewChangeWillingLevel.setText(item.getChangeWillingLevel()[0] + "->" + item.getChangeWillingLevel()[1]);
            } else {
                holder.linearChangeWillingLevel.setVisibility(View.GONE);
            }

            if (StringUtil.isNotEmpty(item.getDeposit())) {
                holder.linearDeposit.setVisibility(View.VISIBLE);
                holder.textViewDeposit.setText(item.getDeposit() + "元");
            } else {
                holder.linearDeposit.setVisibility(View.GONE);
            }

            if (StringUtil.isNotEmpty(item.getOrderModelStat())) {
                holder.linearOrderModelStat.setVisibility(View.VISIBLE);
                holder.textViewOrderModelStat.setText(item.getOrderModelStat());
            } else {
                holder.linearOrderModelStat.setVisibility(View.GONE);
            }

            if (item.getScheduleDeliveryOn() != null && item.getScheduleDeliveryOn() > 0) {
                holder.linearScheduleDeliveryOn.setVisibility(View.VISIBLE);
                Date date = new Date(item.getScheduleDeliveryOn());
                holder.textViewScheduleDeliveryOn.setText(DateUtil.format(date, "yyyy-MM-dd"));
            } else {
                holder.linearScheduleDeliveryOn.setVisibility(View.GONE);
            }
        } else {
            holder.linearLayoutLBooking.setVisibility(View.GONE);
        }
    }

    /**
     * The deal block follows isDeal, with null meaning false. When the target level is the literal
     * "O" the arrow points to 成交 instead, so ["H","O"] reads "H->成交" while ["H","A"] reads "H->A".
     * A null bought model clears the text.
     */
    private void setDealingView(Holder holder, final DashboardDayDcussionHistoryDTO item) {
        if (item.isDeal() != null && item.isDeal()) {
            holder.linearDealing.setVisibility(View.VISIBLE);
            if (item.getChangeWillingLevel() != null && item.getChangeWillingLevel().length > 1) {
                holder.linearChangeDealingWillingLevel.setVisibility(View.VISIBLE);
                if (item.getChangeWillingLevel()[1].equals("O")) {
                    holder.textViewChangeDealingWillingLevel.setText(item.getChangeWillingLevel()[0] + "->" + "成交");

                } else {
                    holder.textViewChangeDealingWillingLevel.setText(item.getChangeWillingLevel()[0] + "->" + item.getChangeWillingLevel()[1]);
                }
            } else {
                holder.linearChangeDealingWillingLevel.setVisibility(View.GONE);
            }
            holder.textViewBuyModelStat.setText(item.getBuyModelStat() == null ? "" : item.getBuyModelStat());
        } else {
            holder.linearDealing.setVisibility(View.GONE);
        }
    }

    /**
     * Test-drive block for the reason literal 试驾. Each of the two links is blue and clickable when
     * its URL is non-empty and grey otherwise; setClickable(false) is what stops a listener left
     * by an earlier binding of this reused view from firing on tap.
     */
    private void setTryCarView(Holder holder, final DashboardDayDcussionHistoryDTO item) {
        if (item.getReason().equals("试驾")) {
            holder.linearLayoutLTrycar.setVisibility(View.VISIBLE);
            holder.textViewTryModelStat.setText(item.getTryModelStat() == null ? "" : item.getTryModelStat());

            if (StringUtil.isNotEmpty(item.getViewUrl())) {
                holder.textViewViewUrl.setTextColor(Color.parseColor("#34b5e6"));
                holder.linearViewUrl.setClickable(true);
                holder.linearViewUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the adapter's
                        // context is not an Activity; the target screen reads its page from the
                        // "URL" extra.
                        Intent intent = new Intent(DashboardDayHistoryListAdapter.this.context, TestDriveAgreementInfoScreen.class);
                        intent.putExtra("URL", item.getViewUrl());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DashboardDayHistoryListAdapter.this.context.startActivity(intent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                holder.textViewViewUrl.setTextColor(Color.parseColor("#999999"));
                holder.linearViewUrl.setClickable(false);
            }

            if (StringUtil.isNotEmpty(item.getAnswerUrl())) {
                holder.textViewAnswerUrl.setTextColor(Color.parseColor("#34b5e6"));
                holder.linearAnswerUrl.setClickable(true);
                holder.linearAnswerUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent intent = new Intent(DashboardDayHistoryListAdapter.this.context, TestDriveFeedBackScreen.class);
                        intent.putExtra("URL", item.getAnswerUrl());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DashboardDayHistoryListAdapter.this.context.startActivity(intent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                holder.textViewAnswerUrl.setTextColor(Color.parseColor("#999999"));
                holder.linearAnswerUrl.setClickable(false);
            }
        } else {
            holder.linearLayoutLTrycar.setVisibility(View.GONE);
        }
    }

    /**
     * The loss block appears only for applyLose codes 1, 2 or 3, shown as 同意, 已驳回 and 审批中; null or
     * any other code hides it. Inside, the applicant name and confirm date hide when empty, and
     * the reason area shows when reason labels or a remark exist.
     */
    private void setCustomerLoseView(Holder holder, final DashboardDayDcussionHistoryDTO item) {
        if (item.getApplyLose() != null
                && (item.getApplyLose() == 1 || item.getApplyLose() == 2 || item.getApplyLose() == 3)) {
            XLog.d("客户战败审批 可见");
            holder.linearLoseCustomer.setVisibility(View.VISIBLE);

            switch (item.getApplyLose()) {
                case 1:
                    holder.textViewLoseCustomerApplyLose.setText("同意");
                    break;
                case 2:
                    holder.textViewLoseCustomerApplyLose.setText("已驳回");
                    break;
                case 3:
                    holder.textViewLoseCustomerApplyLose.setText("审批中");
                    break;
            }

            if (StringUtil.isNotEmpty(item.getApplyLoseName())) {
                holder.linearLoseCustomerApplyLoseName.setVisibility(View.VISIBLE);
                holder.textViewLoseCustomerApplyLoseName.setText(item.getApplyLoseName());
            } else {
                holder.linearLoseCustomerApplyLoseName.setVisibility(View.GONE);
            }


            // The confirm time is epoch milliseconds and has to be positive to be shown.
            if (item.getConfirmOn() != null && item.getConfirmOn() > 0) {
                holder.linearLoseCustomerConfirmOn.setVisibility(View.VISIBLE);
                Date date = new Date(item.getConfirmOn());
                holder.textViewLoseCustomerConfirmOn.setText(DateUtil.format(date, "yyyy-MM-dd"));
            } else {
                holder.linearLoseCustomerConfirmOn.setVisibility(View.GONE);
            }

            // The reason area is visible if labels or a remark exist; each part then hides itself,
            // so a remark with no labels shows only the remark.
            if ((item.getLoseReason() != null && item.getLoseReason().length > 0) || StringUtil.isNotEmpty(item.getLoseRemark())) {
                holder.linearLoseCustomerLoseReason.setVisibility(View.VISIBLE);

                if (StringUtil.isNotEmpty(item.getLoseRemark())) {
                    holder.textViewLoseCustomerLoseRemark.setVisibility(View.VISIBLE);
                    holder.textViewLoseCustomerLoseRemark.setText(item.getLoseRemark());
                } else {
                    holder.textViewLoseCustomerLoseRemark.setVisibility(View.GONE);
                }


                List<String> loselabels = new ArrayList<String>();
                String mLabels[] = item.getLoseReason();
                if (mLabels != null && mLabels.length > 0) {
                    for (String mTagDTO : mLabels) {
                        loselabels.add(mTagDTO);
                    }
                    holder.gridViewLoseCustomerLoseReason.setVisibility(View.VISIBLE);
                    gridAdapterLoseLabel = new DashboardHistoryLoseListItemLabelGridAdapter(context, loselabels);
                    holder.gridViewLoseCustomerLoseReason.setAdapter(gridAdapterLoseLabel);

                    // Same three-per-row estimate as the history labels, but with gaps of 10dp, or
                    // 20dp when the long-label flag is on. With threshold 4 and lengths 2, 5:
                    // index 0 adds h+10dp, index 1 sets the flag but no later row start reads it,
                    // so the total stays h+10dp.
                    int totalHeight = 0;
                    boolean chaoChang = false;
                    for (int i = 0; i < holder.gridViewLoseCustomerLoseReason.getCount(); i++) {
                        View listItem = gridAdapterLoseLabel.getView(i, null, holder.gridViewLoseCustomerLoseReason);
                        listItem.measure(0, 0);
                        if (mLabels[i].length() >= densitySplitLent) {
                            chaoChang = true;

                        }
                        if (i % 3 == 0) {
                            totalHeight += listItem.getMeasuredHeight();
                            if (chaoChang) {
                                totalHeight += DensityUtil.dip2px(context, 20);
                            } else {
                                totalHeight += DensityUtil.dip2px(context, 10);
                            }
                            chaoChang = false;
                        }
                    }
                    LinearLayout.LayoutParams paramsA = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    paramsA.setMargins(0, DensityUtil.dip2px(context, 10), 0, 0);
                    paramsA.height = totalHeight;
                    holder.gridViewLoseCustomerLoseReason.setLayoutParams(paramsA);
                } else {
                    holder.gridViewLoseCustomerLoseReason.setVisibility(View.GONE);
                }
            } else {
                holder.linearLoseCustomerLoseReason.setVisibility(View.GONE);
            }
        } else {
            XLog.d("客户战败审批 不可见");
            holder.linearLoseCustomer.setVisibility(View.GONE);
        }
    }


    /**
     * Returns a listener that opens the willing screen for the given customer id; it adds no task
     * flag, so the context it runs with has to be able to start activities directly.
     */
    public View.OnClickListener getClickListenerToInfo(final String customerId) {


        return new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NBSEventTraceEngine.onClickEventEnter(arg0, this);
                Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                intent.putExtra("key_customer_id", customerId);
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }


    /**
     * Resolution order: local customer by remote id and sale event, then local by phone, then a
     * remote query by phone. Only a remote hit is saved locally before navigation; a null
     * response, null data or a failure opens nothing and shows nothing. The callback keeps the
     * captured item, so even if the row is rebound meanwhile it opens the customer that was
     * tapped.
     */
    public void toCustomerInfo(final DashboardDayDcussionHistoryDTO item) {
        //按客户ID查我的客户
        Customer customer = CustomerService.getInstance().getByRemoteIdOwn(item.getCustomerId(), item.getSaleEventId());
        //不存在 就按电话再查一次
        if (customer == null) {
            customer = CustomerService.getInstance().getByPhoneOwn(item.getCustomerPhone(), null);
        }
        //我的客户中存在 直接进入 客户明细
        if (customer != null) {
            toCustomerDetailInfo(customer);
            //我的客户中不存在
        } else {
            //通过接口根据电话查客户
            CustomerRemoteService.getInstance().query(item.getCustomerPhone(), new AsyncCallBack<Response<CustomerDTO>>() {
                @Override
                public void onSuccess(Response<CustomerDTO> t) {
                    super.onSuccess(t);
                    if (t != null && t.getData() != null) {
                        //保存后去到客户明细页面
                        Customer customerRemote = t.getData().toCustomer();
                        CustomerService.getInstance().save(customerRemote);
                        toCustomerDetailInfo(customerRemote);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }

    /**
     * 进入客户详情页
     *
     * @param customer
     */
    private void toCustomerDetailInfo(Customer customer) {
        // Screen by status: 有效客户, 申请战败, or a 战败客户 whose loss source is 意向客户 go to the willing
        // screen; 订车客户, 订车申请战败 and any other 战败客户 go to the booking screen; every other status,
        // null included, goes to the deal screen. The first test must stay first or lost customers
        // from the willing stage would reach booking. Errors are printed and swallowed, leaving
        // the user on the list.
        try {
            if ("有效客户".equals(customer.getStatus())
                    || "申请战败".equals(customer.getStatus())
                    || ("战败客户".equals(customer.getStatus()) && "意向客户".equals(customer.getLoseSource()))
            ) {

                //客户意向页面
                Intent intentW = new Intent(context, CustomerInfoWillingScreen.class);
                //传递ID 获取相关的数据
                intentW.putExtra("key_customer_id", customer.getId());
                // Lost customers also get the lose marker and, when present, the sale event id;
                // the deal screen below receives the sale event id for every customer that has
                // one.
                if ("战败客户".equals(customer.getStatus())) {
                    //传递判断是从战败客户列表过来的
                    intentW.putExtra("key_customer_is_lose", "lose");
                    if (customer.getSaleEventId() != null) {
                        intentW.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    }
                }
                context.startActivity(intentW);
            } else if ("订车客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus()) || "战败客户".equals(customer.getStatus())) {
                //订车客户页面
                Intent intentBooking = new Intent(context, CustomerInfoBookingScreen.class);
                if ("战败客户".equals(customer.getStatus())) {
                    // The booking screen gets one extra marker for lost customers besides the lose
                    // marker and the optional sale event id.
                    intentBooking.putExtra("key_lose_booking_customer_id", "1");
                    intentBooking.putExtra("key_customer_is_lose", "lose");
                    if (customer.getSaleEventId() != null) {
                        intentBooking.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                    }
                }
                intentBooking.putExtra("key_customer_id", customer.getId());
                context.startActivity(intentBooking);
            } else {
                Intent intentO = new Intent(context, CustomerInfoDealScreen.class);
                //传递ID 获取相关的数据
                intentO.putExtra("key_customer_id", customer.getId());
                if (customer.getSaleEventId() != null) {
                    intentO.putExtra("key_customer_saleevent_id", customer.getSaleEventId());
                }
                context.startActivity(intentO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface CommentListener {
        public void addComment(String id);
    }

    /**
     * Implemented by the host: play receives the recording URL and the customer name, pause takes
     * nothing, and which one is called depends only on the tapped view's tag.
     */
    public interface PlayListener {
        void play(String data, String name);

        void pause();
    }

    public interface BravoListener {
        public void addBravo(String id);
    }

    /**
     * Holds every section view of one row, found once in the constructor and read by the bind
     * helpers on each bind.
     */
    static class Holder extends ViewHolder {

        /**
         * Deal section views, filled by setDealingView.
         */
        private LinearLayout linearDealing;
        private TextView textViewBuyModelStat;
        private LinearLayout linearChangeDealingWillingLevel;
        private TextView textViewChangeDealingWillingLevel;
        private LinearLayout linearIntroduce;
        private LinearLayout linearLayoutIntroduceName;
        private TextView textViewIntroduce;
        private LinearLayout linearLayoutSecondaryModel;
        private TextView textViewSecondarySerialModel;
        private LinearLayout linearAnswerUrl;
        private TextView textViewAnswerUrl;
        private LinearLayout linearViewUrl;
        private TextView textViewViewUrl;
        private LinearLayout linearTryModelStat;
        private TextView textViewTryModelStat;
        private LinearLayout linearLayoutLTrycar;
        private LinearLayout linearLoseCustomerRejectReason;
        private TextView textViewLoseCustomerRejectReason;
        private LinearLayout linearLoseCustomerConfirmOn;
        private TextView textViewLoseCustomerConfirmOn;
        private LinearLayout linearLoseCustomerApplyLoseName;
        private TextView textViewLoseCustomerApplyLoseName;
        /**
         * Loss-reason grid whose height setCustomerLoseView sets by hand from its row estimate.
         */
        private TouchInterceptGridView gridViewLoseCustomerLoseReason;
        private TextView textViewLoseCustomerLoseRemark;
        private LinearLayout linearLoseCustomerLoseReason;
        private LinearLayout linearLoseCustomerApplyLose;
        private TextView textViewLoseCustomerApplyLose;
        private LinearLayout linearLoseCustomer;
        private TextView textViewScheduleDeliveryOn;
        private LinearLayout linearScheduleDeliveryOn;
        private TextView textViewOrderModelStat;
        private LinearLayout linearOrderModelStat;
        private TextView textViewDeposit;
        private LinearLayout linearDeposit;
        private TextView textViewChangeWillingLevel;
        private LinearLayout linearChangeWillingLevel;
        private LinearLayout linearLayoutLBooking;
        private TextView mShopVisitOn;
        private LinearLayout linearLayoutShopVisitOn;
        private TextView mLeaveTime;
        private LinearLayout linearLayoutLeaveOn;
        public TextView mArriveTime;
        private LinearLayout linearLayoutArriveOn;
        public TextView textViewCacelTaskReason;
        public LinearLayout linearCacelTaskReason;
        public TextView textViewStage;
        private LinearLayout linearLayoutArriveLeaveTime;
        public TextView textViewCancelTaskRejectReason;
        public LinearLayout linearCancelTaskRejectReason;
        public TextView textViewCancelTaskApplyLose;
        public LinearLayout linearCancelTaskApplyLose;
        public TextView textViewCancelTaskSource;
        public LinearLayout linearCancelTaskSource;
        public LinearLayout linearCancelTaskConfirmOn;
        public TextView textViewCancelTaskConfirmOn;
        public LinearLayout linearCancelTask;
        public LinearLayout linearVoiceRecord;
        /**
         * Photo grid and label grid of the history section; setHistoryRecord replaces the label
         * grid's layout params on every bind where labels exist.
         */
        public NoScrollGridView gridViewImages;
        public GridView gridViewLabel;
        public LinearLayout linearImg;
        public LinearLayout linearTag;
        public TextView textViewDescription;
        public TextView textViewRecord;
        public LinearLayout linearHistory;
        public TextView textViewSMSMsg;
        public LinearLayout linearSMS;
        public TextView textViewCustomerStatus;
        public TextView textViewReason;
        public TextView textViewName;
        public LinearLayout linearBasicInfo;
        private LinearLayout linearWillingChangeWillingLevel;
        private TextView textViewWillingChangWillingLevel;

        /**
         * Each lookup assumes dashboard_day_history_list_item defines the id with the cast view
         * type; a missing id leaves the field null and the first bind that touches it throws.
         */
        public Holder(View itemView) {
            super(itemView);

            //基本信息模块---基本信息+SMS信息
            linearBasicInfo = (LinearLayout) itemView.findViewById(R.id.linear_day_basic_info);
            textViewName = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_name);//姓名
            textViewReason = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_reason);//原因
            textViewCustomerStatus = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_status);
            linearSMS = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_sms);
            textViewSMSMsg = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_sms_msg);

            //历史记录模块---备注,录音,自定义标签,图片
            linearHistory = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_history);
            textViewRecord = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_voiceRecordUrl);
            textViewDescription = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_description);
            linearTag = (LinearLayout) itemView.findViewById(R.id.linear_layout_day_history_list_item_tag);
            linearImg = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_tab_img);
            gridViewLabel = (GridView) itemView.findViewById(R.id.grid_view_day_history_list_item_lable);
            gridViewImages = (NoScrollGridView) itemView.findViewById(R.id.grid_view_day_history_list_item_img);
            linearVoiceRecord = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_voiceRecordUrl);

            //取消任务模块
            linearCancelTask = (LinearLayout) itemView.findViewById(R.id.linear_layout_day_history_list_item_cacel_task);
            linearCancelTaskApplyLose = (LinearLayout) itemView.findViewById(R.id.linear_layout_history_list_item_cacel_task_applyLose);
            textViewCancelTaskApplyLose = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_cacel_task_applyLose);
            linearCancelTaskConfirmOn = (LinearLayout) itemView.findViewById(R.id.linear_layout_history_list_item_cacel_task_confirmOn);
            textViewCancelTaskConfirmOn = (TextView) itemView.findViewById(R.id.text_view_history_list_item_cacel_task_confirmOn);
            linearCancelTaskSource = (LinearLayout) itemView.findViewById(R.id.linear_layout_history_list_item_cacel_task_source);
            textViewCancelTaskSource = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_cacel_task_source);
            linearCacelTaskReason = (LinearLayout) itemView.findViewById(R.id.linear_layout_history_list_item_cacel_task_reason);
            textViewCacelTaskReason = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_cacel_task_reason);
            linearCancelTaskRejectReason = (LinearLayout) itemView.findViewById(R.id.linear_layout_history_list_item_cacel_task_reject_reason);
            textViewCancelTaskRejectReason = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_cacel_task_reject_reason);

            //三个时间模块---到达时间/离开时间/到店时间
            linearLayoutArriveLeaveTime = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_arrive_leave_time);
            mArriveTime = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_arriveOn);
            mLeaveTime = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_leaveOn);
            linearLayoutArriveOn = (LinearLayout) itemView.findViewById(R.id.relative_layout_day_history_list_item_arriveOn);
            linearLayoutLeaveOn = (LinearLayout) itemView.findViewById(R.id.relative_layout_day_history_list_item_leaveOn);
            linearLayoutShopVisitOn = (LinearLayout) itemView.findViewById(R.id.relative_layout_day_history_list_item_shopVisitOn);
            mShopVisitOn = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_shopVisitOn);

            //订车信息模块
            linearLayoutLBooking = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_booking);

            //订车基本信息模块---意向变更等级+订金
            linearChangeWillingLevel = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_changeWillingLevel);
            textViewChangeWillingLevel = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_changeWillingLevel);
            linearDeposit = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_deposit);
            textViewDeposit = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_deposit);
            linearOrderModelStat = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_orderModelStat);
            textViewOrderModelStat = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_orderModelStat);
            linearScheduleDeliveryOn = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_scheduleDeliveryOn);
            textViewScheduleDeliveryOn = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_scheduleDeliveryOn);

            //客户战败审批
            linearLoseCustomer = (LinearLayout) itemView.findViewById(R.id.linear_layout_day_history_list_item_lose_customer);
            linearLoseCustomerApplyLose = (LinearLayout) itemView.findViewById(R.id.linear_layout_day_history_list_item_lose_customer_applyLose);
            textViewLoseCustomerApplyLose = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_lose_customer_applyLose);
            linearLoseCustomerLoseReason = (LinearLayout) itemView.findViewById(R.id.linear_layout_day_history_list_item_lose_customer_loseReason);
            textViewLoseCustomerLoseRemark = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_lose_customer_loseRemark);
            gridViewLoseCustomerLoseReason = (TouchInterceptGridView) itemView.findViewById(R.id.grid_view_day_history_loseReason_list);

            linearLoseCustomerApplyLoseName = (LinearLayout) itemView.findViewById(R.id.linear_layout_day_history_list_item_lose_customer_applyLoseName);
            textViewLoseCustomerApplyLoseName = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_lose_customer_applyLoseName);
            linearLoseCustomerConfirmOn = (LinearLayout) itemView.findViewById(R.id.linear_layout_day_history_list_item_lose_customer_confirmOn);
            textViewLoseCustomerConfirmOn = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_lose_customer_apply_confirmOn);
            linearLoseCustomerRejectReason = (LinearLayout) itemView.findViewById(R.id.linear_layout_day_history_list_item_lose_customer_rejectReason);
            textViewLoseCustomerRejectReason = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_lose_customer_rejectReason);

            //试驾信息
            linearLayoutLTrycar = (LinearLayout) itemView.findViewById(R.id.linear_layout_day_history_list_item_trycar);
            linearTryModelStat = (LinearLayout) itemView.findViewById(R.id.linear_layout_history_list_item_trycar_tryModelStat);
            textViewTryModelStat = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_trycar_tryModelStat);
            linearViewUrl = (LinearLayout) itemView.findViewById(R.id.linear_layout_history_list_item_trycar_viewUrl);
            textViewViewUrl = (TextView) itemView.findViewById(R.id.text_view_history_list_item_viewUrl);
            linearAnswerUrl = (LinearLayout) itemView.findViewById(R.id.linear_layout_history_list_item_trycar_answerUrl);
            textViewAnswerUrl = (TextView) itemView.findViewById(R.id.text_view_history_list_item_cacel_task_answerUrl);

            //Secondary Model
            linearLayoutSecondaryModel = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_secondaryModel);
            textViewSecondarySerialModel = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_secondaryModel);

            //介绍人
            linearIntroduce = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_introduce);
            linearLayoutIntroduceName = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_introducedName);
            textViewIntroduce = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_introducedName);

            //成交信息
            linearDealing = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_dealing);
            textViewBuyModelStat = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_buyModelStat);
            linearChangeDealingWillingLevel = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_dealing_changeWillingLevel);
            textViewChangeDealingWillingLevel = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_dealing_changeWillingLevel);

            //意向变更
            linearWillingChangeWillingLevel = (LinearLayout) itemView.findViewById(R.id.linear_day_history_list_item_willing_changeWillingLevel);
            textViewWillingChangWillingLevel = (TextView) itemView.findViewById(R.id.text_view_day_history_list_item_willing_changeWillingLevel);
        }
    }
}

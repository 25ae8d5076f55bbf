/*
 * Fills one list row per History record. It decides which parts of the row layout to show and
 * fills them: visit times, introducer, contact user, voice duration, the multi-line changes
 * summary, stage labels, image thumbnails, and the cancel-task, test-drive and lost-customer
 * panels. onBindViewHolder runs its checks from top to bottom, and later checks read the
 * visibility, text and icon that earlier ones set, so moving a block changes the result. The
 * nested grid adapter shows stage labels as checked boxes, and tapping a thumbnail opens an image
 * pager with every URL of the row. Holder looks up all row views once per inflated row and is
 * reused on every bind.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.ui.TestDriveAgreementInfoScreen;
import cn.obrotec.sa.ui.TestDriveFeedBackScreen;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.ui.view.TouchInterceptGridView;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter for the contact history list; each row is a Holder built from history_list_item and
 * refilled by onBindViewHolder on every scroll-driven rebind.
 */
@NBSInstrumented
public class HistoryListAdapter extends HolderAdapter<History, HistoryListAdapter.Holder> {

    /**
     * Same Context as the inherited context field; the grid adapters and screen-size lookups use
     * this copy, while click handlers and imageBrower use the inherited one.
     */
    private Context mContext;
    /**
     * Replaced with a new adapter on every bind that has images, so it only ever refers to the
     * most recently bound row's image grid.
     */
    private HistoryStagesGridViewImgAdapter gridAdapterImg;
    /**
     * Replaced on every bind that has stage labels; onBindViewHolder also uses it right away to
     * measure the grid's item views.
     */
    private HistoryListStagesGridAdapter gridAdapter;
    public HistoryListAdapter(Context context, List<History> sourceList) {
        super(context, sourceList);
        // Assigns the inherited context field, which the click listeners and imageBrower later use
        // to start activities.
        this.context = context;
        this.mContext = context;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the root layout parameters from the XML are not
        // resolved against the list; the returned row is wrapped in a Holder that caches its child
        // views.
        return new Holder(inflater.inflate(R.layout.history_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, final int position) {
        final History item = getItem(position);

        // A null isSync flag counts as not synced, so the not-uploaded marker shows unless the
        // flag is explicitly true.
        if(item.getIsSync() != null && item.getIsSync()){
            holder.textViewHistoryIsUpload.setVisibility(View.GONE);
        }else{
            holder.textViewHistoryIsUpload.setVisibility(View.VISIBLE);
        }

        // The arrive/leave container is hidden only when both times are missing; when one is
        // present, only the present time is formatted into its text view.
        if(item.getArriveOn() ==null && item.getLeaveOn() == null){
            holder.linearLayoutArriveLeaveOn.setVisibility(View.GONE);
        }else {
            holder.linearLayoutArriveLeaveOn.setVisibility(View.VISIBLE);
            if(item.getArriveOn() !=null ){
                holder.textViewArriveOn.setText(Constants.SDF_YMD_HM.format(item.getArriveOn()));
            }

            if(item.getLeaveOn() != null){
                holder.textViewLeaveOn.setText(Constants.SDF_YMD_HM.format(item.getLeaveOn()));
            }
        }

        // The planned shop-visit date is shown with the date-only format, and the whole container
        // is hidden when the date is missing.
        if(item.getShopVisitOn() !=null){
            holder.linearLayoutShopVistOn.setVisibility(View.VISIBLE);
            holder.textViewShopVistOn.setText(Constants.SDF_YMD.format(item.getShopVisitOn()));
        }else {
            holder.linearLayoutShopVistOn.setVisibility(View.GONE);
        }

        // Any non-null secondary model string, even an empty one, makes its container visible.
        if(item.getSecondaryModelStat() != null ){
            holder.linearLayoutSecondarySerialId.setVisibility(View.VISIBLE);
            holder.textViewSecondarySerialId.setText(item.getSecondaryModelStat());
        }else {
            holder.linearLayoutSecondarySerialId.setVisibility(View.GONE);
        }

        // The introducer line is the name, a space, then the phone; with no phone it ends in a
        // bare space, for example "Wang" becomes "Wang ".
        if(StringUtil.isNotEmpty(item.getIntroducedName())){
            holder.linearLayoutIntroduce.setVisibility(View.VISIBLE);
            holder.textViewIntroduce.setText(item.getIntroducedName()+" "+(StringUtil.isNotEmpty(item.getIntroducedPhone())?item.getIntroducedPhone():""));
        }else {
            holder.linearLayoutIntroduce.setVisibility(View.GONE);
        }


        // The contact user's name is hidden when it equals the logged-in user's name. Any
        // exception from that comparison is printed and leaves the name view as it was before this
        // bind.
        if (item.getUser() != null){
            try{
                if(App.getLoginUser().getName().equals(item.getUser().getName())){
                    // Only the text view is hidden here; linerLayoutName keeps its current
                    // visibility, and the empty-row check below tests both.
                    holder.textViewName.setVisibility(View.GONE);
                    holder.textViewName.setText("");
                }else{
                    holder.linerLayoutName.setVisibility(View.VISIBLE);
                    holder.textViewName.setVisibility(View.VISIBLE);
                    holder.textViewName.setText(item.getUser().getName());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            holder.textViewName.setVisibility(View.GONE);
            holder.textViewName.setText("");
        }

        // The contact timestamp is split into two views, a month-day date and an hour-minute time;
        // the test-drive block below may overwrite both with the sign-on time.
        if (item.getContactOn() != null) {
            holder.textViewCreateOnDate.setText(Constants.SDF_MD.format(item.getContactOn()));
            holder.textViewCreateOnTime.setText(Constants.SDF_HM.format(item.getContactOn()));
        } else {
            holder.textViewCreateOnDate.setText("");
            holder.textViewCreateOnDate.setVisibility(View.VISIBLE);
            holder.textViewCreateOnTime.setText("");
            holder.textViewCreateOnTime.setVisibility(View.VISIBLE);
        }

        // A recording counts as uploaded only when isUploaded is true and a play URL exists. The
        // colors set in this block are provisional, because the recording-color block near the end
        // sets them again.
        if(item.getVoiceRecord() != null && item.getVoiceRecord().getIsUploaded() != null && item.getVoiceRecord().getIsUploaded() && StringUtil.isNotEmpty(item.getVoiceRecord().getPlayUrl())){
            holder.linerLayoutVoiceDuration.setVisibility(View.VISIBLE);
            holder.imageViewVoice.setVisibility(View.VISIBLE);
            holder.imageViewVoice_.setVisibility(View.VISIBLE);
            holder.textViewDuration.setTextColor(Color.GREEN);
            holder.textViewDuration_.setTextColor(Color.GREEN);
        }else{
            // A recorded duration of exactly zero hides the voice row; any other or missing
            // duration keeps the row visible but without the play icons.
            if((item.getVoiceRecord() != null && item.getVoiceRecord().getDuration() != null) && item.getVoiceRecord().getDuration() == 0 ){
                holder.linerLayoutVoiceDuration.setVisibility(View.GONE);
                holder.imageViewVoice.setVisibility(View.GONE);
                holder.imageViewVoice_.setVisibility(View.GONE);
            }else {
                holder.linerLayoutVoiceDuration.setVisibility(View.VISIBLE);
                holder.imageViewVoice.setVisibility(View.GONE);
                holder.imageViewVoice_.setVisibility(View.GONE);
            }
            holder.textViewDuration.setTextColor(Color.parseColor("#000000"));
            holder.textViewDuration_.setTextColor(Color.parseColor("#000000"));

        }


        // The duration text is built as minutes then seconds. For 125 seconds: 125/60 = 2 gives
        // "02'  ", 125%60 = 5 gives "02'  05''". For 30 seconds the minute part is skipped, so it
        // becomes "00' 30''". For 120 seconds there is no seconds part, so it stays "02'  ". For 0
        // the text is empty.
        if (item.getVoiceRecord() != null && item.getVoiceRecord().getName() != null && item.getVoiceRecord().getDuration() != null && item.getVoiceRecord().getName() != "") {

            String duration = "";
            if (item.getVoiceRecord().getDuration() / 60 > 0) {
                duration = (item.getVoiceRecord().getDuration() / 60 < 10 ? "0" + item.getVoiceRecord().getDuration() / 60 : item.getVoiceRecord().getDuration() / 60) + "'  ";
            }
            if (item.getVoiceRecord().getDuration() % 60 > 0) {
                duration = (duration.equals("") ? "00' " : duration) + (item.getVoiceRecord().getDuration() % 60 < 10 ? "0" + item.getVoiceRecord().getDuration() % 60 : item.getVoiceRecord().getDuration() % 60) + "''";
            }
            holder.textViewDuration.setText(duration);
            holder.textViewDuration_.setText(duration);
        } else {
            // Without a usable recording, both voice rows, both icons and both duration texts are
            // cleared; this hidden state is what the fallback below checks.
            holder.linerLayoutVoiceDuration.setVisibility(View.GONE);
            holder.imageViewVoice.setVisibility(View.GONE);
            holder.textViewDuration.setText("");
            holder.imageViewVoice_.setVisibility(View.GONE);
            holder.textViewDuration_.setText("");
        }

        //-------拨打电话时出现通话时长--------显示
        if(holder.linerLayoutVoiceDuration.getVisibility() == View.GONE ){
            // When no recording is shown, a non-zero fallback call duration is formatted like the
            // recording duration, except that minutes are not zero-padded: 65 seconds gives "1'
            // 05''". This also makes the voice row visible again.
            if((item.getNullVoiceDuration() != null) && item.getNullVoiceDuration()!=0){
                String duration = "";
                if (item.getNullVoiceDuration()/60 > 0) {
                    duration = item.getNullVoiceDuration()/60+"\'" + "  ";
                }
                if (item.getNullVoiceDuration()%60 > 0) {
                    duration = (duration.equals("") ? "00\' ": duration) + ((item.getNullVoiceDuration() % 60 < 10 ? "0" + item.getNullVoiceDuration() % 60 : item.getNullVoiceDuration() % 60)) +"\'\'";
                }
                holder.textViewDuration.setText(duration);
                holder.textViewDuration_.setText(duration);
                holder.linerLayoutVoiceDuration.setVisibility(View.VISIBLE);
            }
        }else if(item.getVoiceRecord() != null && StringUtil.isNotEmpty(item.getVoiceRecord().getName()) && item.getVoiceRecord().getName().indexOf(".wav") != -1){
            holder.textViewDuration.setTextColor(Color.parseColor("#028bbe"));
            holder.textViewDuration_.setTextColor(Color.parseColor("#028bbe"));
        }else{
            holder.textViewDuration.setTextColor(Color.parseColor("#000000"));
            holder.textViewDuration_.setTextColor(Color.parseColor("#000000"));
        }

        // 当同时存在客户名字和语音时也应该将语音容器放在下一排，和名字容器在同一条线上
        if (holder.textViewName.getVisibility() == View.VISIBLE) {
            // The side-by-side duration copy sits in the name row and is shown only when it has
            // text. The stand-alone voice row is then hidden so the duration never appears twice.
            if(holder.textViewDuration_.getText().toString() != null && !"".equals(holder.textViewDuration_.getText().toString())){
                holder.linerLayoutVoiceDuration_.setVisibility(View.VISIBLE);
            }else{
                holder.linerLayoutVoiceDuration_.setVisibility(View.GONE);
            }

            holder.linerLayoutVoiceDuration.setVisibility(View.GONE);
        }else{//没有名字时将语音容器放在下方
            holder.linerLayoutVoiceDuration_.setVisibility(View.GONE);
        }
        //设置语音所在的布局方向
        LinearLayout.LayoutParams layoutparams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int phaseIndex = 0;
        String phase = null;
        if (phaseIndex != 0 && !"".equals(phase)) {
            layoutparams.gravity =  Gravity.RIGHT;  //设置为右对齐
            holder.linerLayoutVoiceDuration.setGravity(Gravity.RIGHT);
        } else {
            layoutparams.gravity = Gravity.LEFT;  //设置为左对齐
            holder.linerLayoutVoiceDuration.setGravity(Gravity.LEFT);
        }

        // The description is shown only if it has non-whitespace content; the original text, not
        // the trimmed one, is displayed.
        if (item.getDescription() != null && !("".equals(item.getDescription().trim()))) {
            holder.textViewDescription.setVisibility(View.VISIBLE);
            holder.textViewDescription.setText(item.getDescription());
        } else {
            holder.textViewDescription.setVisibility(View.GONE);
        }
        // Collects summary lines (level change, loss reason, deal, deposit, booking, delivery),
        // appended in that order and shown in textViewChanges only if the result is non-empty.
        String changes = "";
        // The willing level is read as a JSON string array whose first two entries are shown as
        // "old→new" after mapping each through the display-name helper. A parse failure or an
        // array shorter than two throws before anything is appended, so changes stays unchanged
        // and only a debug log is written.
        if (item.getWillingLevel() != null && item.getWillingLevel().length() > 1) {
            try {
                Gson gson = new Gson();
                String[] temp = (String[]) NBSGsonInstrumentation.fromJson(gson, item.getWillingLevel(), String[].class);// 意向等级为字符串数组
                changes += StringUtil.changeWillingLevelToWillingDisplayName(temp[0]) + "→" + StringUtil.changeWillingLevelToWillingDisplayName(temp[1])+"      ";
                if (StringUtil.changeWillingLevelToWillingDisplayName(temp[0]).equals("F")) {
                    changes += "战败激活：" + changes;
                }
            } catch (Exception e) {
                XLog.d("意向等级解析失败"+e.getMessage());
            }
        }
        // Several blocks below set imageViewAct one after another. The reason chain further down
        // sets it on every path, so only that chain and the later booking, loss, cancel-task and
        // test-drive steps decide the final icon.
        if (StringUtil.isNotEmpty(item.getTryCarModelStat())) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_try);
        }

        // A loss sub-reason takes priority over the comma-separated reason list. In that branch
        // the loss remark view is neither filled nor hidden.
        if (StringUtil.isNotEmpty(item.getLoseSubreason())) {
            changes += "战败原因:" + item.getLoseSubreason();
            holder.imageViewAct.setImageResource(R.drawable.contact_list_lose);
        }else if(item.getLoseReasonArr() != null && item.getLoseReasonArr().length() > 0){
            // A newline goes in first only if earlier text exists, so the loss line starts on its
            // own line.
            if(!"".equals(changes)){
                changes += "\n";
            }
            // The reason list is rejoined inside brackets: "a,b,c" becomes "【a,b,c】". A string of
            // only commas splits into an empty array, so only the newline and the remark handling
            // take effect.
            String[] content = item.getLoseReasonArr().split(",");
            if(content != null && content.length > 0) {
                int len = content.length;
                if(item.getLoseReasonRemark() != null &&  !"".equals(item.getLoseReasonRemark())) {
                    holder.textViewLoseReasonRemark.setVisibility(View.VISIBLE);
                    holder.textViewLoseReasonRemark.setText(item.getLoseReasonRemark());
                }else{
                    holder.textViewLoseReasonRemark.setVisibility(View.GONE);
                    holder.textViewLoseReasonRemark.setText("");
                }

                if(len >= 1) {
                    StringBuilder temp = new StringBuilder("【");
                    for (int i = 0; i < len - 1; i++) {
                        temp.append(content[i]).append(",");
                    }
                    temp.append(content[len-1]);
                    temp.append("】");
                    changes += "战败原因:" + temp.toString();
                }
            }
            holder.imageViewAct.setImageResource(R.drawable.contact_list_lose);
        }else{
            holder.textViewLoseReasonRemark.setVisibility(View.GONE);
        }


        // A deal adds the bought model on its own line, unless the model is empty or the literal
        // "未知".
        if (item.getIsDeal() != null && item.getIsDeal()) {
            if (StringUtil.isNotEmpty(item.getBuyModelStat())&&!item.getBuyModelStat().equals("未知") ) {
                changes += "\n";
                changes += "成交车型:" + item.getBuyModelStat();
                holder.imageViewAct.setImageResource(R.drawable.contact_list_deal);
            }
        }
        // Every path through this chain sets the icon. For the three call/visit reasons the base
        // icon is then replaced by the test-drive, loss and deal icons in that order, so a deal
        // wins over a loss and a loss over a test drive. Records with no matching reason fall back
        // to the retouch check and then to the arrive icon.
        if (item.getReason() != null && item.getReason().equals("自建")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_create);
        } else if (item.getReason() != null && item.getReason().equals("到店")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_arrive);
            if (item.getDrovenCarType() != null && item.getDrovenCarType() != "") {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_try);
            }
            if (item.getLoseReason() != null && item.getLoseReason() !="") {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_lose);
            }
            if (item.getDealCarType()!=null && item.getDealCarType()!="") {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_deal);
            }
        } else if (item.getReason() != null && item.getReason().equals("来电")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_in);
            if (item.getDrovenCarType() != null && item.getDrovenCarType() != ""){
                holder.imageViewAct.setImageResource(R.drawable.contact_list_try);
            }
            if (item.getLoseReason() != null && item.getLoseReason() !="")  {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_lose);
            }
            if (item.getDealCarType()!=null && item.getDealCarType()!="") {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_deal);
            }
        } else if (item.getReason() != null && item.getReason().equals("去电")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_out);
            if (item.getDrovenCarType() != null && item.getDrovenCarType() != ""){
                holder.imageViewAct.setImageResource(R.drawable.contact_list_try);
            }
            if (item.getLoseReason() != null && item.getLoseReason() !="")  {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_lose);
            }
            if (item.getDealCarType()!=null && item.getDealCarType()!="") {
                holder.imageViewAct.setImageResource(R.drawable.contact_list_deal);
            }
        } else if (item.getReason() != null && item.getReason().equals("备注")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_create);
        } else if (item.getReason() != null && item.getReason().equals("短信")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_message);
        } else if (item.getRetouchOn() != null) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_out);
        } else {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_arrive);
        }

        // For booked records a non-negative deposit is rounded with "##0" and passed to
        // fmtMicrometer. For example 5000.0 becomes "5000" before that helper; DecimalFormat
        // rounds half-even, so 2.5 gives "2".
        if (item.getIsOrder() != null && item.getIsOrder()) {
            if(item.getDeposit() != null && item.getDeposit() >= 0.00D) {
                if (!"".equals(changes)) {
                    changes += "\n";
                }

                changes += "订金:" + StringUtil.fmtMicrometer(new DecimalFormat("##0").format(item.getDeposit()) + "") + "元      ";
                holder.imageViewAct.setImageResource(R.drawable.contact_list_booking);
            }

            // The booked model is listed only while the record is not marked as a deal, so a
            // completed deal shows the bought model from above instead.
            if(item.getIsDeal() == null || !item.getIsDeal()){
                if(StringUtil.isNotEmpty(item.getOrderModelStat())){
                    changes += "\n";
                    changes += "预订车型:"+item.getOrderModelStat()+"      ";
                    holder.imageViewAct.setImageResource(R.drawable.contact_list_booking);
                }
            }

            // The expected delivery date gets its own line and also sets the booking icon.
            if(item.getScheduleDeliveryOn()!=null){
                if (!"".equals(changes)) {
                    changes += "\n";
                }
                changes += "预计交车:" +Constants.SDF_YMD.format(item.getScheduleDeliveryOn())+"      ";
                holder.imageViewAct.setImageResource(R.drawable.contact_list_booking);
            }

        }
        // A non-empty loss reason overrides the booking and reason-chain icons; only the
        // cancel-task and test-drive blocks below can still change the icon.
        if (item.getLoseReason() != null && item.getLoseReason() !="") {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_lose);
        }

        // Hiding the view when there are no changes keeps an empty text line out of the row.
        if (changes.equals("")) {
            holder.textViewChanges.setVisibility(View.GONE);
        } else {
            holder.textViewChanges.setVisibility(View.VISIBLE);
            holder.textViewChanges.setText(changes);
        }

        /**
         * --------- 图片显示   开始--------------
         */

        List<String> checkBoxList = null;
        // Stage labels come as one comma-separated string. Arrays.asList gives a fixed-size list
        // view over the split array, which the stage grid adapter reads but never resizes.
        if (item.getStageLabels() != null) {
            checkBoxList = Arrays.asList(item.getStageLabels().split(","));
        }

        String[] imageName = null;
        // Image references are comma-separated. Each entry is either a full http URL or a stored
        // image name that is resolved below.
        if (item.getImages() != null) {
            imageName = item.getImages().split(",");
        }

        if (imageName != null) {//存在服务器UUID字符串时
            for (int i = 0; i < imageName.length; i++) {
                // Entries without "http" are looked up by name in the local history-image store
                // and replaced by that record's URI when one exists; unknown names stay in the
                // array as they are.
                if (imageName[i].indexOf("http") == -1) {//不存在http字符串
                    HistoryImageService imageService = HistoryImageService.getInstance();
                    HistoryImage img = imageService.getByName(imageName[i]);  // 用UUID查询上传记录是否存在
                    if (img != null) {
                        img.getUri();
                    }
                    if (img != null) {
                        imageName[i] = img.getUri();
                    }
                }
            }
        }

        getScreenHeight(mContext);
        getScreenWidth(mContext);

        // The stage grid's height is computed by hand, because the grid is placed inside a
        // scrolling list. Each item is measured unconstrained, and its height plus 15 px is added
        // only for indices 0, 3, 6 and so on, which counts one row per three items. For example, 7
        // labels count indices 0, 3 and 6, so the height is 3 × (item height + 15).
        if (checkBoxList != null) {
            if (checkBoxList.size() > 0) {
                holder.gridViewStages.setVisibility(View.VISIBLE);
                gridAdapter = new HistoryListStagesGridAdapter(mContext, checkBoxList);
                holder.gridViewStages.setAdapter(gridAdapter);
                int totalHeight = 0;

                for (int i = 0; i < holder.gridViewStages.getCount(); i++) {
                    // Calling getView here also adds each measured checkbox to the adapter's
                    // checkbox list, separate from the views the grid itself later creates.
                    View listItem = gridAdapter.getView(i, null, holder.gridViewStages);
                    listItem.measure(0, 0);  // 计算子项View 的宽高
                    if (i % 3 == 0) {
                        // 每三项只计一次高度
                        totalHeight += listItem.getMeasuredHeight()+15;  // 统计所有子项高度
                    }
                }
                // New parameters replace the grid's existing ones with full width and the computed
                // fixed height; the grid is assumed to sit in a LinearLayout.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                params.height = totalHeight;
                holder.gridViewStages.setLayoutParams(params);
            }
        } else {
            holder.gridViewStages.setVisibility(View.GONE);
        }

        // The resolved array is captured for the click listener, so a tap opens the pager at the
        // tapped position with this row's own URLs.
        if (imageName != null && imageName.length > 0) {
            holder.gridViewImages.setVisibility(View.VISIBLE);
            final String finalUrls[] = imageName;
            gridAdapterImg = new HistoryStagesGridViewImgAdapter(finalUrls, mContext, false);
            holder.gridViewImages.setAdapter(gridAdapterImg);
            holder.gridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    // The event-trace enter and exit calls wrap the real handler and must stay
                    // paired around it.
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    imageBrower(position, finalUrls);
                    NBSEventTraceEngine.onItemClickExit();
                }
            });
        } else {
            holder.gridViewImages.setVisibility(View.GONE);
        }

        // 所有内容都不可见时，显示空描述
        if (holder.textViewName.getVisibility() == View.GONE &&
                holder.imageViewVoice.getVisibility() == View.GONE &&
                holder.textViewDescription.getVisibility() == View.GONE &&
                holder.textViewChanges.getVisibility() == View.GONE &&
                holder.gridViewStages.getVisibility() == View.GONE &&
                holder.gridViewImages.getVisibility() == View.GONE &&
                holder.linerLayoutName.getVisibility() == View.GONE &&
                holder.linerLayoutVoiceDuration.getVisibility() == View.GONE) {
            // When everything is hidden, an empty description is shown in its place. The
            // side-by-side duration row, the cancel-task panel and the test-drive panel are not
            // part of this check, and the last two are decided only after it.
            holder.textViewDescription.setText("");
            holder.textViewDescription.setVisibility(View.VISIBLE);
        }

        //设置录音(录音,电话录音)   --上传后改变其颜色
        if(item.getVoiceRecord() != null && item.getVoiceRecord().getIsUploaded() != null && item.getVoiceRecord().getIsUploaded() && StringUtil.isNotEmpty(item.getVoiceRecord().getPlayUrl()) ){
            // This is the final color decision for both duration texts and replaces the colors set
            // earlier. Uploaded recordings get one color and all others black; the manual and
            // abnormal-end flags below then override both with a third color.
            holder.textViewDuration.setTextColor(Color.parseColor("#028bbe"));
            holder.textViewDuration_.setTextColor(Color.parseColor("#028bbe"));
        }else{
            holder.textViewDuration.setTextColor(Color.parseColor("#000000"));
            holder.textViewDuration_.setTextColor(Color.parseColor("#000000"));
        }

        if(item.getIsManual() != null && item.getIsManual()){//设置手动录音显示
            holder.textViewDuration.setTextColor(Color.parseColor("#ea4d16"));
            holder.textViewDuration_.setTextColor(Color.parseColor("#ea4d16"));
        }

        if(item.getIsThreadKill() != null && item.getIsThreadKill()){//设置异常无结束录音
            holder.textViewDuration.setTextColor(Color.parseColor("#ea4d16"));
            holder.textViewDuration_.setTextColor(Color.parseColor("#ea4d16"));
        }

        if(item.getReason() != null && item.getReason().equals("申请取消任务") ){
            // A cancel-task request shows its own panel and hides the phase and description views,
            // including a description that the empty-row check just forced visible.
            holder.linearLayoutCacelTask.setVisibility(View.VISIBLE);
            holder.linerLayoutPhase.setVisibility(View.GONE);
            holder.textViewDescription.setVisibility(View.GONE);

            holder.imageViewAct.setImageResource(R.drawable.contact_list_cancel_task);
            if(StringUtil.isNotEmpty(item.getDescription())){
                // The description holds fields separated by "&#&". Three parts mean reason, status
                // and reject reason, with the reject row shown. Two parts mean reason and status,
                // with the reject row hidden. Any other count hides the reject row and leaves the
                // reason and status texts as they were.
                String[] content = item.getDescription().split("&#&");
                if(content != null ) {
                    if(content.length == 3){//驳回
                        holder.linearLayoutCacelTaskReject.setVisibility(View.VISIBLE);
                        holder.textViewCancelTaskReasonReject.setText(content[2]);
                        holder.textViewCancelTaskReason.setText(content[0]+"");
                        holder.textViewCancelTaskStatus.setText(content[1]+"");
                    }else{
                        holder.linearLayoutCacelTaskReject.setVisibility(View.GONE);
                        if(content.length == 2){//申请中
                            holder.textViewCancelTaskReason.setText(content[0]+"");
                            holder.textViewCancelTaskStatus.setText(content[1]+"");
                        }
                    }

                    holder.textViewCancelTaskSource.setText(item.getSource()!=null?item.getSource() : "");
                    // Known source codes are mapped to display labels. Both "invoke" and "active"
                    // map to the same label, and any unknown code is shown unchanged.
                    if(item.getSource() != null) {
                        if(item.getSource().equals("import")){
                            holder.textViewCancelTaskSource.setText("推送");
                        }else if(item.getSource().equals("willingLevel")){
                            holder.textViewCancelTaskSource.setText("按等级");
                        }else if(item.getSource().equals("customerHistory")){
                            holder.textViewCancelTaskSource.setText("自建");
                        }else if(item.getSource().equals("DCC")){
                            holder.textViewCancelTaskSource.setText("DCC分配");
                        }else if(item.getSource().equals("invoke")){
                            holder.textViewCancelTaskSource.setText("激活");
                        }else if(item.getSource().equals("allot")){
                            holder.textViewCancelTaskSource.setText("重新分配");
                        }else if(item.getSource().equals("active")){
                            holder.textViewCancelTaskSource.setText("激活");
                        }else {
                            holder.textViewCancelTaskSource.setText(item.getSource());
                        }

                    }
                    try{
                        // Any exception from formatting the schedule date clears the time text
                        // instead of failing the bind.
                        holder.textViewCancelTaskTime.setText( Constants.SDF_YMD.format(item.getScheduleDate()));
                    }catch (Exception e){
                        holder.textViewCancelTaskTime.setText("");
                    }
                }else{
                    holder.linearLayoutCacelTask.setVisibility(View.GONE);
                }
            }
        }else{
            holder.linearLayoutCacelTask.setVisibility(View.GONE);
        }

        if (item.getReason() != null && item.getReason().equals("试驾")) {
            // A test-drive record shows the test-drive panel and hides both the name row and the
            // side-by-side duration row, whatever the earlier blocks decided.
            holder.mTestDriveTalk_layout.setVisibility(View.VISIBLE);
            holder.linerLayoutName.setVisibility(View.GONE);
            holder.linerLayoutVoiceDuration_.setVisibility(View.GONE);

            // When a sign-on time exists it replaces the contact date and time shown at the top of
            // the row.
            if(item.getSignOn()!=null) {
                holder.textViewCreateOnDate.setText(Constants.SDF_MD.format(item.getSignOn()));
                holder.textViewCreateOnTime.setText(Constants.SDF_HM.format(item.getSignOn()));
            }

            holder.imageViewAct.setImageResource(R.drawable.contact_list_try);

            // The car model is written only when it is known and not the literal "未知"; otherwise
            // the text view keeps its current content.
            if (StringUtil.isNotEmpty(item.getTryCarModelStat())&&!item.getTryCarModelStat().equals("未知")) {
                holder.mTestDriveCarType_txt.setText(item.getTryCarModelStat());
            }
            // The test-drive user is shown only when a logged-in user with a non-empty name exists
            // and differs from the record's user. Unlike the earlier name check, this one guards
            // against nulls instead of catching exceptions.
            if (item.getUser() != null && item.getUser().getName() != null) {
                if (App.getLoginUser() != null && StringUtil.isNotEmpty(App.getLoginUser().getName())
                        && !item.getUser().getName().equals(App.getLoginUser().getName())) {
                    holder.mTestDriveUserLinear.setVisibility(View.VISIBLE);
                    holder.mTestDriveUserName_txt.setText(item.getUser().getName());
                } else {
                    holder.mTestDriveUserLinear.setVisibility(View.GONE);
                }
            }

            // A present agreement URL switches the button to its done icon and color and makes a
            // tap open the agreement screen with that URL.
            if (item.getViewUrl() != null) {
                holder.mTestDriveAgreement_img.setImageResource(R.drawable.test_drive_agreement_already);
                holder.mTestDriveAgreement_txt.setTextColor(Color.parseColor("#34b5e6"));
                holder.mTestDriveAgreement_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent viewIntent = new Intent(context, TestDriveAgreementInfoScreen.class);
                        viewIntent.putExtra("URL", item.getViewUrl());
                        // The new-task flag is set because the adapter's context is not required
                        // to be an Activity, and starting an activity from a non-Activity context
                        // needs this flag.
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(viewIntent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                holder.mTestDriveAgreement_img.setImageResource(R.drawable.test_drive_agreement);
                holder.mTestDriveAgreement_txt.setTextColor(Color.parseColor("#999999"));
                holder.mTestDriveAgreement_btn.setClickable(false);
            }

            // The feedback button follows the same rule as the agreement button, keyed on the
            // answer URL and opening the feedback screen.
            if (item.getAnswerUrl() != null) {
                holder.mTestDriveFeedBack_img.setImageResource(R.drawable.test_drive_feed_back_already);
                holder.mTestDriveFeedBack_txt.setTextColor(Color.parseColor("#34b5e6"));
                holder.mTestDriveFeedBack_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent viewIntent = new Intent(context, TestDriveFeedBackScreen.class);
                        viewIntent.putExtra("URL", item.getAnswerUrl());
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(viewIntent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                holder.mTestDriveFeedBack_img.setImageResource(R.drawable.test_drive_feed_back);
                holder.mTestDriveFeedBack_txt.setTextColor(Color.parseColor("#999999"));
                holder.mTestDriveFeedBack_btn.setClickable(false);
            }
        } else {
            holder.mTestDriveTalk_layout.setVisibility(View.GONE);
        }

        // Loss approval state for records flagged as lost: a null applyLose or 3 shows pending, 2
        // shows rejected with the reject date, reason and applicant, and 1 shows confirmed with
        // the loss date and applicant. Any other value hides the panel.
        if(item.getIsLost() != null && item.getIsLost()){
            if(item.getApplyLose() == null || item.getApplyLose() ==3){
                //正在申请
                holder.linearLayoutLoseCustomer.setVisibility(View.VISIBLE);
                holder.textViewLoseCustomerApplyLose.setText("审批中");
                holder.textViewLoseCustomerApplyDealTime.setVisibility(View.GONE);
                holder.linearLayoutLoseCustomerRejectReason.setVisibility(View.GONE);
                holder.linearLayoutLoseCustomerApplyLoseName.setVisibility(View.GONE);
            }else if(item.getApplyLose() != null && item.getApplyLose() ==2){
                //驳回
                holder.linearLayoutLoseCustomer.setVisibility(View.VISIBLE);
                holder.textViewLoseCustomerApplyLose.setText("已驳回：");
                holder.textViewLoseCustomerApplyDealTime.setVisibility(View.VISIBLE);
                holder.linearLayoutLoseCustomerApplyLoseName.setVisibility(View.VISIBLE);
                try{
                    // Any exception from formatting the reject date clears the date text instead
                    // of failing the bind.
                    holder.textViewLoseCustomerApplyDealTime.setText( Constants.SDF_YMD.format(item.getRejectOn()));
                }catch (Exception e){
                    holder.textViewLoseCustomerApplyDealTime.setText("");
                }
                if(StringUtil.isNotEmpty(item.getRejectReason())){
                    holder.textViewLostCustomerRejectReason.setText(item.getRejectReason());
                    holder.linearLayoutLoseCustomerRejectReason.setVisibility(View.VISIBLE);
                }else{
                    holder.linearLayoutLoseCustomerRejectReason.setVisibility(View.GONE);
                }
                holder.textViewLoseCustomerApplyLoseName.setText(item.getApplyLoseName());
            }else if(item.getApplyLose() != null && item.getApplyLose() ==1){
                //已经确认战败
                holder.linearLayoutLoseCustomer.setVisibility(View.VISIBLE);
                holder.textViewLoseCustomerApplyLose.setText("确认战败：");
                holder.textViewLoseCustomerApplyDealTime.setVisibility(View.VISIBLE);
                holder.linearLayoutLoseCustomerRejectReason.setVisibility(View.GONE);
                holder.linearLayoutLoseCustomerApplyLoseName.setVisibility(View.VISIBLE);
                try{
                    holder.textViewLoseCustomerApplyDealTime.setText( Constants.SDF_YMD.format(item.getLoseOn()));
                }catch (Exception e){
                    holder.textViewLoseCustomerApplyDealTime.setText("");
                }
                holder.textViewLoseCustomerApplyLoseName.setText(item.getApplyLoseName());
            }else{
                holder.linearLayoutLoseCustomer.setVisibility(View.GONE);
            }
        }else{
            holder.linearLayoutLoseCustomer.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the HistoryFormImagePagerFragment class with all URLs and the tapped index as extras,
     * using the new-task flag for a possibly non-Activity context. Any exception from starting it
     * is printed instead of propagating into the click handler.
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(context, HistoryFormImagePagerFragment.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        try{
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 手机分辨率（宽）
     */
    public int getScreenWidth(Context context){
        // Reads the default display's metrics into a fresh DisplayMetrics and returns the width in
        // pixels for the current orientation.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width;
    }

    /**
     * 手机分辨率（高）
     */
    public int getScreenHeight(Context context){
        // Reads the default display's metrics and returns the height in pixels for the current
        // orientation.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        return height;
    }

    /**
     * Inner grid adapter that shows each stage label as an always-checked checkbox. Because it is
     * an inner class, each instance also holds a reference to the enclosing list adapter.
     */
    public class HistoryListStagesGridAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Every getView call appends the checkbox it returns, including calls made only for
         * measuring and repeats for recycled views, so this list can hold more entries than there
         * are labels.
         */
        private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
        private List<String> stagesCheckBoxList = new ArrayList<String>();
        private LayoutInflater mInflater;
        String stages = "";

        public HistoryListStagesGridAdapter(Context context, List<String> list) {
            this.mContext = context;
            this.stagesCheckBoxList = list;
            this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public List<CheckBox> getCheckBoxList() {
            return this.checkBoxList;
        }

        @Override
        public int getCount() {
            return stagesCheckBoxList.size();
        }

        @Override
        public Object getItem(int position) {
            return stagesCheckBoxList.get(position);
        }

        @Override
        public long getItemId(int id) {
            // Item ids are simply the positions.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryListStagesGridHolder holder = null;

            // Standard view-holder pattern: a new view gets its checkbox looked up once and stored
            // as the tag, and a recycled view gets its holder back from the tag.
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.history_stages_container_item, null);

                holder = new HistoryListStagesGridHolder();

                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_history_stage_grid_item);

                convertView.setTag(holder);
            } else {
                holder = (HistoryListStagesGridHolder) convertView.getTag();
            }

            // Styling is applied on every bind. The default check mark is replaced by a
            // transparent drawable, so only the selector background shows the checked state.
            holder.checkBox.setPadding(4, 4, 4, 4);
            holder.checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
            holder.checkBox.setButtonDrawable(android.R.color.transparent);
            // A new empty listener replaces any listener the recycled checkbox had, so the
            // setChecked call below triggers no handler.
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean bln) {
                }
            });

            String info = stagesCheckBoxList.get(position);

            // A null label leaves the checkbox with whatever text a recycled view last held.
            if (info != null) {
                holder.checkBox.setText(info);
            }
            // Labels are display-only, so every box is forced to checked whatever its recycled
            // state was.
            holder.checkBox.setChecked(true);
            checkBoxList.add(holder.checkBox);

            return convertView;
        }

        private class HistoryListStagesGridHolder {
            public CheckBox checkBox;
        }
    }

    /**
     * Caches every view of history_list_item once per inflated row. The private fields are still
     * reachable from the outer adapter because Holder is nested in it.
     */
    static class Holder extends ViewHolder {
        public TextView textViewName;//客户名称
        public TextView textViewCreateOnDate;//联系日期
        public TextView textViewCreateOnTime;//联系
        public ImageView imageViewAct;//联系主题的图标（圆点之后的标志）
        public ImageView imageViewVoice;
        public TextView textViewDuration;
        public TextView textViewConsultant;
        public TextView textViewDescription;
        public TextView textViewChanges;
        public TouchInterceptGridView gridViewStages;//拜访阶段的展示
        public NoScrollGridView gridViewImages;//图片容器的展示--展示列表
        public TextView textViewPhase;

        public LinearLayout linerLayoutName;
        /**
         * Stand-alone voice row, used when the contact user's name is hidden.
         */
        public LinearLayout linerLayoutVoiceDuration;
        public ImageView imageViewVoice_;
        public TextView textViewDuration_;
        /**
         * Voice row placed beside the name, used instead of the stand-alone row when the name is
         * visible; its icon and text use the trailing-underscore fields.
         */
        public LinearLayout linerLayoutVoiceDuration_;

        public LinearLayout linerLayoutPhase;//阶段
        public TextView textViewLoseReasonRemark;

        public LinearLayout linearLayoutCacelTask;//申请取消任务
        public TextView textViewCancelTaskStatus;//任务状态
        public TextView textViewCancelTaskTime;//回收时间
        public TextView textViewCancelTaskSource;//来源
        public TextView textViewCancelTaskReason;//申请原因

        public LinearLayout linearLayoutCacelTaskReject;//申请取消任务驳回
        public TextView textViewCancelTaskReasonReject;//驳回原因

        /**
         * Test-drive panel views, shown only for records whose reason is the test-drive value.
         */
        private LinearLayout mTestDriveTalk_layout;
        private TextView mTestDriveCarType_txt;//试驾车型
        private LinearLayout mTestDriveUserLinear;//试驾人姓名布局
        private TextView mTestDriveUserName_txt;//试驾人姓名
        private LinearLayout mTestDriveAgreement_btn;//试驾协议按钮
        private ImageView mTestDriveAgreement_img;//试驾协议图片
        private TextView mTestDriveAgreement_txt;//试驾协议文字
        private LinearLayout mTestDriveFeedBack_btn;//试驾反馈按钮
        private ImageView mTestDriveFeedBack_img;//试驾反馈图片
        private TextView mTestDriveFeedBack_txt;//试驾反馈文字

        private LinearLayout linearLayoutArriveLeaveOn;
        public TextView textViewArriveOn;
        public TextView textViewLeaveOn;

        private LinearLayout linearLayoutShopVistOn;
        private TextView textViewShopVistOn;

        private LinearLayout linearLayoutSecondarySerialId;
        private TextView textViewSecondarySerialId;

        private LinearLayout linearLayoutIntroduce;
        private TextView textViewIntroduce;

        /**
         * Lost-customer approval panel, with optional reject-reason and applicant rows that are
         * shown or hidden per approval state.
         */
        private LinearLayout linearLayoutLoseCustomer;
        private TextView textViewLoseCustomerApplyLose;
        private TextView textViewLoseCustomerApplyDealTime;

        private LinearLayout linearLayoutLoseCustomerRejectReason;
        private TextView textViewLostCustomerRejectReason;

        private LinearLayout linearLayoutLoseCustomerApplyLoseName;
        private TextView textViewLoseCustomerApplyLoseName;

        private TextView textViewHistoryIsUpload;

        /**
         * Each lookup casts to the type the adapter expects, so the layout must declare matching
         * view types under these ids. A mismatch throws when the row is created, and a missing id
         * leaves the field null until it is used during a bind.
         */
        public Holder(View v) {
            super(v);

            textViewName = (TextView) v.findViewById(R.id.text_view_history_list_item_name);
            textViewCreateOnDate = (TextView) v.findViewById(R.id.text_view_history_list_item_create_on_date);
            textViewCreateOnTime = (TextView) v.findViewById(R.id.text_view_history_list_item_create_on_time);
            imageViewAct = (ImageView) v.findViewById(R.id.image_view_history_list_item_reason);
            imageViewVoice = (ImageView) v.findViewById(R.id.image_view_history_list_item_voice);
            textViewDuration = (TextView) v.findViewById(R.id.text_view_history_list_item_duration);
            textViewConsultant = (TextView) v.findViewById(R.id.text_view_history_list_item_consultant);
            textViewDescription = (TextView) v.findViewById(R.id.text_view_history_list_item_description);
            textViewChanges = (TextView) v.findViewById(R.id.text_view_history_list_item_changes);
            gridViewStages = (TouchInterceptGridView) v.findViewById(R.id.grid_view_history_stages_stages_list);
            gridViewImages = (NoScrollGridView) v.findViewById(R.id.grid_View_customerinfo_history_form_screen_img);
            textViewPhase = (TextView) v.findViewById(R.id.text_view_history_list_item_phase);
            linerLayoutName = (LinearLayout) v.findViewById(R.id.linear_layout_history_list_item_name);
            linerLayoutVoiceDuration = (LinearLayout) v.findViewById(R.id.linear_layout_history_list_item_voice_duration);
            imageViewVoice_ = (ImageView) v.findViewById(R.id.image_view_history_list_item_voice_);
            textViewDuration_ = (TextView) v.findViewById(R.id.text_view_history_list_item_duration_);
            linerLayoutVoiceDuration_ = (LinearLayout) v.findViewById(R.id.linear_layout_history_list_item_voice_duration_);
            linerLayoutPhase = (LinearLayout) v.findViewById(R.id.linear_layout_history_list_item_phase);

            textViewLoseReasonRemark = (TextView) v.findViewById(R.id.text_view_history_list_item_lose_reason_remark);

            linearLayoutCacelTask = (LinearLayout) v.findViewById(R.id.linear_layout_history_list_item_cacel_task);
            textViewCancelTaskStatus = (TextView) v.findViewById(R.id.text_view_history_list_item_cacel_task_status);
            textViewCancelTaskTime = (TextView) v.findViewById(R.id.text_view_history_list_item_cacel_task_time);
            textViewCancelTaskSource = (TextView) v.findViewById(R.id.text_view_history_list_item_cacel_task_source);
            textViewCancelTaskReason = (TextView) v.findViewById(R.id.text_view_history_list_item_cacel_task_reason);


            linearLayoutCacelTaskReject = (LinearLayout) v.findViewById(R.id.linear_layout_history_list_item_cacel_task_reject_reason);
            textViewCancelTaskReasonReject = (TextView) v.findViewById(R.id.text_view_history_list_item_cacel_task_reject_reason);

            mTestDriveTalk_layout = (LinearLayout) v.findViewById(R.id.test_drive_talk_layout);
            mTestDriveCarType_txt = (TextView) v.findViewById(R.id.history_test_drive_carType_txt);
            mTestDriveUserLinear = (LinearLayout) v.findViewById(R.id.linear_history_test_drive_userName);
            mTestDriveUserName_txt = (TextView) v.findViewById(R.id.history_test_drive_userName_txt);
            mTestDriveAgreement_btn = (LinearLayout) v.findViewById(R.id.test_drive_agreement_btn);
            mTestDriveAgreement_img = (ImageView) v.findViewById(R.id.test_drive_agreement_img);
            mTestDriveAgreement_txt = (TextView) v.findViewById(R.id.test_drive_agreement_txt);
            mTestDriveFeedBack_btn = (LinearLayout) v.findViewById(R.id.test_drive_feed_back_btn);
            mTestDriveFeedBack_img = (ImageView) v.findViewById(R.id.history_test_drive_feed_back_img);
            mTestDriveFeedBack_txt = (TextView) v.findViewById(R.id.history_test_drive_feed_back_txt);

            linearLayoutArriveLeaveOn = (LinearLayout) v.findViewById(R.id.linear_layout_history_list_item_arriveOn_leaveOn);//到达时间，离店时间容器
            textViewArriveOn = (TextView) v.findViewById(R.id.text_view_history_list_item_arriveOn);
            textViewLeaveOn = (TextView) v.findViewById(R.id.text_view_history_list_item_leaveOn);

            linearLayoutShopVistOn = (LinearLayout) v.findViewById(R.id.linear_layout_history_list_item_shopVistOn);//预约到店时间容器
            textViewShopVistOn = (TextView) v.findViewById(R.id.text_view_history_list_item_shopVistOn);

            linearLayoutSecondarySerialId = (LinearLayout) v.findViewById(R.id.linear_layout_history_list_item_secondarySerialId);//二级车系型号容器
            textViewSecondarySerialId = (TextView) v.findViewById(R.id.text_view_history_list_item_secondarySerialId);

            linearLayoutIntroduce = (LinearLayout) v.findViewById(R.id.linear_layout_history_list_item_introduce);//推荐人信息容器
            textViewIntroduce = (TextView) v.findViewById(R.id.text_view_history_list_item_introduce);

            linearLayoutLoseCustomer = (LinearLayout) v.findViewById(R.id.linear_layout_history_list_item_lose_customer);
            textViewLoseCustomerApplyLose = (TextView) v.findViewById(R.id.text_view_history_list_item_lose_customer_applyLose);
            textViewLoseCustomerApplyDealTime= (TextView) v.findViewById(R.id.text_view_history_list_item_lose_customer_apply_dealTime);

            linearLayoutLoseCustomerRejectReason = (LinearLayout) v.findViewById(R.id.linear_layout_history_list_item_lose_customer_rejectReason);
            textViewLostCustomerRejectReason = (TextView) v.findViewById(R.id.text_view_history_list_item_lose_customer_rejectReason);

            linearLayoutLoseCustomerApplyLoseName = (LinearLayout) v.findViewById(R.id.linear_layout_history_list_item_lose_customer_applyLoseName);
            textViewLoseCustomerApplyLoseName = (TextView) v.findViewById(R.id.text_view_history_list_item_lose_customer_applyLoseName);

            textViewHistoryIsUpload = (TextView) v.findViewById(R.id.text_view_history_list_item_is_upload);

        }
    }

}

/*
 * Binds sale-lead history records to reused rows of history_list_item. Each row shows the contact
 * date and time, a year separator, an icon chosen from the record's reason, and voice-record
 * details: the creator name, the duration text, and the play icons and colors. HolderAdapter calls
 * onCreateViewHolder to inflate a row and build a Holder that looks up its views once, then calls
 * onBindViewHolder for each position to fill them. The only state kept between binds is yearSet,
 * the years already given a separator. Two helpers read the default display's width and height in
 * pixels.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dto.contact.SaleLeadHistoryDTO;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.ui.view.TouchInterceptGridView;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SaleLeadHistoryListAdapter extends HolderAdapter<SaleLeadHistoryDTO, SaleLeadHistoryListAdapter.Holder> {

    private Context mContext;
    /**
     * Years, formatted with Constants.SDF_Y, that already have a shown separator. This class only
     * ever adds to the set. So a year's separator appears at the first bind that formats that
     * year, and every later bind of a row from that year hides it.
     */
    private Set<String> yearSet;

    public SaleLeadHistoryListAdapter(Context context, List<SaleLeadHistoryDTO> items) {
        super(context, items);
        this.context = context;
        this.mContext = context;
        yearSet = new HashSet<>();
    }


    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // With a null root, the inflated layout gets no parent, so the root's layout_ attributes
        // from the XML are not applied through a parent.
        return new Holder(inflater.inflate(R.layout.history_list_item, null, false));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        SaleLeadHistoryDTO item = getItem(position);
        String phase = null;
        if (item.getContactOn() != null) {
            holder.textViewCreateOnDate.setText(Constants.SDF_MD.format(item.getContactOn()));
            holder.textViewCreateOnTime.setText(Constants.SDF_HM.format(item.getContactOn()));

            // The year is formatted up to three times here. All three calls must agree, so that
            // the set check, the label and the stored key use the same string.
            if (yearSet.contains(Constants.SDF_Y.format(item.getContactOn()))) {
                holder.textViewYearSeperator.setVisibility(View.GONE);
            } else {
                holder.textViewYearSeperator.setVisibility(View.VISIBLE);
                holder.textViewYearSeperator.setText(Constants.SDF_Y.format(item.getContactOn()));
                yearSet.add(Constants.SDF_Y.format(item.getContactOn()));
            }

        } else {
            // With no contact time, both time fields are cleared and the separator is hidden. A
            // reused row therefore shows no date from the record it held before.
            holder.textViewCreateOnDate.setText("");
            holder.textViewCreateOnDate.setVisibility(View.VISIBLE);
            holder.textViewCreateOnTime.setText("");
            holder.textViewCreateOnTime.setVisibility(View.VISIBLE);
            holder.textViewYearSeperator.setVisibility(View.GONE);
        }
        // Made visible again on every bind because the row may be reused. The duration block below
        // sets it GONE again when there is no duration to show.
        holder.linerLayoutVoiceDuration.setVisibility(View.VISIBLE);
        int j = 0;
        if (item.getVoiceRecord() != null) {
            holder.linerLayoutVoiceDuration_.setVisibility(View.VISIBLE);
            // The creator label is hidden only when the record's user id and the logged-in user's
            // id are both non-empty and equal. With no logged-in user, or with either id empty,
            // the name is shown, and a null user name shows as empty text.
            if (StringUtil.isNotEmpty(item.getUserId()) && App.getLoginUser() !=null && StringUtil.isNotEmpty(App.getLoginUser().getId()) && item.getUserId().equals(App.getLoginUser().getId())) {
                holder.textViewNameVoiceCreator.setVisibility(View.GONE);
            } else {
                holder.textViewNameVoiceCreator.setVisibility(View.VISIBLE);
                String nameCreator = "";
                nameCreator = item.getUserName() == null ? "" : item.getUserName();
                holder.textViewNameVoiceCreator.setText(nameCreator);
            }

            // The secondary voice icon follows only the play URL: empty or missing means GONE. The
            // duration may still be shown below.
            if (StringUtil.isEmpty(item.getVoiceRecord().getPlayurl())) {
                holder.imageViewVoice_.setVisibility(View.GONE);
            } else {
                holder.imageViewVoice_.setVisibility(View.VISIBLE);
            }
        } else {
            XLog.d("SaleLeadHistoryListAdapter ~~~~~~~~~10");
            holder.linerLayoutVoiceDuration_.setVisibility(View.GONE);
            holder.textViewNameVoiceCreator.setVisibility(View.GONE);
        }

        // Duration is split into minutes and seconds with /60 and %60, each padded to two digits.
        // For example, 125 gives "02'  05''", 45 gives "00' 45''", 120 gives "02'  " and 0 gives
        // an empty string.
        if (item.getVoiceRecord() != null && item.getVoiceRecord() != null && item.getVoiceRecord().getDuration() != null) {
            XLog.d("SaleLeadHistoryListAdapter ~~~~~~~~~4");
            String durationText = "";
            // The minutes part is only added when there is at least one whole minute. It is
            // followed by two spaces.
            if (item.getVoiceRecord().getDuration() / 60 > 0) {
                durationText += (item.getVoiceRecord().getDuration() / 60 < 10 ? "0" + item.getVoiceRecord().getDuration() / 60 + "'" : item.getVoiceRecord().getDuration() / 60 + "'") + "  ";
            }
            // If the minutes part is empty, "00' " is put in front of the seconds part. A duration
            // under a minute therefore still shows a minutes field.
            if (item.getVoiceRecord().getDuration() % 60 > 0) {
                durationText = (durationText.equals("") ? "00' " : durationText) + (item.getVoiceRecord().getDuration() % 60 < 10 ? "0" + item.getVoiceRecord().getDuration() % 60 + "''" : item.getVoiceRecord().getDuration() % 60 + "''");
            }
            holder.textViewDuration.setText(durationText);
            holder.textViewDuration_.setText(durationText);
            holder.textViewDuration.setVisibility(View.VISIBLE);
            holder.textViewDuration_.setVisibility(View.VISIBLE);
            holder.imageViewVoice.setVisibility(View.VISIBLE);
        } else {
            XLog.d("SaleLeadHistoryListAdapter ~~~~~~~~~5");
            holder.linerLayoutVoiceDuration.setVisibility(View.GONE);
            holder.imageViewVoice.setVisibility(View.GONE);
            holder.textViewDuration.setText("");
            holder.textViewDuration_.setText("");
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (j == 0 || "".equals(phase)) {
            lp.gravity = Gravity.LEFT;
            holder.linerLayoutVoiceDuration.setGravity(Gravity.LEFT);
        } else {
            lp.gravity = Gravity.RIGHT;
            holder.linerLayoutVoiceDuration.setGravity(Gravity.RIGHT);
        }


        // Reasons are matched by exact string. "自建" and "备注" share the create icon. A null or
        // unknown reason falls back to the same arrive icon as "到店".
        if (item.getReason() != null && item.getReason().equals("自建")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_create);
        } else if (item.getReason() != null && item.getReason().equals("到店")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_arrive);
        } else if (item.getReason() != null && item.getReason().equals("来电")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_in);
        } else if (item.getReason() != null && item.getReason().equals("去电")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_out);
        } else if (item.getReason() != null && item.getReason().equals("备注")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_create);
        } else if (item.getReason() != null && item.getReason().equals("短信")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_message);
            holder.linerLayoutPhase.setVisibility(View.GONE);
        } else if (item.getReason() != null && item.getReason().equals("微信")) {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_weixin);
            holder.linerLayoutPhase.setVisibility(View.GONE);
        } else {
            holder.imageViewAct.setImageResource(R.drawable.contact_list_arrive);
        }

        // If the name, voice icon, description and voice-duration block are all GONE, the
        // description is made visible with empty text. This gives the row one visible, empty text
        // line.
        if (holder.textViewName.getVisibility() == View.GONE && holder.imageViewVoice.getVisibility() == View.GONE && holder.textViewDescription.getVisibility() == View.GONE && holder.linerLayoutVoiceDuration.getVisibility() == View.GONE) {
            holder.textViewDescription.setText("");
            holder.textViewDescription.setVisibility(View.VISIBLE);
        }

        // Color precedence: a playable URL gives blue text and shows the main voice icon.
        // Otherwise a positive duration gives red text with the icon hidden. Anything else gives
        // black text with the icon hidden. This check runs after the duration block, so it has the
        // final say on imageViewVoice.
        if (item.getVoiceRecord() != null && StringUtil.isNotEmpty(item.getVoiceRecord().getPlayurl())) {
            XLog.d("o1");
            holder.textViewDuration.setTextColor(Color.parseColor("#028bbe"));
            holder.textViewDuration_.setTextColor(Color.parseColor("#028bbe"));
            holder.imageViewVoice.setVisibility(View.VISIBLE);
        } else if (item.getVoiceRecord() != null && item.getVoiceRecord().getDuration() != null && item.getVoiceRecord().getDuration() > 0) {
            XLog.d("o2");
            holder.textViewDuration.setTextColor(Color.parseColor("#ff0000"));
            holder.textViewDuration_.setTextColor(Color.parseColor("#f00f00"));
            holder.imageViewVoice.setVisibility(View.GONE);
        } else {
            XLog.d("o3");
            holder.textViewDuration.setTextColor(Color.parseColor("#000000"));
            holder.textViewDuration_.setTextColor(Color.parseColor("#000000"));
            holder.imageViewVoice.setVisibility(View.GONE);
        }

        // Every bind hides these sections whatever the earlier branches did. This includes the
        // phase layout that the message and WeChat reasons hide above.
        holder.textViewChanges.setVisibility(View.GONE);
        holder.gridViewStages.setVisibility(View.GONE);
        holder.gridViewImages.setVisibility(View.GONE);
        holder.textViewPhase.setVisibility(View.GONE);
        holder.linerLayoutPhase.setVisibility(View.GONE);
        holder.linear_test_drive_talk_layout.setVisibility(View.GONE);

    }


    /**
     * Holds each row's views, looked up once when the row is inflated, so that binding does not
     * search the view tree again.
     */
    static class Holder extends ViewHolder {
        private TextView textViewYearSeperator;
        public TextView textViewName;
        public TextView textViewCreateOnDate;
        public TextView textViewCreateOnTime;
        public ImageView imageViewAct;
        public ImageView imageViewVoice;
        public TextView textViewDuration;
        public TextView textViewDescription;
        public TextView textViewChanges;
        public TouchInterceptGridView gridViewStages;
        public NoScrollGridView gridViewImages;
        public TextView textViewPhase;
        public LinearLayout linerLayoutName;
        public LinearLayout linerLayoutVoiceDuration;
        public ImageView imageViewVoice_;
        public TextView textViewDuration_;
        public LinearLayout linerLayoutVoiceDuration_;
        public LinearLayout linerLayoutPhase;
        public LinearLayout linear_test_drive_talk;
        public LinearLayout linear_test_drive_talk_layout;
        private TextView textViewNameVoiceCreator;//筛选非自己的成员


        public Holder(View view) {
            super(view);
            textViewName = (TextView) view.findViewById(R.id.text_view_history_list_item_name);
            textViewCreateOnDate = (TextView) view.findViewById(R.id.text_view_history_list_item_create_on_date);
            textViewCreateOnTime = (TextView) view.findViewById(R.id.text_view_history_list_item_create_on_time);
            imageViewAct = (ImageView) view.findViewById(R.id.image_view_history_list_item_reason);
            imageViewVoice = (ImageView) view.findViewById(R.id.image_view_history_list_item_voice);
            textViewDuration = (TextView) view.findViewById(R.id.text_view_history_list_item_duration);
            textViewDescription = (TextView) view.findViewById(R.id.text_view_history_list_item_description);
            textViewChanges = (TextView) view.findViewById(R.id.text_view_history_list_item_changes);
            gridViewStages = (TouchInterceptGridView) view.findViewById(R.id.grid_view_history_stages_stages_list);
            gridViewImages = (NoScrollGridView) view.findViewById(R.id.grid_View_customerinfo_history_form_screen_img);
            textViewPhase = (TextView) view.findViewById(R.id.text_view_history_list_item_phase);
            linerLayoutName = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_name);
            linerLayoutVoiceDuration = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_voice_duration);
            imageViewVoice_ = (ImageView) view.findViewById(R.id.image_view_history_list_item_voice_);
            textViewDuration_ = (TextView) view.findViewById(R.id.text_view_history_list_item_duration_);
            linerLayoutVoiceDuration_ = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_voice_duration_);
            linerLayoutPhase = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_phase);
            linear_test_drive_talk = (LinearLayout) view.findViewById(R.id.linear_test_drive_talk);
            linear_test_drive_talk_layout = (LinearLayout) view.findViewById(R.id.test_drive_talk_layout);
            textViewYearSeperator = (TextView) view.findViewById(R.id.textview_year_seperator);
            textViewNameVoiceCreator = (TextView) view.findViewById(R.id.text_view_history_list_item_voice_creator);
        }
    }



    /**
     * Reads the full metrics of the default display from the given context's WindowManager and
     * returns the width in pixels.
     */
    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        return screenWidth;
    }

    /**
     * Same lookup as getScreenWidth, returning the height in pixels.
     */
    public int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        return screenHeight;
    }
}

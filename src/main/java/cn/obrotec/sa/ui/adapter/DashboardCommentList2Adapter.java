/*
 * Binds dashboard comment entries into list rows and handles taps that open customer screens, play
 * voice records or browse photos. onBindViewHolder fills the header and then calls one helper per
 * section (call and visit history, cancellation request, visit times, booking, deal, loss
 * approval, test drive); each helper sets its section's visibility in both branches, so what a row
 * shows depends only on the current item. Replies go into a nested ListView whose height is set to
 * fit every reply row, and the names that gave praise are joined into one line. Tapping the header
 * looks the customer up locally by sale event id, falls back to a remote query that saves the
 * result, and then opens the booking, deal or willing-customer screen chosen by the customer's
 * status. Shared state includes the PlayListener that receives play and pause, the voice container
 * last tapped, and a label-length threshold that depends on screen density.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;
import cn.obrotec.sa.dto.lead.CommentDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.lead.DashBoardCommentInfoDTO;
import cn.obrotec.sa.dto.report.DashboardDayDcussionHistoryDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.TestDriveAgreementInfoScreen;
import cn.obrotec.sa.ui.TestDriveFeedBackScreen;
import cn.obrotec.sa.ui.bean.Reply;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.ui.view.TouchInterceptGridView;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.DensityUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row type is the nested Holder; items come from the superclass, which also supplies context,
 * inflater and getItem used below.
 */
public class DashboardCommentList2Adapter extends HolderAdapter<DashBoardCommentInfoDTO,DashboardCommentList2Adapter.Holder> {
	/**
	 * Replaced with a new empty list whenever refreshList supplies new data.
	 */
	private List<ImageView> imageViewList = new ArrayList<ImageView>();
	private CommentListStagesGridAdapter gridAdapter;
	private DashboardHistoryListItemLabelGridAdapter gridAdapterLabel;
	private DashboardHistoryListItemImageGridAdapter gridAdapterImage;
	private DashboardHistoryLoseListItemLabelGridAdapter gridAdapterLoseLabel;
	/**
	 * Receives play(url, customerName) when a voice container that is not marked as playing is
	 * tapped, and pause() when one marked as playing is tapped.
	 */
	private PlayListener playListener;
	/**
	 * Reloaded in setHistoryRecord on every bind, as either the normal or the gray record icon, so
	 * the constructor's value only matters until the first bind with a duration.
	 */
	private Drawable leftDrawableVoice;
	private Context mcontext;

	/**
	 * Label length at or above which a tag is treated as too wide for its grid cell when
	 * estimating grid height; 8 characters by default, 4 on screens with density 1.5 or lower.
	 */
	private int densitySplitLent = 8;
	/**
	 * Set to the voice container the user last tapped, so code holding this adapter can reach that
	 * row through the getter, for example to reset its appearance when playback ends.
	 */
	private LinearLayout imageViewCurrent;

	private String userPlayedData = null;
	/**
	 * Passed unchanged, with window and flush, to every nested reply adapter created in
	 * onBindViewHolder.
	 */
	private PopupWindow editWindow;
	/**
	 * Callback handed to each nested reply adapter; its type is the child adapter's
	 * CommentListView, not the interface declared at the end of this class.
	 */
	private DashboardCommentChildListAdapter.CommentListView flush;
	
	private PopupWindow window;
	private String customerStatus;

	public LinearLayout getImageViewCurrent() {
		return imageViewCurrent;
	}

	public void setImageViewCurrent(LinearLayout imageViewCurrent) {
		this.imageViewCurrent = imageViewCurrent;
	}

	/**
	 * Only stores the value.
	 */
	public void setUserPlayedData(String userPlayedData) {
		this.userPlayedData = userPlayedData;
	}
	private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
	private SimpleDateFormat sdfTime = new SimpleDateFormat("MM-dd HH:mm");
	private List<String> dateTag = new ArrayList<String>();

	/**
	 * With this constructor window, editWindow and flush stay null, and those nulls are what the
	 * nested reply adapters receive.
	 */
	public DashboardCommentList2Adapter(Context context,List<DashBoardCommentInfoDTO> list, PlayListener playListener) {
		super(context, list);
		this.playListener = playListener;
		mcontext = context;
		leftDrawableVoice = mcontext.getResources().getDrawable(R.drawable.common_record);
		// Example: density 1.0 or 1.5 gives a threshold of 4 characters, density 2.0 or 3.0 keeps
		// 8.
		if(mcontext.getResources().getDisplayMetrics().density <= 1.5)
			densitySplitLent = 4;
	}
	/**
	 * Stores the two popup windows and the reply callback that every nested reply adapter
	 * receives, plus the player callback used by voice rows.
	 */
	public DashboardCommentList2Adapter(Context context,List<DashBoardCommentInfoDTO> list
			,PopupWindow window,PopupWindow editWindow,DashboardCommentChildListAdapter.CommentListView flush
			, PlayListener playListener) {
		super(context, list);
		this.window = window;
		this.playListener = playListener;
		mcontext = context;
		leftDrawableVoice = mcontext.getResources().getDrawable(R.drawable.common_record);
		if(mcontext.getResources().getDisplayMetrics().density <= 1.5) {
			densitySplitLent = 4;
		}
		
		this.flush = flush;
		this.editWindow = editWindow;
		this.customerStatus = customerStatus;
		
		mcontext = context;
		this.playListener = playListener;

		mcontext = context;
		leftDrawableVoice = mcontext.getResources().getDrawable(R.drawable.common_record);
	}
	
	@Override
	public void refreshList(List<DashBoardCommentInfoDTO> newlist){
		super.refreshList(newlist);
		this.imageViewList = new ArrayList<ImageView>();
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with a null root, so layout_ attributes on the item layout's root are not
		// applied against the list.
		return new Holder(inflater.inflate(R.layout.dashboard_comment_list_item_, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, final int position) {
		final DashBoardCommentInfoDTO item = getItem(position);
		// The listener captures this item, so a reused row navigates for whatever item it was last
		// bound to.
		holder.linearBasiceInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				toCustomerInfoDetail(item);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		holder.textViewName.setText(item.getCustomerName());
		holder.textViewReason.setText(item.getReason());	
		holder.textViewCustomerStatus.setText(item.getStatus());
		
		// 基本讨论记录
		if(item.getReason() != null &&  ( item.getReason().equals("去电") || item.getReason().equals("来电") || item.getReason().equals("到店") || item.getReason().equals("备注")) ){
			holder.linearHistory.setVisibility(View.VISIBLE);
			setHistoryRecord(holder, item);
		}else{
			holder.linearHistory.setVisibility(View.GONE);
		}
		// Called for every item because the helper itself hides the cancellation block unless the
		// reason is a cancel-task request.
		setCancelTaskView(holder, item);
		
		//短信内容
		if(StringUtil.isNotEmpty(item.getReason()) && item.getReason().equals("短信") ){
			holder.linearSMS.setVisibility(View.VISIBLE);
			// A null description is shown as empty text so the reused TextView does not keep a
			// previous row's message.
			holder.textViewSMSMsg.setText(item.getDescription()==null?"":item.getDescription());
		}else{
			holder.linearSMS.setVisibility(View.GONE);
		}
		//去电,来电,到店
		setArriveOLeaveOnnView(holder, item);
		//订车
		setBookingView(holder, item);
		//成交
		setDealingView(holder, item);
		//战败
		setCustomerLoseView(holder, item);
		//试驾
		setTryCarView(holder, item);
		
		//第二车型
		if(StringUtil.isNotEmpty(item.getSecondaryModel()) && !item.getSecondaryModel().equals("未知")){
			holder.linearLayoutSecondaryModel.setVisibility(View.VISIBLE);
			holder.textViewSecondarySerialModel.setText(item.getSecondaryModel());
		}else{
			holder.linearLayoutSecondaryModel.setVisibility(View.GONE);
		}
		
		//介绍人姓名
		if(StringUtil.isNotEmpty(item.getIntroducedName()) ){	
			holder.linearIntroduce.setVisibility(View.VISIBLE);	
			if(StringUtil.isNotEmpty(item.getIntroducedPhone()) ){	
				holder.textViewIntroduce.setText(Html.fromHtml(item.getIntroducedName()+"\n"+item.getIntroducedPhone()));
			}else{
				holder.textViewIntroduce.setText(Html.fromHtml(item.getIntroducedName()));
			}

		}else{
			holder.linearIntroduce.setVisibility(View.GONE);
		}
		//changeWillingLevel
		if( item.getChangeWillingLevel()!=null && item.getChangeWillingLevel().length > 1 &&
				item.getStatus().equals("意向客户") ){
			holder.linearWillingChangeWillingLevel.setVisibility(View.VISIBLE);
			holder.textViewWillingChangWillingLevel.setText(item.getChangeWillingLevel()[0]+"->"+item.getChangeWillingLevel()[1]);			
		}else{
			holder.linearWillingChangeWillingLevel.setVisibility(View.GONE);
		}
		
		//子元素
		if(item.getComment() != null  && item.getComment().size() > 0){
			// A new reply adapter is built on every bind, tied to this entry's _id so reply
			// actions know which entry they belong to.
			final DashboardCommentChildListAdapter listAdapter = new DashboardCommentChildListAdapter(context,item.getComment(),window,editWindow,flush,item.get_id()); //动态讨论Adapter
			holder.listViewChild.setAdapter(listAdapter);
			
			// The inner ListView gets an explicit height covering all replies, so it shows every
			// one without scrolling on its own.
			int totalHeight = 0; 
			for (int i = 0; i < holder.listViewChild.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, holder.listViewChild);
				// measure(0,0) passes UNSPECIFIED for both dimensions, so each reply row reports
				// its natural height regardless of the available width.
				listItem.measure(0,0);
				totalHeight += listItem.getMeasuredHeight() + 1;
			}
			ViewGroup.LayoutParams params = holder.listViewChild.getLayoutParams();
			// Example: three replies measured at 40px give 3×(40+1)=123, and a 2px divider adds
			// 2×(3−1)=4, so the height is set to 127px.
			params.height = totalHeight + (holder.listViewChild.getDividerHeight() * (listAdapter.getCount() - 1) ); 
			XLog.d("XXXXXXXXXXXXXXXXXXXXXXXXX "+params.height);
			holder.listViewChild.setLayoutParams(params);
		}else{
			// With no replies the height is forced to 0 and the adapter cleared, so a reused row
			// does not keep the previous entry's replies or height.
			int totalHeight = 0; 
			ViewGroup.LayoutParams params = holder.listViewChild.getLayoutParams();
			params.height = totalHeight ;
			holder.listViewChild.setLayoutParams(params);
			holder.listViewChild.setAdapter(null);
		}
		//赞
		if( item.getBravo()!=null && item.getBravo().length > 0){
			String bravo = "";
			for (int i = 0; i<item.getBravo().length; i++) {
				if(i != 0){
					bravo = bravo+",";
				}
				bravo = bravo + item.getBravo()[i];
			}
			holder.textViewBravo.setText(bravo);
			holder.textViewBravo.setVisibility(View.VISIBLE);
		}else{
			holder.textViewBravo.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the image pager at the tapped index with the large-image URLs; any failure to start it
	 * is printed and the tap is otherwise ignored.
	 */
	private void imageBrower(int position, String[] urls,String[] urlsSmall) {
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
	 * 设置公共讨论历史记录
	 * 
	 * @param holder
	 * @param item
	 */
	private void setHistoryRecord(Holder holder,
			final DashboardDayDcussionHistoryDTO item) {
		// A description that is null or only whitespace hides the text and clears it, so a reused
		// row shows nothing old.
		if (item.getDescription() != null
				&& !"".equals(item.getDescription().trim())) {
			holder.textViewDescription.setVisibility(View.VISIBLE);
			holder.textViewDescription.setText(item.getDescription());
			XLog.d("00000 descripton=" + item.getDescription() + ","+ item.getCustomerName());
		} else {
			XLog.d("33333 "+item.getCustomerName());
			holder.textViewDescription.setVisibility(View.GONE);
			holder.textViewDescription.setText("");
		}
		

		// Voice block is shown only for a positive duration in seconds; null or 0 hides it
		// entirely.
		if (item.getDuration() != null && item.getDuration() > 0) {
			XLog.d("~~~DashboardDayHistoryListAdapter setHistoryRecord duration="+ item.getDuration());
			holder.linearVoiceRecord.setVisibility(View.VISIBLE);
			String duration = "";
			// Duration becomes two-digit minutes and seconds with ' and '' marks: 125 gives 2
			// minutes and 5 seconds, so "02'05''"; 45 gives "00'45''"; 600 gives "10'00''".
			// Minutes above 99 are printed in full.
			if (item.getDuration() / 60 > 0 && item.getDuration() / 60 >= 10) {
				duration += (item.getDuration() / 60) + "'";
			} else {
				if (item.getDuration() / 60 > 0 && item.getDuration() / 60 > 0 && item.getDuration() / 60 < 10) {
					duration += "0" + (item.getDuration() / 60) + "'";
				} else {
					duration += "00'";
				}
			}
			if (item.getDuration() % 60 > 0 && item.getDuration() % 60 >= 10) {
				duration += (item.getDuration() % 60) + "''";
			} else {
				if (item.getDuration() % 60 > 0 && item.getDuration() % 60 > 0&& item.getDuration() % 60 < 10) {
					duration += "0" + item.getDuration() % 60 + "''";
				} else {
					duration += "00''";
				}
			}
			holder.textViewRecord.setText(duration);
			

			// With a record URL the label is blue and tapping the container toggles playback
			// through playListener.
			if (item.getVoiceRecordUrl() != null&& !"".equals(item.getVoiceRecordUrl())) {
				holder.textViewRecord.setBackgroundResource(R.drawable.common_voice_has);
				holder.textViewRecord.setTextColor(Color.parseColor("#028bbe"));
				
				leftDrawableVoice = mcontext.getResources().getDrawable(R.drawable.common_record);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set from
				// its minimum size first; without this the icon would not show.
				leftDrawableVoice.setBounds(0, 0,leftDrawableVoice.getMinimumWidth(),leftDrawableVoice.getMinimumHeight());
				holder.textViewRecord.setCompoundDrawables(leftDrawableVoice, null, null, null);
				holder.textViewRecord.setBackgroundResource(R.drawable.common_voice_has);
				holder.linearVoiceRecord.setOnClickListener(new View.OnClickListener() {
											
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						imageViewCurrent = (LinearLayout) v;
						// The container's tag records play state: null or false means not playing,
						// so play is requested and the tag set to true; true requests pause and
						// sets it to false.
						Boolean isPlay = (Boolean) v.getTag();
						if(isPlay==null || !isPlay){
							//未在播放则开始播放
							playListener.play(item.getVoiceRecordUrl(),item.getCustomerName() );
							v.setTag(true);
						}else{
							playListener.pause();
							v.setTag(false);
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} else {//无录音文件
				// Without a record URL the tap listener is removed and the icon and background
				// turn gray; text is orange for manual entries and black otherwise.
				holder.linearVoiceRecord.setOnClickListener(null);
				//置灰
				leftDrawableVoice = mcontext.getResources().getDrawable(R.drawable.common_record_gray);
				leftDrawableVoice.setBounds(0, 0,leftDrawableVoice.getMinimumWidth(),leftDrawableVoice.getMinimumHeight());
				holder.textViewRecord.setCompoundDrawables(leftDrawableVoice, null, null, null);
				holder.textViewRecord.setBackgroundResource(R.drawable.common_voice_no);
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

		//标签
		List<String> labels = new ArrayList<String>();
		String[] mLabels = item.getTag();
		if (mLabels != null && mLabels.length > 0) {
			holder.linearTag.setVisibility(View.VISIBLE);
			for (String label : mLabels) {
				labels.add(label);
			}
			holder.gridViewLabel.setVisibility(View.VISIBLE);
			gridAdapterLabel = new DashboardHistoryListItemLabelGridAdapter(
					context, labels);
			holder.gridViewLabel.setAdapter(gridAdapterLabel);
			
			int totalHeight = 0; 
			boolean chaoChang = false; //是否有标签超格子宽了
			// Grid height is estimated by hand, assuming three tags per row, because the grid gets
			// an explicit height instead of wrapping its content.
			for (int i = 0; i < holder.gridViewLabel.getCount(); i++) {
				View listItem = gridAdapterLabel.getView(i, null, holder.gridViewLabel);
				listItem.measure(0,0);
				if(mLabels[i].length() >= densitySplitLent){
					chaoChang = true;
				}
				// Each row adds the measured height of its first tag plus 5dp, or 35dp if any tag
				// checked since the previous row start, up to this row's first tag, reached
				// densitySplitLent. Example with threshold 8 and tags "ab","longlabel9","cd","ef":
				// index 0 adds h+5dp; index 3 adds h+35dp because "longlabel9" set the flag.
				if(i % 3 == 0){
					totalHeight += listItem.getMeasuredHeight();
					if(!chaoChang){
						totalHeight += DensityUtil.dip2px(context,5);
					}else{
						totalHeight += DensityUtil.dip2px(context,35);
					}
					chaoChang = false;
				}
			}
			LinearLayout.LayoutParams paramsA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// Top margin of 10dp is applied once and is not multiplied by the number of rows; the
			// height is the sum computed above.
			paramsA.setMargins(0, DensityUtil.dip2px(context,10), 0, 0); //该方法不需要乘行数的(就是*3的)
			paramsA.height = totalHeight;
			holder.gridViewLabel.setLayoutParams(paramsA);
		} else {
			holder.linearTag.setVisibility(View.GONE);
			holder.gridViewLabel.setVisibility(View.GONE);
		}

		//图片
		HistoryPhotoDTO[] HistoryPhotoDTOs = item.getPhoto();
		if (HistoryPhotoDTOs != null) {
			List<String> urlsSmallArray = new ArrayList<String>();
			List<String> urlsBigArray = new ArrayList<String>();
			for (HistoryPhotoDTO HistoryPhotoDTO : HistoryPhotoDTOs) {
				urlsSmallArray.add(HistoryPhotoDTO.getSmall());
				urlsBigArray.add(HistoryPhotoDTO.getBig());
			}
			// Small and large URL arrays are built in the same order, so a grid position indexes
			// both.
			final String[] urlsSmall = urlsSmallArray.toArray(new String[urlsSmallArray.size()]);
			final String[] urlsBig = urlsBigArray.toArray(new String[urlsBigArray.size()]);
			// An empty photo array yields empty arrays here, which also hides the section.
			if ( urlsSmall != null && urlsSmall.length > 0) {
				holder.linearImg.setVisibility(View.VISIBLE);
				holder.gridViewImages.setVisibility(View.VISIBLE);
				gridAdapterImage = new DashboardHistoryListItemImageGridAdapter(
						context, urlsSmall);
				holder.gridViewImages.setAdapter(gridAdapterImage);

				// Each tap opens the pager on that position using the large URLs captured for this
				// item.
				holder.gridViewImages
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								NBSEventTraceEngine.onItemClickEnter(view, position, this);
								imageBrower(position, urlsBig,urlsSmall);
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

	/**
	 * setCancelTaskView
	 * @param holder
	 * @param item
	 */
	private void setCancelTaskView(Holder holder,DashboardDayDcussionHistoryDTO item) {
		// Cancellation block appears only for the reason "申请取消任务" (request to cancel the task).
		if (StringUtil.isNotEmpty(item.getReason())&& item.getReason().equals("申请取消任务")) {
			holder.linearCancelTask.setVisibility(View.VISIBLE);
			if (StringUtil.isNotEmpty(item.getDescription())) {
				 // Description holds fields separated by "&#&": cancel reason, approval state and
				 // optionally a rejection reason, e.g. "moved away&#&驳回&#&still active" fills all
				 // three.
				 String[] contents = item.getDescription().split("&#&");
				 if (contents!=null) {
					// Three fields show reason, approval state and rejection reason.
					if (contents.length == 3) {// 有驳回
						
						holder.linearCacelTaskReason.setVisibility(View.VISIBLE);
						
						holder.linearCancelTaskRejectReason.setVisibility(View.VISIBLE);
						
						holder.linearCancelTaskApplyLose.setVisibility(View.VISIBLE);
						
						holder.textViewCancelTaskRejectReason.setText(""+ contents[2]);// 驳回理由
						holder.textViewCacelTaskReason.setText(""+ contents[0]);// 取消理由
						holder.textViewCancelTaskApplyLose.setText(""+ contents[1]);// 是否同意
					}else {
						holder.linearCancelTaskRejectReason.setVisibility(View.GONE);
						
						// Two fields show reason and approval state only; any other count hides
						// both, and the rejection line is already hidden for every count except
						// three.
						if (contents.length == 2) {
							holder.linearCacelTaskReason.setVisibility(View.VISIBLE);
							
							holder.linearCancelTaskApplyLose.setVisibility(View.VISIBLE);
							
							holder.textViewCacelTaskReason.setText(""+ contents[0]);// 取消理由
							holder.textViewCancelTaskApplyLose.setText(""+ contents[1]);// 是否同意
							
						}else {
							holder.linearCacelTaskReason.setVisibility(View.GONE);
							
							holder.linearCancelTaskApplyLose.setVisibility(View.GONE);
						}
					}
					//是否同意字体颜色
					if (contents !=null&&contents.length >= 2) {
						if (contents[1].equals("同意")) {
							holder.textViewCancelTaskApplyLose.setTextColor(mcontext.getResources().getColor(R.color.dashbord_item_day_blue));
						}else if (contents[1].equals("驳回")) {
							holder.textViewCancelTaskApplyLose.setTextColor(mcontext.getResources().getColor(R.color.dashbord_item_day_red));
						}else if (contents[1].equals("审批中")) {
							holder.textViewCancelTaskApplyLose.setTextColor(mcontext.getResources().getColor(R.color.dashbord_item_day_green));
						}
					}
				 }
			}else {
				// An empty description hides all three detail lines.
				holder.linearCacelTaskReason.setVisibility(View.GONE);
				holder.linearCancelTaskApplyLose.setVisibility(View.GONE);
				holder.linearCancelTaskRejectReason.setVisibility(View.GONE);
			}
			// Source codes are mapped to display labels: import to "推送", willingLevel to "按等级",
			// customerHistory to "自建", DCC to "DCC分配", invoke and active both to "激活", allot to
			// "重新分配"; any other code is shown as it is, and null leaves the empty text set first.
			holder.textViewCancelTaskSource.setText(item.getSource()==null?"":item.getSource());// 来源
			if (item.getSource() != null) {
				 if (item.getSource().equals("import")) {
					 holder.textViewCancelTaskSource.setText("推送"); 
				 }else if (item.getSource().equals("willingLevel")) {
					 holder.textViewCancelTaskSource.setText("按等级"); 
				 }else if (item.getSource().equals("customerHistory")) {
					 holder.textViewCancelTaskSource.setText("自建"); 
				 }else if (item.getSource().equals("DCC")) {
				 	 holder.textViewCancelTaskSource.setText("DCC分配"); 
				 }else if (item.getSource().equals("invoke")) {
				 	 holder.textViewCancelTaskSource.setText("激活");
				 }else if (item.getSource().equals("allot")) {
					 holder.textViewCancelTaskSource.setText("重新分配"); 
				 }else if (item.getSource().equals("active")) {
					 holder.textViewCancelTaskSource.setText("激活"); 
				 }else {
					 holder.textViewCancelTaskSource.setText(item.getSource());
				 }
			}
			 
			// Planned follow-up date appears only when present and after the epoch start; it is
			// formatted with the shared year-month-day formatter.
			if (item.getScheduleDate()!=null&&item.getScheduleDate().getTime()>0) {
				holder.linearCancelTaskConfirmOn.setVisibility(View.VISIBLE);
				holder.textViewCancelTaskConfirmOn.setText(Constants.SDF_YMD.format(item.getScheduleDate()));// 拟定回访时间
			}else {
				holder.linearCancelTaskConfirmOn.setVisibility(View.GONE);
			}
		}else {
			holder.linearCancelTask.setVisibility(View.GONE);
		}
	}

	/**
	 * setArriveOLeaveOnnView 设置到店,去电来电时间显示
	 * 
	 * @param holder
	 * @param item
	 */

	private void setArriveOLeaveOnnView(Holder holder,DashboardDayDcussionHistoryDTO item) {
		// Time block applies only to outgoing call, incoming call and store visit; notes, unlike
		// in the history block, do not get it.
		if (StringUtil.isNotEmpty(item.getReason()) && ( item.getReason().equals("去电") || item.getReason().equals("来电") || item.getReason().equals("到店"))) {
			holder.linearLayoutArriveLeaveTime.setVisibility(View.VISIBLE);
			if (item.getArriveOn() != null) {
				holder.linearLayoutArriveOn.setVisibility(View.VISIBLE);
				Date date = new Date(item.getArriveOn());
				holder.mArriveTime.setText(DateUtil.format(date,"yyyy-MM-dd HH:mm:ss"));
			} else {
				holder.linearLayoutArriveOn.setVisibility(View.GONE);
			}
			if (item.getLeaveOn() != null) {
				holder.linearLayoutLeaveOn.setVisibility(View.VISIBLE);
				Date date = new Date(item.getLeaveOn());
				holder.mLeaveTime.setText(DateUtil.format(date,"yyyy-MM-dd HH:mm:ss"));
			} else {
				holder.linearLayoutLeaveOn.setVisibility(View.GONE);
			}
			// The container is shown above, then hidden again when arrival, leave and
			// first-invitation times are all null.
			if (item.getArriveOn() == null && item.getLeaveOn() == null&& item.getShopVisitOn()==null) {
				holder.linearLayoutArriveLeaveTime.setVisibility(View.GONE);
			} else {
				holder.linearLayoutArriveLeaveTime.setVisibility(View.VISIBLE);
			}
			// 第一次邀约时间
			if (item.getShopVisitOn() != null) {
				holder.linearLayoutShopVisitOn.setVisibility(View.VISIBLE);
				Date date = new Date(item.getShopVisitOn());
				// First invitation time is shown as a date only, unlike arrival and leave, which
				// include the time of day.
				holder.mShopVisitOn.setText(DateUtil.format(date,"yyyy-MM-dd"));
			} else {
				holder.linearLayoutShopVisitOn.setVisibility(View.GONE);
			}
		} else {
			holder.linearLayoutArriveLeaveTime.setVisibility(View.GONE);
		}
	}

	/**
	 * setBookingView 设置订车
	 * 
	 * @param holder
	 * @param item
	 */

	private void setBookingView(Holder holder,DashBoardCommentInfoDTO item) {
		// Booking block needs the order flag to be true; null counts as false.
		if (item.isOrder() != null && item.isOrder()) {
			holder.linearLayoutLBooking.setVisibility(View.VISIBLE);
			if (item.getChangeWillingLevel() != null && item.getChangeWillingLevel().length > 1) {
				holder.linearChangeWillingLevel.setVisibility(View.VISIBLE);
				holder.textViewChangeWillingLevel.setText(item.getChangeWillingLevel()[0] + "->"+ item.getChangeWillingLevel()[1]);
			} else {
				holder.linearChangeWillingLevel.setVisibility(View.GONE);
			}
			// Deposit is shown with the currency unit appended, e.g. "5000" becomes "5000元".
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
			// Expected delivery date appears only for a positive timestamp in milliseconds.
			if (item.getScheduleDeliveryOn() != null && item.getScheduleDeliveryOn() > 0) {
				holder.linearScheduleDeliveryOn.setVisibility(View.VISIBLE);
				Date date = new Date(item.getScheduleDeliveryOn());
				holder.textViewScheduleDeliveryOn.setText(DateUtil.format(date,"yyyy-MM-dd"));
			} else {
				holder.linearScheduleDeliveryOn.setVisibility(View.GONE);
			}
		} else {
			holder.linearLayoutLBooking.setVisibility(View.GONE);
		}
	}

	/**
	 * setDealingView 设置成交
	 * 
	 * @param holder
	 * @param item
	 */
	private void setDealingView(Holder holder,
			DashboardDayDcussionHistoryDTO item) {
		// Deal block needs the deal flag to be true; null counts as false.
		if (item.isDeal() != null && item.isDeal()) {
			holder.linearDealing.setVisibility(View.VISIBLE);
			if (item.getChangeWillingLevel() != null
					&& item.getChangeWillingLevel().length > 1) {
				holder.linearChangeDealingWillingLevel.setVisibility(View.VISIBLE);
				// Target level "O" is shown as "成交" (deal), e.g. ["H","O"] shows "H->成交"; other
				// levels are shown as they are.
				if (item.getChangeWillingLevel()[1].equals("O")) {
					holder.textViewChangeDealingWillingLevel.setText(item.getChangeWillingLevel()[0]+ "->成交");
				} else {
					holder.textViewChangeDealingWillingLevel.setText(item.getChangeWillingLevel()[0]+ "->" + item.getChangeWillingLevel()[1]);
				}
			} else {
				holder.linearChangeDealingWillingLevel.setVisibility(View.GONE);
			}
			//--购买车型设置--start--
			holder.textViewBuyModelStat.setText(item.getBuyModelStat()==null?"":item.getBuyModelStat());
			//--购买车型设置--end--
		} else {
			holder.linearDealing.setVisibility(View.GONE);
		}
	}

	/**
	 * setTryCarView 设置试驾
	 * 
	 * @param holder
	 * @param item
	 */
	private void setTryCarView(Holder holder,
			final DashboardDayDcussionHistoryDTO item) {
		if (StringUtil.isNotEmpty(item.getReason()) && item.getReason().equals("试驾")) {
			holder.linearLayoutLTrycar.setVisibility(View.VISIBLE);
			holder.textViewTryModelStat.setText(item.getTryModelStat()==null?"":item.getTryModelStat());
			// Agreement link is blue and clickable only when a view URL exists; otherwise it is
			// grey and made unclickable.
			if (StringUtil.isNotEmpty(item.getViewUrl())) {
				holder.textViewViewUrl.setTextColor(Color.parseColor("#34b5e6"));
				holder.linearViewUrl.setClickable(true);
				holder.linearViewUrl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						Intent intent = new Intent(context,TestDriveAgreementInfoScreen.class);
						intent.putExtra("URL", item.getViewUrl());
						// NEW_TASK lets the screen start even when context is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} else {
				holder.textViewViewUrl.setTextColor(Color.parseColor("#999999"));
				holder.linearViewUrl.setClickable(false);
			}
			// Feedback link follows the same rule, using the answer URL and opening the feedback
			// screen.
			if (StringUtil.isNotEmpty(item.getAnswerUrl())) {
				holder.textViewAnswerUrl.setTextColor(Color.parseColor("#34b5e6"));
				holder.linearAnswerUrl.setClickable(true);
				holder.linearAnswerUrl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						Intent intent = new Intent(context,TestDriveFeedBackScreen.class);
						intent.putExtra("URL", item.getAnswerUrl());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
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
	 * setCustomerLoseView
	 * 
	 * @param holder
	 * @param item
	 */
	private void setCustomerLoseView(Holder holder,DashboardDayDcussionHistoryDTO item) {
		// Only loss-approval codes 1 (agreed), 2 (rejected) and 3 (pending) show the block; null
		// or any other code hides it.
		if (item.getApplyLose() != null&&(item.getApplyLose() == 1 || item.getApplyLose() == 2|| item.getApplyLose() == 3)) {// 可见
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
			// Confirmation date appears only for a positive timestamp and is shown as a date only.
			if (item.getConfirmOn() != null && item.getConfirmOn() > 0) {
				holder.linearLoseCustomerConfirmOn.setVisibility(View.VISIBLE);
				Date date = new Date(item.getConfirmOn());
				holder.textViewLoseCustomerConfirmOn.setText(DateUtil.format(date,"yyyy-MM-dd"));
			} else {
				holder.linearLoseCustomerConfirmOn.setVisibility(View.GONE);
			}
			// Reason section appears when there are reason tags, a remark, or both; the remark
			// line and the tag grid are then toggled separately.
			if ((item.getLoseReason() != null && item.getLoseReason().length > 0)||StringUtil.isNotEmpty(item.getLoseRemark())) {
				holder.linearLoseCustomerLoseReason.setVisibility(View.VISIBLE);
				if (StringUtil.isNotEmpty(item.getLoseRemark())) {
					holder.textViewLoseCustomerLoseRemark.setVisibility(View.VISIBLE);
					holder.textViewLoseCustomerLoseRemark.setText(item.getLoseRemark());
				} else {
					holder.textViewLoseCustomerLoseRemark.setVisibility(View.GONE);
				}
				List<String> loselabels = new ArrayList<String>();
				String[] mLabels = item.getLoseReason();
				if (mLabels != null && mLabels.length > 0) {
					for (String label : mLabels) {
						loselabels.add(label);
					}
					holder.gridViewLoseCustomerLoseReason.setVisibility(View.VISIBLE);
					gridAdapterLoseLabel = new DashboardHistoryLoseListItemLabelGridAdapter(context, loselabels);
					holder.gridViewLoseCustomerLoseReason.setAdapter(gridAdapterLoseLabel);
					
					int totalHeight = 0; 
					boolean chaoChang = false; //是否有标签超格子宽了
					// Same three-per-row estimate as the history tags, but each row adds 20dp when
					// a long tag was seen and 10dp otherwise.
					for (int i = 0; i < holder.gridViewLoseCustomerLoseReason.getCount(); i++) {
						View listItem = gridAdapterLoseLabel.getView(i, null, holder.gridViewLoseCustomerLoseReason);
						listItem.measure(0,0);
						if(mLabels[i].length() >= densitySplitLent){
							chaoChang = true;
						}
						if(i % 3 == 0){
							totalHeight += listItem.getMeasuredHeight();
							if(chaoChang)
								totalHeight += DensityUtil.dip2px(context,20);
							else
								totalHeight += DensityUtil.dip2px(context,10);
							chaoChang = false;
						}
					}
					LinearLayout.LayoutParams paramsA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					paramsA.setMargins(0, DensityUtil.dip2px(context,10), 0, 0); //该方法不需要乘行数的(就是*3的)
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
	 * 打开意向客户的Activity
	 * @param customerId 客户id
	 * @return 点击动作监听
	 */
	public View.OnClickListener getClickListenerToInfo(final String customerId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
				intent.putExtra("key_customer_id", customerId);
				context.startActivity(intent);
				NBSEventTraceEngine.onClickEventExit();
			}
		};
	}
	
	public int dip2px(Context context, float dipValue) 
	{ 
		float scale = context.getResources().getDisplayMetrics().density; 
		// Example: 10dp at density 2.0 gives 10×2.0+0.5=20.5, truncated to 20px.
		return (int) (dipValue * scale + 0.5f); 
	} 


	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(Context context, float pxValue) 
	{ 
		// Example: 31px at density 2.0 gives 31/2.0+0.5=16.0, so 16dp; adding 0.5 before
		// truncating rounds to nearest.
		float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (pxValue / scale + 0.5f); 
	}

	private void initDateTag(){
		// Replaces dateTag with a new empty list.
		this.dateTag = new ArrayList<String>();
	}
	
	/**
	 * Maps level "O" to "成交" (deal) and "F" to "战败" (lost); null or empty becomes "", and any
	 * other level is returned unchanged.
	 */
	private String analyWillinglevel(String willingLevel){
		if(StringUtil.isNotEmpty(willingLevel)){
			if (willingLevel.equals("O")) {
				willingLevel = "成交";
			} else if (willingLevel.equals("F")) {
				willingLevel = "战败";
			}
		}else{
			willingLevel = "";
		}
		
		return willingLevel;
	}
	
	public void toCustomerInfoDetail(final DashBoardCommentInfoDTO item){
		// The local store is tried first by sale event id; only a miss triggers the network query.
		Customer customer = CustomerService.getInstance().getCustomerBySaleEventId(item.getSaleEventId());
		if(customer != null){
			//判断客户的状态
			toCustomerInfoByStatus(customer);
		}else{
			// Remote lookup by the same sale event id; navigation happens in the callback, after
			// the response arrives.
			CustomerRemoteService.getInstance().queryBySId(item.getSaleEventId(), new AsyncCallBack<Response<CustomerDTO>>(){
				@Override
				public void onSuccess(Response<CustomerDTO> t) {
					super.onSuccess(t);
					if(t.getData()!= null){
						// The fetched customer is saved locally before navigating, so later taps
						// on the same entry are answered by the local lookup.
						Customer customer = t.getData().toCustomer();
						CustomerService.getInstance().save(customer);
						//判断客户的状态
						toCustomerInfoByStatus(customer);
					}else{
						// No data in a successful response means the server no longer has this
						// customer, so the user sees a long toast instead of a screen.
						UIUtil.toastLong("服务端客户已删除");
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg){
					super.onFailure(t, errorNo, strMsg);
					// Failures show the server message only when it is non-empty; otherwise
					// nothing is shown.
					if (!TextUtils.isEmpty(strMsg)) {
						UIUtil.toastLong(strMsg);
					}
				}
			});
		}
	}
	
	public void toCustomerInfoByStatus(Customer item){
		// Valid, applying-for-loss and lost customers all open the willing-customer screen with
		// the customer id.
		if ("有效客户".equals(item.getStatus())|| "申请战败".equals(item.getStatus()) ||"战败客户".equals(item.getStatus())) {
			Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
			intent.putExtra("key_customer_id", item.getId());
			// Lost customers also get a lose marker and their sale event id, which the other two
			// statuses do not receive.
			if("战败客户".equals(item.getStatus())){
				XLog.d("888888888888888888888 "+item.getStatus());
				intent.putExtra("key_customer_is_lose", "lose");
				intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
			}
			context.startActivity(intent);
		} else {
			XLog.d("uuuuuuuuuu%%%%tttt");
			// Booked customers and booked customers applying for loss open the booking screen with
			// only the customer id.
			if ("订车客户".equals(item.getStatus()) || "订车申请战败".equals(item.getStatus())) {
				XLog.d("~~~ ~~~2状态"+(item != null && item.getStatus()!=null?item.getStatus():"66y%"));
				XLog.d("ooooo CustomerSearchListAdapter 1");
				Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
				intent.putExtra("key_customer_id", item.getId());
				context.startActivity(intent);
			} else {
				// Every other status, including null, opens the deal screen with the customer id
				// and sale event id.
				XLog.d("ooooo CustomerSearchListAdapter 2");
				Intent intent = new Intent(context, CustomerInfoDealScreen.class);
				intent.putExtra("key_customer_id", item.getId());
				intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
				context.startActivity(intent);
			}
		}
	}
	
	
	

	/**
	 * Looks up every view of one comment row once, so binding only reads these fields.
	 */
	static class Holder extends ViewHolder {
		public LinearLayout linearBasiceInfo;
		public TextView textViewName;// 姓名
		public TextView textViewReason;// 理由
		public TextView textViewCustomerStatus;// 状态
		
		public LinearLayout linearSMS;//短信
		public TextView textViewSMSMsg;//短信内容
		
		public LinearLayout linearHistory;//基本的讨论
		public TextView textViewRecord;// 录音时长
		public TextView textViewDescription;// 备注
		public LinearLayout linearTag;
		public LinearLayout linearImg;
		public GridView gridViewLabel;// 标签
		public NoScrollGridView gridViewImages;// 图片
		public LinearLayout linearVoiceRecord;
		
		public LinearLayout linearCancelTask; // 取消任务
		public LinearLayout linearCancelTaskApplyLose;
		public TextView textViewCancelTaskApplyLose;// 是否同意
		public LinearLayout linearCancelTaskConfirmOn;
		public TextView textViewCancelTaskConfirmOn;// 拟定回访时间
		public LinearLayout linearCancelTaskSource;
		public TextView textViewCancelTaskSource;// 来源
		public LinearLayout linearCacelTaskReason;
		public TextView textViewCacelTaskReason;// 取消理由
		public LinearLayout linearCancelTaskRejectReason;
		public TextView textViewCancelTaskRejectReason;//驳回理由
	
		
		
		private LinearLayout linearLayoutArriveLeaveTime;
		public TextView mArriveTime;// 到店
		private TextView mLeaveTime;// 去电来电
		private LinearLayout linearLayoutArriveOn;
		private LinearLayout linearLayoutLeaveOn;
		private LinearLayout linearLayoutShopVisitOn;
		private TextView mShopVisitOn;// 第一次邀约到店时间

		private LinearLayout linearLayoutLBooking;
		private LinearLayout linearChangeWillingLevel;
		private TextView textViewChangeWillingLevel;
		private LinearLayout linearDeposit;
		private TextView textViewDeposit;
		private LinearLayout linearOrderModelStat;
		private TextView textViewOrderModelStat;
		private LinearLayout linearScheduleDeliveryOn;
		private TextView textViewScheduleDeliveryOn;

		private LinearLayout linearLoseCustomer;// 战败审批
		private LinearLayout linearLoseCustomerApplyLose;
		private TextView textViewLoseCustomerApplyLose;
		private LinearLayout linearLoseCustomerLoseReason;
		private TextView textViewLoseCustomerLoseRemark;//备注
		private TouchInterceptGridView gridViewLoseCustomerLoseReason;// 多个原因
		private LinearLayout linearLoseCustomerApplyLoseName;
		private TextView textViewLoseCustomerApplyLoseName;// 申请人
		private LinearLayout linearLoseCustomerConfirmOn;
		private TextView textViewLoseCustomerConfirmOn;// 回访时间
		private LinearLayout linearLoseCustomerRejectReason;
		private TextView textViewLoseCustomerRejectReason;// 驳回理由

		private LinearLayout linearLayoutLTrycar;
		private LinearLayout linearTryModelStat;
		private TextView textViewTryModelStat;
		private LinearLayout linearViewUrl;
		private TextView textViewViewUrl;
		private LinearLayout linearAnswerUrl;
		private TextView textViewAnswerUrl;
		
		
		private LinearLayout linearLayoutSecondaryModel;
		private TextView textViewSecondarySerialModel; // 第二车型

		private LinearLayout linearIntroduce;// 介绍人
		private LinearLayout linearLayoutIntroduceName;
		private TextView textViewIntroduce; // 介绍人姓名

		private LinearLayout linearDealing;
		private TextView textViewBuyModelStat; // 成交车型
		private LinearLayout linearChangeDealingWillingLevel;
		private TextView textViewChangeDealingWillingLevel; // 意向等级
		private LinearLayout linearWillingChangeWillingLevel;
		private TextView textViewWillingChangWillingLevel; // 意向等级
		public TextView textViewStage; //阶段
		public TextView textViewBravo; //赞列表
		public TextView textViewBravoComment; //赞评论数
		
		public ListView listViewChild;
		
		/**
		 * Each lookup depends on the id existing in the item layout; a missing id leaves the field
		 * null and the matching setter in onBindViewHolder would fail.
		 */
		public Holder(View view) {
			super(view);
			linearBasiceInfo = (LinearLayout) view.findViewById(R.id.linear_base_info);
			textViewName = (TextView) view.findViewById(R.id.text_view_day_history_list_item_name);
			textViewReason = (TextView) view.findViewById(R.id.text_view_day_history_list_item_reason);
			textViewCustomerStatus = (TextView) view.findViewById(R.id.text_view_day_history_list_item_status);
			
			linearSMS = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_sms);//短信
			textViewSMSMsg = (TextView) view.findViewById(R.id.text_view_day_history_list_item_sms_msg);//短信备注
			
			linearHistory = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_history);
			textViewRecord = (TextView) view.findViewById(R.id.text_view_day_history_list_item_voiceRecordUrl);
			textViewDescription = (TextView) view.findViewById(R.id.text_view_day_history_list_item_description);
			linearTag = (LinearLayout) view.findViewById(R.id.linear_layout_day_history_list_item_tag);
			linearImg = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_tab_img);
			gridViewLabel = (GridView) view.findViewById(R.id.grid_view_day_history_list_item_lable);
			gridViewImages = (NoScrollGridView) view.findViewById(R.id.grid_view_day_history_list_item_img);
			linearVoiceRecord = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_voiceRecordUrl);

			linearCancelTask = (LinearLayout) view.findViewById(R.id.linear_layout_day_history_list_item_cacel_task);
			linearCancelTaskApplyLose = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_cacel_task_applyLose);
			textViewCancelTaskApplyLose = (TextView) view.findViewById(R.id.text_view_day_history_list_item_cacel_task_applyLose);
			linearCancelTaskConfirmOn = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_cacel_task_confirmOn);
			textViewCancelTaskConfirmOn = (TextView) view.findViewById(R.id.text_view_history_list_item_cacel_task_confirmOn);
			linearCancelTaskSource = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_cacel_task_source);
			textViewCancelTaskSource = (TextView) view.findViewById(R.id.text_view_day_history_list_item_cacel_task_source);
			linearCacelTaskReason = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_cacel_task_reason);
			textViewCacelTaskReason = (TextView) view.findViewById(R.id.text_view_day_history_list_item_cacel_task_reason);
			linearCancelTaskRejectReason = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_cacel_task_reject_reason);
			textViewCancelTaskRejectReason = (TextView) view.findViewById(R.id.text_view_day_history_list_item_cacel_task_reject_reason);
			
			
			linearLayoutArriveLeaveTime = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_arrive_leave_time);
			mArriveTime = (TextView) view.findViewById(R.id.text_view_day_history_list_item_arriveOn);
			mLeaveTime = (TextView) view.findViewById(R.id.text_view_day_history_list_item_leaveOn);
			linearLayoutArriveOn = (LinearLayout) view.findViewById(R.id.relative_layout_day_history_list_item_arriveOn);
			linearLayoutLeaveOn = (LinearLayout) view.findViewById(R.id.relative_layout_day_history_list_item_leaveOn);
			linearLayoutShopVisitOn = (LinearLayout) view.findViewById(R.id.relative_layout_day_history_list_item_shopVisitOn);
			mShopVisitOn = (TextView) view.findViewById(R.id.text_view_day_history_list_item_shopVisitOn);

			linearLayoutLBooking = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_booking);
			linearChangeWillingLevel = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_changeWillingLevel);
			textViewChangeWillingLevel = (TextView) view.findViewById(R.id.text_view_day_history_list_item_changeWillingLevel);
			linearDeposit = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_deposit);
			textViewDeposit = (TextView) view.findViewById(R.id.text_view_day_history_list_item_deposit);
			linearOrderModelStat = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_orderModelStat);
			textViewOrderModelStat = (TextView) view.findViewById(R.id.text_view_day_history_list_item_orderModelStat);
			linearScheduleDeliveryOn = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_scheduleDeliveryOn);
			textViewScheduleDeliveryOn = (TextView) view.findViewById(R.id.text_view_day_history_list_item_scheduleDeliveryOn);

			linearLoseCustomer = (LinearLayout) view.findViewById(R.id.linear_layout_day_history_list_item_lose_customer);
			linearLoseCustomerApplyLose = (LinearLayout) view.findViewById(R.id.linear_layout_day_history_list_item_lose_customer_applyLose);
			textViewLoseCustomerApplyLose = (TextView) view.findViewById(R.id.text_view_day_history_list_item_lose_customer_applyLose);
			linearLoseCustomerLoseReason = (LinearLayout) view.findViewById(R.id.linear_layout_day_history_list_item_lose_customer_loseReason);
			textViewLoseCustomerLoseRemark = (TextView) view.findViewById(R.id.text_view_day_history_list_item_lose_customer_loseRemark);
			gridViewLoseCustomerLoseReason = (TouchInterceptGridView) view.findViewById(R.id.grid_view_day_history_loseReason_list);

			linearLoseCustomerApplyLoseName = (LinearLayout) view.findViewById(R.id.linear_layout_day_history_list_item_lose_customer_applyLoseName);
			textViewLoseCustomerApplyLoseName = (TextView) view.findViewById(R.id.text_view_day_history_list_item_lose_customer_applyLoseName);
			linearLoseCustomerConfirmOn = (LinearLayout) view.findViewById(R.id.linear_layout_day_history_list_item_lose_customer_confirmOn);
			textViewLoseCustomerConfirmOn = (TextView) view.findViewById(R.id.text_view_day_history_list_item_lose_customer_apply_confirmOn);
			linearLoseCustomerRejectReason = (LinearLayout) view.findViewById(R.id.linear_layout_day_history_list_item_lose_customer_rejectReason);
			textViewLoseCustomerRejectReason = (TextView) view.findViewById(R.id.text_view_day_history_list_item_lose_customer_rejectReason);

			linearLayoutLTrycar = (LinearLayout) view.findViewById(R.id.linear_layout_day_history_list_item_trycar);
			linearTryModelStat = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_trycar_tryModelStat);
			textViewTryModelStat = (TextView) view.findViewById(R.id.text_view_day_history_list_item_trycar_tryModelStat);
			
			linearViewUrl = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_trycar_viewUrl);
			textViewViewUrl = (TextView) view.findViewById(R.id.text_view_history_list_item_viewUrl);
			linearAnswerUrl = (LinearLayout) view.findViewById(R.id.linear_layout_history_list_item_trycar_answerUrl);
			textViewAnswerUrl = (TextView) view.findViewById(R.id.text_view_history_list_item_cacel_task_answerUrl);
			
			linearLayoutSecondaryModel = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_secondaryModel);
			textViewSecondarySerialModel = (TextView) view.findViewById(R.id.text_view_day_history_list_item_secondaryModel);

			linearIntroduce= (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_introduce);
			linearLayoutIntroduceName = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_introducedName);
			textViewIntroduce = (TextView) view.findViewById(R.id.text_view_day_history_list_item_introducedName);
		
			linearDealing = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_dealing);
			textViewBuyModelStat = (TextView) view.findViewById(R.id.text_view_day_history_list_item_buyModelStat);
			linearChangeDealingWillingLevel = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_dealing_changeWillingLevel);
			textViewChangeDealingWillingLevel = (TextView) view.findViewById(R.id.text_view_day_history_list_item_dealing_changeWillingLevel);
			linearWillingChangeWillingLevel = (LinearLayout) view.findViewById(R.id.linear_day_history_list_item_willing_changeWillingLevel);
			textViewWillingChangWillingLevel = (TextView) view.findViewById(R.id.text_view_day_history_list_item_willing_changeWillingLevel);

			textViewBravo 	= (TextView) view.findViewById(R.id.text_view_comment_list_item_bravo);
			listViewChild = (ListView) view.findViewById(R.id.list_view_comment_list_item_child);
			
		}
	}
	public interface CommentListView{
		public void delParise(String commentId);

		public void addTrendParise(String id);

		public void delTrendById(String cdboId);

		public void flush();

		public void getReplyByTrendId(Object cdboId);

		public void getViewPosition(int j);

		public void handReply(Reply mmessage);

		public void saveReply(Reply reply);

		public void showDel(TextView msg, String replyUserid);

		public void showDiscussDialog(View v);

		public void showCancle(CommentDTO dto);
	}

	public interface CommentListener{
		public void addComment(String commentId);
	}
	
	public interface BravoListener{
		public void addBravo(String commentId);
	}

	/**
	 * 播放代理
	 */
	public interface PlayListener{
		public void pause();
		/**
		 * Called from the voice container's tap handler with the record URL and the customer's
		 * name.
		 */
		public void play(String audioUrl, String name);
	}
	
	/**
	 * Grid adapter showing each stage string as a checked CheckBox and keeping every CheckBox it
	 * binds.
	 */
	public class CommentListStagesGridAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		private List<String> stagesCheckBoxList = new ArrayList<String>();
		/**
		 * Returns the adapter's own list, so changes made by the caller are seen here.
		 */
		public List<CheckBox> getCheckBoxList() {
			return checkBoxList;
		}
		String stages="";
		private class HistoryListStagesGridHolder {
			public CheckBox checkBox;
		}
		
		public CommentListStagesGridAdapter(Context context, List<String> stagesCheckBoxList) {
			this.mContext = context;
			this.stagesCheckBoxList = stagesCheckBoxList;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryListStagesGridHolder holder;

			// Reuses the recycled view and its holder when one is passed in, so inflation happens
			// only for new cells.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.history_stages_container_item, null);
				holder = new HistoryListStagesGridHolder();
				holder.checkBox = (CheckBox) convertView .findViewById(R.id.check_box_history_stage_grid_item);
				convertView.setTag(holder);
			} else {
				holder = (HistoryListStagesGridHolder) convertView.getTag();
			}
			holder.checkBox.setPadding(4, 4, 4, 4);
			holder.checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
			// A transparent button drawable hides the standard check mark, so checked state shows
			// only through the selector background.
			holder.checkBox.setButtonDrawable(android.R.color.transparent);
			// 设置标签名
			String info = stagesCheckBoxList.get(position);
			// A null stage string leaves whatever text a reused CheckBox already had.
			if (info != null) {
				holder.checkBox.setText(info);
			}
			// Every bound stage starts checked, whatever state a reused CheckBox had before.
			holder.checkBox.setChecked(true);

				// Appended on every getView call, including for recycled views, so the list can
				// hold the same CheckBox more than once and grows with scrolling.
				checkBoxList.add(holder.checkBox);
			return convertView;
			

		}

	}

}

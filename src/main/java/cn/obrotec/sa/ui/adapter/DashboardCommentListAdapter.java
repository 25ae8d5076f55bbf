/*
 * Binds follow-up history records into dashboard list rows, one CommentInfoDTO per row, through
 * onBindViewHolder and a Holder of cached views. Each row shows the customer, a voice-recording
 * length with play and pause, the description and time, nested replies, phase tags, a summary of
 * field changes and a photo grid. The dateTag list runs parallel to items and decides which rows
 * show a date header, so it is rebuilt in every constructor and in refreshList before rows are
 * bound. Taps are passed on: voice taps go to a PlayListener, name taps open the customer screen
 * after a local lookup and then a remote one, and photo taps open an image pager.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.TableRow;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dto.contact.history.HistoryChangeDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhaseTagDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;
import cn.obrotec.sa.dto.lead.CommentInfoDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The two date formats are built without an explicit locale, which is what the suppressed lint
 * check warns about; sdf gives the month.day header and sdfTime the row's time.
 */
@SuppressLint("SimpleDateFormat")
public class DashboardCommentListAdapter extends HolderAdapter<CommentInfoDTO, DashboardCommentListAdapter.Holder> {
	private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
	private SimpleDateFormat sdfTime = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Holds one entry per item, in item order: the formatted date for the first item of each day
	 * and null for the rest. onBindViewHolder indexes it by position, so it must match items in
	 * size.
	 */
	private List<String> dateTag = new ArrayList<String>();
	private PopupWindow window;
	private PopupWindow editWindow;
	private CommentChildListAdapter.CommentListView flush;
	private CommentListStagesGridAdapter gridAdapter;
	private String customerStatus;
	private Drawable leftDrawableVoice;
	private PlayListener playListener;
	public Customer customer;
	private boolean isSingle;
	private Context mcontext;
	private HistoryStagesGridViewImgAdapter gridAdapterImg;
	/**
	 * The voice-record layout that was tapped most recently, set in the voice click handler so
	 * callers can reach it through the getter.
	 */
	private LinearLayout imageViewCurrent;

	public LinearLayout getImageViewCurrent() {
		return imageViewCurrent;
	}

	public void setImageViewCurrent(LinearLayout imageViewCurrent) {
		this.imageViewCurrent = imageViewCurrent;
	}

	/**
	 * This variant leaves playListener null, so voice taps only record the tapped view and start
	 * no playback. It also leaves customerStatus null, so every row's status text is blank.
	 */
	public DashboardCommentListAdapter(Context context, List<CommentInfoDTO> items, PopupWindow window, PopupWindow editWindow, CommentChildListAdapter.CommentListView flush) {
		super(context, items);
		initDateTag();
		this.window = window;
		this.flush = flush;
		this.editWindow = editWindow;
		mcontext=context;

	}

	public DashboardCommentListAdapter(Context context, List<CommentInfoDTO> items, PopupWindow window, PopupWindow editWindow, CommentChildListAdapter.CommentListView flush,PlayListener playListener) {
		super(context, items);
		initDateTag();
		this.window = window;
		this.flush = flush;
		this.editWindow = editWindow;
		mcontext=context;
		this.playListener = playListener;
		mcontext=context;
		leftDrawableVoice = mcontext.getResources().getDrawable(R.drawable.common_record);
	}

	public DashboardCommentListAdapter(Context context, List<CommentInfoDTO> items, String customerStatus, PopupWindow window, PopupWindow editWindow, CommentChildListAdapter.CommentListView flush) {
		super(context, items);
		initDateTag();
		this.window = window;
		this.flush = flush;
		this.editWindow = editWindow;
		this.customerStatus=customerStatus;
		mcontext=context;
		mcontext=context;
		leftDrawableVoice = mcontext.getResources().getDrawable(R.drawable.common_record);
	}

	public DashboardCommentListAdapter(Context context, List<CommentInfoDTO> items, String customerStatus, PopupWindow window, PopupWindow editWindow, CommentChildListAdapter.CommentListView flush,boolean isSingle, PlayListener playListener) {
		super(context, items);
		initDateTag();
		this.window = window;
		this.flush = flush;
		this.editWindow = editWindow;
		this.customerStatus=customerStatus;
		this.isSingle=isSingle;
		mcontext=context;
		this.playListener = playListener;
		mcontext=context;
		leftDrawableVoice = mcontext.getResources().getDrawable(R.drawable.common_record);
	}

	@Override
	public void refreshList(List<CommentInfoDTO> items) {
		super.refreshList(items);

		initDateTag();
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		Holder holder = new Holder(inflater.inflate(R.layout.dashboard_comment_list_item, null));
		return holder;
	}

	@Override
	protected void onBindViewHolder(final Holder holder, int position) {
		final CommentInfoDTO item = getItem(position);
		// Names longer than 12 characters are cut to their first 11 plus an ellipsis and padded to
		// a different width from short names.
		if(item.getCustomerName()!=null&&item.getCustomerName().length()>12) {
			holder.textViewName.setText(StringUtil.stringFill2(item.getCustomerName().substring(0,11) + "...", 6, "\t", false));
		}else {
			holder.textViewName.setText(StringUtil.stringFill2(item.getCustomerName(), 12, "\t", false));
		}
		// The same customerStatus text is shown on every row, since it belongs to the adapter and
		// not to the item.
		if (StringUtil.isNotEmpty(customerStatus)){
			holder.textViewStatus.setText(customerStatus);
		}else{
			holder.textViewStatus.setText("");
		}

		holder.textViewPhone.setText(StringUtil.stringFill2(item.getCustomerPhone(), 6, "\t", false));
		// A null or non-positive duration hides the voice widgets. Otherwise the seconds are shown
		// as two-digit minutes and seconds: 125 gives 2 minutes and 5 seconds, so "02'05''", and
		// 600 gives "10'00''".
		if(item.getDuration()!=null&&item.getDuration()>0){
			XLog.d("~~~DashboardCommentListAdapter setHistoryRecord duration=" + item.getDuration());
			holder.linearVoiceRecord.setVisibility(View.VISIBLE);
			holder.textViewRecord.setVisibility(View.VISIBLE);
			String duration="";
			if(item.getDuration()/60>0&&item.getDuration()/60>=10)
				duration+=item.getDuration()/60+"'";
			else if(item.getDuration()/60>0&&item.getDuration()/60>0&&item.getDuration()/60<10)
				duration+="0"+item.getDuration()/60+"'";
			else
				duration+="00'";
			if(item.getDuration()%60>0&&item.getDuration()%60>=10)
				duration+=item.getDuration()%60+"''";
			else if(item.getDuration()%60>0&&item.getDuration()%60>0&&item.getDuration()%60<10)
				duration+="0"+item.getDuration()%60+"''";
			else
				duration+="00''";
			holder.textViewRecord.setText(duration);
			// Only a non-empty recording URL makes the widget playable. setCompoundDrawables draws
			// nothing unless the drawable has bounds, which is why setBounds is called first.
			if(item.getVoiceRecordUrl()!=null&&!"".equals(item.getVoiceRecordUrl())){
				holder.textViewRecord.setBackgroundResource(R.drawable.common_voice_has);
				holder.textViewRecord.setTextColor(Color.parseColor("#028bbe"));
				leftDrawableVoice = mcontext.getResources().getDrawable(R.drawable.common_record);
				leftDrawableVoice.setBounds(0, 0, leftDrawableVoice.getMinimumWidth(), leftDrawableVoice.getMinimumHeight());
				holder.textViewRecord.setCompoundDrawables(leftDrawableVoice, null, null, null);
				holder.textViewRecord.setBackgroundResource(R.drawable.common_voice_has);

				holder.linearVoiceRecord.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						imageViewCurrent = (LinearLayout) view;
						if (playListener == null) {
							return;
						}
						// The view's tag holds the play state. A missing or false tag starts
						// playback and stores true; true pauses and stores false. The first tap
						// therefore always plays.
						Boolean isPlay = (Boolean) view.getTag();
						if (isPlay != null && isPlay) {
							playListener.pause();
							view.setTag(false);
						} else {
							playListener.play(item.getVoiceRecordUrl(), item.getCustomerName());
							view.setTag(true);
						}
					}
				});
			}else {
				// With no recording the click listener is removed, so an earlier playable binding
				// on this holder cannot fire. Manual entries get their own text color.
				holder.linearVoiceRecord.setOnClickListener(null);
				leftDrawableVoice = mcontext.getResources().getDrawable(R.drawable.common_record_gray);
				leftDrawableVoice.setBounds(0, 0, leftDrawableVoice.getMinimumWidth(), leftDrawableVoice.getMinimumHeight());
				holder.textViewRecord.setCompoundDrawables(leftDrawableVoice, null, null, null);
				holder.textViewRecord.setBackgroundResource(R.drawable.common_voice_no);
				if(item.getManual()!=null&&item.getManual())
					holder.textViewRecord.setTextColor(Color.parseColor("#ea4d16"));
				else
					holder.textViewRecord.setTextColor(Color.parseColor("#000000"));
			}
		}else{
			XLog.d("~~~DashboardCommentListAdapter setHistoryRecord duration=null");
			holder.linearVoiceRecord.setVisibility(View.GONE);
			holder.textViewRecord.setVisibility(View.GONE);
		}

		//跟进描述
		if (item.getDescription()!=null&&!"".equals(item.getDescription().trim())) {
			holder.textViewDescription.setVisibility(View.VISIBLE);
			holder.textViewDescription.setText(item.getDescription());
		}else{
			holder.textViewDescription.setVisibility(View.GONE);
		}
		//跟进时间
		if (item.getContactOn()!=null) {
			holder.textViewHistoryTime.setText(sdfTime.format(item.getContactOn()));
		}else{
			holder.textViewHistoryTime.setText("");
		}

		// The date header shows only when this position's tag is non-null, that is, on the first
		// item of its day. Other rows use INVISIBLE rather than GONE, so they keep the header's
		// space.
		if (item.getContactOn()!=null) {
			String s = dateTag.get(position);
			if (s!=null) {
				holder.textViewDate.setText(sdf.format(item.getContactOn()));
				holder.textViewDate.setVisibility(View.VISIBLE);
				holder.imageViewTriggle.setVisibility(View.VISIBLE);
			} else {
				holder.textViewDate.setVisibility(View.INVISIBLE);
				holder.imageViewTriggle.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.textViewDate.setVisibility(View.INVISIBLE);
		}

		//回复
		if (item.getComment()!=null&&item.getComment().size()>0) {
			// A fresh child adapter is built on each bind with this history's id, so the replies
			// can act on the right record.
			CommentChildListAdapter listAdapter = new CommentChildListAdapter(context, item.getComment(), window, editWindow, flush, item.getHistoryId());
			holder.listViewChild.setAdapter(listAdapter);

			// The nested ListView's height is set by hand from the measured children so it shows
			// all replies at once. For example, three 40px replies with a 2px divider give 41*3 +
			// 2*2 = 127.
			int totalHeight = 0;
			for (int i = 0; i < holder.listViewChild.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, holder.listViewChild);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight() + 1; //+1消除误差
			}
			ViewGroup.LayoutParams params = holder.listViewChild.getLayoutParams();
			params.height = totalHeight + (holder.listViewChild.getDividerHeight() * (listAdapter.getCount() - 1)); // 总高度+所有分割线高度
			XLog.d("XXXXXXXXXXXXXXXXXXXXXXXXX "+params.height);
			holder.listViewChild.setLayoutParams(params);
		}else{
			// With no replies the height drops to zero and the adapter is cleared, so this holder
			// stops showing replies from a previous item.
			int totalHeight = 0;
			ViewGroup.LayoutParams params = holder.listViewChild.getLayoutParams();
			params.height = totalHeight;
			holder.listViewChild.setLayoutParams(params);
			holder.listViewChild.setAdapter(null);
		}
		// The bravo entries are joined with commas and no spaces, for example ["A","B"] becomes
		// "A,B".
		if(item.getBravo() != null && item.getBravo().length > 0){
			String bravo = "";
			for(int i=0;i<item.getBravo().length;i++){
				if(i!= 0 ){
					bravo = bravo +  ",";
				}
				bravo = bravo +item.getBravo()[i];
			}
			holder.textViewBravo.setText(bravo);
			holder.textViewBravo.setVisibility(View.VISIBLE);
			holder.textViewBravoComment.setVisibility(View.VISIBLE);
		}else{
			holder.textViewBravo.setVisibility(View.GONE);
			holder.textViewBravoComment.setVisibility(View.GONE);
		}
		//History Phase Tag
		int totalHeight = 0;
		// The tag area starts hidden and is shown only when the phase has at least one tag.
		holder.linearLayoutTag.setVisibility(View.GONE);
		if (item.getPhaseTag()!=null) {
			holder.tableRowPhase.setVisibility(View.VISIBLE);
			HistoryPhaseTagDTO hpd = item.getPhaseTag();
			String phase = hpd.getPhase();
			holder.textViewPhaseTag.setText(phase);
			if (hpd.getTag()!=null&&hpd.getTag().length>0) {
				List<String> params = Arrays.asList(hpd.getTag());
				if (params!=null) {
					holder.linearLayoutTag.setVisibility(View.VISIBLE);
					if (params.size()>0) {
						holder.gridViewStages.setVisibility(View.VISIBLE);
						gridAdapter = new CommentListStagesGridAdapter(context, params);
						holder.gridViewStages.setAdapter(gridAdapter);
						BigDecimal SIZE = new BigDecimal(params.size());
						BigDecimal ROW = new BigDecimal(3);
						BigDecimal result = (SIZE.divide(ROW, 0));
						int i = result.intValue();
						if (params.size() > 3) {
							i += params.size()%3;
						}
						// the grid shows three items per row, so count one height per row
						for (int gridPosition = 0; gridPosition < holder.gridViewStages.getCount(); gridPosition++) {
							View listItem = gridAdapter.getView(gridPosition, null, holder.gridViewStages);
							listItem.measure(0, 0);
							// Only the first cell of each row of three adds to the height, plus
							// 15px. Seven tags count positions 0, 3 and 6, giving three rows.
							if (gridPosition%3==0) {
								totalHeight += listItem.getMeasuredHeight()+15;
							}
						}
						LinearLayout.LayoutParams paramsA =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						paramsA.setMargins(0,0,0,0);
						paramsA.height = totalHeight;
						holder.gridViewStages.setLayoutParams(paramsA);
					}
				} else {
					holder.linearLayoutTag.setVisibility(View.GONE);
				}
			}
		} else {
			holder.tableRowPhase.setVisibility(View.GONE);
		}

		holder.relativeLayoutNames.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The customer is looked up by phone in local storage first. Only when that finds
				// nothing is the remote service queried; its result is saved locally and then
				// opened. A null response or null data does nothing and shows no message.
				customer = CustomerService.getInstance().getByPhone(item.getCustomerPhone(),null);
				if(customer==null){
					CustomerRemoteService.getInstance().query(item.getCustomerPhone(), new AsyncCallBack<Response<CustomerDTO>>(){
						@Override
						public void onSuccess(Response<CustomerDTO> response) {
							super.onSuccess(response);
							if(response!=null&&response.getData()!=null) {
								customer = response.getData().toCustomer();
								CustomerService.getInstance().save(customer);
								if (customer != null) {
									Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
									intent.putExtra("key_customer_id", customer.getId());
									context.startActivity(intent);
								} else {
									UIUtil.toastLong("获取客户信息失败");
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							UIUtil.toastLong("获取客户信息失败!");
						}
					});
				}else{
					Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
					intent.putExtra("key_customer_id", customer.getId());
					context.startActivity(intent);
				}
			}
		});

		//插入变化信息
		String changes = "";
		// Each change type adds its own line, and a newline is put in only when text already
		// exists. A willing-level change needs at least two codes and shows the first changing to
		// the second.
		HistoryChangeDTO hcd = item.getChanges();
		if (hcd!=null) {
			if (hcd.getWillingLevel()!=null&&hcd.getWillingLevel().length>1) {
				try{
					String[] willingLevels = hcd.getWillingLevel();
					changes += analyWillinglevel(willingLevels[0])+"→"+ analyWillinglevel(willingLevels[1])+ "      ";
				}catch(Exception e){
				}

			}
			if (hcd.getDrovenCarType()!=null&&hcd.getDrovenCarType().length>0) {
				try{
					String carTyps[] =hcd.getDrovenCarType();
					if (!"".equals(changes)) {
						changes += "\n";
					}
					// Only the last entry of the car-type array is shown.
					changes += "试驾车型:" + carTyps[carTyps.length-1] + "      ";
				}catch(Exception e){

				}

			}
			if (hcd.getLoseReason()!=null&&!"".equals(hcd.getLoseReason())) {
				if (!"".equals(changes)) {
					changes += "\n";
				}
				if(hcd.getLoseRemark()!=null&&!"".equals(hcd.getLoseRemark()))
					changes += "战败原因:" + hcd.getLoseReason()+"("+hcd.getLoseRemark()+")" + "      ";
				else
					changes += "战败原因:" + hcd.getLoseReason() + "      ";
			}
			if (hcd.getDealCarType()!=null&&hcd.getDealCarType().length>0) {
				try{
					String carTyps[] =hcd.getDealCarType();
					if (!"".equals(changes)) {
						changes += "\n";
					}
					changes += "成交车型:" + carTyps[carTyps.length-1] + "      ";
				}catch(Exception e){

				}

			}
			// An order replaces everything built so far: changes is reset and only the deposit,
			// booked car type and scheduled delivery date are listed. The deposit is formatted
			// with no decimals, so 500.6 shows as "501".
			if(hcd.getIsOrder()!=null&&hcd.getIsOrder()) {
				changes="";
				if(hcd.getDeposit()!=null&&hcd.getDeposit()>=0){
					if (!"".equals(changes)) {
						changes += "\n";
					}
					changes += "订金:" + new DecimalFormat("##0").format(hcd.getDeposit())+"元" + "      ";
				}
				if(hcd.getDealCarType()!=null){
					try {
						String carTyps[] = hcd.getDealCarType();
						if (!"".equals(changes)) {
							changes += "\n";
						}
						changes += "预订车型:" + carTyps[carTyps.length - 1] + "      ";
					}catch(Exception e){
						XLog.d("预订车型解析失败"+e.getMessage());
					}
				}
				if(hcd.getScheduleDeliveryOn()!=null){
					if (!"".equals(changes)) {
						changes += "\n";
					}
					changes += "预计交车:" + Constants.SDF_YMD.format(hcd.getScheduleDeliveryOn()) + "      ";
				}
			}
		}

		// An empty summary hides the whole changes block.
		if (changes.equals("")) {
			holder.linearChanges.setVisibility(View.GONE);
		}else{
			holder.linearChanges.setVisibility(View.VISIBLE);
			holder.textViewChanges.setText(changes);
		}
		String[] urls=null;

		// Each photo uses its big image when there is one and its name otherwise. The values are
		// joined with commas, the trailing comma is dropped, and the string is split back into an
		// array.
		if (item.getPhoto()!=null&&item.getPhoto().size()>0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < item.getPhoto().size(); i++) {
				HistoryPhotoDTO hpd = item.getPhoto().get(i);
				String image = null;
				if (hpd.getBig()==null) {
					image = hpd.getName();
				} else {
					image = hpd.getBig();
				}
				sb.append(image + ",");
			}
			urls = sb.toString().substring(0, sb.length() - 1).split(",");
		} else {
			holder.linearImgs.setVisibility(View.GONE);
		}

		if (urls!=null) {
			for (int i =0;i<urls.length;i++) {
				// Entries without "http" are treated as local image names and replaced by the
				// stored URI when HistoryImageService knows the name; unknown names are left as
				// they are.
				if (urls[i].indexOf("http")==-1) {
					HistoryImage hi = HistoryImageService.getInstance().getByName(urls[i]);
					if (hi!=null)
						hi.getUri();
					if (hi!=null)
						urls[i] = hi.getUri();
				}
			}

			// A final copy is kept so the click listener below can pass the full array to the
			// image browser.
			final String[] finalUrls = urls;
			holder.linearImgs.setVisibility(View.VISIBLE);
			holder.gridViewImages.setVisibility(View.VISIBLE);

			gridAdapterImg = new HistoryStagesGridViewImgAdapter(urls,context,false);
			holder.gridViewImages.setAdapter(gridAdapterImg);

			holder.gridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

					imageBrower(i, finalUrls);
				}
			});
		}

		// This runs last, so the phase row ends up hidden for every item whatever the phase-tag
		// branch above set.
		holder.tableRowPhase.setVisibility(View.GONE);
	}

	/**
	 * Starts the image pager with every URL of the row and the index of the tapped image, so the
	 * pager can open on that image.
	 */
	private void imageBrower(int position,String[] urls) {
		Intent intent = new Intent(context, HistoryFormImagePagerFragment.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Shows each phase tag as a checked CheckBox with a transparent button and a selector
	 * background, so tags read as badges, not as inputs.
	 */
	public class CommentListStagesGridAdapter extends BaseAdapter{
		String stages = "";
		private Context mContext;
		private LayoutInflater mInflater;
		private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		private List<String> stagesCheckBoxList = new ArrayList<String>();

		public CommentListStagesGridAdapter(Context context,List<String> stagesCheckBoxList){
			mContext = context;
			this.stagesCheckBoxList = stagesCheckBoxList;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public List<CheckBox> getCheckBoxList(){
			return checkBoxList;
		}

		@Override
		public int getCount() {
			return this.stagesCheckBoxList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.stagesCheckBoxList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			HistoryListStagesGridHolder holder = null;
			if(v == null) {
				v = mInflater.inflate(R.layout.history_stages_container_item, null);
				holder = new HistoryListStagesGridHolder();
				holder.checkBox = (CheckBox) v.findViewById(R.id.check_box_history_stage_grid_item);
				v.setTag(holder);
			} else {
				holder = (HistoryListStagesGridHolder) v.getTag();
			}
			holder.checkBox.setPadding(4, 4, 4, 4);
			holder.checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
			holder.checkBox.setButtonDrawable(android.R.color.transparent);
			String info = stagesCheckBoxList.get(position);
			if (info != null) {
				holder.checkBox.setText(info);
			}
			holder.checkBox.setChecked(true);
			// The list grows by one on every getView call, including the measuring calls made in
			// onBindViewHolder, so the same CheckBox can appear in it more than once.
			checkBoxList.add(holder.checkBox);
			return v;
		}

		private class HistoryListStagesGridHolder {
			public CheckBox checkBox;
		}

	}
	/**
	 * Caches the child views of dashboard_comment_list_item, looked up once when the holder is
	 * created; the name container is cast to LinearLayout.
	 */
	class Holder extends ViewHolder {
		public TextView textViewStatus;
		public TextView textViewDate;
		public TextView textViewName;
		public ImageView imageViewTriggle;
		public TextView textViewPhone;
		public TextView textViewHistoryTime;
		public TextView textViewDescription;
		public TextView textViewBravo;
		public ListView listViewChild;
		public TextView textViewPhaseTag;
		public GridView gridViewStages;
		public NoScrollGridView gridViewImages;
		public TableRow tableRowPhase;
		public LinearLayout linearLayoutTag;
		public LinearLayout linearChanges;
		public TextView textViewChanges;
		public LinearLayout linearImgs;
		public LinearLayout relativeLayoutNames;
		public TextView textViewBravoComment;
		public TextView textViewRecord;
		public LinearLayout linearVoiceRecord;


		public Holder(View view) {
			super(view);
			textViewDate = (TextView) view.findViewById(R.id.text_view_comment_list_item_date);
			textViewName = (TextView) view.findViewById(R.id.text_view_comment_list_item_name);
			imageViewTriggle = (ImageView)view.findViewById(R.id.text_view_comment_list_item_triggle);
			textViewPhone = (TextView) view.findViewById(R.id.text_view_comment_list_item_phone);
			textViewHistoryTime = (TextView) view.findViewById(R.id.text_view_comment_list_item_history_time);
			textViewDescription = (TextView) view.findViewById(R.id.text_view_comment_list_item_description);
			textViewBravo = (TextView) view.findViewById(R.id.text_view_comment_list_item_bravo);
			listViewChild = (ListView) view.findViewById(R.id.list_view_comment_list_item_child);
			textViewPhaseTag = (TextView) view.findViewById(R.id.text_view_comment_list_item_phase_tag);
			gridViewStages = (GridView) view.findViewById(R.id.grid_view_comment_list_item_stages_list);
			gridViewImages = (NoScrollGridView) view.findViewById(R.id.grid_View_comment_list_item_img);
			tableRowPhase = (TableRow) view.findViewById(R.id.table_row_comment_list_item_phase);
			linearLayoutTag = (LinearLayout) view.findViewById(R.id.linear_layout_comment_list_item_tag);
			linearChanges = (LinearLayout) view.findViewById(R.id.linear_comment_list_item_changes);
			textViewChanges = (TextView) view.findViewById(R.id.text_view_comment_list_item_changes);
			linearImgs= (LinearLayout) view.findViewById(R.id.linear_comment_list_item_tab_img);
			relativeLayoutNames = (LinearLayout)view.findViewById(R.id.relative_layout_comment_list_item_name);
			textViewBravoComment = (TextView) view.findViewById(R.id.text_view_comment_list_item_bravo_comment);
			textViewStatus = (TextView) view.findViewById(R.id.text_view_comment_list_item_status);
			textViewRecord = (TextView) view.findViewById(R.id.text_view_comment_list_item_voiceRecordUrl);
			linearVoiceRecord = (LinearLayout) view.findViewById(R.id.linear_comment_list_item_voiceRecordUrl);
		}
	}

	// only the first item of each date keeps its date; the others get null
	private void initDateTag() {
		dateTag = new ArrayList<String>();
		String date = null;
		if(items != null && items.size() > 0) {
			for(CommentInfoDTO commentInfoDTO : items) {
				if (commentInfoDTO.getContactOn()!=null) {
					date = sdf.format(commentInfoDTO.getContactOn());
					if(dateTag.contains(date))
						dateTag.add(null);
					else
						dateTag.add(date);
				}else{
					dateTag.add(null);
				}
			}
		}
	}

	/**
	 * Null or empty codes become an empty string, "O" and "F" are mapped to fixed display labels,
	 * and any other code is returned unchanged.
	 */
	private String analyWillinglevel(String willingLevel){
		if(StringUtil.isNotEmpty(willingLevel)){
			if(willingLevel.equals("O")){
				willingLevel = "成交";
			}else if(willingLevel.equals("F")){
				willingLevel = "战败";
			}
		}else{
			willingLevel = "";
		}
		return willingLevel;
	}

	/**
	 * Gets voice taps from rows: play receives the recording URL and the customer name, and pause
	 * takes no arguments.
	 */
	public interface PlayListener{
		public void play(String voiceRecordUrl,String customerName);
		public void pause();
	}

}

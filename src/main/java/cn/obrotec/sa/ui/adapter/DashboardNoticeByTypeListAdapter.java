/*
 * Shows dashboard notices as list rows and opens a detail screen when a row is tapped. Which text
 * is shown, and where a tap leads, depend on noticeFlag. The type of a tapped notice (msgType)
 * then picks the exact screen. checkedMap, keyed by notice id, holds selection state; binding, the
 * checkbox listener, setAllChoosed and setShowCheckBox all write to it. Marking a notice read and
 * handling birthday notices go through listener callbacks, so the owning screen does that work.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.DashboardNotice;
import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.DashboardCommentSingleScreen2;
import cn.obrotec.sa.ui.DashboardCustomerSaleLeadListScreen;
import cn.obrotec.sa.ui.DashboardDistributedCustomerScreen;
import cn.obrotec.sa.ui.DashboardExpectedToDealListScreen;
import cn.obrotec.sa.ui.DashboardExpectedToStoreListScreen;
import cn.obrotec.sa.ui.DashboardReceivedCustomerScreen;
import cn.obrotec.sa.ui.DashboardRetouchTaskScreen;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashboardNoticeByTypeListAdapter extends HolderAdapter<DashboardNotice, DashboardNoticeByTypeListAdapter.Holder> {

	private Map<String, Boolean> checkedMap;// 复选框选中状态
	private CheckedStateListView checkedStateListView;// 刷新接口
	/**
	 * Category code ("2" to "6", anything else is treated as "1"); it picks the row layout in
	 * onBindViewHolder and the click handler.
	 */
	private String noticeFlag;
	HasReadNoticeListener hasReadNoticeListener;
	private BirthdayListener birthdayListener;
	private boolean isShowCheckBox;
	/**
	 * Kept alongside the base adapter's data so setAllChoosed and resetCheckBox can walk the
	 * current notices by id.
	 */
	private List<DashboardNotice> list=null;
	/**
	 * Shared by all three click listeners, so a tap on any part of any row starts the debounce
	 * window for every row.
	 */
	private long lastClickTime;
	/**
	 * Called after a read row's checkbox changes, so the owner can update selection-dependent UI.
	 */
	public interface CheckedStateListView {
		void refreshList();
	}

	public interface HasReadNoticeListener {
		void havReadNotice(String mid);
	}
	
	public interface BirthdayListener {
		void birthday(String mid);
	}

	public interface DeleteListener {
		void delete(DashboardNotice item);
	}

	/**
	 * Registers only the list and a fresh map of false entries; noticeFlag stays null, so rows use
	 * the title layout and row taps open nothing.
	 */
	public DashboardNoticeByTypeListAdapter(Context context,
			List<DashboardNotice> list) {
		super(context, list);
		this.list=list;

		checkedMap = new HashMap<String, Boolean>();
		resetCheckBox();
	}

	public Map<String, Boolean> getCheckedMap() {
		return checkedMap;
	}

	/**
	 * list is assigned before resetCheckBox so that every current notice id starts unselected.
	 */
	public DashboardNoticeByTypeListAdapter(Context context, String flag,
			List<DashboardNotice> list,
			CheckedStateListView checkedStateListView,
			HasReadNoticeListener hasReadNoticeListener,
			BirthdayListener birthdayListener
			) {
		super(context, list);
		XLog.d("DashboardNoticeByTypeListAdapter Construct");
		this.list=list;
		checkedMap = new HashMap<String, Boolean>();
		this.checkedStateListView = checkedStateListView;
		this.noticeFlag = flag;
		this.hasReadNoticeListener = hasReadNoticeListener;
		this.birthdayListener = birthdayListener;
		resetCheckBox();
	}

	
	@Override
	public void refreshList(List<DashboardNotice> list) {
		XLog.d("DashboardNoticeByTypeListAdapter refreshlist 2");
		super.refreshList(list);
	}
	
	/**
	 * Adopts the caller's map object itself, so later checkbox changes here are visible to the
	 * caller through that same map.
	 */
	public void refreshList(List<DashboardNotice> list,
			Map<String, Boolean> map) {
		XLog.d("DashboardNoticeByTypeListAdapter refreshlist 1");
		this.checkedMap = map;
		this.list=list;
		super.refreshList(list);
	}

	public boolean isShowCheckBox() {
		return isShowCheckBox;
	}

	/**
	 * Unread notices are skipped, so "select all" only ever selects notices that have been read.
	 */
	public void setAllChoosed(boolean flag) {// 设置所有已读条目的选中状态
		
		XLog.d("全选按钮被点击");
		if (checkedMap != null && checkedMap.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if( list.get(i).getIsRead())
				{
					checkedMap.put(list.get(i).getId(), flag);
				}
			}
		} else {
			// An empty map means nothing was bound or reset yet; it is replaced by a new empty map
			// and nothing is selected.
			checkedMap = new HashMap<String, Boolean>();
		}
		refreshList(list);
	}

	public void setShowCheckBox(boolean isShowCheckBox) {
		XLog.d("99999999999999 ~~~~ isShowCheckBox = " + isShowCheckBox());
		// Clears every selection before the mode changes, so entering or leaving selection mode
		// always starts with nothing checked.
		resetCheckBox();
		this.isShowCheckBox = isShowCheckBox;
		this.notifyDataSetChanged();
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return new Holder(inflater.inflate(R.layout.pub_msg_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, final int position) {
		final DashboardNotice item = getItem(position);

		// Flags 2 to 6 use the notice content as the title line; the content line and sub-content
		// block are hidden unless flag 3 finds a line break.
		if ("2".equals(noticeFlag) || "3".equals(noticeFlag) || "4".equals(noticeFlag) || "5".equals(noticeFlag) || "6".equals(noticeFlag)) {

			holder.textViewTitle.setText(item.getContent());
			holder.textViewContent.setVisibility(View.GONE);
			holder.linear_sub_content.setVisibility(View.GONE);
			if (noticeFlag.equals("3")) {
				// For "3", text before the first newline becomes the title and the rest the
				// content; e.g. "A\nB\nC" gives title "A" and content "B\nC".
				int pos = item.getContent().indexOf("\n");
				if (pos < 0) {
					holder.textViewTitle.setText(item.getContent());
					holder.textViewContent.setVisibility(View.GONE);
					holder.linear_sub_content.setVisibility(View.GONE);
				} else {// 有折行
					holder.linear_sub_content.setVisibility(View.VISIBLE);
					holder.textViewContent.setVisibility(View.VISIBLE);
					holder.textViewContent.setText(item.getContent().substring(
							pos + 1));
					holder.textViewTitle.setText(item.getContent().substring(0,
							pos));
				}
			}
			
			
		} else {// 1
			
			holder.textViewTitle.setText(item.getTitle());
			holder.textViewContent.setVisibility(View.GONE);
			holder.linear_sub_content.setVisibility(View.GONE);
		}

		// Any exception while formatting the creation date leaves the time blank rather than
		// breaking the row.
		try {
			holder.textViewTime.setText(Constants.SDF_YMD
					.format(item.getCreatedOn()));
		} catch (Exception e) {
			holder.textViewTime.setText("");
		}
		// The row position is stored on the checkbox as its tag.
		holder.checkBox.setTag(position);
		// Unread rows show the dot and a disabled-looking checkbox, and are forced to false in the
		// map on every bind, so they can never stay selected.
		if (!item.getIsRead()) {
			holder.imageViewDot.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the blank image's space for unread rows, while GONE removes it for
			// read rows.
			holder.imageViewContentBlank.setVisibility(View.INVISIBLE);
			checkedMap.put(item.getId(), false);
			holder.checkBox
					.setBackgroundResource(R.drawable.common_checkbox_unable);
		} else {
			holder.imageViewDot.setVisibility(View.GONE);
			holder.imageViewContentBlank.setVisibility(View.GONE);
			holder.checkBox.setBackgroundResource(R.drawable.common_checkbox);
		}
		// A new listener is set on each bind, so a recycled checkbox always reports the item now
		// bound to it; because it is set before setChecked below, restoring the state also fires
		// it when the box changes.
		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// 存储复选框状态，未读条目不可选
						if(item.getIsRead()){
							checkedMap.put(item.getId(), isChecked);
							checkedStateListView.refreshList();
						}

					}
				});
		// With checkboxes hidden, every bound row is stored as unselected.
		if (!isShowCheckBox()) {
			holder.rl_checkbox.setVisibility(View.GONE);
			checkedMap.put(item.getId(), false);
		} else {
			holder.rl_checkbox.setVisibility(View.VISIBLE);
			// The first time a row is bound in selection mode, it records false and unchecks the
			// box.
			if (checkedMap.get(item.getId()) == null) {
				checkedMap.put(item.getId(), false);
				holder.checkBox.setChecked(false);
			} else {
				if (position == 0) {
					XLog.d("DashboardNoticeListAdapter onBindViewHolder id="
							+ item.getId() + "，"
							+ String.valueOf(checkedMap.get(item.getId())));
				}
				
				// Restores the saved state, so a box keeps its tick when its row scrolls off
				// screen and back.
				holder.checkBox.setChecked(checkedMap.get(item.getId()));
			}
		}
		
		// In selection mode row taps do nothing; otherwise a tap within 3000 ms of the last
		// accepted tap is dropped, and the time is updated only when a tap is accepted.
		holder.linear_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				XLog.d("linear_content被点击啦~~~~~~~~~~~ noticeFlag="+noticeFlag+",msgType="+(item.getMsgType()==null?"null":item.getMsgType())+",isShowCheckBox="+isShowCheckBox());
				if(isShowCheckBox()){
					// 选择模式下不响应点击
				}else if (System.currentTimeMillis() - lastClickTime < 3000){
					return;
				}else{
					lastClickTime = System.currentTimeMillis();
				if ("2".equals(noticeFlag)) {
					auditClick(item);
				}
				if ("3".equals(noticeFlag)) {
					rewardsClick(item);
				}
				if ("4".equals(noticeFlag)) {
					customerClick(item);
				}
				if ("5".equals(noticeFlag)) {
					taskClick(item);
				}
				if ("6".equals(noticeFlag)) {
					commentClick(item);
				}
				
				}
			}
		});
		
		// Same routing as the row tap, but with a 5000 ms window against the same lastClickTime.
		holder.textViewTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				XLog.d("textViewTitle被点击啦~~~~~~~~~~~ noticeFlag="+noticeFlag+",isShowCheckBox="+isShowCheckBox());
				if(isShowCheckBox()){
					// 选择模式下不响应点击
				}else if (System.currentTimeMillis() - lastClickTime < 5000){
					return;
				}else{
					lastClickTime = System.currentTimeMillis();
				if ("2".equals(noticeFlag)) {
					auditClick(item);
				}
				if ("3".equals(noticeFlag)) {
					rewardsClick(item);
				}
				if ("4".equals(noticeFlag)) {
					customerClick(item);
				}
				if ("5".equals(noticeFlag)) {
					taskClick(item);
				}
				if ("6".equals(noticeFlag)) {
					commentClick(item);
				}
				
			}
			}
		});
		// The content line is visible only for flag "3", so it only opens the rewards action.
		holder.textViewContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				XLog.d("textViewContent被点击啦~~~~~~~~~~~ noticeFlag="+noticeFlag);
				if(isShowCheckBox()){
				}else if (System.currentTimeMillis() - lastClickTime < 5000){
					return;
				}else{
					lastClickTime = System.currentTimeMillis();
					if ("3".equals(noticeFlag)) {
						rewardsClick(item);
					}	
				}
				
			}
		});
	}

	/**
	 * With no notices the map is replaced by an empty one, which later makes setAllChoosed select
	 * nothing.
	 */
	private void resetCheckBox() {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
					checkedMap.put(list.get(i).getId(), false);
			}
		} else {
			checkedMap = new HashMap<String, Boolean>();
		}

	}

	/**
	 * Marking read needs the network: online, the callback runs for unread items; offline, only a
	 * toast is shown and the item stays unread.
	 */
	public void auditClick(DashboardNotice item) {// 审核点击事件
		if (NetUtil.goodNet()) {
			
			UIUtil.toastCenter("无更详细的信息了哦");
			if( !item.getIsRead())
			{
				hasReadNoticeListener.havReadNotice(item.getId());
			}

		} else {
			UIUtil.toastCenter("审核的通知已读状态要做联网下完成");
		}
	}

	public void rewardsClick(DashboardNotice item) {// 奖励点击事件

		if (NetUtil.goodNet()) {
			
			UIUtil.toastCenter("无更详细的信息了哦");
			if( !item.getIsRead())
			{
				hasReadNoticeListener.havReadNotice(item.getId());
			}

		} else {
			UIUtil.toastCenter("奖励的通知已读状态要做联网下完成");
		}
	}

	/**
	 * msgType picks the screen; a msgType matching none of the checked values does nothing.
	 */
	public void customerClick(DashboardNotice item) {
		
		XLog.d("msgType="+(item.getMsgType()==null?"null":item.getMsgType()));
		if ("收到客户".equals(item.getMsgType())) {
			// 收到客户
			getClickListenerToCustomer(item.getId(), item.getCreatedOn(),
					item.getContent(), item.getIsRead());
		}
		if ("收到线索".equals(item.getMsgType())) {
			//收到线索
			getClickListenerToSaleLead(item.getId(), item.getCreatedOn(), item.getIsRead());
		}
		
		// Both "customer taken away" types open the same distributed-customer screen.
		if ("客户被分走".equals(item.getMsgType())
				||"失去客户".equals(item.getMsgType())
				) {
			// 客户被分走
			//收到丢掉和被分走的客户,其实跳转一样
			getClickListenerBeDistributionCustomer(item.getId(), item.getIsRead());
		}
		
	}

	/**
	 * Only delivery-due and birthday reminders mark the item read here, and only when online; the
	 * other task screens get isRead in the intent.
	 */
	public void taskClick(DashboardNotice item) {
		if ("收到任务".equals(item.getMsgType())) {
			getClickListenerToRetouch(item.getId(), item.getCreatedOn(),
					item.getContent(), item.getIsRead());
		}

		// The read callback runs before the screen opens, yet the intent still carries the old
		// isRead value.
		if ("交车到期提醒".equals(item.getMsgType())) {
			if (NetUtil.goodNet()) {
				if( !item.getIsRead())
				{
					hasReadNoticeListener.havReadNotice(item.getId());
				}
			}
			getClickListenerToOrder(item.getId(), item.getCreatedOn(), item.getIsRead());
		}

		if ("客户预计到店".equals(item.getMsgType())) {

			getClickListenerExpectedToStore(item.getId(), item.getCreatedOn(),
					item.getContent(), item.getIsRead());
		}
		// The birthday callback is always invoked, online or not; marking read is attempted only
		// when online.
		if ("生日提醒".equals(item.getMsgType())) {
			birthdayListener.birthday(item.getId());
			if (NetUtil.goodNet()) {
				
				if( !item.getIsRead())
				{
					hasReadNoticeListener.havReadNotice(item.getId());
				}
			}
		}
	}

	// 跳转到公共信息=> 收到客户
	public void getClickListenerToCustomer(String mid, Date CreateOn,
			String content, boolean isRead) {
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity; the
		// creation time is passed as epoch milliseconds only when present.
		Intent intent = new Intent(context,
				DashboardReceivedCustomerScreen.class);

		intent.putExtra("key_dashboard_data_pubmsg_mid", mid);
		if (CreateOn != null) {
			intent.putExtra("key_dashboard_data_pubmsg_create_on",
					CreateOn.getTime());
		}
		intent.putExtra("key_dashboard_data_pubmsg_content", content);
		intent.putExtra("key_dashboard_msg_isread", isRead);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// 收到线索
	public void getClickListenerToSaleLead(String mid, Date dCreateOn,
			boolean isRead) {
		Intent intentSaleLead = new Intent(context,
				DashboardCustomerSaleLeadListScreen.class);
		intentSaleLead.putExtra("key_message_id", mid);
		intentSaleLead.putExtra("key_dashboard_msg_isread", isRead);
		// Unlike the other screens, this one gets the Date object itself, under a key of its own,
		// and the intent has no NEW_TASK flag.
		intentSaleLead.putExtra("CreateOn", dCreateOn);
		context.startActivity(intentSaleLead);
	}
	
	
	// 客户被分走、失去客户
	public void getClickListenerBeDistributionCustomer(String mid, 
			boolean isRead) {
		Intent intent = new Intent(context,
				DashboardDistributedCustomerScreen.class);

		intent.putExtra("key_dashboard_data_pubmsg_mid", mid);
		intent.putExtra("key_dashboard_msg_isread", isRead);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	

	// 收到任务 => 交车到期提醒
	public void getClickListenerToOrder(String mid, Date createdOn, boolean isRead) {
		// No NEW_TASK flag is set here, unlike the received-customer, distributed-customer and
		// retouch-task intents.
		Intent intent = new Intent(context,
				DashboardExpectedToDealListScreen.class);

		intent.putExtra("key_dashboard_data_pubmsg_mid", mid);

		if (createdOn != null) {
			intent.putExtra("key_dashboard_data_pubmsg_create_on",
					createdOn.getTime());
		}
		intent.putExtra("key_dashboard_msg_isread", isRead);
		context.startActivity(intent);
	}
	

	// 收到任务 =>客户预计到店
	public void getClickListenerExpectedToStore(String mid, Date CreateOn,
			String content, boolean isRead) {
		Intent intent = new Intent(context,
				DashboardExpectedToStoreListScreen.class);

		intent.putExtra("key_dashboard_data_pubmsg_mid", mid);
		if (CreateOn != null) {
			intent.putExtra("key_dashboard_data_pubmsg_create_on",
					CreateOn.getTime());
		}
		intent.putExtra("key_dashboard_data_pubmsg_content", content);
		intent.putExtra("key_dashboard_msg_isread", isRead);
		context.startActivity(intent);
	}

	// 收到任务 => 收到任务
	public void getClickListenerToRetouch(String mid, Date CreateOn,
			String content, boolean isRead) {
		Intent intent = new Intent(context, DashboardRetouchTaskScreen.class);

		intent.putExtra("key_dashboard_data_pubmsg_mid", mid);
		if (CreateOn != null) {
			intent.putExtra("key_dashboard_data_pubmsg_create_on",
					CreateOn.getTime());
		}
		intent.putExtra("key_dashboard_data_pubmsg_content", content);
		intent.putExtra("key_dashboard_msg_isread", isRead);
		// 判断到达的回访任务类型
		intent.putExtra("dashboardTaskType", "电话任务");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Read marking needs the network; the comment screen opens only for the superior-evaluation
	 * type, with the notice id as the chosen comment.
	 */
	public void commentClick(DashboardNotice item) {
		if (NetUtil.goodNet()) {
			if (!item.getIsRead()) {
				hasReadNoticeListener.havReadNotice(item.getId());
			}
		}

		if (item.getMsgType() != null && item.getMsgType().equals("上级评价通知")) {
			Intent intent = new Intent(context,
					DashboardCommentSingleScreen2.class);
			intent.putExtra("commentIdChoosed", item.getId());
			context.startActivity(intent);
		}
	}
	


	/**
	 * Looks up the row's views once from pub_msg_list_item so that binding does not search the
	 * layout again.
	 */
	static class Holder extends ViewHolder {// item 组件
		public TextView textViewTitle;
		public TextView textViewContent;
		public TextView textViewDetail;
		public TextView textViewTime;
		public ImageView imageViewDot;
		public CheckBox checkBox;
		public RelativeLayout rl_checkbox;
		public LinearLayout linear_content;
		public LinearLayout linear_sub_content;
		public ImageView imageViewContentBlank;
		public Holder(View view) {
			super(view);
			textViewTitle = (TextView) view
					.findViewById(R.id.text_view_pub_msg_list_item_title);
			textViewTime = (TextView) view
					.findViewById(R.id.text_view_pub_msg_list_item_time);
			textViewContent = (TextView) view
					.findViewById(R.id.text_view_pub_msg_list_item_content);
			textViewDetail = (TextView) view
					.findViewById(R.id.text_view_pub_msg_list_item_view);
			imageViewDot = (ImageView) view
					.findViewById(R.id.image_view_pub_msg_list_item_title_dot);
			checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			rl_checkbox = (RelativeLayout) view.findViewById(R.id.rl_checkbox);
			linear_content = (LinearLayout) view.findViewById(R.id.linear_content);
			linear_sub_content = (LinearLayout) view.findViewById(R.id.linear_sub_content);
			imageViewContentBlank=(ImageView) view.findViewById(R.id.image_content_blank);
		}
		

	}
	
	
	/**
	 * Loads customers, takes the first one and opens its booking screen using the local database
	 * id.
	 */
	class LoadCallback2 extends AsyncCallBack<Response<Page<DashBoardCustomerDTO>>> {
		
		private int type;
		
		@Override
		
		public void onSuccess(Response<Page<DashBoardCustomerDTO>> response) {
			super.onSuccess(response);
			List<DashBoardCustomerDTO> items = response.getData().getData();

			Long customerLocalId = null;
			// An existing local customer is reused by remote id; otherwise the DTO is converted
			// and saved, and the save result is used as the local id.
			if (items.size() > 0 && StringUtil.isNotEmpty(items.get(0).getId())) {
				Customer customer = CustomerService.getInstance().getByRemoteId(items.get(0).getId());
				if (customer != null) {
					customerLocalId = customer.getId();
				} else {
					Customer c = items.get(0).toCustomer();
					customerLocalId = CustomerService.getInstance().save(c);
				}
			}
			
			// The screen opens even when no customer was found, with a null customer id.
			Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
			
			intent.putExtra("key_customer_id", customerLocalId);
			context.startActivity(intent);
			
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Only non-empty failure messages are shown, as a long toast.
			if (!TextUtils.isEmpty(strMsg)) {
				UIUtil.toastLong(strMsg);
			}
		}

	}

}

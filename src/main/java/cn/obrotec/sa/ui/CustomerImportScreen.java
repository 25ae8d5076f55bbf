/*
 * Lets the user pick one phone-book contact and pass its name and phone on to the
 * customer-creation screen. A background task reads the contact book through ContactBookUtil and
 * wraps each entry as an unchecked ContactItemAdv. It then passes the list through
 * CustomerService.filterNewCustomer, and the result becomes both itemsOragin, the full list, and
 * items, the list on screen. Search text rebuilds items from itemsOragin, and the side bar scrolls
 * to a letter. A tap marks one row and stores its index in mPosition, which the save button reads.
 * Layout changes hide the side bar while the soft keyboard is up.
 */
package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.lead.ContactItemAdv;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.CustomerImportListAdapter;
import cn.obrotec.sa.ui.view.SideBar;
import cn.obrotec.sa.util.ContactBookUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

@SuppressLint("UseSparseArrays")
@NBSInstrumented
public class CustomerImportScreen extends StateScreen implements XListView.IXListViewListener,View.OnLayoutChangeListener,TraceFieldInterface{
	private View activityRootView;
	@InjectView(R.id.list_view_customer_import_list)
	private XListView listView;
	private CustomerImportListAdapter adapter;
	/**
	 * Result of the last load; filtering always starts from this list, so narrowing and then
	 * widening the search gets the rows back.
	 */
	private List<ContactItemAdv> itemsOragin = new ArrayList<ContactItemAdv>();
	/**
	 * List currently given to the adapter; list-view positions and mPosition index into this list,
	 * not into itemsOragin.
	 */
	private List<ContactItemAdv> items = new ArrayList<ContactItemAdv>();
	@InjectView(R.id.edit_text_customer_import_screen_search)
	private EditText editTextSearch;
	@InjectView(R.id.text_view_customer_import_list_letter)
	private TextView textViewLetter;
	/**
	 * Index in items of the tapped row, or -1 when none; save refuses to go on at -1.
	 */
	private int mPosition = -1;
	private int screenHeight = 0;// 屏幕高度
	/**
	 * A bottom-edge shift of the root view larger than this counts as the keyboard opening or
	 * closing.
	 */
	private int keyHeight = 0;// 判定软键盘弹起/关闭的高度阈值

	@InjectView(R.id.check_box_customer_import_screen_select_all_customer)
	private CheckBox checkBoxSelectAll;

	@InjectView(R.id.side_bar_customer_import_screen)
	private SideBar sideBar;

	@Override
	protected void initView() {
		setContentView(R.layout.customer_import_screen);
		
		PushAgent.getInstance(this).onAppStart();
		// Pull refresh and load-more are both off, so the list never calls onRefresh or
		// onLoadMore.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(false);
		registerTitleBack(this);
		sideBar.setTextView(textViewLetter);
		activityRootView=findViewById(R.id.linear_customer_import_screen);
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度
		// Example: a 1920 px tall display gives keyHeight 640.
		keyHeight = screenHeight/3;//弹起高度为屏幕高度的1/3
		super.initView();
	}

	@Override
	protected void initData() {
		super.initData();
		//联系人首次加载的时候 提示
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				dismissResultView();
				showLoadingView();
			}
		});
		// The same load runs again from onResume.
		showDataAsyncTask(0).execute();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				CustomerImportListAdapter.Holder holder=(CustomerImportListAdapter.Holder) view.getTag();
				// Clearing every row before checking the tapped one keeps selection to a single
				// contact.
				if(items !=null && items.size() > 0 ){
					for(int i=0; i <items.size();i++){
						items.get(i).setIsChecked(false);
					}
				}
				items.get(position).setIsChecked(true);
				// Toggles the row's own check box at once, before the adapter redraws from the
				// flags.
				holder.checkBox.toggle();
				adapter.refreshList(items);
				adapter.notifyDataSetChanged();
				mPosition = position;
				NBSEventTraceEngine.onItemClickExit();
			}
		});

		/**
		 * 输入框数据过滤
		 */
		editTextSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!"".equals(s)) {
					filterData(s.toString().trim());
				} else {
					items = itemsOragin;
					adapter = new CustomerImportListAdapter(CustomerImportScreen.this, items);
					listView.setAdapter(adapter);
				}
				// Any edit drops the selection, because positions in the new items list no longer
				// match the old index.
				mPosition = -1;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		/**
		 * 右侧翻联系人
		 */
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if(adapter != null){
					int position = adapter.getPositionForSection(s);
					if (position != -1) {// 该字母首次出现的位置
						// A -1 result leaves the scroll position as it was.
						listView.setSelection(position);
					}
				}
			}
		});
		//监听软键盘弹起/关闭
		activityRootView.addOnLayoutChangeListener(CustomerImportScreen.this); 
	}

	/**
	 * 列表数据
	 */
	private SafeAsyncTask<String> showDataAsyncTask(final int type) {
		return new SafeAsyncTask<String>() {

			@Override
			public String call() throws Exception {
				// Any exception is printed and swallowed; items keep their previous lists, and
				// onSuccess still runs with an empty string.
				try {
					List<ContactBookUtil.ContactItem> list =ContactBookUtil.getList(CustomerImportScreen.this);
					List<ContactItemAdv> listAdv = new ArrayList<ContactItemAdv>();
					ContactItemAdv itemAdv;
					for (ContactBookUtil.ContactItem contactItem : list) {
						itemAdv = new ContactItemAdv(false, contactItem);
						itemAdv.setIsChecked(false);
						listAdv.add(itemAdv);
					}

					// Both fields point to the same list object after a load.
					items = itemsOragin = CustomerService.getInstance().filterNewCustomer(listAdv);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return "";
			}

			@Override
			protected void onSuccess(final String t) throws Exception {
				super.onSuccess(t);
				// The first load creates the adapter; later loads push the new list into the
				// existing one.
				if (adapter == null) {
					adapter = new CustomerImportListAdapter(CustomerImportScreen.this, items);
					listView.setAdapter(adapter);
				} else {
					adapter.refreshList(items);
					adapter.notifyDataSetChanged();
				}
				// Clearing the search box fires the text watcher, which also resets mPosition to
				// -1.
				editTextSearch.setText("");
				checkBoxSelectAll.setChecked(false);
				dismissLoadingView(); // 隐藏加载动画
			}
		};
	}

	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.title_back:{
				finish();
			}
			break;
			case R.id.button_customer_import_screen_save:	{
				// The trace exit is called before the early return so each enter call stays paired
				// with an exit call.
				if(mPosition==-1){
					UIUtil.alert(CustomerImportScreen.this, "请选择要导入的联系人");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// Reads from items, the filtered list, because mPosition came from a tap on that
				// list.
				ContactBookUtil.ContactItem customerSelect  = items.get(mPosition).getContactItem();
				String name =customerSelect.getName();
				String phone =customerSelect.getPhone();
				Intent intent = new Intent(CustomerImportScreen.this, CustomerInfoFormCreateWillingScreen.class);
				// A null name or phone is left out, so the next screen sees the extra as absent.
				if (name != null) {
					intent.putExtra("key_customer_name", name);
				}
				if (phone != null) {
					intent.putExtra("key_customer_phone", phone);
				}
				startActivity(intent);
			}
			break;
			case R.id.check_box_customer_import_screen_select_all_customer:{ //全选 全不选
				// Copies the box's new state to every shown row; the filtered rows are the same
				// objects as in itemsOragin, so the marks also show in the full list.
				if(items !=null && items.size() > 0 ){
					for(int i=0; i <items.size();i++){
						items.get(i).setIsChecked(checkBoxSelectAll.isChecked());
					}
					adapter.refreshList(items);
					adapter.notifyDataSetChanged();
				}
			}
			break;
			default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	//转换
	private Customer contactItemToCustomer(ContactItemAdv contactItemAdv){
		ContactBookUtil.ContactItem contactItem =contactItemAdv.getContactItem();  //通讯录
		Customer customer=new Customer();
		
		customer.setName(contactItem.getName());
		customer.setPhone(contactItem.getPhone());
		customer.setCreatedOn(new Date());
		customer.setUser(App.getLoginUser());
		customer.setConsultant(App.getLoginUser().getName()) ;
		customer.setConsultantId(App.getLoginUser().getId()) ;
		customer.setUserId(App.getLoginUser().getId()) ;
		
		customer.setSex("男");
		customer.setStatus("有效客户");
		customer.setCreateReason("未知");
		customer.setWillingLevel("未知");
		customer.setSerialId("未知");
		return customer;
	}
	
	/**
	 * 搜索框
	 * @param filterStr 过滤的参数
	 */
	private void filterData(String filterStr) {
		List<ContactItemAdv> filterDateList = new ArrayList<ContactItemAdv>();// 过滤后的数据
		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses itemsOragin itself rather than a copy.
			filterDateList = itemsOragin;
		} else {
			filterDateList.clear();
			for (ContactItemAdv contactItemAdv : itemsOragin) {
				ContactBookUtil.ContactItem contactItem=contactItemAdv.getContactItem();//通讯录
				String name = contactItem.getName();
				String phone =contactItem.getPhone();
				// A contact matches when the name contains the text, or
				// StringUtil.getFirstPinYin(name) starts with the text upper-cased (for example
				// "zs" is compared as "ZS"), or the phone is non-null and contains the text.
				if (name.indexOf(filterStr.toString()) != -1 || StringUtil.getFirstPinYin(name).startsWith(filterStr.toString().toUpperCase(Locale.getDefault()))
						|| (phone!=null&&phone.contains(filterStr.toString()))) {
					filterDateList.add(contactItemAdv);
				}
			}
		}
		items = filterDateList;
		adapter.refreshList(items);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen comes back to the front; onSuccess then clears the search
		// and the select-all box.
		showDataAsyncTask(0).execute();
	}
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,int oldTop, int oldRight, int oldBottom) {
		// Zero bottoms are skipped. Example with keyHeight 640: a bottom moving from 1800 to 1000
		// (shrinks 800) hides the side bar, and 1000 back to 1800 shows it again.
		if (oldBottom != 0 && bottom != 0 &&(oldBottom - bottom) > keyHeight) {
			XLog.d("监听到软键盘弹起...");
			sideBar.setVisibility(View.INVISIBLE);
		} else if (oldBottom != 0 && bottom != 0 &&(bottom - oldBottom) > keyHeight) {
			XLog.d("监听到软件盘关闭...");
			sideBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This and the following lifecycle overrides only report events to the NBS tracing agent
		// around the super calls.
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

}

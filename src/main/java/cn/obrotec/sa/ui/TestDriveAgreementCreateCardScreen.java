/*
 * Collects a customer's details on a pager with one or two pages, and saves either a new customer
 * or edits to an existing one. Intent extras choose the page-0 form: the test-drive vehicle form,
 * the booking-vehicle form, or the general form. They also choose create mode, which adds a
 * history page and may seed lead data, or edit mode, which hides the tab strip. The save button
 * accepts at most one press per five seconds. A new customer's history is saved first and then the
 * page-0 form. Only when both succeed is the originating sale lead deleted, both locally and by
 * its remote id.
 */
package cn.obrotec.sa.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.fragment.CustomerFormBookingVehicleFragment;
import cn.obrotec.sa.ui.fragment.CustomerFormFragment;
import cn.obrotec.sa.ui.fragment.CustomerFormHistoryFragment;
import cn.obrotec.sa.ui.fragment.CustomerFormVehicleFragment;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 试驾邀约信息填写页
 */
@NBSInstrumented
public class TestDriveAgreementCreateCardScreen extends Screen implements View.OnClickListener, TraceFieldInterface {
	/**
	 * Resolved color ints, loaded in initView before InitTextView paints the tabs.
	 */
	private int white;
	private int black;
	/**
	 * Index of the last selected page; starts at 0 to match setCurrentItem(0).
	 */
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Width of the info tab, measured lazily; 0 means not yet measured, because a view reports
	 * width 0 before layout.
	 */
	private int textViewW = 0;// 标签文字宽度
	ViewPager mViewPager;// 页卡内容
	/**
	 * Pages in display order: page 0 is the form chosen by the extras, and page 1 (the history
	 * fragment) exists only in create mode.
	 */
	private List<Fragment> listViews; // Tab页面列表


	private TextView textViewInfo;// 客户详情
	private TextView textViewHistory;// 客户历史

	/**
	 * 0 means create mode; any other value is the id of the customer being edited.
	 */
	Long customerId = 0L;

	/**
	 * Drawable ids swapped in by setTextTitleSelectedColor to mark the selected and unselected
	 * tab.
	 */
	private int colorLeft = R.drawable.customer_info_bg_left; // 已选中左边框颜色
	private int colorRight = R.drawable.customer_history_bg_right; // 已选中右边框颜色

	private int colorLeftNull = R.drawable.customer_info_bg_null_left; // 未选中左边框颜色
	private int colorRightNull = R.drawable.customer_history_bg_null_right; // 未选中右边框颜色

	private LinearLayout linearLayoutInfo;

	@InjectView(R.id.button_customer_form_screen_save)
	public Button buttonSave;

	private Resources resources;

	@Override
	protected void initView() {
		// Must run before initControl and InitTextView, whose findViewById calls need this layout.
		setContentView(R.layout.customer_form_new_screen);
		PushAgent.getInstance(this).onAppStart();
		registerTitleBack(this);
		white = getResources().getColor(R.color.white);
		black = getResources().getColor(R.color.black);
		resources = getResources();
		// Order matters: initViewPager uses mViewPager and linearLayoutInfo found by initControl,
		// and the page listener it installs uses the tab views set by InitTextView.
		initControl();
		initViewPager();
		InitTextView();
	}

	private void initControl() {
		linearLayoutInfo = (LinearLayout) findViewById(R.id.linear_layout_customer_form_screen_info);
		mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);
		// With at most two pages, a limit of 2 keeps every page's fragment attached while the
		// screen is open.
		mViewPager.setOffscreenPageLimit(2);
	}


	String saleleadId = null;// 线索平台id
	/**
	 * -1 means there is no local lead row to delete after saving.
	 */
	Long saleleadLocalId = -1L;// 线索_本地数据库表主键
	String introducerId = null;// 介绍人ID
	String introducerReason = null;// 转成意向记录原因
	String introducerContent = null;// 转成意向记录内容
	/**
	 * isDeal takes priority over isOrder wherever both are tested.
	 */
	private boolean isDeal = false;//验证是否是试驾过来的
	private boolean isOrder = false;//验证是否是订车过来的

	/**
	 * 创建viewPager
	 */
	private void initViewPager() {
		// getExtras() returns null when the intent has no extras, so this screen must be started
		// with extras present.
		String name = getIntent().getExtras().getString("custName");
		String phone = getIntent().getExtras().getString("custPhone");
		// 编辑模式 或直接新建客户界面
		customerId = getIntent().getLongExtra("key_customer_id", 0L);
		// 转成意向客户 saleleadId 平台主键，saleleadLocalId 移动端库主键
		saleleadId = getIntent().getStringExtra("key_sale_lead_id");
		saleleadLocalId = getIntent().getLongExtra("localId", -1L);
		introducerId = getIntent().getStringExtra("key_introducer_id");
		introducerReason = getIntent().getStringExtra("key_introducer_reason");
		introducerContent = getIntent().getStringExtra("key_introducer_content");
		//是否直接试驾
		isDeal = getIntent().getBooleanExtra("key_isdeal_id", false);
		isOrder = getIntent().getBooleanExtra("key_isorder_id", false);

		// All four fragments are built even when not paged, because save, onClick and finish call
		// them directly.
		customerFormFragment = new CustomerFormFragment();
		customerFormHistoryFragment = new CustomerFormHistoryFragment();
		customerFormVehicleFragment = new CustomerFormVehicleFragment();
		customerFormBookingVehicleFragment = new CustomerFormBookingVehicleFragment();
		listViews = new ArrayList<>();

		//非直接试驾
		if (!isDeal) {
			//没有订车意向
			if (!isOrder) {
				listViews.add(customerFormFragment);
			} else {//直接点击订车
				listViews.add(customerFormBookingVehicleFragment);
			}
		} else {
			listViews.add(customerFormVehicleFragment);
		}
		if (customerId == 0) {
			//新建客户
			setScreenTitle("新建客户");
			// A non-null lead id means a lead is being converted; name and phone from the extras
			// prefill the general form.
			if (saleleadId != null) {
				//线索转意向
				setScreenTitle("转化为意向客户");
				//给客户信息赋值
				customerFormFragment.setSaleleadId(saleleadId, name, phone);
			}
			// Both null and the -1 default mean no local lead.
			if (saleleadLocalId != null && saleleadLocalId != -1) {
				customerFormFragment.setSaleleadLocalId(saleleadLocalId);
			}

			if (introducerId != null) {
				customerFormFragment.setIntroducerId(introducerId);
			}
			if (introducerReason != null) {
				customerFormFragment.setIntroducerReason(introducerReason);
			}
			if (introducerContent != null) {
				customerFormFragment.setIntroducerContent(introducerContent);
			}
			//新建的话客户详情是需要的
			listViews.add(customerFormHistoryFragment);
		} else {
			//修改客户信息
			setScreenTitle("修改客户信息");
			// Edit mode has only one page, so the tab strip is hidden.
			linearLayoutInfo.setVisibility(View.GONE);
			customerFormFragment.setCustomerId(customerId);
			customerFormVehicleFragment.setCustomerId(customerId);
			customerFormBookingVehicleFragment.setCustomerId(customerId);
		}

		FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), listViews);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitTextView() {
		textViewInfo = (TextView) findViewById(R.id.text_view_customer_form_screen_info);
		textViewHistory = (TextView) findViewById(R.id.text_view_customer_form_screen_history);

		// Mirrors setTextTitleSelectedColor(0) for the info tab; the history tab keeps its layout
		// styling until the first page change.
		textViewInfo.setTextColor(white);
		textViewInfo.setBackgroundResource(colorLeft);
		// Each tab's index is the page it switches to.
		textViewInfo.setOnClickListener(new MyOnClickListener(0));
		textViewHistory.setOnClickListener(new MyOnClickListener(1));
	}

	@Override
	protected void initData() {
	}

	// 上次点击保存的时间 毫秒单位
	long lastClick = 0;

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.button_customer_form_screen_save:
				// Throttle: if the last accepted press was at 10000 ms, a press at 14000 ms (4000
				// ≤ 5000) is rejected, while one at 15001 ms proceeds. The initial 0 lets the
				// first press through.
				if ((System.currentTimeMillis() - lastClick) <= 5000) {
					UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// Stamped before saving, so a failed save still blocks retries for five seconds.
				lastClick = System.currentTimeMillis();
				try {
					if (customerId == 0) {
						//新建客户逻辑
						XLog.d("8888888888888888888888 saleleadLocalId="
								+ saleleadLocalId + ",saleleadId==null :" + (saleleadId == null));
						boolean isOk = false;
						// 表明客户保存无问题，才删除对应线索
						try {
							// 1.记录客户详情
							History history = customerFormHistoryFragment.save();
							// A null history leaves isOk false, so nothing is saved and the lead
							// is kept.
							if (history != null) {
								// The reason is set when any of the six history fields is
								// non-empty, and cleared otherwise.
								if (StringUtil.isNotEmpty(history.getStages())
										|| StringUtil.isNotEmpty(history.getStageLabels())
										|| StringUtil.isNotEmpty(history.getDescription())
										|| StringUtil.isNotEmpty(history.getImages())
										|| StringUtil.isNotEmpty(history.getTrySerialId())
										|| StringUtil.isNotEmpty(history.getColor())) {
									history.setReason("到店");
								} else {
									history.setReason(null);
								}
								// Save through the fragment shown as page 0, as chosen in initViewPager.
								if (!isDeal && !isOrder) {
									customerFormFragment.save(history);
								} else if (isDeal) {
									customerFormVehicleFragment.save();
								} else {
									customerFormBookingVehicleFragment.save();
								}
								// Reached only if both saves return without throwing.
								isOk = true;
							}
						} catch (Exception e) {
							isOk = false;
						} finally {
							// Lead cleanup runs only after a successful save. It deletes the local
							// row by id, then the row found by remote id, and a failure in the
							// remote-id step is only logged.
							if (isOk) {
								if (saleleadLocalId != null && saleleadLocalId != -1) {
									SaleLeadService.getInstance().delete(saleleadLocalId);
								}
								try {
									if (saleleadId != null) {
										SaleLead saleLead = SaleLeadService.getInstance().getRemoteId(saleleadId);
										if (saleLead != null) {
											SaleLeadService.getInstance().delete(saleLead);
										}
									}
								} catch (Exception e) {
									XLog.d("依据线索remoteId删除线索异常");
								}
							}
						}

					} else {
						// Edit mode saves only the page-0 form, with no history record and no lead
						// cleanup.
						if (!isDeal) {
							if (!isOrder) {
								customerFormFragment.save();
							} else {
								customerFormBookingVehicleFragment.save();
							}
						} else {
							customerFormVehicleFragment.save();
						}
					}
				} catch (Exception ex) {
				}
				break;
			case R.id.image_button_customer_form_screen_cancel:
				// finish() below also cancels the general form in create and convert flows.
				HideSoftInputUtil.toggleInput(this);// 收起软键盘
				finish();
				break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	public class FragmentAdapter extends FragmentPagerAdapter {

		List<Fragment> fragmentList = new ArrayList<>();

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			// Keeps the caller's list itself, so the pages are exactly listViews.
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}


	@NBSInstrumented
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			NBSEventTraceEngine.onPageSelectedEnter(position, this);
			// Measured on the first page change, after layout has given the tab a width.
			if (textViewW == 0) {
				textViewW = textViewInfo.getWidth();
			}
			Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * position, 0, 0);
			// currIndex is updated only after the start offset is computed, so a move from page 0
			// to 1 with a 200 px tab gives offsets 0 to 200.
			currIndex = position;
			animation.setFillAfter(true);// True:设置图片停在动画结束位置
			animation.setDuration(300);
			setTextTitleSelectedColor(position);
			NBSEventTraceEngine.onPageSelectedExit();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	@NBSInstrumented
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			// Page index handed to setCurrentItem on click.
			index = i;
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			mViewPager.setCurrentItem(index);
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	// 顶部按钮被点击的时候变色
	private void setTextTitleSelectedColor(int index) {

		// Any nonzero index highlights the history tab.
		if (index == 0) {
			textViewInfo.setTextColor(white);
			textViewInfo.setBackgroundResource(colorLeft);
			textViewHistory.setTextColor(black);
			textViewHistory.setBackgroundResource(colorRightNull);
		} else {
			textViewInfo.setTextColor(black);
			textViewInfo.setBackgroundResource(colorLeftNull);
			textViewHistory.setTextColor(white);
			textViewHistory.setBackgroundResource(colorRight);
		}
	}

	@Override
	public void finish() {
		// cancel is called only in the flow where the general form is page 0.
		if (!isDeal && !isOrder) {
			//新建或者转化入口
			customerFormFragment.cancel();
		}
		super.finish();
	}

	private CustomerFormFragment customerFormFragment;
	private CustomerFormHistoryFragment customerFormHistoryFragment;
	private CustomerFormVehicleFragment customerFormVehicleFragment;
	private CustomerFormBookingVehicleFragment customerFormBookingVehicleFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts a trace named after this class once creation has run.
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
		super.onPostResume();
	}

	public void onStart() {
		// Lifecycle hooks report to the state monitor before delegating to super.
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass()
				.getName());
		super.onStart();
	}

	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass()
				.getName());
		super.onStop();
	}

}

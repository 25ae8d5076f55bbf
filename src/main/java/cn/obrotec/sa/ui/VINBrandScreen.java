/*
 * Fetches VIN data grouped by car type in a single request of up to 1000 items. Each type's series
 * are flattened into one list, with the last series of every type flagged, and shown in a
 * pull-to-refresh list. A pull-to-refresh clears the fetched state and drops the adapter, so the
 * next successful response builds a new adapter. For a result, chooseSure returns the stored VIN
 * under result code 667. A child returning code 670 with a "RESULT" string has that string
 * forwarded under code 671, and the screen then finishes.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.obrotec.sa.dto.base.VINDetailInfoOfSerialListDTO;
import cn.obrotec.sa.dto.base.VINDetailInfoOfSerialListofCarTypeDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.VinNumRemoteService;
import cn.obrotec.sa.ui.adapter.VINBrandsListAdapter;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.inject.InjectView;

@NBSInstrumented
public class VINBrandScreen extends Screen implements XListView.IXListViewListener, TraceFieldInterface {
	@InjectView(R.id.list_view_vin_info_list_screen)
	private XListView vinInfoExpandableList;
	@InjectView(R.id.btn_vin_choose_sure)
	private Button chooseBtn;

	private Set<String> vinIdSet;
	/**
	 * Static and reassigned, not cleared, in initData and onRefresh, so code holding the old map
	 * does not see the new one.
	 */
	public static Map<String, Boolean> vinExpandMap;//vin对应的展开关闭的true false标识
	
	/**
	 * Set to the current screen in initView.
	 */
	public static VINBrandScreen instance=null;

	private Context context;

	/**
	 * Flat list of series across all car types, in response order; this is what the adapter shows.
	 */
	List<VINDetailInfoOfSerialListDTO> listSerial;//这是用来 展现出来的list
	List<VINDetailInfoOfSerialListofCarTypeDTO> vinDetailInfoOfSerialListofCarTypeDTOList;//接口返回的车型列表

	VINBrandsListAdapter listAdapter = null;

	private static String choosedVinNum = "";

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.vin_choose_screen);
		setScreenTitle("车架号选择");
		registerTitleBack(this);
		instance=this;
		context = this;
		// The confirm button stays hidden, so chooseSure runs only if it is invoked some other
		// way.
		chooseBtn.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		super.initData();
		listSerial = new ArrayList<>();
		vinIdSet = new HashSet<>();
		vinExpandMap = new HashMap<>();
		// The fetch is asynchronous, so the listener and pull-load settings apply before any data
		// arrives.
		initVinNumList();
		vinInfoExpandableList.setXListViewListener(this);
		vinInfoExpandableList.setPullLoadEnable(false);
	}

	/**
	 * 刷新车型车系
	 */
	public void refresh() {
		// Needs listAdapter, which exists only after a successful fetch and is nulled again by
		// onRefresh.
		listAdapter.resetBrandSet(new HashSet<String>());
		listAdapter.refreshList(listSerial);
		listAdapter.notifyDataSetChanged();
	}

	//xList监听
	@Override
	public void onRefresh() {
		XLog.d("VINBrandScreen onRefresh");
		vinExpandMap = new HashMap<>();
		vinDetailInfoOfSerialListofCarTypeDTOList = new ArrayList<>();
		listSerial = new ArrayList<>();
		// A null adapter makes the next success callback create and attach a fresh one instead of
		// refreshing the old one.
		listAdapter = null;

		refreshVinNumList();
	}

	@Override
	public void onLoadMore() {

	}

	private void refreshVinNumList() {
		// The pull spinner stops at once, and the loading dialog covers the request instead.
		vinInfoExpandableList.stopRefresh();
		vinInfoExpandableList.stopLoadMore();

		initVinNumList();
	}

	private void initVinNumList() {
		UIUtil.showLoadingDialog(context);
		// Requests page 0 with size 1000 in one call, which is why pull-load is disabled.
		VinNumRemoteService.getInstance().viewVinNumList(0, 1000, new AsyncCallBack<Response<Page<VINDetailInfoOfSerialListofCarTypeDTO>>>() {
			@Override
			public void onSuccess(Response<Page<VINDetailInfoOfSerialListofCarTypeDTO>> response) {
				super.onSuccess(response);
				UIUtil.dismissLoadingDialog();
				vinDetailInfoOfSerialListofCarTypeDTOList = response.getData().getData();
				for (VINDetailInfoOfSerialListofCarTypeDTO vinDetailInfoOfSerialListofCarTypeDTO : vinDetailInfoOfSerialListofCarTypeDTOList) {
					XLog.d("VINChooseScreen 车系 =" + vinDetailInfoOfSerialListofCarTypeDTO.getName() + ",车型下的车款size=" + (vinDetailInfoOfSerialListofCarTypeDTO.getList() == null ? 0 : vinDetailInfoOfSerialListofCarTypeDTO.getList().size()));
					List<VINDetailInfoOfSerialListDTO> vinDetailInfoOfSerialListDTOList = vinDetailInfoOfSerialListofCarTypeDTO.getList();
					if (vinDetailInfoOfSerialListDTOList != null && vinDetailInfoOfSerialListDTOList.size() > 0) {
						// Flags the last series of each type; for example, a type with 3 series
						// flags index 2. Types with a null or empty list add nothing.
						vinDetailInfoOfSerialListDTOList.get(vinDetailInfoOfSerialListDTOList.size() - 1).setLastOfCarType(true);
						listSerial.addAll(vinDetailInfoOfSerialListDTOList);

						for (VINDetailInfoOfSerialListDTO vinDetailInfoOfSerialListDTO : vinDetailInfoOfSerialListofCarTypeDTO.getList()) {
							XLog.d("VINChooseScreen 车款名称=" + vinDetailInfoOfSerialListDTO.getName() + ",车款下的vin List.size=" + vinDetailInfoOfSerialListDTO.getList().size() + ",车款是=" + (vinDetailInfoOfSerialListDTO.getList().size() > 0 ? vinDetailInfoOfSerialListDTO.getList().get(0).getBrand() : "") + ",serialName=" + (vinDetailInfoOfSerialListDTO.getList().size() > 0 ? vinDetailInfoOfSerialListDTO.getList().get(0).getSerial() : ""));
						}
					}
					XLog.d("\n~~");
				}

				// First success attaches a new adapter; later successes reuse it.
				if (listAdapter == null) {
					listAdapter = new VINBrandsListAdapter(VINBrandScreen.this, listSerial);
					vinInfoExpandableList.setAdapter(listAdapter);
				} else {
					// 更新vin code 至listView
					listAdapter.refreshList(listSerial);
					listAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				UIUtil.dismissLoadingDialog();
				try {
					// If the centered toast throws, a long toast shows the same message.
					UIUtil.toastCenter("联网获取VIN码信息失败");
				} catch (Exception e) {
					UIUtil.toastLong("联网获取VIN码信息失败");
				}
			}
		});
	}


	@Override
	protected void setScreenTitle(int titleRes) {
		super.setScreenTitle(titleRes);
	}

	public void chooseSure(View view) {
		XLog.d("chooseSure choosedVinNum=" + choosedVinNum);
		Intent intent = new Intent();
		// Callers read the choice from the "RESULT" extra.
		intent.putExtra("RESULT", choosedVinNum);
		setResult(VIN_CHOOSE_RESULT, intent);
		finish();
	}

	private final int VIN_CHOOSE_RESULT=667;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		XLog.d("VINBrandScreen onActivityResult data="+(data==null));
		// A null intent is ignored. Only code 670 is handled; if its string is null, the screen
		// finishes without setting a result.
		if(data!=null){
			switch (resultCode){
				case 670:
					String resultChoosed = data.getStringExtra("RESULT");
					XLog.d("VINBrandScreen onActivityResult Constants.CHOOSE_VIN_NUM resultChoosed="+(StringUtil.isEmpty(resultChoosed)?"空":resultChoosed));
					if(resultChoosed!=null){
						Intent intent = new Intent();
						intent.putExtra("RESULT", resultChoosed);
						setResult(671, intent);
					}
					finish();
					break;
			}
		}
	}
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
		// Reports the start to the state monitor before delegating to super.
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

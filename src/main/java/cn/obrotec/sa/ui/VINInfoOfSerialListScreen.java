/*
 * Activity that lists the VINs of one serial and lets the user confirm one. Normally the list
 * arrives as the serializable extra "vinInfoList", and the serial name comes from "vinOfSerial".
 * When the extra "vinInfoListTooLarge" is true, the same page of up to 1000 car types is fetched
 * from VinNumRemoteService instead, and the VIN list of the serial whose name equals serialName is
 * taken. Selection state sits in the static isChoosedOne and choosedVinNum. isChoosedOne is reset
 * on every onResume, and chooseSure returns choosedVinNum with result code 670.
 */
package cn.obrotec.sa.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obrotec.sa.dto.base.VINDetailInfoDTO;
import cn.obrotec.sa.dto.base.VINDetailInfoOfSerialListDTO;
import cn.obrotec.sa.dto.base.VINDetailInfoOfSerialListofCarTypeDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.VinNumRemoteService;
import cn.obrotec.sa.ui.adapter.VINInfoOfSerialListAdapter;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class VINInfoOfSerialListScreen extends Screen implements XListView.IXListViewListener {
	@InjectView(R.id.list_view_vin_info_list_screen)
	private XListView vinInfoOfSerialListView;

	@InjectView(R.id.textview_serial_title)
	private TextView textViewSerialTitle;

	@InjectView(R.id.btn_vin_choose_sure)
	private Button chooseBtn;

	VINInfoOfSerialListAdapter listAdapter;

	List<VINDetailInfoDTO> listOfVINDetailInfoDTO;

	public static VINInfoOfSerialListScreen instance;

	private static Boolean isChoosedOne = false;
	private static String choosedVinNum = "";

	String serialName;

	private String brandName;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.vin_info_of_serial_list_screen);

		// Requires the intent to carry extras. The list extra may be absent, which leaves the
		// field null.
		listOfVINDetailInfoDTO = (ArrayList<VINDetailInfoDTO>) getIntent().getExtras().getSerializable("vinInfoList");

		serialName = getIntent().getStringExtra("vinOfSerial");
		// With no serial name, the title row is hidden and a fixed placeholder is used instead. A
		// remote load then matches only a serial with exactly that name.
		if (StringUtil.isEmpty(serialName)) {
			serialName = "品牌下的vin列表";
			textViewSerialTitle.setVisibility(View.GONE);
		} else {
			textViewSerialTitle.setVisibility(View.VISIBLE);
			textViewSerialTitle.setText(serialName);
		}

		XLog.d("listOfVINDetailInfoDTO.size=" + (listOfVINDetailInfoDTO == null ? "null" : listOfVINDetailInfoDTO.size())
				+ "，serialName=" + serialName);

		// Defaults to false when the extra is missing.
		vinInfoListTooLarge = getIntent().getExtras().getBoolean("vinInfoListTooLarge");
		if (vinInfoListTooLarge) {
			// Starts the fetch before the adapter exists. The callbacks create it through
			// renderAdapter.
			loadVinNumListFromRemote();
		}

		instance = this;
		registerTitleBack(this);
		chooseBtn.setVisibility(View.GONE);

	}

	@Override
	protected void initData() {
		super.initData();
		setScreenTitle("车架号选择");
		// A small list renders at once and pull-to-refresh is disabled. A large list is rendered
		// from the callback, and pull-to-refresh is enabled so the fetch can be repeated.
		if (!vinInfoListTooLarge) {
			renderAdapter();
			vinInfoOfSerialListView.setPullRefreshEnable(false);
		} else {
			vinInfoOfSerialListView.setPullRefreshEnable(true);
		}
		vinInfoOfSerialListView.setPullLoadEnable(false);
	}

	private boolean vinInfoListTooLarge = false;
	private final int VIN_NUM_CHOOSE_RESULT = 668;

	private void loadVinNumListFromRemote() {

		// Reset first, so if no serial matches, or the request fails, the adapter shows an empty
		// list rather than stale entries.
		listOfVINDetailInfoDTO = new ArrayList<>();

		VinNumRemoteService.getInstance().viewVinNumList(0, 1000,
				new AsyncCallBack<Response<Page<VINDetailInfoOfSerialListofCarTypeDTO>>>() {
					@Override
					public void onSuccess(Response<Page<VINDetailInfoOfSerialListofCarTypeDTO>> response) {
						super.onSuccess(response);
						UIUtil.dismissLoadingDialog();

						List<VINDetailInfoOfSerialListofCarTypeDTO> vinDetailInfoOfSerialListofCarTypeDTOList = response
								.getData().getData();

						for (VINDetailInfoOfSerialListofCarTypeDTO vinDetailInfoOfSerialListofCarTypeDTO : vinDetailInfoOfSerialListofCarTypeDTOList) {
							List<VINDetailInfoOfSerialListDTO> vinDetailInfoOfSerialListDTOList = vinDetailInfoOfSerialListofCarTypeDTO
									.getList();
							if (vinDetailInfoOfSerialListDTOList != null && vinDetailInfoOfSerialListDTOList.size() > 0) {
								for (VINDetailInfoOfSerialListDTO serial : vinDetailInfoOfSerialListofCarTypeDTO
										.getList()) {

									// break leaves only the inner loop. If two car types hold a
									// serial with this name, the later one's list wins. Expects
									// every serial to have a non-null name.
									if (serial.getName().equals(serialName)) {
										listOfVINDetailInfoDTO = serial.getList();
										break;
									}
								}
							}
						}
						renderAdapter();

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						UIUtil.dismissLoadingDialog();
						// The adapter is still rendered on failure, showing the empty list set
						// above.
						renderAdapter();
						try {
							UIUtil.toastCenter("联网获取VIN码信息失败");
						} catch (Exception e) {
							UIUtil.toastLong("联网获取VIN码信息失败");
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the flag is cleared. choosedVinNum keeps its last value until a setter changes it.
		isChoosedOne = false;
	}

	@Override
	public void onRefresh() {
		if (vinInfoListTooLarge) {
			loadVinNumListFromRemote();
		}
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * The first call creates and attaches the adapter. Later calls hand it the current list and
	 * notify it.
	 */
	private void renderAdapter() {
		if (listAdapter == null) {
			listAdapter = new VINInfoOfSerialListAdapter(this, listOfVINDetailInfoDTO);
			vinInfoOfSerialListView.setAdapter(listAdapter);
		} else {
			listAdapter.refreshList(listOfVINDetailInfoDTO);
			listAdapter.notifyDataSetChanged();
		}
	}

	public void chooseSure(View view) {
		XLog.d("chooseSure choosedVinNum=" + choosedVinNum);

		Intent intent = new Intent();
		intent.putExtra("RESULT", choosedVinNum);
		setResult(670, intent);

		finish();
	}

	/**
	 * Assumes renderAdapter has already created listAdapter. Otherwise this throws.
	 */
	public void refresh() {
		listAdapter.refreshList(listOfVINDetailInfoDTO);
		listAdapter.notifyDataSetChanged();
		if (isChoosedOne) {
			chooseBtn.setVisibility(View.VISIBLE);
		} else {
			chooseBtn.setVisibility(View.GONE);
		}
	}

	public static Boolean getIsChoosedOne() {
		return isChoosedOne;
	}

	public static void setIsChoosedOne(Boolean isChoosedOne) {
		VINInfoOfSerialListScreen.isChoosedOne = isChoosedOne;
	}

	public static String getChoosedVinNum() {
		return choosedVinNum;
	}

	public static void setChoosedVinNum(String choosedVinNum) {
		VINInfoOfSerialListScreen.choosedVinNum = choosedVinNum;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}

/*
 * Activity that lets the user pick one VIN from a list grouped by serial. initVinNumList requests
 * page 0 with size 1000 from VinNumRemoteService, flattens every car type's serial lists into
 * listSerial, and registers each distinct VIN id with false in the static vinChoosedMap and
 * vinExpandMap before binding the adapter. The selection itself lives in the static isChoosedOne
 * and choosedVinNum, which are changed from outside through the static setters. refresh() shows
 * the confirm button only while isChoosedOne is true, and chooseSure returns choosedVinNum under
 * "RESULT" with result code 667. initData relies on initView having run first, because the load
 * uses context and vinChoosedMap.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.obrotec.sa.dto.base.VINDetailInfoDTO;
import cn.obrotec.sa.dto.base.VINDetailInfoOfSerialListDTO;
import cn.obrotec.sa.dto.base.VINDetailInfoOfSerialListofCarTypeDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.VinNumRemoteService;
import cn.obrotec.sa.ui.adapter.VINChooseListAdapter;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.xlist.XListView;

import com.bqhs.sa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.inject.InjectView;

public class VINChooseScreen extends Screen implements XListView.IXListViewListener {
	
	@InjectView(R.id.list_view_vin_info_list_screen)
	private XListView vinInfoExpandableList;
	/**
	 * Stays null until the first successful load or initLocalTestData, so refresh() must not be
	 * called before then.
	 */
	VINChooseListAdapter listAdapter = null;
	/**
	 * Static so it can be reached without a screen reference; initView replaces it with an empty
	 * map each time a screen is created.
	 */
	public static Map<String,Boolean> vinChoosedMap;
	
	/**
	 * Records VIN ids already seen during a load, so each id gets only one entry in the two maps.
	 */
	private Set<String> vinIdSet;
	public static Map<String,Boolean> vinExpandMap;
	List<VINDetailInfoOfSerialListDTO> listSerial;
	
	/**
	 * Points at the most recently created screen.
	 */
	public static VINChooseScreen instance;
	
	/**
	 * Static selection state shared by all instances; nothing in this class sets it except the
	 * setters below.
	 */
	private static Boolean isChoosedOne = false;
	private static String choosedVinNum = "";
	
	private Context context;
	
	List<VINDetailInfoOfSerialListofCarTypeDTO> vinDetailInfoOfSerialListofCarTypeDTOList;
	
	@InjectView(R.id.btn_vin_choose_sure)
	private Button chooseBtn;
	
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.vin_choose_screen);
		setScreenTitle("车架号选择");
		registerTitleBack(this);
		// Assigned before any data is loaded, so outside code can reach this screen while the
		// request is still running.
		instance = this;
		vinChoosedMap = new HashMap<String, Boolean>();
		context = this;
		
	}
	
	
	@Override
	protected void initData() {
		super.initData();
		listSerial = new ArrayList<VINDetailInfoOfSerialListDTO>();
		vinIdSet = new HashSet<String>();
		vinExpandMap = new HashMap<String,Boolean>();
		// Starts the asynchronous fetch. The list stays empty until onSuccess fills listSerial and
		// creates the adapter.
		initVinNumList();
		vinInfoExpandableList.setPullRefreshEnable(true);
		vinInfoExpandableList.setPullLoadEnable(false);
	}

	/**
	 * Rebinds the adapter to the current listSerial, passing it a fresh empty brand set first,
	 * then toggles the confirm button from isChoosedOne. Throws if no load has yet created
	 * listAdapter.
	 */
	public void refresh(){
		listAdapter.resetBrandSet(new HashSet<String>());
		listAdapter.refreshList(listSerial);
		listAdapter.notifyDataSetChanged();
		if(isChoosedOne){
			chooseBtn.setVisibility(View.VISIBLE);
		}else{
			chooseBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing, so a pull gesture leaves the list as it was first loaded.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Shows a loading dialog. Both callbacks dismiss it.
	 */
	private void initVinNumList() {
		
		UIUtil.showLoadingDialog(context);
		
		// A single request of up to 1000 entries from page 0. Load-more is disabled, so no further
		// pages are fetched.
		VinNumRemoteService.getInstance().viewVinNumList(0, 1000,
				new AsyncCallBack<Response<Page<VINDetailInfoOfSerialListofCarTypeDTO>>>() {
					@Override
					public void onSuccess(Response<Page<VINDetailInfoOfSerialListofCarTypeDTO>> response) {
						super.onSuccess(response);
						UIUtil.dismissLoadingDialog();

						// Expects both the response data and its page data to be non-null.
						vinDetailInfoOfSerialListofCarTypeDTOList = response.getData().getData();
						
						for(VINDetailInfoOfSerialListofCarTypeDTO vinDetailInfoOfSerialListofCarTypeDTO:vinDetailInfoOfSerialListofCarTypeDTOList){
							XLog.d("VINChooseScreen 车型 ="+vinDetailInfoOfSerialListofCarTypeDTO.getName()+",车型下的车款size="+(vinDetailInfoOfSerialListofCarTypeDTO.getList()==null?0:vinDetailInfoOfSerialListofCarTypeDTO.getList().size()));
							
							List<VINDetailInfoOfSerialListDTO> vinDetailInfoOfSerialListDTOList = vinDetailInfoOfSerialListofCarTypeDTO.getList();
							
							// Car types with a null or empty serial list add nothing to
							// listSerial.
							if(vinDetailInfoOfSerialListDTOList!=null&&vinDetailInfoOfSerialListDTOList.size()>0){
								// Serials are appended, not merged. If the same serial arrives
								// under two car types, it appears twice in the list.
								listSerial.addAll(vinDetailInfoOfSerialListDTOList);
								for(VINDetailInfoOfSerialListDTO serial:vinDetailInfoOfSerialListofCarTypeDTO.getList()){
									XLog.d("VINChooseScreen 车款名称=" + serial.getName()+ ",车款下的vin List.size="+ (serial.getList()==null?0:serial.getList().size())+",车款是="+(serial.getList()!=null&&serial.getList().size()>0?serial.getList().get(0).getBrand():null));
								
									if(serial.getList()!=null&&serial.getList().size()>0){
										for(VINDetailInfoDTO vinInfo :serial.getList() ){
											// Deduplicates by id across all serials. For example,
											// if id "A" appears in two serials, the first
											// occurrence puts A→false in both maps and the second
											// is skipped.
											if(!vinIdSet.contains(vinInfo.get_id())){
												vinChoosedMap.put(vinInfo.get_id(), false);
												vinIdSet.add(vinInfo.get_id());
												vinExpandMap.put(vinInfo.get_id(), false);
											}
										}
										
									}
								}
							}
							
						}
						// The first success creates and attaches the adapter. Later successes
						// reuse it and only swap in the list.
						if (listAdapter == null) {
							listAdapter = new VINChooseListAdapter(VINChooseScreen.this, listSerial);
							vinInfoExpandableList.setAdapter(listAdapter);
						} else {
							listAdapter.refreshList(listSerial);
							listAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						UIUtil.dismissLoadingDialog();

						// Tries a centred toast and falls back to a long toast if that call
						// throws.
						try {
							UIUtil.toastCenter("联网获取VIN码信息失败");
						} catch (Exception e) {
							UIUtil.toastLong("联网获取VIN码信息失败");
						}
					}
				});
	}
	
	
	
	/**
	 * Builds listSerial locally instead of fetching it: three serials holding 2, 3 and 1 VINs (ids
	 * 011–031). It adds them to the existing vinChoosedMap, so initView must have run, and
	 * replaces vinExpandMap with a new map.
	 */
	public void initLocalTestData(){
		vinExpandMap = new HashMap<String,Boolean>();
		VINDetailInfoDTO vinDetailInfoDTO11 = new VINDetailInfoDTO();
		vinDetailInfoDTO11.set_id("011");
		vinDetailInfoDTO11.setVinNumber("vinNum011");
		vinDetailInfoDTO11.setColor("红11");
		vinDetailInfoDTO11.setBrand("众泰汽车");
		vinChoosedMap.put(vinDetailInfoDTO11.get_id(), false);
		
		VINDetailInfoDTO vinDetailInfoDTO12 = new VINDetailInfoDTO();
		vinDetailInfoDTO12.set_id("012");
		vinDetailInfoDTO12.setVinNumber("vinNum012");
		vinDetailInfoDTO12.setColor("红12");
		vinDetailInfoDTO11.setSerial("众泰车款1");
		vinDetailInfoDTO12.setSerial("众泰车款1");
		vinDetailInfoDTO12.setBrand("众泰汽车");
		vinChoosedMap.put(vinDetailInfoDTO12.get_id(), false);
		
		List<VINDetailInfoDTO> listVINDetailInfoDTOSerial1 = new ArrayList<VINDetailInfoDTO>();
		listVINDetailInfoDTOSerial1.add(vinDetailInfoDTO11);
		listVINDetailInfoDTOSerial1.add(vinDetailInfoDTO12);
		VINDetailInfoOfSerialListDTO serai1 = new VINDetailInfoOfSerialListDTO();
		serai1.setName("众泰车款1");
		serai1.setList(listVINDetailInfoDTOSerial1);
		
		
		VINDetailInfoDTO vinDetailInfoDTO21 = new VINDetailInfoDTO();
		vinDetailInfoDTO21.set_id("021");
		vinDetailInfoDTO21.setVinNumber("vinNum021");
		vinDetailInfoDTO21.setColor("红21");
		vinChoosedMap.put(vinDetailInfoDTO21.get_id(), false);
		
		VINDetailInfoDTO vinDetailInfoDTO22 = new VINDetailInfoDTO();
		vinDetailInfoDTO22.set_id("022");
		vinDetailInfoDTO22.setVinNumber("vinNum022");
		vinDetailInfoDTO22.setColor("红22");
		vinChoosedMap.put(vinDetailInfoDTO22.get_id(), false);
		
		VINDetailInfoDTO vinDetailInfoDTO23 = new VINDetailInfoDTO();
		vinDetailInfoDTO23.set_id("023");
		vinDetailInfoDTO23.setVinNumber("vinNum023");
		vinDetailInfoDTO23.setColor("红23");
		vinChoosedMap.put(vinDetailInfoDTO23.get_id(), false);
		
		vinDetailInfoDTO21.setSerial("众泰车款2");
		vinDetailInfoDTO22.setSerial("众泰车款2");
		vinDetailInfoDTO23.setSerial("众泰车款2");
		vinDetailInfoDTO21.setBrand("众泰汽车");
		vinDetailInfoDTO22.setBrand("众泰汽车");
		vinDetailInfoDTO23.setBrand("众泰汽车");
		List<VINDetailInfoDTO> listVINDetailInfoDTOSerial2 = new ArrayList<VINDetailInfoDTO>();
		listVINDetailInfoDTOSerial2.add(vinDetailInfoDTO21);
		listVINDetailInfoDTOSerial2.add(vinDetailInfoDTO22);
		listVINDetailInfoDTOSerial2.add(vinDetailInfoDTO23);
		VINDetailInfoOfSerialListDTO serai2 = new VINDetailInfoOfSerialListDTO();
		serai2.setName("众泰车款2");
		serai2.setList(listVINDetailInfoDTOSerial2);
		
		listSerial = new ArrayList<VINDetailInfoOfSerialListDTO> ();
		listSerial.add(serai1);
		listSerial.add(serai2);
		
		
		VINDetailInfoDTO vinDetailInfoDTO31 = new VINDetailInfoDTO();
		vinDetailInfoDTO31.set_id("031");
		vinDetailInfoDTO31.setVinNumber("vinNum31");
		vinDetailInfoDTO31.setColor("大众蓝11");
		vinDetailInfoDTO31.setSerial("大众车款1");
		vinDetailInfoDTO31.setBrand("大众汽车");
		vinChoosedMap.put(vinDetailInfoDTO31.get_id(), false);
		
		List<VINDetailInfoDTO> listVINDetailInfoDTOSerial3 = new ArrayList<VINDetailInfoDTO>();
		listVINDetailInfoDTOSerial3.add(vinDetailInfoDTO31);
		VINDetailInfoOfSerialListDTO serai3 = new VINDetailInfoOfSerialListDTO();
		serai3.setName("大众车款1");
		serai3.setList(listVINDetailInfoDTOSerial3);
		listSerial.add(serai3);
		
		// Needs the same six ids as vinChoosedMap, so that both maps have an entry for every
		// listed VIN.
		vinExpandMap.put("011", false);
		vinExpandMap.put("012", false);
		vinExpandMap.put("021", false);
		vinExpandMap.put("022", false);
		vinExpandMap.put("023", false);
		vinExpandMap.put("031", false);
		
		if (listAdapter == null) {
			listAdapter = new VINChooseListAdapter(this, listSerial);
			vinInfoExpandableList.setAdapter(listAdapter);
		} else {
			listAdapter.refreshList(listSerial);
			listAdapter.notifyDataSetChanged();
		}
		
	}

	public Map<String, Boolean> getVinExpandMap() {
		return vinExpandMap;
	}
	
	public static Map<String, Boolean> getVinChoosedMap() {
		return vinChoosedMap;
	}

	public static void setVinChooseMap(Map<String, Boolean> vinChooseMap) {
		VINChooseScreen.vinChoosedMap = vinChooseMap;
	}

	@Override
	protected void setScreenTitle(int titleRes) {
		super.setScreenTitle(titleRes);
	}
	
	/**
	 * Returns whatever choosedVinNum holds, which is the empty string if nothing was set, and
	 * closes the screen.
	 */
	public void chooseSure(View view){
		XLog.d("chooseSure choosedVinNum=" +choosedVinNum);
		
		Intent intent=new Intent();  
		intent.putExtra("RESULT", choosedVinNum);  
		setResult(VIN_CHOOSE_RESULT, intent);  

		finish();
	}
	
	/**
	 * Result code the caller receives in onActivityResult from this screen.
	 */
	private final int VIN_CHOOSE_RESULT = 667;

	public static Boolean getIsChoosedOne() {
		return isChoosedOne;
	}

	public static void setIsChoosedOne(Boolean isChoosedOne) {
		VINChooseScreen.isChoosedOne = isChoosedOne;
	}

	public static String getChoosedVinNum() {
		return choosedVinNum;
	}

	public static void setChoosedVinNum(String choosedVinNum) {
		VINChooseScreen.choosedVinNum = choosedVinNum;
	}

}

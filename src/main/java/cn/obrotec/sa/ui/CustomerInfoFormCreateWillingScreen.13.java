package cn.obrotec.sa.ui;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.SerialRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Form screen for entering or editing an interested customer. It collects name, phone, intended
 * and backup car series and models, and city and county, and checks the phone for duplicates
 * before saving.
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements View.OnClickListener,TraceFieldInterface{
	
	List<CitiesDTO> cities;
	@InjectView(R.id.spinner_text_view_customer_info_form_create_willing_city)
	private Spinner city_spinner;
	@InjectView(R.id.spinner_text_view_customer_info_form_create_willing_county)
	private Spinner county_spinner;
	private ArrayAdapter<CharSequence> county_adapter;
	@InjectView(R.id.edit_text_customer_info_form_create_willing_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
	private EditText editTextPhone;
	@InjectView(R.id.text_view_customer_info_form_create_willing_serial)
	private TextView textViewSerial;//车型
	@InjectView(R.id.text_view_customer_info_form_create_willing_serial_model_label)
	private TextView textViewSerialModelLable;//车款标签
	@InjectView(R.id.text_view_customer_info_form_create_willing_serial_model)
	private TextView textViewSerialModel;//车款
	@InjectView(R.id.text_view_customer_info_form_create_willing_other_consultant)
	private TextView textViewOtherConsultant;//被其他销售说明查询的结果
	@InjectView(R.id.image_view_customer_form_new_fragment_search)
	private ImageView imageViewSearch;
	private Serial serial;//意向车型
	private String phone;
	private Customer customer;
	private SerialModel serialModelChoosed;//意向车款
	private SerialModel backbupSerialModelChoosed;//备选车款
	private Serial backupCarType;//备选车型
	private boolean hasValidated;
	private String originalPhone;//重复查询用
	String saleleadId;
	private String originalSerialModel;//原始车款
	int cityI,countyI;
	/**
	 * Set true in onResume and false in onPause. It stays null until the first onResume, so
	 * unboxing it before then throws.
	 */
	private Boolean isActivie;
	/**
	 * 城市为空时初始化城市和区县下拉框，默认不选中
	 */
	private void initCitySpinnerWhenCityIsNull(int i1) {
		// Shows the cities of province i1 with nothing selected. Counties are taken from that
		// province's first city, so the province must have at least one city or get(0) throws.
		CharSequence[] citys = new CharSequence[cities.get(i1).getChild().size()];
		for (int ii = 0; ii < cities.get(i1).getChild().size(); ii++) {
			citys[ii] = cities.get(i1).getChild().get(ii).getValue();
		}
		for (int j = 0; j < citys.length; j++) {
			city_spinner.setSelection(-1);
			cityI= -1;
		}
		CharSequence[] countys = new CharSequence[cities.get(i1)
				.getChild().get(0).getChild().size()];
		for (int j = 0; j < cities.get(i1).getChild()
				.get(0).getChild().size(); j++) {
			countys[j] = cities.get(i1).getChild().get(0)
					.getChild().get(j).getValue();
		}
		// Both indexes are -1 here, meaning no city or county is chosen yet.
		countyI=-1;
		select(county_spinner, county_adapter, countys);
		county_spinner.setSelection(-1);
		
	}
	/**
	 * Copies the chosen series and models onto customer. Nothing is written unless the intended
	 * series has a name, and customer must not be null.
	 */
	public void dealSerialAndSerailModeAndBackbupSerailMode(){
		XLog.d("dealSerialAndSerailModeAndBackbupSerailMode");
		if(serial!=null&&StringUtil.isNotEmpty(serial.getName())) {//意向车型不为空
			customer.setSerialId(serial.getId());
			customer.setSerial(serial.getName());
			if (serialModelChoosed!=null&&StringUtil.isNotEmpty(serialModelChoosed.getModel())) {//意向车款不为空
				XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serialModelChoosed.getSerialModelId="+serialModelChoosed.getSerialModelId()+","+serialModelChoosed.getModel());
				customer.setSerialModelId(serialModelChoosed.getSerialModelId());
				customer.setSerialModelName(serialModelChoosed.getModel());
				customer.setYearName(serialModelChoosed.getModel());
				// Stat is the series name, a space, then the model. For example, "A4L" and "2016款
				// 1.6T" give "A4L 2016款 1.6T".
				customer.setModelStat(serialModelChoosed.getSerialName() +" "+ serialModelChoosed.getModel());
			} else {
				// With no intended model, the model fields are cleared and the stat falls back to
				// the bare series name.
				XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serialModelChoosed=null");
				customer.setModelStat(serial.getName());
				customer.setYearName(null);
				customer.setSerialModelId(null);
				customer.setSerialModelName(null);
			}
			if(backbupSerialModelChoosed!=null&&StringUtil.isNotEmpty(backbupSerialModelChoosed.getModel())){//备选 车款不为空
				customer.setBackupSerialModelName(backbupSerialModelChoosed.getModel());
				customer.setBackupSerialModelId(backbupSerialModelChoosed.getSerialModelId());
				customer.setBackupModelStat(backbupSerialModelChoosed.getSerial()+" "+backbupSerialModelChoosed.getModel());
			}else {//备选车款为空
				customer.setBackupSerialModelName(null);
				customer.setBackupSerialModelId(null);
				if (backupCarType!=null&&StringUtil.isNotEmpty(backupCarType.getName())) {//备选车型不为空
					customer.setBackupCarType(backupCarType.getName());
					customer.setBackupCarTypeId(backupCarType.getId());
					customer.setBackupModelStat(backupCarType.getName());//带入customer的stat是意向车款和备选车型
				}
			} 
		}else {//意向车型为空
			if(serial!=null){
				XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serial.getName()=null");
			}else {
				XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serial=null");
			}
		} 
	}
	
	
	/**
	 * 设置选择车款的状态——可用或不可用
	 */
	private void setSerialModeCanChoosed(){
		//  车款显示可编辑状态--设置文字颜色、editBack、是否可选择、
		textViewSerialModel.setEnabled(true);//是否可选择
		if(serial!=null&&serial!=null&&serial.getHasModel()!=null&&serial.getHasModel()){//选了车型展示车款
			XLog.d("setSerialModeCanChoosed 1 serial.getHasModel="+serial.getHasModel());
			textViewSerialModelLable.setTextColor(getResources().getColor(R.color.side_bar)); //车款可用文字颜色
	}else {
		XLog.d("setSerialModeCanChoosed 2 serial="+ (serial==null?"null":(serial.getHasModel()==null?" hasModel is null":serial.getHasModel()) ));
		if(serial==null){
		}
		//车款不可用文字颜色
		textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
	}
	}
	/**
	 * 重点改是否可用的颜色
	 */
	private void setEditInfoSerialModeCanChoosed(){
		//  车款显示可编辑状态--设置文字颜色、editBack、是否可选择、
	textViewSerialModel.setEnabled(true);//是否可选择
	if(serial!=null&&serial!=null&&serial.getHasModel()!=null&&serial.getHasModel()){//选了车型展示车款
	XLog.d("setEditInfoSerialModeCanChoosed 1 serial.getHasModel="+serial.getHasModel());
	//车款可用文字颜色
	textViewSerialModelLable.setTextColor(getResources().getColor(R.color.side_bar));
	}else {
	XLog.d("setEditInfoSerialModeCanChoosed 2 serial="+ (serial==null?"null":(serial.getHasModel()==null?" hasModel is null":serial.getHasModel()) ));
	if(serial==null&&StringUtil.isNotEmpty(textViewSerial.getText().toString())){//如果没有获取到serial对象，就通过textview的值通过接口去获取
		getSerialModelBySerilaName(textViewSerial.getText().toString());
	}
	//车款可用文字颜色
	textViewSerialModelLable.setTextColor(getResources().getColor(R.color.side_bar));
	}
	}
	/**
	 * 分析车款
	 */
	private void analyModelStat(String md){
		if(StringUtil.isNotEmpty(md)&&md.split(" 20").length>1){
			originalSerialModel = "20"+md.split(" 20")[1];
			textViewSerialModel.setText(originalSerialModel);//只截取车款进行显示
			serialModelChoosed = SerialModelService.getInstance().getByName(originalSerialModel);//传过来的意向车款，也设置过去
		}else{
			// With no year marker, the model view and serialModelChoosed keep their current
			// values.
			originalSerialModel="";

		}
	}
	/**
	 * 通过车型获取车款列表
	 */
	private void getSerialModelBySerilaName(String serialName){
		// Asynchronous; the result is handled by SerialModelLoadCallback, not returned here.
		SerialRemoteService.getInstance().listModelBySerial(serialName, new SerialModelLoadCallback(serialName));//根据车型获取车款
	}

	@Override public void onResume() {
		super.onResume();
		isActivie=true;
	}

	@Override public void onPause() {
		super.onPause();
		isActivie=false;
	}

	/**
	 * 验证客户信息
	 */
	public void authenticationInfo(final int reasonJump){
		if (editTextName.getText().toString().trim().equals("")) {
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
		} else {
			editTextName.setBackgroundColor(Color.WHITE);
			String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));//原始手机号
			if (phone.length() < 6) {
				UIUtil.toastCenter("号码至少6位");
				editTextPhone.setBackgroundColor(Color.RED);
			} else {
				editTextPhone.setBackgroundColor(Color.WHITE);
				Customer searchCustomer= CustomerService.getInstance().getByPhoneOwn(phone, null);
				XLog.d("OO ~~CustomerFormFragment App.getUser().getId="+App.getUser_2().getId());
				// A new customer is blocked by any local match that has a creator. An existing
				// customer is blocked only by a match with a different id.
				if ((customer.getId()==null&&searchCustomer!=null&&(searchCustomer.getCreator() !=null&&searchCustomer.getCreator()!=null))||
						(customer.getId()!=null&&searchCustomer!=null&&searchCustomer.getId()!=null&&(customer.getId().intValue()!=searchCustomer.getId().intValue()))){//号码存在
					if (searchCustomer.getStatus().equals("有效客户")) {
							UIUtil.toastCenter((searchCustomer.getRoleName() == null?"":searchCustomer.getRoleName())+searchCustomer.getConsultant()+"的意向客户");
					}else if(searchCustomer.getStatus().equals("申请战败")){
							UIUtil.toastCenter((searchCustomer.getRoleName() == null?"":searchCustomer.getRoleName())+searchCustomer.getConsultant()+"的意向客户");
					}else if(searchCustomer.getStatus().equals("订车申请战败")){
							UIUtil.toastCenter((searchCustomer.getRoleName() == null?"":searchCustomer.getRoleName())+searchCustomer.getConsultant()+"的订车客户");
					}else{
								UIUtil.toastCenter((searchCustomer.getRoleName() == null?"":searchCustomer.getRoleName())+searchCustomer.getConsultant()+"的"+searchCustomer.getStatus());
					}
					editTextPhone.setBackgroundColor(Color.RED);
					imageViewSearch.setVisibility(View.VISIBLE);
				} else {
					// 符合要求，继续下一步
				editTextPhone.setBackgroundColor(Color.WHITE);
				imageViewSearch.setVisibility(View.GONE);
				//线索重复判断
				SaleLead saleLeadLocal = SaleLeadService.getInstance().getByPhoneOwn(phone);
				// A new lead is blocked by any local lead that has a user name.
				if (StringUtil.isEmpty(saleleadId)&&saleLeadLocal!=null&&saleLeadLocal.getUserName()!=null&&App.getUser_2()!=null){
					editTextPhone.setBackgroundColor(Color.RED);
					imageViewSearch.setVisibility(View.VISIBLE);
					String toast="";
					toast =  "顾问"+saleLeadLocal.getUserName()+"的线索";
					UIUtil.toastCenter(toast);
					return;
				}else{
					XLog.d("saleleadId==null:"+(StringUtil.isEmpty(saleleadId)?"空":saleleadId)+",originalPhone="+(originalPhone==null?"null":originalPhone+","));
					if (StringUtil.isNotEmpty(saleleadId)) {
						// When editing a lead, a local lead blocks only if its phone differs from
						// the phone the form was opened with.
						if(saleLeadLocal!=null&&originalPhone!=null&&!originalPhone.equals(saleLeadLocal.getPhone()) ){
							editTextPhone.setBackgroundColor(Color.RED);
							imageViewSearch.setVisibility(View.VISIBLE);
							String toast="";
							toast =  "顾问"+saleLeadLocal.getUserName()+"的线索";
							UIUtil.toastCenter(toast);
							return;
						}else{
							editTextPhone.setBackgroundColor(Color.WHITE);
							imageViewSearch.setVisibility(View.GONE);
						}
					}else{
						editTextPhone.setBackgroundColor(Color.WHITE);
						imageViewSearch.setVisibility(View.GONE);
					}
				}
				//从后台查重
				CustomerRemoteService.getInstance().query(phone,new AsyncCallBack<Response<CustomerDTO>>(){
					@Override
					public void onSuccess(Response<CustomerDTO> t) {
						super.onSuccess(t);
						// Set as soon as the server answers, before any duplicate checks, so it is
						// true even when the save is then refused.
						hasValidated = true;
						if (null != t&&t.getData()!=null) {//客户列表有
							Customer customerRemote = t.getData().toCustomer();
							// This flow skips every ownership check and saves right away.
							if (getFromFlag() != null&&getFromFlag().equals("ContinueToAddOrChangCar")) {//录入车型和继续意向的
								setCustomer(reasonJump);
								return;
							}

							XLog.d("ooooooooooopppppp");
							if(customerRemote.getType() != null&&"线索".equals(customerRemote.getType())){//如果是线索
								if (saleleadId == null
										|| (StringUtil.isNotEmpty(saleleadId) && !customerRemote.getConsultantId().equals(App.getUser_2().getId())&&(customerRemote.getHasUser()==null||!customerRemote.getHasUser()))
										|| (StringUtil.isNotEmpty(saleleadId) && !customerRemote.getConsultantId().equals(App.getUser_2().getId())&& customerRemote.getHasUserId() != null && customerRemote.getConsultantId().equals(customerRemote.getHasUserId()))
										|| (StringUtil.isNotEmpty(saleleadId)&&customerRemote.getHasUser()!=null&&customerRemote.getHasUser()&& StringUtil.isNotEmpty(customerRemote.getHasUserId())&&!customerRemote.getHasUserId().equals(App.getUser_2().getId()))) {
									XLog.d(("~~~~userId~~~~~" + App.getUser_2().getId()));
									String toast="";
									if (customerRemote.getHasUser()!=null&&customerRemote.getHasUser()) {
										toast = (customerRemote.getRoleName() == null?"":customerRemote.getRoleName()) +(customerRemote.getCreator() == null?"":customerRemote.getCreator())+ "的线索";
									}else {
										toast = (customerRemote.getRoleName() == null?"":customerRemote.getRoleName()) +
												(customerRemote.getConsultant() != null ? customerRemote.getConsultant() : (customerRemote.getCreator()==null?"":customerRemote.getCreator()))+ "的线索";
									}
									UIUtil.toastCenter(toast);
									editTextPhone.setBackgroundColor(Color.RED);
									imageViewSearch.setVisibility(View.VISIBLE);
									return;
								}
							}else {//客户
								// A remote customer with no consultant id passes and is saved.
								if (customerRemote.getConsultantId() != null) {
									if (!customerRemote.getConsultantId().equals(App.getUser_2().getId())) {
										String toast="";
										if(customerRemote.getStatus().equals("有效客户")){
											toast = (customerRemote.getRoleName() == null?"":customerRemote.getRoleName())  + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) +"的意向客户";

										}else if(customerRemote.getStatus().equals("申请战败")){
											toast = (customerRemote.getRoleName() == null?"":customerRemote.getRoleName())+(customerRemote.getConsultant()==null?"":customerRemote.getConsultant())+"的意向客户";

										}else if(customerRemote.getStatus().equals("订车申请战败")){
											toast = (customerRemote.getRoleName() == null?"":customerRemote.getRoleName())+(customerRemote.getConsultant()==null?"":customerRemote.getConsultant())+"的订车客户";
										}else{
											toast = (customerRemote.getRoleName() == null?"":customerRemote.getRoleName())+(customerRemote.getConsultant()==null?"":customerRemote.getConsultant())+"的"+customerRemote.getStatus();
										}
										UIUtil.toastCenter(toast);
										editTextPhone.setBackgroundColor(Color.RED);
										imageViewSearch.setVisibility(View.VISIBLE);
										return;
									} else {
										//意向客户中有这个号码就更新其数据
										if (customer.getRemoteId()==null){
											showDuplicateToast(customerRemote);
											return;
										}
									}
								}
							}
						} else {
							textViewOtherConsultant.setText("");
							textViewOtherConsultant.setVisibility(View.GONE);
							imageViewSearch.setVisibility(View.GONE);
						}
						setCustomer(reasonJump);

					}

					// Overwrites the local record with the server copy. The form is not saved
					// afterwards.
					private void showDuplicateToast(Customer customerRemote) {
						CustomerService.getInstance().save(customerRemote);
						UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
						editTextPhone.setBackgroundColor(Color.RED);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failed server query does not block the save. The customer is saved
						// with only the local checks done.
						setCustomer(reasonJump);
					}
				});
				}
				
			}
		}
	}
}

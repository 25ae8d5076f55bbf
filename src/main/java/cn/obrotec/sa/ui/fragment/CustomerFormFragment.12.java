package cn.obrotec.sa.ui.fragment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.base.ModelDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.SerialRemoteService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * This form keeps the chosen serial, model and backup model and writes them into the customer.
 */
@NBSInstrumented
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

    private Customer customer;
    private Serial serial;//选择的车系
    private SerialModel serialModelChoosed;//选择的年款车型
    private SerialModel backbupSerialModelChoosed;//选择的备选年款车型
    
	@InjectView(value = R.id.spinner_text_view_customer_form_new_info_fragment_city)
	private Spinner city_spinner;//市
    
	@InjectView(value = R.id.spinner_text_view_customer_form_new_info_fragment_county)
	private Spinner county_spinner;//区
	
	@InjectView(value = R.id.text_view_customer_form_new_info_fragment_serial)
	private TextView textViewSerial;//车系
	
	@InjectView(value = R.id.text_view_customer_form_new_info_fragment_serial_model)
	private TextView textViewSerialModel;//年款车型
	
	@InjectView(value = R.id.text_view_customer_form_new_info_fragment_serial_model_label)
	private TextView textViewSerialModelLable;//年款车型label
    
    private ArrayAdapter<CharSequence> county_adapter;
    
    List<CitiesDTO> cities;
    /**
     * cityI and countyI are -1 while nothing is selected.
     */
    int cityI;
    int countyI;

    /**
     * This is the fallback backup car type, used only when no backup model is chosen.
     */
    private Serial backupCarType;
	
	/**
	 * 复制客户信息（不含本地id）
	 */
	 public Customer resetCustomer(Customer customerSrc, Customer customerTgt) {
		 // The target argument is replaced by a new object, never filled in, so callers must use
		 // the return value. The local id is left null so the copy is not tied to the source row.
		 customerTgt = new Customer(
				 null,//id 
				 customerSrc.getRemoteId(),//客户远程ID 
				 customerSrc.getName(),//客户姓名 
				 customerSrc.getAge(),//年龄 
				 customerSrc.getPhone(),//电话 
				 customerSrc.getSex(),//性别
				 customerSrc.getJob(),//职业 
				 customerSrc.getConsultantId(),//销售顾问ID 
				 customerSrc.getConsultant(),//销售顾问 
				 customerSrc.getCarType(),//车型 
				 customerSrc.getSerialId(),//车系ID 
				 customerSrc.getWillingLevel(),//意向程度 
				 customerSrc.getReason(),
				 customerSrc.getOwnCar(),
				 customerSrc.getStatus(),//客户状态
				 customerSrc.getTryCar(),//试乘试驾情况 
				 customerSrc.getBudget(),//预算
				 customerSrc.getCompareCar(),
				 customerSrc.getReplace(),
				 customerSrc.getCreateReason(),//创建原因
				 customerSrc.getCreatedOn(),//创建时间 
				 customerSrc.getModifiedOn(),
				 customerSrc.getLatestContactOn(),//最近一次跟踪日期 
				 customerSrc.getLoseReason(),//丢失原因 
				 customerSrc.getCarNo(),//车牌号 
				 customerSrc.getPurchasedOn(),//签单日期 
				 customerSrc.getSaleName(),
				 customerSrc.getHistoryCount(),//历史跟踪次数 
				 customerSrc.getScheduleDate(),
				 customerSrc.getBuyType(),//购车类型 
				 customerSrc.getBuyOn(),//成交日期
				 customerSrc.getStatusOn(),//最近一次客户状态修改的日期 
				 customerSrc.getRemarkB(),
				 customerSrc.getRejectReason(),//拒绝原因 
				 customerSrc.getPhase(),//阶段
				 customerSrc.getLoseReasonRemark(),//流失原因备注 
				 customerSrc.getReplaceCarType(),//置换车型 
				 customerSrc.getCampaignId(),//车商活动id 
				 customerSrc.getReplaceBuyOn(),
				 customerSrc.getBirthday(),//生日 
				 customerSrc.getReplaceMileage(),//置换客户公里数 
				 customerSrc.getCreator(),//创建人 
				 customerSrc.getIsSync(),//是否同步
				 customerSrc.getOrderOn(),//开单日期
				 customerSrc.getColor(),//颜色
				 customerSrc.getDeposit(),//定金
				 customerSrc.getPayMode(),//支付方式 
				 customerSrc.getScheduleDeliveryOn(),//预计交车日期 
				 customerSrc.getIsInsureIn(),//是否我店投保 
				 customerSrc.getBuyPrice(),//成交价格
				 customerSrc.getPriceDiscount(),//降价幅度
				 customerSrc.getBuyPriceD(),
				 customerSrc.getPriceDiscountD(),
				 customerSrc.getVinNumber(),//VIN号
				 customerSrc.getEngineNo(),//发动机号 
				 customerSrc.getGift(),//赠礼 
				 customerSrc.getDecoration(),//装饰 
				 customerSrc.getOwnerName(),//客户的联系人姓名 
				 customerSrc.getOwnerPhone(),//客户的联系人电话 
				 customerSrc.getType(),
				 customerSrc.getUserId(),
				 customerSrc.getSaleEventId(),//客户所属的销售事件ID 
				 customerSrc.getIsCurrent(),
				 customerSrc.getIsDecorate(),
				 customerSrc.getLoseSubreason(),//流失原因二级原因 
				 customerSrc.getLoseSource(),
				 customerSrc.getProvince(),//省
				 customerSrc.getCity(),//市
				 customerSrc.getDistrict(),//区
				 customerSrc.getAddress(),//地址
				 customerSrc.getBackupPhone(),//备用电话
				 customerSrc.getWeixin(),//微信
				 customerSrc.getPrePayMode(),//预定支付方式
				 customerSrc.getPreOrder(),
				 customerSrc.getQuoteInfo(),//报价详情
				 customerSrc.getPromotion(),//优惠项目
				 customerSrc.getBackupCarType(),
				 customerSrc.getBackupCarTypeId(),
				 customerSrc.getAttention(),//关注
				 customerSrc.getClosingRatio(),//成交比率
				 customerSrc.getSaleleadId(),//线索ID
				 customerSrc.getOperator(),
				 customerSrc.getArrivedStatus(),//到店状态
				 customerSrc.getHasUser(),				 
				 customerSrc.getCreatedBy(),				 
				 customerSrc.getCreateSource(),				 
				 customerSrc.getOwnerType(),				 
				 customerSrc.getHasUserId(),
				 customerSrc.getLoadPeriod(),
				 customerSrc.getExpireOn(),
				 customerSrc.getIsLocalDeal(),
				 customerSrc.getMarketingCampaignName(),				 
				 customerSrc.getLoseReasonArr(),				 
				 customerSrc.getWillOrderNum(),//意向订单数量				
				 customerSrc.getRoleName(),				 
				 customerSrc.getCreatedOnStr(),				 
				 customerSrc.getNextContactOn(),				 			
				 customerSrc.getNameNum(),	
				 customerSrc.getCarTypeNum(),				 		
				 customerSrc.getBuyTypeNum(),
				 customerSrc.getModelStat(),				 
				 customerSrc.getSerial(),				 
				 customerSrc.getYearName(),				 
				 customerSrc.getBackupModelStat(),				 
				 
				 customerSrc.getSerialModelId(),			        
				 customerSrc.getSerialModelName(),					
				 customerSrc.getBackupSerialModelId(),		
				 customerSrc.getBackupSerialModelName(),	
				 customerSrc.getBuySerialModelId(),		
				 customerSrc.getBuySerialModelName(),		 
				 customerSrc.getBuyModelStat(),		
				 customerSrc.getOrderModelStat(),		
				 customerSrc.getIsSameLead(),
				 customerSrc.getArriveCount(),
				 customerSrc.getTagArray(),
				 customerSrc.getMergeSource(),
				 customerSrc.getSource1(),
				 customerSrc.getSource2()
				 );
		 return customerTgt;
	}
	
	/**
	 * 将选择的车系、年款车型和备选车型写入客户
	 */
	public void dealSerialAndSerailModeAndBackbupSerailMode() {
        XLog.d("dealSerialAndSerailModeAndBackbupSerailMode");	    
        // The customer is changed only when a serial with a non-empty name is chosen. Otherwise it
        // is left exactly as it was and the case is only logged.
        if (serial != null && StringUtil.isNotEmpty(serial.getName())) {
            customer.setSerialId(serial.getId());
            customer.setSerial(serial.getName());

            if (serialModelChoosed != null && StringUtil.isNotEmpty(serialModelChoosed.getModel())) {
                XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serialModelChoosed.getSerialModelId=" + serialModelChoosed.getSerialModelId() + "," + serialModelChoosed.getModel());
                customer.setSerialModelId(serialModelChoosed.getSerialModelId());
                customer.setSerialModelName(serialModelChoosed.getModel());

                customer.setYearName(serialModelChoosed.getModel());
                // This builds "serialName model", which analyModelStat later splits apart, so
                // changing the separator or the model's year prefix breaks that round trip.
                customer.setModelStat(serialModelChoosed.getSerialName() + " " + serialModelChoosed.getModel());
            } else {
                XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serialModelChoosed=null");
                // Without a chosen model, modelStat falls back to the serial name alone. The model
                // fields are cleared so a previous model does not stay on the customer.
                customer.setModelStat(serial.getName());
                customer.setYearName(null);
                customer.setSerialModelId(null);
                customer.setSerialModelName(null);
            }

            if (backbupSerialModelChoosed != null && StringUtil.isNotEmpty(backbupSerialModelChoosed.getModel())) {
            	customer.setBackupSerialModelName(backbupSerialModelChoosed.getModel());
            	customer.setBackupSerialModelId(backbupSerialModelChoosed.getSerialModelId());
            	// This combines the backup model's getSerial() with its model, while the main
            	// model above uses getSerialName().
            	customer.setBackupModelStat(backbupSerialModelChoosed.getSerial() + " " + backbupSerialModelChoosed.getModel()); 
            } else {
            	// The backup model fields are always cleared here. backupCarType is written only
            	// when it has a name; otherwise the customer keeps its existing backup car type
            	// and backupModelStat.
            	customer.setBackupSerialModelName(null);
            	customer.setBackupSerialModelId(null);

            	if (backupCarType != null && StringUtil.isNotEmpty(backupCarType.getName())){
            		 customer.setBackupCarType(backupCarType.getName());
            		 customer.setBackupCarTypeId(backupCarType.getId());
            		 customer.setBackupModelStat(backupCarType.getName());
            	}
            }

        } else if (serial != null) {
            XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serial.getName()=null");
        } else {
            XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serial=null");
        }
	}			
	
	/**
	 * 启用年款车型选择并设置其标签颜色
	 */
	private void setSerialModeCanChoosed(){
		// The model field is enabled whether or not the serial has models, and both branches give
		// the label the same color.
		textViewSerialModel.setEnabled(true);

        if (serial != null && serial != null && serial.getHasModel() != null && serial.getHasModel()) {
            XLog.d("setSerialModeCanChoosed 1 serial.getHasModel=" + (serial.getHasModel()));
            textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            XLog.d("setSerialModeCanChoosed 2 serial=" + (serial == null ? "null" : (serial.getHasModel() == null ? " hasModel is null" : serial.getHasModel())));
            if(serial == null){
                
            }
            textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));

        }		
	}
	
    private void setEditInfoSerialModeCanChoosed() {
        textViewSerialModel.setEnabled(true);
        if (serial != null && serial != null && serial.getHasModel() != null && serial.getHasModel()) {
            XLog.d("setEditInfoSerialModeCanChoosed 1 serial.getHasModel=" + (serial.getHasModel()));
            textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            XLog.d("setEditInfoSerialModeCanChoosed 2 serial=" + (serial == null ? "null" : (serial.getHasModel() == null ? " hasModel is null" : serial.getHasModel())));
            // This runs when editing with no Serial object but a serial name already shown. It
            // looks up that serial's models remotely, and the result arrives later through
            // SerialModelLoadCallback.
            if(serial == null){
                if (StringUtil.isNotEmpty(textViewSerial.getText().toString())) {
                	getSerialModelBySerilaName(textViewSerial.getText().toString());
                }
            }
            textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
        }       
    }    
    /**
     * Holds the year-model part parsed from modelStat, or "" when there is none.
     */
    private String originalSerialModel;

    private void analyModelStat(String modelStat) {

        // modelStat is split on " 20", so the model part must begin with a year such as "20xx".
        // For example "A 2015 B" splits into ["A", "15 B"], and the part after the first " 20"
        // gets "20" put back, giving "2015 B". If nothing matches, originalSerialModel becomes ""
        // and serialModelChoosed keeps its previous value.
        if (StringUtil.isNotEmpty(modelStat) && modelStat.split(" 20").length > 1) {
            originalSerialModel = "20" + modelStat.split(" 20")[1];//记录原始年款车型记录
            textViewSerialModel.setText(originalSerialModel);
            serialModelChoosed = SerialModelService.getInstance().getByName(originalSerialModel);
        } else {
            originalSerialModel = "";
        }
    }
	
    /**
     * 按车系名加载年款车型
     */
    private void getSerialModelBySerilaName(final String serialName) {
        SerialRemoteService.getInstance().listModelBySerial(serialName, new SerialModelLoadCallback(serialName));

    }

    class SerialModelLoadCallback extends AsyncCallBack<Response<String>> {
        private String serialName;

        public SerialModelLoadCallback(String name) {
            serialName = name;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            // The try covers only creating and starting the thread. The local-data fallback below
            // runs only if that fails, not if parsing inside run() throws.
            try {
                // Parsing runs on a new background thread, so setOriginalHasSerialModelOfSerial is
                // called from that thread, not the UI thread.
                new Thread(new Runnable() {
                    public void run() {
    
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);//后台操作
                        Gson gson = Constants.GSON_SDF;
                        Type type1 = new TypeToken<Page<ModelDTO>>() {
                        }.getType();
                        Page<ModelDTO> page = gson.fromJson(response.getData(), type1);
    
                        List<ModelDTO> models = page.getData();
                        if (models != null && models.size() > 0) {
                            setOriginalHasSerialModelOfSerial(true);//有车型
                        } else {
                            XLog.d("CustomerFormFragment SerialModelLoadCallback 年款车型为null 了");
                            setOriginalHasSerialModelOfSerial(false);//没有车型
                        }
                    }
                })
                        .start();
            } catch (Exception e) {
                XLog.d("CustomerFormFragment SerialModelLoadCallback=" + Log.getStackTraceString(e));
                List<SerialModel> itemSerialModelTmp = SerialModelService.getInstance().listBySerialName(serialName);
                if (itemSerialModelTmp != null && itemSerialModelTmp.size() > 0) {
                    setOriginalHasSerialModelOfSerial(true);//有车型
                } else {
                    setOriginalHasSerialModelOfSerial(false);//没有车型
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            //加载失败时使用本地数据
            List<SerialModel> itemSerialModelTmp = SerialModelService.getInstance().listBySerialName(serialName);
            if (itemSerialModelTmp != null && itemSerialModelTmp.size() > 0) {
                setOriginalHasSerialModelOfSerial(true);//有车型
            } else {
                setOriginalHasSerialModelOfSerial(false);//没有车型
            }
        }
    }	
	
    /**
     * 收到消息时调用 initBase()
     */
    class InitBaseHandler extends Handler {

        /**
         * This binds to the Looper of the thread that creates the handler, and that thread must
         * already have a Looper.
         */
        public InitBaseHandler() {

        }

        public InitBaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initBase();
        }

    }

    /**
     * 城市为空时初始化市、区选择器
     * @param i
     */
	private void initCitySpinnerWhenCityIsNull(int i){
        // Index i must be a valid position in cities, and that entry must have at least one child
        // city, because the county list is taken from child 0.
        CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
        for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
         citys[ii] = ((CitiesDTO) cities.get(i).getChild().get(ii)).getValue();
        }
        for (int j = 0; j < citys.length; j++) {
        	city_spinner.setSelection(-1);
        	cityI = -1;
           }
        
        // Counties come from the first city of province i, while the city spinner itself is left
        // with no selection.
        CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(i)
               .getChild().get(0)).getChild().size()];
            for (int iii = 0; iii < ((CitiesDTO) cities.get(i)
               .getChild().get(0)).getChild().size(); iii++) {
           countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(i)
                  .getChild().get(0)).getChild().get(iii)).getValue();
            }
            
       // An index of -1 marks that no city or county is selected.
       countyI = -1;
       select(county_spinner,county_adapter, countys);
       county_spinner.setSelection(-1);
	}
	
	@NBSInstrumented
	class LoadCitiesCallback extends AsyncCallBack<Response<String>> {

		public LoadCitiesCallback() {
		}

		@Override
		public void onSuccess(Response<String> response) {
			super.onSuccess(response);
			Gson gson = Constants.GSON_SDF;
			Type type1 = new TypeToken<Page<CitiesDTO>>(){}.getType();
			Page<CitiesDTO> page = gson.fromJson(response.getData(), type1);
			analyseCities(page.getData());
			// The page is cached as JSON under "sp_cities_info_key" after analyseCities and before
			// loadSpinner runs.
			PreferencesUtil.putString("sp_cities_info_key", new Gson().toJson(page));
            loadSpinner();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// On failure only the base handling runs, so the city data and spinners stay as they
			// were.
			super.onFailure(t, errorNo, strMsg);
		}
	}	

}

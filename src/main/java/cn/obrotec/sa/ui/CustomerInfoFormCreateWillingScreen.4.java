package cn.obrotec.sa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Profession;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.AgeGroupDTO;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.MarketingCampaignRemoteService;
import cn.obrotec.sa.remote.service.base.ProfessionRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.ProfessionService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements View.OnClickListener{

	@InjectView(R.id.text_view_customer_info_form_create_willing_serial)
	private TextView textViewSerial;
	
	@InjectView(R.id.text_view_customer_info_form_create_willing_serial_model)
	private TextView textViewSerialModel;

	@InjectView(R.id.text_view_customer_info_form_create_willing_marketing_campaign)
	private TextView textViewMarketingCampaign;

	@InjectView(R.id.text_view_customer_info_form_create_willing_backupCarType)
	private TextView textViewBackupCarType;

	@InjectView(R.id.text_view_customer_info_form_create_willing_create_reason)
	private TextView textViewCreateReason;

	private MarketingCampaign marketingCampaign;
	private Serial serial;
	private Serial backupCarType;
	private SerialModel serialModelChoosed;
	private SerialModel backbupSerialModelChoosed;
	private Customer customer;
	
	private String[] willingLevelNames = new String[0];
	private String[] ageGroupNames = new String[0];
	private String[] professionNames;
	List<CitiesDTO> cities;


	/**
	 * Any message it receives triggers a full initBase; the message content is ignored.
	 */
	class InitBaseHandler extends Handler {
		public InitBaseHandler() {
			super();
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
	 * Posts a single message to a new background HandlerThread, so initBase runs once and off the
	 * calling thread.
	 */
	@SuppressWarnings("HardCodedStringLiteral")
	public void initBaseHandler() {
		// 创建一个HandlerThread并启动它
		HandlerThread handlerThread = new HandlerThread("handlerThreadCustomerInfoFormCreateWilling");
		handlerThread.start();
		// 创建Handler使用HandlerThread的Looper对象
		InitBaseHandler handler = new InitBaseHandler(handlerThread.getLooper());
		// 使用handler异步执行所需任务
		Message msg = handler.obtainMessage();
		msg.sendToTarget();
	}

	@SuppressWarnings("HardCodedStringLiteral")
	private void initBase() {
		XLog.d("CustomerFormFragment initBase");
		WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

			@SuppressWarnings("HardCodedStringLiteral")
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				try {
					List<WillingLevelDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<WillingLevelDTO>>() {
					}.getType());
					if (list != null && list.size() > 0) {
						List<String> willingLevelNameList = new ArrayList<>();
						for (WillingLevelDTO willingLevelDTO : list) {
							if(StringUtil.isNotEmpty(willingLevelDTO.getGapDay())){
								// 去除下Java原生的.00
								int gapDayDotIndex = willingLevelDTO.getGapDay().lastIndexOf(".");
								if (gapDayDotIndex != -1) {
									willingLevelDTO.setGapDay(willingLevelDTO.getGapDay().substring(0, gapDayDotIndex));
								}
								if(StringUtil.isNotEmpty(willingLevelDTO.getTimes())){
									int timesDotIndex = willingLevelDTO.getTimes().lastIndexOf(".");
									if(timesDotIndex != -1){
										willingLevelDTO.setTimes(willingLevelDTO.getTimes().substring(0,timesDotIndex));
									}
								} else {
									willingLevelDTO.setTimes("");
								}

							}
							// Each level is saved locally so onFailure can rebuild the list from
							// the cache when the request fails.
							WillingLevelService.getInstance().save(willingLevelDTO.toWillingLevel());
							// Each entry reads as name, four spaces, then the description, or "- -
							// - -" when the description is empty.
							if(StringUtil.isNotEmpty(willingLevelDTO.getRepresent())){
								willingLevelNameList.add(willingLevelDTO.getName() + "    " + willingLevelDTO.getRepresent());
							} else {
								willingLevelNameList.add(willingLevelDTO.getName() + "    " + "- - - -");
							}
						}
						// willingLevelNames is replaced only for a non-empty result; otherwise it
						// keeps its previous value, an empty array at first.
						willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
					}
				} catch (Exception e) {
					XLog.e(Log.getStackTraceString(e));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Offline fallback. The cached levels are rebuilt into the same "name
				// description" format, using the push settings when the description is empty.
				List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
				if (list != null && list.size() > 0) {
					List<String> willingLevelNameList = new ArrayList();
					for (WillingLevel willingLevel : list) {
						if(StringUtil.isNotEmpty(willingLevel.getRepresent())){
							willingLevelNameList.add(willingLevel.getName() + "    " + willingLevel.getRepresent());
						} else if("O".equals(willingLevel.getName()) || "F".equals(willingLevel.getName())
								|| "O(订车)".equals(willingLevel.getName()) && StringUtil.isNotEmpty(willingLevel.getName())){
							// O、F级别不加入列表
						} else if(StringUtil.isNotEmpty(willingLevel.getGapDay())){
							StringBuilder levelMsgSb = new StringBuilder("");
							// A null first-retouch flag is shown as "no task pushed on the day the
							// card is created", the same as false.
							if(willingLevel.getFirstRetouch() != null){
								levelMsgSb.append(willingLevel.getName())
										.append("    ").append("每")
										.append(willingLevel.getGapDay()).append("天推送一次，")
										.append("共").append(willingLevel.getTimes()).append("次。")
										.append("建卡当天").append(willingLevel.getFirstRetouch() ? "推送任务" : "不推送任务");
							} else {

								levelMsgSb.append(willingLevel.getName())
										.append("    ").append("每")
										.append(willingLevel.getGapDay()).append("天推送一次，")
										.append("共").append(willingLevel.getTimes()).append("次。")
										.append("建卡当天不推送任务");
							}
							willingLevelNameList.add(levelMsgSb.toString());
						} else if(willingLevel.getFirstRetouch() != null){
							if(willingLevel.getFirstRetouch()){
								willingLevelNameList.add(willingLevel.getName() + "    " + "建卡当天推送任务");
							} else {
								willingLevelNameList.add(willingLevel.getName() + "    " + "——");
							}
						}
					}
					willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
				}
			}
		});

		AgeGroupRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<AgeGroupDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<AgeGroupDTO>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    List<String> ageGroupNameList = new ArrayList();
                    for (AgeGroupDTO ageGroupDTO : list) {
                        AgeGroupService.getInstance().save(ageGroupDTO.toAgeGroup());
                        ageGroupNameList.add(ageGroupDTO.getName());
                    }
                    // When the request fails, ageGroupNames keeps its previous value, an empty
                    // array at first.
                    ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });

		MarketingCampaignRemoteService.getInstance().getDefault(new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				Page<MarketingCampaignDTO> page = Constants.GSON_SDF.fromJson(response.getData(),
						new TypeToken<Page<MarketingCampaignDTO>>() {}.getType());
				// An empty page clears the campaign text, so the default check below sees it as
				// unset.
				if (page.getTotal() == 0) {
					textViewMarketingCampaign.setText("");
				}
				int cnt = 0;
				for (MarketingCampaignDTO marketingCampaignDTO: page.getData()) {
					MarketingCampaign marketingCampaign = marketingCampaignDTO.toMarketingCampaign();
					// cnt makes this local-store check run only for the first campaign. That
					// campaign is saved only when no campaign exists locally yet.
					if (cnt == 0) {
						if (MarketingCampaignService.getInstance().loadAll()!=null && MarketingCampaignService.getInstance().loadAll().size() == 0) {
							MarketingCampaignService.getInstance().save(marketingCampaign);//本地没有营销活动时保存第一条
						}
						cnt++;
					}
					// The default is applied only while the field is empty, so a campaign already
					// shown is not overwritten. The first default found wins.
					if (marketingCampaign.getIsDefault() && (textViewMarketingCampaign.getText()==null || "".equals(textViewMarketingCampaign.getText().toString()))) {
						customer.setCampaignId(marketingCampaign.getId());
                        textViewMarketingCampaign.setText(marketingCampaign.getName());
						textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
						// Only the success path records the campaign object; the offline fallback
						// below sets just the customer's campaign id and the text.
						setMarketingCampaign(marketingCampaign);

						break;
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				List<MarketingCampaign> list = MarketingCampaignService.getInstance().loadAll();
				if (list != null && list.size() > 0) {
					for (MarketingCampaign marketingCampaign : list) {
						if (marketingCampaign.getIsDefault() && (textViewMarketingCampaign.getText()==null || "".equals(textViewMarketingCampaign.getText().toString()))) {
							customer.setCampaignId(marketingCampaign.getId());
							textViewMarketingCampaign.setText(marketingCampaign.getName());
							textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
							break;
						}
					}
				}
			}
		});

		ProfessionRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				List<ProfessionDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<ProfessionDTO>>() {
				}.getType());
				if (list != null && list.size() > 0) {
					List<String> professionNameList = new ArrayList();
					for (ProfessionDTO professionDTO : list) {
						ProfessionService.getInstance().save(professionDTO.toProfession());
						professionNameList.add(professionDTO.getName());
					}
					// professionNames starts as null and stays null if neither the request nor the
					// local cache yields any names.
					professionNames = professionNameList.toArray(new String[professionNameList.size()]);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				List<Profession> list = ProfessionService.getInstance().loadAll();
				if (list != null && list.size() > 0) {
					List<String> professionNameList = new ArrayList();
					for (Profession profession : list) {
						professionNameList.add(profession.getName());
					}
					professionNames = professionNameList.toArray(new String[professionNameList.size()]);
				}
			}
		});
		
	}

	private void analyseCities(List<CitiesDTO> cities) {
		this.cities = cities;
	}

	private void setMarketingCampaign(MarketingCampaign marketingCampaign) {
		this.marketingCampaign = marketingCampaign;
	}

	@SuppressWarnings("HardCodedStringLiteral")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent is ignored for every request code.
		if (data != null) {
			switch (requestCode) {
				case 0: // 车系
					String serialId = data.getStringExtra("key_serial_id");

					if (serialId == null) {
						UIUtil.toastLong("车系选择失败");
						return;
					}
					serial = SerialService.getInstance().load(serialId);
					// The chosen model is cleared before the serial is checked, so a failed lookup
					// also drops the old model.
					serialModelChoosed = null;
					if (serial == null) {
						UIUtil.toastLong("车系选择失败");
						return;
					}
                    textViewSerial.setText(serial.getName());
					textViewSerial.setBackgroundColor(Color.WHITE);
                    // A new serial re-enables the model picker with an empty model, because a
                    // model from the previous serial no longer applies.
                    textViewSerialModel.setEnabled(true);
					textViewSerialModel.setText("");
					setSerialModeCanChoosed();
					XLog.d("CustomerFormFragment onActivityResult RESULT_CODE_SERIAL ~~~~~ ");
					break;
				case 5: // 车型
					String serialModelName = data.getStringExtra("key_serial_model_name");
					String serialModelId = data.getStringExtra("key_serial_model_id");
					if (serialModelId == null ) {
						UIUtil.toastLong("车型选择失败");
						return;
					}
					serialModelChoosed = SerialModelService.getInstance().load(serialModelId);
					textViewSerialModel.setText(serialModelName);
					textViewSerialModel.setTextColor( getResources().getColor(R.color.dark_black));
					break;
				case 999: // 客户来源
					String sourcereason = data.getStringExtra("sourcereason");
					String subsourcereason = data.getStringExtra("subsourcereason");
					if (sourcereason == null || subsourcereason == null) {
						UIUtil.toastLong("客户来源选择失败，请重试");
						return;
					}
					customer.setSource1(sourcereason);
					customer.setSource2(subsourcereason);
					customer.setMergeSource(sourcereason + "-" + subsourcereason);
					textViewCreateReason.setText(sourcereason + "-" + subsourcereason);
					break;
				case 10: // 营销活动
					String marketingCampaignId = data.getStringExtra("key_customer_campaign_id");
					if (marketingCampaignId == null) {
						UIUtil.toastLong( "营销活动选择失败");
						return;
					}
					this.marketingCampaign = MarketingCampaignService.getInstance().load(marketingCampaignId);
					if (this.marketingCampaign == null) {
						UIUtil.toastLong("营销活动选择失败");
						return;
					}
					// Choosing the campaign that is already set clears it, so selecting the same
					// entry again acts as a toggle.
					if (this.customer.getCampaignId() != null && this.customer.getCampaignId().equals(marketingCampaignId)) {
						customer.setCampaignId(null);
						textViewMarketingCampaign.setText("");
					} else {
						customer.setCampaignId(marketingCampaignId);
						textViewMarketingCampaign.setText(this.marketingCampaign.getName());
						textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
					}

					break;
				case 66: // 备用车型
					XLog.d("");
					String backupCarTypeId = data.getStringExtra("key_serial_id");
					if (backupCarTypeId == null) {
						UIUtil.toastLong("备用车型选择失败");
						return;
					}
					backupCarType = SerialService.getInstance().load(backupCarTypeId);
					// The backup model is reset on every backup pick and is reloaded only when the
					// result says a model was chosen.
					backbupSerialModelChoosed = null;
					if (backupCarType == null) {
						UIUtil.toastLong("备用车型选择失败");
						return;
					}
					// 如果选了具体车型，则动态更新
					boolean hasSerialModel = data.getBooleanExtra("key_has_serial_model", false);
					XLog.d("customerFormFragment RESULT_CODE_BACKUP_CAR_TYPE hasSerialModel=" + hasSerialModel);
					// With a model the field shows the model name; without one it shows the serial
					// name.
					if(hasSerialModel) {
						String serialModelIdBackup = data.getStringExtra("key_serial_model_id");
						backbupSerialModelChoosed = SerialModelService.getInstance().load(serialModelIdBackup);
						String serialModelNameBackup = data.getStringExtra("key_serial_model_name");
						XLog.d("customerFormFragment RESULT_CODE_BACKUP_CAR_TYPE serialModelIdBackup=" + serialModelIdBackup + ",serialModelNameBackup=" + serialModelNameBackup);
						data.getStringExtra("key_serial_model_color");
						textViewBackupCarType.setText(serialModelNameBackup);
					} else {
						textViewBackupCarType.setText(backupCarType.getName());
					}
					break;
				case 120:
					// 修改客户
					Customer nCustomer = (Customer) data.getSerializableExtra("customer");
					// A null customer in the result closes the screen. Otherwise the returned
					// customer replaces the one held here.
					if (nCustomer != null) {
						customer = nCustomer;
					} else {
						finish();
					}
					UIUtil.dismissLoadingDialog();
					break;
				case 220:
					Customer cnCustomer = (Customer) data.getSerializableExtra("customer");
					History cHistory = (History) data.getSerializableExtra("history");
					if (cnCustomer!= null) {
						updateCustomerSaveHistory(cHistory, "ContinueToAddOrChangCar");
					}
					UIUtil.dismissLoadingDialog();
					break;
                case 230:
                    Customer icnCustomer = (Customer) data.getSerializableExtra("customer");
                    History icHistory = (History) data.getSerializableExtra("history");
					save(icHistory);
                    break;
				default:
					break;
			}
		}
	}
}

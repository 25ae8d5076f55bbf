/*
 * Wraps the customer endpoints of the CRM backend for the Android client. The request methods
 * build either query Params or a Gson JsonObject body from Customer and History fields, send it
 * through AscHttp, and turn the string reply into a Response handed to the caller's AsyncCallBack.
 * On success the Response has state 200 and raw, parsed or no data. On failure the reply is read
 * as an ErrorDTO and reported with code 404, except where 103000 is passed through, or with a
 * fixed network message when that parse fails. uploadUnSync and batchAdd walk a customer list one
 * reply at a time, while sync and syncLong fetch deleted customers and remove them locally on a
 * background task. A static timestamp makes addCustomerWithHistory drop a call that comes within
 * 50 ms of the last one sent.
 */
package cn.obrotec.sa.remote.service.lead;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dto.ErrorDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.lead.DelCustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AscHttp;
import cn.obrotec.sa.util.http.AsyncCallBack;
import cn.obrotec.sa.util.http.Params;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Used through getInstance. The object holds no instance fields, so each call's state lives in its
 * arguments, the anonymous callbacks it creates and the static click timestamp.
 */
public class CustomerRemoteService {

	/**
	 * 分页查询客户列表
	 */
	public static final String QUERY_ALL = "https://crm.example/mobile/160523/acard/queryAll";
	/**
	 * 手机号查询详情
	 */
	public static final String QUERY = "https://crm.example/mobile/160411/acard/query/:phone";
	/**
	 * 根据车牌查询
	 */
	public static final String QUERY_CARNO = "https://crm.example/mobile/acard/querycarno";
	/**
	 * 根据手机号查询用户是否存在
	 */
	public static final String QUERY_USER_NAME = "https://crm.example/mobile/151118/user/exists";
	/**
	 * 根据客户id查询客户详情
	 */
	public static final String QUERY_BY_ID = "https://crm.example/mobile/160411/acard/querybyid/:id";
	/**
	 * The :sid segment is replaced in queryBySId with the caller's value, which that method
	 * requires to be non-null before building the URL.
	 */
	public static final String QUERY_BY_SID = "https://crm.example/mobile/160411/acard/querybysid/:sid";
	/** 新建客户 */
	public static final String ADD = "https://crm.example/mobile/acard/add";
	/** 修改客户信息 */
	public static final String UPDATE = "https://crm.example/mobile/acard/update/:id";
	/** 新建客户，同时提交跟进记录 */
	public static final String ADD_CUSTOMER_WITH_HISTORY = "https://crm.example/mobile/160411/acard/addall";
	/** 已存在客户提交客户信息和跟进记录 */
	public static final String UPDATE_CUSTOMER_WITH_ADD_HISTORY = "https://crm.example/mobile/acard/addallfromdeal";
	/**已删除客户查询*/
	public static final String QUERY_DEL_CUSTOMER = "https://crm.example/mobile/acard/querydelcustomers";
	/**标记*/  
	public static final String ATTENTION = "https://crm.example/back/data/mobile/acard/attention";
	/**按手机号查询是否可从成交添加*/
	public static final String CAN_ADD_FROM_DEAL = "https://crm.example/back/data/moblie/canAddFromDeal";
	/**验证VIN是否可以添加*/
	public static final String VALIDATE_VIN = "https://crm.example/back/data/mobile/validateVinNumber";
	/**筛选已被其它销售录入的手机号*/
	public static final String GET_HAS_CREATED_BY_Other_PHONE_ARRAY = "https://crm.example/mobile/getPhoneArray";
	
	/**
	 * Created lazily by getInstance and then kept for the life of the process.
	 */
	private static CustomerRemoteService instance;

	/**
	 * Reads the static field, so every instance sees the same value; addCustomerWithHistory
	 * compares the current time against it.
	 */
	public long getLastAddCustomerClickTime() {
		return lastAddCustomerClickTime;
	}

	/**
	 * Writes the static field through the class name, so the value is shared across instances.
	 * uploadUnSync sets it to 0 so that its next add is not dropped.
	 */
	public void setLastAddCustomerClickTime(long lastAddCustomerClickTime) {
		CustomerRemoteService.lastAddCustomerClickTime = lastAddCustomerClickTime;
	}

	/**
	 * Epoch milliseconds of the last addCustomerWithHistory request that passed the 50 ms check.
	 * It starts at 0, which lets the first call through.
	 */
	private static long lastAddCustomerClickTime = 0L;

	/**
	 * Lazy creation with no locking: the first caller builds the instance and later calls reuse
	 * it.
	 */
	public static CustomerRemoteService getInstance() {
		if (instance == null) {
			instance = new CustomerRemoteService();
		}
		return instance;
	}

	/**
	 * 分页查询客户列表，返回原始字符串
	 * 
	 * @param start
	 *            未使用
	 * @param limit
	 *            获取多少条记录
	 * @param q
	 *            查询条件
	 * @param status
	 *            客户状态筛选，为空则不传
	 * @param createdBy
	 *            查询范围，作为scope传递
	 */
	public void queryAll(int start, int limit, String q,
			final String status, int createdBy,  final AsyncCallBack<Response<String>> callBack) {
		// Only limit, status, q, scope and possibly fromTime are sent. limit and createdBy go out
		// as decimal strings, so limit 20 becomes "20".
		Params params = new Params();
		params.put("limit", "" + limit);
		// A null status adds no status parameter, which is how queryDefault asks for all statuses.
		if (status != null) {
			params.put("status", status);
		}
		if (q != null) {
			params.put("q", q);
		}
		params.put("scope", "" + createdBy);
		// timeL stays 0 unless status is the willing, booking or lose value. Each of those reads
		// its own preference key with default 0. The deal and retain branches, and any other
		// status, leave it at 0.
		Long timeL = 0L;
		try {
			if (status.equals("意向客户")) {
				timeL = PreferencesUtil.getLong("sp_customer_list_query_time_willing_key", 0l);
			} else if (status.equals("订车客户")) {
				timeL = PreferencesUtil.getLong("sp_customer_list_query_time_booking_key", 0l);
			} else if (status.equals("成交客户")) {
				// do nothing
			} else if (status.equals("保有客户")) {
				// do nothing
			} else if (status.equals("流失客户")) {
				timeL = PreferencesUtil.getLong("sp_customer_list_query_time_lose_key", 0l);
			}
			// Zero, whether from an unset preference key or a skipped branch, sends no fromTime.
			// Any other stored value is sent as its decimal string.
			if(timeL!= 0l ) {
				params.put("fromTime", ""+ timeL);
			}
		} catch (Exception e) {
			// Exceptions here are only printed and logged, and the request still goes out without
			// fromTime.
			e.printStackTrace();
			XLog.e(Log.getStackTraceString(e));
		}
		// Copies status into a final local so the anonymous callback below can refer to it.
		final String tmp = status;
		// GET with the parameters built above. Only the outer callback is notified, and only when
		// it is non-null.
		AscHttp.me().get(QUERY_ALL, params, new AsyncCallBack<String>() {
			// Forwards the start event so the caller can, for example, show progress before the
			// reply arrives.
			public void onStart() {
				if (callBack != null) {
					callBack.onStart();
				}
			}

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				
				if (StringUtil.isNotEmpty(tmp)) {
					
				}
				if (callBack != null) {
					try {
						// The body is passed on as the unparsed string with state 200. Callers
						// parse the page themselves.
						Response<String> response = new Response<String>();
						response.setData(res);
						response.setState(200);
						callBack.onSuccess(response);
					} catch (Exception e) {
						// Any exception while handing over the result is reported as code 400 with
						// the generic network message.
						callBack.onFailure(null, 400, "请检查网络连接");
						XLog.e(Log.getStackTraceString(e));
					}
				}
			}
			

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					if (callBack != null) {
						// The failure text is expected to be a JSON error object. Its message is
						// forwarded with code 404. If Gson cannot read it, or yields no object,
						// the catch below sends the generic network message with 404 instead.
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
								ErrorDTO.class);
						callBack.onFailure(null, 404, errorDTO.getMessage());
					}
				} catch (Exception e) {
					callBack.onFailure(null, 404, "请检查网络连接");
				}
			}
		});

	}

	/**
	 * 按手机号查询客户，未找到时返回state 404
	 * 
	 * @param phone
	 *            手机号
	 */
	public void query(String phone,
			final AsyncCallBack<Response<CustomerDTO>> callBack) {

		// The login token goes out as the auth query parameter. The phone number itself is placed
		// in the URL path.
		Params params = new Params();
		params.put("auth", App.getToken());
		// phone must be non-null, because String.replace throws on a null replacement before any
		// request is made.
		AscHttp.me().get(QUERY.replace(":phone", phone), params,
				new AsyncCallBack<String>() {
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}
					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						XLog.d("CustomerRemote.query("+phone+")->"+ res);
						try {
							if (callBack != null) {
								// Gson maps the body onto CustomerDTO using the shared
								// Constants.GSON_SDF instance, so its date format applies to any
								// date fields.
								CustomerDTO customerDTO = Constants.GSON_SDF.fromJson(res,
										CustomerDTO.class);
								Response<CustomerDTO> response = new Response<CustomerDTO>();
								response.setData(customerDTO);
								response.setState(200);
								callBack.onSuccess(response);
							}
						} catch (Exception e) {
							callBack.onFailure(null, 400, "请检查网络连接");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							if (callBack != null) {
								
								// The exact text "customer not found" is turned into a success
								// callback with state 404 and no data. Callers tell "absent" apart
								// from "request failed" by checking the state.
								if(strMsg.equals("customer not found")){
									Response<CustomerDTO> r = new Response<CustomerDTO>();
									r.setState(404);
									callBack.onSuccess(r);
									
								}else{
									// The error's status string is parsed as an int and used as
									// the code. A null or non-numeric status throws inside the try
									// and ends in the catch, which reports 404 with the network
									// message.
									ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(
											strMsg, ErrorDTO.class);
									callBack.onFailure(null, Integer.parseInt(errorDTO.getStatus()),
											errorDTO.getMessage());
								}
							}
						} catch (Exception e) {
							callBack.onFailure(null, 404, "请检查网络连接");
						}
					}

				});
	}

	/**
	 * 按手机号查询多个客户，返回原始字符串，未找到时返回state 404
	 * 
	 * @param phone
	 *            手机号
	 */
	public void queryMult(String phone,
			final AsyncCallBack<Response<String>> callBack) {

		// Same endpoint and auth as query. The extra mult=true parameter is sent and the reply is
		// passed on as a raw string rather than a single CustomerDTO.
		Params params = new Params();
		params.put("auth", App.getToken());
		params.put("mult", "true");
		AscHttp.me().get(QUERY.replace(":phone", phone), params,
				new AsyncCallBack<String>() {
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}
					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						try {
							if (callBack != null) {
								Response<String> response = new Response<String>();
								response.setData(res);
								response.setState(200);
								callBack.onSuccess(response);
							}
						} catch (Exception e) {
							callBack.onFailure(null, 400, "请检查网络连接");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							if (callBack != null) {
								// Same not-found handling as query: state 404 delivered through
								// onSuccess with no data.
								if(strMsg.equals("customer not found")){
									Response<String> r = new Response<String>();
									r.setState(404);
									callBack.onSuccess(r);
								}else{
									ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(
											strMsg, ErrorDTO.class);
									
									callBack.onFailure(null,  Integer.parseInt(errorDTO.getStatus()),
											errorDTO.getMessage());
								}
							}
						} catch (Exception e) {
							callBack.onFailure(null, 404, "请检查网络连接");
						}
					}

				});
	}
	
	/**
	 * 根据车牌号和销售事件id查询
	 * 
	 * @param carno 车牌
	 * @param saleeventid 销售事件id
	 */
	public void queryCarNo(final String carno,String saleeventid,
			final AsyncCallBack<Response<JsonObject>> callBack) {

		// String concatenation turns a null carno or saleeventid into the literal text "null"
		// rather than omitting the parameter.
		Params params = new Params();
		params.put("auth", App.getToken());
		params.put("carNo", "" + carno);
		params.put("saleEventId", ""+saleeventid);
		AscHttp.me().get(QUERY_CARNO, params,
				new AsyncCallBack<String>() {
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}
					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						XLog.d("CustomerRemote.queryCarNo("+carno+")->"+ res);
						if (callBack != null) {
							try {
								// The body must be a JSON object. An array or plain text throws
								// from getAsJsonObject and is reported as code 400.
								JsonObject jo = new JsonParser().parse(res)
									      .getAsJsonObject();
								Response<JsonObject> response = new Response<JsonObject>();
								response.setData(jo);
								response.setState(200);
								callBack.onSuccess(response);
							} catch (Exception e) {
								callBack.onFailure(null, 400, "请检查网络连接");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (callBack != null) {
							try {
								ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
										ErrorDTO.class);
								String status = errorDTO.getStatus();
								// Status 103000 is kept as the error code so callers can react to
								// it. Every other parsed error becomes 404.
								if(status!=null && status.equals("103000")){
									callBack.onFailure(null, 103000, errorDTO.getMessage());
								}else{
									callBack.onFailure(null, 404, errorDTO.getMessage());
								}
							} catch (Exception e) {
								callBack.onFailure(null, 404, "请检查网络连接");
							}
						}
					}

				});
	}
	
	
	/**
	 * 根据手机号查询用户是否存在
	 * 
	 * @param keyword 手机号
	 */
	public void queryUserName(final String keyword,
			final AsyncCallBack<Response<JsonObject>> callBack) {

		// As in queryCarNo, a null keyword is sent as the text "null".
		Params params = new Params();
		params.put("auth", App.getToken());
		params.put("phone", "" + keyword);
		AscHttp.me().get(QUERY_USER_NAME, params,
				new AsyncCallBack<String>() {
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}
					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						XLog.d("CustomerRemote.queryUserName("+keyword+")->"+ res);
						if (callBack != null) {
							try {
								// The raw JSON object is handed over untouched, so callers read
								// the existence flag from whatever keys the server returns.
								JsonObject jo = new JsonParser().parse(res)
									      .getAsJsonObject();
								Response<JsonObject> response = new Response<JsonObject>();
								response.setData(jo);
								response.setState(200);
								callBack.onSuccess(response);
							} catch (Exception e) {
								callBack.onFailure(null, 400, "请检查网络连接");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (callBack != null) {
							try {
								ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
										ErrorDTO.class);
								String status = errorDTO.getStatus();
								// Same 103000 passthrough as queryCarNo; all other errors map to
								// 404.
								if(status!=null && status.equals("103000")){
									callBack.onFailure(null, 103000, errorDTO.getMessage());
								}else{
									callBack.onFailure(null, 404, errorDTO.getMessage());
								}
							} catch (Exception e) {
								callBack.onFailure(null, 404, "请检查网络连接");
							}
						}
					}

				});
	}
	
	/**
	 * 不按状态筛选查询客户
	 */
	public void queryDefault(int start, int limit, String q, int createdBy,
			final AsyncCallBack<Response<String>> callBack) {
		XLog.d("queryDefault~");
		// Passing null status means no status filter and no fromTime. start is accepted here but
		// queryAll never sends it.
		queryAll(start, limit, q, null, createdBy, callBack);
	}

	/**
	 * The six status helpers differ only in the status string passed to queryAll. Willing, booking
	 * and lose can also add fromTime from their stored preference.
	 */
	public void queryWilling(int start, int limit, String q, int createdBy,
			final AsyncCallBack<Response<String>> callBack) {
		XLog.d("queryWilling~");
		queryAll(start, limit, q, "意向客户",  createdBy, callBack);
	}

	public void queryBooking(int start, int limit, String q, int createdBy,
			final AsyncCallBack<Response<String>> callBack) {
		queryAll(start, limit, q, "订车客户",  createdBy, callBack);
	}

	public void queryDeal(int start, int limit, String q, int createdBy,
			final AsyncCallBack<Response<String>> callBack) {
		queryAll(start, limit, q, "成交客户",  createdBy, callBack);
	}

	public void queryRetain(int start, int limit, String q, int createdBy,
			final AsyncCallBack<Response<String>> callBack) {
		queryAll(start, limit, q, "保有客户",  createdBy, callBack);
	}

	public void queryLose(int start, int limit, String q, int createdBy,
			final AsyncCallBack<Response<String>> callBack) {
		XLog.d("queryLose~");
		queryAll(start, limit, q, "流失客户", createdBy, callBack);
	}

	/**
	 * Sends the same status as queryWilling, so the request is identical to that one.
	 */
	public void queryTotal(int start, int limit, String q, int createdBy,
			final AsyncCallBack<Response<String>> callBack) {
		queryAll(start, limit, q, "意向客户", createdBy, callBack);
	}

	/**
	 * 通过客户id查询客户详情，未找到时返回state 404
	 * 
	 * @param id
	 *            客户id
	 */
	public void queryById(String id,
			final AsyncCallBack<Response<CustomerDTO>> callBack) {
		// No auth parameter here. The current epoch milliseconds go out as ts, so each request URL
		// differs from the previous one.
		Params params = new Params();
		params.put("ts", "" + new Date().getTime());
		// id must be non-null for the same String.replace reason as query.
		AscHttp.me().get(QUERY_BY_ID.replace(":id", id), params,
				new AsyncCallBack<String>() {
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}
					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						XLog.d("AAAAAADDDDDDDDDFFFFFFFFFFFGGGGGGGGGGGGGGGGGGG  queryById"+res);
						try {
							if (callBack != null) {
								CustomerDTO customerDTO = Constants.GSON_SDF.fromJson(res,
										CustomerDTO.class);
								Response<CustomerDTO> response = new Response<CustomerDTO>();
								response.setData(customerDTO);
								response.setState(200);
								callBack.onSuccess(response);
							}
						} catch (Exception e) {
							callBack.onFailure(null, 400, "请检查网络连接");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							if (callBack != null) {
								// Same not-found convention: a success callback with state 404 and
								// no data.
								if(strMsg.equals("customer not found")){
									Response<CustomerDTO> r = new Response<CustomerDTO>();
									r.setState(404);
									callBack.onSuccess(r);
								}else{
									ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(
											strMsg, ErrorDTO.class);
									// Unlike query, the error status is not parsed; every other
									// failure is reported as 404.
									callBack.onFailure(null, 404,errorDTO.getMessage());
								}
							}
						} catch (Exception e) {
							callBack.onFailure(null, 404, "请检查网络连接");
						}
					}
				});
	}

	/**
	 * 新建客户，成功时返回服务端的JSON结果
	 */
	public void add(Customer customer,
			final AsyncCallBack<Response<JsonObject>> callBack) {
		// Builds the body for a plain create. name, phone and sex are written even when null, and
		// Gson then stores a JSON null. Most other fields are added only when present.
		JsonObject jo = new JsonObject();
		jo.addProperty("name", customer.getName());
		if (customer.getAge() != null) {
			jo.addProperty("age", customer.getAge());
		}
		jo.addProperty("phone", customer.getPhone());
		jo.addProperty("sex", customer.getSex());

		// serialId is resolved in order: the customer's own serialId, then a Serial looked up by
		// car type through SerialService, else an empty string. The key is therefore always
		// present.
		if (customer.getSerialId() != null) {
			jo.addProperty("serialId", customer.getSerialId());
		} else if (customer.getCarType() != null) {
			Serial serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
			if(serial != null) {
				jo.addProperty("serialId", serial.getId());
			} else {
				jo.addProperty("serialId", "");
			}
		} else {
			jo.addProperty("serialId", "");
		}
		if (customer.getJob() != null) {
			jo.addProperty("job", customer.getJob());
		}
		if (customer.getWillingLevel() != null) {
			jo.addProperty("willingLevel", customer.getWillingLevel());
		}
		if (customer.getStatus() != null) {
			jo.addProperty("status", customer.getStatus());
		}
		// In this body the customer's reason goes under "reason"; addCustomerWithHistory and
		// updateCustomerWithAddHistory send it as "buyReason".
		if (customer.getReason() != null) {
			jo.addProperty("reason", customer.getReason());
		}
		if (customer.getOwnCar() != null) {
			jo.addProperty("ownCar", customer.getOwnCar());
		}
		if (customer.getTryCar() != null) {
			jo.addProperty("tryCar", customer.getTryCar());
		}
		if (customer.getBudget() != null) {
			jo.addProperty("budget", customer.getBudget());
		}
		if (customer.getCompareCar() != null) {
			jo.addProperty("compareCar", customer.getCompareCar());
		}
		if (customer.getReplace() != null) {
			jo.addProperty("replace", customer.getReplace());
		}
		if (customer.getCreateReason() != null) {
			jo.addProperty("createReason", customer.getCreateReason());
		}
		if (customer.getCarNo() != null) {
			jo.addProperty("carNo", customer.getCarNo());
		}
		if (customer.getPurchasedOn() != null) {

			// Dates go out as epoch milliseconds from Date.getTime().
			jo.addProperty("purchasedOn", customer.getPurchasedOn()
					.getTime());
		}
		// App.getLoginUser() must be non-null here. Unlike update(), this call has no guard.
		jo.addProperty("saleName", App.getLoginUser().getName());
		// The local remarkB field is sent under the key "remark".
		if (customer.getRemarkB() != null) {
			jo.addProperty("remark", customer.getRemarkB());

		}
		if (customer.getOwnerName() != null) {
			jo.addProperty("ownerName", customer.getOwnerName());
		}
		if (customer.getOwnerPhone() != null) {
			jo.addProperty("ownerPhone", customer.getOwnerPhone());
		}
		// A missing ownerType is only logged. The key is then absent from the body.
		if (customer.getOwnerType() != null) {
			jo.addProperty("ownerType", customer.getOwnerType());
		}else {
			XLog.d("~~~~1~~~CustomerRemoteService update~~~ ownerType==null");
		}
		if (customer.getProvince()!=null) {
			jo.addProperty("province", customer.getProvince());
		}
		if (customer.getCity() != null) {
			jo.addProperty("city", customer.getCity());
		}
		if (customer.getDistrict() != null) {
			jo.addProperty("district", customer.getDistrict());
		}
		if (customer.getAddress() != null) {
			jo.addProperty("address", customer.getAddress());
		}
		if (customer.getBackupPhone() != null) {
			jo.addProperty("backupPhone", customer.getBackupPhone());
		}
		if (customer.getWeixin() != null) {
			jo.addProperty("weixin", customer.getWeixin());
		}
		if (customer.getPrePayMode() != null) {
			jo.addProperty("prePayMode", customer.getPrePayMode());
		}
		if (customer.getPreOrder() != null) {
			jo.addProperty("preOrder", customer.getPreOrder());
		}
		if (customer.getQuoteInfo() != null) {
			jo.addProperty("quoteInfo", customer.getQuoteInfo());
		}
		if (customer.getPromotion() != null) {
			jo.addProperty("promotion", customer.getPromotion());
		}
		// Here the backup car type id is sent as "backupCarType". update and
		// addCustomerWithHistory send a backup id as "backupSerialId" instead.
		if (customer.getBackupCarTypeId() != null) {
			jo.addProperty("backupCarType", customer.getBackupCarTypeId());
		}
		// attention 标记
		if (customer.getAttention() != null){
			jo.addProperty("attention", customer.getAttention());
		}
		if (customer.getRoleName() != null) {
			jo.addProperty("roleName", customer.getRoleName());
		}
		if (customer.getSource1() !=null){
			jo.addProperty("source1",customer.getSource1());
		}
		if (customer.getSource2() !=null){
			jo.addProperty("source2",customer.getSource2());
		}
		// POST with the JSON body. batchAdd relies on this callback for each list element.
		AscHttp.me().post(ADD, jo, new AsyncCallBack<String>() {
			public void onStart() {
				if (callBack != null) {
					callBack.onStart();
				}
			}
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				try {
					if (callBack != null) {
						// The reply is parsed into a JsonObject; batchAdd later reads "_id" and
						// "eventId" from it. A non-object reply is reported as code 400.
						JsonObject jo = new JsonParser().parse(res)
							      .getAsJsonObject();
						Response<JsonObject> response = new Response<JsonObject>();
						response.setData(jo);
						response.setState(200);
						callBack.onSuccess(response);
					}
				} catch (Exception e) {
					callBack.onFailure(null, 400, "请检查网络连接");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				try {
					if (callBack != null) {
						ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
								ErrorDTO.class);
						String status = errorDTO.getStatus();
						// 103000 is passed through so batchAdd can delete the local copy of a
						// customer the server rejects. Other errors become 404.
						if(status!=null && status.equals("103000")){
							callBack.onFailure(null, 103000, errorDTO.getMessage());
						}else{
							callBack.onFailure(null, 404, errorDTO.getMessage());
						}
					}
				} catch (Exception e) {
					callBack.onFailure(null, 404, "请检查网络连接");
				}
			}
		});
	}

	/**
	 * 更新客户信息，没有远程id时不发请求
	 */
	public void update(Customer customer, String phone,
			final AsyncCallBack<Response<String>> callBack) {
		// Builds the body for an existing customer. The phone parameter is not read; the phone
		// comes from the customer.
		JsonObject jo = new JsonObject();
		jo.addProperty("name", customer.getName());
		if (customer.getAge() != null) {
			jo.addProperty("age", customer.getAge());
		}
		// Phone is sent only when non-empty, so an empty phone leaves the stored value as it is.
		if(!TextUtils.isEmpty(customer.getPhone())){
			jo.addProperty("phone", customer.getPhone());
		}
		jo.addProperty("sex", customer.getSex());
		// serialModelId takes priority over serialId. With neither, no serialId key is sent at
		// all, unlike add which sends an empty string.
		if (customer.getSerialModelId() != null) {
			jo.addProperty("serialId", customer.getSerialModelId());
		} else if (StringUtil.isNotEmpty(customer.getSerialId())) {
			jo.addProperty("serialId", customer.getSerialId());
		}
		if (customer.getJob() != null) {
			jo.addProperty("job", customer.getJob());
		}
		if (customer.getWillingLevel() != null) {
			jo.addProperty("willingLevel", customer.getWillingLevel());
		}
		if (customer.getStatus() != null) {
			jo.addProperty("status", customer.getStatus());
		}
		if (customer.getReason() != null) {
			jo.addProperty("reason", customer.getReason());
		}
		if (customer.getOwnCar() != null) {
			jo.addProperty("ownCar", customer.getOwnCar());
		}
		if (customer.getTryCar() != null) {
			jo.addProperty("tryCar", customer.getTryCar());
		}
		if (customer.getBudget() != null) {
			jo.addProperty("budget", customer.getBudget());
		}
		if (customer.getCompareCar() != null) {
			jo.addProperty("compareCar", customer.getCompareCar());
		}
		if (customer.getReplace() != null) {
			jo.addProperty("replace", customer.getReplace());
		}
		if (customer.getCreateReason() != null) {
			jo.addProperty("createReason", customer.getCreateReason());
		}
		if (customer.getCarNo() != null) {
			jo.addProperty("carNo", customer.getCarNo());
		}
		if (customer.getPurchasedOn() != null) {
			jo.addProperty("purchasedOn", customer.getPurchasedOn()
					.getTime());
		}
		// Reading the login user is wrapped in try, so a missing user only prints a trace and
		// leaves saleName out.
		try {
			if(App.getLoginUser().getName() != null) {
				jo.addProperty("saleName", App.getLoginUser().getName());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		if (customer.getRemarkB() != null) {
			jo.addProperty("remark", customer.getRemarkB());
		}
		if (customer.getBirthday() != null) {
			jo.addProperty("birthday",
					customer.getBirthday().getTime());
		}
		if (customer.getReplaceCarType() != null) {
			jo.addProperty("replaceCarType", customer.getReplaceCarType());
		}
		if (customer.getReplaceBuyOn() != null) {
			jo.addProperty("replaceBuyOn", customer
					.getReplaceBuyOn().getTime());
		}
		if (customer.getReplaceMileage() != null) {
			jo.addProperty("replaceMileage", customer.getReplaceMileage());
		}
		// A null campaignId is sent as an empty string rather than omitted.
		if (customer.getCampaignId() != null) {
			jo.addProperty("campaignId", customer.getCampaignId());
		}else{
			jo.addProperty("campaignId", "");
		}
		if(customer.getOwnerName()!=null){
			jo.addProperty("ownerName", customer.getOwnerName());
		}
		if(customer.getOwnerType()!=null){
			jo.addProperty("ownerType", customer.getOwnerType());
		}else {
			XLog.d("~~~~2~~~CustomerRemoteService update~~~ ownerType==null");
		}
		if(customer.getOwnerPhone()!=null){
			jo.addProperty("ownerPhone", customer.getOwnerPhone());
		}
		if(customer.getSaleEventId()!=null){
			jo.addProperty("saleEventId", customer.getSaleEventId());
		}
		if (customer.getProvince()!=null) {
			jo.addProperty("province", customer.getProvince());
		}
		if (customer.getCity() != null) {
			jo.addProperty("city", customer.getCity());
		}
		if (customer.getDistrict() != null) {
			jo.addProperty("district", customer.getDistrict());
		}
		if (customer.getAddress() != null) {
			jo.addProperty("address", customer.getAddress());
		}
		if (customer.getBackupPhone() != null) {
			jo.addProperty("backupPhone", customer.getBackupPhone());
		}
		if (customer.getWeixin() != null) {
			jo.addProperty("weixin", customer.getWeixin());
		}
		if (customer.getPrePayMode() != null) {
			jo.addProperty("prePayMode", customer.getPrePayMode());
		}
		if (customer.getPreOrder() != null) {
			jo.addProperty("preOrder", customer.getPreOrder());
		}
		if (customer.getQuoteInfo() != null) {
			jo.addProperty("quoteInfo", customer.getQuoteInfo());
		}
		if (customer.getPromotion() != null) {
			jo.addProperty("promotion", customer.getPromotion());
		}
		// The backup id prefers backupSerialModelId, then backupCarTypeId. Empty strings count as
		// absent for both.
		if(StringUtil.isNotEmpty(customer.getBackupSerialModelId())) {
			jo.addProperty("backupSerialId", customer.getBackupSerialModelId());
		} else if (StringUtil.isNotEmpty(customer.getBackupCarTypeId())) {
			jo.addProperty("backupSerialId", customer.getBackupCarTypeId());
		}
		if (customer.getAttention() != null){
			jo.addProperty("attention", customer.getAttention());
		}

		if (customer.getSource1() !=null){
			jo.addProperty("source1",customer.getSource1());
		}
		if (customer.getSource2() !=null){
			jo.addProperty("source2",customer.getSource2());
		}
		// Without a remote id the method returns after building the body and never calls the
		// callback. uploadUnSync only reaches this method when a remote id exists.
		if (customer.getRemoteId() == null) {
			return;
		}
		// The remote id is appended with + "" so any type yields its string form in the path.
		AscHttp.me().post(
				UPDATE.replace(":id", customer
						.getRemoteId() + ""), jo,
				new AsyncCallBack<String>() {
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (callBack != null) {
						
							// The reply body is ignored. Callers get state 200 with no data.
							Response<String> response = new Response<String>();
							response.setState(200);
							callBack.onSuccess(response);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							if (callBack != null) {
								// Every parsed error becomes 404, so 103000 is not passed through
								// here. The 103000 branch in uploadUnSync's update path can
								// therefore not be reached from this method.
								ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(
										strMsg, ErrorDTO.class);
								callBack.onFailure(null, 404,
										errorDTO.getMessage());
							}
						} catch (Exception e) {
							callBack.onFailure(null, 404, "请检查网络连接");
						}
					}

				});
	}

	/**
	 * 新建客户，同时提交跟进记录；与上次请求间隔不足50毫秒时不发请求
	 * 
	 * @param customer
	 * @param history
	 * @param saleLeadId 销售线索id
	 * @param introducerId 介绍人id
	 * @param callBack
	 */
	public void addCustomerWithHistory(Customer customer, History history,
			String saleLeadId, String introducerId, final AsyncCallBack<Response<JsonObject>> callBack) {
		// Builds one body holding both customer and follow-up fields for the combined create
		// endpoint. Later writes to the same key replace earlier ones, which several history
		// fields below rely on.
		JsonObject jo = new JsonObject();
		jo.addProperty("name", customer.getName());
		if (customer.getAge() != null) {
			jo.addProperty("age", customer.getAge());
		}
		jo.addProperty("phone", customer.getPhone());
		jo.addProperty("sex", customer.getSex());
		// Same serialId preference as update. It can be overwritten further down by the deal
		// serial.
		if (customer.getSerialModelId() != null) {
			jo.addProperty("serialId", customer.getSerialModelId());
		} else if (StringUtil.isNotEmpty(customer.getSerialId())) {
			jo.addProperty("serialId", customer.getSerialId());
		}
		// Willing levels "O", "O(订车)" and "F" are left out of the body; any other non-null level
		// is sent.
		if (customer.getWillingLevel() != null && 
				!customer.getWillingLevel().equals("O")
				&& !customer.getWillingLevel().equals("O(订车)")
				&& !customer.getWillingLevel().equals("F")) {
			jo.addProperty("willingLevel", customer.getWillingLevel());
		}
		if (customer.getStatus() != null) {
			jo.addProperty("status", customer.getStatus());
		}
		if (customer.getJob() != null) {
			jo.addProperty("job", customer.getJob());
		}
		// The customer's reason is sent as "buyReason", leaving "reason" for the history's reason
		// further down.
		if (customer.getReason() != null) {
			jo.addProperty("buyReason", customer.getReason());
		}
		if (customer.getOwnCar() != null) {
			jo.addProperty("ownCar", customer.getOwnCar());
		}
		if (customer.getTryCar() != null) {
			jo.addProperty("tryCar", customer.getTryCar());
		}
		if (customer.getBudget() != null) {
			jo.addProperty("budget", customer.getBudget());
		}
		if (customer.getCompareCar() != null) {
			jo.addProperty("compareCar", customer.getCompareCar());
		}
		if (customer.getReplace() != null) {
			jo.addProperty("replace", customer.getReplace());
		}
		if (customer.getCreateReason() != null) {
			jo.addProperty("createReason", customer.getCreateReason());
		}
		if (customer.getCarNo() != null) {
			jo.addProperty("carNo", customer.getCarNo());
		}
		if (customer.getPurchasedOn() != null) {
			jo.addProperty("purchasedOn", customer.getPurchasedOn()
					.getTime());
		}
		// saleName is added only when a user is logged in, unlike add where the call is unguarded.
		if (App.getLoginUser() != null) {
			jo.addProperty("saleName", App.getLoginUser().getName());
		}
		if (customer.getRemarkB() != null) {
			jo.addProperty("remark", customer.getRemarkB());
		}
		if (customer.getBirthday() != null) {
			jo.addProperty("birthday",
					customer.getBirthday().getTime());
		}
		if (customer.getReplaceCarType() != null) {
			jo.addProperty("replaceCarType", customer.getReplaceCarType());
		}
		if (customer.getReplaceBuyOn() != null) {
			jo.addProperty("replaceBuyOn", customer
					.getReplaceBuyOn().getTime());
		}
		if (customer.getReplaceMileage() != null) {
			jo.addProperty("replaceMileage", customer.getReplaceMileage());
		}
		if (customer.getCampaignId() != null) {
			jo.addProperty("campaignId", customer.getCampaignId());
		}
		if(customer.getOwnerName()!=null){
			jo.addProperty("ownerName", customer.getOwnerName());
		}
		if(customer.getOwnerPhone()!=null){
			jo.addProperty("ownerPhone", customer.getOwnerPhone());
		}
		if (customer.getProvince()!=null) {
			jo.addProperty("province", customer.getProvince());
		}
		if (customer.getCity() != null) {
			jo.addProperty("city", customer.getCity());
		}
		if (customer.getDistrict() != null) {
			jo.addProperty("district", customer.getDistrict());
		}
		if (customer.getAddress() != null) {
			jo.addProperty("address", customer.getAddress());
		}
		
		if (customer.getBackupPhone() != null) {
			jo.addProperty("backupPhone", customer.getBackupPhone());
		}
		if (customer.getWeixin() != null) {
			jo.addProperty("weixin", customer.getWeixin());
		}
		if (customer.getPrePayMode() != null) {
			jo.addProperty("prePayMode", customer.getPrePayMode());
		}
		if (customer.getPreOrder() != null) {
			jo.addProperty("preOrder", customer.getPreOrder());
		}
		if (customer.getQuoteInfo() != null) {
			jo.addProperty("quoteInfo", customer.getQuoteInfo());
		}
		if (customer.getPromotion() != null) {
			jo.addProperty("promotion", customer.getPromotion());
		}
		if(StringUtil.isNotEmpty(customer.getBackupSerialModelId())) {
			jo.addProperty("backupSerialId", customer.getBackupSerialModelId());
		} else if (StringUtil.isNotEmpty(customer.getBackupCarTypeId())) {
			jo.addProperty("backupSerialId", customer.getBackupCarTypeId());
		}
		if (customer.getAttention() != null){
			jo.addProperty("attention", customer.getAttention());
		}
		if (customer.getSource1() !=null){
			jo.addProperty("source1", customer.getSource1());
		}
		if (customer.getSource2() !=null){
			jo.addProperty("source2",customer.getSource2());
		}
		// From here the follow-up record's fields are added; time fields are epoch milliseconds.
		if (history.getArriveOn() != null) {
			jo.addProperty("arriveOn",history.getArriveOn().getTime());
		}
		if (history.getLeaveOn() != null) {
			jo.addProperty("leaveOn",history.getLeaveOn().getTime());
		}
		if (history.getContactOn() != null) {
			jo.addProperty("contactOn",history.getContactOn().getTime());
		}
		if (history.getUserPhone() != null) {
			jo.addProperty("userPhone", history.getUserPhone());
		}
		// Both "duration" and "voiceRecord" get the voice record's duration, and only when the id,
		// the record and its duration are all present.
		if (history.getVoiceRecordId() != null
				&& history.getVoiceRecord() != null
				&& history.getVoiceRecord().getDuration() != null) {
			jo.addProperty("duration", history.getVoiceRecord()
					.getDuration());
			jo.addProperty("voiceRecord", history.getVoiceRecord()
					.getDuration());
		}
		if (history.getDescription() != null) {
			// An empty description is sent as a single space; null is omitted.
			jo.addProperty("description", "".equals(history.getDescription())?" ":history.getDescription());
		}

		if (history.getReason() != null) {
			jo.addProperty("reason", history.getReason());
		}

		if (history.getRetouchOn() != null) {
			jo.addProperty("retouchOn", history.getRetouchOn().getTime());
		}
		if (history.getShopVisitOn() != null) {
			jo.addProperty("shopVisitOn",
					history.getShopVisitOn().getTime());
		}
		// The tried serial id goes out under "drovenCarType".
		if (history.getTrySerialId() != null) {
			jo.addProperty("drovenCarType", history.getTrySerialId());
		}
		if (history.getStages() != null) {
			jo.addProperty("phase", history.getStages());
		}
		// Comma-separated labels become a JSON array; "a,b" gives ["a","b"]. An empty string gives
		// [""], and trailing empty parts are dropped by split, so "a,b," also gives ["a","b"].
		JsonArray array = new JsonArray();
		if (history.getStageLabels() != null) {
			String[] labels = history.getStageLabels().split(",");
			for (String lalbes : labels) {
				JsonPrimitive element = new JsonPrimitive(lalbes);
				array.add(element);
			}
			jo.add("phaseTag", array);
		}
		//图片
		JsonArray array1 = new JsonArray();
		if(history.getImages()!=null) {
			String[] imgs = history.getImages().split(",");
			for (String img : imgs) {
				JsonPrimitive element = new JsonPrimitive(img);
				array1.add(element);
			}
			jo.add("photo",array1);
		}
		if (saleLeadId != null) { //销售线索id
			jo.addProperty("saleLeadId", saleLeadId);
		}
		if (introducerId != null) {
			jo.addProperty("introducer", introducerId);
		}
		if (history.getIsDeal() != null) {
			jo.addProperty("isDeal",history.getIsDeal());
		}
		if (history.getIsOrder() != null) {
			jo.addProperty("isOrder", history.getIsOrder());
		}
		if (history.getColor() != null) {
			jo.addProperty("color", history.getColor());
		}
		if (history.getDeposit() != null) {
			jo.addProperty("deposit", history.getDeposit());
		}
		if (history.getPayMode() != null) {
			jo.addProperty("payMode", history.getPayMode());
		}
		if (history.getScheduleDeliveryOn() != null) {
			jo.addProperty("scheduleDeliveryOn", history.getScheduleDeliveryOn().getTime());
		}
		if(history.getBuyPriceD() != null) {
			jo.addProperty("buyPrice", history.getBuyPriceD());
		}
		if(history.getPriceDiscountD() != null) {
			jo.addProperty("priceDiscount", history.getPriceDiscountD());
		}
		// A history car number overwrites the customer's carNo written earlier, because
		// addProperty replaces an existing key.
		if(history.getCarNo() != null) {
			jo.addProperty("carNo", history.getCarNo());
		}
		if(history.getEngineNo() != null) {
			jo.addProperty("engineNo", history.getEngineNo());
		}
		if(history.getIsInsureIn() != null) {
			jo.addProperty("isInsureIn", history.getIsInsureIn());
		}
		if(history.getGift() != null) {
			jo.addProperty("gift", history.getGift());
		}
		if(history.getDecoration() != null) {
			jo.addProperty("decoration", history.getDecoration());
		}
		if(history.getCallOn() != null) {
			jo.addProperty("callOn", history.getCallOn().getTime());
		}
		// A call duration overwrites the "duration" set from the voice record above.
		if(history.getCallDuration() != null) {
			jo.addProperty("duration", history.getCallDuration());
		}
		if (history.getIsManual() != null) {
			jo.addProperty("isManual", history.getIsManual());
		}
		// 成交车型覆盖 serialId
		try{
			// A deal serial replaces the serialId chosen earlier: deal serial model id first, then
			// the deal serial's id. Exceptions here only print a trace and keep the earlier value.
			if(StringUtil.isNotEmpty(history.getDealSerialModelId())) {
				jo.addProperty("serialId", history.getDealSerialModelId());
			} else if(history.getDealSerial() != null) {
				jo.addProperty("serialId", history.getDealSerial().getId());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if (history.getIsDecorate() != null) {
			jo.addProperty("isDecorate", history.getIsDecorate());
		}
		// loadPeriod is always present, as an empty string when the history has none. The new
		// History that uploadUnSync passes ends up sending just this key.
		if (history.getLoadPeriod()!=null){
			jo.addProperty("loadPeriod", history.getLoadPeriod());
		}else{
			jo.addProperty("loadPeriod", "");
		}
		if (history.getExpireOn()!=null){
			jo.addProperty("expireOn", history.getExpireOn().getTime());
		}
		// VIN 转成大写
		if(history.getVinNumber()!=null) {
			jo.addProperty("vinNumber",history.getVinNumber().toUpperCase());
		}
		XLog.d("DDDDDDDDDDDDDDDDDDFFFFFFFFFFFFFFFFF " + jo.toString());
		// Example: last stamp 1000 and now 1030 gives 30, which is less than 50, so nothing is
		// sent and the callback is never called. At 1060 the gap is 60 and the request goes out.
		Date date = new Date();
		if(date.getTime() - getLastAddCustomerClickTime() < 50) {
			XLog.d("/mobile/160411/acard/addall 请求时间过短，视为异常请求 观察");
		} else {
			// The stamp is stored before posting, so a second call arriving while this request is
			// still in flight is also measured against it.
			setLastAddCustomerClickTime(new Date().getTime());
			XLog.d("/mobile/160411/acard/addall 请求正常，观察");
			AscHttp.me().post(
					ADD_CUSTOMER_WITH_HISTORY, jo,
					new AsyncCallBack<String>() {
						public void onStart() {
							if (callBack != null) {
								callBack.onStart();
							}
						}

						@Override
						public void onSuccess(String res) {
							super.onSuccess(res);
							if (callBack != null) {
								try {
									JsonObject jo = new JsonParser().parse(res)
										      .getAsJsonObject();
									Response<JsonObject> response = new Response<JsonObject>();
									response.setData(jo);
									// A "toastMsg" in the reply is copied into the Response
									// message for the caller to show.
									if(jo.get("toastMsg")!= null) {
										response.setMessage(jo.get("toastMsg").getAsString());
									}
									response.setState(200);
									callBack.onSuccess(response);
								} catch (Exception e) {
									callBack.onFailure(null, 400, "请检查网络连接");
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
											  String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							try {
								if (callBack != null) {
									ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
											ErrorDTO.class);
									// Status 103000 is passed through; every other failure is
									// reported as 404.
									String status = errorDTO.getStatus();
									callBack.onFailure(null, status != null && status.equals("103000") ? 103000 : 404,
											errorDTO.getMessage());
								}
							} catch (Exception e) {
								callBack.onFailure(null, 404, "请检查网络连接");
							}
						}
					});
		}
	}

	/**
	 * 上传未同步的客户
	 */
	public void uploadUnSync(final AsyncCallBack<Response<SyncResponse>> callBack){
		// Takes the local unsynced customers from CustomerService. An empty or null list is
		// answered at once with state 200, a message and null data; otherwise the private overload
		// walks the list. callBack must be non-null on both paths.
		List<Customer> unSyncList = CustomerService.getInstance().listUnSync();
		final List<Customer> existPhoneCustomerList = new ArrayList<Customer>();
		if(unSyncList != null && unSyncList.size() != 0) {
			uploadUnSync(unSyncList, callBack, 0, existPhoneCustomerList);
		} else {
			Response<SyncResponse> response = new Response<SyncResponse>();
			response.setState(200);
			response.setMessage("无需要同步的数据");
			response.setData(null);
			callBack.onSuccess(response);
		}
	}
	/**
	 * Result of a sync pass. successQuantity counts only customers created on the server.
	 * existPhoneList holds those rejected with 103000 on create. It is an inner class, so it is
	 * created from inside this service.
	 */
	public class SyncResponse {
		private int successQuantity;
		private List<Customer> existPhoneList;
		public int getSuccessQuantity() {
			return successQuantity;
		}
		public void setSuccessQuantity(int successQuantity) {
			this.successQuantity = successQuantity;
		}
		public List<Customer> getExistPhoneList() {
			return existPhoneList;
		}
		public void setExistPhoneList(List<Customer> existPhoneList) {
			this.existPhoneList = existPhoneList;
		}
		
	}
	/**
	 * 逐个上传未同步的客户：无远程id的新建，有远程id的更新
	 */
	private void uploadUnSync(final List<Customer> customerList, 
			final AsyncCallBack<Response<SyncResponse>> callBack, 
			final int successQuantity, 
			final List<Customer> existPhoneCustomerList) {
		// Base case: reports the accumulated count and list with state 200. Each recursive step
		// removes one element, so the list given by listUnSync ends up empty.
		if(customerList == null || customerList.size() == 0) {
			Response<SyncResponse> response = new Response<SyncResponse>();
			response.setState(200);
			response.setMessage("同步结束");
			SyncResponse res = new SyncResponse();
			res.setSuccessQuantity(successQuantity);
			res.setExistPhoneList(existPhoneCustomerList);
			response.setData(res);
			callBack.onSuccess(response);
		}else {

			// Always handles the head of the list. The next call starts only from this customer's
			// reply, so requests run strictly one after another.
			final Customer customer = customerList.get(0);
			
			if(customer.getRemoteId() == null) {
				// The empty History adds only loadPeriod "" beyond the customer fields. The stamp
				// is cleared first so that this call always passes the 50 ms guard.
				setLastAddCustomerClickTime(0L);
				// New customers go through the combined create with an empty History, their sale
				// lead id and no introducer.
				addCustomerWithHistory(customer, new History(), customer.getSaleleadId(), null, new AsyncCallBack<Response<JsonObject>>() {
	
					@Override
					public void onSuccess(Response<JsonObject> response) {
						super.onSuccess(response);
						customer.setIsSync(true);
						
						String customerId = null;
						String eventId = null;
						try{
							// The new ids are read from "customerId" and "eventId". If either key
							// is missing, the catch leaves that value and any not yet read as
							// null, and the customer is still saved as synced.
							customerId = response.getData().get("customerId").getAsString();
							eventId = response.getData().get("eventId").getAsString();
						}catch(Exception e){
						}
						
						customer.setRemoteId(customerId);
						customer.setSaleEventId(eventId);
						XLog.d("uuuuuuuuuuuuuuuuuuuuuuuuuuuuuuutttttttttttttttttttttttttttttttttte");
						// The creation time is stamped locally as now, both as a Date and as a
						// year-month-day string.
						customer.setCreatedOn(new Date());
						customer.setCreatedOnStr(Constants.SDF_YMD.format(new Date()));
						CustomerService.getInstance().save(customer);
						// The head is removed before recursing, so the next call sees the
						// following customer. The same applies on every failure path.
						customerList.remove(0);
						// Only successful creates raise the count; the update path below passes
						// the count through unchanged.
						int count = successQuantity + 1;
						uploadUnSync(customerList, callBack, count, existPhoneCustomerList);
					}
	
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						
						// 103000 客户已存在
						if(errorNo == 103000) {
							existPhoneCustomerList.add(customer);
						}
						
						customerList.remove(0);
						
						// 客户已存在时删除本地客户数据
						if(errorNo == 103000) {
							try {
								CustomerService.getInstance().deleteAllCustomerData(customer.getId());
							} catch(Exception e) {
								XLog.d("客户已存在，删除本地数据失败");
							}
						}
						
						uploadUnSync(customerList, callBack, successQuantity, existPhoneCustomerList);
					}
				});
			}else {
				// Customers with a remote id are updated. null is passed for the phone argument.
				update(customer, null, new AsyncCallBack<Response<String>>() {

					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						// Update success marks the customer synced and saves it but does not raise
						// successQuantity.
						customer.setIsSync(true);
						CustomerService.getInstance().save(customer);
						customerList.remove(0);
						uploadUnSync(customerList, callBack, successQuantity,  existPhoneCustomerList);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Failed updates are skipped without being added to
						// existPhoneCustomerList, and the walk continues with the next customer.
						customerList.remove(0);
						// 客户已存在时删除本地客户数据
						if(errorNo == 103000) {
							try {
								CustomerService.getInstance().deleteAllCustomerData(customer.getId());
							} catch(Exception e) {
								XLog.d("客户已存在，删除本地数据失败");
							}
						}
						uploadUnSync(customerList, callBack, successQuantity, existPhoneCustomerList);
					}
				});
			}
		}

	}
	
	/**
	 * 批量添加客户，返回成功的个数
	 */
	public void batchAdd(final List<Customer> customerList, final AsyncCallBack<Response<Integer>> callBack) {
		// Starts the recursive walk with a count of 0. The passed list is emptied as customers are
		// handled.
		batchAdd(customerList, callBack, 0);
	}
	
	/**
	 * 逐个添加客户，返回成功的个数
	 */
	private void batchAdd(final List<Customer> customerList, final AsyncCallBack<Response<Integer>> callBack, final Integer successQuantity) {
		// Base case: the response carries only the count; no state or message is set here.
		if(customerList ==null || customerList.size() == 0) {
			Response<Integer> response = new Response<Integer>();
			response.setData(successQuantity);
			callBack.onSuccess(response);
		}else {
			
			final Customer customer = customerList.get(0);
			// Each customer is posted through add, and the next one starts only after this reply.
			add(customer, new AsyncCallBack<Response<JsonObject>>() {
				
				@Override
				public AsyncCallBack<Response<JsonObject>> progress(
						boolean progress, int speed) {
					return super.progress(progress, speed);
				}

				@Override
				public void onSuccess(Response<JsonObject> response) {
					super.onSuccess(response);
					customer.setIsSync(true);
					String customerId = null;
					String eventId = null;
					try{
						// The create endpoint used by add returns the new id under "_id", unlike
						// "customerId" read in uploadUnSync. Missing keys leave null ids, and the
						// customer is still saved as synced.
						customerId = response.getData().get("_id").getAsString();
						eventId = response.getData().get("eventId").getAsString();
					}catch(Exception e){
					}
					customer.setRemoteId(customerId);
					customer.setSaleEventId(eventId);
					CustomerService.getInstance().save(customer);
					customerList.remove(0);
					Integer sq = successQuantity+1;
					batchAdd(customerList, callBack, sq);
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On any failure the customer is dropped from the list and not counted. Only
					// 103000 also deletes its local data.
					customerList.remove(0);
					// 103000 客户已存在，删除本地客户数据
					if(errorNo == 103000) {
						try {
							CustomerService.getInstance().deleteAllCustomerData(customer.getId());
						} catch(Exception e) {
							XLog.d("客户已存在，删除本地数据失败");
						}
					}
					batchAdd(customerList, callBack, successQuantity);
				}
			});
		}
	}
	
	/**
	 * 查询已删除客户，start和limit未使用
	 * 
	 * @param queryConfig
	 *            为1时只查询最近六个月
	 */
	public void queryDelCustomer(int start, int limit,
			final AsyncCallBack<Response<String>> callBack, int queryConfig) {
		// start and limit arguments are ignored. The request always asks from 1 with a limit of
		// 2000.
		Params params = new Params();
		params.put("auth", App.getToken());
		params.put("start", "1");
		params.put("limit", "2000");
		
		//只查询最近六个月内删除的客户
		if (queryConfig == 1) {
			// With queryConfig 1, begin is today's date moved back six months and end is today,
			// both formatted as yyyy-MM-dd. Any other value sends no date range.
			Date nowDate = new Date();
			Calendar caldar = Calendar.getInstance();
			caldar.setTime(nowDate);
			// Setting the month field to a negative value relies on Calendar's default lenient
			// mode. Month index 2 minus 6 gives -4, which rolls back to index 8 of the previous
			// year.
			caldar.set(Calendar.MONTH, caldar.get(Calendar.MONTH) - 6);
			params.put("begin", DateUtil.dateToString(caldar.getTime(), "yyyy-MM-dd"));
			params.put("end", DateUtil.dateToString(new Date(), "yyyy-MM-dd"));
		}
		
		AscHttp.me().get(QUERY_DEL_CUSTOMER, params,
				new AsyncCallBack<String>() {
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						XLog.d("sampleusersampleusersampleusersampleuser del customer  "+ res);
						if (callBack != null) {
							try {
								// The page of deleted customers is passed on as the raw JSON
								// string; sync and syncLong parse it.
								Response<String> response = new Response<String>();
								response.setData(res);
								response.setState(200);
								callBack.onSuccess(response);
							} catch (Exception e) {
								callBack.onFailure(null, 400, "请检查网络连接");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							if (callBack != null) {
								ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
										ErrorDTO.class);
								callBack.onFailure(null, 404, errorDTO.getMessage());
							}
						} catch (Exception e) {
							callBack.onFailure(null, 404, "请检查网络连接");
						}
					}
				});
	}

	/**
	 * 同步已删除客户
	 */
	public void sync() {

		// Asks for deleted customers with no date range, because queryConfig is 0.
		queryDelCustomer(0, 2000, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				// Parsing and local deletion run on a SafeAsyncTask, off the callback. The
				// returned empty string is not used.
				SafeAsyncTask<String> t = new SafeAsyncTask<String>() {
					@Override
					public String call() throws Exception {
						Page<DelCustomerDTO> page = Constants.GSON_SDF
								.fromJson(
										response.getData(),
										new TypeToken<Page<DelCustomerDTO>>() {
										}.getType());

						if (page != null && page.getData() != null
								&& page.getData().size() > 0) {
							for (DelCustomerDTO delCustomerDTO : page.getData()) {
								// Entries without a sale event id are skipped; the others delete
								// the matching local customer by that id.
								if (StringUtil.isNotEmpty(delCustomerDTO
										.getSaleEventId())) {
									CustomerService.getInstance().delCustomerBySaleEventId(delCustomerDTO.getSaleEventId());
								}
							}
						}

						return "";
					}
				};
				t.execute();
			}

			// Failure is only logged; nothing is deleted and the caller is not notified.
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				XLog.d("sync queryDelCustomer onFailure");
			};

		}, 0);
	}
	
	/**
	 * 同步最近六个月内已删除的客户
	 */
	public void syncLong() {

		// Same as sync, but queryConfig 1 limits the query to the last six months.
		queryDelCustomer(0, 2000, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				SafeAsyncTask<String> t = new SafeAsyncTask<String>() {
					@Override
					public String call() throws Exception {
						Page<DelCustomerDTO> page = Constants.GSON_SDF
								.fromJson(
										response.getData(),
										new TypeToken<Page<DelCustomerDTO>>() {
										}.getType());

						if (page != null && page.getData() != null
								&& page.getData().size() > 0) {
							for (DelCustomerDTO delCustomerDTO : page.getData()) {
								if (StringUtil.isNotEmpty(delCustomerDTO
										.getSaleEventId())) {
									CustomerService
										.getInstance()
										.delCustomerBySaleEventId(delCustomerDTO.getSaleEventId());
								}
							}
						}
						return "";
					}
				};
				t.execute();
			}

			// Failures are ignored here without logging.
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			};
		}, 1);
	}
	
	/**
	 * 已存在客户提交客户信息和跟进记录
	 */
	public void updateCustomerWithAddHistory(Customer customer, History history, final AsyncCallBack<Response<JsonObject>> callBack){

		// Builds the combined body for a customer who already exists, sent to the endpoint that
		// adds from a deal.
		JsonObject jo = new JsonObject();

		// The remote id is sent as "customerId" when present. Without it, the server receives only
		// the other fields.
		if (customer.getRemoteId() != null){
			jo.addProperty("customerId", customer.getRemoteId());
		}
		
		//基础信息
		jo.addProperty("name", customer.getName());
		if (customer.getAge() != null) {
			jo.addProperty("age", customer.getAge());
		}
		jo.addProperty("phone", customer.getPhone());
		jo.addProperty("sex", customer.getSex());
		// Same serialId resolution as add: own serialId, then lookup by car type, else an empty
		// string.
		if (customer.getSerialId() != null) {
			jo.addProperty("serialId", customer.getSerialId());
		} else if (customer.getCarType() != null) {

			Serial serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
			if(serial != null) {
				jo.addProperty("serialId", serial.getId());
			} else {
				jo.addProperty("serialId", "");
			}
		} else {
			jo.addProperty("serialId", "");
		}
		if (customer.getWillingLevel() != null) {
			jo.addProperty("willingLevel", customer.getWillingLevel());
		}
		if (customer.getStatus() != null) {
			jo.addProperty("status", customer.getStatus());
		}
		if (customer.getJob() != null) {
			jo.addProperty("job", customer.getJob());
		}
		// As in addCustomerWithHistory, the customer's reason goes under "buyReason".
		if (customer.getReason() != null) {
			jo.addProperty("buyReason", customer.getReason());
		}
		if (customer.getOwnCar() != null) {
			jo.addProperty("ownCar", customer.getOwnCar());
		}
		if (customer.getTryCar() != null) {
			jo.addProperty("tryCar", customer.getTryCar());
		}
		if (customer.getBudget() != null) {
			jo.addProperty("budget", customer.getBudget());
		}
		if (customer.getCompareCar() != null) {
			jo.addProperty("compareCar", customer.getCompareCar());
		}
		if (customer.getReplace() != null) {
			jo.addProperty("replace", customer.getReplace());
		}
		if (customer.getCreateReason() != null) {
			jo.addProperty("createReason", customer.getCreateReason());
		}
		if (customer.getCarNo() != null) {
			jo.addProperty("carNo", customer.getCarNo());
		}
		if (customer.getPurchasedOn() != null) {
			jo.addProperty("purchasedOn", customer.getPurchasedOn()
					.getTime());
		}
		
		// saleName is read from the login user with no null check, as in add.
		jo.addProperty("saleName", App.getLoginUser().getName());
		if (customer.getRemarkB() != null) {
			jo.addProperty("remark", customer.getRemarkB());
		}
		if (customer.getBirthday() != null) {
			jo.addProperty("birthday",
					customer.getBirthday().getTime());
		}
		if (customer.getReplaceCarType() != null) {
			jo.addProperty("replaceCarType", customer.getReplaceCarType());
		}
		if (customer.getReplaceBuyOn() != null) {
			jo.addProperty("replaceBuyOn", customer
					.getReplaceBuyOn().getTime());
		}
		if (customer.getReplaceMileage() != null) {
			jo.addProperty("replaceMileage", customer.getReplaceMileage());
		}
		if (customer.getCampaignId() != null) {
			jo.addProperty("campaignId", customer.getCampaignId());
		}
		if(customer.getOwnerName()!=null){
			jo.addProperty("ownerName", customer.getOwnerName());
		}
		if(customer.getOwnerPhone()!=null){
			jo.addProperty("ownerPhone", customer.getOwnerPhone());
		}
		if (customer.getProvince()!=null) {
			jo.addProperty("province", customer.getProvince());
		}
		if (customer.getCity() != null) {
			jo.addProperty("city", customer.getCity());
		}
		if (customer.getDistrict() != null) {
			jo.addProperty("district", customer.getDistrict());
		}
		if (customer.getAddress() != null) {
			jo.addProperty("address", customer.getAddress());
		}
		if (customer.getBackupPhone() != null) {
			jo.addProperty("backupPhone", customer.getBackupPhone());
		}
		if (customer.getWeixin() != null) {
			jo.addProperty("weixin", customer.getWeixin());
		}
		if (customer.getPrePayMode() != null) {
			jo.addProperty("prePayMode", customer.getPrePayMode());
		}
		if (customer.getPreOrder() != null) {
			jo.addProperty("preOrder", customer.getPreOrder());
		}
		if (customer.getQuoteInfo() != null) {
			jo.addProperty("quoteInfo", customer.getQuoteInfo());
		}
		if (customer.getPromotion() != null) {
			jo.addProperty("promotion", customer.getPromotion());
		}
		if (customer.getRoleName() != null) {
			jo.addProperty("roleName", customer.getRoleName());
		}
		
		if (customer.getSource1() !=null){
			jo.addProperty("source1",customer.getSource1());
		}
		if (customer.getSource2() !=null){
			jo.addProperty("source2",customer.getSource2());
		}
		
		//历史记录
		jo.addProperty("contactOn",history.getContactOn().getTime());
		// userPhone is written even when null, giving a JSON null.
		jo.addProperty("userPhone", history.getUserPhone());
		if (history.getVoiceRecordId() != null
				&& history.getVoiceRecord() != null
				&& history.getVoiceRecord().getDuration() != null) {
			jo.addProperty("duration", history.getVoiceRecord()
					.getDuration());
			jo.addProperty("voiceRecord", history.getVoiceRecord()
					.getDuration());
		}
		// Unlike addCustomerWithHistory, an empty description is sent as it is.
		if (history.getDescription() != null) {
			jo.addProperty("description", history.getDescription());
		}
		
		if (history.getReason() != null) {
			jo.addProperty("reason", history.getReason());
		}
		
		if (history.getRetouchOn() != null) {
			jo.addProperty("retouchOn", history.getRetouchOn().getTime());
		}
		if (history.getShopVisitOn() != null) {
			jo.addProperty("shopVisitOn",
					history.getShopVisitOn().getTime());
		}
		if (history.getTrySerialId() != null) {
			jo.addProperty("drovenCarType", history.getTrySerialId());
		}
		if (history.getStages() != null) {
			jo.addProperty("phase", history.getStages());
		}
		JsonArray array = new JsonArray();
		if (history.getStageLabels() != null) {
			String[] labels = history.getStageLabels().split(",");
			for (String lalbes : labels) {
				JsonPrimitive element = new JsonPrimitive(lalbes);
				array.add(element);
			}
			jo.add("phaseTag", array);
		}
		//图片
		JsonArray array1 = new JsonArray();
		if(history.getImages()!=null) {
			String[] imgs = history.getImages().split(",");
			for (String img : imgs) {
				JsonPrimitive element = new JsonPrimitive(img);
				array1.add(element);
			}
			jo.add("photo",array1);
		}
		
		// loadPeriod is omitted when null here, whereas addCustomerWithHistory always sends it.
		if (history.getLoadPeriod() != null) {
			jo.addProperty("loadPeriod", history.getLoadPeriod());
		}
		if (history.getExpireOn()!=null){
			jo.addProperty("expireOn", history.getExpireOn().getTime());
		}
		if (history.getArriveOn() != null){
			jo.addProperty("arriveOn", history.getArriveOn().getTime());
		}
		if (history.getLeaveOn()!=null){
			jo.addProperty("leaveOn",history.getLeaveOn().getTime());
		}
		// Writes "contactOn" again with the same value; addProperty just replaces the earlier
		// entry.
		if (history.getContactOn()!=null){
			jo.addProperty("contactOn",history.getContactOn().getTime());
		}
		XLog.d("UPDATE_CUSTOMER_WITH_ADD_HISTORY"+jo.toString());
		AscHttp.me().post(
				UPDATE_CUSTOMER_WITH_ADD_HISTORY, jo,
				new AsyncCallBack<String>() {
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}

					@Override
					public void onSuccess(String res) {  
						super.onSuccess(res);
						if (callBack != null) {
							try {
								JsonObject jo = new JsonParser().parse(res)
									      .getAsJsonObject();
								Response<JsonObject> response = new Response<JsonObject>();
								response.setData(jo);
								response.setState(200);
								callBack.onSuccess(response);
							} catch (Exception e) {
								callBack.onFailure(null, 400, "请检查网络连接");
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							if (callBack != null) {
								ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
										ErrorDTO.class);
								// All parsed errors become 404; 103000 is not passed through.
								callBack.onFailure(null, 404, errorDTO.getMessage());
							}
						} catch (Exception e) {
							callBack.onFailure(null, 404, "请检查网络连接");
						}
					}
				});
	
	}
	
	
	/**
	 * 根据sid获取客户信息，sid为空时不发请求
	 */
	public void queryBySId(final String sid,
			final AsyncCallBack<Response<CustomerDTO>> callBack) {
		// A null sid returns without calling the callback, so the caller gets neither success nor
		// failure.
		if(sid == null) {
			return;
		}
		Params params = new Params();
		// Same ts parameter as queryById, so each request URL differs.
		params.put("ts", "" + new Date().getTime());
		AscHttp.me().get(QUERY_BY_SID.replace(":sid", sid), params,
				new AsyncCallBack<String>() {
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						XLog.d(sid+"GGGGGGGGGGGGGGGGGGGGGGGGGGGGG  queryBySId"+res);
						try {
							if (callBack != null) {
								CustomerDTO customerDTO = Constants.GSON_SDF.fromJson(res,
										CustomerDTO.class);
								Response<CustomerDTO> response = new Response<CustomerDTO>();
								response.setData(customerDTO);
								response.setState(200);
								callBack.onSuccess(response);
							}
						} catch (Exception e) {
							callBack.onFailure(null, 400, "请检查网络连接");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							if (callBack != null) {
								// Same not-found convention as queryById: success with state 404
								// and no data.
								if(strMsg.equals("customer not found")){
									Response<CustomerDTO> r = new Response<CustomerDTO>();
									r.setState(404);
									callBack.onSuccess(r);
								}else{
									ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(
											strMsg, ErrorDTO.class);
									callBack.onFailure(null, 404, errorDTO.getMessage());
								}
							}
						} catch (Exception e) {
							callBack.onFailure(null, 404, "请检查网络连接");
						}
					}

				});
	}
	
	/**
	 * Asks the server to flip the attention mark. The ImageView argument is not read; the caller
	 * updates any view from the callback.
	 */
	public void attention(Customer customer, final ImageView imageViewAttention, final AsyncCallBack<Response<String>> callBack){
		JsonObject jo = new JsonObject();
		jo.addProperty("sid", customer.getSaleEventId());
		// Sends the opposite of the current flag: true sends false, false sends true. A null flag
		// sends only the sid.
		if(customer.getAttention() != null) {
			jo.addProperty("attention", !customer.getAttention());
		}
		AscHttp.me().post(ATTENTION,jo,
				new AsyncCallBack<String>() {
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (callBack != null) {
							Response<String> response = new Response<String>();
							response.setState(200);
							// The raw reply goes in the data with state 200.
							response.setData(res);
							callBack.onSuccess(response);
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							if (callBack != null) {
								ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
										ErrorDTO.class);
								callBack.onFailure(null, 404, errorDTO.getMessage());
							}
						} catch (Exception e) {
							callBack.onFailure(null, 404, "请检查网络连接");
						}
					}
				});
	}
	
	
	/**
	 * Same request and reply handling as the overload above, for callers without a view.
	 */
	public void attention(Customer customer, final AsyncCallBack<Response<String>> callBack){
		JsonObject jo = new JsonObject();
		jo.addProperty("sid", customer.getSaleEventId());
		if(customer.getAttention() != null) {
			jo.addProperty("attention", !customer.getAttention());
		}
		AscHttp.me().post(ATTENTION,jo,
				new AsyncCallBack<String>() {
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (callBack != null) {
							Response<String> response = new Response<String>();
							response.setState(200);
							response.setData(res);
							callBack.onSuccess(response);
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							if (callBack != null) {
								ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
										ErrorDTO.class);
								callBack.onFailure(null, 404, errorDTO.getMessage());
							}
						} catch (Exception e) {
							callBack.onFailure(null, 404, "请检查网络连接");
						}
					}
				});
	}
	
	
	public void canAddFromDeal(String phone,final AsyncCallBack<Response<JsonObject>> callBack){
		// A null phone returns without calling the callback.
		if(phone==null){
			return;
		}
		Params params = new Params();
		params.put("phone", phone);
		AscHttp.me().get(CAN_ADD_FROM_DEAL,params,
				new AsyncCallBack<String>() {
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (callBack != null) {
							XLog.d("~~~:canAddFromDeal res->"+ res);
							// The reply is parsed as a JSON object without a surrounding try,
							// unlike most other success handlers here.
							JsonObject jo = new JsonParser().parse(res).getAsJsonObject();
							Response<JsonObject> response = new Response<JsonObject>();
							response.setData(jo);
							response.setState(200);
							callBack.onSuccess(response);
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							if (callBack != null) {
								ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
										ErrorDTO.class);
								callBack.onFailure(null, 404, errorDTO.getMessage());
							}
						} catch (Exception e) {
							// The fallback message here differs from the generic one used by the
							// other methods.
							callBack.onFailure(null, 404, "当前网络不佳，请在稍后操作哟~");
						}
					}
				});
	}

	/**
	 * 筛选已被其它销售录入的手机号
	 */
	public void getHasCreatedByOtherPhoneArray(
			List<Customer> unSyncWillingCustomerList,
			final AsyncCallBack<Response<String>> callBack){
			// Posts the local id and phone of each customer as objects in a "phones" array. A null
			// or empty list posts an empty object with no "phones" key.
			JsonObject jo = new JsonObject();
			JsonArray array = new JsonArray();
			if(unSyncWillingCustomerList != null && unSyncWillingCustomerList.size() > 0) {
				for(Customer c : unSyncWillingCustomerList) {
					JsonObject joTmp = new JsonObject();
					joTmp.addProperty("id", c.getId());
					joTmp.addProperty("phone", c.getPhone());
					array.add(joTmp);
					XLog.d("getHasCreatedByOtherPhoneArray c.name="+c.getName()+","+c.getConsultantId()+",isSync="+c.getIsSync());
				}
				jo.add("phones", array);
			}
			AscHttp.me().post(GET_HAS_CREATED_BY_Other_PHONE_ARRAY,jo,
					new AsyncCallBack<String>() {
						public void onStart() {
							if (callBack != null) {
								callBack.onStart();
							}
						}

						@Override
						public void onSuccess(String res) {
							super.onSuccess(res);
							if (callBack != null) {
								Response<String> response = new Response<String>();
								response.setState(200);
								// The server's answer is handed over as a raw string with state
								// 200; the caller parses the phones it lists.
								response.setData(res);
								callBack.onSuccess(response);
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							try {
								if (callBack != null) {
									ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
											ErrorDTO.class);
									callBack.onFailure(null, 404, errorDTO.getMessage());
								}
							} catch (Exception e) {
								callBack.onFailure(null, 404, "请检查网络连接");
							}
						}
					});
		}

	
	/**
	 * 验证VIN数据是否可以添加
	 */
	public void validateVin(String vinNo, final AsyncCallBack<Response<String>> callBack){
			// The VIN is upper-cased as in addCustomerWithHistory. A null or empty VIN posts an
			// empty body.
			JsonObject jo = new JsonObject();
			if(StringUtil.isNotEmpty(vinNo)) {
				jo.addProperty("vinNumber", vinNo.toUpperCase());
			}
			AscHttp.me().post(VALIDATE_VIN, jo,
					new AsyncCallBack<String>() {
						public void onStart() {
							if (callBack != null) {
								callBack.onStart();
							}
						}

						@Override
						public void onSuccess(String res) {
							super.onSuccess(res);
							if (callBack != null) {
								Response<String> response = new Response<String>();
								response.setState(200);
								response.setData(res);
								// The raw reply goes in the data with state 200; the caller
								// decides from it whether the VIN can be added.
								callBack.onSuccess(response);
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							try {
								if (callBack != null) {
									ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
											ErrorDTO.class);
									callBack.onFailure(null, 404, errorDTO.getMessage());
								}
							} catch (Exception e) {
								callBack.onFailure(null, 404, "请检查网络连接");
							}
						}
					});
	}
	
	/**
	 * 验证VIN数据是否可以添加，使用GET请求
	 */
	public void validateVinGet(String vinNo, final AsyncCallBack<Response<String>> callBack){
			// Same endpoint as validateVin but sent as a GET query parameter, without
			// upper-casing. A null VIN is sent as the text "null".
			Params params = new Params();
			params.put("vinNumber", "" + vinNo);
			AscHttp.me().get(VALIDATE_VIN,params,
					new AsyncCallBack<String>() {
					public void onStart() {
						if (callBack != null) {
							callBack.onStart();
						}
					}
					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (callBack != null) {
							Response<String> response = new Response<String>();
							response.setState(200);
							response.setData(res);
							// Same reply handling as validateVin: raw string in the data with
							// state 200.
							callBack.onSuccess(response);
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						try {
							if (callBack != null) {
								ErrorDTO errorDTO = Constants.GSON_SDF.fromJson(strMsg,
										ErrorDTO.class);
								callBack.onFailure(null, 404, errorDTO.getMessage());
							}
						} catch (Exception e) {
							callBack.onFailure(null, 404, "请检查网络连接");
						}
					}
				});
	}
}

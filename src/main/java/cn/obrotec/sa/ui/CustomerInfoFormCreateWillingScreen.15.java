package cn.obrotec.sa.ui;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.base.ModelDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.lang.reflect.Type;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements View.OnClickListener, TraceFieldInterface {
    private int type;
    private int checkNums;

    @InjectView(R.id.edit_text_customer_info_form_create_willing_name)
    private EditText editTextName;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
    private EditText editTextPhone;
    @InjectView(R.id.btn_customer_info_form_create_willing_reach_remark)
    private Button buttonReachRemark;
    @InjectView(R.id.btn_customer_info_form_create_willing_reach_store)
    private Button buttonReachStore;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_remark)
    private EditText editTextRemark;
    @InjectView(R.id.linear_customer_info_form_create_willing_line)
    private LinearLayout linearLayoutLine;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_backup_phone)
    private EditText editTextBackupPhone;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_weixin)
    private EditText editTextWeixin;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_quoteInfo)
    private EditText editTextQuoteInfo;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_promotion)
    private EditText editTextPromotion;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_compare_car)
    private EditText editTextCompareCar;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_address)
    private EditText displayAddress;
    @InjectView(R.id.textview_customer_info_form_create_willing_line)
    private TextView textViewLine;

    private boolean hasValidated;//验证是否完成

    private int iWatcher;

    /**
     * Fields start with TYPE_NULL so no keyboard opens until the user touches them. The touch
     * listener then restores a real input type.
     */
    private void initInputType() {
        //去掉修改光标
        editTextName.setInputType(InputType.TYPE_NULL);
        editTextName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextName.setInputType(InputType.TYPE_CLASS_TEXT);
                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor placement.
                return false;
            }
        });
        editTextPhone.setInputType(InputType.TYPE_NULL);
        editTextPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Phone fields get the input type held in type instead of plain text.
                editTextPhone.setInputType(type);
                return false;
            }
        });
        editTextCompareCar.setInputType(InputType.TYPE_NULL);
        editTextCompareCar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextCompareCar.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
        editTextRemark.setInputType(InputType.TYPE_NULL);
        editTextRemark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextRemark.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
        displayAddress.setInputType(InputType.TYPE_NULL);
        displayAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                displayAddress.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
        editTextBackupPhone.setInputType(InputType.TYPE_NULL);
        editTextBackupPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextBackupPhone.setInputType(type);
                return false;
            }
        });
        editTextWeixin.setInputType(InputType.TYPE_NULL);
        editTextWeixin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextWeixin.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
        editTextQuoteInfo.setInputType(InputType.TYPE_NULL);
        editTextQuoteInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextQuoteInfo.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
        editTextPromotion.setInputType(InputType.TYPE_NULL);
        editTextPromotion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextPromotion.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
    }

    /**
     * Counts this field once toward checkNums when it goes from empty to non-empty, and enables
     * the reach buttons when the count reaches iWatcher.
     */
    public class NewWatcher implements TextWatcher {
        private boolean check = false;
        /**
         * True while this field has not been counted yet, so further typing in an already filled
         * field does not raise checkNums again.
         */
        private boolean check_ = true;
        private boolean watchPhone = false;

        public NewWatcher(boolean watchPhone) {
            this.watchPhone = watchPhone;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A non-empty text marks the field filled. An empty text re-arms check_ so the next
            // non-empty text counts again.
            if (s.length() > 0) {
                check = true;
            } else if (s.length() == 0) {
                check_ = true;
                check = false;
            }
            if (check) {
                if (check_) {
                    checkNums++;
                    check_ = false;
                    // The buttons turn active only on the change that makes checkNums equal
                    // iWatcher, so iWatcher must be the number of watchers attached.
                    if (checkNums == iWatcher) {
                        buttonReachStore.setEnabled(true);
                        buttonReachStore.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
                        buttonReachRemark.setEnabled(true);
                        buttonReachRemark.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
                        linearLayoutLine.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
                        textViewLine.setBackgroundColor(getResources().getColor(R.color.new_customer_halving_line_enabled));
                    }
                }
            } else {
                // Every change that leaves the field empty lowers the count and disables both
                // buttons.
                checkNums--;
                if (checkNums < iWatcher) {
                    buttonReachStore.setEnabled(false);
                    buttonReachStore.setBackgroundColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
                    buttonReachRemark.setEnabled(false);
                    buttonReachRemark.setBackgroundColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
                    linearLayoutLine.setBackgroundColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
                    textViewLine.setBackgroundColor(getResources().getColor(R.color.new_customer_halving_line_disabled));
                }
                // Keeps the count from going below zero, so later filled fields can still reach
                // iWatcher.
                if (checkNums < 0) {
                    checkNums = 0;
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            //去除非浅蓝色的背景
            editTextName.setBackgroundColor(Color.WHITE);
            if (watchPhone) {//验证手机号码格式是否正确
                // setText re-enters this watcher with the stripped text, so returning here leaves
                // validation to that second call. For example, "138 0013" becomes "1380013" and
                // the cursor moves to its end.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().indexOf(" ") != -1) {
                    String tmpPhone = s.toString().replace(" ", "");
                    editTextPhone.setText(tmpPhone);
                    editTextPhone.setSelection(tmpPhone.length());
                    return;
                }
                validatePhone(1, null);
            }
            // Any edit clears the finished-validation flag, so the form must be validated again.
            hasValidated = false;
        }
    }

    /**
     * Records whether the serial named at construction has any year models. It uses the server
     * page when possible and the local SerialModelService list otherwise.
     */
    class SerialModelLoadCallback extends AsyncCallBack<Response<String>> {
        private String serialName;

        public SerialModelLoadCallback(String serialName) {
            this.serialName = serialName;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            try {
                // The response is parsed on a background thread at background priority, so the
                // result flag is set from that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        Page<ModelDTO> page = (Page<ModelDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(), new TypeToken<Page<ModelDTO>>() {
                        }.getType());
                        // A null or empty data list counts as having no models.
                        if (page.getData() != null && page.getData().size() > 0) {
                            setOriginalHasSerialModelOfSerial(true);
                        } else {
                            XLog.d("CustomerFormFragment SerialModelLoadCallback " + "年款车型为null 了");
                            setOriginalHasSerialModelOfSerial(false);
                        }
                    }
                }).start();
            } catch (Exception e) {
                // If starting the parse fails, it falls back to the locally stored models for the
                // same serial name.
                XLog.d("CustomerFormFragment SerialModelLoadCallback=" + Log.getStackTraceString(e));
                List<SerialModel> itemSerialModelTmp = SerialModelService.getInstance().listBySerialName(serialName);
                if (itemSerialModelTmp != null && itemSerialModelTmp.size() > 0) {
                    setOriginalHasSerialModelOfSerial(true);
                } else {
                    setOriginalHasSerialModelOfSerial(false);
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // On a network failure it uses the same local lookup, so the flag is always set either
            // way.
            List<SerialModel> itemSerialModelTmp = SerialModelService.getInstance().listBySerialName(serialName);
            if (itemSerialModelTmp != null && itemSerialModelTmp.size() > 0) {
                setOriginalHasSerialModelOfSerial(true);
            } else {
                setOriginalHasSerialModelOfSerial(false);
            }
        }
    }

    @NBSInstrumented
    class LoadCitiesCallback extends AsyncCallBack<Response<String>> {
        public LoadCitiesCallback() {
        }

        /**
         * Parses the city page, hands the list to analyseCities, and caches the whole page as JSON
         * under "sp_cities_info_key" before loadSpinner runs.
         */
        @Override
        public void onSuccess(Response<String> response) {
            super.onSuccess(response);
            Type type1 = new TypeToken<Page<CitiesDTO>>() {
            }.getType();
            Page<CitiesDTO> page = (Page<CitiesDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(), type1);
            analyseCities(page.getData());
            PreferencesUtil.putString("sp_cities_info_key", NBSGsonInstrumentation.toJson(new Gson(), page));
            loadSpinner();
        }

        /**
         * A failure only goes to the base callback, so the cache and spinner keep their earlier
         * state.
         */
        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
        }
    }

    /**
     * Every message, whatever its content, runs initBase on the thread of this handler's looper.
     */
    class InitBaseHandler extends Handler {
        /**
         * Without an argument the handler binds to the looper of the thread that creates it.
         */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tracing starts after super.onCreate, so the class name is registered once the activity
        // exists.
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // The post-create event is reported before the base class runs.
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        // The monitor learns of the start before the base onStart runs, and of the stop before the
        // base onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}

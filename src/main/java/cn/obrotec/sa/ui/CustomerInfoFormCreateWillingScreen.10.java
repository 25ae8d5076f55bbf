package cn.obrotec.sa.ui;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements View.OnClickListener, TraceFieldInterface {
    @InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
    private EditText editTextPhone;
    @InjectView(R.id.text_view_customer_info_form_create_willing_other_consultant)
    private TextView textViewOtherConsultant;
    
    private boolean hasValidated;
    private Customer customer;
    String saleleadId;
    
    
    /**
    *<pre>使用说明：转化客户判断是否手机号为空调用此方法（主要是判断非空和手机唯一性）</pre>
    */
   private void conversionValidatePhone(final int type, final History history) {
       // Normalises the typed number, then checks it against the local store and the remote
       // service; with type 2 the customer is saved with the history only once neither check
       // rejects the number.
       String other_consultant_phone = StringUtil.stringFilter(editTextPhone.getText().toString().trim());
       String phone = StringUtil.phoneNumber(other_consultant_phone);
       // Writes the normalised number back so the user sees the exact value that was checked.
       editTextPhone.setText(phone);
       final int length = phone.length();
       if (length < 6) {
           UIUtil.toastCenter("号码至少6位");
           editTextPhone.setBackgroundColor(Color.RED);
           return;
       } else { 
           editTextPhone.setBackgroundColor(Color.WHITE);
       }
       
       // The phone is stored on the customer before the duplicate checks, so it stays changed even
       // when a check rejects it.
       customer.setPhone(phone);

       final Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, customer.getSaleEventId());
       // A new customer (null id) clashes with any local match in the same sale event; an existing
       // one clashes only with a match whose id is non-null and different.
       if(customer.getId() == null && searchCustomer != null 
          || customer.getId() != null && searchCustomer != null && (searchCustomer.getId() != null && customer.getId().intValue() != searchCustomer.getId().intValue())) {
           // The name shown is the current user's, not the matching customer's consultant.
           UIUtil.toastCenter((searchCustomer.getRoleName() != null ? searchCustomer.getRoleName() : "") +
                           App.getUser_2().getName() +
                           "的" +
                           searchCustomer.getStatus());
           editTextPhone.setBackgroundColor(Color.RED);
           return;
       } else{
    	   textViewOtherConsultant.setText("");
           textViewOtherConsultant.setVisibility(View.GONE);
           
           editTextPhone.setBackgroundColor(Color.WHITE);
           //本地客户库不存在就查询远程接口 看是否已经存在其他置业顾问名下
           CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {
               @Override
               public void onSuccess(Response<CustomerDTO> respone) {
                   super.onSuccess(respone);
                   // Set on every successful reply, including ones that are then rejected below.
                   hasValidated = true;
                   if (respone != null && respone.getData() != null) {
                       Customer customerRemote = respone.getData().toCustomer();
                       // A remote lead blocks the number only when this screen is not converting a
                       // lead (saleleadId is null).
                       if(customerRemote.getType() != null
                    		   && "线索".equals(customerRemote.getType())
                    		   && saleleadId == null){
                    	   UIUtil.toastCenter((customerRemote.getRoleName() != null ? customerRemote.getRoleName() : "")+ (customerRemote.getConsultant() != null ? customerRemote.getConsultant() : (customerRemote.getCreator() == null ? "" : customerRemote.getCreator()))+"的线索");
                    	   editTextPhone.setBackgroundColor(Color.RED);
                           return;
                       }
                       // A customer owned by another consultant is always rejected. "有效客户" and
                       // "申请战败" both read as an intent customer.
                       if (customerRemote.getConsultantId() != null) {
                           if (!customerRemote.getConsultantId().equals(App.getUser_2().getId())) {
                               String toast;
                               if (customerRemote.getStatus().equals("有效客户")) {
                                   toast = ((customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) 
                                                                   + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) 
                                                                   + "的意向客户");
                               } else if (customerRemote.getStatus().equals("申请战败")) {
                                   toast = ((customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) 
                                           + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) 
                                           + "的意向客户");
                               } else if (customerRemote.getStatus().equals("订车申请战败")) {
                                   toast = ((customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) 
                                           + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) 
                                           + "的订车客户");
                               } else {
                                   toast = ((customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) 
                                                                   + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) 
                                                                   + "的" +
                                                                   customerRemote.getStatus());
                               }
                               UIUtil.toastCenter(toast);
                               editTextPhone.setBackgroundColor(Color.RED);
                               return;
                           }else if(customer.getRemoteId() == null){//本地库无 远程库有
                               showDuplicateToast(customerRemote);
                               return;
                           }
                       }
                   } else {
                       textViewOtherConsultant.setText("");
                       textViewOtherConsultant.setVisibility(View.GONE);
                   }
                   
                   // Only type 2 goes on to save; other types stop after validation.
                   if(type==2){
                    updateCustomerWithAddHistory(history);
                   }
               }

               private void showDuplicateToast(Customer customerRemote) {
               	CustomerService.getInstance().save(customerRemote);
                   UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
                   editTextPhone.setBackgroundColor(Color.RED);
               }

               @Override
               public void onFailure(Throwable t, int errorNo, String strMsg) {
               	super.onFailure(t, errorNo, strMsg);
            	   // When the remote check fails, type 2 still saves, relying on the local check
            	   // alone.
            	   if(type==2){
                      updateCustomerWithAddHistory(history);
            	   }
               }
           });
       }
   }
    
}

/*
 * Shows each day-detail row as a sale lead item with name, phone and source, and routes a tap to
 * the lead's operate screen. A tap looks up a local SaleLead by the row's _id. toNextPage then
 * either shows a status message or opens SaleLeadInfoOperateNewScreen. When the second local
 * lookup by remote id misses and the status is pending, unconverted or invited, toSaleLeadScreen
 * queries the server by phone. It parses the JSON reply, converts it with toSaleLead, saves it,
 * and opens the screen for a result. toSaleLead copies a Customer into a SaleLead and keeps the
 * local id of any lead already stored under the same remote id.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.dto.report.DashboardDaySaleleadCustomerStatDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.SaleLeadInfoOperateNewScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 线索列表适配器
 */
@SuppressLint("SimpleDateFormat")
public class DashboardDayAddSaleLeadListAdapter extends HolderAdapter<DashboardDaySaleleadCustomerStatDTO.DetailInfo,
        DashboardDayAddSaleLeadListAdapter.Holder> {

    private float size;

    public DashboardDayAddSaleLeadListAdapter(Context context, List<DashboardDaySaleleadCustomerStatDTO.DetailInfo> list) {
        super(context, list);
    }

    /**
     * Both overloads pass the list to the base refreshList, so this one behaves like the
     * one-argument version.
     */
    public void refreshList(List<DashboardDaySaleleadCustomerStatDTO.DetailInfo> list, String sort){
        super.refreshList(list);
    }

    public void refreshList(List<DashboardDaySaleleadCustomerStatDTO.DetailInfo> list){
        super.refreshList(list);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // The item is inflated without a parent, so the layout_* attributes on the item root are
        // not applied at inflation time.
        return new Holder(inflater.inflate(R.layout.dashboard_day_add_salelead_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        final DashboardDaySaleleadCustomerStatDTO.DetailInfo item = this.getItem(position);
        holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // An empty or null name shows "未知". Phone and source fall back to "" so a recycled holder
        // does not show the previous row's values.
        if (item.getName() != null&&!"".equals(item.getName())) {
            holder.textViewName.setText(item.getName());
        } else {
            holder.textViewName.setText("未知");
        }
        if (item.getPhone() != null) {
            holder.textViewPhone.setText(item.getPhone());
        } else {
            holder.textViewPhone.setText("");
        }
        if (item.getMergeSource() != null) {
            holder.textViewSource.setText(item.getMergeSource());
        } else {
            holder.textViewSource.setText("");
        }
        // This listener replaces the one set above. The row's _id is used as a remote id, and if
        // no local lead carries it the tap does nothing.
        holder.linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaleLead saleLead= SaleLeadService.getInstance().getRemoteId(item.get_id());
                if(saleLead!=null){
                    toNextPage(saleLead);
                }
            }
        });
    }

    /**
     * Nothing happens unless the lead has a non-empty remote id. The statuses "未到店", "已战败" and
     * "已转化" only show a toast on both branches. A local hit with any other status opens the
     * operate screen using the local id and create source.
     */
    private void toNextPage(SaleLead item){
        final Intent intentW = new Intent(context, SaleLeadInfoOperateNewScreen.class);
        if(!TextUtils.isEmpty(item.getRemoteId())){
            SaleLead saleLead= SaleLeadService.getInstance().getRemoteId(item.getRemoteId());
            if (saleLead != null) {
                if("未到店".equals(item.getStatus())){
                    UIUtil.toastCenter("线索未到店，已转回给电销专员");
                }else if("已战败".equals(item.getStatus())){
                    UIUtil.toastCenter("此线索已战败");
                }else if("已转化".equals(item.getStatus())){
                    UIUtil.toastCenter("该线索已转化");
                }else{
                    intentW.putExtra("key_customer_id", saleLead.getId());
                    intentW.putExtra("key_sale_lead_createsource", saleLead.getCreateSource());
                    context.startActivity(intentW);
                }
            }else{
                if("未到店".equals(item.getStatus())){
                    UIUtil.toastCenter("线索未到店，已转回给电销专员");
                }else if("已战败".equals(item.getStatus())){
                    UIUtil.toastCenter("此线索已战败");
                }else if("已转化".equals(item.getStatus())){
                    UIUtil.toastCenter("该线索已转化");
                }else if("待定".equals(item.getStatus())){
                    toSaleLeadScreen(item);
                }else if("未转化".equals(item.getStatus())){
                    toSaleLeadScreen(item);
                }else if("已邀约".equals(item.getStatus())){
                    toSaleLeadScreen(item);
                }else{
                    // Any status not listed above gets the same message as "已战败".
                    UIUtil.toastCenter("此线索已战败");
                }
            }
        }
    }

    /**
     * 按手机号远程查询，保存为线索后打开线索详情
     */
    private void toSaleLeadScreen(final SaleLead item) {
        // On success the loading dialog is dismissed first. The same JSON is then parsed twice:
        // first as a Page of CustomerDTO that goes to syncSearch, and, only when that yields a
        // null or empty list, again as a single CustomerDTO. A non-empty search result ends the
        // callback without navigating.
        CustomerRemoteService.getInstance().queryMult(item.getPhone(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> customerDTOPage) {
                super.onSuccess(customerDTOPage);
                UIUtil.dismissLoadingDialog();
                if (customerDTOPage!=null&&customerDTOPage.getData()!= null) {
                    // The anonymous TypeToken subclass keeps the generic Page<CustomerDTO> type so
                    // that Gson can build the nested DTO list.
                    TypeToken customerDTOTypeToken2 = new TypeToken<Page<CustomerDTO>>() {
                    };
                    Page<CustomerDTO> customerDTOPageInfo = Constants.GSON_SDF.fromJson(customerDTOPage.getData(), customerDTOTypeToken2.getType());
                    List<Customer> customerList = CustomerService.getInstance().syncSearch(customerDTOPageInfo.getData());
                    if (customerList == null || customerList.size() <= 0) {
                        TypeToken customerDTOTypeToken = new TypeToken<CustomerDTO>() {
                        };
                        CustomerDTO customerDTO = Constants.GSON_SDF.fromJson(customerDTOPage.getData(), customerDTOTypeToken.getType());
                        XLog.d("CustomerSearchListScreen 处理未到店线索的分支 response.getData()=" + customerDTOPage.getData());
                        customerList = new ArrayList<Customer>();
                        if (customerDTO != null ) {
                            //转成线索并保存
                            Customer customer = customerDTO.toCustomerForSaleLead();
                            // A converted customer without a remote id stops here with a toast and
                            // nothing is saved.
                            if (TextUtils.isEmpty(customer.getRemoteId())) {
                                UIUtil.toastCenter("此线索请到线索列表中查看");
                                return;
                            }
                            // The lead is saved before it is read back by remote id, so the intent
                            // carries the local id that the stored record has.
                            SaleLeadService.getInstance().save(toSaleLead(customer));
                            SaleLead saleLead=SaleLeadService.getInstance().getRemoteId(item.getRemoteId());
                            // The screen opens only when the converted remote id equals the tapped
                            // lead's. Otherwise the lead is saved silently.
                            if (customer.getRemoteId().equals(item.getRemoteId())) {
                                final Intent intentW = new Intent(context, SaleLeadInfoOperateNewScreen.class);
                                intentW.putExtra("key_customer_id", saleLead.getId());
                                intentW.putExtra("key_sale_lead_createsource", saleLead.getCreateSource());
                                ((FragmentActivity)context).startActivityForResult(intentW, 5);
                            }
                        }
                    }
                } else {
                    // A null response or null data falls back to the same message used on failure.
                    UIUtil.toastCenter("此线索请到线索列表中查看");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A network or server failure only shows the toast and opens no screen.
                super.onFailure(t, errorNo, strMsg);
                UIUtil.toastCenter("此线索请到线索列表中查看");
            }
        });
    }

    /**
     * Builds a new SaleLead but reuses the local id of any lead already stored under the same
     * remote id, so the object points at that existing record. isSync is always set to true.
     */
    public SaleLead toSaleLead(Customer customer){
        SaleLead saleLead=new SaleLead();
        SaleLead saleLeadTmp=SaleLeadService.getInstance().getRemoteId(customer.getRemoteId());
        if(saleLeadTmp!=null&&saleLeadTmp.getId()!=null){
            saleLead.setId(saleLeadTmp.getId());
        }
        saleLead.setRemoteId(customer.getRemoteId());
        saleLead.setName(customer.getName());
        saleLead.setPhone(customer.getPhone());
        saleLead.setCarType(customer.getCarType());
        saleLead.setSerial(customer.getSerial());
        // The model name taken from modelStat is overwritten further down by serialModelName when
        // that is non-empty, and again by the year part when serial is empty.
        if(StringUtil.isNotEmpty(customer.getModelStat())){
            saleLead.setSerialModelName(customer.getModelStat());
        }
        if(StringUtil.isNotEmpty(customer.getSerialId())){
            saleLead.setSerialId(customer.getSerialId());
        }
        if(StringUtil.isNotEmpty(customer.getSerialModelId())){
            saleLead.setSerialModelId(customer.getSerialModelId());
        }
        if(StringUtil.isNotEmpty(customer.getSerialModelName())){
            saleLead.setSerialModelName(customer.getSerialModelName());
        }
        saleLead.setCreatedOn(customer.getCreatedOn());
        saleLead.setHistoryCount(customer.getHistoryCount());
        saleLead.setIsSync(true);
        saleLead.setStatus(customer.getStatus());
        saleLead.setSex(customer.getSex());
        saleLead.setJob(customer.getJob());
        saleLead.setProvince(customer.getProvince());
        saleLead.setCity(customer.getCity());
        saleLead.setDistrict(customer.getDistrict());
        saleLead.setAddress(customer.getAddress());
        saleLead.setBackupPhone(customer.getBackupPhone());
        saleLead.setWeixin(customer.getWeixin());
        saleLead.setPrePayMode(customer.getPrePayMode());
        saleLead.setPreOrder(customer.getPreOrder());
        saleLead.setQuoteInfo(customer.getQuoteInfo());
        saleLead.setPromotion(customer.getPromotion());
        saleLead.setCreateSource(customer.getCreateSource());
        // Source and merge source are copied only when a local lead already existed and the
        // customer's merge source is non-empty; a new lead leaves them unset.
        if(saleLeadTmp!=null&&saleLeadTmp.getId()!=null&&StringUtil.isNotEmpty(customer.getMergeSource())){
            saleLead.setSource(customer.getMergeSource());
            saleLead.setMergeSource(customer.getMergeSource());
        }
        saleLead.setUserId(customer.getHasUserId());
        // For create source "IDCC分配" or "自行到店", the consultant becomes the tracker. Every other
        // create source copies the creator instead.
        if(StringUtil.isNotEmpty(customer.getCreateSource())&&(customer.getCreateSource().equals("IDCC分配")||customer.getCreateSource().equals("自行到店"))){
            saleLead.setTrackerName(customer.getConsultant());
            saleLead.setTrackerId(customer.getConsultantId());
        }else{
            saleLead.setCreator(customer.getCreator());
        }
        // When serial is empty, modelStat is split on " 20": the first piece becomes the serial
        // and the second piece, with "20" put back in front, becomes the year and model name. For
        // example, "Alpha 2019 Deluxe" gives serial "Alpha" and year "2019 Deluxe". With a second
        // " 20" in the text, the pieces after it are dropped.
        if(StringUtil.isNotEmpty(customer.getModelStat())&&StringUtil.isEmpty(customer.getSerial())){
            saleLead.setSerial(customer.getModelStat().split(" 20")[0]);
            if(customer.getModelStat().split(" 20").length>1){
                saleLead.setYearName("20"+customer.getModelStat().split(" 20")[1]);
                saleLead.setSerialModelName("20"+customer.getModelStat().split(" 20")[1]);
            }
        }
        return saleLead;
    }

    /**
     * Looks up the three text views and the clickable row once per inflated item. Each id must
     * exist in dashboard_day_add_salelead_item, or binding fails on a null field.
     */
    static class Holder extends ViewHolder{
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewSource;
        public LinearLayout linearLayoutInfo;
        public Holder(View v){
            super(v);
            linearLayoutInfo= (LinearLayout) v.findViewById(R.id.linear_dashboard_day_add_salelead);
            textViewName= (TextView) v.findViewById(R.id.text_view_dashboard_day_add_salelead_name);
            textViewPhone= (TextView) v.findViewById(R.id.text_view_dashboard_day_add_salelead_phone);
            textViewSource= (TextView) v.findViewById(R.id.text_view_dashboard_day_add_salelead_source);
        }
    }

}

/*
 * Binds customer search results, in which sale leads and customers share the Customer type, into
 * list rows showing name, phone, willing level, car type, consultant, create reason and a phone
 * button with a call-count badge. onBindViewHolder fills each Holder through the private set
 * helpers, then attaches two click listeners. The phone button either opens PhoneCallModeScreen or
 * dials through UIUtil.call. A row tap either opens a detail screen picked from the item's type
 * and status or, when info is "info", hands the picked Customer or SaleLead back to the hosting
 * Activity through setResult and finishes it.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SaleLeadInfoOperateNewScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CustomerSaleLeadSearchListAdapter extends HolderAdapter<Customer, CustomerSaleLeadSearchListAdapter.Holder> {
    /**
     * Last customer handed back through setCustomer; getCustomer returns it, null until a
     * selection is made.
     */
    private Customer mCustomer;
    /**
     * Last sale lead handed back through setSaleLead.
     */
    private SaleLead mSaleLead;
    /**
     * Overwritten by both constructors with midnight at the start of the next day.
     */
    private Date tomorrowZero = new Date();
    /**
     * Stays empty unless the five-argument constructor supplies a value.
     */
    protected String arrivedStatus = "";
    /**
     * Result code that setCustomer and setSaleLead pass to setResult for the calling Activity.
     */
    private final int RESULT_CODE_SEARCH = 0x000002A2;
    /**
     * Mode switch for row taps: when it equals "info", taps return the selection to the caller
     * instead of opening a screen; null or any other value opens screens.
     */
    private String info;
    /**
     * Set only by the five-argument constructor; distinct from each item's own getHasUserId, which
     * setButtonPhone checks.
     */
    private String hasUserId;

    /**
     * Zeroes the time fields of the current instant in the default time zone, then adds one day,
     * so a call at 15:20 on any day yields 00:00 of the next day.
     */
    public CustomerSaleLeadSearchListAdapter(Context context, List<Customer> list, String info) {
        super(context, list);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Calendar.add carries over month and year boundaries, so the last day of a month moves to
        // the first of the next.
        cal.add(Calendar.DATE, 1);// 时间偏移
        tomorrowZero = cal.getTime();
        this.info=info;
    }

    /**
     * Same next-midnight computation as the three-argument constructor, plus the arrival status
     * and user id given by the caller.
     */
    public CustomerSaleLeadSearchListAdapter(Context context, List<Customer> list, String arrivedStatus, String hasUserId, String info) {
        super(context, list);
        this.arrivedStatus = arrivedStatus;
        this.hasUserId=hasUserId;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DATE, 1);// 时间偏移
        tomorrowZero = cal.getTime();

        //添加到店转换
        this.info=info;
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
        // Inflating with a null parent means the layout_ attributes on the item layout's root are
        // not applied against the list.
        return new Holder(inflater.inflate(R.layout.customer_salelead_search_list_item, null));
    }

    @Override
    public void refreshList(List<Customer> list) {
        // Delegates unchanged to HolderAdapter.
        super.refreshList(list);
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {
        // Declared final so both listeners below can capture it; the listeners are rebuilt on
        // every bind, so a recycled row always acts on its current item.
        final Customer item = getItem(position);
        holder.textViewName.setText(item.getName());
        holder.textViewPhone.setText(item.getPhone());
        //interestedLeve:
        setWillingLevel(item, holder);
        //carType:
        setCarType(item, holder);
        //顾问:
        setOwner(item, holder);
        //创建原因:
        setCreateReason(item, holder);
        //电话:
        setButtonPhone(item, holder);
        holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUseIpPhone returns a Boolean, so the null check comes before unboxing; null
                // is treated like false and falls back to UIUtil.call.
                if (App.getLoginUser().getUseIpPhone() != null && App.getLoginUser().getUseIpPhone()) {
                    Intent intent = new Intent(context, PhoneCallModeScreen.class);
                    intent.putExtra("key_customer_phone", item.getPhone());
                    intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());

                    // For items of type "线索", the remote id goes out as the sale lead id and the
                    // customer remote id is 0; other items send their remote id as the customer
                    // id.
                    if (item.getType() != null && "线索".equals(item.getType())) {
                        intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_SALELEAD);
                        intent.putExtra("key_customer_remote_id", 0);
                        intent.putExtra("key_sale_lead_id", item.getRemoteId());
                        XLog.d("zhangxi" + item.getRemoteId());
                    } else {
                        intent.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER);
                        intent.putExtra("key_customer_remote_id", item.getRemoteId());
                        intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                    }
                    context.startActivity(intent);
                } else {
                    UIUtil.call(context, item.getPhone(), item.getSaleEventId());
                }
            }
        });
        // Type is checked before status: any item of type "线索" takes the first branch whatever its
        // status.
        holder.relativeLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (item.getType() != null && "线索".equals(item.getType())) {
                    // Only a local SaleLead with a non-null id other than -1 counts as present.
                    SaleLead saleLeadLocal = SaleLeadService.getInstance().getRemoteId(item.getRemoteId());
                    // 单单是把线索信息换为线索录入的页面。
                    if (saleLeadLocal != null && saleLeadLocal.getId() != null && saleLeadLocal.getId() != -1) {
                        // Writes the local id and create source onto the list item itself, so
                        // later taps and binds of this row see the local values.
                        item.setId(saleLeadLocal.getId());
                        item.setCreateSource(saleLeadLocal.getCreateSource());
                        if (info != null && info.equals("info")) {
                            // In return mode a lead is handed back only when it has no consultant
                            // or the consultant is the logged-in user; otherwise a toast shows the
                            // role name (empty when null) and consultant, and nothing is returned.
                            if (item.getConsultantId() == null || App.getLoginUser().getId().equals(item.getConsultantId())) {
                                setSaleLead(saleLeadLocal);
                            } else {
                                UIUtil.toastCenter((item.getRoleName() != null ? item.getRoleName() : "") + "" + item.getConsultant() + "的线索，不可以添加到店转化");
                                return;
                            }
                        } else {
                            intent = new Intent(context, SaleLeadInfoOperateNewScreen.class);
                            intent.putExtra("key_customer_id", item.getId());
                            intent.putExtra("key_sale_lead_createsource", item.getCreateSource());
                            context.startActivity(intent);
                        }
                    } else if (info != null && info.equals("info")) {
                        UIUtil.toastCenter("非本人线索，没有更多信息了");
                        return;
                    }
                } else if ("有效客户".equals(item.getStatus()) || "申请战败".equals(item.getStatus()) || "战败客户".equals(item.getStatus())) {
                    if (info != null && info.equals("info")) {
                        setCustomer(item);
                    } else {
                        intent = new Intent(context, CustomerInfoWillingScreen.class);
                        intent.putExtra("key_customer_id", item.getId());
                        if ("战败客户".equals(item.getStatus())) {
                            XLog.d("888888888888888888888 " + item.getStatus());
                            intent.putExtra("key_customer_is_lose", "lose");
                            intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                        }
                        context.startActivity(intent);
                    }
                } else {
                    XLog.d("uuuuuuuuuu%%%%tttt");
                    // Remaining statuses split again: "订车客户" and "订车申请战败" open
                    // CustomerInfoBookingScreen.
                    if ("订车客户".equals(item.getStatus()) || "订车申请战败".equals(item.getStatus())) {
                        XLog.d("~~~ ~~~2状态" + ((item != null && item.getStatus() != null) ? item.getStatus() : "66y%"));
                        if (info != null && info.equals("info")) {
                            setCustomer(item);
                        } else {
                            XLog.d("ooooo CustomerSearchListAdapter 1");
                            intent = new Intent(context, CustomerInfoBookingScreen.class);
                            intent.putExtra("key_customer_id", item.getId());
                            context.startActivity(intent);
                        }
                    } else {
                        // Every other status, null included, opens CustomerInfoDealScreen with the
                        // sale event id.
                        XLog.d("~~~ ~~~3 状态" + ((item != null && item.getStatus() != null) ? item.getStatus() : "66y%"));
                        if (info != null && info.equals("info")) {
                            setCustomer(item);
                        } else {
                            XLog.d("ooooo CustomerSearchListAdapter 2");
                            intent = new Intent(context, CustomerInfoDealScreen.class);
                            intent.putExtra("key_customer_id", item.getId());
                            intent.putExtra("key_customer_saleevent_id", item.getSaleEventId());
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * 意向级别
     *
     * @param item
     * @param holder
     */
    private void setWillingLevel(Customer item, Holder holder) {
        // Lead items always show "线索". For the rest, a null level shows blank, "F" shows "战败", and
        // "O" shows "保有" only when the status is "保有客户", otherwise "成交". Any other level is shown
        // as is.
        if (item.getType() != null && "线索".equals(item.getType())) {
            holder.textViewWillingLevel.setText("线索");
        } else {
            if (item.getWillingLevel() == null) {
                holder.textViewWillingLevel.setText("");
            } else {
                if (item.getWillingLevel().equals("F")) {
                    holder.textViewWillingLevel.setText("战败");
                } else if (item.getWillingLevel().equals("O")) {
                    if (StringUtil.isNotEmpty(item.getStatus()) && item.getStatus().equals("保有客户")) {
                        holder.textViewWillingLevel.setText("保有");
                    } else {
                        holder.textViewWillingLevel.setText("成交");
                    }
                } else {
                    if ("未知".equals(item.getWillingLevel())) {
                        holder.textViewWillingLevel.setText(item.getWillingLevel());
                    } else {
                        holder.textViewWillingLevel.setText(item.getWillingLevel());
                    }
                }
            }
        }
    }

    /**
     * 意向车型
     */
    private void setCarType(Customer item, Holder holder) {
        // A non-empty model statistic wins; the serial is used only for lead items; anything else
        // shows "未知".
        if (StringUtil.isNotEmpty(item.getModelStat())) {//此处就展示值吧
            holder.textViewCarType.setText(item.getModelStat());
        } else {
            if (StringUtil.isNotEmpty(item.getSerial()) && item.getType() != null && "线索".equals(item.getType())) {
                holder.textViewCarType.setText(item.getSerial());
            } else {
                holder.textViewCarType.setText("未知");
            }
        }

    }

    /**
     * 解析JSON数组，显示最后一项车型
     */
    public void showCarType(String json, Holder holder) {
        // Parses a JSON array of strings and shows its last element, so ["A","B"] shows "B". An
        // empty array "[]" makes the index -1 and throws, and so does a JSON null, since the array
        // is then null; both are caught and leave the text blank. A null argument shows "未知".
        if (json != null) {
            try {
                Gson gson = new Gson();
                String[] jsonArray = gson.fromJson(json, String[].class);
                holder.textViewCarType.setText(jsonArray[jsonArray.length - 1]);
            } catch (Exception e) {
                XLog.d("意向车型解析失败：" + e.getMessage());
                holder.textViewCarType.setText("");
            }
        } else {
            holder.textViewCarType.setText("未知");
        }
    }

    /**
     * 顾问
     */
    private void setOwner(Customer item, Holder holder) {
        // Lead items fall back from consultant to creator and then to blank; other items show the
        // consultant or blank.
        if (StringUtil.isNotEmpty(item.getType()) && item.getType().equals("线索")) {
            if (item.getConsultant() == null) {
                holder.textViewConsultant.setText(item.getCreator() == null ? "" : item.getCreator());
            } else {
                holder.textViewConsultant.setText(item.getConsultant());
            }
        } else {
            holder.textViewConsultant.setText(item.getConsultant() == null ? "" : item.getConsultant());
        }
    }

    /**
     * 创建原因
     */
    private void setCreateReason(Customer item, Holder holder) {
        // A non-null merge source also retitles the consultant label through
        // StringUtil.stringFill2. An empty merge source shows "未知" for lead items but stays empty
        // for others; a null merge source shows "未知".
        if (item.getMergeSource() != null) {
            holder.textViewConsultantTitle.setText(StringUtil.stringFill2("归属人", 7, " ", false));
            if (("").equals(item.getMergeSource()) && StringUtil.isNotEmpty(item.getType()) && item.getType().equals("线索")) {
                holder.textViewCreatingReason.setText("未知");
            } else {
                holder.textViewCreatingReason.setText(item.getMergeSource());
            }
        } else {
            holder.textViewCreatingReason.setText("未知");
        }
    }

    /**
     * 根据以下判定解决是否需要打电话Button的显示
     */
    private void setButtonPhone(Customer item, Holder holder) {
        // Lead items created as "IDCC分配" or "自行到店" get the button only when the item's user id
        // equals the logged-in user's id. Other leads hide it when a consultant id is set and
        // differs from the login user, and a null consultant id counts as the user's own lead.
        // Non-lead items always get the button.
        if (item.getType() != null && "线索".equals(item.getType())) {
            if (StringUtil.isNotEmpty(item.getCreateSource()) && (item.getCreateSource().equals("IDCC分配") || item.getCreateSource().equals("自行到店"))) {// 分配的 只有分配人可以打电话
                if (StringUtil.isNotEmpty(item.getHasUserId()) && item.getHasUserId().equals(App.getLoginUser().getId())) {
                    holder.imageButtonPhone.setVisibility(View.VISIBLE);
                    // Made visible first, but setHistoryCount hides the badge again when the count
                    // is null or zero.
                    holder.textViewHistoryCount.setVisibility(View.VISIBLE);
                    setHistoryCount(item, holder);
                } else {
                    holder.imageButtonPhone.setVisibility(View.GONE);
                    holder.textViewHistoryCount.setVisibility(View.GONE);
                }
            } else {
                if (item.getConsultantId() != null && !item.getConsultantId().equals(App.getLoginUser().getId())) {// 别人为线索行管 则没有打电话权限。
                    holder.imageButtonPhone.setVisibility(View.GONE);
                    holder.textViewHistoryCount.setVisibility(View.GONE);
                } else {// 自录线索。
                    holder.imageButtonPhone.setVisibility(View.VISIBLE);
                    setHistoryCount(item, holder);
                }
            }
        } else {
            holder.imageButtonPhone.setVisibility(View.VISIBLE);
            setHistoryCount(item, holder);
        }
    }

    /**
     * 显示打电话次数的红点
     *
     * @param item
     * @param holder
     */
    private void setHistoryCount(Customer item, Holder holder) {
        // A null or non-positive count hides the badge. Counts 1 to 99 show the number, and 100 or
        // more show "...", so 150 displays "...".
        if (item.getHistoryCount() != null && item.getHistoryCount() > 0) {
            holder.textViewHistoryCount.setVisibility(View.VISIBLE);
            if (item.getHistoryCount() > 99) {
                holder.textViewHistoryCount.setText("...");
            } else {
                holder.textViewHistoryCount.setText("" + item.getHistoryCount());
            }
        } else {
            holder.textViewHistoryCount.setVisibility(View.GONE);
        }
    }


    /**-----------------------配合添加到店转化所加入的代码------------------**/
    public Customer getCustomer() {
        return mCustomer;
    }

    /**
     * Stores the customer and returns it under the "customer" key with RESULT_CODE_SEARCH, then
     * finishes the screen. The context must be an Activity, or the cast throws ClassCastException.
     */
    public void setCustomer(Customer customer) {
        mCustomer = customer;
        // Interaction between Activities and former Activities.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", mCustomer);
        intent.putExtras(bundle);
        ((Activity) context).setResult(RESULT_CODE_SEARCH, intent);
        ((Activity) context).finish();
    }

    /**
     * Same hand-back as setCustomer, but the SaleLead goes under the "salelead" key; the same
     * Activity requirement applies.
     */
    public void setSaleLead(SaleLead saleLead) {
        mSaleLead = saleLead;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("salelead", mSaleLead);
        intent.putExtras(bundle);
        ((Activity) context).setResult(RESULT_CODE_SEARCH, intent);
        ((Activity) context).finish();
    }

    /**
     * Looks up every child view once per inflated row so binding does not search the tree again.
     * Each cast must match the view type in customer_salelead_search_list_item, or construction
     * throws ClassCastException.
     */
    static class Holder extends ViewHolder {
        public LinearLayout relativeLayoutInfo;
        public TextView textViewName;
        public TextView textViewPhone;
        public TextView textViewWillingLevel;
        public TextView textViewCarType;
        public TextView textViewCreatingReason;
        public ImageButton imageButtonPhone;
        public TextView textViewHistoryCount;
        public LinearLayout linearLayoutCreateReason;
        public LinearLayout linearLayoutWillingLevel;
        public TextView textViewConsultant;
        public TextView textViewConsultantTitle;
        public LinearLayout linearLayoutConsultant;

        public Holder(View v) {
            super(v);
            relativeLayoutInfo = (LinearLayout) v.findViewById(R.id.linear_layout_customer_search_list_item_info);
            textViewName = (TextView) v.findViewById(R.id.text_view_customer_search_list_item_name);
            textViewPhone = (TextView) v.findViewById(R.id.text_view_customer_search_list_item_phone);
            textViewWillingLevel = (TextView) v.findViewById(R.id.text_view_customer_search_list_item_willing_level);
            textViewCarType = (TextView) v.findViewById(R.id.text_view_customer_search_list_item_car_type);
            textViewCreatingReason = (TextView) v.findViewById(R.id.text_view_customer_search_list_item_create_reason);
            imageButtonPhone = (ImageButton) v.findViewById(R.id.image_button_customer_search_list_item_phone);
            textViewHistoryCount = (TextView) v.findViewById(R.id.text_view_customer_search_list_item_history_count);
            linearLayoutCreateReason = (LinearLayout) v.findViewById(R.id.linear_layout_customer_search_list_item_create_reason);
            linearLayoutWillingLevel = (LinearLayout) v.findViewById(R.id.linear_layout_customer_search_list_item_willing_level);
            textViewConsultant = (TextView) v.findViewById(R.id.text_view_customer_search_list_item_consultant);
            textViewConsultantTitle = (TextView) v.findViewById(R.id.text_view_customer_search_list_item_consultant_title);
            linearLayoutConsultant = (LinearLayout) v.findViewById(R.id.linear_layout_customer_search_list_item_consultant);
        }
    }

}

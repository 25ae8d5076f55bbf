package cn.obrotec.sa.ui;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashSet;

@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements RadioGroup.OnCheckedChangeListener, View.OnClickListener,TraceFieldInterface {
    private Customer customer;
    private Date mArriveTime;
    private Date mLeaveTime;
    private String historyStageLabelsSel;
    private String historyStagesSel;
    private LinkedHashSet<String> choosedItemSet;
    private String[] imgUrls;
    private EditText  editTextContent;
    private VehicleCustomer vehicleCustomer;
    private History history;
    private Boolean fromSave;

    /**
     * Copies the form state into history and its customer, then saves and syncs it. Expects
     * history, customer and editTextContent to be set, and history.getCustomer() to be non-null
     * when vehicleCustomer is set.
     */
    private void saveCust() {
        XLog.e("99999999999999999999");
        // A null time leaves the history's existing value in place.
        if (mArriveTime != null) {
            history.setArriveOn(mArriveTime);
        }
        if (mLeaveTime != null) {
            history.setLeaveOn(mLeaveTime);
        }

        String selecttabs = null;
        StringBuilder selecttabsSb = new StringBuilder("");
        if (choosedItemSet != null && choosedItemSet.size() != 0) {
            for (String item : choosedItemSet) {
                selecttabsSb.append(item + ",");
            }
            selecttabs = selecttabsSb.toString();
        }

        if (imgUrls != null && imgUrls.length > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < imgUrls.length; i++) {
                File file = new File(imgUrls[i]);
                // Only paths that exist on disk get a HistoryImage record and a name in the list,
                // so the images list can be shorter than imgUrls.
                if (file.exists()) {
                    HistoryImage historyImage = new HistoryImage();
                    historyImage.setIsUploaded(false);
                    historyImage.setName(App.getUser_2().getId() + "_" + System.currentTimeMillis());
                    historyImage.setUri(imgUrls[i]);
                    historyImage.setIsSync(false);
                    HistoryImageService.getInstance().save(historyImage);
                    sb.append(historyImage.getName() + ",");
                }
            }
            // The names are joined with commas and the trailing comma is removed; if no file
            // exists, the history's images are left unchanged.
            if (sb.length() > 0) {
                history.setImages(sb.toString().substring(0, sb.length() - 1));
            }
        }

        if (selecttabs != null && !"".equals(selecttabs)) {
            // Drops the trailing comma left by the loop, e.g. {"A","B"} becomes "A,B," and then
            // "A,B".
            historyStageLabelsSel = selecttabs.substring(0, selecttabs.length() - 1);
            history.setStageLabels(historyStageLabelsSel);
        }
        // Always set, even when null, so it replaces any earlier stages value.
        history.setStages(historyStagesSel);

        history.setDescription(editTextContent.getText().toString());
        // Every branch below that does not call syncHistory(true) closes this dialog itself.
        UIUtil.showLoadingDialog(this);
        if (vehicleCustomer != null) {
            history.setColor(vehicleCustomer.getColor());
            history.setDeposit(vehicleCustomer.getDeposit());
            history.setPayMode(vehicleCustomer.getPayMode());
            history.setScheduleDeliveryOn(vehicleCustomer.getScheduleDeliveryOn());      //订车填写交车日期
            history.setBuyPriceD(vehicleCustomer.getBuyPriceD());   //落地价
            history.setPriceDiscountD(vehicleCustomer.getPriceDiscountD());    //优惠
            history.setCarNo(vehicleCustomer.getCarNo());   //车牌号
            history.setVinNumber(vehicleCustomer.getVinNumber());   //VIN码
            history.setEngineNo(vehicleCustomer.getEngineNo()); //发动机号
            history.setIsInsureIn(vehicleCustomer.getIsInsureIn()); //是否在我司保险
            history.setGift(vehicleCustomer.getGift()); //赠送品
            history.setIsDecorate(vehicleCustomer.getIsDecorate()); //是否精品装潢
            history.setDecoration(vehicleCustomer.getDecoration()); //装潢项目
            history.setLoadPeriod(vehicleCustomer.getLoadPeriod());
            history.setExpireOn(vehicleCustomer.getExpireOn());
            history.getCustomer().setName(vehicleCustomer.getName()); //姓名
            history.getCustomer().setSex(vehicleCustomer.getSex()); //性别
            history.getCustomer().setBackupPhone(vehicleCustomer.getBackupPhone()); //备用电话
            history.getCustomer().setWeixin(vehicleCustomer.getWeixin()); //微信号
            history.getCustomer().setAge(vehicleCustomer.getAge()); //年龄
            history.getCustomer().setBirthday(vehicleCustomer.getBirthday()); //生日
            history.getCustomer().setOwnerName(vehicleCustomer.getOwnerName());
            history.getCustomer().setOwnerPhone(vehicleCustomer.getOwnerPhone());
            history.getCustomer().setSource1(vehicleCustomer.getSource1());
            history.getCustomer().setSource2(vehicleCustomer.getSource2());
            history.getCustomer().setCampaignId(vehicleCustomer.getCampaignId());
            history.getCustomer().setJob(vehicleCustomer.getJob());
            history.getCustomer().setReplace(vehicleCustomer.getReplace());
            history.getCustomer().setAddress(vehicleCustomer.getAddress());
            // Province, city and district are copied only when non-empty, so empty input keeps the
            // customer's current values.
            if (!TextUtils.isEmpty(vehicleCustomer.getProvince()))
                history.getCustomer().setProvince(vehicleCustomer.getProvince());
            if (!TextUtils.isEmpty(vehicleCustomer.getCity()))
                history.getCustomer().setCity(vehicleCustomer.getCity());
            if (!TextUtils.isEmpty(vehicleCustomer.getDistrict()))
                history.getCustomer().setDistrict(vehicleCustomer.getDistrict());
            // The replacement-car fields are copied only when the replace value equals this exact
            // string.
            if (vehicleCustomer.getReplace()!=null && vehicleCustomer.getReplace().equals("置换")){
                history.getCustomer().setReplaceCarType(vehicleCustomer.getReplaceCarType());
                history.getCustomer().setReplaceBuyOn(vehicleCustomer.getReplaceBuyOn());
                history.getCustomer().setReplaceMileage(vehicleCustomer.getReplaceMileage());
            }
            history.getCustomer().setCompareCar(vehicleCustomer.getCompareCar());
            history.getCustomer().setRemarkB(vehicleCustomer.getRemarkB());
            // The deal model id and name are copied only when non-empty; otherwise the values
            // already on the history stay.
            if (StringUtil.isNotEmpty(vehicleCustomer.getDealSerialModelId()))
                history.setDealSerialModelId(vehicleCustomer.getDealSerialModelId());
            if (StringUtil.isNotEmpty(vehicleCustomer.getDealSerialModelName()))
                history.setDealSerialModelName(vehicleCustomer.getDealSerialModelName());
            history.setOwnerName(vehicleCustomer.getOwnerName());
            history.setOwnerPhone(vehicleCustomer.getOwnerPhone());   //车主电话
        }

        if (history.getIsOrder()!=null && history.getIsOrder()) {
            customer.setStatus("订车客户");
            history.getCustomer().setStatus("订车客户");
        }

        // Checked after the order flag, so when both flags are true the deal status overwrites the
        // order status.
        if (history.getIsDeal()!=null && history.getIsDeal()) {
            customer.setStatus("成交客户");
            history.getCustomer().setStatus("成交客户");
        }

        // A customer without a sale event id is not on the server yet, so nothing is saved here;
        // the loading dialog is closed before the message is shown.
        if (customer.getSaleEventId() == null) {
            UIUtil.dismissLoadingDialog();
            if (history.getIsOrder()!=null && history.getIsOrder()) {
                UIUtil.toastCenter("没有上传到服务器的客户不可以做订车操作");
            } else {
                UIUtil.toastCenter("客户信息尚未同步，添加到店操作需在联网条件下进行");
            }

        } else {//已上传至服务器

            history.setIsSync(false);
            // If a matching history is already stored, its id is carried over onto this history
            // before saving.
            History historyLocal = HistoryService.getInstance().getBySave(history);
            if (historyLocal != null) {
                history.setId(historyLocal.getId());
            }
            if (vehicleCustomer != null) {

                // With vehicle data present, a deal is saved only on a good network; otherwise the
                // history is not saved at all.
                if (history.getIsDeal()!=null && history.getIsDeal() && !NetUtil.goodNet()) {
                    UIUtil.dismissLoadingDialog();
                    UIUtil.toastCenter("交车操作需在联网条件下进行");
                } else {
                    HistoryService.getInstance().save(history);
                    syncHistory(true);
                }
            } else {
                HistoryService.getInstance().save(history);
                syncHistory(true);
            }

        }
    }

    private void updateCustomer() {
        history.getCustomer();
        // A failed update is only logged; no retry is made.
        CustomerRemoteService.getInstance().update(history.getCustomer(), null, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                XLog.e("成交客户更新失败" + errorNo + strMsg);
            }
        });
    }

    /**
     * Only a true argument records the flag and starts the sync; false does nothing.
     */
    public void syncHistory(boolean fromSave) {
        if (fromSave) {
            this.fromSave = fromSave;
            syncHistory();
        }
    }

}

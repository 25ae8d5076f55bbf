/*
 * Binds a list of notice sale leads to dashboard rows and wires each row's actions. The inherited
 * items list is re-sorted newest-first whenever it is set. Each bind reads the lead's status,
 * arrived status and create source to decide which buttons are enabled, which sections show and
 * what the cancel button says. Most actions first look up a local SaleLead by remote id through
 * SaleLeadService. When none exists, the lead is fetched by phone through CustomerRemoteService,
 * converted by toSaleLead, saved, and then the target screen opens. The cancel flow goes through
 * the shared delDialog or a reason dialog. It ends in cancel(), which posts to
 * SaleLeadRemoteService and then rewrites matching items locally.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.NoticeSaleLead;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoFormCreateWillingScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;
import cn.obrotec.sa.ui.SaleLeadInfoOperateNewScreen;
import cn.obrotec.sa.ui.dialog.DisableReasonDialog;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.ui.fragment.SaleLeadListFragment;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The items list is sorted in place, so every position handed to showDisableReasonDialog refers to
 * the sorted order, not the order the caller supplied.
 */
@SuppressLint("SimpleDateFormat")
public class DashboardCustomerSaleLeadListAdapter extends
		HolderAdapter<NoticeSaleLead, DashboardCustomerSaleLeadListAdapter.Holder> {

	/**
	 * Replaced in the constructor by nine fixed reason labels, which DisableReasonDialog offers as
	 * its choices.
	 */
	private String[] disableReasonNames = new String[0];
	/**
	 * Pixel size of the min_text_size dimension, read once when the adapter is built.
	 */
	private float size;
	/**
	 * One dialog is shared by every row. Its button listeners are replaced on each cancel tap, so
	 * it always acts on the lead tapped last.
	 */
	private MyDialog delDialog;
	/**
	 * Holds the reason picked in the reason dialog so the later confirm callback can read it. It
	 * is reset to an empty string when the user backs out of the confirmation.
	 */
	private String disableReasonChoose;

	public DashboardCustomerSaleLeadListAdapter(Context context,
			List<NoticeSaleLead> items) {
		super(context, items);
		this.disableReasonNames = new String[] { "号码错误", "未接听", "无意向", "外地客户",
				"关机", "促销不够", "选购他牌", "预算不足", "其它" };
		size=context.getResources().getDimensionPixelSize(R.dimen.min_text_size);
		// Sorting before the first bind makes the initial list appear newest-first, matching what
		// refreshList does later.
		sort();
		// Needs context, so it runs after super has stored it. It only sets the dialog texts;
		// click handlers are attached per tap.
		iniDelDialog();
	}

	@Override
	public void refreshList(List<NoticeSaleLead> itemsParam) {
		super.refreshList(itemsParam);
		// Runs after the superclass has taken the new list, so the in-place sort applies to that
		// new list rather than the old one.
		sort();
	}

	private void sort() {
		sortCreateDate();
	}

	private void sortCreateDate() {
		// A null or empty list is left as is, because there is nothing to order.
		if (this.items != null && this.items.size() > 0) {
			Collections.sort(this.items, new CreateDateComparator());
		}
	}

	/**
	 * Orders by contact count, highest first, with null counts last. Only sortCreateDate is
	 * reached through sort().
	 */
	private void sortHistoryCount() {
		if (this.items != null && this.items.size() > 0) {
			Collections.sort(this.items, new HistoryCountComparator());
		}
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {
		// One row view per lead, inflated from dashboard_salelead_list_item, with its child views
		// looked up once in Holder.
		return new Holder(inflater.inflate(
				R.layout.dashboard_salelead_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, final int position) {

		// Declared final so the click listeners created below capture this row's lead.
		final NoticeSaleLead item = this.getItem(position);

		// Sets OK/cancel enablement and phone-button visibility from the status. Disabled buttons
		// take the side_bar colour and active ones take report_item_info. A non-null status that
		// matches no branch leaves the recycled row's previous state in place.
		if (item.getStatus() != null) {
			if ("无效".equals(item.getStatus())) {
				holder.buttonOk.setVisibility(View.VISIBLE);
				holder.buttonCancel.setEnabled(false);
				holder.imageButtonPhone.setVisibility(View.GONE);

				holder.buttonCancel.setTextColor(context.getResources()
						.getColor(R.color.side_bar));
			} else if ("已转化".equals(item.getStatus())) {
				holder.buttonOk.setEnabled(false);
				holder.buttonOk.setTextColor(context.getResources().getColor(
						R.color.side_bar));
				holder.buttonCancel.setEnabled(false);
				holder.imageButtonPhone.setVisibility(View.GONE);

				holder.buttonCancel.setTextColor(context.getResources()
						.getColor(R.color.side_bar));
			} else if ("未到店".equals(item.getArrivedStatus())) {
				holder.buttonOk.setEnabled(false);
				holder.buttonOk.setTextColor(context.getResources().getColor(
						R.color.side_bar));
				holder.buttonCancel.setEnabled(false);
				holder.imageButtonPhone.setVisibility(View.GONE);

				holder.buttonCancel.setTextColor(context.getResources()
						.getColor(R.color.side_bar));
			} else if ("已战败".equals(item.getStatus())) {
				holder.buttonOk.setEnabled(false);
				holder.buttonOk.setTextColor(context.getResources().getColor(
						R.color.side_bar));
				holder.buttonCancel.setEnabled(false);
				holder.imageButtonPhone.setVisibility(View.GONE);

				holder.buttonCancel.setTextColor(context.getResources()
						.getColor(R.color.side_bar));
			} else if ("未转化".equals(item.getStatus())) {
				holder.buttonOk.setEnabled(true);
				holder.buttonOk.setTextColor(context.getResources().getColor(
						R.color.report_item_info));
				holder.buttonCancel.setEnabled(true);
				holder.imageButtonPhone.setVisibility(View.VISIBLE);

				holder.buttonCancel.setTextColor(context.getResources()
						.getColor(R.color.report_item_info));
			} else if ("已邀约".equals(item.getStatus())) {
				if (item.getCreateSource() != null&& (item.getCreateSource().equals("IDCC分配")|| item.getCreateSource().equals("自行到店"))) {
					holder.buttonCancel.setText("未到店");
					if(item.getCreateSource().equals("自行到店")){
						holder.buttonCancel.setEnabled(false);
						holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.side_bar));
					}else{
						holder.buttonCancel.setEnabled(true);
						holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.report_item_info));
					}
				} else {
					holder.imageButtonPhone.setVisibility(View.GONE);
					holder.buttonCancel.setText("战 败");
					holder.buttonCancel.setEnabled(true);
					holder.buttonCancel.setTextColor(context.getResources().getColor(R.color.report_item_info));
				}
				holder.buttonOk.setEnabled(true);
				holder.buttonOk.setTextColor(context.getResources().getColor(
						R.color.report_item_info));
			}
		} else {
			holder.buttonOk.setEnabled(true);
			holder.buttonOk.setTextColor(context.getResources().getColor(
					R.color.report_item_info));
			holder.buttonCancel.setEnabled(true);
			holder.imageButtonPhone.setVisibility(View.VISIBLE);
			holder.buttonCancel.setTextColor(context.getResources().getColor(
					R.color.report_item_info));
		}
		// Runs after the block above and overrides its phone-button visibility. For example,
		// status "未转化" with arrived status "未到店" is shown a phone button above and then hidden
		// here.
		if("未到店".equals(item.getArrivedStatus())){
			holder.imageButtonPhone.setVisibility(View.GONE);
			holder.linearLayoutHistoryCount.setVisibility(View.GONE);
			holder.textViewHistoryCount.setVisibility(View.GONE);
			holder.textViewCallHistoryCount.setVisibility(View.GONE);
		}else{
			if("已战败".equals(item.getStatus())){
				holder.imageButtonPhone.setVisibility(View.GONE);
				holder.linearLayoutHistoryCount.setVisibility(View.GONE);
				holder.textViewHistoryCount.setVisibility(View.GONE);
				holder.textViewCallHistoryCount.setVisibility(View.GONE);
			}else if ("已转化".equals(item.getStatus())){
				holder.imageButtonPhone.setVisibility(View.GONE);
				holder.linearLayoutHistoryCount.setVisibility(View.GONE);
				holder.textViewHistoryCount.setVisibility(View.GONE);
				holder.textViewCallHistoryCount.setVisibility(View.GONE);
			}else{
				holder.imageButtonPhone.setVisibility(View.VISIBLE);
				// The call-count text is filled below but always kept hidden in this branch.
				holder.textViewCallHistoryCount.setVisibility(View.GONE);
				// A null count and a zero count both hide the section. A count of 3 renders as
				// HTML with the 3 in a highlight colour.
				if (item.getHistoryCount() != null&&item.getHistoryCount()!=0) {
					holder.linearLayoutHistoryCount.setVisibility(View.VISIBLE);
					holder.textViewHistoryCount.setVisibility(View.VISIBLE);
					holder.textViewHistoryCount.setText(Html.fromHtml("已联系<font color=\"#33b5e5\">"+ item.getHistoryCount() + "</font>次"));
					holder.textViewCallHistoryCount.setText("" + item.getHistoryCount());
				} else {
					holder.linearLayoutHistoryCount.setVisibility(View.GONE);
					holder.textViewHistoryCount.setVisibility(View.GONE);
				}
			}
		}

		// The name/phone area and the other-info area both lead to toNextPage, which decides
		// between a toast and a screen.
		holder.linearLayoutNamePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toNextPage(item);
			}
		});
		
		holder.linearLayoutOhter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toNextPage(item);
			}
		});

		// An empty name counts as missing and shows a placeholder. A null phone is shown as empty
		// text.
		if (item.getName() != null && !"".equals(item.getName())) {
			holder.textViewName.setText(item.getName());
		} else {
			holder.textViewName.setText("未知");
		}

		if (item.getPhone() != null) {
			holder.textViewPhone.setText(item.getPhone());
		} else {
			holder.textViewPhone.setText("");
		}

		holder.textViewRemarkTitle.setText(StringUtil.stringFill2("说        明:", 12, "\t", false));
		holder.textViewBespeakDateTitle.setText(StringUtil.stringFill2("预约时间:", 6, "\t", false));
		if (StringUtil.isNotEmpty(item.getCarType())) {
			holder.linearLayoutCarType.setVisibility(View.VISIBLE);
			holder.textViewCarType.setText(item.getCarType());
		} else {
			holder.linearLayoutCarType.setVisibility(View.GONE);
			holder.textViewCarType.setText("");
		}

		if (item.getCreatedOn() != null) {
			holder.textViewCreateDate.setText(Constants.SDF_YMD_HM.format(item
					.getCreatedOn()));
		} else {
			holder.textViewCreateDate.setText("");
		}
		// Only null hides the source section; an empty string still shows an empty section.
		if (item.getMergeSource() != null) {
			holder.linearLayoutSource.setVisibility(View.VISIBLE);
			holder.textViewSource.setVisibility(View.VISIBLE);
			holder.textViewSource.setText(item.getMergeSource());
		}else{
			holder.linearLayoutSource.setVisibility(View.GONE);
			holder.textViewSource.setVisibility(View.GONE);
		}
		if (item.getRemark() != null) {
			holder.linearLayoutRemark.setVisibility(View.VISIBLE);
			holder.textViewRemark.setVisibility(View.VISIBLE);
			holder.textViewRemark.setText(item.getRemark());
		}else{
			holder.linearLayoutRemark.setVisibility(View.GONE);
			holder.textViewRemark.setVisibility(View.GONE);
		}

		// Dialing requires a local SaleLead for this remote id. Without one, the tap ends with a
		// toast and the button is not disabled.
		holder.imageButtonPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				SaleLead saleLead = SaleLeadService.getInstance().getRemoteId(
						item.getRemoteId());
				if (saleLead == null) {
					UIUtil.toastCenter("线索已不归属本人。");
					return;
				}
				// Disabling for 3 seconds blocks repeated taps from starting several calls. The
				// Handler is created on the UI thread, so the re-enable runs there.
				v.setEnabled(false);
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					public void run() {
						v.setEnabled(true);
					}
				}, 3000);

				// Null-safe Boolean check: a null setting falls through to a direct call through
				// UIUtil.call.
				if (App.getLoginUser().getUseIpPhone() != null&& App.getLoginUser().getUseIpPhone()) {
					Intent intentW = new Intent(context,PhoneCallModeScreen.class);
					intentW.putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM,PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_SALELEAD);
					intentW.putExtra("key_customer_phone",item.getPhone());
					intentW.putExtra("key_customer_remote_id", 0);
					intentW.putExtra("key_sale_lead_id",item.getRemoteId());
					context.startActivity(intentW);
				} else {
					UIUtil.call(context, item.getPhone(), null);
				}
			}
		});
		// Re-sets the cancel label for every row by the same source rule used in the invited
		// branch, so recycled rows never keep a stale label.
		if (item.getCreateSource() != null&& (item.getCreateSource().equals("IDCC分配")|| item.getCreateSource().equals("自行到店"))) {
			holder.buttonCancel.setText("未到店");
		} else {
			holder.buttonCancel.setText("战 败");
		}
		// An "IDCC分配" lead is cancelled with the fixed reason "未到店" after a yes/no dialog. Any
		// other source, including "自行到店", goes through the reason picker.
		holder.buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					public void run() {
						v.setEnabled(true);
					}
				}, 3000);
				if (item.getCreateSource() != null&& item.getCreateSource().equals("IDCC分配")) {
					// Listeners are replaced on each tap because the dialog is shared. Otherwise
					// the right button would cancel whichever lead set it first.
					delDialog.setLeftOnclick(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									delDialog.dismiss();
								}
							});
					delDialog.setRightOnclick(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									cancel(item, "未到店",item.getCreateSource());
									delDialog.dismiss();
								}
							});
					delDialog.show();
				} else {
					showDisableReasonDialog(position,item.getCreateSource());
				}

			}

		});

		// Without a local SaleLead, the lead is first fetched and saved by
		// saleLeadToCustomerScreen. With one, the willing form opens directly with the remote id
		// and the local id.
		holder.buttonOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					public void run() {
						v.setEnabled(true);
					}
				}, 3000);
				SaleLead saleLeadTmp = SaleLeadService.getInstance()
						.getRemoteId(item.getRemoteId());
				if (saleLeadTmp == null) {
					saleLeadToCustomerScreen(item);
				} else {
					Intent intentW = new Intent(context,CustomerInfoFormCreateWillingScreen.class);
					intentW.putExtra("key_sale_lead_id",item.getRemoteId());
					intentW.putExtra("localId",item.getId());
					context.startActivity(intentW);
				}
			}
		});

		// The booking date and its title hide together when there is no booking time.
		if (item.getBespeakOn() != null) {
			holder.textViewBespeakDate.setVisibility(View.VISIBLE);
			holder.textViewBespeakDateTitle.setVisibility(View.VISIBLE);
			holder.textViewBespeakDate.setText(Constants.SDF_YMD_HM
					.format(item.getBespeakOn()));
		} else {
			holder.textViewBespeakDate.setText("");
			holder.textViewBespeakDate.setVisibility(View.GONE);
			holder.textViewBespeakDateTitle.setVisibility(View.GONE);
		}

		// Maps source codes to display labels; "DCC" and "IDCC" share one label. Unmapped sources
		// are shown raw and hide the campaign row, while the mapped codes leave that row's
		// visibility untouched.
		if (item.getCreateSource() != null) {
			holder.textViewCreateSource.setVisibility(View.VISIBLE);
			holder.textViewSelfCome.setVisibility(View.GONE);

			if (item.getCreateSource().equals("import")) {
				holder.textViewCreateSource.setText("推送");
			} else if (item.getCreateSource().equals("customerHistory")) {
				holder.textViewCreateSource.setText("自建");
			} else if (item.getCreateSource().equals("DCC")||item.getCreateSource().equals("IDCC")) {
				holder.textViewCreateSource.setText("IDCC分配");
			} else if (item.getCreateSource().equals("invoke")) {
				holder.textViewCreateSource.setText("激活");
			} else if (item.getCreateSource().equals("allot")) {
				holder.textViewCreateSource.setText("重新分配");
			} else if (item.getCreateSource().equals("active")) {
				holder.textViewCreateSource.setText("激活");
			}else {
				// A self-arrived lead is labelled as an IDCC assignment and gets the extra
				// self-come tag.
				if(item.getCreateSource().equals("自行到店")){
					holder.textViewCreateSource.setText("IDCC分配");
					holder.textViewSelfCome.setText("自行到店");
					holder.textViewSelfCome.setVisibility(View.VISIBLE);
				}else{
					holder.textViewCreateSource.setText(item.getCreateSource());
				}
				holder.linearCampaignTitle.setVisibility(View.GONE);
			}
		} else {
			holder.textViewCreateSource.setText("");
			holder.textViewCreateSource.setVisibility(View.GONE);
			holder.linearCampaignTitle.setVisibility(View.GONE);
		}
		
		// The action row hides for defeated or converted leads, and for not-arrived leads whose
		// source is "IDCC分配". Every other case, including a null status, shows it.
		if(item.getStatus()!=null){
			if ("已战败".equals(item.getStatus())) {
				holder.linearLayoutCancelOrOk.setVisibility(View.GONE);
			}else if ("已转化".equals(item.getStatus())){
				holder.linearLayoutCancelOrOk.setVisibility(View.GONE);
			}else{
				if(StringUtil.isNotEmpty(item.getArrivedStatus())&&"未到店".equals(item.getArrivedStatus())){
					if(StringUtil.isNotEmpty(item.getCreateSource())&&item.getCreateSource().equals("IDCC分配")){
						holder.linearLayoutCancelOrOk.setVisibility(View.GONE);
					}else{
						holder.linearLayoutCancelOrOk.setVisibility(View.VISIBLE);
					}
				}else{
					holder.linearLayoutCancelOrOk.setVisibility(View.VISIBLE);
				}
			}
		}else{
			holder.linearLayoutCancelOrOk.setVisibility(View.VISIBLE);
		}

		// The user tag label appears only for a non-empty tag.
		if (StringUtil.isNotEmpty(item.getUserTag())) {
			holder.textViewReAssigned.setText(item.getUserTag());
			holder.textViewReAssigned.setVisibility(View.VISIBLE);
		} else {
			holder.textViewReAssigned.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts the cancellation, then updates local state only on success. It deletes the local
	 * SaleLead and rewrites the status of each list item with the same remote id. The reason "未到店"
	 * sends a lead back to "已邀约" and records that reason; any other reason marks it "已战败".
	 */
	private void cancel(final NoticeSaleLead saleLead, final String cancelReason,String createSource) {
		SaleLeadRemoteService.getInstance().cancel(saleLead.getRemoteId(),cancelReason, createSource, new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				SaleLead saleLeadTmp =SaleLeadService.getInstance().getRemoteId(saleLead.getRemoteId());
				if (saleLeadTmp != null) {
					SaleLeadService.getInstance().delete(saleLeadTmp);
				}

				// 刷新申请列表
				for(NoticeSaleLead item:items){
					// The null check on the item's remote id avoids a NullPointerException.
					// Duplicate rows for one remote id are all updated.
					if(item.getRemoteId() != null && item.getRemoteId().equals(saleLead.getRemoteId())){
						if(StringUtil.isNotEmpty(cancelReason)&&cancelReason.equals("未到店")){
							item.setStatus("已邀约");
							item.setDisableReason("未到店");
						}else{
							item.setStatus("已战败");
						}
					}
				}
				// Re-sorts and rebinds through refreshList. The count passed to the fragment is
				// the full list size, because no item is removed here.
				refreshList(items);
				SaleLeadListFragment.setTextViewCount(items.size());
				UIUtil.dismissLoadingDialog();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// An empty error message produces no toast. The loading dialog is dismissed on
				// both success and failure.
				if (!TextUtils.isEmpty(strMsg)) {
					UIUtil.toastLong(strMsg);
				}
				UIUtil.dismissLoadingDialog();
			}
		});
	}

	/**
	 * The lead is taken by position when the dialog opens, so the confirmation acts on it even if
	 * the list is re-sorted before confirming.
	 */
	private void showDisableReasonDialog(final int position,final String createSource) {
		final NoticeSaleLead tappedLead = items.get(position);
		new DisableReasonDialog(context, this.disableReasonNames, new DisableReasonDialog.DisableReasonSaveListener() {

			@Override
			public boolean save(String disableReason) {
				// Returns false after a toast when the choice is null or empty; a confirmed choice
				// returns true.
				if (disableReason == null || "".equals(disableReason)) {
					UIUtil.toastLong("请选择无效原因");
					return false;
				}

				// Stored on the adapter rather than passed along, because the confirm listener
				// below reads the field at click time.
				DashboardCustomerSaleLeadListAdapter.this.disableReasonChoose = disableReason;

				if (DashboardCustomerSaleLeadListAdapter.this.disableReasonChoose != null&& !DashboardCustomerSaleLeadListAdapter.this.disableReasonChoose.equals("")) {

					UIUtil.confirmExit(context, "温馨提示",
							"确认战败该线索吗？线索战败后将不再归属于您",
							"确认战败", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Toggles the soft keyboard through HideSoftInputUtil before
									// the remote cancel starts.
									HideSoftInputUtil.toggleInput(context);
									cancel(tappedLead,disableReasonChoose, createSource);
									arg0.dismiss();

								}
							}, "考虑一下", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Backing out clears the stored reason, so no stale choice
									// lingers until the next pick.
									disableReasonChoose = "";
									arg0.dismiss();
								}
							});
				}

				return true;

			}
		});
	}

	/**
	 * Only titles and button texts are set here. onBindViewHolder attaches the click handlers each
	 * time the dialog is used.
	 */
	private void iniDelDialog() {
		delDialog = new MyDialog(context);
		TextView titile = delDialog.getTitle();
		TextView content = delDialog.getContent();
		Button left = delDialog.getLeft();
		Button right = delDialog.getRight();

		titile.setText("未到店");
		content.setText("确定此客户未到店吗？\n确定后，该线索将返回给分配人继续跟进");

		left.setText("取消");
		right.setText("确定");
	}

	/**
	 * An empty remote id does nothing. A not-arrived check on arrived status comes before the
	 * status checks, so a not-arrived lead always gets that toast.
	 */
	private void toNextPage(NoticeSaleLead item) {
		Intent intentW = new Intent(context, SaleLeadInfoOperateNewScreen.class);
		if (!TextUtils.isEmpty(item.getRemoteId())) {
			SaleLead saleLead = SaleLeadService.getInstance().getRemoteId(item.getRemoteId());
			// A local lead in any other state opens the detail screen for result with request code
			// 5. This requires context to be a FragmentActivity, or the cast fails.
			if (saleLead != null) {
				if("未到店".equals(item.getArrivedStatus())){
					UIUtil.toastCenter("线索未到店，已转回给电销专员");
				}else if ("已战败".equals(item.getStatus())){
					UIUtil.toastCenter("此线索已战败");
				} else if ("已转化".equals(item.getStatus())) {
					UIUtil.toastCenter("该线索已转化");
				} else {
					intentW.putExtra(
							"key_customer_id",
							saleLead.getId());
					intentW.putExtra("key_sale_lead_createsource",saleLead.getCreateSource());
					((FragmentActivity) context).startActivityForResult(intentW, 5);
				}
			} else {
				// Without a local lead, only pending-arrival, unconverted and invited leads are
				// fetched remotely. Any other status, including null, gets the defeated toast.
				if("未到店".equals(item.getArrivedStatus())){
					UIUtil.toastCenter("线索未到店，已转回给电销专员");
				}else if ("已战败".equals(item.getStatus())){
					UIUtil.toastCenter("此线索已战败");
				} else if ("已转化".equals(item.getStatus())) {
					UIUtil.toastCenter("该线索已转化");
				}else if ("待定".equals(item.getArrivedStatus())) {
					toSaleLeadScreen(item);
				}else if ("未转化".equals(item.getStatus())) {
					toSaleLeadScreen(item);
				}else if ("已邀约".equals(item.getStatus())) {
					toSaleLeadScreen(item);
				} else {
					UIUtil.toastCenter("此线索已战败");
				}
			}
		}
	}

	/**
	 * Queries by phone and parses the data as a Page first. Only when syncSearch yields no
	 * customers is the same data re-read as a single CustomerDTO. A non-empty search result ends
	 * the flow without opening a screen.
	 */
	private void toSaleLeadScreen(final NoticeSaleLead item) {
		CustomerRemoteService.getInstance().queryMult(item.getPhone(),new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				UIUtil.dismissLoadingDialog();
				if (response == null || response.getData() == null) {
					UIUtil.toastCenter("此线索请到线索列表中查看");
					return;
				} else {
					Page<CustomerDTO> reportPage = Constants.GSON_SDF.fromJson(response.getData(),
									new TypeToken<Page<CustomerDTO>>() {
									}.getType());
					List<Customer> tmpList = CustomerService.getInstance().syncSearch(reportPage.getData());

					if (tmpList == null || tmpList.size() <= 0) {
						CustomerDTO customerDTO = Constants.GSON_SDF.fromJson(
								response.getData(),
								new TypeToken<CustomerDTO>() {
								}.getType());
						XLog.d("CustomerSearchListScreen 处理未到店线索的分支 response.getData()="
								+ response.getData());

						List<CustomerDTO> items = new ArrayList<CustomerDTO>();
						if (customerDTO != null) {
							Customer customer = customerDTO.toCustomerForSaleLead();
							// A customer without a remote id cannot be matched to a local lead, so
							// the flow stops with the list-view hint.
							if (TextUtils.isEmpty(customer.getRemoteId())) {
								UIUtil.toastCenter("此线索请到线索列表中查看");
								return;
							}
							// After saving, the local lead is read back by the tapped item's
							// remote id. The screen opens only when the fetched customer's remote
							// id matches that item.
							SaleLeadService.getInstance().save(toSaleLead(customer));
							SaleLead saleLead = SaleLeadService.getInstance().getRemoteId(item.getRemoteId());
							if (customer.getRemoteId().equals(item.getRemoteId())) {
								Intent intentW = new Intent(context, SaleLeadInfoOperateNewScreen.class);
								intentW.putExtra("key_customer_id", saleLead.getId());
								intentW.putExtra("key_sale_lead_createsource",saleLead.getCreateSource());
								((FragmentActivity) context).startActivityForResult(intentW, 5);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				UIUtil.toastCenter("此线索请到线索列表中查看");
			}
		});
	}
	
	/**
	 * Follows the same fetch-and-save path as toSaleLeadScreen but with no remote-id checks. After
	 * saving, it opens the willing form with the tapped item's ids.
	 */
	private void saleLeadToCustomerScreen(final NoticeSaleLead item) {
		CustomerRemoteService.getInstance().queryMult(item.getPhone(),new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				UIUtil.dismissLoadingDialog();
				if (response == null || response.getData() == null) {
					UIUtil.toastCenter("此线索请到线索列表中查看");
					return;
				} else {
					Page<CustomerDTO> reportPage = Constants.GSON_SDF.fromJson(response.getData(),
									new TypeToken<Page<CustomerDTO>>() {
									}.getType());
					List<Customer> tmpList = CustomerService.getInstance().syncSearch(reportPage.getData());

					if (tmpList == null || tmpList.size() <= 0) {
						CustomerDTO customerDTO = Constants.GSON_SDF.fromJson(
								response.getData(),
								new TypeToken<CustomerDTO>() {
								}.getType());
						XLog.d("CustomerSearchListScreen 处理未到店线索的分支 response.getData()="
								+ response.getData());

						List<CustomerDTO> items = new ArrayList<CustomerDTO>();
						if (customerDTO != null) {
							Customer customer = customerDTO.toCustomerForSaleLead();
							SaleLeadService.getInstance().save(toSaleLead(customer));
							SaleLead saleLead = SaleLeadService.getInstance().getRemoteId(item.getRemoteId());
							
							Intent intentW = new Intent(context,CustomerInfoFormCreateWillingScreen.class);
							intentW.putExtra("key_sale_lead_id",item.getRemoteId());
							intentW.putExtra("localId",item.getId());
							context.startActivity(intentW);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				UIUtil.toastCenter("此线索请到线索列表中查看");
			}
		});
	}

	/**
	 * Looks up every row view once at inflation so binding only sets values and visibility.
	 */
	static class Holder extends ViewHolder {

		public TextView textViewName;
		public TextView textViewPhone;
		public LinearLayout linearLayoutCreateDate;
		public TextView textViewCreateDate;
		public LinearLayout linearLayoutCarType;
		public TextView textViewCarType;
		public LinearLayout linearLayoutSource;
		public TextView textViewSource;
		public LinearLayout linearLayoutRemark;
		public TextView textViewRemark;
		public LinearLayout linearLayoutHistoryCount;
		public TextView textViewHistoryCount;
		public Button buttonCancel;
		public Button buttonOk;
		public ImageButton imageButtonPhone;
		public TextView textViewCreateDateTitle;
		public TextView textViewCarTypeTitle;
		public TextView textViewSourceTitle;
		public TextView textViewRemarkTitle;
		public LinearLayout linearLayoutBespeakDate;
		public TextView textViewBespeakDate;
		public TextView textViewBespeakDateTitle;
		public TextView textViewCreateSource;
		public LinearLayout linearLayoutInfo;
		public LinearLayout linearLayoutCancelOrOk; // 无效和有效的那两个按钮的layout
		public TextView textViewCampaignTitle; // 活动代码
		public LinearLayout linearCampaignTitle;
		public TextView textViewSelfCome; // 自行到店
		public TextView textViewReAssigned;
		public TextView textViewCallHistoryCount;//拨打的次数
		
		public LinearLayout linearLayoutOhter;
		public LinearLayout linearLayoutNamePhone;

		public Holder(View view) {
			super(view);
			
			textViewName = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_name);
			textViewPhone = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_phone);
			linearLayoutCreateDate = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_create_date_title);
			textViewCreateDate = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_create_date);
			linearLayoutCarType = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_car_type_title);
			textViewCarType = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_car_type);
			linearLayoutSource = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_source_title);
			textViewSource = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_source);
			linearLayoutRemark = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_remark_title);
			textViewRemark = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_remark);
			linearLayoutHistoryCount = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_historyCount_title);
			textViewHistoryCount = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_historyCount);
			buttonCancel = (Button) view.findViewById(R.id.button_salelead_task_list_item_cancel);
			buttonOk = (Button) view.findViewById(R.id.button_salelead_task_list_item_ok);
			imageButtonPhone = (ImageButton) view.findViewById(R.id.image_button_salelead_task_list_item_phone);
			textViewCreateDateTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_create_date_title);
			textViewCarTypeTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_car_type_title);
			textViewSourceTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_source_title);
			textViewRemarkTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_remark_title);
			linearLayoutBespeakDate = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_bespeak_title);
			textViewBespeakDate = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_bespeak);
			textViewBespeakDateTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_bespeak_title);
			textViewCreateSource = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_create_source);
			linearLayoutInfo = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_info);
			linearLayoutCancelOrOk = (LinearLayout) view.findViewById(R.id.linear_cancel_or_ok);
			textViewCampaignTitle = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_campaign_title);
			linearCampaignTitle = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_campaign_title);
			textViewSelfCome = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_selfcome);
			textViewReAssigned = (TextView) view.findViewById(R.id.text_view_salelead_task_list_item_reassigned);
			textViewCallHistoryCount = (TextView) view.findViewById(R.id.text_view_customer_salelead_list_item_call_history_count);
			
			linearLayoutOhter = (LinearLayout) view.findViewById(R.id.linear_layout_salelead_task_list_item_other_info);
			linearLayoutNamePhone = (LinearLayout) view.findViewById(R.id.dashboard_salelead_list_item_name_phone);
		}
	}

	/**
	 * Newest first: the comparison is negated. For dates D1 earlier than D2, compare(D1, D2)
	 * returns a positive value, so D2 comes first. A lead with no date always goes after one that
	 * has a date.
	 */
	public class CreateDateComparator implements Comparator<NoticeSaleLead> {
		public int compare(NoticeSaleLead o1, NoticeSaleLead o2) {
			if (o1.getCreatedOn() == null) {
				return 1;
			}

			if (o2.getCreatedOn() == null) {
				return -1;
			}

			return -o1.getCreatedOn().compareTo(o2.getCreatedOn());
		}
	}

	/**
	 * Highest count first: counts 5 and 2 give compare(5, 2) = -1, so 5 comes first. Null counts
	 * go after non-null ones.
	 */
	public class HistoryCountComparator implements Comparator<NoticeSaleLead> {
		public int compare(NoticeSaleLead o1, NoticeSaleLead o2) {
			if (o1.getHistoryCount() == null) {
				return 1;
			}

			if (o2.getHistoryCount() == null) {
				return -1;
			}

			return -o1.getHistoryCount().compareTo(o2.getHistoryCount());
		}
	}

	/**
	 * Builds a SaleLead from a fetched Customer. When a local lead already has this remote id, its
	 * local id is reused so the saved record carries the existing id. The merge source is copied
	 * only in that case.
	 */
	public SaleLead toSaleLead(Customer customer) {
		SaleLead saleLead = new SaleLead();
		
		SaleLead saleLeadTmp = SaleLeadService.getInstance().getRemoteId(customer.getRemoteId());
		
		if(saleLeadTmp!=null&&saleLeadTmp.getId()!=null){
			saleLead.setId(saleLeadTmp.getId());
		}

		saleLead.setRemoteId(customer.getRemoteId());
		saleLead.setName(customer.getName());
		saleLead.setPhone(customer.getPhone());
		saleLead.setCarType(customer.getCarType());
		saleLead.setSerial(customer.getSerial());
		
		// The model name may be set up to three times. The later non-empty serialModelName wins
		// over modelStat, and the split below can overwrite both.
		if(StringUtil.isNotEmpty(customer.getModelStat())){
			saleLead.setSerialModelName(customer.getModelStat());
		}
		if (StringUtil.isNotEmpty(customer.getSerialId())) {// 修改购车车系
			saleLead.setSerialId(customer.getSerialId());
		}
		if (StringUtil.isNotEmpty(customer.getSerialModelId())) {// 修改购车年份及车型
			saleLead.setSerialModelId(customer.getSerialModelId());
		}
		if (StringUtil.isNotEmpty(customer.getSerialModelName())) {
			saleLead.setSerialModelName(customer.getSerialModelName());
		}
		saleLead.setCreatedOn(customer.getCreatedOn());
		
		saleLead.setHistoryCount(customer.getHistoryCount());

		// Marked as synced because the data came from the server.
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
		
		if(saleLeadTmp!=null&&saleLeadTmp.getId()!=null){
			if(StringUtil.isNotEmpty(customer.getMergeSource())){
				saleLead.setSource(customer.getMergeSource());
				saleLead.setMergeSource(customer.getMergeSource());
			}
		}
		
		saleLead.setUserId(customer.getHasUserId());

		// Self-arrived and IDCC-assigned leads record the consultant as tracker. All other sources
		// record the creator instead.
		if(StringUtil.isNotEmpty(customer.getCreateSource())&&(customer.getCreateSource().equals("IDCC分配")||customer.getCreateSource().equals("自行到店"))){
			saleLead.setTrackerName(customer.getConsultant());
			saleLead.setTrackerId(customer.getConsultantId());
		}else{
			saleLead.setCreator(customer.getCreator());
		}
		
		// Used only when the serial is empty: modelStat is split on " 20". For example, "Sedan X
		// 2019 1.6L" gives serial "Sedan X" and year "2019 1.6L". With more than one " 20", only
		// the second piece is used.
		if(StringUtil.isNotEmpty(customer.getModelStat())&&StringUtil.isEmpty(customer.getSerial())){
			saleLead.setSerial(customer.getModelStat().split(" 20")[0]); 
			if(customer.getModelStat().split(" 20").length>1){
				saleLead.setYearName("20"+customer.getModelStat().split(" 20")[1]);
				saleLead.setSerialModelName("20"+customer.getModelStat().split(" 20")[1]);
			}
		}

		return saleLead;
	}
}

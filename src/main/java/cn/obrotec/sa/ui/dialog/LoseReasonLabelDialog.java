/*
 * Builds and shows an alert dialog where the user picks lose-reason labels as checkboxes and can
 * type a detail of up to 500 characters. Label texts come from a comma-joined preference, or, when
 * that is empty, from a remote query whose result is cached back into the preference. Once labels
 * are known, initLoseReasonLabelCheckBoxList measures one checkbox view per label,
 * calculateLayCombox groups their indexes into rows that fit the container width, and
 * resetLoseComboxLabel adds those rows. On confirm, the checked texts and the edit box go to
 * SaveLabelListener, whose boolean decides whether the dialog closes.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.obrotec.sa.dao.LoseReason;
import cn.obrotec.sa.dto.base.LoseReasonLabelDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.LoseReasonRemoteService;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LoseReasonLabelDialog {
	private Context context;
	private EditText editText;
	private LinearLayout linearLoseReasonCheckBoxList;
	private String loseReason = "";
	private List<Boolean> mImage_bs = new ArrayList<Boolean>();
	private int lastPosition = -1;
	private List<LoseReason> loseReasonList;
	private String reasonName = "服务";
	private String[] loseReasonArr;
	LayoutInflater inflater;
	/**
	 * Inflated label views in loseReasonArr order; loseLabelWidthList holds each view's measured
	 * width at the same index.
	 */
	List<View> loseCheckBoxViewList = new ArrayList<View>();
	List<Integer> loseLabelWidthList = new ArrayList<Integer>();
	int widthlinearLoseReasonContainer;
	/**
	 * Rows of label indexes as strings, filled by calculateLayCombox and read by
	 * resetLoseComboxLabel.
	 */
	ArrayList<String[]> postionList = new ArrayList<String[]>();
	/**
	 * Comma-separated label indexes with "#" before each index that starts a new row, for example
	 * "0,1,#2,".
	 */
	StringBuilder sb = new StringBuilder();

	public String[] getLoseReasonArr() {
		return loseReasonArr;
	}

	public void setLoseReasonArr(String[] loseReasonArr) {
		this.loseReasonArr = loseReasonArr;
	}

	/**
	 * The dialog is shown at once; its label rows are added later, after a delay or when the
	 * remote call returns.
	 */
	public LoseReasonLabelDialog(Context context, String reasonName, final SaveLabelListener saveListener) {
		
		this.context = context;
		this.reasonName = reasonName;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.lose_reason_label_dialog, null);
		linearLoseReasonCheckBoxList= (LinearLayout) view.findViewById(R.id.linear_lose_reason_dialog_check_box_list);
		XLog.d("linearLoseReasonCheckBoxList width="+linearLoseReasonCheckBoxList.getWidth());
		editText = (EditText) view.findViewById(R.id.edit_text_lose_reason_dialog);
		editText.setHint("可输入详细说明");
		// The filter admits 501 characters so the watcher can detect an overflow and show the
		// toast: typing a 501st character at the end gives selection 501, and delete(500, 501)
		// brings the text back to 500.
		InputFilter[] filters = { new InputFilter.LengthFilter(501) };
		editText.setFilters(filters);
		editText.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				editText.setBackgroundColor(Color.WHITE);
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				if (temp.length() > 500) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					// setText fires the watcher again, but the text is now 500 long, so it does
					// not repeat.
					editText.setText(s);
					editText.setSelection(tempSelection);
					UIUtil.toastCenter("原因最多只能输入500个字");
				}
			}
		});
		
        String loseLabels=PreferencesUtil.getString("key_lose_label");
        if(StringUtil.isNotEmpty(loseLabels)){
			loseReasonArr=loseLabels.split(",");
			XLog.d("LoseReasonLabelDialog loseLabels not empty~~~~qqq^^^loseLabels="+loseLabels+",len="+loseReasonArr.length);
			// calculateLayCombox builds no rows while the container width is still 0, so the build
			// waits 500 ms for the dialog to be laid out; errors are only printed.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						initLoseReasonLabelCheckBoxList(view);
					} catch (Exception e) {
						e.printStackTrace();
					}			
				}
			}, 500);
			
		}else{
			XLog.d("LoseReasonLabelDialog loseLabels IS empty~~~~");
			LoseReasonRemoteService.getInstance().queryLoseReasonLabel(new AsyncCallBack<Response<LoseReasonLabelDTO>>() {

				@Override
				public void onSuccess(Response<LoseReasonLabelDTO> response) {
					super.onSuccess(response);
					LoseReasonLabelDTO loseReasonLabelDTO=response.getData();
					if(loseReasonLabelDTO!=null&&loseReasonLabelDTO.getLoseReasonArr()!=null&&loseReasonLabelDTO.getLoseReasonArr().length>0){
						loseReasonArr=loseReasonLabelDTO.getLoseReasonArr();
						// Caches the labels as one comma-joined preference, e.g. {"A","B","C"}
						// becomes "A,B,C", which the split in the other branch reverses.
						StringBuilder sbLoseReasonArr=new StringBuilder();
						if(loseReasonArr!=null&&loseReasonArr.length>0){
							int len=loseReasonArr.length;
							for(int i=0;i<len-1;i++){
								sbLoseReasonArr.append(loseReasonArr[i]).append(",");
							}
							if(len>=1){
								sbLoseReasonArr.append(loseReasonArr[len-1]);
								PreferencesUtil.putString("key_lose_label", sbLoseReasonArr.toString());
							}
						}
					}else{
						// Empty data falls back to any cached labels; with none, loseReasonArr
						// stays null and the build returns at once.
						String loseLabels=PreferencesUtil.getString("key_lose_label");
						if(StringUtil.isNotEmpty(loseLabels)){
							loseReasonArr=loseLabels.split(",");
						}
					}
					initLoseReasonLabelCheckBoxList(view);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					String loseLabels=PreferencesUtil.getString("key_lose_label");
					if(StringUtil.isNotEmpty(loseLabels)){
						loseReasonArr=loseLabels.split(",");
					}
					initLoseReasonLabelCheckBoxList(view);
				}
			});
		
		}

		DialogInterface.OnClickListener newOkListener =new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface di, int which) {
				
				// The toast branch runs only when no label views were built, so confirming with
				// nothing checked still calls save with an empty array.
				ArrayList<String> choosedLoseLabelList=new ArrayList<String>();
				if(loseCheckBoxViewList!=null&&loseCheckBoxViewList.size()>0){
					for(View view1:loseCheckBoxViewList){
						CheckBox checkBox = (CheckBox) view1.findViewById(R.id.check_box_lose_reason_stage_grid_item);
						if(checkBox.isChecked()){
							XLog.d("选中标签  content="+checkBox.getText());
							choosedLoseLabelList.add(checkBox.getText().toString());
						}
					}
					try {   
						// mShowing is looked up on the superclass of the dialog's class and set
						// from the save result; per SaveLabelListener, true lets the dialog close.
						// Reflection errors are only logged.
						Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");               
						field.setAccessible(true);
						String[] choosedLoseLabelArry=choosedLoseLabelList.toArray(new String[0]);
						if(saveListener.save(editText, choosedLoseLabelArry)){		        
							field.set(di, true);
						}else{
							field.set(di, false);
						}
					} catch (Exception e) {   
						XLog.d("战败原因确认按钮点击异常"+e.getMessage());
					}
				}else{
					UIUtil.toastCenter("必须选择标签");				
				}
			}
		};

		DialogInterface.OnClickListener cancelListener=new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel clears loseReason, sets mShowing to true so the dialog can close, and
				// toggles the soft keyboard.
				try {   
					loseReason = "";
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");               
					field.setAccessible(true);
				    field.set(dialog, true);
				    HideSoftInputUtil.toggleInput(context);

				} catch (Exception e) {   
					XLog.d("战败原因取消按钮点击异常"+e.getMessage());  
					loseReason = "";
				}
			}
		};
		
		builder.setTitle("战败原因").setView(view).setPositiveButton("确定", newOkListener).setNegativeButton("取消", cancelListener).create().show();

	}


	/**
	 * Reads the container width first, so it must run after layout; each item is measured
	 * unconstrained to get its natural width, padding included. Lists and rows are appended to,
	 * never cleared here.
	 */
	public void initLoseReasonLabelCheckBoxList(final View view){
		
		widthlinearLoseReasonContainer =linearLoseReasonCheckBoxList.getWidth();
		if(loseReasonArr==null){
			return;
		}
		
		for(String s:loseReasonArr){
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
			
				View viewCheckbox = inflater.inflate(R.layout.lose_reason_label_item, null);
				CheckBox checkBox = (CheckBox) viewCheckbox.findViewById(R.id.check_box_lose_reason_stage_grid_item);
				checkBox.setPadding(4, 4, 4, 4);
				checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector2);
				checkBox.setButtonDrawable(android.R.color.transparent);
				checkBox.setText(s);
				// A label starts checked when its text occurs anywhere in reasonName, e.g.
				// reasonName "A,B" checks labels "A" and "B".
				if(reasonName!=null){
					int pos$=reasonName.indexOf(s);
					if(pos$>=0){
						checkBox.setChecked(true);
					}
				}
				viewCheckbox.setPadding(0, 10, 10, 0);
				viewCheckbox.measure(w, h);		
				loseLabelWidthList.add(viewCheckbox.getMeasuredWidth());
				loseCheckBoxViewList.add(viewCheckbox);
				
		}
		calculateLayCombox();
		resetLoseComboxLabel(postionList);
	}
	
	// 按容器宽度把标签分行，"#"标记新行的开始
	private void calculateLayCombox(){
		
		// Greedy wrap: a label opens a new row only when the row already has width and adding it
		// would pass the container width, so a label wider than the container still gets its own
		// row. With width 300 and widths 120, 150, 100, sb becomes "0,1,#2," and the rows are
		// {"0","1"} and {"2"}.
		if(widthlinearLoseReasonContainer>0){
			
			int tmpLineFlag=0;
			for(int i=0;i<loseLabelWidthList.size();i++){
				
				if(tmpLineFlag>0&&loseLabelWidthList.get(i)+tmpLineFlag>widthlinearLoseReasonContainer){
					sb.append("#").append(i).append(",");
					tmpLineFlag=loseLabelWidthList.get(i);
				}else{
					tmpLineFlag+=loseLabelWidthList.get(i);
					sb.append(i).append(",");
				}
			}
			XLog.d("88888888888 calculateLayCombox sb="+sb.toString());
			String[] group=sb.toString().split("#");
			if(group!=null&&group.length>0){
				for(int i=0;i<group.length;i++){	
					// split drops the empty string after the final comma.
					String[] numOfGroup=group[i].split(",");
					postionList.add(numOfGroup);
				}
			}
		}
		
	}
	
	/**
	 * Each row is a full-width LinearLayout, horizontal by default, holding the listed item views
	 * in order.
	 */
	private void resetLoseComboxLabel(ArrayList<String[]> postionList){
		if(postionList!=null&&postionList.size()>0){
			String[] posArry=null;
			for(int i=0;i<postionList.size();i++){
				posArry=postionList.get(i);
				if(posArry!=null&&posArry.length>0){
					LinearLayout linear=new LinearLayout(context);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					linear.setLayoutParams(lp);
					for(String s:posArry){
						 linear.addView(loseCheckBoxViewList.get(Integer.parseInt(s)));
					}
					linearLoseReasonCheckBoxList.addView(linear);
				}
				
			}
		}
	}
	
	 // 定义一个对话框接口
    public interface SaveLabelListener {
        // 返回true时允许对话框关闭
        public boolean save(EditText editText,String[] choosedLoseLabelArry);
        
    } 

}

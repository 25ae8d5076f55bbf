/*
 * A LinearLayout that, on each add call, inflates a RadioGroup container and fills it with one
 * image-topped radio button per phase name. It preselects the button whose text equals the given
 * phase, then reports later selection changes to an optional OnClickCategoryListener. Button ids
 * are the 1-based positions in the list, so the listener receives the position of the chosen
 * phase.
 */
package cn.obrotec.sa.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bqhs.sa.R;

import java.util.List;

public class HistoryStageView extends LinearLayout implements RadioGroup.OnCheckedChangeListener{

	private RadioGroup radioGroup;
	private LayoutInflater inflater;
	private List<String> list;
	private int phaseId;
	
	public HistoryStageView(Context context) {
		this(context, null);
	}
	
	public HistoryStageView(Context context, AttributeSet attrs) {
		super(context , attrs);
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Each call appends a new container and removes none of the earlier ones. An empty list adds
	 * nothing and leaves the change listener unset.
	 */
	public void add(List<String> list , String phase) {
		this.list = list;
		if(list.size() > 0) {
			View view = inflater.inflate(R.layout.history_stages_container, null);
			addView(view);
			radioGroup = (RadioGroup)view.findViewById(R.id.container);
			radioGroup.check(0);
			// i doubles as the 1-based button id and picks the drawable: positions 1 to 6 map to
			// selectors 0 to 5. Past 6 the default case keeps the previous drawableId, so with 8
			// phases the seventh and eighth reuse selector_5.
			int i = 0;
			int drawableId = 0;
			for(String hisphase : list) {
				i++ ;
				switch (i) {
				case 1:
					drawableId = R.drawable.history_stages_selector_0;
					break;
				case 2:
					drawableId = R.drawable.history_stages_selector_1;
					break;
				case 3:
					drawableId = R.drawable.history_stages_selector_2;
					break;
				case 4:
					drawableId = R.drawable.history_stages_selector_3;
					break;
				case 5:
					drawableId = R.drawable.history_stages_selector_4;
					break;
				case 6:
					drawableId = R.drawable.history_stages_selector_5;
					break;
				default:
					break;
				}
				RadioButton radioButton = newRadioButton(hisphase , drawableId , false);
				radioButton.setId(i);
				// When several entries equal phase, the last one wins; with no match, phaseId
				// keeps its previous value, which is 0 on the first call.
				if(phase != null && phase.equals(hisphase)) {
					phaseId = radioButton.getId();
				}
				radioGroup.addView(radioButton);
			}
			// The check happens before the listener is registered, so the initial selection never
			// reaches mListener.
			radioGroup.check(phaseId);
			radioGroup.setOnCheckedChangeListener(this);
		}
		
	}
	
	/**
	 * add always passes isCheck false; the selection is set through the group instead.
	 */
	private RadioButton newRadioButton(String text , int drawableId , boolean isCheck) {
		RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.history_stages_radiobutton, null);
  		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  		layoutParams.leftMargin = 2;
  		layoutParams.rightMargin = 2;
  		// This replaces the 2 set above: e.g. a group 600 px wide gives 600/6*5 = 500, minus the
  		// button's current width.
  		layoutParams.leftMargin = radioGroup.getWidth()/6 * 5 - radioButton.getWidth();
  		radioButton.setLayoutParams(layoutParams);
  		radioButton.setPadding(4, 4, 4, 4);
  		radioButton.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
  		// A transparent button drawable hides the radio circle, leaving only the top drawable and
  		// the text.
  		radioButton.setButtonDrawable(android.R.color.transparent);
  		radioButton.setTextColor(getResources().getColorStateList(R.color.history_stages_text_selector)); 
  		radioButton.setGravity(Gravity.LEFT);
  		radioButton.setText(text);
  		if(isCheck) {
  			radioButton.setChecked(true);
  		}
		return radioButton;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is the 1-based position assigned in add.
		if(mListener != null) {
			mListener.click(group, checkedId);
		}
	}
	
	public interface OnClickCategoryListener {
        void click(RadioGroup group , int checkedId);
    }
	
	private OnClickCategoryListener mListener;

	public void setOnClickCategoryListener(OnClickCategoryListener Listener) {
        mListener = Listener;
    }
	 
}

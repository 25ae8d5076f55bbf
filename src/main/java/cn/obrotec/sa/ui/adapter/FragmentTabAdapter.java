/*
 * Switches fragments inside one container as the user checks buttons in a RadioGroup, pairing
 * child button i with fragment i. Each constructor adds the first fragment and registers the
 * adapter as the group's check listener. Each later check runs onCheckedChanged: it pauses the
 * current fragment, adds the chosen one if needed, then showTab shows it, hides the rest and
 * records currentTab. With five or more buttons it also scrolls the Horizon strip, and callers can
 * react after a switch through OnRgsExtraCheckedChangedListener.
 */
package cn.obrotec.sa.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.obrotec.sa.ui.view.Horizon;
import cn.obrotec.sa.util.XLog;

import java.util.List;

/**
 * 选项卡管理 (用于管理同一类下面的一些选项<tab>)
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

    /**
     * Fragments in the same order as the RadioGroup children; index i in one must match index i in
     * the other.
     */
    private List<Fragment> fragments; 
    private RadioGroup rgs; 
    private FragmentActivity fragmentActivity; 
    /**
     * Id of the container view that every fragment is added to.
     */
    private int fragmentContentId; 
    /**
     * Index of the shown tab; starts at 0, matching the fragment the constructor adds.
     */
    private int currentTab; 
    /**
     * Base text size in pixels for unchecked buttons; the checked button gets size + 3.
     */
    private float size;
    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener; 
    /**
     * Only the constructor that takes size as its last argument sets this, which turns on the
     * text-size change.
     */
    private boolean isSizeShow = false;
    
    /**
     * Left null by the other two constructors, so every scroll call checks it first.
     */
    private Horizon horizon;

	public FragmentTabAdapter(float size,FragmentActivity fragmentActivity, List<Fragment> fragments,
    		int fragmentContentId, RadioGroup rgs) {
    	this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        this.size=size;

        try {            
            FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()  
                    .beginTransaction();

            // Only the first fragment is added now; the others are added the first time their tab
            // is checked.
            if(!fragments.get(0).isAdded()){
                ft.add(fragmentContentId, fragments.get(0));
            }

            // commitAllowingStateLoss lets the commit go through even after the activity state has
            // been saved.
            ft.commitAllowingStateLoss();            
            rgs.setOnCheckedChangeListener(this);
        } catch (Exception e) {            
            // Any failure above, including an empty fragment list, is only logged, and the
            // listener then stays unregistered.
            XLog.d("Fragment初始异常，可能是内存回收或其他原因，属于正常情况，会自动全新初始化");         
        }
    }
    
	public FragmentTabAdapter(float size,FragmentActivity fragmentActivity, List<Fragment> fragments,
    		int fragmentContentId, RadioGroup rgs,Horizon horizon) {
    	this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        this.size=size;
        this.horizon=horizon;

        try {            
            FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()  
                    .beginTransaction();

            if(!fragments.get(0).isAdded()){
                ft.add(fragmentContentId, fragments.get(0));
            }

            ft.commitAllowingStateLoss();            
            rgs.setOnCheckedChangeListener(this);
        } catch (Exception e) {            
            XLog.d("Fragment初始异常，可能是内存回收或其他原因，属于正常情况，会自动全新初始化");
        }
    }

    public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, 
            RadioGroup rgs,float size) {        
        this.fragments = fragments;
        this.rgs = rgs; 
        
        RadioButton rb=(RadioButton)rgs.getChildAt(0);
        // The first button starts at the checked size: for size 14 px it shows 17 px.
        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, size+3);
        
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;  
        this.size=size;
        
        this.isSizeShow = true;

        try {
            FragmentTransaction ft = fragmentActivity.getSupportFragmentManager()  
                    .beginTransaction(); 
            if(!fragments.get(0).isAdded()){
                ft.add(fragmentContentId, fragments.get(0));
            } 
            ft.commitAllowingStateLoss();

            rgs.setOnCheckedChangeListener(this);
        } catch (Exception e) {            
            XLog.d("Fragment初始异常，可能是内存回收或其他原因，属于正常情况，会自动全新初始化");            
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
    	// Walks every child: the one whose id matches checkedId drives the switch, and every other
    	// child takes the else branch.
    	int count = rgs.getChildCount();
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                try {                    
                    // Resizing applies only with more than four buttons and the size constructor;
                    // with size 14 the checked button gets 17 px and the others 14 px.
                    if(count > 4 && isSizeShow){
                    	RadioButton rb=(RadioButton)rgs.getChildAt(i);
                    	rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, size+3);
                    }
                    
                    
                    Fragment fragment = fragments.get(i);
                    FragmentTransaction ft = obtainFragmentTransaction(i);  
                    // Pauses the old tab's fragment; currentTab changes only later in showTab, so
                    // this must run before that call.
                    getCurrentFragment().onPause();
                    // With five or more buttons, tabs from index 2 scroll the Horizon to x = 1000,
                    // tab 1 scrolls it 800 px left, and tab 0 resets the group's own scroll to 0.
                    if(rgs.getChildCount()>=5){
                    	if(i>=2){
        					if(horizon != null) horizon.smoothScrollTo(1000, 0);
        				}else if(i==1){
        					if(horizon != null) horizon.smoothScrollBy(-800, 0);
        				}else{
        					rgs.scrollTo(0, 0);
        					rgs.invalidate();
        				}
                    }
                    
                    // An already added fragment gets onResume called directly; a new one is queued
                    // for adding on ft, which is committed after showTab.
                    if(fragment.isAdded()){
                        fragment.onResume(); 
                    }else{
                        ft.add(fragmentContentId, fragment);
                    }
                    showTab(i); 
                    ft.commitAllowingStateLoss();                    
                    // When the fragment reports being added, the queued transactions are run at
                    // once rather than on a later pass of the main loop.
                    if(fragment.isAdded()){
                        fragmentActivity.getSupportFragmentManager().executePendingTransactions();
                    }
                                        
                    if(null != onRgsExtraCheckedChangedListener){
                        onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
                    }
                } catch (Exception e) {                    
                    // A failure while switching is logged with its stack trace, and the loop goes
                    // on with the remaining children.
                    XLog.d("Fragment切换异常 e1="+Log.getStackTraceString(e));
                }
            }else{
            	if(count > 4 && isSizeShow){
            		RadioButton rb=(RadioButton)rgs.getChildAt(i);
                	rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                }
            }
        }        
    }    
    
    /**
     * Shows fragment idx and hides every other one, each in its own transaction, then records idx
     * as the current tab; a fragment that fails is logged and skipped.
     */
    private void showTab(int idx){                
        for (int i = 0; i < fragments.size(); i++) {
            try {
                Fragment fragment = fragments.get(i);  
                FragmentTransaction ft = obtainFragmentTransaction(idx);               
                if (idx == i) {
                    ft.show(fragment);                    
                } else {
                    ft.hide(fragment);                                        
                }                
                ft.commitAllowingStateLoss();

            } catch (Exception e) {                
                XLog.d("Fragment切换异常 e2="+Log.getStackTraceString(e));
            }
        } 

        currentTab = idx;      
    }

    private FragmentTransaction obtainFragmentTransaction(int index) {
    	FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        return ft; 
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Throws if currentTab lies outside the fragment list.
     */
    public Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
        return onRgsExtraCheckedChangedListener;
    }

    public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }

    /**
     * A class, not an interface: subclass it and override OnRgsExtraCheckedChanged, whose base
     * body does nothing.
     */
    public static class OnRgsExtraCheckedChangedListener{
        public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index){            
        }
    }
}

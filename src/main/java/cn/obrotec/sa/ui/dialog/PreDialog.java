/*
 * Shows a single-choice grid of names in an AlertDialog built from the lose_reason_dialog layout,
 * with the layout's text field hidden. Each constructor inflates the layout, fills the GridView
 * through the inner GridAdapter in initPreCheckBoxList, pre-checks names found in the preselection
 * text, sets the title and shows the dialog at once. A grid tap checks that cell, stores its name
 * in Pre, writes it into the caller's TextView and dismisses; the overload taking a flag also
 * hands the name to PreSaveListener. Check state lives in the outer fields mImage_bs and
 * lastPosition, which the adapter and the tap handlers share; the close image dismisses through
 * onClick.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PreDialog implements View.OnClickListener{
	private Context context;
	
	/**
	 * Grid items in display order; adapter position i always maps to PreNames[i].
	 */
	private String[] PreNames;
	private GridAdapter gridAdapter;
	/**
	 * Name currently chosen; stays "" until a preselection match or a tap sets it.
	 */
	private String Pre = "";
	/**
	 * One checked flag per name, appended by the GridAdapter constructor and read by getView;
	 * changeState keeps at most one of them true.
	 */
	private List<Boolean> mImage_bs = new ArrayList<Boolean>();
	/**
	 * Index last passed to changeState, -1 before the first call; used to uncheck the previous
	 * cell so only one stays checked.
	 */
	private int lastPosition = -1;
	
	private AlertDialog dialog;
	/**
	 * Preselection text: every name that occurs in it as a substring is checked during setup, so a
	 * name "A" also matches "AB".
	 */
	private String PreSel = null;
	private String title = null;
	
	/**
	 * Caller-owned view that receives the tapped name.
	 */
	private TextView textViewPrePayMode = null;
	private EditText editText;
	private ImageView imageViewX;
	private TextView textViewTtile = null;
	
	public PreDialog(Context context)
	{
		this.context = context;
	}

    /**
     * The grid tap handler set up here reads the dialog field, which is assigned further down
     * before show(), so no tap can reach it while it is still null.
     */
    public PreDialog (Context context, String title,
    		String PreSel,
    		String[] names ,
    		TextView textViewPrePayMode, final PreSaveListener PreSaveListener) {
    	this.context = context;
    	this.PreNames = names;
    	this.title = title;
    	this.PreSel = PreSel;
    	
    	//调用初始化对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(
        		this.context);
        this.textViewPrePayMode = textViewPrePayMode;
        
        //导入Layout的View布局
        View layout = LayoutInflater.from( this.context).inflate(
                R.layout.lose_reason_dialog, null);
        this.editText = (EditText) layout
                .findViewById(R.id.edit_text_lose_reason_dialog);
        // Only the grid is used for input, so the text field is hidden.
        editText.setVisibility(View.GONE);
        this.imageViewX=(ImageView) layout.findViewById(R.id.title_x);
        // Routes the title close image to onClick, which dismisses the dialog.
        imageViewX.setOnClickListener(this);
        this.textViewTtile=(TextView) layout.findViewById(R.id.title_text);
        
        initPreCheckBoxList(layout);



        //确定按钮被点击的动作监听器
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	try{
                    //通过反射修改mShowing以控制对话框是否关闭
                    Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    
                    if ( PreSaveListener.save(Pre))
                    {
                    	//如果保存数据成功,还是关闭对话框
                    	field.set(dialog, true);
                    }
                    else
                    {
                    	//如果保存数据不成功,继续显示对话框
                    	field.set(dialog, false);
                    }
                }catch(Exception e){
                	XLog.d("确认按钮点击异常"+e.getMessage());
                }
            }
        };
        //取消按钮被点击的动作监听器
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try{
                	Pre = ""; //每次取消都清空原理已经输入的数据
                    Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                    field.setAccessible(true);
                    //允许对话框关闭
                    field.set(dialog, true);
                }catch(Exception e){
                	XLog.d("取消按钮点击异常"+e.getMessage());
                	Pre = "";
                }
            }
        };

        //设置标题
        textViewTtile.setText(title);
        //设置布局
        builder = builder.setView(layout);
        //设置确定按钮的文本和被点击的动作监听器
        builder = builder.setPositiveButton(null, null);
        //设置取消按钮的文本和被点击的动作监听器
        builder = builder.setNegativeButton(null, null);
        dialog = builder.create();
        //点击Dialog外部时关闭
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    };

    /**
     * Same setup as the constructor above, except that the grid tap also passes the chosen name to
     * PreSaveListener; flag only selects this overload.
     */
    public PreDialog (Context context, String title,
    		String PreSel,
    		String[] names ,
    		TextView textViewPrePayMode, final PreSaveListener PreSaveListener, String flag) {
    	this.context = context;
    	this.PreNames = names;
    	this.title = title;
    	this.PreSel = PreSel;
    	
    	//调用初始化对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(
        		this.context);
        this.textViewPrePayMode = textViewPrePayMode;
        
        //导入Layout的View布局
        View layout = LayoutInflater.from( this.context).inflate(
                R.layout.lose_reason_dialog, null);
        this.editText = (EditText) layout
                .findViewById(R.id.edit_text_lose_reason_dialog);
        editText.setVisibility(View.GONE);
        this.imageViewX=(ImageView) layout.findViewById(R.id.title_x);
        imageViewX.setOnClickListener(this);
        this.textViewTtile=(TextView) layout.findViewById(R.id.title_text);
        
        initPreCheckBoxList(layout, PreSaveListener);

        //设置标题
        textViewTtile.setText(title);
        //设置布局
        builder = builder.setView(layout);
        //设置确定按钮的文本和被点击的动作监听器
        builder = builder.setPositiveButton(null, null);
        //设置取消按钮的文本和被点击的动作监听器
        builder = builder.setNegativeButton(null, null);
        dialog = builder.create();
        //点击Dialog外部时关闭
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    };
    
    /**
     * Receives the chosen name; on the grid tap path the returned boolean is not looked at.
     */
    public interface PreSaveListener
    {
    	public boolean save(String Pre);
    }
    /***
     * 初始化备注复选框列表
     * @param layout Layout视图布局
     */
    private void initPreCheckBoxList(View layout) {
    	// Returning here leaves gridAdapter null and the grid without an adapter; it also keeps
    	// GridAdapter and getCount from reading length on a null array.
    	if ( PreNames == null || PreNames.length == 0) {
    		return ;
    	}
    	
    	//备注原因表格
    	GridView gridViewCheckBoxList = (GridView) layout
                .findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
    	

    	//初始化适配器
    	this.gridAdapter = new GridAdapter(this.context, false);
        gridViewCheckBoxList.setAdapter(this.gridAdapter);
        
        //设置默认选择的项目
        if ( this.PreSel != null )
        {
        	// When several names match, each changeState unchecks the previous one, so the last
        	// match wins: PreSel "A,B" with names A, B, C leaves B checked, highlighted and stored
        	// in Pre.
        	for ( int i=0; i < PreNames.length; i++) {
        		if ( this.PreSel.indexOf(PreNames[i]) != -1 ) {
        			this.gridAdapter.changeState(i);
        			this.Pre = PreNames[i];
        			this.gridAdapter.setSeclection(i);
        			this.gridAdapter.notifyDataSetChanged();
        		}
			}
        }
               
        //选择备注状态
        gridViewCheckBoxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View itemView, int position,
        			long id) {
        		NBSEventTraceEngine.onItemClickEnter(itemView, position, this);
        		//显示点击选中了的标注框
        		gridAdapter.changeState(position);
        		// Pre is set even when the tap toggles an already checked cell off in changeState,
        		// so the tapped name is still shown and returned.
        		Pre = PreNames[position];
        		// 设置选中的状态
        		gridAdapter.setSeclection(position);
        		gridAdapter.notifyDataSetChanged();
        		
        		textViewPrePayMode.setText(Pre);
        		
        		// Closes right after one tap, so the choice is a single pick.
        		dialog.dismiss();
        		NBSEventTraceEngine.onItemClickExit();
        	}
        });
    }
    
    /***
     * 初始化备注复选框列表
     * @param layout Layout视图布局
     */
    private void initPreCheckBoxList(View layout, final PreSaveListener PreSaveListener) {
    	// Same guard as the other overload: null or empty names leave the grid empty and
    	// gridAdapter null.
    	if ( PreNames == null || PreNames.length == 0) {
    		return ;
    	}
    	
    	//备注原因表格
    	GridView gridViewCheckBoxList = (GridView) layout
                .findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
    	

    	//初始化适配器
    	this.gridAdapter = new GridAdapter(this.context, false);
        gridViewCheckBoxList.setAdapter(this.gridAdapter);
        
        //设置默认选择的项目
        if ( this.PreSel != null )
        {
        	// Same rule as above: only the last contained name stays checked and ends up in Pre.
        	for ( int i=0; i < PreNames.length; i++) {
        		if ( this.PreSel.indexOf(PreNames[i]) != -1 ) {
        			this.gridAdapter.changeState(i);
        			this.Pre = PreNames[i];
        			this.gridAdapter.setSeclection(i);
        			this.gridAdapter.notifyDataSetChanged();
        		}
			}
        }
               
        //选择备注状态
        gridViewCheckBoxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View itemView, int position,
        			long id) {
        		NBSEventTraceEngine.onItemClickEnter(itemView, position, this);
        		//显示点击选中了的标注框
        		gridAdapter.changeState(position);
        		Pre = PreNames[position];
        		// 设置选中的状态
        		gridAdapter.setSeclection(position);
        		gridAdapter.notifyDataSetChanged();
        		
        		textViewPrePayMode.setText(Pre);
        		// Reports the name before dismissing; a false result does not keep the dialog
        		// open.
        		PreSaveListener.save(Pre);
        		
        		
        		dialog.dismiss();
        		NBSEventTraceEngine.onItemClickExit();
        	}
        });
    }
    
    /***
     * CheckBox列表的适配器
     */
     public class GridAdapter extends BaseAdapter {
         private Context mContext;
         private LayoutInflater mInflater;
         
         //复选框列表
         private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

         /**
          * Appends one false flag per name to the outer list; the adapter is made once per
          * PreDialog, so the list length matches PreNames.
          */
         public GridAdapter(Context context, boolean isMulti) {
             mContext = context;
             mInflater = (LayoutInflater) mContext
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             for (int i = 0; i < PreNames.length; i++) {
            	 mImage_bs.add(false);
             }
         }
         
         /**
          * Highlighted position, -1 for none; set by setSeclection and compared in getView.
          */
         private int clickTemp = -1;
         
         //标识选择的Item
         public void setSeclection(int position){
        	 clickTemp = position;
         }

         /**
          * Holds every box getView has handed out; each call appends, so a recycled row's box is
          * added again.
          */
         public List<CheckBox> getCheckBoxList() {
             return checkBoxList;
         }

         @Override
         public int getCount() {
             return PreNames.length;
         }

         @Override
         public Object getItem(int position) {
             return PreNames[position];
         }

         @Override
         public long getItemId(int position) {
             return position;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
             GridHolder holder;
             if (convertView == null) {

                 convertView = mInflater.inflate(
                         R.layout.willing_level_gird_item, null);
                 holder = new GridHolder();
                 //线性布局
                 holder.linearlayout = (LinearLayout) convertView
                         .findViewById(R.id.linear_layout_lose_reason_grid_item);
                 //复选框
                 holder.checkBox = (CheckBox) convertView
                         .findViewById(R.id.check_box_lose_reason_grid_item);
                 //文本
                 holder.textView = (TextView) convertView
                         .findViewById(R.id.text_view_lose_reason_grid_item);
                 holder.textView.setVisibility(View.GONE);
                 convertView.setTag(holder);
             } else {
                 holder = (GridHolder) convertView.getTag();
             }
             
             //选择状态
             if (mImage_bs.get(position)) {
            	 holder.checkBox.setChecked(true);
             } else {
            	 holder.checkBox.setChecked(false);
             }
             
             //取得对应的文本
             String info = PreNames[position];
             // A null name leaves the label untouched, so a recycled box keeps the text of the row
             // it last showed.
             if (info != null) {
            	 holder.checkBox.setText(info);
             }
             
             //放入复选框list
             checkBoxList.add(holder.checkBox);
             
             //开始初始化显示选择的
             if (clickTemp == position){
                 holder.linearlayout.setBackgroundColor(mContext.getResources().getColor(R.color.lose_reason_item));
             } else{
            	 holder.linearlayout.setBackgroundColor(Color.TRANSPARENT);
             }
             return convertView;
         }
         
         //改变选择状态
         public void changeState(int pos) {
        	 boolean isAlready = mImage_bs.get(pos);
        	 if (lastPosition != -1) {
        		 mImage_bs.set(lastPosition, false);
        	 }
        	 mImage_bs.set(pos, !isAlready);
        	 lastPosition = pos;
        	 notifyDataSetChanged();
         }
         
         //表格里备注里的复选框定义
         private class GridHolder {
             public CheckBox checkBox;   //是复选框按钮
             public TextView textView;   //是标注的名字
             public LinearLayout linearlayout; //是表格背景
         }
     }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.title_x:
                dialog.dismiss();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}

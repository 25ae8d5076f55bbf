/*
 * Shows a grid of drawable resources, one ImageView per resource id, with cell sizes taken from
 * the screen and the parent grid. updataView swaps the image of one visible cell without rebinding
 * the grid.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
	
	private int mode;
	
	/**
	 * Drawable resource ids, one per cell; the array length is the item count.
	 */
	private Integer[] mImageIds  ;
    private Context mContext;
    private int screenHeight;
    private int screenWidth;
    
    public ImageAdapter(Context c, Integer[] image, int mod) {

    	mode=mod;
    	mImageIds =image;
        
        mContext = c;
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
       
        // Screen height minus 100 px, of which four ninths are kept: a 1920 px screen gives 1820 *
        // 4 / 9 = 808 px.
        int height = wm.getDefaultDisplay().getHeight() - 100;
        screenHeight = (height*4/9);
    }
    
    public int getCount() {
        return mImageIds.length;
    }

    public Object getItem(int position) {
    	
        // Returns the position itself, not the resource id.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {

    	int cellHeight = (screenWidth/4) - 10;
    	if(mode!=1){
    		cellHeight = (screenHeight/3) - 10;
    	}
    	
    	// The height actually applied is a third of screenHeight less 10, for example 808 / 3 - 10
    	// = 259 px.
    	cellHeight = (screenHeight/3) - 10;
    	// Four columns with one pixel trimmed from each; a 1080 px parent gives 1080 / 4 - 1 = 269
    	// px.
    	int cellWidth = parent.getWidth()/4;
    	cellWidth=cellWidth-1;
        ImageView imageView ;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new GridView.LayoutParams(cellWidth, cellHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The view is its own tag, so a recycled convertView is read back from it and only
            // resized.
            imageView.setTag(imageView);
        }else{
        	imageView = (ImageView)convertView.getTag();
        	imageView.setLayoutParams(new GridView.LayoutParams(cellWidth, cellHeight));
        }
        

        int selectNum = mImageIds[position];
        
        imageView.setImageResource(selectNum);
        
        return imageView;
    }
    
    /**
     * Updates a cell in place only if it is on screen; other positions return unchanged. Children
     * are indexed from the first visible position, so with first visible 8, position 10 is child
     * 2.
     */
    public void updataView(int position,GridView gridView, int sourceId) {
        int visiblePosition = gridView.getFirstVisiblePosition();
        int offsetPosition = position - visiblePosition;
        if (position < visiblePosition || position > gridView.getLastVisiblePosition())
            return;
    
        View view = gridView.getChildAt(offsetPosition);
        ImageView imageview =(ImageView) view;
        imageview.setImageResource(sourceId);
    }
    
    
    
}

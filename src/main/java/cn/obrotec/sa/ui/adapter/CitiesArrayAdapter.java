/*
 * Wraps Android's ArrayAdapter, and offers a static helper that puts a given CharSequence array
 * into a plain ArrayAdapter bound to a text-view resource.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

public class CitiesArrayAdapter extends ArrayAdapter<Object> {

    public CitiesArrayAdapter(Context context, int textViewResourceId){
        super(context, textViewResourceId);
    }

    public static ArrayAdapter<CharSequence> createFromResource(Context context, CharSequence[] strings, int textViewResId) {
        return new ArrayAdapter<CharSequence>(context, textViewResId, strings);
    }

}

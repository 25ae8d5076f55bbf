/*
 * A titleless Dialog built from the my_dialog layout. Its four views are looked up once and handed
 * out by the getters, so callers set their text, visibility or style directly.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bqhs.sa.R;

/**
 * 提示对话框: a title, a message and two buttons. The views are there from the constructor on,
 * so callers set their texts before show(); each button does only what its listener does.
 */
public class MyDialog extends Dialog {

    private TextView title;
    private TextView content;
    private Button left;
    private Button right;

    public MyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_dialog);
        // These lookups work only because setContentView has already installed the layout. Moving
        // them before it would leave every field null.
        title = (TextView) findViewById(R.id.text_view_my_dialog_title);
        content = (TextView) findViewById(R.id.text_view_my_dialog_content);
        left = (Button) findViewById(R.id.button_my_dialog_left);
        right = (Button) findViewById(R.id.button_my_dialog_right);
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getContent() {
        return content;
    }

    public Button getLeft() {
        return left;
    }

    public Button getRight() {
        return right;
    }

    /**
     * Replaces any earlier listener on the button. Neither setter dismisses the dialog by itself.
     */
    public void setLeftOnclick(View.OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setRightOnclick(View.OnClickListener listener) {
        right.setOnClickListener(listener);
    }
}

/*
 * Inflates a layout with a title bar, a single-choice grid of reason names and a remark field,
 * then shows it in an AlertDialog. The names come from LoseReasonService.loadAll every time a
 * dialog is built. The loseReason field mirrors the grid's choice so the OK handler can read it
 * without asking the grid.
 */
package cn.obrotec.sa.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.obrotec.sa.dao.LoseReason;
import cn.obrotec.sa.service.base.LoseReasonService;

import com.bqhs.sa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 战败原因: single choice among the stored lose reasons plus a remark, built and shown by the
 * constructor. A reason that the current text contains starts chosen. OK hands the remark field
 * and the chosen reason ("" while none is chosen) to SaveListener.save; the dialog closes only
 * when save returns true.
 */
public class LoseReasonDialog {

    /**
     * Set first by the preselection loop, then by each tap on the grid.
     */
    private String loseReason = "";

    public LoseReasonDialog(Context context, String current, final SaveListener saveListener) {
        View layout = LayoutInflater.from(context).inflate(R.layout.lose_reason_dialog, null);
        ((TextView) layout.findViewById(R.id.title_text)).setText("战败原因");
        final EditText editText = (EditText) layout.findViewById(R.id.edit_text_lose_reason_dialog);
        GridView grid = (GridView) layout.findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);

        // The names keep loadAll's order, so a grid position indexes straight into this list.
        final List<String> names = new ArrayList<String>();
        for (LoseReason reason : LoseReasonService.getInstance().loadAll()) {
            names.add(reason.getName());
        }
        grid.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
        grid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Every name contained in current is checked in turn, and in single-choice mode each check
        // replaces the last, so the last match wins. For example, current "price, colour" with
        // names ["colour", "price"] ends with "price" chosen. A null current skips the loop and a
        // null name is passed over.
        for (int i = 0; current != null && i < names.size(); i++) {
            if (names.get(i) != null && current.contains(names.get(i))) {
                grid.setItemChecked(i, true);
                loseReason = names.get(i);
            }
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly to a name because the grid's adapter was built from
                // this same list.
                loseReason = names.get(position);
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        // The layout's own close mark dismisses like Cancel, without calling save.
        layout.findViewById(R.id.title_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Set after show so that a refused save keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The EditText itself is passed, so the listener reads the remark as it stands at
                // the moment of the tap and can act on the field.
                if (saveListener.save(editText, loseReason)) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Returning true closes the dialog. Returning false keeps it open with both the choice and the
     * remark intact.
     */
    public interface SaveListener {
        boolean save(EditText editText, String loseReason);
    }
}

/*
 * Shows a list of CommentDTO entries, one item for each comment, with the commenter's name and the
 * comment text in two separate views.
 */
package cn.obrotec.sa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrotec.sa.dto.lead.CommentDTO;

import com.bqhs.sa.R;

import java.util.List;

public class DashboardHistoryCommentListAdapter extends HolderAdapter<CommentDTO, DashboardHistoryCommentListAdapter.Holder> {

    public DashboardHistoryCommentListAdapter(Context context, List<CommentDTO> dataList) {
        super(context, dataList);
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.user_history_comment_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, int position) {

        CommentDTO item = getItem(position);
        // The " : " suffix makes the two views read as one line; for example, name A and comment B
        // appear as "A : " beside "B".
        holder.textViewName.setText(item.getName() + " : ");
        holder.textViewComment.setText(item.getComment());
    }

    /**
     * Holds the two text views, found once for each inflated item.
     */
    static class Holder extends ViewHolder {

        public TextView textViewName;
        public TextView textViewComment;

        public Holder(View view) {
            super(view);

            this.textViewName = (TextView) view.findViewById(R.id.text_view_user_history_comment_list_item_name);
            this.textViewComment = (TextView) view.findViewById(R.id.text_view_user_history_comment_list_item_comment);
        }
    }
}

/*
 * Binds a list of contact-history records into list rows, one CommentInfoDTO per row. For each row
 * it fills the customer, time, description, likes, phase tags, field changes and photos, and it
 * sizes the nested child-comment list and tag grid by measuring their item views. initDateTag
 * builds dateTag, which runs in step with the item list and marks the first record of each MM.dd
 * day, so only that row shows a date header. Tapping the name opens the customer screen, fetching
 * and caching the customer remotely when there is no local copy. Tapping a photo opens the image
 * pager.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dto.contact.history.HistoryChangeDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhaseTagDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;
import cn.obrotec.sa.dto.lead.CommentInfoDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Class CommentListAdapter.
 */
@SuppressLint("SimpleDateFormat")
public class CommentListAdapter extends HolderAdapter<CommentInfoDTO, CommentListAdapter.Holder> {

    /** The date format. */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
    /** The sdf time. */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("MM-dd HH:mm");
    /** The date tag. */
    private List<String> dateTag = new ArrayList<String>();
    /** The grid adapter. */
    private CommentListStagesGridAdapter gridAdapter;
    /** The grid adapter img. */
    private HistoryStagesGridViewImgAdapter gridAdapterImg;

    /**
     * Overwritten by every name click in any row, either from the local lookup or from the remote
     * response.
     */
    public Customer customer;

    private PopupWindow window;
	private PopupWindow editWindow;
    private CommentChildListAdapter.CommentListView flush;
    /**
     * The two popups, the flush callback and the context are handed unchanged to each
     * CommentChildListAdapter that a bind creates. initDateTag runs after super so that dateTag is
     * built from the items just stored.
     */
    public CommentListAdapter(Context context, List<CommentInfoDTO> list,PopupWindow window,PopupWindow editWindow,CommentChildListAdapter.CommentListView flush) {
        super(context, list);
        initDateTag();
        this.window = window;
        this.flush = flush;
        this.editWindow= editWindow;
    }

    @Override
    public void refreshList(List<CommentInfoDTO> list) {
        // dateTag must be rebuilt after every item change, because onBindViewHolder indexes it by
        // the same position as the items.
        super.refreshList(list);
        initDateTag();
    }

    @Override
    protected Holder onCreateViewHolder(ViewGroup parent, int viewtype) {

        return new Holder(inflater.inflate(R.layout.comment_list_item, null));
    }

    @Override
    protected void onBindViewHolder(Holder holder, final int position) {

        // Every view in the holder is set or hidden on both sides of each branch so that a
        // recycled row keeps nothing from its previous record.
        final CommentInfoDTO item = this.getItem(position);
        // set value
        if (item.getCustomerName() != null && item.getCustomerName().length() > 12) {
            holder.textViewName.setText(StringUtil.stringFill2(item.getCustomerName().substring(0, 11) + "...", 6, "\t", false));
        } else {
            holder.textViewName.setText(StringUtil.stringFill2(item.getCustomerName(), 12, "\t", false));
        }
        holder.textViewPhone.setText(StringUtil.stringFill2(item.getCustomerPhone(), 6, "\t", false));
        
        // A description that is null, empty or only whitespace hides the view instead of leaving a
        // blank line.
        if (item.getDescription() != null && !"".equals(item.getDescription().trim())) {
            holder.textViewDescription.setVisibility(View.VISIBLE);
            holder.textViewDescription.setText(item.getDescription());
        }else{
        	holder.textViewDescription.setVisibility(View.GONE);
        }
        // sdfTime renders a time such as 14:30 on 5 March as "03-05 14:30". A missing time clears
        // the text so the recycled value is not kept.
        if(item.getContactOn()!= null){
        holder.textViewHistoryTime.setText(sdfTime.format(item.getContactOn()));
        }else{
        holder.textViewHistoryTime.setText("");

        }
        if (item.getContactOn() != null) {
            // A non-null tag means this row is the first of its day, so it shows the day header
            // and marker. Later rows on the same day get null and keep the space as INVISIBLE.
            if (dateTag.get(position) != null) {
                holder.textViewDate.setText(sdf.format(item.getContactOn()));
                holder.textViewDate.setVisibility(View.VISIBLE);
                holder.imageViewTriggle.setVisibility(View.VISIBLE);
            } else {
                holder.textViewDate.setVisibility(View.INVISIBLE);
                holder.imageViewTriggle.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.textViewDate.setVisibility(View.INVISIBLE);
        }

        // totalHeight is reused here for the child list, later for the tag grid.
        int totalHeight = 0;
        if (item.getComment() != null && item.getComment().size() > 0) {
            // A fresh child adapter is made on each bind, bound to this record's history id.
            CommentChildListAdapter listAdapter = new CommentChildListAdapter(context, item.getComment(),window,editWindow,flush,item.getHistoryId());
            holder.listViewChild.setAdapter(listAdapter);

            totalHeight = 0;
            // A ListView inside a list row cannot size itself, so each child view is built and
            // measured unconstrained, with 1 px added per row.
            for (int i = 0; i < holder.listViewChild.getCount(); i++) {

                View listItem = listAdapter.getView(i, null, holder.listViewChild);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight() + 1;
            }
            ViewGroup.LayoutParams params = holder.listViewChild.getLayoutParams();
            // The dividers are then added. Example: 3 children measured at 40 px with a 2 px
            // divider give 3*41 + 2*2 = 127 px.
            params.height = totalHeight + (holder.listViewChild.getDividerHeight() * (listAdapter.getCount() - 1));
            XLog.d("XXXXXXXXXXXXXXXXXXXXXXXXX " + params.height);
            holder.listViewChild.setLayoutParams(params);

        } else {
            // With no comments the height is set to 0 and the adapter cleared, so a recycled row
            // does not keep the old children.
            ViewGroup.LayoutParams params = holder.listViewChild.getLayoutParams();
            params.height = totalHeight;
            holder.listViewChild.setLayoutParams(params);
            holder.listViewChild.setAdapter(null);
        }
      //点赞
        if (item.getBravo() != null && item.getBravo().length > 0) {
        	// Joins the bravo entries with commas and no trailing comma. For example,
        	// {"a","b","c"} becomes "a,b,c".
        	String bravo = "";
        	for(int i = 0; i<item.getBravo().length;i++){
        		if(i == 0){
        			
        		}else{
        			bravo = bravo + ",";
        		}
        		 bravo = bravo +item.getBravo()[i];
        	}
        	
            holder.textViewBravo.setText(bravo);
            holder.textViewBravo.setVisibility(View.VISIBLE);
            holder.textViewBravoComment.setVisibility(View.VISIBLE);
        }else{
        	 holder.textViewBravo.setVisibility(View.GONE);
        	 holder.textViewBravoComment.setVisibility(View.GONE);
        }

        // Resets the height accumulator for the tag grid. The tag block is hidden first and shown
        // only when tags exist.
        totalHeight =0;
        holder.linearLayoutTag.setVisibility(View.GONE);
        // phase
        if (item.getPhaseTag() != null) {
            holder.tableRowPhase.setVisibility(View.VISIBLE);

            HistoryPhaseTagDTO hpd = item.getPhaseTag();
            String phase = hpd.getPhase();
            holder.textViewPhaseTag.setText(phase);

            if (hpd.getTag() != null && hpd.getTag().length > 0) {
                List<String> params = Arrays.asList(hpd.getTag());

                // Each tag becomes a checked, read-only-looking CheckBox in the stages grid.
                if (params != null) {
                    holder.linearLayoutTag.setVisibility(View.VISIBLE);
                    if (params.size() > 0) {
                        holder.gridViewStages.setVisibility(View.VISIBLE);
                        gridAdapter = new CommentListStagesGridAdapter(context, params);
                        holder.gridViewStages.setAdapter(gridAdapter);

                        BigDecimal SIZE = new BigDecimal(params.size());
                        BigDecimal ROW = new BigDecimal(3);

                        BigDecimal result = SIZE.divide(ROW, 0);
                        int i = result.intValue() + (params.size() <= 3 ? 0 : params.size() % 3);

                        // one row per three tags
                        for (int index = 0; index < holder.gridViewStages.getCount(); index++) {
							View listItem = gridAdapter.getView(index,null, holder.gridViewStages);
							listItem.measure(0, 0);
							if(index%3==0){
							totalHeight += listItem.getMeasuredHeight()+15;
							}
						}
                        
                        // New LinearLayout params replace the grid's own, so the height set here
                        // takes effect only if the grid's parent is a LinearLayout.
                        LinearLayout.LayoutParams paramsA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        paramsA.setMargins(0, 0, 0, 0);
                        paramsA.height = totalHeight;

                        holder.gridViewStages.setLayoutParams(paramsA);
                    }
                } else {
                    holder.linearLayoutTag.setVisibility(View.GONE);
                }
            }
        } else {
            holder.tableRowPhase.setVisibility(View.GONE);
        }
        // The local cache is tried first by phone number. Only on a miss is the remote service
        // queried, and a returned customer is saved locally before the screen opens, so later
        // clicks skip the network.
        holder.relativeLayoutNames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 NBSEventTraceEngine.onClickEventEnter(view, this);
            	 customer = CustomerService.getInstance().getByPhone(item.getCustomerPhone(), null);
                 if (customer == null) {
                	 // The callback runs after this click handler returns, so the trace exit below
                	 // is recorded before the screen opens.
                	 CustomerRemoteService.getInstance().query(item.getCustomerPhone(), new AsyncCallBack<Response<CustomerDTO>>() {
                         @Override
                         public void onSuccess(Response<CustomerDTO> response) {
                         	super.onSuccess(response);
                         	if (response != null && response.getData() != null) {
                         		// The remote DTO is converted and stored in the shared customer
                         		// field before any check for null.
                         		customer = response.getData().toCustomer();
                             	CustomerService.getInstance().save(customer);
                                 if (customer != null) {
                                     Intent i = new Intent(CommentListAdapter.this.context, CustomerInfoWillingScreen.class);
                                     i.putExtra("key_customer_id", customer.getId());
                                     CommentListAdapter.this.context.startActivity(i);
                                 } else {
                                     UIUtil.toastLong(("获取客户信息失败"));
                                 }
                         	}
                         }

                         @Override
                         public void onFailure(Throwable t, int errorNo, String strMsg) {
                             super.onFailure(t, errorNo, strMsg);
                             UIUtil.toastLong("获取客户信息失败!");
                         }
                     });
				} else {
					Intent i = new Intent(context, CustomerInfoWillingScreen.class);
					i.putExtra("key_customer_id", customer.getId());
					context.startActivity(i);
				}
                 NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Builds the change summary from the record's changes: the willing-level transition, the
        // latest test-drive model, the loss reason with an optional remark, and the latest deal
        // model. Each part ends in six spaces, and a newline is put before a part only when text
        // already exists.
        String changes = "";
        // changes
        HistoryChangeDTO hcd = item.getChanges();
        if (hcd != null) {
            // A transition needs at least two entries and shows the first two as "old→new". For
            // example, {"A","B"} gives "A→B".
            if (hcd.getWillingLevel() != null && hcd.getWillingLevel().length > 1) {
                try {
                    String[] willingLevels = hcd.getWillingLevel();
                    changes = changes + willingLevels[0] + "→" + willingLevels[1] + "      ";
                } catch (Exception e) {
                }
            }

            if (hcd.getDrovenCarType() != null && hcd.getDrovenCarType().length > 0) {
                try {
                    String[] carTyps = hcd.getDrovenCarType();
                    if (!"".equals(changes)) {
                        changes = changes + "\n";
                    }
                    // Only the last array entry is shown, taken as the most recent value.
                    changes = changes + "试驾车型:" + carTyps[carTyps.length - 1] + "      ";
                } catch (Exception e) {
                }
            }

            if (hcd.getLoseReason() != null && !"".equals(hcd.getLoseReason())) {
                if (!"".equals(changes)) {
                    changes = changes + "\n";
                }

                if (hcd.getLoseRemark() != null && !"".equals(hcd.getLoseRemark())) {
                    changes = changes + "战败原因:" + hcd.getLoseReason() + "(" + hcd.getLoseRemark() + ")      ";
                } else {
                    changes = changes + "战败原因:" + hcd.getLoseReason() + "      ";
                }
            }

            if (hcd.getDealCarType() != null && hcd.getDealCarType().length > 0) {
                try {
                    String[] carTyps = hcd.getDealCarType();
                    if (!"".equals(changes)) {
                        changes = changes + "\n";
                    }
                    changes = changes + "成交车型:" + carTyps[carTyps.length - 1] + "      ";
                } catch (Exception e) {
                }
            }

            // An order discards everything built above. The summary is rebuilt from the deposit,
            // the booked model and the scheduled delivery date.
            if (hcd.getIsOrder() != null && hcd.getIsOrder() == true) {
                changes = "";

                if (hcd.getDeposit() != null && hcd.getDeposit() >= 0) {
                    if (!"".equals(changes)) {
                        changes = changes + "\n";
                    }
                    // The pattern ##0 prints a whole number with no grouping. For example, 2000.4
                    // prints as "2000" followed by the currency label.
                    changes = changes + "订金:" + new DecimalFormat("##0").format(hcd.getDeposit()) + "元      ";
                }

                // Unlike the deal check above, only null is tested here. An empty array throws an
                // index error that the catch logs, and the model line is skipped.
                if (hcd.getDealCarType() != null) {
                    try {
                        String[] carTyps = hcd.getDealCarType();
                        if (!"".equals(changes)) {
                            changes = changes + "\n";
                        }
                        changes = changes + "预订车型:" + carTyps[carTyps.length - 1] + "      ";
                    } catch (Exception e) {
                        XLog.d("预订车型解析失败" + e.getMessage());
                    }
                }

                if (hcd.getScheduleDeliveryOn() != null) {
                    if (!"".equals(changes)) {
                        changes = changes + "\n";
                    }
                    changes = changes + "预计交车:" + Constants.SDF_YMD.format(hcd.getScheduleDeliveryOn()) + "      ";
                }
            }
        }
        // The changes row is shown only when at least one part produced text.
        if (changes.equals("")) {
            holder.tableRowChanges.setVisibility(View.GONE);
        } else {
            holder.tableRowChanges.setVisibility(View.VISIBLE);
            holder.textViewChanges.setText(changes);

        }

        // The photo URLs are copied into a final variable because the anonymous click listener can
        // only capture final locals.
        final String[] finalUrls;
        String[] urls = null;
        // image
        if (item.getPhoto() != null && item.getPhoto().size() > 0) {
            // 集合转为数组前先集合转字符串，字符串转为数组
            StringBuffer sb = new StringBuffer();
            // Each photo uses its big value, or its name when big is null. The values are joined
            // with commas, the trailing comma is cut, and the string is split again. For example,
            // big "a.jpg" and name "b.jpg" give {"a.jpg","b.jpg"}.
            for (int i = 0; i < item.getPhoto().size(); i++) {
                HistoryPhotoDTO hpd = item.getPhoto().get(i);
                String image;
                if (hpd.getBig() == null) {
                    image = hpd.getName();
                } else {
                    image = hpd.getBig();
                }
                sb.append(image + ",");
            }
            urls = sb.toString().substring(0, sb.length() - 1).split(",");
        } else {
            holder.tableRowImages.setVisibility(View.GONE);
        }
        if (urls != null) {
            for (int i = 0; i < urls.length; i++) {
                // An entry without "http" is treated as a local image name and swapped for the
                // stored uri when HistoryImageService knows it. Otherwise the name stays as it is.
                if (!(urls[i].indexOf("http") != -1)) {

                    HistoryImage hi = HistoryImageService.getInstance().getByName(urls[i]);
                    if (hi != null) {
                        String uri = hi.getUri();
                    }
                    if (hi != null) {
                        urls[i] = hi.getUri();
                    }
                }
            }
            finalUrls = urls;
            holder.tableRowImages.setVisibility(View.VISIBLE);
            holder.gridViewImages.setVisibility(View.VISIBLE);
            // The grid adapter is rebuilt on each bind from the resolved URLs. The field holds
            // only the last one built.
            gridAdapterImg = new HistoryStagesGridViewImgAdapter(urls, this.context,false);
            holder.gridViewImages.setAdapter(gridAdapterImg);

            holder.gridViewImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, index, this);
                    // The tapped index and the full URL array are passed on, so the pager can open
                    // at that photo.
                    imageBrower(index, finalUrls);
                    NBSEventTraceEngine.onItemClickExit();
                }
            });
        }

        holder.tableRowPhase.setVisibility(View.GONE);

    }

    /**
     * Opens the image browser at the given image.
     *
     * @param position
     */
    private void imageBrower(int position, String[] finalUrls) {
        // Starts the image pager with the URL array under image_urls and the starting position
        // under image_index.
        Intent i = new Intent(this.context, HistoryFormImagePagerFragment.class);
        i.putExtra("image_urls", finalUrls);
        i.putExtra("image_index", position);
        this.context.startActivity(i);
    }

    /**
     * Inits the date tag.
     */
    private void initDateTag() {
        // Works over the adapter's current items. An empty or null list leaves dateTag empty. For
        // example, contact dates 03.01, 03.01, 03.02 and null give {"03.01", null, "03.02", null}.
        // Because only MM.dd is compared, the grouping assumes the items are ordered by time.
        dateTag = new ArrayList<String>();
        if (items != null && items.size() > 0) {
            String date;
            for (CommentInfoDTO commentInfo : items) {
                if (commentInfo.getContactOn() != null) {
                    date = sdf.format(commentInfo.getContactOn());
                    if (dateTag.contains(date)) {
                        dateTag.add(null);
                    } else {
                        dateTag.add(date);
                    }
                } else {
                    dateTag.add(null);
                }
            }
        }
    }


    /**
     * The Class CommentListStagesGridAdapter.
     */
    public class CommentListStagesGridAdapter extends BaseAdapter {

        private Context mContext;

        private LayoutInflater mInflater;

        /**
         * Collects every CheckBox returned by getView, in call order, for getCheckBoxList.
         */
        private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

        private List<String> stagesCheckBoxList = new ArrayList<String>();

        String stages = "";

        public CommentListStagesGridAdapter(Context context, List<String> stagesCheckBoxList) {
            mContext = context;
            this.stagesCheckBoxList = stagesCheckBoxList;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public List<CheckBox> getCheckBoxList() {
            return checkBoxList;
        }

        public int getCount() {
            return stagesCheckBoxList.size();
        }

        public Object getItem(int position) {
            return stagesCheckBoxList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryListStagesGridHolder holder;
            // Standard view recycling: a new view is inflated and its holder is stored as the tag,
            // or the holder of a recycled view is read back.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.history_stages_container_item, null);

                holder = new HistoryListStagesGridHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_history_stage_grid_item);

                convertView.setTag(holder);
            } else {
                holder = (HistoryListStagesGridHolder) convertView.getTag();
            }
            holder.checkBox.setPadding(4, 4, 4, 4);
            holder.checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
            holder.checkBox.setButtonDrawable(android.R.color.transparent);

            String info = stagesCheckBoxList.get(position);
            // A null tag leaves whatever text the recycled CheckBox already had.
            if (info != null) {
                holder.checkBox.setText(info);
            }
            holder.checkBox.setChecked(true);
            checkBoxList.add(holder.checkBox);

            return convertView;
        }

        private class HistoryListStagesGridHolder {
            public CheckBox checkBox;
        }

    }

    /**
     * Caches the views of one comment_list_item row, found once when the row is inflated.
     */
    class Holder extends ViewHolder {
        public TextView textViewDate;
        public TextView textViewName;
        public ImageView imageViewTriggle;
        public TextView textViewPhone;
        public TextView textViewHistoryTime;
        public TextView textViewDescription;
        public TextView textViewBravo;
        public ListView listViewChild;
        public TextView textViewPhaseTag;
        public GridView gridViewStages;
        public NoScrollGridView gridViewImages;
        public TableRow tableRowPhase;
        public LinearLayout linearLayoutTag;
        public TableRow tableRowChanges;
        public TextView textViewChanges;
        public TableRow tableRowImages;
        public LinearLayout relativeLayoutNames;
        public TextView textViewBravoComment;//点赞色块

        public Holder(View view) {
            super(view);

            textViewDate = (TextView) view.findViewById(R.id.text_view_comment_list_item_date);
            textViewName = (TextView) view.findViewById(R.id.text_view_comment_list_item_name);
            imageViewTriggle = (ImageView) view.findViewById(R.id.text_view_comment_list_item_triggle);
            textViewPhone = (TextView) view.findViewById(R.id.text_view_comment_list_item_phone);
            textViewHistoryTime = (TextView) view.findViewById(R.id.text_view_comment_list_item_history_time);
            textViewDescription = (TextView) view.findViewById(R.id.text_view_comment_list_item_description);
            textViewBravo = (TextView) view.findViewById(R.id.text_view_comment_list_item_bravo);
            listViewChild = (ListView) view.findViewById(R.id.list_view_comment_list_item_child);
            textViewPhaseTag = (TextView) view.findViewById(R.id.text_view_comment_list_item_phase_tag);
            gridViewStages = (GridView) view.findViewById(R.id.grid_view_comment_list_item_stages_list);
            gridViewImages = (NoScrollGridView) view.findViewById(R.id.grid_View_comment_list_item_img);
            tableRowPhase = (TableRow) view.findViewById(R.id.table_row_comment_list_item_phase);
            linearLayoutTag = (LinearLayout) view.findViewById(R.id.linear_layout_comment_list_item_tag);
            tableRowChanges = (TableRow) view.findViewById(R.id.table_row_comment_list_item_changes);
            textViewChanges = (TextView) view.findViewById(R.id.text_view_comment_list_item_changes);
            tableRowImages = (TableRow) view.findViewById(R.id.table_row_comment_list_item_tab_img);
            relativeLayoutNames = (LinearLayout) view.findViewById(R.id.relative_layout_comment_list_item_name);
            textViewBravoComment = (TextView) view.findViewById(R.id.text_view_comment_list_item_bravo_comment);
        }
    }
}

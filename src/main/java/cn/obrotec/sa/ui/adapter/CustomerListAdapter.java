/*
 * Reorders a list adapter's Customer rows in place by a sort label and, for some labels, builds
 * index letters for a side index column. The constructor and refreshList store the label and call
 * sort(), which dispatches on it to one sortX method; each runs Collections.sort on the inherited
 * items list with one of the nested comparators. sortDefault, sortLetter and sortSerialletter also
 * rebuild letterTag so entry i is the index tag for row i, or null when an earlier row already
 * holds that tag. getPositionForSection reads letterTag to find the first row for a tag, and
 * subclasses supply the holder type T.
 */
package cn.obrotec.sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.ui.adapter.HolderAdapter.ViewHolder;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public abstract class CustomerListAdapter<T extends ViewHolder> extends HolderAdapter<Customer, T>{
	/**
	 * 排序标识 
	 */
	protected String sort;
	/**
	 * 按拼音排序所产生的索引标识
	 */
	protected List<String> letterTag = new ArrayList<String>();
	/**
	 * items is set by the super constructor before sort() runs, so the rows are already ordered
	 * before the first display.
	 */
	public CustomerListAdapter(Context ctx, List<Customer> customers, String sort) {
		super(ctx, customers);
		this.sort = sort;
		sort();
	}
	
	/**
	 * An exception from super.refreshList is only printed; the new label is still stored and
	 * applied to whatever items then holds.
	 */
	public void refreshList(List<Customer> customers, String sort){
		try {
			super.refreshList(customers);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.sort = sort;
		sort();
	}
	
	/**
	 * 排序产生新的数据
	 */
	private void sort(){
		// Labels are matched with equals, so a null or unknown label falls through to
		// sortLatestDate; for example "按字母" selects sortLetter.
		if(sort != null && sort.equals("默认"))
			sortDefault();
		else if(sort != null && sort.equals("成交指数")){
			sortClosingRation();
		}else if(sort != null && sort.equals("意向车系")){
			sortCarTypeNum();
		}else if(sort !=null && sort.equals("按字母")){
			sortLetter();
		}else if(sort != null && sort.equals("建卡时间")){
			sortCreateDate();
		}else if(sort != null && sort.equals("订车日期")){
			sortOrderDate();
		}else if(sort != null && sort.equals("预计交车")){
			sortScheduleDate();
		}else if(sort != null && sort.equals("预订车型")){
			sortSerialletter();
		}else if(sort != null && sort.equals("购车日期")){
			sortBuyOn();
		}else if(sort != null && sort.equals("是否关注")){
			sortAttention();
		}else if(sort != null && sort.equals("战败日期")){
			sortLoseDate();
		}else if(sort != null && sort.equals("多次留资")){
			sortLeave();
		}else{
			sortLatestDate();
		}
	}
	
	/**
	 * 按成交指数排序
	 */
	private void sortClosingRation(){
		// Null or empty items return early here and in the other sort methods, leaving letterTag
		// as it was.
		if(items ==null || items.size() <=0)return;
		// The comparator orders rows by descending closing ratio, with null ratios last.
		Collections.sort(items, new ClosingRationComparator());
	}
	
	/**
	 * 意向车型
	 */
	private void sortCarType(){
		if(items ==null || items.size() <=0)return;
		Collections.sort(items, new CarTypeComparator());
	}
	
	/**
	 * 意向车型数量
	 */
	private void sortCarTypeNum(){
		if(items ==null || items.size() <=0)return;
		Collections.sort(items, new CarTypeNumComparator());
	}
	
	/**
	 * 默认排序，按意向订车数量排序，关注的客户以☆为索引
	 */
	private void sortDefault() {
		List<String> attentions = new ArrayList<String>();
		List<String> pinyins = new ArrayList<String>();
		List<String> notPinyins = new ArrayList<String>();
		if(items ==null || items.size() <=0)return;
		// letterTag is rebuilt only after the early return, sized to items, so its entries line up
		// with the rows in their new order.
		letterTag = new ArrayList<String>(items.size());
		// Ascending will-order count, with null counts first.
		Collections.sort(items, new WillOrderNumComparator());
		for (Customer customer : items) {
			// Every followed customer shares the tag "☆", but only the first one gets it and the
			// later ones get null, so getPositionForSection("☆") points at the first followed row.
			if(customer.getAttention() != null && customer.getAttention()){
				if(letterTag.contains("☆")){
					letterTag.add(null);
				}else{
					letterTag.add("☆");
				}
			}else{
				try {
					// The tag is the first character of the pinyin string; an empty result makes
					// substring throw, and the catch still adds "#" so each row gets exactly one
					// entry.
					String tag = StringUtil.getFirstPinYin(customer.getName()).substring(0, 1);
					if(letterTag.contains(tag)){
						letterTag.add(null);
					}else{
						letterTag.add(tag);
					}
				} catch (Exception e) {
					XLog.d("客户姓名拼音转换失败："+e.getMessage());
					// "#" is added even if it is already in the list; getPositionForSection then
					// returns the first such row.
					letterTag.add("#");
				}
			}
		}
	}
	
	/**
	 * 按客户创建时间排序
	 */
	private void sortCreateDate(){
		if(items ==null || items.size() <=0)return;
		// Newest creation date first, rows with no date before all dated rows.
		Collections.sort(items, new CreateDateComparator());
	}
	
	/**
	 * 根据最近联系时间排序
	 */
	private void sortLatestDate(){
		if(items ==null || items.size() <=0)return;
		// Most recent contact first, rows with no contact date last.
		Collections.sort(items, new LatestDateComparator());
	}
	
	/**
	 * 根据预计交车日期排序
	 */
	private void sortScheduleDate(){
		if(items ==null || items.size() <=0)return;
		// This comparator does not negate compareTo, so the earliest scheduled delivery comes
		// first, with null dates first.
		Collections.sort(items, new ScheduleDateComparator());
	}
	
	/**
	 * 根据订车日期排序
	 */
	private void sortOrderDate(){
		if(items ==null || items.size() <=0)return;
		// Newest order date first, null dates first.
		Collections.sort(items, new OrderDateComparator());
	}
	
	/**
	 * 根据购车日期排序
	 */
	private void sortBuyOn(){
		if(items ==null || items.size() <=0)return;
		// Newest purchase date first, null dates first.
		Collections.sort(items, new BuyOnComparator());
	}
	
	/**
	 * 按是否关注排序
	 */
	private void sortAttention(){
		if(items ==null || items.size() <=0)return;
		// The negated Boolean compare puts true before false, with null values ahead of both.
		Collections.sort(items, new AttentionComparator());
	}
	
	/**
	 * 按是否多次留资排序
	 */
	private void sortLeave() {
		if(items ==null || items.size() <=0)return;
		// Same order as the attention sort, using getIsSameLead: null, then true, then false.
		Collections.sort(items, new LeaveComparator());
	}
	
	/**
	 * 按战败日期排序
	 */
	private void sortLoseDate(){
		if(items ==null || items.size() <=0)return;
		// Newest status date first, null dates first.
		Collections.sort(items, new LoseDateComparator());
	}
	
	/**
	 * 按预订车型数量排序
	 */
	private void sortSerialletter() {
		if(items ==null || items.size() <=0)return;
		// Rows are sorted by the buy type count, but the tags still come from the customer name,
		// not from the car type.
		letterTag = new ArrayList<String>(items.size());
		Collections.sort(items, new BuyCarTypeNumComparator());
		for (Customer customer : items) {
			try {
				String tag = StringUtil.getFirstPinYin(customer.getName()).substring(0, 1);
				if(letterTag.contains(tag)){
					letterTag.add(null);
				}else{
					letterTag.add(tag);
				}
			} catch (Exception e) {
				XLog.d("客户姓名拼音转换失败："+e.getMessage());
				letterTag.add("#");
			}
		}
	}

	/**
	 * 按字母排序
	 */
	private void sortLetter(){
		if(items ==null || items.size() <=0)return;
		letterTag = new ArrayList<String>(items.size());
		// Sorts by getNameNum ascending, nulls first; the index tags are then built from the names
		// in that order.
		Collections.sort(items, new NameNumComparator());
		for (Customer customer : items) {
			try {
				String tag = StringUtil.getFirstPinYin(customer.getName()).substring(0, 1);
				if(letterTag.contains(tag)){
					letterTag.add(null);
				}else{
					letterTag.add(tag);
				}
			} catch (Exception e) {
				XLog.d("客户姓名拼音转换失败："+e.getMessage());
				letterTag.add("#");
			}
		}
	}
	
	
	/**
	 * Parses a JSON array of strings and returns its last element, for example ["A","B"] gives
	 * "B"; a parse error, a null result or an empty array (index -1) is caught and logged, and ""
	 * is returned.
	 */
	public String getCarType(String carTypeJson){
		try {
			Gson gson = new Gson();
			String[] carType = gson.fromJson(carTypeJson, String[].class);
			return carType[carType.length-1];
		} catch (Exception e) {
			XLog.d("意向车型解析失败："+e.getMessage());
		}
		return "";
	}
	
	/**
	 * @param letter 索引字母
	 * @return 获取按拼音排列的索引位置，用于在ListView右边添加索引列。
	 */
	public int getPositionForSection(String letter) {
		// Returns the first row whose tag equals letter, or -1 if none does; calling equals on
		// letter lets the null entries in letterTag be skipped, but letter itself must not be
		// null.
		if(letterTag ==null || letterTag.size() <=0)return -1;
		for (int i = 0; i < letterTag.size(); i++) {
			if(letter.equals(letterTag.get(i)))return i;
		}
		return -1;
	}
	
	/**
	 * Equal first-pinyin strings compare as 0, "#" sorts before all others and "@" after all
	 * others; the rest use String order, and any exception returns -1.
	 */
	public class PinyinComparator implements Comparator<Customer> {
		public int compare(Customer o1, Customer o2) {
			int result = -1;
			try {
				String pinyin1 = StringUtil.getFirstPinYin(o1.getName());
				String pinyin2 = StringUtil.getFirstPinYin(o2.getName());
				if(pinyin1.equals(pinyin2)){
					result = 0;
				}else if(pinyin1.equals("@") || pinyin2.equals("#")){
					result = 1;
				}else if(pinyin1.equals("#") || pinyin2.equals("@")){
					result = -1;
				}else{
					result = pinyin1.compareTo(pinyin2);
				}
				return result;
			} catch (Exception e) {
				return result;
			}
		}
	}
	
	/**
	 * Orders by the full pinyin of a key built from the name; here "@" sorts first and "#" last,
	 * the reverse of PinyinComparator.
	 */
	class WillingPinyinComparator implements Comparator<Customer> {
		public int compare(Customer o1, Customer o2) {
			String compareName1 = getCompareName(o1);
			String compareName2 = getCompareName(o2);
			return compare2(compareName1,compareName2);
		}

		private String getCompareName(Customer o1) {
			// The first character is repeated in front of the name, so "AB" becomes "AAB"; this
			// runs outside compare2's try, so an empty or null name throws out of compare.
			return o1.getName().substring(0, 1) + o1.getName();
		}
		
		public int compare2(String compareName1,String compareName2) {
			// A failed conversion is logged and returns -1.
			int result = -1;
			try {
				String pinyin1 = StringUtil.getPingYin(compareName1);
				String pinyin2 = StringUtil.getPingYin(compareName2);
				if (pinyin1.startsWith("@") || pinyin2.startsWith("#")) {
					result = -1;
				} else if (pinyin1.startsWith("#") || pinyin2.startsWith("@")) {
					result = 1;
				} else {
					result = pinyin1.compareTo(pinyin2);
				}
				return result;
			} catch (Exception e) {
				XLog.d("HAILANG WillingPinyinComparator Exception e="+e.toString());
				return result;
			}
		}
	}
	
	/**
	 * Compares the first pinyin of the last car type in each buy type JSON, using getCarType, so
	 * bad JSON compares as ""; "#" sorts first and "@" last.
	 */
	public class SerialPinyinComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			int result = -1;
			try {
				String carType1 = getCarType(o1.getBuyType());
				String carType2 = getCarType(o2.getBuyType());
				String pinyin1 = StringUtil.getFirstPinYin(carType1);
				String pinyin2 = StringUtil.getFirstPinYin(carType2);
				if(pinyin1.equals(pinyin2)){
					result = 0;
				}else if(pinyin1.equals("@") || pinyin2.equals("#")){
					result = 1;
				}else if(pinyin1.equals("#") || pinyin2.equals("@")){
					result = -1;
				}else{
					result = pinyin1.compareTo(pinyin2);
				}
				return result;
			} catch (Exception e) {
				return result;
			} 
		}
	}
	
	/**
	 * This and the three count comparators below sort ascending, with null values before all
	 * non-null ones.
	 */
	public class NameNumComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			if(o1.getNameNum() == null && o2.getNameNum() == null)return 0;
			if(o1.getNameNum() == null)return -1;
			if(o2.getNameNum() == null)return 1;
			int result = o1.getNameNum().compareTo(o2.getNameNum());
			return result;
		}
	}
	
	public class BuyCarTypeNumComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			if(o1.getBuyTypeNum() == null && o2.getBuyTypeNum() == null)return 0;
			if(o1.getBuyTypeNum() == null)return -1;
			if(o2.getBuyTypeNum() == null)return 1;
			int result = o1.getBuyTypeNum().compareTo(o2.getBuyTypeNum());
			return result;
		}
	}
	
	public class CarTypeNumComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			if(o1.getCarTypeNum() == null && o2.getCarTypeNum() == null)return 0;
			if(o1.getCarTypeNum() == null)return -1;
			if(o2.getCarTypeNum() == null)return 1;
			int result = o1.getCarTypeNum().compareTo(o2.getCarTypeNum());
			return result;
		}
	}
	
	public class WillOrderNumComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			if(o1.getWillOrderNum() == null && o2.getWillOrderNum() == null)return 0;
			if(o1.getWillOrderNum() == null)return -1;
			if(o2.getWillOrderNum() == null)return 1;
			int result = o1.getWillOrderNum().compareTo(o2.getWillOrderNum());
			return result;
		}
	}
	
	public class CarTypeComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			// A null car type on o1 returns 1 before o2 is checked, so o1 goes after o2.
			if(o1.getCarType() == null)return 1;
			if(o2.getCarType() == null)return -1;
			String carType1, carType2;
			try {
				// The JSON is parsed inline in the same way as getCarType, and a failure gives "",
				// so a failed parse still reaches the pinyin comparison.
				Gson gson = new Gson();
				String[] carType = gson.fromJson(o1.getCarType(), String[].class);
				carType1 = carType[carType.length-1];
			} catch (Exception e) {
				carType1="";
				XLog.d("意向车型解析失败："+e.getMessage());
			}
			try {
				Gson gson = new Gson();
				String[] carType = gson.fromJson(o2.getCarType(), String[].class);
				carType2 = carType[carType.length-1];
			} catch (Exception e) {
				carType2="";
				XLog.d("意向车型解析失败："+e.getMessage());
			}
			int result = -1;
			try {
				String pinyin1 = StringUtil.getFirstPinYin(carType1);
				String pinyin2 = StringUtil.getFirstPinYin(carType2);
				if(pinyin1.equals(pinyin2)){
					result = 0;
				}else if(pinyin1.equals("@") || pinyin2.equals("#")){
					result = 1;
				}else if(pinyin1.equals("#") || pinyin2.equals("@")){
					result = -1;
				}else{
					result = pinyin1.compareTo(pinyin2);
				}
				return result;
			} catch (Exception e) {
				return result;
			} 
		}
	}
	
	public class ClosingRationComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			if(o1.getClosingRatio() == null && o2.getClosingRatio() == null)return 0;
			if(o1.getClosingRatio() == null)return 1;
			if(o2.getClosingRatio() == null)return -1;
			// Negated for descending order, with nulls last; ratios 3, null, 7 end up as 7, 3,
			// null.
			int result = -o1.getClosingRatio().compareTo(o2.getClosingRatio());
			return result;
		}
	}
	
	public class CreateDateComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			if(o1.getCreatedOn() == null && o2.getCreatedOn() == null)return 0;
			if(o1.getCreatedOn() == null)return -1;
			if(o2.getCreatedOn() == null)return 1;
			int result = -o1.getCreatedOn().compareTo(o2.getCreatedOn());
			return result;
		}
	}
	
	public class BuyOnComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			if(o1.getBuyOn() == null && o2.getBuyOn() == null)return 0;
			if(o1.getBuyOn() == null)return -1;
			if(o2.getBuyOn() == null)return 1;
			int result = -o1.getBuyOn().compareTo(o2.getBuyOn());
			return result;
		}
	}
	
	public class OrderDateComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			if(o1.getOrderOn() == null && o2.getOrderOn() == null)return 0;
			if(o1.getOrderOn() == null)return -1;
			if(o2.getOrderOn() == null)return 1;
			int result = -o1.getOrderOn().compareTo(o2.getOrderOn());
			return result;
		}
	}
	
	public class ScheduleDateComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			if(o1.getScheduleDeliveryOn() == null && o2.getScheduleDeliveryOn() == null)return 0;
			if(o1.getScheduleDeliveryOn() == null)return -1;
			if(o2.getScheduleDeliveryOn() == null)return 1;
			// No negation here, unlike the other date comparators, so earlier delivery dates come
			// first.
			int result = o1.getScheduleDeliveryOn().compareTo(o2.getScheduleDeliveryOn());
			return result;
		}
	}
	
	public class LatestDateComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			if(o1.getLatestContactOn() == null && o2.getLatestContactOn() == null)return 0;
			// Nulls return 1 for o1 and -1 for o2, so customers never contacted go to the end.
			if(o1.getLatestContactOn() == null)return 1;
			if(o2.getLatestContactOn() == null)return -1;
			int result = -o1.getLatestContactOn().compareTo(o2.getLatestContactOn());
			return result;
		}
	}
	
	public class AttentionComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			if(o1.getAttention() == null && o2.getAttention() == null)return 0;
			if(o1.getAttention() == null)return -1;
			if(o2.getAttention() == null)return 1;
			int result = -o1.getAttention().compareTo(o2.getAttention());
			return result;
		}
	}
	
	public class LoseDateComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			if(o1.getStatusOn() == null && o2.getStatusOn() == null)return 0;
			if(o1.getStatusOn() == null)return -1;
			if(o2.getStatusOn() == null)return 1;
			int result = -o1.getStatusOn().compareTo(o2.getStatusOn());
			return result;
		}
	}
	
	public class LeaveComparator implements Comparator<Customer>{
		public int compare(Customer o1, Customer o2) {
			if(o1.getIsSameLead() == null && o2.getIsSameLead() == null)return 0;
			if(o1.getIsSameLead() == null)return -1;
			if(o2.getIsSameLead() == null)return 1;
			// Negated Boolean compare: true before false, with nulls ahead of both.
			int result = -o1.getIsSameLead().compareTo(o2.getIsSameLead());
			return result;
		}
	}
}

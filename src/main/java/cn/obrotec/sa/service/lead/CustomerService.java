/*
 * Reads, writes, searches and de-duplicates local Customer rows through one lazily built
 * CustomerService that holds a greenDAO DaoSession and CustomerDao taken from App. Most lookups
 * limit rows to the logged-in user by comparing ConsultantId, UserId or both with
 * App.getLoginUser().getId(). Several single-row lookups delete every extra match they find, so a
 * read can shrink the table. The sync methods turn server DTOs into Customer objects, find a local
 * twin through getByRemoteIdSaleEventIdOwn, reuse its id and call insertOrReplace. The
 * delDuplicate methods pick rows per status group and delete them in one transaction, and the
 * grouped list views join five status groups in a fixed order.
 */
package cn.obrotec.sa.service.lead;

import android.text.TextUtils;
import android.util.Log;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.CustomerDao;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dto.base.DashBoardCustomerDTO;
import cn.obrotec.sa.dto.lead.ContactItemAdv;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.service.contact.ArriveTaskService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Singleton over the greenDAO Customer table. Most queries limit rows to the current user through
 * App.getLoginUser().getId(), on ConsultantId, UserId or both.
 */
public class CustomerService {

    /**
     * Built by the first getInstance call and reused after that; getInstance does no locking
     * around its null check.
     */
    private static CustomerService instance;

    /**
     * Taken from mDaoSession and used directly by every query, so it must be set before any method
     * runs. The private constructor makes getInstance the only way in, which ensures that.
     */
    private CustomerDao customerDao;

    /**
     * getByPhoneNoSession can set this to null, and getByPhoneOwnNoSession and getByCustomerId
     * clear its cache. getInstance fetches a fresh session from App whenever it finds this null.
     */
    private DaoSession mDaoSession;

    /**
     * Batch size for saveLists: the list is written in slices of at most this many rows.
     */
    private final int perPageNum = 300;

    /**
     * Private, so the only path to an instance with its session and DAO filled in is getInstance.
     */
    private CustomerService() {
    }

    // 获取实例
    public static CustomerService getInstance() {
        // First call: create the singleton and wire the session and DAO from App.
        if (instance == null) {
            instance = new CustomerService();
            instance.mDaoSession = App.getDaoSession();
            instance.customerDao = instance.mDaoSession.getCustomerDao();
        }
        // Later calls repair fields that a method has nulled. After getByPhoneNoSession drops the
        // session, the next call reloads it from App. The DAO already held is kept, because it is
        // replaced only when it is itself null.
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }
        if (instance.customerDao == null) {
            instance.customerDao = instance.mDaoSession.getCustomerDao();
        }
        return instance;
    }

    /**
     * Primary-key lookup; greenDAO returns null when no row has this id.
     */
    public Customer load(Long id) {
        return customerDao.load(id);
    }

    public List<Customer> loadAll() {
        return customerDao.loadAll();
    }

    /**
     * greenDAO appends where to its select-all statement. The caller must therefore start it with
     * the WHERE keyword (or a join) and use ? placeholders, which are filled from params in order.
     */
    public List<Customer> query(String where, String... params) {
        return customerDao.queryRaw(where, params);
    }

    // 保存数据
    public long save(Customer customer) {
        // insertOrReplace: a row with the same key, or one that violates a unique constraint, is
        // replaced. The returned value is the row id, which sync records for each item.
        return customerDao.insertOrReplace(customer);
    }

    /**
     * Null or empty lists are ignored. All slices run inside one outer transaction, so an
     * exception in any slice ends the transaction without success and none of the rows are kept.
     */
    public void saveLists(final List<Customer> list) {
        if (list != null && !list.isEmpty()) {
            customerDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    // Slicing example: 650 rows give cntP = 2 and modP = 50, so the slices are
                    // [0,300), [300,600) and [600,650). Fewer than 300 rows give cntP = 0 and a
                    // single call with the whole list.
                    int sum = list.size();
                    int cntP = sum / perPageNum;
                    int modP = sum % perPageNum;

                    if (cntP == 0) {
                        customerDao.insertOrReplaceInTx(list);
                    } else if (cntP > 0) {
                        for (int i = 0; i < cntP; i++) {
                            customerDao.insertOrReplaceInTx(list.subList(i * perPageNum, (i + 1) * perPageNum));
                        }
                        // Tail slice for the remainder. It is skipped when the size is an exact
                        // multiple of perPageNum; for example, 600 rows make exactly two slices.
                        if (modP > 0) {
                            customerDao.insertOrReplaceInTx(list.subList(cntP * perPageNum, cntP * perPageNum + modP));
                        }
                    }
                }
            });
        }
    }

    /**
     * Removes every Customer row, for every user.
     */
    public void deleteAll() {
        customerDao.deleteAll();
    }

    public void delete(Long id) {
        customerDao.deleteByKey(id);
    }

    /**
     * The entity's id selects the row to delete.
     */
    public void delete(Customer customer) {
        customerDao.delete(customer);
    }

    /**
     * Prefers the logged-in user's newest row (by CreatedOn) for this phone and sale event. If
     * there is none, it falls back to any user's newest row for the same pair. With a null or
     * empty sale event id, only the user's own rows for the phone are searched and there is no
     * fallback. Returns null when nothing matches.
     */
    public Customer getByPhone(String phone, String saleEventId) {
        List<Customer> list = null;
        if (saleEventId != null && !"".equals(saleEventId)) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.SaleEventId.eq(saleEventId), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).orderDesc(CustomerDao.Properties.CreatedOn).list();
            if (list == null || list.size() == 0) {
                list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.SaleEventId.eq(saleEventId)).orderDesc(CustomerDao.Properties.CreatedOn).list();
            }
        } else {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).orderDesc(CustomerDao.Properties.CreatedOn).list();
        }
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Runs the same search as getByPhone, plus a last fallback that ignores the phone and takes
     * the newest row for the sale event alone. A non-null result may therefore carry a different
     * phone than the one asked for.
     */
    public Customer getByPhoneNoSession(String phone, String saleEventId) {
        List<Customer> list = null;
        if (saleEventId != null && !"".equals(saleEventId)) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.SaleEventId.eq(saleEventId), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).orderDesc(CustomerDao.Properties.CreatedOn).list();
            if (list == null || list.size() == 0) {
                list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.SaleEventId.eq(saleEventId)).orderDesc(CustomerDao.Properties.CreatedOn).list();
                if (list == null || list.size() == 0) {
                    list = customerDao.queryBuilder().where(CustomerDao.Properties.SaleEventId.eq(saleEventId)).orderDesc(CustomerDao.Properties.CreatedOn).list();
                }
            }
        } else {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).orderDesc(CustomerDao.Properties.CreatedOn).list();
        }
        // Only the session reference is dropped; customerDao is untouched, and the next
        // getInstance call fetches the session from App again.
        instance.mDaoSession = null;

        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns every matching row, unordered, rather than one. It is limited by UserId only and
     * uses the same split as getByPhone between an empty and a present sale event id. The result
     * is the greenDAO list, which may be empty.
     */
    public List<Customer> getByPhoneList(String phone, String saleEventId) {
        List<Customer> list = null;
        if (saleEventId != null && !"".equals(saleEventId)) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.SaleEventId.eq(saleEventId), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
        } else {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
        }
        if (list != null && list.size() > 0) {

        }
        return list;
    }

    /**
     * Requires both ConsultantId and UserId to equal the login user id. Only a null saleEventId
     * drops the sale-event filter; an empty string is compared literally and matches rows whose
     * SaleEventId is empty. There is no ordering, so the first row is whatever the database yields
     * first.
     */
    public Customer getByPhoneOwn(String phone, String saleEventId) {
        List<Customer> list = null;
        if (saleEventId != null) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.SaleEventId.eq(saleEventId), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                    CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
        } else {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
        }
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Like getByPhoneOwn, but checks ConsultantId only and not UserId.
     */
    public Customer getByPhoneOwnNoSession(String phone, String saleEventId) {
        List<Customer> list = null;
        if (saleEventId != null) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.SaleEventId.eq(saleEventId), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId())).list();
        } else {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId())).list();
        }
        // clear() empties the identity scope of every DAO in the session, not only the customer
        // DAO. Later loads of any entity type then read the database and build new objects.
        instance.mDaoSession.clear();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * VIN lookup limited to rows where the user is both consultant and owner; returns the first
     * match or null.
     */
    public Customer getByVINOwn(String vinNo) {
        List<Customer> list = customerDao.queryBuilder().where(CustomerDao.Properties.VinNumber.eq(vinNo), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Loads by primary key, then clears the whole session cache, so the next load of the same id
     * reads the database and returns a new object.
     */
    public Customer getByCustomerId(Long customerId) {
        Customer cus = customerDao.load(customerId);
        instance.mDaoSession.clear();
        return cus;
    }

    /**
     * Only rows flagged IsCurrent count; a phone with only older, non-current rows returns null.
     */
    public Customer getCurrentCurrentByPhone(String phone) {
        List<Customer> list = customerDao.queryBuilder().where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.IsCurrent.eq(true), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Treats IsSync NULL as not synced alongside false. A plain comparison with false would never
     * match NULL rows in SQL.
     */
    public Customer getCurrentByPhoneNotSyn(String phone) {
        QueryBuilder<Customer> qb = customerDao.queryBuilder();
        List<Customer> list = qb.where(CustomerDao.Properties.Phone.eq(phone), qb.or(CustomerDao.Properties.IsSync.isNull(), CustomerDao.Properties.IsSync.eq(false)),
                CustomerDao.Properties.IsCurrent.eq(true), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * List form of getCurrentCurrentByPhone: every current row for the phone owned and consulted
     * by the user.
     */
    public List<Customer> getCurrentByPhoneList(String phone) {
        List<Customer> list = customerDao.queryBuilder()
                .where(CustomerDao.Properties.Phone.eq(phone), CustomerDao.Properties.IsCurrent.eq(true), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                        CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
        if (list != null && list.size() > 0) {
        }
        return list;
    }

    /**
     * Car-number lookup with the same both-ids rule; returns the first match or null.
     */
    public Customer getByCarNoOwn(String carno) {
        List<Customer> list = customerDao.queryBuilder().where(CustomerDao.Properties.CarNo.eq(carno), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()))
                .list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Matches any user's row with this remote id and returns the first one returned, or null.
     */
    public Customer getByRemoteId(String customerRemoteId) {
        List<Customer> list = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(customerRemoteId)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Matches any user's row for the sale event, unordered.
     */
    public Customer getBySaleEventId(String saleEventId) {
        List<Customer> list = customerDao.queryBuilder().where(CustomerDao.Properties.SaleEventId.eq(saleEventId)).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Most recently modified row of the user's own; the full list is loaded only to take its head.
     */
    public Customer getFirstByCustomer() {
        List<Customer> list = customerDao.queryBuilder().where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()))
                .orderDesc(CustomerDao.Properties.ModifiedOn).list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * With a sale event given, only ConsultantId is checked; without one, both ids must match.
     * Every match after the first is deleted from the table, so one call leaves a single row for
     * the query. With no ordering, which row survives depends on the database's return order.
     */
    public Customer getByRemoteIdOwn(String remoteId, String saleeventId) {
        List<Customer> list = null;
        if (saleeventId != null) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId), CustomerDao.Properties.SaleEventId.eq(saleeventId), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()))
                    .list();
        } else {
            list = customerDao.queryBuilder()
                    .where(CustomerDao.Properties.RemoteId.eq(remoteId), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()))
                    .list();
        }

        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                // Starts at index 1 to keep the returned row. Each delete is its own statement,
                // not part of one transaction.
                for (int i = 1; i < list.size(); i++) {
                    this.delete(list.get(i));
                }
            }
            return list.get(0);
        }
        return null;
    }

    /**
     * Has a wider fallback than getByRemoteIdOwn. When no row has the user as consultant for this
     * remote id and sale event, any row with that pair is taken, and its extra copies are pruned
     * too. Without a sale event, both ids must match.
     */
    public Customer getByRemoteIdOwn3(String remoteId, String saleeventId) {
        List<Customer> list = null;
        if (saleeventId != null) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                    CustomerDao.Properties.SaleEventId.eq(saleeventId)).list();
            if (list == null || list.size() == 0) {
                list = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId), CustomerDao.Properties.SaleEventId.eq(saleeventId)).list();
            }
        } else {
            list = customerDao.queryBuilder()
                    .where(CustomerDao.Properties.RemoteId.eq(remoteId), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()))
                    .list();
        }

        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                for (int i = 1; i < list.size(); i++) {
                    this.delete(list.get(i));
                }
            }
            return list.get(0);
        }
        return null;
    }

    /**
     * Searches only when a sale event id is given. A null saleeventId leaves list null, and the
     * method returns null without querying. It matches any user's rows and prunes all but the
     * first.
     */
    public Customer getByRemoteIdOwn2(String remoteId, String saleeventId) {
        List<Customer> list = null;
        if (saleeventId != null) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId), CustomerDao.Properties.SaleEventId.eq(saleeventId)).list();
        }

        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                for (int i = 1; i < list.size(); i++) {
                    this.delete(list.get(i));
                }
            }
            return list.get(0);
        }
        return null;
    }

    /**
     * Tries the strictest match first, then relaxes it. With a sale event: consultant and owner,
     * then consultant only. Without one: consultant and owner for the remote id, then consultant
     * only. Extra rows from whichever query hits are deleted. The sync methods use this to find
     * the local twin of server data.
     */
    public Customer getByRemoteIdSaleEventIdOwn(String remoteId, String saleeventId) {
        List<Customer> list = null;
        if (saleeventId != null) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId), CustomerDao.Properties.SaleEventId.eq(saleeventId),
                    CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
            if (list == null || list.size() == 0) {
                list = customerDao.queryBuilder()
                        .where(CustomerDao.Properties.RemoteId.eq(remoteId), CustomerDao.Properties.SaleEventId.eq(saleeventId), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()))
                        .list();
            }
        } else {
            list = customerDao.queryBuilder()
                    .where(CustomerDao.Properties.RemoteId.eq(remoteId), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()))
                    .list();
            if (list == null || list.size() == 0) {
                list = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId())).list();
            }
        }

        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                for (int i = 1; i < list.size(); i++) {
                    this.delete(list.get(i));
                }
            }
            return list.get(0);
        }
        return null;
    }

    /**
     * With a sale event, it ignores user ids entirely; without one, it requires both ids.
     * Duplicates beyond the first are pruned, as in the other remote-id lookups.
     */
    public Customer getOnlyByRemoteIdSaleEventIdOwn(String remoteId, String saleeventId) {
        List<Customer> list = null;
        if (saleeventId != null) {
            list = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId), CustomerDao.Properties.SaleEventId.eq(saleeventId)).list();

        } else {
            list = customerDao.queryBuilder()
                    .where(CustomerDao.Properties.RemoteId.eq(remoteId), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()))
                    .list();
        }

        if (list != null && list.size() > 0) {
            if (list.size() > 1) {
                for (int i = 1; i < list.size(); i++) {
                    this.delete(list.get(i));
                }
            }
            return list.get(0);
        }
        return null;
    }

    /**
     * 查询当前顾问的客户
     */
    public List<Customer> listAllOwn() {
        // Every row where the user is both consultant and owner, of any status. filterNewCustomer
        // builds its phone set from this.
        return customerDao.queryBuilder().where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
    }

    /**
     * 查询当前顾问的意向客户
     */
    public List<Customer> listWillingOwn() {
        XLog.d("CustomerService listWillingOwn");
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        // The willing group is the three status values "有效客户", "申请战败" and "意向客户". The same trio is
        // repeated in the other willing queries and in delDuplicateWillingCustomer, so a change to
        // the group must be made in each copy.
        List<String> args = new ArrayList<>();
        args.add("有效客户");
        args.add("申请战败");
        args.add("意向客户");
        return customerDao.queryBuilder().where(CustomerDao.Properties.Status.in(args), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
    }

    /**
     * Same willing trio, newest CreatedOn first. This is the willing block of the grouped list
     * views.
     */
    public List<Customer> listWillingOwnOrderByCreateOn() {
        List<String> args = new ArrayList<>();
        args.add("有效客户");
        args.add("申请战败");
        args.add("意向客户");
        return customerDao.queryBuilder().where(CustomerDao.Properties.Status.in(args), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).orderDesc(CustomerDao.Properties.CreatedOn).list();
    }

    /**
     * Keyword search inside the willing group. An empty term or the group's own name ("意向" or
     * "意向客户") returns the whole group instead of text-matching.
     */
    public List<Customer> listWillingOwnOrderByCreateOn(String searchData) {
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        List<String> args = new ArrayList<>();
        args.add("有效客户");
        args.add("申请战败");
        args.add("意向客户");
        List<Customer> list;
        if (StringUtil.isEmpty(searchData) || searchData.equals("意向") || searchData.equals("意向客户")) {
            list = listWillingOwnOrderByCreateOn();
        } else {
            // Wraps the term for a substring LIKE, so "abc" becomes "%abc%". A hit in any one of
            // WillingLevel, Phone, Name, ModelStat or MergeSource is enough. Any % or _ in the
            // term keeps its LIKE wildcard meaning.
            searchData = "%" + searchData + "%";
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Status.in(args), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                    CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()),
                    qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.Phone.like(searchData),
                            CustomerDao.Properties.Name.like(searchData), CustomerDao.Properties.ModelStat.like(searchData),
                            CustomerDao.Properties.MergeSource.like(searchData)
                    )).orderDesc(CustomerDao.Properties.CreatedOn).list();
        }
        return list;
    }

    /**
     * 查询当前顾问的订车客户
     */
    public List<Customer> listBookingOwn() {
        // The booking group is the pair "订车客户" and "订车申请战败", as in delDuplicateBookingCustomer.
        List<String> args = new ArrayList<>();
        args.add("订车客户");
        args.add("订车申请战败");
        return customerDao.queryBuilder().where(CustomerDao.Properties.Status.in(args), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
    }

    /**
     * Booking group ordered by OrderOn, newest first; this is the booking block of the grouped
     * lists.
     */
    public List<Customer> listBookingOwnOrderByOrderOn() {
        List<String> args = new ArrayList<>();
        args.add("订车客户");
        args.add("订车申请战败");
        return customerDao.queryBuilder().where(CustomerDao.Properties.Status.in(args), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).orderDesc(CustomerDao.Properties.OrderOn).list();
    }

    /**
     * Follows the willing search pattern: empty, "订车" or "订车客户" returns the full booking list, and
     * any other term is a substring match over the five text fields, still in OrderOn order.
     */
    public List<Customer> listBookingOwnOrderByOrderOn(String searchData) {
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        List<String> args = new ArrayList<>();
        args.add("订车客户");
        args.add("订车申请战败");
        List<Customer> list;
        if (StringUtil.isEmpty(searchData) || searchData.equals("订车") || searchData.equals("订车客户")) {
            list = listBookingOwnOrderByOrderOn();
        } else {
            searchData = "%" + searchData + "%";
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Status.in(args), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                    CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()),
                    qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.Phone.like(searchData),
                            CustomerDao.Properties.Name.like(searchData), CustomerDao.Properties.ModelStat.like(searchData),
                            CustomerDao.Properties.MergeSource.like(searchData)
                    )).orderDesc(CustomerDao.Properties.OrderOn).list();
        }
        return list;
    }

    /**
     * 查询当前顾问的成交客户
     */
    public List<Customer> listDealOwn() {
        // Unlike most own lists, this checks only ConsultantId. Rows with another UserId but this
        // consultant are included. No ordering.
        return customerDao.queryBuilder().where(CustomerDao.Properties.Status.eq("成交客户"), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId())).list();
    }

    /**
     * 查询当前顾问的战败客户
     */
    public List<Customer> listLoseOwn() {
        return customerDao.queryBuilder().where(CustomerDao.Properties.Status.eq("战败客户"), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
    }

    /**
     * Lose group ordered by StatusOn, newest first; this is the lose block of the grouped lists.
     */
    public List<Customer> listLoseOwnOrderByLoseOn() {
        return customerDao.queryBuilder().where(CustomerDao.Properties.Status.eq("战败客户"), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).orderDesc(CustomerDao.Properties.StatusOn).list();
    }

    /**
     * Empty, "战败" or "战败客户" returns the whole lose group. Other terms narrow it by substring over
     * the five text fields, keeping StatusOn order.
     */
    public List<Customer> listLoseOwnOrderByLoseOn(String searchData) {
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        List<Customer> list;
        if (StringUtil.isEmpty(searchData) || (searchData != null && (searchData.equals("战败") || searchData.equals("战败客户")))) {
            list = listLoseOwnOrderByLoseOn();
        } else {
            searchData = "%" + searchData + "%";
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Status.eq("战败客户"), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                    CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()),
                    qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.Phone.like(searchData),
                            CustomerDao.Properties.Name.like(searchData), CustomerDao.Properties.ModelStat.like(searchData),
                            CustomerDao.Properties.MergeSource.like(searchData)
                    )).orderDesc(CustomerDao.Properties.StatusOn).list();
        }
        return list;
    }

    /**
     * 按关键字查询当前顾问的客户，按最近联系时间降序
     *
     * @param searchData
     * @return
     */
    public List<Customer> searchOwn(String searchData) {
        // Searches all of the user's rows, newest LatestContactOn first. The substring fields are
        // WillingLevel, Phone, Name, ModelStat and CreateReason; MergeSource, used by the
        // per-group searches, is not among them. A term that names a status group also matches on
        // Status.
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        if (searchData != null && !searchData.equals("")) {
            // statusTmp picks the branch. "" means plain text search. "%战败客户%" or "%成交客户%" adds a
            // Status LIKE. "保有客户", with no wildcards, only marks the branch that matches both
            // retained and deal statuses.
            String statusTmp = "";
            if (StringUtil.isNotEmpty(searchData)) {
                if ((searchData.equals("战败") || searchData.equals("战败客户"))) {
                    statusTmp = "%战败客户%";
                }
                if (searchData.equals("成交") || searchData.equals("成交客户")) {
                    statusTmp = "%成交客户%";
                }
                if (searchData.equals("保有") || searchData.equals("保有客户")) {
                    statusTmp = "保有客户";
                }
            }
            // The Status clauses sit inside the same OR as the text fields, so they widen the
            // match. Searching "战败" returns rows whose Status contains "战败客户" plus rows with "战败"
            // in any text field.
            searchData = "%" + searchData + "%";
            if ("".equals(statusTmp)) {// 模糊
                qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()),
                        qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.Phone.like(searchData),
                                CustomerDao.Properties.Name.like(searchData), CustomerDao.Properties.ModelStat.like(searchData),
                                CustomerDao.Properties.CreateReason.like(searchData)
                        )
                );
                XLog.d("DEBUG searchOwn 1 qb.toString=" + qbData.toString());
            } else if (statusTmp.equals("保有客户")) {
                qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()),
                        qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.Phone.like(searchData),
                                CustomerDao.Properties.Name.like(searchData), CustomerDao.Properties.ModelStat.like(searchData),
                                CustomerDao.Properties.CreateReason.like(searchData),
                                CustomerDao.Properties.Status.like("%保有客户%"),
                                CustomerDao.Properties.Status.like("%成交客户%")
                        )
                );
                XLog.d("DEBUG searchOwn 2 qb.toString=" + qbData.toString());
            } else {
                qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()),
                        qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.Phone.like(searchData),
                                CustomerDao.Properties.Name.like(searchData), CustomerDao.Properties.ModelStat.like(searchData),
                                CustomerDao.Properties.CreateReason.like(searchData),
                                CustomerDao.Properties.Status.like(statusTmp)
                        )
                );

                XLog.d("DEBUG searchOwn 3 qb.toString=" + qbData.toString());
            }
        } else {// 全查
            // A null or empty term lists all of the user's rows.
            qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()));
        }
        return qbData.orderDesc(CustomerDao.Properties.LatestContactOn).list();
    }

    /**
     * 按客户类别依次汇总当前顾问的客户
     *
     * @param searchData
     * @return
     */
    public List<Customer> searchOwnNewOrder(String searchData) {
        // Returns one list built from five status groups in fixed order, each newest first:
        // willing (CreatedOn), lose (StatusOn), booking (OrderOn), deal (StatusOn) and retained
        // (BuyOn). Rows whose status fits none of these groups are left out.
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        List<Customer> listSearch = new ArrayList<>();

        if (searchData != null && !searchData.equals("")) {
            XLog.d("searchOwnNewOrder searchData not empty");
            // Each group filters itself. A term equal to one group's name returns that whole group
            // while the other groups still text-match the term. For example, "战败" gives every lose
            // row plus any other grouped row with "战败" in a searched field.
            getAllDefaultSortData(listSearch, searchData);
        } else {// 全查
            XLog.d("searchOwnNewOrder searchData empty");
            getAllDefaultSortData(listSearch);
        }
        return listSearch;
    }

    /**
     * Appends the five unfiltered groups to the caller's list in the grouped order; an empty group
     * is only logged.
     */
    private void getAllDefaultSortData(List<Customer> listSearch) {
        List<Customer> listWilling = CustomerService.getInstance().listWillingOwnOrderByCreateOn();//意向
        List<Customer> listLose = CustomerService.getInstance().listLoseOwnOrderByLoseOn();//战败按时间降序
        List<Customer> listBooking = CustomerService.getInstance().listBookingOwnOrderByOrderOn();//订车
        // The deal block checks ConsultantId only; the other four also check UserId.
        List<Customer> listDeal = CustomerService.getInstance().listDealOwnByStatusOn();//成交
        List<Customer> listRetail = CustomerService.getInstance().listRetainOwnByStatusOn();//保有客户
        if (listWilling != null && listWilling.size() > 0) {
            listSearch.addAll(listWilling);
        } else {
            XLog.d("listWilling. NULL");
        }
        if (listLose != null && listLose.size() > 0) {
            listSearch.addAll(listLose);
        } else {
            XLog.d("listLose. NULL");
        }
        if (listBooking != null && listBooking.size() > 0) {
            listSearch.addAll(listBooking);
        } else {
            XLog.d("listBooking. NULL");
        }
        if (listDeal != null && listDeal.size() > 0) {
            listSearch.addAll(listDeal);
        } else {
            XLog.d("listDeal. NULL");
        }
        if (listRetail != null && listRetail.size() > 0) {
            listSearch.addAll(listRetail);
        } else {
            XLog.d("listRetail. NULL");
        }
        return;
    }

    /**
     * Filtered counterpart: each group method applies searchData by its own rules. For example,
     * the deal group also requires RemoteId to be set when it text-matches.
     */
    private void getAllDefaultSortData(List<Customer> listSearch, String searchData) {
        List<Customer> listWilling = CustomerService.getInstance().listWillingOwnOrderByCreateOn(searchData);//意向
        List<Customer> listLose = CustomerService.getInstance().listLoseOwnOrderByLoseOn(searchData);//战败按时间降序
        List<Customer> listBooking = CustomerService.getInstance().listBookingOwnOrderByOrderOn(searchData);//订车
        List<Customer> listDeal = CustomerService.getInstance().listDealOwnByStatusOn(searchData);//成交
        List<Customer> listRetail = CustomerService.getInstance().listRetainOwnByStatusOn(searchData);//保有
        if (listWilling != null && listWilling.size() > 0) {
            listSearch.addAll(listWilling);
        }
        if (listLose != null && listLose.size() > 0) {
            listSearch.addAll(listLose);
        }
        if (listBooking != null && listBooking.size() > 0) {
            listSearch.addAll(listBooking);
        }
        if (listDeal != null && listDeal.size() > 0) {
            listSearch.addAll(listDeal);
        }
        if (listRetail != null && listRetail.size() > 0) {
            listSearch.addAll(listRetail);
        }
        return;
    }

    /**
     * Runs the same search as searchOwn when a term is given. With no term it returns the grouped
     * order from searchOwnDefault instead of all rows by LatestContactOn. Rows outside the five
     * status groups therefore appear only for non-empty searches.
     */
    public List<Customer> searchOwn2(String searchData) {
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        List<Customer> items;
        if (searchData != null && !searchData.equals("")) {
            String statusTmp = "";
            if (StringUtil.isNotEmpty(searchData)) {
                if ((searchData.equals("战败") || searchData.equals("战败客户"))) {
                    statusTmp = "%战败客户%";
                }
                if (searchData.equals("成交") || searchData.equals("成交客户")) {
                    statusTmp = "%成交客户%";
                }
                if (searchData.equals("保有") || searchData.equals("保有客户")) {
                    statusTmp = "保有客户";
                }
            }
            searchData = "%" + searchData + "%";
            if ("".equals(statusTmp)) {// 模糊
                qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()),
                        qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.Phone.like(searchData),
                                CustomerDao.Properties.Name.like(searchData), CustomerDao.Properties.ModelStat.like(searchData),
                                CustomerDao.Properties.CreateReason.like(searchData)
                        )
                );
                XLog.d("DEBUG searchOwn 1 qb.toString=" + qbData.toString());
            } else if (statusTmp.equals("保有客户")) {
                qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()),
                        qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.Phone.like(searchData),
                                CustomerDao.Properties.Name.like(searchData), CustomerDao.Properties.ModelStat.like(searchData),
                                CustomerDao.Properties.CreateReason.like(searchData),
                                CustomerDao.Properties.Status.like("%保有客户%"),
                                CustomerDao.Properties.Status.like("%成交客户%")
                        )
                );
                XLog.d("DEBUG searchOwn 2 qb.toString=" + qbData.toString());
            } else {
                qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()),
                        qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.Phone.like(searchData),
                                CustomerDao.Properties.Name.like(searchData), CustomerDao.Properties.ModelStat.like(searchData),
                                CustomerDao.Properties.CreateReason.like(searchData),
                                CustomerDao.Properties.Status.like(statusTmp)
                        )
                );

                XLog.d("DEBUG searchOwn 3 qb.toString=" + qbData.toString());
            }
            items = qbData.orderDesc(CustomerDao.Properties.LatestContactOn).list();
        } else {// 全查
            items = searchOwnDefault();
        }
        return items;
    }


    /**
     * Builds the same five blocks as getAllDefaultSortData, in the same order, appending each
     * result directly.
     */
    public List<Customer> searchOwnDefault() {
        List<Customer> items = new ArrayList<>();
        items.addAll(CustomerService.getInstance().listWillingOwnOrderByCreateOn());
        items.addAll(CustomerService.getInstance().listLoseOwnOrderByLoseOn());
        items.addAll(CustomerService.getInstance().listBookingOwnOrderByOrderOn());
        items.addAll(CustomerService.getInstance().listDealOwnByStatusOn());
        items.addAll(CustomerService.getInstance().listRetainOwnByStatusOn());
        return items;
    }


    /**
     * Exact Status match plus an optional substring term over WillingLevel, Phone, Name and
     * ModelStat, ordered by LatestContactOn.
     */
    public List<Customer> searchOwnByStatus(String searchData, String status) {
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        if (searchData != null && !searchData.equals("")) {
            searchData = "%" + searchData + "%";
            qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()),
                    CustomerDao.Properties.Status.eq(status), qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.Phone.like(searchData),
                            CustomerDao.Properties.Name.like(searchData), CustomerDao.Properties.ModelStat.like(searchData)
                    )
            );
        } else {
            qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()), CustomerDao.Properties.Status.eq(status));
        }
        return qbData.orderDesc(CustomerDao.Properties.LatestContactOn).list();
    }

    /**
     * Accepts either of two exact statuses, such as the booking pair. The status OR and the text
     * OR are joined with AND.
     */
    public List<Customer> searchOwnByStatus2(String searchData, String status, String status2) {
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        if (searchData != null && !searchData.equals("")) {
            searchData = "%" + searchData + "%";
            qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()),
                    qbData.or(CustomerDao.Properties.Status.eq(status), CustomerDao.Properties.Status.eq(status2)), qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.Phone.like(searchData),
                            CustomerDao.Properties.Name.like(searchData), CustomerDao.Properties.ModelStat.like(searchData)
                    )
            );
        } else {
            qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()), qbData.or(CustomerDao.Properties.Status.eq(status), CustomerDao.Properties.Status.eq(status2)));
        }
        return qbData.orderDesc(CustomerDao.Properties.LatestContactOn).list();
    }

    /**
     * Willing-level filter. "未知" also matches rows with a NULL WillingLevel, and LIKE without
     * wildcards compares the value whole; SQLite LIKE ignores ASCII case. A non-empty term checks
     * ConsultantId only, while an empty term lists all rows with both ids.
     */
    public List<Customer> searchWillingNameOwn(String searchData) {
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        if (searchData != null && !searchData.equals("")) {

            if (searchData.equals("未知")) {
                qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                        qbData.or(CustomerDao.Properties.WillingLevel.isNull(), CustomerDao.Properties.WillingLevel.like(searchData))
                );
            } else {
                searchData = "%" + searchData + "%";
                qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.WillingLevel.like(searchData)));
            }

        } else {
            qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()));
        }
        return qbData.orderDesc(CustomerDao.Properties.LatestContactOn).list();
    }

    /**
     * Phase filter with the same shape: "未知" means Phase IS NULL, other values are a substring
     * LIKE, and an empty term lists all of the user's rows by both ids.
     */
    public List<Customer> searchPhaseOwn(String searchData) {
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        if (searchData != null && !searchData.equals("")) {

            if (searchData.equals("未知")) {
                qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.Phase.isNull());
            } else {
                searchData = "%" + searchData + "%";
                qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), qbData.or(CustomerDao.Properties.Phase.like(searchData), CustomerDao.Properties.Phase.like(searchData)));
            }
        } else {
            qbData.where(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()));
        }
        return qbData.orderDesc(CustomerDao.Properties.LatestContactOn).list();
    }

    /**
     * Rows never given a server id (RemoteId null or empty). The user test is looser than
     * elsewhere: consultant OR owner.
     */
    public List<Customer> listUnSync() {
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        qbData.where(qbData.or(CustomerDao.Properties.RemoteId.isNull(), CustomerDao.Properties.RemoteId.eq("")),
                qbData.or(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())));
        return qbData.list();
    }

    /**
     * 过滤出尚未成为客户的联系人
     *
     * @param phoneList
     * @return
     */
    public List<ContactItemAdv> filterNewCustomer(List<ContactItemAdv> phoneList) {
        // Builds a phone-to-customer map from the user's own rows, skipping empty phones, then
        // keeps the contacts whose phone is not a key. Repeated customer phones overwrite the same
        // key. A contact with a null phone is always kept, since null is never put in the map.
        // Input order is preserved.
        List<Customer> customerList = CustomerService.getInstance().listAllOwn();
        Map<String, Customer> map = new HashMap<>();
        for (Customer customer : customerList) {
            if (StringUtil.isNotEmpty(customer.getPhone()))
                map.put(customer.getPhone(), customer);
        }
        List<ContactItemAdv> phoneListReturn = new ArrayList<>();
        for (ContactItemAdv contactItemAdv : phoneList) {
            if (!map.containsKey(contactItemAdv.getContactItem().getPhone()))
                phoneListReturn.add(contactItemAdv);
        }
        return phoneListReturn;
    }

    /**
     * 服务端数据同步到本地
     */
    public List<Customer> sync(List<CustomerDTO> list, int status) {
        // Converts each server DTO and merges it with its local copy; DTOs whose customer has an
        // empty sale event id are skipped entirely. For each kept item, the result holds either
        // the server version that was saved or the local row left as it was.
        List<Customer> itemsNew = new ArrayList<>();
        List<Long> idsList = new ArrayList();
        if (list != null && list.size() > 0) {
            for (CustomerDTO customerDTO : list) {
                Customer customer = customerDTO.toCustomer();
                if (!StringUtil.isEmpty(customer.getSaleEventId())) {
                    Customer customerLocal = null;
                    // This lookup also deletes extra local rows for this remote id and sale event.
                    customerLocal = this.getByRemoteIdSaleEventIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                    // A local deal status wins unless the server says retained. For a local row
                    // with "成交客户": server "意向客户" is stored as "成交客户", while server "保有客户" stays
                    // "保有客户".
                    if (customerLocal != null && customerLocal.getStatus() != null && "成交客户".equals(customerLocal.getStatus())) {
                        if (customer.getStatus() == null || !customer.getStatus().equals("保有客户"))
                            customer.setStatus("成交客户");
                    }
                    if (customerLocal != null) {
                        // For a local row in the willing trio, Serial is taken from the incoming
                        // ModelStat up to the first " 20". For example, "Q7 20 pro" gives "Q7".
                        // With no such substring, the whole ModelStat is used.
                        if (customerLocal.getStatus() != null && ("有效客户".equals(customerLocal.getStatus()) || "申请战败".equals(customerLocal.getStatus()) || "意向客户".equals(customerLocal.getStatus()))) {
                            if (StringUtil.isNotEmpty(customer.getModelStat())) {
                                customer.setSerial(customer.getModelStat().split(" 20")[0]);
                            }
                        }
                    }
                    if (customerLocal != null) {
                        // Reusing the local id makes the later insertOrReplace overwrite that row
                        // instead of adding a second one.
                        customer.setId(customerLocal.getId());
                    }
                    try {
                        // A local row whose IsSync is not TRUE (null or false) is returned as it
                        // is, and the server version is not written.
                        if (customerLocal != null && !Boolean.TRUE.equals(customerLocal.getIsSync())) {//未同步
                            idsList.add(customerLocal.getId());
                            itemsNew.add(customerLocal);
                        } else {
                            Long lid = CustomerService.getInstance().save(customer);// 如果插入的标识一样，将替换
                            idsList.add(lid);
                            itemsNew.add(customer);
                        }
                    } catch (Exception e) {
                        XLog.d("客户保存失败，可能的原因是客户信息已存在，唯一索引约束生效：" + e.getMessage());
                        XLog.wr("CustomerService.sync 获取到服务端数据后同步本地失败 e=" + Log.getStackTraceString(e));
                    }
                }
            }
        } else if (list != null && list.size() == 0) {
            XLog.d("mmmmmmmmm list.size==0");
        }
        return itemsNew;
    }


    public void changeFromLocal(Customer customerRemote, Customer customerLocal) {
    }


    /**
     * Merges server search results, skipping rows of Type "线索". Unlike sync, it does not require a
     * sale event id and has no rule that keeps local deal status or unsynced local rows.
     */
    public List<Customer> syncSearch(List<CustomerDTO> list) {
        List<Customer> itemsNew = new ArrayList<>();
        if (list != null && list.size() > 0) {
            Random random = new Random();
            for (CustomerDTO customerDTO : list) {
                Customer customer = customerDTO.toCustomer();
                Customer customerLocal = null;
                customerLocal = this.getByRemoteIdSaleEventIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                if (customerLocal != null) {
                    //如果远端返回的customer信息已经存在本地，则取本地customer的id赋值给该customer
                    customer.setId(customerLocal.getId());
                }
                try {
                    if (customer.getType() == null || !"线索".equals(customer.getType())) {
                        XLog.d("~~~~~~~~~~~syncSearch ~ id=" + customer.getId() + ",remoteId=" + customer.getRemoteId());
                        // No local twin was found. getByRemoteIdOwn2 with a null sale event
                        // returns null without querying, so this branch gives the customer a
                        // random long id and inserts it.
                        if (customer.getId() == null) {
                            Customer customerOld = getByRemoteIdOwn2(customer.getRemoteId(), null);
                            if (customerOld == null) {
                                // Random ids span the whole long range, negative values included.
                                Long randomId = random.nextLong();
                                customer.setId(randomId);
                                CustomerService.getInstance().save(customer);// 如果插入的标识一样，将替换
                            } else {
                                XLog.d("~~~~~~~~~~~syncSearch ~customer 已有本地数据 customer.getRemoteId()=" + customer.getRemoteId());
                            }
                        } else {
                            XLog.d("jjjjjjjjjj");
                            CustomerService.getInstance().save(customer);// 如果插入的标识一样，将替换
                        }
                        // The customer is added to the result whether or not it was saved in this
                        // branch.
                        itemsNew.add(customer);
                    } else {
                        continue;
                    }
                } catch (Exception e) {
                    //保存可能因唯一索引约束报异常
                    XLog.d("客户保存失败，可能的原因是客户信息已存在，唯一索引约束生效：" + e.getMessage());
                }
            }
        }
        return itemsNew;
    }

    /**
     * Saves every DTO, reusing the local id when a twin exists. Failures are logged per item and
     * left out of the result.
     */
    public List<Customer> syncFromDashboard(List<CustomerDTO> list) {
        List<Customer> itemsNew = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (CustomerDTO dashboardNewCustomerDTO : list) {
                Customer customer = dashboardNewCustomerDTO.toCustomer();
                Customer customerLocal = null;
                customerLocal = this.getByRemoteIdSaleEventIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                if (customerLocal != null) {
                    //如果远端返回的customer信息已经存在本地，则取本地customer的id赋值给该customer
                    customer.setId(customerLocal.getId());
                }
                try {
                    CustomerService.getInstance().save(customer);// 如果插入的标识一样，将替换
                    itemsNew.add(customer);
                } catch (Exception e) {
                    //保存可能因唯一索引约束报异常
                    XLog.d("客户保存失败，可能的原因是客户信息已存在，唯一索引约束生效：" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return itemsNew;
    }

    /**
     * Works like syncFromDashboard but returns the input DTOs that were saved. A failing local
     * lookup is swallowed, and the item is then saved without taking a local id.
     */
    public List<DashBoardCustomerDTO> syncFromDashboardNew(List<DashBoardCustomerDTO> list) {
        List<DashBoardCustomerDTO> itemsNew = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (DashBoardCustomerDTO dashboardNewCustomerDTO : list) {
                Customer customer = dashboardNewCustomerDTO.toCustomer();
                Customer customerLocal = null;
                boolean isSuc = false;
                try {
                    customerLocal = this.getByRemoteIdSaleEventIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                    isSuc = customerLocal != null;
                } catch (Exception e) {
                }
                if (isSuc) {
                    customer.setId(customerLocal.getId());
                }
                try {
                    CustomerService.getInstance().save(customer);// 如果插入的标识一样，将替换
                    itemsNew.add(dashboardNewCustomerDTO);
                } catch (Exception e) {
                    //保存可能因唯一索引约束报异常
                    XLog.d("客户保存失败，可能的原因是客户信息已存在，唯一索引约束生效：" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return itemsNew;
    }

    /**
     * Removes a customer and the data tied to it, in order: retouch tasks, arrive tasks, each
     * history row with its voice record, then the customer. A failure on one history's voice
     * record or row is logged and the loop moves on. Failures in the task deletes or the final
     * delete propagate.
     */
    public void deleteAllCustomerData(Long customerId) {
        RetouchTaskService.getInstance().deleteByCustomerId(customerId);
        ArriveTaskService.getInstance().deleteByCustomerId(customerId);
        List<History> historyList = HistoryService.getInstance().listByCustomerId(customerId);
        for (History history : historyList) {
            try {
                if (history.getVoiceRecord() != null) {
                    if (history.getVoiceRecord().getName() != null) {
                        // Voice records are deleted by name; the history row is still deleted if
                        // this step fails.
                        VoiceRecordService.getInstance().delete(history.getVoiceRecord().getName());
                    }
                }
            } catch (Exception e) {
                XLog.d("删除voiceRecord失败:" + history);
            }
            try {
                if (history.getId() != null) {
                    HistoryService.getInstance().delete(history.getId());
                }
            } catch (Exception e) {
                XLog.d("删除history失败:" + history);
            }
        }
        CustomerService.getInstance().delete(customerId);
    }

    /**
     * Local variant: histories and voice records are deleted as above, but only today's retouch
     * tasks and no arrive tasks. The retouch delete and the customer delete share one try, so if
     * the first throws, the customer row stays.
     */
    public void deleteAllLoacalCustomerData(Long customerId) {
        List<History> historyList = HistoryService.getInstance().listByCustomerId(customerId);
        for (History history : historyList) {
            try {
                if (history.getVoiceRecord() != null) {
                    if (history.getVoiceRecord().getName() != null) {
                        VoiceRecordService.getInstance().delete(history.getVoiceRecord().getName());
                    }
                }
            } catch (Exception e) {
                XLog.d("删除voiceRecord失败:" + history);
            }
            try {
                if (history.getId() != null) {
                    HistoryService.getInstance().delete(history.getId());
                }
            } catch (Exception e) {
                XLog.d("删除history失败:" + history);
            }
        }
        try {
            RetouchTaskService.getInstance().deleteTodayRetouchByCustomerId(customerId);
            CustomerService.getInstance().delete(customerId);
        } catch (Exception e) {
            XLog.d("deleteAllLoacalCustomerData exception ");
            XLog.d(Log.getStackTraceString(e));

        }
    }

    /**
     * Counts by UserId only, not ConsultantId, using exact WillingLevel equality.
     */
    public long countWillingLevel(String willinglevel) {
        QueryBuilder<Customer> qb = customerDao.queryBuilder();
        return qb.where(CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()), CustomerDao.Properties.WillingLevel.eq(willinglevel)).count();
    }

    /**
     * Counts every row whose UserId is the login user, of any status.
     */
    public long count() {
        QueryBuilder<Customer> qb = customerDao.queryBuilder();
        return qb.where(CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).count();
    }

    /**
     * Exact Phase equality, limited by UserId only.
     */
    public long countPhaseLevel(String phase) {
        QueryBuilder<Customer> qb = customerDao.queryBuilder();
        return qb.where(CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()), CustomerDao.Properties.Phase.eq(phase)).count();
    }

    public void deleteByRemoteId(String remoteId) {
        // Bulk DELETE across all users. executeDeleteWithoutDetachingEntities leaves already
        // loaded entities in the identity scope, so a load by primary key may still return a stale
        // cached object until the session is cleared.
        customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public Customer queryByRemoteId(String remoteId) {
        // Newest CreatedOn among any user's rows; list() gives an empty list, not null, when
        // nothing matches.
        List<Customer> list = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.eq(remoteId)).orderDesc(CustomerDao.Properties.CreatedOn).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Same as queryByRemoteId, but limited to rows where the user is both consultant and owner.
     */
    public Customer queryByRemoteIdOwn(String remoteId) {
        List<Customer> list = customerDao.queryBuilder()
                .where(CustomerDao.Properties.RemoteId.eq(remoteId), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()))
                .orderDesc(CustomerDao.Properties.CreatedOn).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    public void delCustomerBySaleEventId(String saleEventId) {
        // Logs every row for the sale event but fully deletes only the first, through
        // deleteAllLoacalCustomerData; any other rows stay.
        List<Customer> list = customerDao.queryBuilder().where(CustomerDao.Properties.SaleEventId.eq(saleEventId)).list();
        if (list != null && list.size() != 0 && list.get(0) != null) {
            for (Customer c : list) {
                XLog.d("delCustomerBySaleEventId customer id=" + c.getId() + ",saleEventId=" + c.getSaleEventId() + ",consultId" + c.getConsultantId() + ",name=" + c.getName());
            }
            deleteAllLoacalCustomerData(list.get(0).getId());
        }
    }

    /**
     * Like getBySaleEventId, but returns null up front for an id that StringUtil.isEmpty rejects.
     */
    public Customer getCustomerBySaleEventId(String saleEventId) {
        Customer customer = null;
        if (!StringUtil.isEmpty(saleEventId)) {
            List<Customer> list = customerDao.queryBuilder().where(CustomerDao.Properties.SaleEventId.eq(saleEventId)).list();
            if (list != null && list.size() != 0 && list.get(0) != null) {
                customer = list.get(0);
            }
        }
        return customer;
    }

    /**
     * Removes duplicate willing rows that have no CreatedOnStr. A candidate is deleted if its
     * phone matches a willing row with a non-empty RemoteId, or if an earlier candidate had the
     * same phone. Exceptions are swallowed, and the return in finally reports whatever isOk holds
     * at that point.
     */
    public boolean delDuplicateWillingCustomer() {
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        List<String> args = new ArrayList<>();
        args.add("有效客户");
        args.add("申请战败");
        args.add("意向客户");
        boolean isOk = false;
        try {
            //意向状态且 CreatedOnStr 为空的客户
            List<Customer> listWillingHasNotRemoteId = customerDao.queryBuilder().where(qbData.or(CustomerDao.Properties.CreatedOnStr.isNull(), CustomerDao.Properties.CreatedOnStr.eq("")), CustomerDao.Properties.Status.in(args), qbData.or(CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()))).list();
            if (listWillingHasNotRemoteId != null && listWillingHasNotRemoteId.size() > 0) {
                XLog.d("CustomerService listWillingHasNotRemoteId.size=" + listWillingHasNotRemoteId.size());
                // RemoteId.notEq("") also excludes NULL, since SQL comparisons with NULL are never
                // true. This reference query checks both ids, while the candidate query accepts
                // either.
                List<Customer> listWillingHasRemoteIdAll = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.notEq(""), CustomerDao.Properties.Status.in(args), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
                Set<String> hasRemoteIdPhoneSet = new HashSet<>();
                if (listWillingHasRemoteIdAll != null && listWillingHasRemoteIdAll.size() > 0) {
                    for (Customer c : listWillingHasRemoteIdAll) {
                        hasRemoteIdPhoneSet.add(c.getPhone());
                    }
                }
                //删除手机号重复的数据
                List<Long> delCustomerIdList = new ArrayList<>();
                Set<String> NotRemoteIdPhoneSet = new HashSet<>();
                // Example: candidates with phones A, B, B and reference phones {A}. The A row and
                // the second B row are deleted; the first B row is kept.
                for (Customer c : listWillingHasNotRemoteId) {
                    if (hasRemoteIdPhoneSet.contains(c.getPhone())) {
                        //手机号与有 remoteId 的客户重复，删除
                        delCustomerIdList.add(c.getId());
                    } else {
                        //*手机号不重复，第一条保留
                        if (!NotRemoteIdPhoneSet.contains(c.getPhone())) {
                            NotRemoteIdPhoneSet.add(c.getPhone());
                        } else {
                            delCustomerIdList.add(c.getId());//batch delete
                        }
                    }
                }
                if (delCustomerIdList != null && delCustomerIdList.size() > 0) {
                    XLog.d("CustomerService listWillingOwn delCustomerIdList=" + delCustomerIdList.size());
                    // Keys are deleted in one transaction, then their retouch tasks are removed.
                    // The long stored under the willing query-time key is reset to 0.
                    customerDao.deleteByKeyInTx(delCustomerIdList);
                    RetouchTaskService.getInstance().deleteByCustomerIds(delCustomerIdList);
                    PreferencesUtil.putLong("sp_customer_list_query_time_willing_key", 0L);
                    isOk = true;

                }

            }
        } catch (Exception e) {

        } finally {
            return isOk;
        }
    }


    /**
     * Booking de-duplication in two passes. Rows with a server id are grouped by RemoteId: any row
     * lacking ScheduleDeliveryOn is deleted, and of two dated rows with the same SaleEventId the
     * later is deleted. Rows without a server id are deleted when their phone matches a server-id
     * row or repeats an earlier phone. Both queries run outside the try, so their exceptions reach
     * the caller.
     */
    public boolean delDuplicateBookingCustomer() {
        List<String> args = new ArrayList<>();
        args.add("订车客户");
        args.add("订车申请战败");
        boolean isDuplicateBooking = false;
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();

        List<Customer> listBookingHasNotRemoteId = customerDao.queryBuilder().where(qbData.or(CustomerDao.Properties.RemoteId.isNull(), CustomerDao.Properties.RemoteId.eq("")), CustomerDao.Properties.Status.in(args), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
        List<Long> delCustomerIdList = new ArrayList<>();
        List<Customer> listBookingHasRemoteIdAll = customerDao.queryBuilder().where(CustomerDao.Properties.RemoteId.isNotNull(), CustomerDao.Properties.RemoteId.notEq(""), CustomerDao.Properties.Status.in(args), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
        Set<String> hasRemoteIdPhoneSet = new HashSet<>();
        Set<String> hasRemoteIdRemoteIdSet = new HashSet<>();

        Map<String, Customer> hasRemoteIdMap = new HashMap<>();
        if (listBookingHasRemoteIdAll != null && listBookingHasRemoteIdAll.size() > 0) {
            XLog.d("delDuplicateBookingCustomer listBookingHasRemoteIdAll.size=" + listBookingHasRemoteIdAll.size());
            for (Customer c : listBookingHasRemoteIdAll) {
                hasRemoteIdPhoneSet.add(c.getPhone());
                // Repeat RemoteId. Example: r1 and r2 share RemoteId X and SaleEventId E1 and both
                // have a delivery date, so r2 is deleted. A row r3 with X, a date and E2 is kept,
                // since its sale event differs.
                if (hasRemoteIdRemoteIdSet.contains(c.getRemoteId())) {
                    //如果没有路单号，则直接删除
                    if (c.getScheduleDeliveryOn() == null) {
                        delCustomerIdList.add(c.getId());
                    } else {
                        //判断已经保存在hasRemoteIdMap是否也没有路单号
                        if (hasRemoteIdMap.get(c.getRemoteId()) != null && hasRemoteIdMap.get(c.getRemoteId()).getScheduleDeliveryOn() == null) {
                            delCustomerIdList.add(hasRemoteIdMap.get(c.getRemoteId()).getId());
                            hasRemoteIdMap.put(c.getRemoteId(), c);
                        } else {
                            //销售事件ID相同则删除当前这条
                            if (hasRemoteIdMap.get(c.getRemoteId()) != null && hasRemoteIdMap.get(c.getRemoteId()).getSaleEventId().equals(c.getSaleEventId()))
                                delCustomerIdList.add(c.getId());
                        }
                    }
                } else {
                    hasRemoteIdRemoteIdSet.add(c.getRemoteId());
                    hasRemoteIdMap.put(c.getRemoteId(), c);
                    // The first row for a RemoteId is recorded as the kept one even without a
                    // date; in that case it is also queued.
                    if (c.getScheduleDeliveryOn() == null)
                        delCustomerIdList.add(c.getId());//没有路单号直接删除
                }
            }
        }

        try {
            if (listBookingHasNotRemoteId != null && listBookingHasNotRemoteId.size() > 0) {
                XLog.d("delDuplicateBookingCustomer listBookingHasNotRemoteId.size=" + listBookingHasNotRemoteId.size());
                Set<String> NotRemoteIdPhoneSet = new HashSet<>();
                for (Customer c : listBookingHasNotRemoteId) {
                    // Phones here come from every server-id row, including the ones queued for
                    // deletion above.
                    if (hasRemoteIdPhoneSet.contains(c.getPhone())) {
                        delCustomerIdList.add(c.getId());
                    } else {
                        //*手机号第一条保留
                        if (!NotRemoteIdPhoneSet.contains(c.getPhone())) {
                            NotRemoteIdPhoneSet.add(c.getPhone());
                        } else {
                            //重复的手机号，删除
                            delCustomerIdList.add(c.getId());
                        }
                    }
                }

            }
            // After the delete, the booking query-time key is reset to 0 and the string stored
            // under the login user's phone is set to null.
            if (delCustomerIdList != null && delCustomerIdList.size() > 0) {
                XLog.d("CustomerService delDuplicateBookingCustomer delCustomerIdList=" + delCustomerIdList.size());
                customerDao.deleteByKeyInTx(delCustomerIdList);
                RetouchTaskService.getInstance().deleteByCustomerIds(delCustomerIdList);
                isDuplicateBooking = true;
                PreferencesUtil.putLong("sp_customer_list_query_time_booking_key", 0L);
                PreferencesUtil.putString(App.getLoginUser().getPhone(), null);
            }
        } catch (Exception e) {
        } finally {
            return isDuplicateBooking;
        }
    }


    /**
     * 保有客户重复数据规则:
     *
     * @return
     */
    public boolean delDuplicateRetainCustomer() {
        // De-duplicates retained and deal rows for this consultant by SaleEventId; UserId is not
        // checked. Rows without a sale event id are deleted. For a repeated id, the newcomer is
        // deleted when the kept row has LatestContactOn, a non-empty ModelStat and BuyOn.
        // Otherwise the kept row is deleted and the newcomer kept, without checking the newcomer's
        // fields.
        XLog.d("delDuplicateRetainCustomer");
        boolean isDuplicateRetain = false;
        try {
            QueryBuilder<Customer> qbData = customerDao.queryBuilder();

            List<Customer> listDealOwn = customerDao.queryBuilder().where(qbData.or(CustomerDao.Properties.Status.eq("保有客户"), CustomerDao.Properties.Status.eq("成交客户")),
                    CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId())).list();

            List<Long> delDelaOwnIds = new ArrayList<>();
            Set<String> hasSaleEventIdSet = new HashSet<>();
            XLog.d("delDuplicateDealCustomer listDealOwn.size=" + listDealOwn.size());
            Map<String, Customer> dealCustomerMap = new HashMap<>();
            if (listDealOwn != null && listDealOwn.size() > 0) {
                for (Customer c : listDealOwn) {
                    if (!TextUtils.isEmpty(c.getSaleEventId())) {
                        // Example: row a (E1, no BuyOn) comes before b (E1, complete), so a is
                        // queued and b kept. A third row c with E1 is then queued because b is
                        // complete.
                        if (hasSaleEventIdSet.contains(c.getSaleEventId())) {
                            //同销售事件ID的重复客户，删除
                            if (dealCustomerMap.get(c.getSaleEventId()).getLatestContactOn() != null && !StringUtil.isEmpty(dealCustomerMap.get(c.getSaleEventId()).getModelStat()) && dealCustomerMap.get(c.getSaleEventId()).getBuyOn() != null) {
                                //已记录的客户有最近联系时间、车型和购买时间
                                delDelaOwnIds.add(c.getId());
                            } else {
                                delDelaOwnIds.add(dealCustomerMap.get(c.getSaleEventId()).getId());
                                dealCustomerMap.put(c.getSaleEventId(), c);
                            }
                        } else {
                            hasSaleEventIdSet.add(c.getSaleEventId());
                            dealCustomerMap.put(c.getSaleEventId(), c);//记录该销售事件ID的客户
                        }
                    } else {
                        delDelaOwnIds.add(c.getId());//删除没有销售事件id的保有客户
                    }
                }
            }

            if (delDelaOwnIds != null && delDelaOwnIds.size() > 0) {
                XLog.d("delDelaOwnIds delDelaOwnIds.SIZE=" + delDelaOwnIds.size());
                // One transaction removes the rows, then their retouch tasks are removed and the
                // string stored under the login phone is set to null.
                customerDao.deleteByKeyInTx(delDelaOwnIds);//批量删除
                RetouchTaskService.getInstance().deleteByCustomerIds(delDelaOwnIds);
                PreferencesUtil.putString(App.getLoginUser().getPhone(), null);
                isDuplicateRetain = true;
            }
        } catch (Exception e) {
            XLog.d("delDuplicateRetainCustomer e=" + Log.getStackTraceString(e));
        } finally {
            return isDuplicateRetain;
        }
    }

    /**
     * 成交客户重复数据规则:
     *
     * @return
     */
    public boolean delDuplicateDealCustomer() {
        // Uses the same selection rule as delDuplicateRetainCustomer, but over "成交客户" rows only.
        // It deletes only the customer rows and leaves retouch tasks and preferences as they are.
        XLog.d("delDuplicateRetainCustomer");
        boolean isDuplicateRetain = false;
        try {
            QueryBuilder<Customer> qbData = customerDao.queryBuilder();

            List<Customer> listDealOwn = customerDao.queryBuilder().where(CustomerDao.Properties.Status.eq("成交客户"),
                    CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId())).list();

            List<Long> delDelaOwnIds = new ArrayList<>();
            Set<String> hasSaleEventIdSet = new HashSet<>();
            XLog.d("delDuplicateDealCustomer listDealOwn.size=" + listDealOwn.size());
            Map<String, Customer> dealCustomerMap = new HashMap<>();
            if (listDealOwn != null && listDealOwn.size() > 0) {
                for (Customer c : listDealOwn) {
                    if (!TextUtils.isEmpty(c.getSaleEventId())) {
                        if (hasSaleEventIdSet.contains(c.getSaleEventId())) {
                            //存在同销售事件ID客户，删除
                            if (dealCustomerMap.get(c.getSaleEventId()).getLatestContactOn() != null && !StringUtil.isEmpty(dealCustomerMap.get(c.getSaleEventId()).getModelStat()) && dealCustomerMap.get(c.getSaleEventId()).getBuyOn() != null) {
                                //已记录的客户有最近联系时间、车型和购买时间
                                delDelaOwnIds.add(c.getId());
                            } else {
                                delDelaOwnIds.add(dealCustomerMap.get(c.getSaleEventId()).getId());
                                dealCustomerMap.put(c.getSaleEventId(), c);
                            }
                        } else {
                            hasSaleEventIdSet.add(c.getSaleEventId());
                            dealCustomerMap.put(c.getSaleEventId(), c);//记录该销售事件ID的客户
                        }
                    } else {
                        delDelaOwnIds.add(c.getId());//删除没有销售事件id的成交客户
                    }
                }
            }
            if (delDelaOwnIds != null && delDelaOwnIds.size() > 0) {
                XLog.d("delDuplicateDealCustomer delDelaOwnIds.SIZE=" + delDelaOwnIds.size());
                customerDao.deleteByKeyInTx(delDelaOwnIds);//批量删除
                isDuplicateRetain = true;
            }
        } catch (Exception e) {
            XLog.d("delDuplicateDealCustomer e=" + Log.getStackTraceString(e));
        } finally {
            return isDuplicateRetain;
        }
    }


    /**
     * For each SaleEventId among the user's lose rows, keeps the first row unless a later one has
     * both StatusOn and Operator while the kept one lacks either. In that case the kept row is
     * deleted and replaced. Later rows missing either field are deleted, as are rows without a
     * sale event id.
     */
    public boolean delDuplicateLoseCustomer() {
        boolean isDuplcateLose = false;
        try {
            List<Customer> listLose = customerDao.queryBuilder().where(CustomerDao.Properties.Status.eq("战败客户"), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                    CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).list();
            Set<String> saleEventIdSet = new HashSet<>();
            Map<String, Customer> loseCustomerMap = new HashMap<>();
            List<Long> delCustomerIdList = new ArrayList<>();
            // Example: x (E1, no Operator) comes before y (E1, StatusOn and Operator set), so x is
            // deleted and y kept. A later z (E1, complete) is then deleted because y is complete.
            for (Customer c : listLose) {
                if (!TextUtils.isEmpty(c.getSaleEventId())) {
                    if (saleEventIdSet.contains(c.getSaleEventId())) {
                        if (c.getStatusOn() != null && c.getOperator() != null) {
                            if (loseCustomerMap.get(c.getSaleEventId()).getStatusOn() == null || loseCustomerMap.get(c.getSaleEventId()).getOperator() == null) {
                                delCustomerIdList.add(loseCustomerMap.get(c.getSaleEventId()).getId());
                                loseCustomerMap.put(c.getSaleEventId(), c);
                            } else {
                                delCustomerIdList.add(c.getId());
                            }
                        } else
                            delCustomerIdList.add(c.getId());
                    } else {
                        saleEventIdSet.add(c.getSaleEventId());
                        loseCustomerMap.put(c.getSaleEventId(), c);
                    }
                } else {
                    delCustomerIdList.add(c.getId());
                }
            }
            if (delCustomerIdList != null && delCustomerIdList.size() > 0) {
                // Preferences are reset before the delete runs, so they change even if
                // deleteByKeyInTx then throws.
                PreferencesUtil.putLong("sp_customer_list_query_time_lose_key", 0L);
                PreferencesUtil.putString(App.getLoginUser().getPhone(), null);
                PreferencesUtil.putString(App.getLoginUser().getPhone(), null);
                customerDao.deleteByKeyInTx(delCustomerIdList);
                RetouchTaskService.getInstance().deleteByCustomerIds(delCustomerIdList);
                isDuplcateLose = true;
            }

        } catch (Exception e) {

        } finally {
            return isDuplcateLose;
        }
    }

    /**
     * 成交客户，按状态变更时间降序
     *
     * @return
     */
    public List<Customer> listDealOwnByStatusOn() {
        // Deal group ordered by StatusOn, newest first, checking ConsultantId only; this is the
        // deal block of the grouped lists.
        return customerDao.queryBuilder().where(CustomerDao.Properties.Status.eq("成交客户"), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId())).orderDesc(CustomerDao.Properties.StatusOn).list();
    }

    /**
     * Only the text-search branch also requires a non-null RemoteId. The whole-group shortcut
     * (empty, "成交" or "成交客户") does not.
     */
    public List<Customer> listDealOwnByStatusOn(String searchData) {
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        List<Customer> list;
        if (StringUtil.isEmpty(searchData) || searchData.equals("成交") || searchData.equals("成交客户")) {
            list = listDealOwnByStatusOn();
        } else {
            searchData = "%" + searchData + "%";
            list = customerDao.queryBuilder().where(CustomerDao.Properties.Status.eq("成交客户"),
                    CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                    qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.Phone.like(searchData),
                            CustomerDao.Properties.Name.like(searchData), CustomerDao.Properties.ModelStat.like(searchData),
                            CustomerDao.Properties.MergeSource.like(searchData)
                    ),
                    CustomerDao.Properties.RemoteId.isNotNull()).orderDesc(CustomerDao.Properties.StatusOn).list();
        }
        return list;
    }

    /**
     * 保有客户和成交客户
     *
     * @return
     */
    public List<Customer> listRetainOwn() {
        // Retained and deal rows together, requiring a non-null RemoteId and both ids; no
        // ordering.
        QueryBuilder<Customer> qb = customerDao.queryBuilder();
        return qb.where(qb.or(CustomerDao.Properties.Status.eq("保有客户"), CustomerDao.Properties.Status.eq("成交客户")),
                CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()),
                CustomerDao.Properties.RemoteId.isNotNull()).list();
    }

    /**
     * 保有客户
     *
     * @return
     */
    public List<Customer> listRetainOwnByStatusOn() {
        // Only "保有客户" rows, ordered by BuyOn with the newest first; this is the retained block of
        // the grouped lists.
        QueryBuilder<Customer> qb = customerDao.queryBuilder();
        return qb.where(CustomerDao.Properties.Status.eq("保有客户"), CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()), CustomerDao.Properties.UserId.eq(App.getLoginUser().getId())).orderDesc(CustomerDao.Properties.BuyOn).list();
    }

    /**
     * Empty, "保有" or "保有客户" returns the whole retained group. Other terms substring-match the five
     * text fields, keeping BuyOn order.
     */
    public List<Customer> listRetainOwnByStatusOn(String searchData) {
        QueryBuilder<Customer> qbData = customerDao.queryBuilder();
        List<Customer> list;
        if (StringUtil.isEmpty(searchData) || (searchData != null && (searchData.equals("保有") || searchData.equals("保有客户")))) {
            list = listRetainOwnByStatusOn();
        } else {
            searchData = "%" + searchData + "%";
            list = qbData.where(CustomerDao.Properties.Status.eq("保有客户"),
                    CustomerDao.Properties.ConsultantId.eq(App.getLoginUser().getId()),
                    CustomerDao.Properties.UserId.eq(App.getLoginUser().getId()),
                    qbData.or(CustomerDao.Properties.WillingLevel.like(searchData), CustomerDao.Properties.Phone.like(searchData),
                            CustomerDao.Properties.Name.like(searchData), CustomerDao.Properties.ModelStat.like(searchData),
                            CustomerDao.Properties.MergeSource.like(searchData)
                    )).orderDesc(CustomerDao.Properties.BuyOn).list();
        }
        return list;
    }

}

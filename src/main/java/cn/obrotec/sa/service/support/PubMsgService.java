/*
 * Gives the app one shared access point to stored PubMsg records. getInstance lazily builds the
 * instance and fills its session and DAO from App, and each other method delegates to that DAO.
 * List queries sort by PublishOn, newest first, and filter on HasRead compared with 1 or 0. Saves
 * use insert-or-replace, so a record whose key already exists overwrites the stored row.
 * getInstance must run before any instance method, because the DAO field is only set there.
 */
package cn.obrotec.sa.service.support;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.PubMsg;
import cn.obrotec.sa.dao.PubMsgDao;
import cn.obrotec.sa.util.XLog;

import java.util.List;

public class PubMsgService
{
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PubMsgService instance;
	private PubMsgDao pubMsgDao;
	private DaoSession mDaoSession;
	
	
	
	private PubMsgService()
	{
	}
	
	
	
	/**
	 * Each call also re-fills a session or DAO field that has become null; a refilled DAO comes
	 * from whatever session the instance holds at that moment.
	 */
	public static PubMsgService getInstance()
	{
		if (instance == null)
		{
			instance = new PubMsgService();
			instance.mDaoSession = App.getDaoSession();
			instance.pubMsgDao = instance.mDaoSession.getPubMsgDao();
		}
		if (instance.mDaoSession == null)
		{
			instance.mDaoSession = App.getDaoSession();
		}
		if (instance.pubMsgDao == null)
		{
			instance.pubMsgDao = instance.mDaoSession.getPubMsgDao();
		}
		return instance;
	}
	
	
	
	public PubMsg load(String id)
	{
		return pubMsgDao.load(id);
	}
	
	
	
	public List<PubMsg> loadAll()
	{
		// Newest first: a message with the later PublishOn comes earlier in the list.
		return pubMsgDao.queryBuilder().orderDesc(PubMsgDao.Properties.PublishOn).list();
	}
	
	
	
	public List<PubMsg> loadAllRead()
	{
		// Read messages are those whose HasRead column equals 1; loadAllNORead and countNORead use
		// 0 for unread.
		return pubMsgDao.queryBuilder().where(PubMsgDao.Properties.HasRead.eq(1L))
		.orderDesc(PubMsgDao.Properties.PublishOn).list();
	}
	
	
	
	public List<PubMsg> loadAllNORead()
	{
		return pubMsgDao.queryBuilder().where(PubMsgDao.Properties.HasRead.eq(0L))
		.orderDesc(PubMsgDao.Properties.PublishOn).list();
	}
	
	
	
	public long countNORead()
	{
		// The database counts matching rows, so no entities are loaded.
		return pubMsgDao.queryBuilder().where(PubMsgDao.Properties.HasRead.eq(0L)).count();
	}
	
	
	
	public List<PubMsg> query(String where, String... params)
	{
		// The where text goes to the DAO as raw SQL with params as its arguments, so the caller is
		// responsible for its syntax.
		return pubMsgDao.queryRaw(where, params);
	}
	
	
	
	public long save(PubMsg pubMsg)
	{
		return pubMsgDao.insertOrReplace(pubMsg);
	}
	
	
	
	public void saveLists(final List<PubMsg> list)
	{
		// A null or empty list returns before any transaction is opened.
		if (list == null || list.isEmpty()) return;
		// All inserts share one transaction, so if one of them throws, the earlier ones are rolled
		// back too.
		pubMsgDao.getSession().runInTx(new Runnable()
		{
			@Override
			public void run()
			{
					PubMsg pubMsg;
					for (int i = 0; i < list.size(); i++)
					{
						pubMsg = list.get(i);
						pubMsgDao.insertOrReplace(pubMsg);
					}
			}
		});
	}
	
	
	
	public void deleteAll()
	{
		pubMsgDao.deleteAll();
	}
	
	
	
	public void deleteByIds(List<String> ids)
	{
		// All keys are deleted inside one transaction.
		pubMsgDao.deleteByKeyInTx(ids);
	}
	
	
	
	public void delete(String id)
	{
		pubMsgDao.deleteByKey(id);
	}


	/**
	 * 删除某一条记录
	 *
	 * @param pubMsg
	 *            PubMsg
	 */
	public void delete(PubMsg pubMsg){
		 pubMsgDao.delete(pubMsg);
	}
	

	
	/**
	 * 修改状态
	 * 
	 * @param noticeId
	 *            公告ID
	 */
	public void updateNoticeReadedState(String noticeId)
	{
		// load returns null for an unknown id; that case is only logged.
		PubMsg dashboardNotice = this.load(noticeId);
		if (dashboardNotice != null)
		{
			XLog.d("updateNoticeReadedState=" + dashboardNotice.getHasRead());
			dashboardNotice.setHasRead(true);
			// The whole entity is written back, with only HasRead changed.
			pubMsgDao.update(dashboardNotice);
		}
		else
		{
			XLog.d("dashboardNotice = null");
		}
	}
}

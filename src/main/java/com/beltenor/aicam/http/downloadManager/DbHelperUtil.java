package com.beltenor.aicam.http.downloadManager;

import com.lidroid.xutils.DbUtils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 数据库帮助类
 */
public class DbHelperUtil implements DbUtils.DbUpgradeListener {

	// 数据库名字
	private static String dbname = "mydb";
	// 数据库版本
	private static int version = 2;
	private static DbHelperUtil dbHelper;
	/**
	 * Built once with the singleton, so every call shares one database, "mydb" at version 2.
	 */
	private final DbManager db = x.getDb(new DbManager.DaoConfig()
			.setDbName(dbname).setDbVersion(version));


	private DbHelperUtil() {
	}

	/**
	 * 单例模式创建数据库
	 * @return
	 */
	public static DbHelperUtil getInstance() {
		// Checked again inside the lock so two racing threads still build only one instance.
		if (dbHelper == null) {
			synchronized (DbHelperUtil.class) {
				if (dbHelper == null) {
					dbHelper = new DbHelperUtil();
				}
			}
		}
		return dbHelper;
	}

	public DbManager getDbManager(){
		return db;
	}
	/**
	 * 保存
	 *
	 * @param entity
	 * @return
	 */
	public synchronized boolean save(Object entity) {
		// All methods lock on the singleton, so database calls run one at a time. Failures are
		// printed and turned into false or null rather than thrown, so callers must check the
		// result.
		try {
			db.save(entity);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean saveBindingId(Object entity) {
		try {
			db.saveBindingId(entity);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除
	 *
	 * @param clazz
	 * @param column
	 * @param value
	 * @return
	 */
	public synchronized boolean deleteCriteria(Class<?> clazz, String column,
											   Object value) {
		try {
			// Removes every row whose column equals value, not only the first.
			db.delete(clazz, WhereBuilder.b(column, "=", value));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 删除
	 * @param obj
	 * @return
	 */
	public synchronized boolean delete(Object obj) {
		try {
			db.delete(obj);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 修改
	 * @param obj
	 * @return
	 */
	public synchronized boolean update(Object obj) {
		try {
			// saveOrUpdate inserts the row when it is not yet stored, so this update also creates
			// records.
			db.saveOrUpdate(obj);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 修改
	 * @param obj
	 * @param propertyName
	 * @return
	 */
	public synchronized boolean update(Object obj, String... propertyName) {
		try {
			// Only the named properties are written; other fields keep their stored values.
			db.update(obj, propertyName);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 查询一条数据
	 *
	 * @param <T>
	 * @param clazz
	 * @param column
	 * @param value
	 * @return
	 */
	public synchronized <T> Object searchBykey(Class<T> clazz, String column,
												 Object value) {
		try {
			// Returns the first match as Object, so the caller must cast it. Returns null both
			// when nothing matches and on error.
			return db.selector(clazz)
					.where(WhereBuilder.b(column, "=", value)).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 查询全部数据
	 *
	 * @param <T>
	 * @param clazz
	 * @return
	 */
	public synchronized <T> List<T> search(Class<T> clazz){
		try {
			return db.findAll(clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据指定Key升序或降序查询数据
	 *
	 * @param <T>
	 * @param clazz
	 * @param column
	 * @param desc
	 * @return
	 */
	public synchronized <T> List<T> searchOrderByKey(Class<T> clazz,
													 String column, boolean desc) {
		try {
			return db.selector(clazz).orderBy(column, desc).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 按Id降序查询所有数据
	 * @param <T>
	 * @param clazz
	 * @return
	 */
	public synchronized <T> List<T> searchOrderByID(Class<T> clazz) {
		try {
			// The table must have an "id" column; rows come back in descending id order.
			return db.selector(clazz).orderBy("id", true).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 按指定列的值查询数据，按Id降序
	 * @param <T>
	 * @param clazz
	 * @param column
	 * @param value
	 * @return
	 */
	public synchronized <T> List<T> searchByColumn(Class<T> clazz,
												   String column, String value) {
		try {
			return db.selector(clazz)
					.where(WhereBuilder.b(column, "=", value))
					.orderBy("id", true).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查找表格中的全部数据
	 *
	 * @param <T>
	 * @param clazz
	 * @return
	 */
	public synchronized <T> List<T> findAll(Class<T> clazz) {
		try {
			return db.selector(clazz).findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除数据表
	 * @param <T>
	 * @param clazz
	 * @return
	 */
	public synchronized  <T> boolean drop(Class<T> clazz) {
		try {
			// Unlike the other methods, a failure here is not printed, only reported as false.
			db.dropTable(clazz);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Nothing runs on a version change.
	 */
	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
	}

}

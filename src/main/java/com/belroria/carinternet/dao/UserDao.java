/*
 * Keeps the user table and a cached copy of the logged-in user in mUser. Every write through
 * _insert or _update reloads that cache, and getUser replaces it when Deeper.curLoginUserId no
 * longer matches. Most public methods are synchronized on the class, so the cache and the table
 * change together. The field updaters read the current user through getUser, change one or more
 * fields, stamp updateDate and write the user back. Home-screen item groups are parsed on demand
 * from the user's home_items JSON text.
 */
package com.belroria.carinternet.dao;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.User;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends AbstractDao {
	private static final String TAG = UserDao.class.getSimpleName();
	/**
	 * Cached user; null makes the next getUser call load it again by id.
	 */
	private static User mUser = null;

	private static long _insert(User object) {
		long ret = AbstractDao.insert(object);
		// The cache is reloaded by a query with no selection, so it holds the row that query
		// returns, not necessarily the object just written.
		mUser = AbstractDao.getObject(User.class, null, null);
		return ret;
	}

	private static int _update(User object) {
		int ret = AbstractDao.update(object);
		mUser = AbstractDao.getObject(User.class, null, null);
		return ret;
	}

	/**
	 * 插入自身用户信息
	 */
	public synchronized static long addUser(User obj) {
		obj.createDate = DateUtil.getTimeMillis();
		obj.updateDate = obj.createDate;
		obj.has_voice = false; // 默认无声
		obj.capture_time = 12; // 默认12小时截图
		return _insert(obj);
	}
	public synchronized static void updateUser(User obj) {
		_update(obj);
	}

	public synchronized static void removeUser(User object) {
		delete(object);
		// The cache is cleared when the removed user matches it by either userid or identity.
		if (mUser != null && (mUser.userid == object.userid || mUser.identity == object.identity)) {
			mUser = null;
		}
	}

	public synchronized static List<User> getUserList() {
		return getAll(User.class, false, null, null, null, null, null, null);
	}

	/**
	 * Scans the whole table in memory for the id. A non-positive id throws instead of returning
	 * null.
	 */
	public synchronized static User getUserById(int userId) {
		if (userId <= 0) {
			throw new IllegalArgumentException("userId = " + userId);
		}
		final List<User> uList = getUserList();
		if (uList != null && uList.size() > 0) {
			for (User user : uList) {
				if (userId == user.userid) {
					return user;
				}
			}
		}
		return null;
	}

	public synchronized static User getFirstRecord() {
		final List<User> uList = getUserList();
		if (uList != null && uList.size() > 0)
			return uList.get(0);
		return null;
	}

	/**
	 * Returns null while no one is logged in (id 0). The cache is reused only if its userid equals
	 * the current login id; otherwise the user is looked up again.
	 */
	public synchronized static User getUser() {
		if (Deeper.curLoginUserId == 0)
			return null;
		if (mUser == null || mUser.userid != Deeper.curLoginUserId) {
			mUser = getUserById(Deeper.curLoginUserId);
		}
		return mUser;
	}

	public synchronized static boolean isLogin() {
		User user = getUser();
		if (user == null)
			return false;
		else
			return true;
	}

	/**
	 * 删除所有用户信息
	 */
	public synchronized static void deleteAll() {
		String sql = "DELETE FROM " + PersistenceHelper.getTableName(User.class);
		Deeper.database.execSQL(sql);
		if (mUser != null)
			mUser = null;
	}

	/**
	 * 更新车牌号
	 * 
	 * @param carnumber
	 *            车牌号
	 */
	public synchronized static void updateCarNum(String carnumber) {
		// This and the other updaters below need a logged-in user whose row exists, because
		// getUser's result is used without a null check.
		User user = getUser();
		user.carnumber = carnumber;
		user.updateDate = System.currentTimeMillis();
		_update(user);
	}

	/**
	 * 更新购车时间
	 * 
	 * @param time
	 *            购车时间
	 */
	public synchronized static void updateCarBuyTime(String time) {
		User user = getUser();
		user.buy_time = time;
		user.updateDate = System.currentTimeMillis();
		_update(user);
	}

	/**
	 * 更新OBD设备号
	 */
	public synchronized static void updateCarOBD(String obd) {
		User user = getUser();
		user.obdid = obd;
		user.updateDate = System.currentTimeMillis();
		_update(user);
	}

	/**
	 * 更新截图自动保存时长
	 */
	public synchronized static void updateUserCaptureTime(int time) {
		User user = getUser();
		user.capture_time = time;
		user.updateDate = System.currentTimeMillis();
		_update(user);
	}

	/**
	 * 更新上传录像是否带声音
	 */
	public synchronized static void updateUserVoice(boolean hasVoice) {
		User user = getUser();
		user.has_voice = hasVoice;
		user.updateDate = System.currentTimeMillis();
		_update(user);
	}

	/**
	 * 更新用户信息
	 */
	public synchronized static void updateCarInfo(User u) {
		User user = getUser();
		user.buy_time = u.buy_time;
		user.engine_no = u.engine_no;
		user.vin_no = u.vin_no;
		user.updateDate = System.currentTimeMillis();
		_update(user);
	}

	/**
	 * 当前登录用户是否已绑定OBD设备
	 */
	public synchronized static boolean isBoundObdId() {
		User user = getUser();
		return user != null && StringUtils.isValid(user.obdid);
	}

	/**
	 * 保存GPS服务、防盗通知等设置
	 */
	public synchronized static void updateGpsPrivate(User u) {
		// Writes the passed object rather than the cached user; _update then refreshes the cache
		// from the table.
		u.updateDate = System.currentTimeMillis();
		_update(u);
	}

	/**
	 * 保险首页第num组功能的编号，未配置时返回null
	 */
	public synchronized static List<Integer> getHomeItemListByNum(int num) {
		// Example: with home_items [{"name":"A","items":[3,5]}], num 0 gives [3,5]. num 1 gives
		// null, because optJSONObject returns null for an index out of range. A non-numeric item
		// is read as 0 by optInt.
		JSONObject group = getHomeItemGroup(num);
		JSONArray items = group == null ? null : group.optJSONArray("items");
		if (items == null) {
			return null;
		}
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < items.length(); i++) {
			list.add(items.optInt(i));
		}
		return list;
	}

	/**
	 * 保险首页第num组功能的名称，未配置时返回""
	 */
	public synchronized static String getHomeItemNameByNum(int num) {
		JSONObject group = getHomeItemGroup(num);
		return group == null ? "" : group.optString("name");
	}

	/**
	 * Returns null when there is no user, when home_items is empty, or when its text does not
	 * parse as a JSON array. The text is parsed again on every call.
	 */
	private static JSONObject getHomeItemGroup(int num) {
		User user = getUser();
		if (user == null || StringUtils.isEmpty(user.home_items)) {
			return null;
		}
		try {
			return new JSONArray(user.home_items).optJSONObject(num);
		} catch (Exception e) {
			MyLog.printStackTrace(e);
			return null;
		}
	}

	/**
	 * 当前登录用户的广场资料缓存（我的页面取到后保存，退出登录时清空）
	 */
	public static com.belroria.square.entity.SquareUserEntity userEntity;
}

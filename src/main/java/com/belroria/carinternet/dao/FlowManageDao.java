package com.belroria.carinternet.dao;

import com.belroria.carinternet.Deeper;
import com.belroria.carinternet.db.PersistenceHelper;
import com.belroria.carinternet.entity.FlowManage;
import com.belroria.carinternet.utils.DateUtil;

import java.util.List;

/** 用户流量数据库操作类 */
public class FlowManageDao extends AbstractDao {
	private final static String TAG = FlowManageDao.class.getSimpleName();

	/**
	 * 添加流量管理数据
	 * @param flowManage 流量对象管理
	 * @return 插入结果
	 */
	public static long addFlowManage(FlowManage flowManage) {
		// On insert the update time equals the create time.
		flowManage.createDate = DateUtil.getTimeMillis();
		flowManage.updateDate = flowManage.createDate;
		return insert(flowManage);
	}

	/** 获取所有的流量管理数据 */
	public static List<FlowManage> getAllFlowManage() {
		return getAll(FlowManage.class, true, null, null, null, null, null, null);
	}

	/** 获取用户流量信息管理 */
	public static synchronized FlowManage getFlowManage() {
		// No selection, so whichever row getObject returns is used; the table is treated as
		// holding one record. A logged-in user without one (a new install, or after logout) gets
		// the default record with month 3 first.
		FlowManage hmf = getObject(FlowManage.class, null, null);
		if (hmf == null && UserDao.isLogin()) {
			hmf = new FlowManage();
			hmf.month = 3;
			hmf.flow_allbytes = "";
			hmf.sim_date = "";
			hmf.is_warning = true;
			hmf.warning_hundred = "";
			hmf.use_flow_hundred = 0;
			hmf.use_flow = 0;
			hmf.userid = UserDao.getUser().userid + "";
			hmf.lastTime = "";
			hmf.isReset = false;
			addFlowManage(hmf);
		}
		return hmf;
	}

	/**
	 * 更新用户流量信息
	 * @param flowManage 用户流量信息
	 */
	public static synchronized void updateFlowManage(FlowManage flowManage) {
		// Copies fields onto the stored row, which keeps its identity and dates. With no one
		// logged in, fm is null and this throws.
		FlowManage fm = getFlowManage();
		fm.warning_hundred = flowManage.warning_hundred;
		fm.flow_allbytes = flowManage.flow_allbytes;
		fm.month = flowManage.month;
		fm.sim_date = flowManage.sim_date;
		fm.is_warning = flowManage.is_warning;
		fm.use_flow_hundred = flowManage.use_flow_hundred;
		fm.use_flow = flowManage.use_flow;
		fm.lastTime = flowManage.lastTime;
		fm.isReset = flowManage.isReset;
		fm.type = flowManage.type;
		fm.flow_month_limit = flowManage.flow_month_limit;
		fm.sim_num = flowManage.sim_num;
		fm.buyurl = flowManage.buyurl;
		fm.month_used_flow = flowManage.month_used_flow;
		fm.total_used_flow = flowManage.total_used_flow;
		fm.surplus_flow = flowManage.surplus_flow;
		fm.last_req_data = flowManage.last_req_data;
		fm.expire_date = flowManage.expire_date;
		fm.expire_days = flowManage.expire_days;
		update(fm);
	}

	/**
	 * 流量按自然月统计的标志：已设置为按月(type 2)时为1，否则(没有记录、未设置、按流量套餐、官方流量卡)为0。
	 * 为1时查询流量需指明当前月份
	 */
	public static int getFlag() {
		FlowManage fm = getFlowManage();
		return fm != null && fm.type == 2 ? 1 : 0;
	}

	/** 删除所有的流量管理数据 */
	public static void deleteAll() {
		Deeper.database.execSQL("DELETE FROM " + PersistenceHelper.getTableName(FlowManage.class));
	}

}

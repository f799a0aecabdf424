/*
 * One unit of sync work held in SycDataQueue. sycReport picks a protocol from sycData.type. Type 0
 * first queries GetSycServerProtocol, whose result comes back through callback and is sent on with
 * SycReportDataProtocol. compareTo gives the queue its order, and equals drives its duplicate
 * check.
 */
package com.belroria.carinternet.net.task;

import com.belroria.carinternet.entity.SycData;
import com.belroria.carinternet.protocol.GetSycServerProtocol;
import com.belroria.carinternet.protocol.SycReportDataProtocol;
import com.belroria.carinternet.protocol.SycReportEventProtocol;
import com.belroria.carinternet.protocol.SycReportGpsProtocol;
import com.belroria.carinternet.utils.MyLog;

/**
 * 数据同步任务
 */
public class SycDataTask implements Comparable<SycDataTask> {

	private static final String TAG = "SycDataTask";

	/**
	 * 是否已经取消
	 */
	protected boolean isCancel;
	/**
	 * 同步请求ID
	 */
	protected int mSerialNum = 0;

	/**
	 * 执行优先级
	 */

	protected Priority mPriority = Priority.NORMAL;

	private SycData sycData;

	public SycDataTask(SycData sycData, Priority priority) {
		this.sycData = sycData;
		this.mPriority = priority;
	}

	/**
	 * 方法描述:数据同步执行数据
	 */
	public void sycReport() {

		// Type 1 reports an event and type 2 reports GPS. Any other value sends nothing and is
		// only logged.
		if (sycData.type == 0) {
			// The callback is passed here so that the server's answer comes back to
			// callback.sycReport.
			GetSycServerProtocol getSycServerProtocol = new GetSycServerProtocol(
					6, callback);
			getSycServerProtocol.setSycData(sycData);
			getSycServerProtocol.execute();
		} else if (sycData.type == 1) {

			SycReportEventProtocol reportEventProtocol = new SycReportEventProtocol(
					sycData);
			reportEventProtocol.execute();
		} else if (sycData.type == 2) {
			SycReportGpsProtocol reportGpsProtocol = new SycReportGpsProtocol(
					sycData);
			reportGpsProtocol.execute();
		} else {

			MyLog.e(TAG, "无效数据类型.");
		}
	}

	public interface GetServerCallback {
		/**
		 * 方法描述:上报数据回调
		 * 
		 * @param sycData
		 *            需要同步的数据
		 */
		public void sycReport(SycData sycData);
	}

	GetServerCallback callback = new GetServerCallback() {
		@Override
		public void sycReport(SycData sycData) {
			// A null result from the server leads to no second report.
			if (sycData != null) {
				SycReportDataProtocol reportDataProtocol = new SycReportDataProtocol(
						sycData);
				reportDataProtocol.execute();
			}
		}
	};

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		Priority x = getPriority();
		if (o instanceof SycDataTask) {
			SycDataTask p = (SycDataTask) o;
			Priority y = p.getPriority();
			// Two tasks match only when both the priority and the text form of their data are
			// equal. The same data queued at another priority is not treated as a duplicate.
			if (x.equals(y)) {
				String xsycData = sycData.toString();
				String ysycData = p.sycData.toString();
				result = xsycData.equals(ysycData);
			}
		}
		return result;
	}

	@Override
	public int compareTo(SycDataTask t) {
		// For HIGH against NORMAL the result is 1 - 2 = -1, so HIGH comes first. For equal
		// priorities with serial numbers 3 and 5 it is 3 - 5 = -2, so the earlier task comes
		// first.
		Priority left = getPriority();
		Priority right = t.getPriority();

		// High-priority requests are "lesser" than low-priority requests, so
		// that the
		// PriorityBlockingQueue can order them for us.
		return left.equals(right) ? this.getSerialNumber()
				- t.getSerialNumber() : right.ordinal() - left.ordinal();
	}

	/**
	 * 方法描述:想要在未执行的时候取消
	 */
	public void cancel() {
		// This only has an effect while the task is still waiting, because the dispatcher checks
		// the flag once, right after take.
		isCancel = true;
	}

	/**
	 * 方法描述: 是否已经取消.
	 */
	public boolean isCanceled() {
		return isCancel;
	}

	/**
	 * 方法描述:获取请求ID
	 */
	public int getSerialNumber() {
		return mSerialNum;
	}

	/**
	 * 方法描述:设置请求ID
	 * 
	 * @param mSerialNum
	 *            请求id
	 */
	public void setSerialNumber(int mSerialNum) {
		this.mSerialNum = mSerialNum;
	}

	/**
	 * 方法描述:获取请求的优先级
	 * 
	 * @return Priority 优先级
	 */
	public Priority getPriority() {
		return mPriority;
	}

	/**
	 * 方法描述:设置请求的优先级.
	 * 
	 * @param priority
	 *            优先级.
	 */

	public void setPriority(Priority priority) {
		// The queue orders elements when they are inserted, so the priority must be set before
		// addQueue.
		this.mPriority = priority;
	}

	public static enum Priority {
		/**
		 * Declaration order matters, because compareTo uses ordinal and constants declared later
		 * run first.
		 */
		LOW, NORMAL, HIGH, IMMEDIATE
	}
}

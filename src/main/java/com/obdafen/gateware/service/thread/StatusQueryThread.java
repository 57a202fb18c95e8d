/*
 * Runs a polling loop that takes orders from the status-query queue and decides each one's next
 * step by its journal status and how many times it has been queried. An order waits until one
 * query interval has passed since its last attempt. It is then queried through
 * CommonModule.doStatusQuery and routed by the result: to the pending queue, a client response, or
 * back to this queue with its count raised. Once the count reaches the ceiling, querying stops and
 * the transaction's needReverse setting picks reversal or a timeout reply. The terminated flag is
 * the only state shared with other threads.
 */
package com.obdafen.gateware.service.thread;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.flow.GWLogic;
import com.obdafen.gateware.config.flow.GWTransaction;
import com.obdafen.gateware.db.T_JournalInfo;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.module.CommonModule;
import com.obdafen.gateware.service.queue.GwPendingOrder;
import com.obdafen.gateware.service.queue.GwPendingOrderQueue;
import com.obdafen.gateware.service.queue.GwStatusQueryOrderQueue;
import com.obdafen.util.UT;
import com.obdafen.util.jdbc.VoHelper;

import org.apache.log4j.Logger;

/**
 * <p>
 * Description: 状态主动查询线程
 * </p>
 */

public class StatusQueryThread implements DaemonThread {
	private Logger logger = Logger.getLogger(StatusQueryThread.class.getSimpleName());
	private String threadName = "";
	/**
	 * Written by terminate from another thread and read at the top of each pass, so a sleeping
	 * loop stops only after its current sleep ends.
	 */
	volatile boolean terminated = false;

	@Override
	public String getName() { return threadName; }

	@Override
	public void setName(String name) { this.threadName = name; }

	@Override
	public void terminate() { this.terminated = true; }

	@Override
	public void run() {
		logger.info(new StringBuilder("StatusQueryThread[").append(this.threadName)
				.append("] running...").toString());
		while (!terminated) {
			try {
				// A null result means the queue gave nothing, and the thread sleeps for one full
				// query interval.
				GwPendingOrder order = GwStatusQueryOrderQueue.dequeue();
				if (order != null) {
					String seqNo = order.getSeqNo();
					T_JournalInfo journal = order.getJournal();
					if (journal != null) {
						// Checked before the interval test, so an order at the ceiling is settled
						// at once, with no further query, and is not put back on this queue.
						if (order.getProcessCount() == GWConstant.C_STATUSQUERY_ULCOUNT) {
							//已达到状态主动查询上限次数
							logger.info(new StringBuilder("查询[").append(seqNo).append("]超过查询次数上限，检查商户的支付撤销属性").toString());
							String txcode = journal.getLogicTxCode();
							GWTransaction tran = GWLogic.getTransaction(txcode);
							if (tran.needReverse()) {
								logger.info(new StringBuilder("查询[").append(seqNo).append("]支付撤销，放入待处理队列").toString());
								String status = GWConstant.C_DB_JOURNAL_TRANSTATUS_PAYRVSING;
								GWCommon.updateJournalTransStatus(journal, status);
								// The reversal is left to whatever drains the pending queue, after
								// the journal is marked as reversing.
								GwPendingOrderQueue.enqueue(order);
							}
							else {
								logger.info(new StringBuilder("查询[").append(seqNo).append("]不作支付撤销, 向前台返回支付超时错误").toString());
								String status = GWConstant.C_DB_JOURNAL_TRANSTATUS_NOPAYRVS;
								GWCommon.responseToClient(order, status);
								GWCommon.updateJournalTransStatus(journal, status);
							}
							continue;
						}
						//判断查询时间间隔
						String lastTime = order.getTimestamp();
						if (lastTime == null || "".equals(lastTime.trim())) { lastTime = "0"; }
						double lastMillis = UT.getMilliSecs(lastTime);
						double nowMillis = UT.getMilliSecs(UT.getTimeStampEx());
						// Example: with an interval of 5000 ms and a last attempt 3000 ms ago, the
						// order goes to the back of the queue and the loop pauses 500 ms instead
						// of querying early.
						if (nowMillis - lastMillis < GWConstant.C_STATUSQUERY_INTERVAL) {
							//未到达时间间隔则重新返回队列等待处理
							GwStatusQueryOrderQueue.enqueue(order);
							Thread.sleep(500);
							continue;
						}
						//进行状态主动查询
						boolean chkret = false;
						try {
							logger.info(new StringBuilder("为订单[").append(seqNo).append("]做状态查询第[").append(order.getProcessCount()).append("]次").toString());
							// The status check below uses the journal returned here, not the one
							// the order carried.
							journal = (T_JournalInfo)VoHelper.isObjectExist(journal);
							String status = journal.getTransStatus();
							//检查订单当前状态, 若非主动状态查询状态, 直接返回,
							logger.info(new StringBuilder("订单[").append(seqNo).append("]状态[").append(status).append("].").toString());
							// Only orders still waiting or in query state are sent for a remote
							// status query; any other status means the outcome is already
							// recorded.
							if (GWConstant.C_DB_JOURNAL_TRANSTATUS_WAIT.equals(status) || GWConstant.C_DB_JOURNAL_TRANSTATUS_QUERY.equals(status)) {
								chkret = CommonModule.doStatusQuery(order);
								// The status is read from the order's journal, since that is where
								// doStatusQuery leaves its result.
								status = order.getJournal().getTransStatus();
								// A true result with a status other than these three leaves the
								// order out of every queue.
								if (chkret) {
									if (GWConstant.C_DB_JOURNAL_TRANSTATUS_CDEBTING.equals(status)) {
										logger.info(new StringBuilder("查询[").append(seqNo).append("]支付成功未销账，进入队列等待销账").toString());
										GwPendingOrderQueue.enqueue(order);
									}
									else if (GWConstant.C_DB_JOURNAL_TRANSTATUS_SUCC.equals(status)) {
										logger.info(new StringBuilder("查询[").append(seqNo).append("]支付成功销账成功").toString());
										GWCommon.responseToClient(order, status);
									}
									else if (GWConstant.C_DB_JOURNAL_TRANSTATUS_FAIL.equals(status)) {
										logger.info(new StringBuilder("查询[").append(seqNo).append("]支付失败").toString());
										GWCommon.responseToClient(order, status);
									}
								}
							}
							else {
								if (GWConstant.C_DB_JOURNAL_TRANSTATUS_CDEBTING.equals(status)) {
									logger.info(new StringBuilder("查询[").append(seqNo).append("]支付成功，销账正在处理，无需继续查询").toString());
								}
								else if (GWConstant.C_DB_JOURNAL_TRANSTATUS_SUCC.equals(status)) {
									logger.info(new StringBuilder("查询[").append(seqNo).append("]支付成功销账成功，无需继续查询").toString());
								}
								else if (GWConstant.C_DB_JOURNAL_TRANSTATUS_FAIL.equals(status)) {
									logger.info(new StringBuilder("查询[").append(seqNo).append("]支付失败，无需继续查询").toString());
								}
								// Marking this true keeps an already-settled order from being
								// requeued.
								chkret = true;
							}
						}
						catch (GWException ex) {
							chkret = false;
							ex.printStackTrace();
							logger.error(new StringBuilder("run error:").append(
									ex.getMessage()).toString());
						}
						// A false query result or a GWException both land here, so every failed
						// attempt moves the count one step closer to the ceiling and restarts the
						// interval wait.
						if (!chkret) {
							//重新放入查询队列继续查询
							order.incrementProcessCount();
							order.setTimestamp(UT.getTimeStampEx());
							GwStatusQueryOrderQueue.enqueue(order);
						}
					}
				}
				else {
					try {
						Thread.sleep(GWConstant.C_STATUSQUERY_INTERVAL);
					}
					catch (InterruptedException ex1) { ex1.printStackTrace(); }
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				logger.error(new StringBuilder("run error:").append(ex.getMessage()).toString());
			}
		}
	}
}

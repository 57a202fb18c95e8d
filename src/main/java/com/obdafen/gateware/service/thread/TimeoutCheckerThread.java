/*
 * Scans the waiting-order queue once a second and sorts each order by its stored journal. Orders
 * still waiting past the payment timeout go to the status-query queue for StatusQueryThread.
 * Orders in any other status are dropped from the waiting queue. Removals are gathered during the
 * scan and applied afterward, so the queue is not changed while it is read by index.
 */
package com.obdafen.gateware.service.thread;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.db.T_JournalInfo;
import com.obdafen.gateware.service.queue.GwPendingOrder;
import com.obdafen.gateware.service.queue.GwStatusQueryOrderQueue;
import com.obdafen.gateware.service.queue.GwWaitingOrderQueue;
import com.obdafen.util.UT;
import com.obdafen.util.jdbc.VoHelper;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <pre>
 * <b>处理超时等待的交易.</b>
 * <b>特别说明:</b>
 *   检查超时的订单放入状态主动查询队列, 由StatusQueryThread处理.
 * </pre>
 */
public class TimeoutCheckerThread implements DaemonThread {
	private Logger logger = Logger.getLogger(TimeoutCheckerThread.class.getSimpleName());
	private String threadName = "";
	volatile boolean terminated = false;

	@Override
	public String getName() { return this.threadName; }

	@Override
	public void setName(String name) { this.threadName = name; }

	@Override
	public void terminate() { this.terminated = true; }

	@Override
	public void run() {
		logger.info(new StringBuilder("TimeoutCheckerThread[").append(this.threadName).append("] running...").toString());
		int timeout = GWConstant.C_PAYMENT_TIMEOUT;
		logger.info(new StringBuilder("支付超时时间: ").append(timeout).toString());
		// Reused on every pass; it holds orders to remove and is emptied in the finally block.
		Vector vecRemove = new Vector();
		while (!terminated) {
			try {
				// The size is read once per pass, so orders added during the scan are examined on
				// the next pass.
				int count = GwWaitingOrderQueue.size();
				for (int i = 0; i < count; i++) {
					GwPendingOrder order = GwWaitingOrderQueue.get(i);
					if (order != null) {
						T_JournalInfo journal = order.getJournal();
						journal = (T_JournalInfo)VoHelper.isObjectExist(journal);
						if (journal != null) {
							String status = journal.getTransStatus();
							if (GWConstant.C_DB_JOURNAL_TRANSTATUS_WAIT.equals(status)) {
								double transMillis = UT.getMilliSecs(journal.getTransDateTime());
								// Only the first 14 characters of the current timestamp are
								// converted, to compare with the journal's transaction time.
								double nowMillis = UT.getMilliSecs(UT.getNowTimestamp().substring(0, 14));
								// Uses >=, so an order exactly timeout milliseconds old is already
								// moved; it is also removed from the waiting queue so it is not
								// enqueued twice.
								if (nowMillis - transMillis >= timeout) {
									//放入状态主动查询队列
									logger.debug(new StringBuilder("将超时订单[").append(journal.getSequenceNo()).append("]放入状态查询处理队列!").toString());
									GwStatusQueryOrderQueue.enqueue(order);
									vecRemove.add(order);
								}
							}
							else {
								logger.debug(new StringBuilder("将超时订单[").append(journal.getSequenceNo()).append("]已处理完成无需超时检查!").toString());
								vecRemove.add(order);
							}
						}
						// An order without a journal (a gateway query) waits for its return while its flow session lives.
						else if (order.getJournal() != null
								|| UT.getMilliSecs(UT.getTimeStampEx()) - UT.getMilliSecs(order.getTimestamp()) > GWConstant.C_GWCLIENT_TIMEOUT)
							vecRemove.add(order);
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				logger.error(new StringBuilder("timoutchecker error:").append(ex.getMessage()).toString());
			}
			finally {
				//删除处理完毕的任务
				for (int i = 0; i < vecRemove.size(); i++) {
					// Runs in finally so that orders collected before an exception are still
					// removed.
					GwWaitingOrderQueue.remove((GwPendingOrder)vecRemove.elementAt(i));
				}
				vecRemove.clear();
				//休眠1秒
				try { Thread.sleep(1000); } catch (InterruptedException ex) { ex.printStackTrace();}
			}
		}
	}
}

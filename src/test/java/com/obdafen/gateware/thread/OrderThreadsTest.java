package com.obdafen.gateware.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.epay.client.trans.EbsPay;
import com.obdafen.GatewayFixture;
import com.obdafen.gateware.db.T_JournalInfo;
import com.obdafen.gateware.service.queue.GwPendingOrder;
import com.obdafen.gateware.service.queue.GwPendingOrderQueue;
import com.obdafen.gateware.service.queue.GwStatusQueryOrderQueue;
import com.obdafen.gateware.service.queue.GwWaitingOrderQueue;
import com.obdafen.gateware.service.thread.InitLoadThread;
import com.obdafen.gateware.service.thread.SweeperThread;
import com.obdafen.util.UT;
import com.obdafen.util.jdbc.JDBC;
import com.obdafen.util.jdbc.VoHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The order threads started by the program (intervals of src/test/resources/ebsp_en.properties)
 * finish orders whose journal rows are made as PaymentActionG makes them.
 */
public class OrderThreadsTest {
	@BeforeClass
	public static void start() throws Exception {
		GatewayFixture.start();
	}

	/** A gateway payment journal row (PaymentActionG) in the given status, saved, and its order. */
	static GwPendingOrder order(String status, long ageMillis) {
		// Timestamp plus serial keeps sequence numbers distinct across tests and runs.
		String seqNo = "TH" + UT.getNowTimestamp() + UT.getSerial();
		T_JournalInfo journal = new T_JournalInfo();
		journal.setJournalId(seqNo);
		journal.setSequenceNo(seqNo);
		journal.setJournalType("0");
		journal.setChannel("G");
		journal.setCurrency("CNY");
		journal.setTransType("061");
		// TransDateTime is set ageMillis in the past, in yyyyMMddHHmmss. The timeout checker
		// judges age by this value.
		journal.setTransDateTime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - ageMillis)));
		journal.setTransStatus(status);
		journal.setLogicTxCode("PaymentActionG");
		journal.setTerminalId("T1000001");
		journal.setInMerchantId("020001");
		journal.setInType("01");
		journal.setCustNo("C0001");
		journal.setBusinessCode("B0001");
		journal.setAmount(12.5);
		journal.setRespCode("0000");
		journal.setPayType("1");
		// A failed save would otherwise surface only as a timed-out wait.
		assertTrue(VoHelper.save(journal));
		GwPendingOrder order = new GwPendingOrder();
		order.setSeqNo(seqNo);
		order.setTimestamp(UT.getTimeStampEx());
		order.setJournal(journal);
		return order;
	}

	/** Waits up to 20 s for the stored status of the order's journal to become status. */
	static void waitStatus(GwPendingOrder order, String status) throws Exception {
		String now = null;
		// At most 200 × 100 ms = 20 s; the loop stops as soon as the status matches, and the
		// assert reports the seqNo.
		for (int i = 0; i < 200 && !status.equals(now); i++) {
			Thread.sleep(100);
			now = ((T_JournalInfo) VoHelper.isObjectExist(order.getJournal())).getTransStatus();
		}
		assertEquals(order.getSeqNo(), status, now);
	}

	static String stored(GwPendingOrder order) {
		return ((T_JournalInfo) VoHelper.isObjectExist(order.getJournal())).getTransStatus();
	}

	/** Rows of T_JournalExInfo of the order of transType (0 withdraw, 1 query, 3 cancel, 4 reverse). */
	static int exRows(GwPendingOrder order, String transType) throws Exception {
		Connection conn = JDBC.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement("select count(*) from T_JournalExInfo where JournalId=? and TransType=?");
			ps.setString(1, order.getSeqNo());
			ps.setString(2, transType);
			ResultSet rs = ps.executeQuery();
			// count(*) always yields one row, so next() needs no check.
			rs.next();
			return rs.getInt(1);
		} finally {
			conn.close();
		}
	}

	/** Today's pending journal rows are queued at start and finished by the order worker. */
	@Test
	public void initLoadQueuesTodaysPendingOrders() throws Exception {
		// Age 0 keeps the row within today, which InitLoadThread loads; status 514 must end at 206
		// with one withdraw row.
		GwPendingOrder order = order("514", 0);
		new InitLoadThread().run();
		waitStatus(order, "206");
		assertEquals(1, exRows(order, "0"));
	}

	/** An overdue waiting order goes to the status query (unpaid: 102); a finished one leaves the queue. */
	@Test
	public void timeoutCheckerHandsOverdueOrdersToStatusQuery() throws Exception {
		// Both rows are 10 s old; only the 503 one goes to the status query, and the 000 one just
		// leaves the queue.
		GwPendingOrder overdue = order("503", 10000);
		GwPendingOrder done = order("000", 10000);
		GwWaitingOrderQueue.add(overdue);
		GwWaitingOrderQueue.add(done);
		waitStatus(overdue, "102");
		// the query's row is written just after the status
		for (int i = 0; i < 50 && exRows(overdue, "1") == 0; i++) Thread.sleep(100);
		assertEquals(1, exRows(overdue, "1"));
		assertNull(GwWaitingOrderQueue.get(overdue.getSeqNo()));
		assertNull(GwWaitingOrderQueue.get(done.getSeqNo()));
	}

	/** A paid order found by the status query has its debt cancelled on the MC. */
	@Test
	public void statusQueryFindsPaidOrderAndWorkerCancelsDebt() throws Exception {
		GwPendingOrder order = order("503", 0);
		EbsPay.markPaid(order.getSeqNo(), "12.50");
		GwStatusQueryOrderQueue.enqueue(order);
		waitStatus(order, "000");
		assertEquals(1, exRows(order, "1"));
		assertEquals(1, exRows(order, "3"));
	}

	/** After StatusQueryULCount queries without an answer, a reversible order is withdrawn (509). */
	@Test
	public void statusQueryGivesUpAtLimit() throws Exception {
		GwPendingOrder order = order("503", 0);
		// Every query gets EGW001, so none is answered. Exactly two query rows are expected before
		// the withdraw leaves status 611.
		EbsPay.answer(order.getSeqNo(), "EGW001");
		GwStatusQueryOrderQueue.enqueue(order);
		waitStatus(order, "611");
		// The canned answer is cleared so later orders get normal replies.
		EbsPay.answer(order.getSeqNo(), null);
		assertEquals(2, exRows(order, "1"));
		assertEquals(1, exRows(order, "0"));
	}

	/** Reverse-first and withdraw-first orders go through both steps; a 503 order goes to the status query. */
	@Test
	public void orderWorkerRunsStateMachine() throws Exception {
		// 520 ends at 326 and 517 at 322; each must leave one reverse row and one withdraw row.
		GwPendingOrder cdFirst = order("520", 0);
		GwPendingOrder payFirst = order("517", 0);
		GwPendingOrder waiting = order("503", 0);
		GwPendingOrderQueue.enqueue(cdFirst);
		GwPendingOrderQueue.enqueue(payFirst);
		GwPendingOrderQueue.enqueue(waiting);
		waitStatus(cdFirst, "326");
		waitStatus(payFirst, "322");
		waitStatus(waiting, "102");
		for (GwPendingOrder o : new GwPendingOrder[] { cdFirst, payFirst }) {
			assertEquals(1, exRows(o, "4"));
			assertEquals(1, exRows(o, "0"));
		}
	}

	/** A flow session idle past GWClientTimeout is swept; its sid is then unknown (E014). */
	@Test
	public void sweeperDropsIdleSessions() throws Exception {
		String first = GatewayFixture.get("/httpAdapter.do?ver=1&term=T1&termtype=W&channel=M&type=req&txcode=BalanceQueryM&node=start");
		// Pulls the sid value out of the first page.
		String sid = first.replaceAll("(?s).*sid=([^&\\s]*).*", "$1");
		// The wait must be longer than GWClientTimeout in the test properties, or the session
		// survives the sweep.
		Thread.sleep(6000);
		SweeperThread sweeper = new SweeperThread();
		Thread t = new Thread(sweeper);
		t.start();
		Thread.sleep(500);
		// terminate plus interrupt ends the sweeper's loop even while it sleeps.
		sweeper.terminate();
		t.interrupt();
		String next = GatewayFixture.get("/httpAdapter.do?ver=1&term=T1&termtype=W&channel=M&type=req&txcode=BalanceQueryM&node=result&view=result&event=onCancel&sid=" + sid);
		// A swept sid is unknown, so the next request answers E014.
		assertTrue(next, next.contains("E014"));
	}
}

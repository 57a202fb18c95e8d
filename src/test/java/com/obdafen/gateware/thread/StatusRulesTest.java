/*
 * Tests how CommonModule turns payment gateway answers into journal statuses and withdraw results,
 * and how the pending-order worker limits its retries. Each test builds an order with the order,
 * stored and exRows helpers of OrderThreadsTest. It then steers the in-memory EbsPay answer for
 * that order's sequence number and clears it with answer(seqNo, null), so that later calls get the
 * default 0000 reply. GatewayFixture.start must run before any test.
 */
package com.obdafen.gateware.thread;

import static com.obdafen.gateware.thread.OrderThreadsTest.exRows;
import static com.obdafen.gateware.thread.OrderThreadsTest.order;
import static com.obdafen.gateware.thread.OrderThreadsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.epay.client.trans.EbsPay;
import com.obdafen.GatewayFixture;
import com.obdafen.gateware.module.CommonModule;
import com.obdafen.gateware.service.queue.GwPendingOrder;
import com.obdafen.gateware.service.queue.GwPendingOrderQueue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the order threads follow: status query results, withdraw results, the round-robin cap. */
public class StatusRulesTest {
	@BeforeClass
	public static void start() throws Exception {
		GatewayFixture.start();
	}

	@Test
	public void queryStatusMapsToJournalStatus() throws Exception {
		// getMatchQueryStatus is private and static, so it is reached by reflection and invoked
		// with a null target. Each case pairs a first argument (EbsPay sets PayType 1 on a paid
		// order) with an OriTransStatus: 1/000 gives 513, 0/000 stays 000, 1/102 passes through,
		// and 1/503 becomes 504.
		Method m = CommonModule.class.getDeclaredMethod("getMatchQueryStatus", String.class, String.class);
		m.setAccessible(true);
		assertEquals("513", m.invoke(null, "1", "000"));
		assertEquals("000", m.invoke(null, "0", "000"));
		assertEquals("102", m.invoke(null, "1", "102"));
		assertEquals("504", m.invoke(null, "1", "503"));
	}

	@Test
	public void orderUnknownToGatewayIsSettledFailed() throws Exception {
		GwPendingOrder order = order("503", 0);
		// RespCode EGW022 replaces the success code, yet doStatusQuery still returns true; the
		// journal ends at 102 with one row of type 1.
		EbsPay.answer(order.getSeqNo(), "EGW022");
		assertTrue(CommonModule.doStatusQuery(order));
		// The override is cleared before the asserts, so a failing assert cannot leave it in place
		// for other tests.
		EbsPay.answer(order.getSeqNo(), null);
		assertEquals("102", stored(order));
		assertEquals(1, exRows(order, "1"));
	}

	/** A paid order whose query answer has no settlement amount still gets its status. */
	@Test
	public void paidOrderWithoutSettlementAmountGetsItsStatus() throws Exception {
		GwPendingOrder order = order("503", 0);
		// With an empty amount, EbsPay answers Amount and SettlementAmount as "" rather than 0,
		// still with OriTransStatus 000 and PayType 1. That pair maps to 513, as in the first
		// test.
		EbsPay.markPaid(order.getSeqNo(), "");
		assertTrue(CommonModule.doStatusQuery(order));
		assertEquals("513", stored(order));
		assertEquals(1, exRows(order, "1"));
	}

	@Test
	public void withdrawResultCodes() throws Exception {
		// Three withdraws on one 505 order. With no override EbsPay answers 0000, giving 1. EGW001
		// gives 0. With "" PayOthTrans throws PayException, giving 2. Afterwards exRows counts two
		// rows of type 0.
		GwPendingOrder order = order("505", 0);
		assertEquals(1, CommonModule.doWithdraw(order.getJournal()));
		EbsPay.answer(order.getSeqNo(), "EGW001");
		assertEquals(0, CommonModule.doWithdraw(order.getJournal()));
		EbsPay.answer(order.getSeqNo(), "");
		assertEquals(2, CommonModule.doWithdraw(order.getJournal()));
		EbsPay.answer(order.getSeqNo(), null);
		assertEquals(2, exRows(order, "0"));
	}

	/** A withdraw that stays unknown is tried ExceptionRoundRobin + 1 times, then left alone. */
	@Test
	public void workerStopsAtRoundRobinCap() throws Exception {
		// With the answer set to "", every withdraw throws, so the order stays unknown while the
		// worker takes it from the queue.
		GwPendingOrder order = order("514", 0);
		EbsPay.answer(order.getSeqNo(), "");
		GwPendingOrderQueue.enqueue(order);
		Thread.sleep(3000);
		// Clearing the answer after the first wait means a further try would now succeed. The
		// second wait shows none came: the status stays 514 and processCount is 3.
		EbsPay.answer(order.getSeqNo(), null);
		Thread.sleep(3000);
		assertEquals("514", stored(order));
		assertEquals(3, order.getProcessCount());
	}
}

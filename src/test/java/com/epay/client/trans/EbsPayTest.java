package com.epay.client.trans;

import static org.junit.Assert.*;

import org.junit.Test;

import com.epay.client.data.PayData;

public class EbsPayTest {

	@Test
	public void payMessageReadsBackWithUpperCaseNames() throws Exception {
		PayData payData = new PayData();
		payData.setSequenceNo("S20240101000001");
		payData.addItem("Amount", "12.50");
		payData.setRemark("<a & b>");
		PayData back = EbsPay.convXml2PayData(EbsPay.PayTrans(payData));
		assertEquals(payData.getDatas(), back.getDatas());
		assertTrue(back.getDatas().containsKey("SEQUENCENO"));
		assertEquals("12.50", back.getAmount());
	}

	@Test
	public void statusQueryFindsOrderUnpaidUnlessMarkedPaid() throws Exception {
		PayData query = new PayData();
		query.setTransType("004");
		query.setOriSequenceNo("S20240101000002");
		assertEquals("102", EbsPay.PayOthTrans(query).getItem("OriTransStatus"));
		EbsPay.markPaid("S20240101000002", "30.00");
		PayData ret = EbsPay.PayOthTrans(query);
		assertEquals("000", ret.getItem("OriTransStatus"));
		assertEquals("30.00", ret.getSettlementAmount());
	}
}

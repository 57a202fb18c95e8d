/*
 * Round-trips a PayData through PayTrans and convXml2PayData. The whole item map must come back
 * equal, including a remark holding <, & and >, and keyed as SEQUENCENO.
 */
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
}

/*
 * Tests the JDBC helpers against the test database. Each VoHelper test opens its own connection,
 * creates a temp table named after the Vo class with one row ('a', 'n', 3), and closes the
 * connection in try-with-resources. That close drops the temp table, so the tests stay
 * independent. Result and VoCharsetHelper are tested on plain objects.
 */
package com.obdafen.util.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Vector;

import org.junit.Test;

/** JDBC, Result, VoHelper and VoCharsetHelper against the test database (rows in a temp table). */
public class JdbcHelpersTest {
	/** Row object of the temp table JdbcHelpersTest$Vo, named as VoHelper names tables. */
	public static class Vo {
		/**
		 * Field names match the column names Id, Name and Cnt, which the helpers read and write by
		 * name.
		 */
		private String Id;
		private String Name;
		private int Cnt;
		public String getId() { return Id; }
		public void setId(String id) { Id = id; }
		public String getName() { return Name; }
		public void setName(String name) { Name = name; }
		public int getCnt() { return Cnt; }
		public void setCnt(int cnt) { Cnt = cnt; }
		/**
		 * Builds Id='a' for a Vo with id a; isPKField marks Id as the only key column.
		 */
		public String getPKWhereClause() { return "Id='" + Id + "'"; }
		public boolean isPKField(String f) { return "Id".equals(f); }
	}

	static class Named {
		/**
		 * A static final constant beside the instance field; the charset test requires the helper
		 * to skip it.
		 */
		static final String KIND = "named";
		String name;
	}

	private static Vo vo(String id, String name, int cnt) {
		Vo vo = new Vo();
		vo.setId(id);
		vo.setName(name);
		vo.setCnt(cnt);
		return vo;
	}

	private static Connection withRowA() throws Exception {
		Connection conn = JDBC.getConnection();
		Statement st = conn.createStatement();
		st.execute("create temp table JdbcHelpersTest$Vo (Id varchar(8) primary key, Name varchar(8), Cnt numeric(5))");
		st.execute("insert into JdbcHelpersTest$Vo values ('a', 'n', 3)");
		st.close();
		return conn;
	}

	@Test
	public void updateWithoutConnectionReturnsMinusOne() {
		// A null connection gives -1 instead of an exception.
		assertEquals(-1, JDBC.executeUpdate((Connection) null, "update T_JournalInfo set Remark=''"));
	}

	@Test
	public void resultsWithNoDataRows() {
		// A lone row of two labels gives 0 data rows and 2 columns; an empty array gives 0 and 0.
		Result labelsOnly = new Result(new Object[][] { new String[] { "A", "B" } });
		assertEquals(0, labelsOnly.rowNum());
		assertEquals(2, labelsOnly.colNum());
		Result empty = new Result(new Object[0][], 0);
		assertEquals(0, empty.rowNum());
		assertEquals(0, empty.colNum());
	}

	@Test
	public void keyOnlyProbeGetsEveryColumn() throws Exception {
		try (Connection conn = withRowA()) {
			// Only the key is set (Name null, Cnt 0); the object found has every column filled
			// from row a.
			Vo found = (Vo) VoHelper.isObjectExist(conn, vo("a", null, 0));
			assertEquals("n", found.getName());
			assertEquals(3, found.getCnt());
		}
	}

	@Test
	public void whereClauseLookupFillsIntField() throws Exception {
		try (Connection conn = withRowA()) {
			// The extra where text Cnt=3 matches row a and fills the int field from the numeric
			// column.
			Vo found = (Vo) VoHelper.isObjectExist(conn, vo("a", "n", 0), "Cnt=3");
			assertEquals(3, found.getCnt());
		}
	}

	@Test
	public void autoSaveInsertsThenUpdates() throws Exception {
		try (Connection conn = withRowA()) {
			// b has no row and is inserted; a exists and is updated to z and 7. The probes that
			// follow read both back.
			Vector list = new Vector();
			list.add(vo("b", "m", 1));
			list.add(vo("a", "z", 7));
			assertTrue(VoHelper.autoSave(conn, list));
			Vo a = (Vo) VoHelper.isObjectExist(conn, vo("a", "", 0));
			assertEquals("z", a.getName());
			assertEquals(7, a.getCnt());
			assertEquals("m", ((Vo) VoHelper.isObjectExist(conn, vo("b", "", 0))).getName());
		}
	}

	@Test
	public void charsetSkipsClassConstants() {
		Named n = new Named();
		n.name = "\u00e9";
		// é as UTF-8 is the bytes C3 A9; read as ISO-8859-1 they become the two characters Ã and
		// ©.
		VoCharsetHelper.updateObjectCharset(n, "UTF-8", "ISO-8859-1");
		assertEquals("\u00c3\u00a9", n.name);
	}
}

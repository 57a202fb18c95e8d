/*
 * Tests DOMManager loading XML files with validation, writing a DOM to a path under missing
 * directories, and escaping attribute values when emitting. The file helper writes each XML text
 * as UTF-8 into a temporary file that the TemporaryFolder rule deletes after each test.
 */
package com.obdafen.util.dommanager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String file(String xml) throws Exception {
		File f = tmp.newFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(xml.getBytes("UTF-8"));
		out.close();
		return f.getPath();
	}

	@Test
	public void malformedFileLoadsAsNull() throws Exception {
		// Mismatched tags make the file unparseable; loadXMLFile returns null instead of throwing.
		assertNull(DOMManager.loadXMLFile(file("<a><b></a>"), true));
	}

	@Test
	public void validatingLoadReportsInvalidContent() throws Exception {
		// The internal DTD declares r EMPTY, so <x/> is invalid though well-formed. The document
		// still loads, while validation prints an [Error] line to System.err, captured here and
		// restored in finally.
		String f = file("<?xml version=\"1.0\"?><!DOCTYPE r [<!ELEMENT r EMPTY>]><r><x/></r>");
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		try {
			assertNotNull(DOMManager.loadXMLFile(f, true));
		} finally {
			System.setErr(err);
		}
		assertTrue(buf.toString(), buf.toString().contains("[Error]"));
	}

	@Test
	public void writingAndEmittingAttributes() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element r = doc.createElement("r");
		r.setAttribute("a", "x\"&y");
		doc.appendChild(r);
		// The target directories do not exist; the test only requires writeDOM not to throw.
		DOMManager.writeDOM(doc, new File(tmp.getRoot(), "no/such/dir/out.xml").getPath(), "r", "r.dtd", " ");
		StringWriter sw = new StringWriter();
		DOMManager.emitNode(doc, new PrintWriter(sw), "", " ");
		// The quote and ampersand in the attribute come out as &quot; and &amp;.
		assertTrue(sw.toString(), sw.toString().contains("a=\"x&quot;&amp;y\""));
	}
}

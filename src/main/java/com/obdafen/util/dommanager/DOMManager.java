/*
 * Reads XML files into DOM documents with a Xerces parser, finds elements by tag name and
 * position, and writes a DOM tree back out as indented XML text. Output runs through emitNode,
 * which recurses via emitChildren and brackets each element with emitData and emitEndData, handing
 * a longer indentation prefix to each level; writeDOM writes the XML declaration and DOCTYPE
 * first. Lookups count matches from 1 in document order, and the value helpers turn a missing tag
 * into an empty string.
 */
package com.obdafen.util.dommanager;

import com.obdafen.util.UT;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMManager {
	public DOMManager() {}

	/**
	 * Each attribute goes out through emitOneAttribute followed by a space; a node with no
	 * attribute map (anything but an element) writes nothing.
	 */
	public static void emitAttributes(Node nod, PrintWriter out) {
		NamedNodeMap attr;
		attr = nod.getAttributes();
		if (attr != null) {
			for (int i = 0; i < attr.getLength(); i++)
				emitOneAttribute(attr, i, out);
		} else
			return;
	}

	/**
	 * Non-text children are emitted recursively with the deeper prefix. A text child is printed,
	 * normalized, only when it is the parent's sole child, so text mixed with elements is not
	 * written. Any exception is printed and ends the walk, so the output may be partial.
	 */
	public static void emitChildren(Node parent, PrintWriter out, String prefix, String indentation) {
		NodeList childList;
		try {
			if (parent.hasChildNodes()) {
				childList = parent.getChildNodes();
				for (int i = 0; i < childList.getLength(); i++) {
					if (childList.item(i).getNodeType() != Node.TEXT_NODE)
						emitNode(childList.item(i), out, prefix, indentation);
					else if (childList.getLength() == 1)
						out.println(prefix + normalize(childList.item(0).getNodeValue()));
				}
			} else
				return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The self-closing form is chosen on the same hasChildNodes test that emitEndData uses, so
	 * exactly one of the two closes the tag.
	 */
	public static void emitData(Node nod, PrintWriter out, String prefix) {
		out.print(prefix + "<" + nod.getNodeName() + " ");
		emitAttributes(nod, out);
		if (!nod.hasChildNodes())
			out.println("/>");
		else
			out.println(">");
	}

	public static void emitEndData(Node nod, PrintWriter out, String prefix) {
		if (nod.hasChildNodes())
			out.println(prefix + "</" + nod.getNodeName() + ">");
	}

	/**
	 * Document and other unlisted node types are not printed; their children are emitted at the
	 * same prefix, so the root element written by writeDOM starts unindented. An entity reference
	 * is shown as comments around its expanded children.
	 */
	public static void emitNode(Node nod, PrintWriter out, String prefix, String indentStr) {
		if (nod.getNodeType() == Node.ELEMENT_NODE || nod.getNodeType() == Node.TEXT_NODE) {
			emitData(nod, out, prefix);
			emitChildren(nod, out, prefix + indentStr, indentStr);
			emitEndData(nod, out, prefix);
		} else if (nod.getNodeType() == Node.COMMENT_NODE)
			out.println(prefix + "<!-- " + nod.getNodeValue().trim() + " -->");
		else if (nod.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
			out.println(prefix + "<!-- " + nod.getNodeName().trim() + " -->");
			out.println(prefix + "<!-- (begin entity) \"" + nod.getNodeName().trim() + "\" -->");
			emitChildren(nod, out, prefix + indentStr, indentStr);
			out.println(prefix + "<!-- (end entity) \"" + nod.getNodeName().trim() + "\" -->");
		} else
			emitChildren(nod, out, prefix, indentStr);
	}

	public static void emitOneAttribute(NamedNodeMap attr, int index, PrintWriter out) {
		// The & is replaced first so the entities added afterwards are not escaped again; for
		// example a<"b becomes a&lt;&quot;b.
		String value = attr.item(index).getNodeValue().replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		out.print(attr.item(index).getNodeName() + "=\"" + value + "\" ");
	}

	/**
	 * All descendants are searched in document order. The index is 1-based: index 1 returns the
	 * first match, and 0, a negative index or one past the match count throws. The parent must be
	 * a Document or an Element, or the cast fails.
	 */
	public static Node getNthMatchingTag(Node parentNode, String tagName, int index) throws TagNotFoundException {
		if (parentNode != null) {
			NodeList elements;
			int count = 0;
			if (parentNode.getNodeType() == Node.DOCUMENT_NODE)
				elements = ((Document) parentNode).getElementsByTagName(tagName);
			else
				elements = ((Element) parentNode).getElementsByTagName(tagName);
			
			if (elements != null)
				for (int i = 0; i < elements.getLength(); i++) {
					Element retval = (Element) elements.item(i);
					count++;
					if (count == index) {
						return retval;
					}
				}
			throw new TagNotFoundException(tagName, Integer.toString(index));

		} else
			throw new TagNotFoundException("null parent node for " + tagName, Integer.toString(index));
	}

	/**
	 * Only elements whose attribute equals value exactly are counted, from 1. For three a elements
	 * with x=1, x=2, x=1, attrib x, value 1 and index 2 return the third. An absent attribute
	 * reads as empty, so a value of "" matches elements lacking it.
	 */
	public static Node getNthMatchingTagWithAttributeValue(Node parentNode, String tagName, String attrib, String value, int index) throws TagNotFoundException {
		int count = 0;
		NodeList elements;
		if (parentNode.getNodeType() == Node.DOCUMENT_NODE)
			elements = ((Document) parentNode).getElementsByTagName(tagName);
		else
			elements = ((Element) parentNode).getElementsByTagName(tagName);
		if (elements != null)
			for (int i = 0; i < elements.getLength(); i++) {
				Element retval = (Element) elements.item(i);
				if (retval.getAttribute(attrib).compareTo(value) == 0) {
					count++;
					if (count == index)
						return retval;
				}
			}
		throw new TagNotFoundException(tagName, attrib + " " + value + " #" + Integer.toString(index));
	}

	public static Document loadXMLFile(String filename, boolean validate) {
		DOMParser parser = new DOMParser();
		// Do not resolve external entities from the parsed file
		try {
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// validate against the grammar the document names; one without a DOCTYPE is read as before
			parser.setFeature("http://xml.org/sax/features/validation", validate);
			parser.setFeature("http://apache.org/xml/features/validation/dynamic", validate);
		} catch (Exception fe) {
			fe.printStackTrace();
		}
		// The handler prints warnings and recoverable errors with their location and rethrows
		// fatal ones, which the catch below turns into a null result.
		if (validate)
			parser.setErrorHandler(new DOMParserErrorHandler());
		try {
			// Returns null when the file cannot be read or parsed.
			parser.parse(filename);
		} catch (Exception se) {
			se.printStackTrace();
			return null;
		}
		return parser.getDocument();
	}

	public static Document loadXMLFile(String filename) {
		return loadXMLFile(filename, false);
	}

	// Escapes XML special characters, drops line breaks and collapses runs of spaces
	protected static String normalize(String s) {
		StringBuffer str = new StringBuffer();

		// previousChar starts as a non-space so a leading space is kept, and each run of spaces
		// shrinks to one; for example "x   y" becomes "x y". A null input yields an empty string.
		char previousChar = '.';
		
		int len = (s == null) ? 0 : s.length();
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			switch (ch) {

				case '<': {
					str.append("&lt;");
					break;
				}
				case '>': {
					str.append("&gt;");
					break;
				}
				case '&': {
					str.append("&amp;");
					break;
				}
				case '"': {
					str.append("&quot;");
					break;
				}
				// Line breaks are dropped but still become previousChar, so a space right after
				// one is kept.
				case '\r':
				case '\n': {
					break;
				}
				case ' ': {
					if (previousChar != ch) {
							str.append(ch);
					}
					break;
				}
				default: {
					str.append(ch);
				}
			}
			previousChar = ch;
		}
		return str.toString();
	}

	/**
	 * A null outputFilename writes to standard output, which is flushed but left open; a named
	 * file is closed. If the stream cannot be opened, nothing is written. rootName and dtdPath go
	 * verbatim into the DOCTYPE line.
	 */
	public static void writeDOM(Document doc, String outputFilename, String rootName, String dtdPath, String indentStr) {
		PrintWriter out = null;
		try {
			if (outputFilename == null) {
				out = new PrintWriter(new FileOutputStream(FileDescriptor.out));
			} else {
				out = new PrintWriter(new FileOutputStream(outputFilename));
			}
		} catch (Exception e) {
			System.err.println(e);
			return;
		}
		out.println("<?xml version = \"1.0\"?>");
		out.println("<!DOCTYPE " + rootName + " SYSTEM " + "\"" + dtdPath + "\"" + " >");
		emitNode(doc, out, "", indentStr);
		out.flush();
		if (outputFilename != null)
			out.close();
	}

	/**
	 * Returns the value of the first child, normally its text. A missing tag, an empty element or
	 * a first child with no value (such as an element) each give "".
	 */
	public static String getNthMatchingTagValue(Node pNode, String tagName, int pIndex) {
		String strRes = null;
		try {
			pNode = DOMManager.getNthMatchingTag(pNode, tagName, pIndex);
			if (pNode.getFirstChild() != null)
				strRes = pNode.getFirstChild().getNodeValue();
			if (strRes == null)
				strRes = "";
			return strRes;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int getNthMatchingTagValueInt(Node pNode, String tagName, int pIndex) {
		String strVal = DOMManager.getNthMatchingTagValue(pNode, tagName, pIndex);
		// Strings that UT.isDigital rejects give 0 instead of reaching parseInt.
		if (UT.isDigital(strVal))
			return Integer.parseInt(strVal);
		else
			return 0;
	}

	/**
	 * Reads the attribute from the first element named tagName under nd; a missing tag and an
	 * absent attribute both give "".
	 */
	public String getNodeAttributeValue(Node nd, String tagName, String attName) {
		String attr = "";
		try {
			Node node = DOMManager.getNthMatchingTag(nd, tagName, 1);
			Element e2 = (Element) node;
			attr = e2.getAttribute(attName);
		} catch (TagNotFoundException te) {
			return "";
		}
		return attr;
	}

}

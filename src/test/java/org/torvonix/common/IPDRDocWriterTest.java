/*
 * Writes documents with IPDRDocWriter and checks them. Output of mode 0 is parsed as
 * namespace-aware XML, and output of mode 1 is read back field by field by the nested Reader. The
 * XML test covers value formats by derived type, escaping, namespaces, sequence numbers and the
 * end element. The settlement test covers the wrapping of the IPDR inside settlementInformation.
 * The XDR test covers the header order, descriptors shared by records with the same fields, and
 * the end marker. The helpers set derived types on simple types and list element children with
 * their texts.
 */
package org.torvonix.common;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.torvonix.utils.IPV6AddrUtil;
import org.torvonix.utils.UUIDUtil;

/**
 * The writer's rules: XML value formats, escaping, namespaces and settlement wrapping; the XDR
 * layout read back with a small reader.
 */
public class IPDRDocWriterTest {

	/**
	 * The voip mapping is listed twice on purpose; the XDR header keeps both entries.
	 */
	static final String NS = "http://www.torvonix.org/namespaces/IPDR", VOIP = "http://example.org/voip";
	static final NameSpaceInfo[] NSS = {new NameSpaceInfo(VOIP, "voip"), new NameSpaceInfo(VOIP, "voip"),
		new NameSpaceInfo(NS, "")};
	/**
	 * Used both as the document id and as a 16-byte UUID field value.
	 */
	static final byte[] DOC_ID = new byte[16];

	/**
	 * Sets the derived type on the same instance and returns it, so types can be built inline.
	 */
	static OpenType d(SimpleType t, String dType) { t.setDerivedType(dType); return t; }
	static OpenType str(String n) { return SimpleType.createStringSimpleType(n, ""); }
	static OpenType bin(String n, String dType) { return d(SimpleType.createHexBinarySimpleType(n, ""), dType); }

	static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getLocalName, getNamespaceURI and getAttributeNS
		// below.
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	static List<Element> children(Node n) {
		// Keeps only element children, which skips the whitespace text nodes between elements.
		List<Element> l = new ArrayList<Element>();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element) l.add((Element)c);
		return l;
	}

	/** The tag names, then the texts (without white space) of the elements. */
	static String show(List<Element> l) {
		// The result reads like "[a, b][x, y]": all tags, then all texts.
		List<String> tags = new ArrayList<String>(), texts = new ArrayList<String>();
		for (Element e : l) {
			tags.add(e.getTagName());
			texts.add(e.getTextContent().replaceAll("\\s", ""));
		}
		return tags + "" + texts;
	}

	@Test
	public void xmlWritesValuesByDerivedTypeEscapedAndNamespaced() throws Exception {
		byte[] v6 = new byte[16];
		// The link-local address fe80::1, used both as an ipV6Addr value and inside the ipAddr
		// array.
		v6[0] = (byte)0xfe; v6[1] = (byte)0x80; v6[15] = 1;
		CompositeType sub = new CompositeType("sub", new OpenType[] {str("name"),
			SimpleType.createIntegerSimpleType("id", "")}, "");
		CompositeType hop = new CompositeType("hop", new OpenType[] {str("addr")}, "");
		// One field per derived type the writer formats differently, plus a string, an unsigned
		// int, a boolean, a nested composite and an unbounded array of composites.
		CompositeType t = new CompositeType("IPDR|VoIP", new OpenType[] {
			d(SimpleType.createIntegerSimpleType("t", ""), "dateTime"),
			d(SimpleType.createLongSimpleType("ms", ""), "dateTimeMsec"),
			d(SimpleType.createLongSimpleType("us", ""), "dateTimeUsec"),
			d(SimpleType.createIntegerSimpleType("v4", ""), "ipV4Addr"),
			bin("v6", "ipV6Addr"), new ArrayType(bin("ip", "ipAddr"), 2), bin("uuid", "UUID"),
			d(SimpleType.createLongSimpleType("mac", ""), "macAddress"), bin("hex", "A"),
			str("voip:caller"), SimpleType.createUnsignedIntSimpleType("ui", ""),
			SimpleType.createBooleanSimpleType("b", ""), sub, new ArrayType(hop, -1)}, "");
		CompositeData rec = new CompositeData(new Object[] {0, 1500L, 1500001L, 0xC0A80101, v6,
			new Object[] {new byte[] {10, 0, 0, 2}, v6}, DOC_ID, 0x0a1b2c3d4e5fL, new byte[] {0x0f, (byte)0xa0},
			"a<b&\"c'>", 4000000000L, true, new Object[] {"x", 7}, new Object[] {new Object[] {"h1"},
			new Object[] {"h2"}}}, t);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Mode 0 writes XML.
		IPDRDocWriter w = new IPDRDocWriter(out, 0);
		w.setVersion("3.5");
		// The recorder info holds & and <, and must read back unchanged. Only the first schema
		// name appears in xsi:schemaLocation, after the default namespace.
		w.writeHeader("rec&<info>", 0, NS, NSS, null, new String[] {"a.xsd", "b.xsd"}, DOC_ID);
		w.writeIPDR(rec);
		w.writeIPDR(rec);
		// The end time is in milliseconds: 1000 gives 1970-01-01T00:00:01.000Z.
		w.writeEnd(1000);
		assertEquals(2, w.getIpdrCount());

		Element root = parse(out.toByteArray()).getDocumentElement();
		assertEquals("IPDRDoc " + NS + " rec&<info> 3.5 " + UUIDUtil.toString(DOC_ID) + " " + NS + " a.xsd",
			root.getLocalName() + " " + root.getNamespaceURI() + " " + root.getAttribute("IPDRRecorderInfo") + " "
			+ root.getAttribute("version") + " " + root.getAttribute("docId") + " " + root.getAttribute("xsi:schemaLocation"));
		List<Element> ipdrs = children(root);
		// xsi:type is the part of the record type name after "IPDR|".
		assertEquals("VoIP", ipdrs.get(0).getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "type"));
		List<Element> f = children(ipdrs.get(0));
		// The first field is IPDRCreationTime, the time of writing. It is checked by its shape,
		// then replaced so the comparison below is fixed.
		assertTrue(f.get(0).getTextContent().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
		f.get(0).setTextContent("now");
		String ip6 = IPV6AddrUtil.IPV6AddrToString(v6);
		// Each array item becomes its own element named after the array (ip, ip; hop, hop), and a
		// composite nests its fields ("x7"). The escaped string reads back as written.
		assertEquals("[IPDRCreationTime, seqNum, t, ms, us, v4, v6, ip, ip, uuid, mac, hex, voip:caller, ui, b, sub, hop, hop]"
			+ "[now, 0, 1970-01-01T00:00:00Z, 1970-01-01T00:00:01.500Z, 1970-01-01T00:00:01.500001Z, 192.168.1.1, "
			+ ip6 + ", 10.0.0.2, " + ip6 + ", " + UUIDUtil.toString(DOC_ID) + ", 0a-1b-2c-3d-4e-5f, 0fa0, a<b&\"c'>, "
			+ "4000000000, true, x7, h1, h2]", show(f));
		// The prefix in the field name is resolved against the voip mapping from NSS.
		assertEquals(VOIP, f.get(12).getNamespaceURI());
		// seqNum counts records across the document: 0 for the first, 1 for the second.
		assertEquals("1", children(ipdrs.get(1)).get(1).getTextContent());
		// The end element follows the records and carries their count.
		assertEquals("IPDRDoc.End 2 1970-01-01T00:00:01.000Z", ipdrs.get(2).getTagName() + " "
			+ ipdrs.get(2).getAttribute("count") + " " + ipdrs.get(2).getAttribute("endTime"));
	}

	@Test
	public void settlementRecordHoldsTheIPDR() throws Exception {
		CompositeType ipdr = new CompositeType("IPDR|VoIP", new OpenType[] {str("number")}, "");
		CompositeType t = new CompositeType("settlementInformation", new OpenType[] {str("id"), ipdr}, "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IPDRDocWriter w = new IPDRDocWriter(out, 0);
		// Set directly so the writer takes the settlement path without reading any schema.
		w.schema_.settlementDoc_ = true;
		w.writeHeader("r", 0, NS, new NameSpaceInfo[0], null, new String[0], DOC_ID);
		w.writeIPDR(new CompositeData(new Object[] {"s1", new Object[] {"123"}}, t));
		w.writeEnd(0);
		Element root = parse(out.toByteArray()).getDocumentElement();
		// The record is the second child of settlementInformation, after id. It is written as an
		// IPDR element with xsi:type VoIP, with IPDRCreationTime and seqNum inserted before its
		// own field.
		Element rec = children(children(root).get(0)).get(1);
		children(rec).get(0).setTextContent("now");
		assertEquals("IPDRSettlementDoc settlementInformation IPDR VoIP [IPDRCreationTime, seqNum, number][now, 0, 123]",
			root.getTagName() + " " + rec.getParentNode().getNodeName() + " " + rec.getTagName() + " "
			+ rec.getAttribute("xsi:type") + " " + show(children(rec)));
	}

	/** Reads the XDR layout of IPDRDocWriter's class comment; IPDRWriteToolTest uses it too. */
	public static class Reader {
		DataInputStream in;
		/**
		 * Attribute lists of the descriptors read so far, indexed by descriptor id.
		 */
		List<List<?>> descriptors = new ArrayList<List<?>>();
		public Reader(byte[] b) { in = new DataInputStream(new ByteArrayInputStream(b)); }
		/**
		 * An opaque is a length, the bytes, then padding to a 4-byte boundary: 5 bytes skip 3, 8
		 * bytes skip 0.
		 */
		byte[] opaque() throws IOException {
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			in.skipBytes((4 - b.length % 4) % 4);
			return b;
		}
		String str() throws IOException { return new String(opaque(), StandardCharsets.UTF_8); }
		/** version|recorderInfo|startTime|defaultNameSpace|[id=uri, ...]|[serviceDefinition, ...]|docId */
		public String header() throws IOException {
			// The fixed start of the header: version, recorder info, start time as a long, and the
			// default namespace.
			String s = str() + "|" + str() + "|" + in.readLong() + "|" + str() + "|";
			List<String> l = new ArrayList<String>();
			for (int n = in.readInt(); n > 0; n--) l.add(str() + "=" + str());
			s += l + "|";
			l.clear();
			for (int n = in.readInt(); n > 0; n--) l.add(str());
			return s + l + "|" + UUIDUtil.toString(opaque());
		}
		/**
		 * The elements up to the end: "D<id> <type name><attributes, each [name, hex type code,
		 * derived type(, attributes)]>", "R<id><values after IPDRCreationTime>", "E<count> <endTime>".
		 */
		public List<String> elements() throws IOException {
			List<String> l = new ArrayList<String>();
			// Each element starts with a kind (1 descriptor, 2 record, 3 end) and, except for the
			// end, an id.
			for (int kind = in.readInt(); kind != 3; kind = in.readInt()) {
				int id = in.readInt();
				if (kind == 1) {
					// Descriptor ids must be handed out in order from 0.
					assertEquals(descriptors.size(), id);
					String name = str();
					descriptors.add(attributes());
					l.add("D" + id + " " + name + descriptors.get(id));
				} else {
					assertEquals(2, kind);
					List<Object> vals = values(descriptors.get(id));
					// The first value is IPDRCreationTime, the time of writing, so it is dropped
					// to keep the expected text fixed.
					vals.remove(0);
					l.add("R" + id + vals);
				}
			}
			l.add("E" + in.readInt() + " " + in.readLong());
			// Nothing may follow the end element.
			assertEquals(-1, in.read());
			return l;
		}
		List<List<?>> attributes() throws IOException {
			List<List<?>> l = new ArrayList<List<?>>();
			for (int n = in.readInt(); n > 0; n--) {
				String name = str();
				int code = in.readInt();
				// A structure attribute is followed by its nested attribute list, read
				// recursively.
				l.add((code & AttributeType.STRUCTURE) == 0 ? Arrays.asList(name, Integer.toHexString(code), str())
					: Arrays.asList(name, Integer.toHexString(code), str(), attributes()));
			}
			return l;
		}
		List<Object> values(List<?> attrs) throws IOException {
			List<Object> l = new ArrayList<Object>();
			for (Object o : attrs) {
				List<?> a = (List<?>)o;
				// parseUnsignedInt is needed because toHexString renders negative codes such as
				// c0000000, which parseInt would reject.
				int code = Integer.parseUnsignedInt((String)a.get(1), 16);
				if ((code & AttributeType.ARRAY) == 0) {
					l.add(value(code, a));
				} else {
					List<Object> arr = new ArrayList<Object>();
					// An array value is a count, then each item read with the array flag cleared.
					for (int n = in.readInt(); n > 0; n--) arr.add(value(code & ~AttributeType.ARRAY, a));
					l.add(arr);
				}
			}
			return l;
		}
		Object value(int code, List<?> a) throws IOException {
			switch (code) {
				// A structure value is the values of its nested attributes, taken from the fourth
				// entry of the attribute.
				case AttributeType.STRUCTURE: return values((List<?>)a.get(3));
				case AttributeType.LONG: case AttributeType.UNSIGNED_LONG: return in.readLong();
				case AttributeType.FLOAT: return in.readFloat();
				case AttributeType.DOUBLE: return in.readDouble();
				case AttributeType.STRING: return str();
				// Only the length of a binary value is kept.
				case AttributeType.HEXADECIMAL_BINARY: return opaque().length;
				// Every other code is read as a 4-byte int; the short array items 1 and -2 come
				// back this way.
				default: return in.readInt();
			}
		}
	}

	@Test
	public void xdrReadsBackByTheLayoutWithOneDescriptorPerStructure() throws Exception {
		CompositeType hop = new CompositeType("hop", new OpenType[] {str("addr")}, "");
		// full has six fields, while t2 keeps two of them under the same type name, so the writer
		// must tell them apart by their fields.
		OpenType[] full = {str("voip:callingNumber"), d(SimpleType.createLongSimpleType("mac", ""), "macAddress"),
			new ArrayType(SimpleType.createShortSimpleType("s", ""), 3), SimpleType.createDoubleSimpleType("dbl", ""),
			new ArrayType(hop, -1), bin("hex", "A")};
		CompositeType t2 = new CompositeType("IPDR|VoIP", new OpenType[] {full[0], full[5]}, "");
		CompositeData r1 = new CompositeData(new Object[] {"abcde", 5L, new Object[] {(short)1, (short)-2}, 2.5,
			new Object[] {new Object[] {"h"}}, new byte[] {1, 2, 3}}, new CompositeType("IPDR|VoIP", full, ""));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Mode 1 writes XDR.
		IPDRDocWriter w = new IPDRDocWriter(out, 1);
		w.setVersion("3.5");
		w.writeHeader("rec", 77L, NS, NSS, null, new String[] {"a.xsd"}, DOC_ID);
		w.writeIPDR(r1);
		// Writing r1 again reuses descriptor 0. The t2 record gets descriptor 1, so the descriptor
		// count is 2.
		w.writeIPDR(r1);
		w.writeIPDR(new CompositeData(new Object[] {"x", new byte[0]}, t2));
		w.writeEnd(99L);
		assertEquals(3, w.getIpdrCount());
		assertEquals(2, w.getDescriptorCount());

		Reader r = new Reader(out.toByteArray());
		// Each namespace is written as id=uri, and the default namespace has an empty id.
		assertEquals("3.5|rec|77|" + NS + "|[voip=" + VOIP + ", voip=" + VOIP + ", =" + NS + "]|[a.xsd]|"
			+ UUIDUtil.toString(DOC_ID), r.header());
		// Each descriptor starts with IPDRCreationTime and seqNum, which the writer adds.
		String ipdr = "D0 IPDR|VoIP[[IPDRCreationTime, 23, dateTimeMsec], [seqNum, 21, I], ";
		// The hop array of composites appears as one attribute with its fields nested, not as a
		// descriptor of its own. seqNum runs 0, 1, 2 across both descriptors.
		assertEquals("[" + ipdr + "[voip:callingNumber, 28, X], [mac, 23, macAddress], [s, 4000002c, S], [dbl, 26, D], "
			+ "[hop, c0000000, L, [[addr, 28, X]]], [hex, 27, A]], R0[0, abcde, 5, [1, -2], 2.5, [[h]], 3], "
			+ "R0[1, abcde, 5, [1, -2], 2.5, [[h]], 3], " + ipdr.replace("D0", "D1") + "[voip:callingNumber, 28, X], "
			+ "[hex, 27, A]], R1[2, x, 0], E3 99]", r.elements().toString());
	}
}

package org.torvonix.common;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.torvonix.ftp.Debug;
import org.torvonix.utils.IPDRException;
import org.torvonix.utils.IPV6AddrUtil;
import org.torvonix.utils.MacAddressUtil;
import org.torvonix.utils.SchemaUtil;
import org.torvonix.utils.TimeUtil;
import org.torvonix.utils.UUIDUtil;

/**
 * Writes one IPDR document, in XML or in XDR: writeHeader once, writeIPDR for each record,
 * writeEnd once. Every IPDR element (a composite type named "IPDR|&lt;service&gt;": the record
 * itself, or in a settlement document the one nested in its settlementInformation) is given an
 * IPDRCreationTime (the time it is written) and a seqNum (a running number from 0) ahead of its
 * own attributes; the data carries neither. Once setSchema was called, each record is first
 * checked by SchemaUtil.validateAgainstSchema, which records mismatches in errorList_.
 * <p>
 * XDR layout, in RFC 4506's rules (int 4 bytes and hyper 8 bytes big-endian, IEEE float and
 * double, a string or opaque is an int length and its bytes padded with zeros to 4):
 * <pre>
 * header     : string version, string recorderInfo, hyper startTime (msec), string defaultNameSpaceURI,
 *              int n, n x (string nameSpaceID, string nameSpaceURI), int m, m x string serviceDefinitionURI,
 *              opaque docId
 * then elements, each opening with an int kind:
 * descriptor : int 1, int descriptorId (0, 1, ...), string typeName, attributes
 * attributes : int count, count x (string name, int typeCode, string derivedType,
 *              and when typeCode has the STRUCTURE bit: attributes of the composite)
 * record     : int 2, int descriptorId, one value per attribute of the descriptor
 * end        : int 3, int count, hyper endTime (msec)
 * </pre>
 * typeCode is the AttributeType code of the value, STRUCTURE for a composite, or'ed with ARRAY
 * for an array. The attributes of an IPDR element start with IPDRCreationTime (LONG,
 * "dateTimeMsec") and seqNum (INTEGER, "I"). Values: int for byte, unsigned byte, short, unsigned
 * short, integer, unsigned integer and boolean (0 or 1); hyper for long and unsigned long; float;
 * double; string (UTF-8); opaque for hexBinary (ipAddr, ipV6Addr, UUID); an array is an int count
 * and its values; a composite is its values in place. A descriptor is written before the first
 * record of its structure (names, type codes and derived types, recursively); later records of
 * the same structure use its id.
 */
public class IPDRDocWriter
{
	///////////////////////////
	//// Data Members ////////
	/////////////////////////

	/** ErrorMessages recorded by Descriptor and SchemaUtil; IPDRWriteTool prints and clears them. */
	public static ArrayList errorList_ = new ArrayList();
	/** Its settlementDoc_ chooses the root element; records are validated against it after setSchema. */
	public Schema schema_ = new Schema();

	/**
	 * Exactly one of xml_ and xdr_ is set, and every method branches on xdr_.
	 */
	protected Writer xml_;					//set for XML
	protected DataOutputStream xdr_;		//set for XDR
	protected String version_;
	protected boolean validate_ = false;
	/**
	 * ipdrCount_ counts writeIPDR calls. seqNum_ counts IPDR elements, of which one record may
	 * hold several.
	 */
	protected int ipdrCount_ = 0;
	protected int seqNum_ = 0;
	/**
	 * ISO-8859-1 maps each byte to one char, so two structures share an id only when their
	 * descriptor bytes are identical.
	 */
	protected HashMap descriptors_ = new HashMap();	//descriptor body (ISO-8859-1 text) -> Integer id

	protected static final int DESCRIPTOR = 1, RECORD = 2, END = 3;

	//////////////////////////
	//// Constructor(s)/////
	////////////////////////

	/**
	 * @param docType 1 for XDR, otherwise XML
	 */
	public IPDRDocWriter(OutputStream out, int docType)
	{
		// Any value other than 1, including 0, gives XML.
		if (docType == 1)
			xdr_ = new DataOutputStream(new BufferedOutputStream(out));
		else
			xml_ = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}

	///////////////////////////
	//// Methods ////
	/////////////////////////

	/** The IPDR version of the document, "3.0" or "3.5". */
	public void setVersion(String version){ version_ = version; }

	/** Keeps the schema, takes the version from it and validates every later record against it. */
	public void setSchema(Schema schema)
	{
		schema_ = schema;
		// Overrides any earlier setVersion. Call setVersion after setSchema to choose another
		// version.
		version_ = schema.getSchemaVersion();
		validate_ = true;
	}

	/**
	 * Writes the document's header. schemaNameSpaces (XML only) may be null, which pairs the
	 * default namespace with the first service definition in xsi:schemaLocation.
	 */
	public void writeHeader(String ipdrRecorderInfo, long startTime, String defaultNameSpaceURI,
		NameSpaceInfo[] otherNameSpaces, String[] schemaNameSpaces, String[] serviceDefinitionURIs,
		byte[] docId) throws IOException, IPDRException
	{
		if (xdr_ != null) {
			writeString(xdr_, version_);
			writeString(xdr_, ipdrRecorderInfo);
			xdr_.writeLong(startTime);
			writeString(xdr_, defaultNameSpaceURI);
			// otherNameSpaces and serviceDefinitionURIs must be non-null in both formats.
			xdr_.writeInt(otherNameSpaces.length);
			for (NameSpaceInfo ns : otherNameSpaces) {
				writeString(xdr_, ns.nameSpaceID_);
				writeString(xdr_, ns.nameSpaceURI_);
			}
			xdr_.writeInt(serviceDefinitionURIs.length);
			for (String uri : serviceDefinitionURIs)
				writeString(xdr_, uri);
			writeOpaque(xdr_, docId);
			return;
		}
		StringBuffer s = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<").append(root());
		attr(s, "xmlns", defaultNameSpaceURI);
		attr(s, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		HashSet ids = new HashSet();
		// Empty ids are skipped and a repeated id keeps its first URI, so the element never
		// carries the same xmlns attribute twice. XDR writes every entry.
		for (NameSpaceInfo ns : otherNameSpaces)
			if (ns.nameSpaceID_.length() > 0 && ids.add(ns.nameSpaceID_))
				attr(s, "xmlns:" + ns.nameSpaceID_, ns.nameSpaceURI_);
		// The i-th namespace is paired with the i-th URI, and surplus entries on either side are
		// dropped. With null and two URIs, only the default namespace and the first URI are
		// written.
		String[] nss = schemaNameSpaces != null ? schemaNameSpaces : new String[] {defaultNameSpaceURI};
		StringBuffer loc = new StringBuffer();
		for (int i = 0; i < nss.length && i < serviceDefinitionURIs.length; i++)
			loc.append(i > 0 ? " " : "").append(nss[i]).append(' ').append(serviceDefinitionURIs[i]);
		attr(s, "xsi:schemaLocation", loc.toString());
		attr(s, "docId", UUIDUtil.toString(docId));
		attr(s, "version", version_);
		attr(s, "creationTime", TimeUtil.convLongToMSec(startTime));
		attr(s, "IPDRRecorderInfo", ipdrRecorderInfo);
		xml_.write(s.append(">\n").toString());
	}

	/**
	 * Writes one record, after validating it when a schema was set. In XDR its descriptor goes
	 * first if no earlier record had the same structure.
	 */
	public void writeIPDR(CompositeData record) throws IOException, IPDRException
	{
		if (validate_)
			SchemaUtil.validateAgainstSchema(record, schema_);
		CompositeType type = record.getType();
		Object[] values = new Object[type.getTypeList().length];
		for (int i = 0; i < values.length; i++)
			values[i] = record.getField(i);
		// One time per record, shared by every IPDR element nested in it.
		long now = System.currentTimeMillis();
		if (xdr_ != null) {
			// Serialized to a buffer first so the same bytes serve as the lookup key and, for a
			// new structure, as the descriptor written.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(body);
			writeString(d, type.getName());
			writeAttributes(d, type);
			String key = body.toString("ISO-8859-1");
			Integer id = (Integer)descriptors_.get(key);
			if (id == null) {
				// The size before the put, so ids run 0, 1, 2 in order of first use.
				id = Integer.valueOf(descriptors_.size());
				descriptors_.put(key, id);
				Debug.write(Debug.DEBUG, "descriptor " + id + " for " + type.getName());
				xdr_.writeInt(DESCRIPTOR);
				xdr_.writeInt(id.intValue());
				body.writeTo(xdr_);
			}
			xdr_.writeInt(RECORD);
			xdr_.writeInt(id.intValue());
			// For an IPDR type writeValues adds the time and seqNum values to match the two extra
			// descriptor attributes.
			writeValues(type, values, now);
		} else {
			StringBuffer s = new StringBuffer();
			writeElement(s, type, values, now, "\t");
			xml_.write(s.toString());
		}
		ipdrCount_++;
	}

	/** Writes the document's end with the record count and end time, and flushes the stream. */
	public void writeEnd(long endTime) throws IOException
	{
		if (xdr_ != null) {
			xdr_.writeInt(END);
			xdr_.writeInt(ipdrCount_);
			xdr_.writeLong(endTime);
			// Flushed but not closed; the caller keeps the stream. Without writeEnd, buffered
			// output may never reach it.
			xdr_.flush();
		} else {
			// The end element is IPDRDoc.End in a settlement document too.
			xml_.write("\t<IPDRDoc.End count=\"" + ipdrCount_ + "\" endTime=\""
				+ TimeUtil.convLongToMSec(endTime) + "\"/>\n</" + root() + ">\n");
			xml_.flush();
		}
	}

	public int getIpdrCount(){ return ipdrCount_; }
	public int getDescriptorCount(){ return descriptors_.size(); }

	protected String root(){ return schema_.settlementDoc_ ? "IPDRSettlementDoc" : "IPDRDoc"; }

	/**
	 * "IPDR|" anywhere in the name counts, so a prefixed "ns:IPDR|T" is an IPDR element as well.
	 */
	protected static boolean isIPDR(OpenType type){ return type.getName().indexOf("IPDR|") != -1; }

	/** The derived type of a value: for an array still named like "IARRAY", its element's. */
	protected static String derivedType(OpenType t)
	{
		String d = t.getDerivedType();
		return t instanceof ArrayType && d.endsWith(ArrayType.ARRAY) ? t.getType().getDerivedType() : d;
	}

	/**
	 * XML: writes a composite as an element named by its type, "IPDR|x" as IPDR with xsi:type x,
	 * one element per array value.
	 */
	protected void writeElement(StringBuffer s, CompositeType type, Object[] values, long now, String indent)
		throws IPDRException
	{
		String tag = type.getName();
		boolean ipdr = isIPDR(type);
		if (ipdr)
			tag = tag.substring(0, tag.indexOf('|'));
		s.append(indent).append('<').append(tag);
		if (ipdr)
			attr(s, "xsi:type", type.getName().substring(type.getName().indexOf('|') + 1));
		s.append(">\n");
		String in = indent + "\t";
		if (ipdr) {
			// These come ahead of the record's own fields, in the same order as in XDR.
			s.append(in).append("<IPDRCreationTime>").append(TimeUtil.convLongToMSec(now)).append("</IPDRCreationTime>\n");
			s.append(in).append("<seqNum>").append(seqNum_++).append("</seqNum>\n");
		}
		OpenType[] list = type.getTypeList();
		for (int i = 0; i < list.length; i++) {
			// A single value is wrapped so one loop serves both. An array value must be an
			// Object[], and an empty one writes no element.
			Object[] vs = list[i] instanceof ArrayType ? (Object[])values[i] : new Object[] {values[i]};
			for (Object v : vs) {
				// A composite value is the Object[] of its fields; a nested IPDR element takes the
				// next seqNum.
				if (list[i].getTypeCode() == 'L') {
					writeElement(s, (CompositeType)list[i].getType(), (Object[])v, now, in);
				} else {
					String name = list[i].getName();
					s.append(in).append('<').append(name).append('>')
						.append(escape(format(derivedType(list[i]), list[i].getTypeCode(), v)))
						.append("</").append(name).append(">\n");
				}
			}
		}
		s.append(indent).append("</").append(tag).append(">\n");
	}

	/** XML text of a simple value, by its derived type, else by its type code. */
	protected static String format(String dType, char code, Object v) throws IPDRException
	{
		// The derived type is tested before the code, ignoring case. dateTime values are Integer;
		// dateTimeMsec, dateTimeUsec and macAddress values are Long.
		if (dType.equalsIgnoreCase("dateTime"))
			return TimeUtil.convIntToDateTime(((Integer)v).intValue());
		if (dType.equalsIgnoreCase("dateTimeMsec"))
			return TimeUtil.convLongToMSec(((Long)v).longValue());
		if (dType.equalsIgnoreCase("dateTimeUsec"))
			return TimeUtil.convLongToUSec(((Long)v).longValue());
		if (dType.equalsIgnoreCase("ipV4Addr"))
			v = ByteBuffer.allocate(4).putInt(((Integer)v).intValue()).array();
		// && binds tighter than ||: ipV4Addr always takes the dotted form, ipAddr only with 4
		// bytes. Other ipAddr lengths go to the IPv6 form below.
		if (dType.equalsIgnoreCase("ipV4Addr") || dType.equalsIgnoreCase("ipAddr") && ((byte[])v).length == 4) {
			byte[] b = (byte[])v;
			return (b[0] & 255) + "." + (b[1] & 255) + "." + (b[2] & 255) + "." + (b[3] & 255);
		}
		if (dType.equalsIgnoreCase("ipV6Addr") || dType.equalsIgnoreCase("ipAddr"))
			return IPV6AddrUtil.IPV6AddrToString((byte[])v);
		if (dType.equalsIgnoreCase("UUID"))
			return UUIDUtil.toString((byte[])v);
		if (dType.equalsIgnoreCase("macAddress"))
			return MacAddressUtil.convertToMACString(((Long)v).longValue());
		if (code == 'A') {
			StringBuffer hex = new StringBuffer();
			for (byte b : (byte[])v)
				hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
			return hex.toString();
		}
		return String.valueOf(v);
	}

	/** Replaces XML's special characters by their entities. */
	protected static String escape(String text)
	{
		// & goes first so the entities added afterwards are not escaped a second time.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
			.replace("\"", "&quot;").replace("'", "&apos;");
	}

	protected static void attr(StringBuffer s, String name, String value)
	{
		// String.valueOf writes a null value as the text "null".
		s.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
	}

	/** XDR: the attributes of a composite, as the class comment lays them out. */
	protected static void writeAttributes(DataOutputStream d, CompositeType type) throws IOException
	{
		OpenType[] list = type.getTypeList();
		boolean ipdr = isIPDR(type);
		// The count includes the two attributes added for an IPDR element.
		d.writeInt(list.length + (ipdr ? 2 : 0));
		if (ipdr) {
			writeString(d, "IPDRCreationTime");
			d.writeInt(AttributeType.LONG);
			writeString(d, "dateTimeMsec");
			writeString(d, "seqNum");
			d.writeInt(AttributeType.INTEGER);
			writeString(d, "I");
		}
		for (OpenType t : list) {
			writeString(d, t.getName());
			// the simple codes in AttributeType's order, from INTEGER on
			int code = t.getTypeCode() == 'L' ? AttributeType.STRUCTURE
				: AttributeType.INTEGER + "IUJKFDAXZBEST".indexOf(t.getTypeCode());
			d.writeInt(t instanceof ArrayType ? code | AttributeType.ARRAY : code);
			writeString(d, derivedType(t));
			// The nested attributes follow right after the composite's own entry, for an array of
			// composites too.
			if (t.getTypeCode() == 'L')
				writeAttributes(d, (CompositeType)t.getType());
		}
	}

	/** XDR: the values of a composite in its attributes' order. */
	protected void writeValues(CompositeType type, Object[] values, long now) throws IOException
	{
		// Must add the same two values under the same test as writeAttributes, or values and
		// descriptor fall out of step.
		if (isIPDR(type)) {
			xdr_.writeLong(now);
			xdr_.writeInt(seqNum_++);
		}
		OpenType[] list = type.getTypeList();
		for (int i = 0; i < list.length; i++) {
			if (list[i] instanceof ArrayType) {
				Object[] vs = (Object[])values[i];
				// An array is its count and then its values, with no padding of its own.
				xdr_.writeInt(vs.length);
				for (Object v : vs)
					writeValue(list[i].getType(), v, now);
			} else {
				writeValue(list[i], values[i], now);
			}
		}
	}

	protected void writeValue(OpenType t, Object v, long now) throws IOException
	{
		switch (t.getTypeCode()) {
			case 'L': writeValues((CompositeType)t, (Object[])v, now); break;
			case 'J':
			case 'K': xdr_.writeLong(((Long)v).longValue()); break;
			case 'F': xdr_.writeFloat(((Float)v).floatValue()); break;
			case 'D': xdr_.writeDouble(((Double)v).doubleValue()); break;
			case 'Z': xdr_.writeInt(((Boolean)v).booleanValue() ? 1 : 0); break;
			case 'X': writeOpaque(xdr_, ((String)v).getBytes(StandardCharsets.UTF_8)); break;
			case 'A': writeOpaque(xdr_, (byte[])v); break;
			// Each of these is a 4-byte int, whatever Number class holds the value.
			default: xdr_.writeInt(((Number)v).intValue());		//B E S T I U
		}
	}

	protected static void writeString(DataOutputStream d, String s) throws IOException
	{
		// A null string is written as the four bytes of "null".
		writeOpaque(d, String.valueOf(s).getBytes(StandardCharsets.UTF_8));
	}

	/** XDR variable-length opaque: the length, the bytes, zeros up to a multiple of 4. */
	protected static void writeOpaque(DataOutputStream d, byte[] b) throws IOException
	{
		d.writeInt(b.length);
		d.write(b);
		// Length 5 gets 3 zero bytes, length 8 none.
		d.write(new byte[(4 - b.length % 4) % 4]);
	}

}//end of class IPDRDocWriter

/*
 * Runs Descriptor over the schemas under schemas/ and over small schemas written to temp files,
 * and compares the type tree it builds with a compact string from describe. The tests cover a
 * single service schema, a settlement base wrapping the service record, a derived schema that
 * imports another service, the selection of optional attributes with errors recorded in
 * IPDRDocWriter.errorList_, and the exceptions for unreadable or unsupported schemas.
 */
package org.torvonix.common;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.torvonix.utils.ErrorMessage;
import org.xml.sax.SAXException;

/**
 * Descriptor reading the schemas under schemas/ through DescriptorContentHandler.
 */
public class DescriptorTest {

	/**
	 * The path is relative to the working directory, so the tests must run from the project root.
	 */
	static final String VOIP = "schemas/VoIP3.5.xsd";

	/** name:code:derivedType, [maxLength] for an array, {children} for a composite, ? after an optional child */
	static String describe(OpenType type) {
		// The name and code come from the type itself and the derived type from getType(). For an
		// array this gives the array's own name with its element code, e.g. "voip:codec:X:X[3]".
		OpenType value = type.getType();
		String s = type.getName() + ":" + type.getTypeCode() + ":" + value.getDerivedType();
		if (type instanceof ArrayType) s += "[" + ((ArrayType) type).getMaxLength() + "]";
		// Children are listed for a composite and for an array of composites, e.g.
		// "voip:leg:L:L[3]{...}". A child is marked optional when its value type's description
		// equals Descriptor.OPTIONAL.
		if (value instanceof CompositeType) {
			s += "{";
			for (OpenType t : ((CompositeType) value).getTypeList())
				s += describe(t) + (Descriptor.OPTIONAL.equals(t.getType().getDescription()) ? "? " : " ");
			s += "}";
		}
		return s;
	}

	/**
	 * The expected tree for VoIP3.5.xsd. A simple type with no named derived type repeats its code
	 * ("X:X"), and a named one shows the name ("I:dateTime"). IPDRCreationTime and seqNum come
	 * first and are both optional.
	 */
	static final String VOIP_RECORD = "IPDR|VoIP:L:L{IPDRCreationTime:J:dateTimeMsec? seqNum:I:I? "
		+ "voip:subscriberId:X:X voip:callerName:X:X? voip:startTime:I:dateTime voip:answerTime:J:dateTimeMsec? "
		+ "voip:endTime:J:dateTimeUsec voip:callDuration:U:U voip:hopCount:B:B? voip:qosClass:E:E? "
		+ "voip:clockOffset:S:S? voip:rtpPort:T:T voip:packetsLost:I:I voip:bytesSent:J:J voip:octetCount:K:K? "
		+ "voip:mos:F:F? voip:charge:D:D voip:emergency:Z:Z voip:mediaKey:A:A? voip:proxyAddress:I:ipV4Addr "
		+ "voip:mediaAddress:A:ipV6Addr? voip:gatewayAddress:A:ipAddr voip:sessionId:A:UUID "
		+ "voip:deviceMac:J:macAddress? voip:codec:X:X[3] "
		+ "voip:callingParty:L:L{voip:number:X:X voip:address:A:ipAddr? voip:port:T:T? } "
		+ "voip:leg:L:L[3]{voip:legId:I:I voip:legDuration:U:U? }? }";

	@Test
	public void serviceSchemaGivesTheRecordType() throws Exception {
		Descriptor descriptor = new Descriptor();
		// With a single service schema, generateDescriptor returns the record type itself.
		CompositeType record = descriptor.generateDescriptor(new String[] { VOIP });
		assertEquals(VOIP_RECORD, describe(record));
		assertEquals("http://www.torvonix.org/namespaces/ipdr/VoIP", descriptor.getTargetNameSpace());
		assertEquals("3.5", descriptor.getIPDRVersion());
	}

	@Test
	public void settlementBaseGivesSettlementInformationHoldingTheRecord() throws Exception {
		CompositeType settle = new Descriptor().generateDescriptor(
			new String[] { "schemas/IPDRSettlementDoc3.5.xsd", VOIP });
		// With the settlement base listed first, the result is settlementInformation: five
		// settlement fields, then the whole VoIP record as the sixth.
		assertEquals("settlementInformation", settle.getName());
		OpenType[] types = settle.getTypeList();
		assertEquals(6, types.length);
		assertEquals("settlementId:X:X partnerId:X:X settlementTime:I:dateTime amount:D:D currency:X:X",
			describe(types[0]) + " " + describe(types[1]) + " " + describe(types[2]) + " " + describe(types[3])
			+ " " + describe(types[4]));
		assertEquals(VOIP_RECORD, describe(types[5]));
	}

	@Test
	public void derivedSchemaImportingAnotherServiceKeepsItsOwnServiceType() throws Exception {
		// This schema imports IPDRDoc and VoIP but declares its own Fax type extending IPDRType.
		// The record must be Fax, holding only the base fields and pages, not VoIP.
		File xsd = File.createTempFile("fax", ".xsd");
		xsd.deleteOnExit();
		try (FileWriter w = new FileWriter(xsd)) {
			w.write("<schema xmlns='http://www.w3.org/2001/XMLSchema' xmlns:ipdr='http://www.torvonix.org/namespaces/ipdr'"
				+ " targetNamespace='urn:fax'><import schemaLocation='" + new File("schemas/IPDRDoc3.5.xsd").toURI() + "'/>"
				+ "<import schemaLocation='" + new File(VOIP).toURI() + "'/><complexType name='Fax'><complexContent>"
				+ "<extension base='ipdr:IPDRType'><sequence><element name='pages' type='int'/></sequence>"
				+ "</extension></complexContent></complexType></schema>");
		}
		CompositeType settle = new Descriptor().generateDescriptor(
			new String[] { "schemas/IPDRSettlementDoc3.5.xsd", xsd.toURI().toString() });
		assertEquals("IPDR|Fax:L:L{IPDRCreationTime:J:dateTimeMsec? seqNum:I:I? pages:I:I }", describe(settle.getTypeList()[5]));
	}

	@Test
	public void selectedOptionalAttributesBecomeMandatory() throws Exception {
		Descriptor descriptor = new Descriptor();
		try {
			// The second argument names optional attributes to keep. voip:callerName is second in
			// the returned list, and selecting it raises its minOccurs to 1.
			ArrayList elems = descriptor.parseSchema(VOIP, new String[] { "voip:callerName" });
			DescriptorElement callerName = (DescriptorElement) elems.get(1);
			assertEquals("voip:callerName", callerName.getName());
			assertEquals(1, callerName.getMinOccurs());
			assertEquals("VoIP", descriptor.getServType());
			assertTrue(IPDRDocWriter.errorList_.isEmpty());

			// Naming an attribute that is already mandatory records code 28 instead of throwing.
			descriptor.parseSchema(VOIP, new String[] { "voip:subscriberId" });
			assertEquals(1, IPDRDocWriter.errorList_.size());
			assertEquals(28, ((ErrorMessage) IPDRDocWriter.errorList_.get(0)).getCode());
		} finally {
			// errorList_ is static and shared by every test, so it is cleared whatever the
			// outcome.
			IPDRDocWriter.errorList_.clear();
		}
	}

	@Test
	public void unreadableSchemasFailWithTheDeclaredExceptions() throws Exception {
		try {
			// A missing schema file surfaces as IOException.
			new Descriptor().generateDescriptor(new String[] { "schemas/NoSuchService.xsd" });
			fail();
		} catch (IOException e) {
		}
		// An element of type decimal is not supported; the failure comes as a SAXException whose
		// message names the type.
		File xsd = File.createTempFile("decimal", ".xsd");
		xsd.deleteOnExit();
		try (FileWriter w = new FileWriter(xsd)) {
			w.write("<schema xmlns='http://www.w3.org/2001/XMLSchema' xmlns:ipdr='http://www.torvonix.org/namespaces/ipdr'"
				+ " targetNamespace='urn:t'><complexType name='T'><complexContent><extension base='ipdr:IPDRType'>"
				+ "<sequence><element name='x' type='decimal'/></sequence></extension></complexContent></complexType></schema>");
		}
		try {
			new Descriptor().generateDescriptor(new String[] { xsd.toURI().toString() });
			fail();
		} catch (SAXException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("decimal"));
		}
	}

}

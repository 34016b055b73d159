/*
 * Tests SchemaUtil.validateAgainstSchema by building Schemas from XSD files, reading records with
 * IPDRWriteTool from sample CSV files, and checking the error codes collected in the shared static
 * IPDRDocWriter.errorList_. The first test expects every sample record to validate with no codes.
 * The second test copies one sample record's type and value lists, changes one entry, and expects
 * exactly one matching code. Static state, both the error list and the settlement flag, is reset
 * after each use so tests cannot affect each other.
 */
package org.torvonix.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.torvonix.common.ArrayType;
import org.torvonix.common.CompositeData;
import org.torvonix.common.CompositeType;
import org.torvonix.common.IPDRDocWriter;
import org.torvonix.common.NameSpaceInfo;
import org.torvonix.common.OpenType;
import org.torvonix.common.Schema;
import org.torvonix.common.SimpleType;
import org.torvonix.test.IPDRWriteTool;

/**
 * SchemaUtil's rules, against a Schema read from the schemas under schemas/, on records that
 * IPDRWriteTool reads from the sample data under ftptest/.
 */
public class SchemaUtilTest {

	/** Reaches IPDRWriteTool's settlement flag, which its main sets from the first schema URI */
	static class Tool extends IPDRWriteTool {
		/**
		 * Writes a static field inherited from IPDRWriteTool, so the setting applies to every
		 * IPDRWriteTool instance until it is reset.
		 */
		static void settlement(boolean on) { settlementDoc_ = on; }
	}

	/**
	 * Binds the voip prefix to the VoIP namespace. When the settlement XSD is listed first, the
	 * test below shows settlementDoc_ set and an IPDRSettlementDoc base element.
	 */
	static Schema schema(String... uris) throws Exception {
		Schema schema = new Schema();
		schema.setSchemaData(new NameSpaceInfo[] { new NameSpaceInfo("http://www.torvonix.org/namespaces/ipdr/VoIP", "voip") },
			uris, "http://www.torvonix.org/namespaces/IPDR");
		return schema;
	}

	/** The codes that validating record records in IPDRDocWriter.errorList_ */
	static List<Integer> errors(CompositeData record, Schema schema) throws IPDRException {
		// The list is cleared first so leftover entries are not counted for this record. The
		// finally block clears it again, even if validation throws.
		IPDRDocWriter.errorList_.clear();
		try {
			SchemaUtil.validateAgainstSchema(record, schema);
			List<Integer> codes = new ArrayList<Integer>();
			// The list holds plain Objects, so each entry is cast to ErrorMessage to read its
			// code.
			for (Object e : IPDRDocWriter.errorList_) codes.add(((ErrorMessage) e).getCode());
			return codes;
		} finally {
			IPDRDocWriter.errorList_.clear();
		}
	}

	@Test
	public void sampleDataValidatesClean() throws Exception {
		Schema schema = schema("schemas/VoIP3.5.xsd");
		assertEquals("3.5", schema.getSchemaVersion());
		assertFalse(schema.settlementDoc_);
		for (String file : new String[] { "ftptest/testWS.csv", "ftptest/testSM.csv" })
			for (CompositeData record : new IPDRWriteTool().generateCompositeDataArray(new File(file)))
				assertEquals(file, Collections.emptyList(), errors(record, schema));

		Schema settle = schema("schemas/IPDRSettlementDoc3.5.xsd", "schemas/VoIP3.5.xsd");
		assertTrue(settle.settlementDoc_);
		assertTrue(settle.getIPDRBaseElement().getAttribName().endsWith("ipdr$IPDRSettlementDoc"));
		// Record generation for settlement data follows the static flag, so it is set before
		// reading testSettlement.csv and cleared in finally.
		Tool.settlement(true);
		try {
			for (CompositeData record : new Tool().generateCompositeDataArray(new File("ftptest/testSettlement.csv")))
				assertEquals(Collections.emptyList(), errors(record, settle));
		} finally {
			Tool.settlement(false);
		}
	}

	@Test
	public void mismatchesAreRecorded() throws Exception {
		Schema schema = schema("schemas/VoIP3.5.xsd");
		// The first record of testWS.csv is the base, and each case below changes one copy of its
		// lists.
		CompositeData sample = new IPDRWriteTool().generateCompositeDataArray(new File("ftptest/testWS.csv"))[0];
		List<OpenType> types = Arrays.asList(sample.getType().getTypeList());
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < types.size(); i++) values.add(sample.getField(i));
		assertEquals("voip:subscriberId", types.get(0).getName());
		// The codec index is looked up by name, so the array case does not depend on field
		// position.
		int codec = sample.getType().getFieldIndex("voip:codec");

		// a mandatory attribute left out
		assertEquals(Arrays.asList(21), errors(record(types.subList(1, types.size()), values.subList(1, values.size())), schema));
		// an int where the schema has a string
		List<OpenType> t = new ArrayList<OpenType>(types);
		// The lists are copied so the changes do not alter types and values used by later cases.
		List<Object> v = new ArrayList<Object>(values);
		t.set(0, SimpleType.createIntegerSimpleType("voip:subscriberId", ""));
		v.set(0, Integer.valueOf(1001));
		assertEquals(Arrays.asList(30), errors(record(t, v), schema));
		// two attributes out of schema order
		t = new ArrayList<OpenType>(types);
		v = new ArrayList<Object>(values);
		// Both lists are swapped so each value stays with its type, which leaves order as the only
		// fault (code 32).
		Collections.swap(t, 0, 1);
		Collections.swap(v, 0, 1);
		assertEquals(Arrays.asList(32), errors(record(t, v), schema));
		// an array of another length than maxOccurs
		t = new ArrayList<OpenType>(types);
		// Wraps codec's type in an array of length 5 while the values stay unchanged, which should
		// record code 33.
		t.set(codec, new ArrayType(types.get(codec).getType(), 5));
		assertEquals(Arrays.asList(33), errors(record(t, values), schema));
		// a prefix that no namespace declares
		t = new ArrayList<OpenType>(types);
		t.set(0, SimpleType.createStringSimpleType("x:subscriberId", ""));
		// An unknown prefix is thrown as IPDRException code 55 instead of being recorded. fail()
		// catches the case where validation returns normally.
		try {
			errors(record(t, values), schema);
			fail();
		} catch (IPDRException e) {
			assertEquals(55, e.getCode());
		}
	}

	static CompositeData record(List<OpenType> types, List<Object> values) throws Exception {
		// The record type is named "IPDR|VoIP", and field i takes values[i] with types[i].
		return new CompositeData(values.toArray(), new CompositeType("IPDR|VoIP", types.toArray(new OpenType[0]), ""));
	}

}

/*
 * Runs the demo main methods of several classes and checks their printed output, then checks how
 * CompositeType and CompositeData reject bad names, values of the wrong class, arrays past their
 * maximum, composites with a value missing and unknown field names. The helpers build string and
 * integer simple types with empty descriptions.
 */
package org.torvonix.common;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.torvonix.utils.IPDRException;
import org.torvonix.utils.UUIDUtil;

/**
 * The checks of CompositeType and CompositeData, and the demo mains.
 */
public class CompositeDataTest {

	/**
	 * Helpers used as field types; each call makes a new SimpleType, so a name can be reused
	 * across types.
	 */
	static OpenType str(String name) { return SimpleType.createStringSimpleType(name, ""); }
	static OpenType integer(String name) { return SimpleType.createIntegerSimpleType(name, ""); }

	@Test
	public void demoMainsPrintWhatTheyBuild() {
		// System.out is swapped for a buffer so the demo output can be searched. The finally block
		// puts the old stream back even if a main throws, so later tests still print to the
		// console.
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			CompositeData.main(new String[0]);
			CompositeType.main(new String[0]);
			ArrayType.main(new String[0]);
			UUIDUtil.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String out = buf.toString();
		assertTrue(out, out.contains("<array name=\"intArray\" type = \"intArray\">1,2,3</array>"));
		assertTrue(out, out.contains("<composite type=\"myComposite2\" >"));
		assertTrue(out, out.contains("<field name=\"myLong\" type = \"myLong\">-111222333444</field>"));
		assertTrue(out, out.contains("<field name=\"myBoolean\" type = \"myBoolean\">false</field>"));
		assertTrue(out, out.contains("<composite name=\"myComposite\" >"));
		assertTrue(out, out.contains("array derivedtype code : XARRAY"));
		// The UUID line is checked only by its shape: 36 lowercase hex digits and dashes.
		assertTrue(out, out.matches("(?s).*UUID : [0-9a-f-]{36}.*"));
		// The check fails if any printed text contains the word, for example a printed stack
		// trace.
		assertFalse(out, out.contains("Exception"));
	}

	@Test
	public void compositeTypeRejectsBadNames() {
		// Two bad cases: a duplicate field name ("a", "a") and an empty second name. Each must
		// throw BadCompositeException, and fail names the case that did not.
		String[][] cases = {{"a", "a"}, {"a", ""}};
		for (String[] names : cases) {
			try {
				new CompositeType("c", new OpenType[] {str(names[0]), str(names[1])}, "");
				fail(names[1]);
			} catch (BadCompositeException e) {
				// expected
			}
		}
		try {
			new CompositeType(null, new OpenType[0], "");
			fail("null name");
		} catch (BadCompositeException e) {
			// expected
		}
	}

	@Test
	public void compositeDataChecksValues() throws Exception {
		// The record nests an array of at most 2 integers and a two-field composite, so one type
		// covers the simple, array and composite checks.
		CompositeType inner = new CompositeType("inner", new OpenType[] {integer("x"), str("y")}, "");
		CompositeType type = new CompositeType("rec", new OpenType[] {
			str("s"), new ArrayType(integer("n"), 2), inner}, "");
		Object[] inOk = {1, "y"};
		CompositeData data = new CompositeData(new Object[] {"a", new Integer[] {1, 2}, inOk}, type);
		assertEquals("a", data.getField("s"));

		try {
			// A number where a String is declared is rejected, and the message names the expected
			// class.
			new CompositeData(new Object[] {5, null, inOk}, type);
			fail("wrong class");
		} catch (BadCompositeException e) {
			assertTrue(e.getMessage().contains("String"));
		}
		try {
			// Three elements in an array of maximum length 2 give code 58.
			new CompositeData(new Object[] {"a", new Integer[] {1, 2, 3}, inOk}, type);
			fail("array past its maximum");
		} catch (IPDRException e) {
			assertEquals(58, e.getCode());
		}
		try {
			// One value for the two-field inner composite gives code 59.
			data.setField("inner", new Object[] {1});
			fail("composite with a value missing");
		} catch (IPDRException e) {
			assertEquals(59, e.getCode());
		}
		// The failed setField leaves the field as it was, and getField returns the very array that
		// was stored.
		assertSame(inOk, data.getField("inner"));
		try {
			data.getField("nope");
			fail("unknown field");
		} catch (BadCompositeException e) {
			// expected
		}
	}
}

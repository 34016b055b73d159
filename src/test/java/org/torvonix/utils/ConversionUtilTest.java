/*
 * Tests the conversion helpers for time, MAC, IPv4 and IPv6 addresses and UUIDs, checking round
 * trips on good input and the IPDRException code raised on bad input.
 */
package org.torvonix.utils;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * The conversions the writer tool rests on, each with good and bad input.
 */
public class ConversionUtilTest {

	/** Runs the call and returns the code of the IPDRException it must throw. */
	static int code(Call c) {
		try {
			c.run();
		} catch (IPDRException e) {
			// Unlike the FTP tests' helper, no cause is required, only the code.
			return e.getCode();
		}
		fail("no IPDRException");
		return -1;
	}

	interface Call { void run() throws IPDRException; }

	@Test
	public void timeUtilFormsAndInvalidInput() throws Exception {
		// 1500 milliseconds after the epoch print as 00:00:01.500Z.
		assertEquals("1970-01-01T00:00:01.500Z", TimeUtil.convLongToMSec(1500));
		assertEquals(1500, TimeUtil.convMSecToLong("1970-01-01T00:00:01.500Z"));
		// A value without a fraction still parses: 1109672430 seconds gives 1109672430000 ms.
		assertEquals(1109672430000L, TimeUtil.convMSecToLong("2005-03-01T10:20:30Z"));
		assertEquals("2005-03-01T10:20:30Z", TimeUtil.convIntToDateTime(1109672430));
		assertEquals(1109672430, TimeUtil.convDateTimeToInt("2005-03-01T10:20:30Z"));
		// The microsecond form keeps six digits: 1500250 µs is 1.500250 s.
		assertEquals("1970-01-01T00:00:01.500250Z", TimeUtil.convLongToUSec(1500250));
		assertEquals(1500250, TimeUtil.convUSecToLong("1970-01-01T00:00:01.500250Z"));

		// Code 35 covers fields out of range (month 13, Feb 30, hour 24), times before 1970, stray
		// letters and a space in place of T.
		assertEquals(35, code(() -> TimeUtil.convMSecToLong("2005-13-01T10:20:30.000Z")));
		assertEquals(35, code(() -> TimeUtil.convMSecToLong("1969-12-31T10:20:30.000Z")));
		assertEquals(35, code(() -> TimeUtil.convDateTimeToInt("2005-02-30T10:20:30Z")));
		assertEquals(35, code(() -> TimeUtil.convUSecToLong("2005-03-01T24:00:00.000000Z")));
		// A null string gives code 16, not 35.
		assertEquals(16, code(() -> TimeUtil.convDateTimeToInt(null)));
		assertEquals(35, code(() -> TimeUtil.convMSecToLong("2005-03-01T10:2x:30.000Z")));
		assertEquals(35, code(() -> TimeUtil.convUSecToLong("2005-O3-01T10:20:30.000000Z")));
		assertEquals(35, code(() -> TimeUtil.convDateTimeToInt("2005-03-01T10:20:3xZ")));
		assertEquals(35, code(() -> TimeUtil.convDateTimeToInt("2005-03-01 10:20:30Z")));
	}

	@Test
	public void macAddressUtil() throws Exception {
		// Six dash-separated hex pairs pack into the low 48 bits of a long.
		assertEquals(0x0a1b2c3d4e5fL, MacAddressUtil.convertToMACLong("0a-1b-2c-3d-4e-5f"));
		assertEquals("0a-1b-2c-3d-4e-5f", MacAddressUtil.convertToMACString(0x0a1b2c3d4e5fL));
		// Code 61 for a missing dash, only five pairs, a three-digit pair or non-hex digits.
		assertEquals(61, code(() -> MacAddressUtil.convertToMACLong("0a1b2c3d4e5f")));
		assertEquals(61, code(() -> MacAddressUtil.convertToMACLong("0a-1b-2c-3d-4e")));
		assertEquals(61, code(() -> MacAddressUtil.convertToMACLong("0a-1b-2c-3d-4e-5ff")));
		// Short values are padded to six pairs with leading zeros.
		assertEquals("00-00-00-00-00-ff", MacAddressUtil.convertToMACString(0xffL));
		assertEquals(61, code(() -> MacAddressUtil.convertToMACLong("0a-1b-2c-3d-4e-zz")));
	}

	@Test
	public void ipAddressUtils() throws Exception {
		byte[] v6 = IPV6AddrUtil.convIPV6AddrToByteArray("2001:db8:1:2:3:4:5:ffff");
		assertEquals(16, v6.length);
		assertEquals(0x20, v6[0]);
		// The last byte 0xff reads as -1 because Java bytes are signed.
		assertEquals(-1, v6[15]);
		assertEquals("2001:db8:1:2:3:4:5:ffff", IPV6AddrUtil.IPV6AddrToString(v6));
		byte[] zeros = IPV6AddrUtil.convIPV6AddrToByteArray("0:db8:0:0:0:0:0:0");
		// Zero groups print as "0" with no "::" shortening.
		assertEquals("0:db8:0:0:0:0:0:0", IPV6AddrUtil.IPV6AddrToString(zeros));
		// The "::" shorthand is rejected with 44, like a group above ffff or a non-hex group.
		assertEquals(44, code(() -> IPV6AddrUtil.convIPV6AddrToByteArray("2001:db8::1")));
		assertEquals(44, code(() -> IPV6AddrUtil.convIPV6AddrToByteArray("2001:db8:1:2:3:4:5:10000")));
		assertEquals(44, code(() -> IPV6AddrUtil.convIPV6AddrToByteArray("2001:db8:1:2:3:4:5:zz")));

		// 255 is expected as (byte)255, the same bits as -1.
		assertArrayEquals(new byte[] {10, 0, 0, (byte) 255}, IPAddrUtil.convIPAddrToByteArray("10.0.0.255"));
		// Given a colon address, IPAddrUtil produces the same 16 bytes as IPV6AddrUtil.
		assertArrayEquals(v6, IPAddrUtil.convIPAddrToByteArray("2001:db8:1:2:3:4:5:ffff"));
		for (String bad : new String[] {"256.0.0.1", "1.2.3", "1..2.3", "a.b.c.d", "1.2.3.4.5", "-1.2.3.4"}) {
			assertEquals(bad, 62, code(() -> IPAddrUtil.convIPAddrToByteArray(bad)));
		}
		// A colon sends the text down the IPv6 path, so the error is 44 rather than the IPv4 code
		// 62.
		assertEquals(44, code(() -> IPAddrUtil.convIPAddrToByteArray("1:2")));
	}

	@Test
	public void uuidUtil() throws Exception {
		byte[] uuid = UUIDUtil.getNewUUID();
		String s = UUIDUtil.toString(uuid);
		// The third group must begin with 5, the version digit.
		assertTrue(s, s.matches("[0-9a-f]{8}-[0-9a-f]{4}-5[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertTrue(Arrays.equals(uuid, UUIDUtil.convUUIDToByteArray(s)));
		// Code 45 for a group of the wrong length, a non-hex digit or a short last group.
		assertEquals(45, code(() -> UUIDUtil.convUUIDToByteArray("0123456-78901-2345-6789-0123456789ab")));
		assertEquals(45, code(() -> UUIDUtil.convUUIDToByteArray("01234567-89ab-cdef-0123-456789abcdeg")));
		assertEquals(45, code(() -> UUIDUtil.convUUIDToByteArray("01234567-89ab-cdef-0123-456789abcd")));
	}
}

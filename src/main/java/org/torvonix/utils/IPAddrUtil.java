package org.torvonix.utils;

import java.util.StringTokenizer;

/**
 * This class is used to manipulate the IPDR ipAddr type, which holds either an IPv4 or an IPv6
 * address.
 */
public class IPAddrUtil {

    /**
     * Converts an IP address String to its bytes: a dotted IPv4 address gives 4 bytes, an IPv6
     * address 16 bytes.
     * @param ipAddr is the IP address String
     * @return the address as a <code>byte[]</code>
     * @throws IPDRException 62 for a bad IPv4 address, 44 for a bad IPv6 address
     */
    public static byte[] convIPAddrToByteArray(String ipAddr) throws IPDRException {

        // A null address gives code 16, not 62.
        if (ipAddr == null) {
            throw new IPDRException(16, 0, "convIPAddrToByteArray");
        }
        if (ipAddr.indexOf(':') != -1) {
            return IPV6AddrUtil.convIPV6AddrToByteArray(ipAddr);
        }

        // Dots come back as tokens, so "1..2.3" gives six tokens and fails the count.
        StringTokenizer strTokenizer = new StringTokenizer(ipAddr, ".", true);
        // four numbers and three dots
        if (strTokenizer.countTokens() != 7) {
            throw new IPDRException(62, 0, "convIPAddrToByteArray");
        }
        byte[] byteArray = new byte[4];
        for (int i = 0; i < 7; i++) {
            String token = strTokenizer.nextToken();
            if (i % 2 == 1) {
                if (!token.equals(".")) {
                    throw new IPDRException(62, 0, "convIPAddrToByteArray");
                }
                continue;
            }
            int octet;
            try {
                octet = Integer.parseInt(token);
            } catch (NumberFormatException e) {
                throw new IPDRException(62, 0, "convIPAddrToByteArray");
            }
            // The sign check is needed because parseInt accepts "+1" and "-0", and both would pass
            // the range test.
            if (octet < 0 || octet > 255 || token.startsWith("+") || token.startsWith("-")) {
                throw new IPDRException(62, 0, "convIPAddrToByteArray");
            }
            // 200 is stored as byte -56; the bits are kept.
            byteArray[i / 2] = (byte) octet;
        }
        return byteArray;
    }
}

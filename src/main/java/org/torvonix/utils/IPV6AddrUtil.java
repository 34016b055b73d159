package org.torvonix.utils;

import java.util.StringTokenizer;

/**
 * This class is used to manipulate IPV6 address.
 */
public class IPV6AddrUtil {
    
    public final static int IPV6_SIZE = 16;
    
    /**
     * @param ipV6Addr is the IPV6 address String
     * @throws IPDRException
     * @return an <code>byte[]</code> populated with IPV6 representation.
     */  
    public static byte[] convIPV6AddrToByteArray(String ipV6Addr) throws IPDRException {
          
        if (ipV6Addr == null) {
            throw new IPDRException(16, 0, 
                    "convIPV6AddrToByteArray");
        }
        
        validateIPv6Addr(ipV6Addr);
        
        StringTokenizer strTokenizer = new StringTokenizer(ipV6Addr, ":");
        
        StringBuffer hexStr = new StringBuffer(ipV6Addr.length());
        
        String finalHexStr = null;
        
        while (strTokenizer.hasMoreTokens()) {
            String token = strTokenizer.nextToken();
            // Left-pad each group to four hex digits, e.g. "a" to "000a", so eight groups give 32
            // digits and 16 bytes.
            while (token.length() < 4 ) {
                token = "0" + token;
            }
            hexStr.append(token);
            finalHexStr = hexStr.toString();
        }
       
       int hexStrLength = finalHexStr.length();
       byte[] byteArray = new byte[hexStrLength / 2];
       int index = 0;
           
       while(index < hexStrLength) {
           String firstSubStr = finalHexStr.substring(index, index + 1);
           String secondSubStr = finalHexStr.substring(index + 1, index + 2);
           // Each digit pair gives 0..255, and the cast wraps values above 127. For example, "ff"
           // becomes 15*16+15 = 255 and is stored as -1.
           byteArray[index / 2] = (byte)(
                          (Byte.parseByte(firstSubStr, 16) * 16) + (Byte.parseByte(secondSubStr, 16))
                       );
           index += 2;
       }
       
       return byteArray;
    }
    
    /**
     * Converts the IPV6 address byte[] array to String
     * @return A <code>String</code> representing the IP address.
     * @throws IPDRException
     */
    
    public static String IPV6AddrToString(byte[] ipV6Addr) throws IPDRException {
      if (ipV6Addr == null) {
          return null;
      }  
      int size = IPV6_SIZE;
      int index;
      StringBuffer byteStr = new StringBuffer("");
      StringBuffer byteHexStr = new StringBuffer("");
      
      // Exactly IPV6_SIZE bytes are read. A shorter array throws ArrayIndexOutOfBoundsException,
      // and extra bytes are ignored.
      for (int i = 0; i < size; i++) {
          byte b = ipV6Addr[i];
          byteStr.append(Character.forDigit((b>>4) & 0xF, 16));
          byteStr.append(Character.forDigit(b & 0xF, 16));
         // A colon after every odd byte except the last splits the 16 bytes into eight four-digit
         // groups.
         if (i == 1 || i == 3 || i == 5 || i == 7 || i == 9 || i == 11 || i == 13) {
              byteStr.append(":");
          }
      }
      
      int byteStrLength = byteStr.length();
      index = 0;
      char charZero = '0';
      int mark = 0;
      // strip the leading zeros of each group
      while (index < byteStrLength) {
          // mark counts the characters kept in the current group, so zeros are dropped only before
          // its first nonzero digit, and ':' resets it. For example, "00a0:" becomes "a0:", and an
          // all-zero group keeps its last zero, "0000:" becoming "0:".
          if (byteStr.charAt(index) != charZero || mark != 0
                  || index == byteStrLength - 1 || byteStr.charAt(index + 1) == ':') {
              mark++;
              byteHexStr.append(byteStr.charAt(index));
          }
          if (byteStr.charAt(index) == ':') {
              mark = 0;
          }
          index++;
      }
      
      return byteHexStr.toString();
    }
    
    /**
     * validate IPV6 address String passed to the method
     * @param IPAddr is String containing the IPV6 address
     * @return void
     */
    
    
    public static void validateIPv6Addr(String IPAddr) throws IPDRException {
        
        if (IPAddr == null) {
            throw new IPDRException(44, 0, 
                    "validateIPv6Addr");
        }
        
        try {
            StringTokenizer strTokenizer = null;
            int count = 0;
            // Upper bound for one group, 0xFFFF = 65535.
            int maxValue = Integer.parseInt("FFFF", 16);
            
            int index = IPAddr.indexOf(":");
            int ndx = IPAddr.lastIndexOf(":");
            
            // A colon at the start or end, or no colon at all, is rejected here.
            if (index == 0 || index == -1 || ndx == (IPAddr.length() - 1)) {
                throw new IPDRException(44, 0,
                      "validateIPv6Addr");
            }
            
            strTokenizer = new StringTokenizer(IPAddr, ":");
            count = strTokenizer.countTokens();
            
            // Exactly eight groups are required. StringTokenizer skips empty tokens, so the "::"
            // shorthand yields fewer than eight and is rejected.
            if (count != 8) {
                throw new IPDRException(44, 0, 
                    "validateIPv6Addr");    
            }
         
            while (strTokenizer.hasMoreTokens()) {
                String token = strTokenizer.nextToken();
                                
                int tokenValue = Integer.parseInt(token, 16);
                
                // Over four digits, as with extra leading zeros, overflow the group's two bytes.
                if (token.length() > 4 || tokenValue > maxValue) {
                    throw new IPDRException(44, 0,
                            "validateIPv6Addr");
                }
            }
          
        }catch(NumberFormatException e) {
            // Non-hex group text is reported as the same error 44 as a malformed layout.
            throw new IPDRException(44, 0, "validateIPv6Addr");
        }
        
    }
}

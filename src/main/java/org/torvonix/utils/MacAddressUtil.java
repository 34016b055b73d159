package org.torvonix.utils;

import java.util.StringTokenizer;

/**
 * This class is used to manipulate MAC addresses.
 */
public class MacAddressUtil {
    
    /**
     * Converts the MAC address String to long
     * @param macAdd is the macAddress as String
     * @return a long representation of the macAdd
     * 
     */
    
    public static long convertToMACLong(String macAdd) 
    throws IPDRException {
     
        if (macAdd == null) {
            throw new IPDRException(16, 0,
                    "convertToMACLong");
        }
        
        validateMACAddress(macAdd);
        
        int hyphenInd = macAdd.indexOf('-');
        
        // Removes every hyphen. For example, "0a-1b-2c-3d-4e-5f" becomes "0a1b2c3d4e5f".
        while(hyphenInd != -1) { // remove the - and convert to long
            String beginPart = macAdd.substring(0, hyphenInd);            
            String endPart = macAdd.substring(hyphenInd + 1);
            macAdd = beginPart + endPart;
            hyphenInd = macAdd.indexOf('-'); 
            
        }
        
        // Six two-digit groups give 12 hex digits, at most 48 bits, which fits in a long. The "0x"
        // prefix makes Long.decode read them as hex.
        macAdd = new StringBuffer("0x").append(macAdd).toString();  
        return Long.decode(macAdd).longValue();
            
    }
       
    /**
     * Converts MAC address long to String
     * @param macAdd is MacAddress as long value
     * @return A String representationof the macAdd.
     * @throws IPDRException
     */
    
    public static String convertToMACString(long macAdd) 
    throws IPDRException {
        
        String macString  = Long.toHexString(macAdd);
       
        int length = macString.length();
              
        // Long.toHexString drops leading zeros, so fewer than 12 digits are padded back to 12, as
        // for a first octet of 00. More than 12 digits, above 48 bits, is rejected.
        if (length > 12) {
            throw new IPDRException(61, 0,
                   "convertToMACString");
                   
        }else if (length < 12) {
            macString = new StringBuffer("000000000000".substring(length)).append(macString).toString();             
        }
        
        int i = 1;
        
        while (i < 6) {
            // Each inserted hyphen shifts later positions right by one, so the cut falls at 3*i -
            // 1: 2, 5, 8, 11, 14. For example, "0a1b2c3d4e5f" becomes "0a-1b-2c-3d-4e-5f".
            int hyphenInd = 2 * i + (i -1);
            String beginPart = macString.substring(0, hyphenInd); 
            String endPart = macString.substring(hyphenInd);
            macString = beginPart + '-' + endPart;
            i++;
        }
       
        return macString;              
    } 
    
       
    /**
     * Validate a MAC address String passed to the method
     * @param macAdd is a String containign the macAddress
     * @return void
     */
    
    public static void validateMACAddress(String macAdd)
    throws IPDRException {
        
        if (macAdd == null) {
            throw new IPDRException(61, 0,
                    "validateMACAddress");
        }
        try {
            
            StringTokenizer strTokenizer = null;
            
            int index = macAdd.indexOf("-");
            int ndx = macAdd.lastIndexOf("-");
           
            // A hyphen at the start or end, or no hyphen at all, is rejected.
            if (index == 0 || index == -1 || ndx == (macAdd.length() - 1)) {
              throw new IPDRException(61, 0,
                     "validateMACAddress");
            }
            
            strTokenizer = new StringTokenizer(macAdd, "-");
            int count = strTokenizer.countTokens();
            
            // Exactly six groups are required, and each must be exactly two hex digits long.
            if (count != 6) {
                throw new IPDRException(61, 0, 
                        "validateMACAddress");
            }
            
            while (strTokenizer.hasMoreTokens()) {
                String token = strTokenizer.nextToken();
                int tokenLength = token.length();
                
                if (tokenLength != 2 || Character.digit(token.charAt(0), 16) < 0
                        || Character.digit(token.charAt(1), 16) < 0) {
                    throw new IPDRException(61, 0,
                            "validateMACAddress");
                }
                
            }     
        } catch(NumberFormatException e) {
            throw new IPDRException(61, 0, "validateMACAddress");
        }
        
     }
        
        
}

package org.torvonix.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Computes UUID as per spec.
 * 
 */

public class UUIDUtil {
  
  public static final short UUID_SIZE = 16;

  /**
   * ORed into the third field, this sets its top four bits to 5 and leaves 12 bits for the clock.
   */
  protected static final short UUID_VERSION = (short) 0x05000;

  /**
   * ORed into the random int, this forces the top three bits of byte 8 on.
   */
  protected static final int UUID_VARIANT = 0xe0000000;

  protected static Random UUID_seed_;

  protected static final short HOSTADDR_SIZE = 4;

  protected static byte[] hostAddrs_;

  static {
    UUID_seed_ = new Random();
    hostAddrs_ = new byte[HOSTADDR_SIZE];
    try {
      InetAddress inet = InetAddress.getLocalHost();
      // getAddress may return more than HOSTADDR_SIZE bytes. getNewUUID copies only the first
      // four.
      hostAddrs_ = inet.getAddress();
    }
    catch (UnknownHostException e) {
      // fall back to random host bytes
      writeInt(hostAddrs_, 0, UUID_seed_.nextInt());
    }
  }

  /**
   * Gets new UUID as per spec (with the exception of 2 bits)
   * 
   * @return new UUID
   */
  public static byte[] getNewUUID() {
    // Layout is 4 + 2 + 2 + 4 + 4 = 16 bytes: clock bits 0..31, clock bits 32..47, version plus
    // clock bits 48..59, random with variant, then host address.
    byte[] newUUID = new byte[UUID_SIZE];
    int ndx = 0;
    long currentTime = System.currentTimeMillis();
    // The int cast keeps the low 32 bits of the millisecond clock.
    int timeLow = (int) (currentTime & 0xFFFFFFFF);
    ndx = writeInt(newUUID, ndx, timeLow);
    short timeMid = (short) ((currentTime >> 32) & 0xFFFF);
    ndx = writeShort(newUUID, ndx, timeMid);
    short timeHighNVersion = (short) (
      UUID_VERSION | ((currentTime >> 48) & 0x0FFF)
    );
    ndx = writeShort(newUUID, ndx, timeHighNVersion);
    int tmpRand = UUID_seed_.nextInt() | UUID_VARIANT;
    ndx = writeInt(newUUID, ndx, tmpRand);
    // Node part is the host IP address.
    for (int i = 0; i < HOSTADDR_SIZE; i++) {
      newUUID[ndx++] = hostAddrs_[i];
    }
    return newUUID;
  }

  public static String toString(byte[] uuid) {
    if (uuid == null) { return null; }
    int size = UUID_SIZE;
    StringBuffer byteStr = new StringBuffer("");
    for (int i = 0; i < size; i++) {
      byte b = uuid[i];
      // Character.forDigit gives lowercase hex. Exactly UUID_SIZE bytes are read, so a shorter
      // array throws.
      byteStr.append(Character.forDigit((b >> 4) & 0x0F, 16));
      byteStr.append(Character.forDigit(b & 0x0F, 16));
      // Dashes after bytes 3, 5, 7 and 9 give the 8-4-4-4-12 grouping.
      if (i == 3 || i == 5 || i == 7 || i == 9) {
        byteStr.append("-");
      }
    }
    return byteStr.toString();
  }

  /**
   * Converts a string representation of UUID into a byte array
   * 
   * @param docId -
   *          String representation of UUID
   * @return byte array representing UUID if a valid string representation of
   *         UUID if provided otherwise IPDRException
   * @throws IPDRException
   */

  public static byte[] convUUIDToByteArray(String docId) throws IPDRException {

    if(docId==null) throw new IPDRException(16,
                                            0,  
                                            "convUUIDToByteArray"); 
    
    StringTokenizer strTokenizer=  new StringTokenizer(docId, "-");

    StringBuffer hexStr = new StringBuffer(docId.length());
    String finalHexStr = null;
    // StringTokenizer skips empty tokens, so doubled dashes are not counted here. The dash
    // position check below rejects them.
    if(strTokenizer.countTokens() != 5) throw new IPDRException(45, 0, "convUUIDToByteArray");

    while(strTokenizer.hasMoreTokens()){
      hexStr.append(strTokenizer.nextToken());
      finalHexStr = hexStr.toString();
    }
    
    int hexStrLength = finalHexStr.length();

    if(hexStrLength != 32) throw new IPDRException(45, 0, "convUUIDToByteArray"); 

    byte[] byteArray = new byte[hexStrLength/2];
    
    //Check whether a valid dash is provided and its occurrence is in a valid position
    int docIdLength = docId.length();
    for(int dashPos=0; dashPos<docIdLength; dashPos++){
      if(docId.charAt(dashPos) == '-'){
        // These are the only dash positions in the 8-4-4-4-12 form.
        if(dashPos != 8 && dashPos != 13 && dashPos != 18 && dashPos != 23) 
          throw new IPDRException(45,
                                  0,
                                  "convUUIDToByteArray");          
      }
    }
    
    //validate whether a valid hex string is passed
    for(int position=0; position<hexStrLength; position++){
      int asciiValue = finalHexStr.charAt(position);
      // ASCII ranges 48..57, 65..70 and 97..102 accept 0-9, A-F and a-f.
      if(asciiValue < 48 
         || (asciiValue > 57 && asciiValue < 65)
         || (asciiValue > 70 && asciiValue < 97)
         || asciiValue > 102) 
        throw new IPDRException(45,
                                0,
                                "convUUIDToByteArray");          
    }
  
    for(int index=0; index<hexStrLength; index+=2){
      String firstSubStr = finalHexStr.substring(index, index+1);
      String secondSubStr = finalHexStr.substring(index+1, index+2);
      // Each digit pair is built as high * 16 + low. For example "ff" is 255, which byteValue
      // stores as -1.
      byteArray[index/2] = new Integer(Byte.parseByte(firstSubStr, 
                                                      16)*16+Byte.parseByte(secondSubStr, 16)).byteValue();
    }

    return byteArray;
  }

  /**
   * Writes value big-endian as 4 bytes into buf, beginning at start.
   * 
   * @param buf
   * @param start
   * @param value
   * @return next index after the last int of 4 bytes from value
   */
  public static int writeInt(byte[] buf, int start, int value) {
    // 0x01020304 is written as {1, 2, 3, 4}. buf needs at least start + 4 elements.
    buf[start++] = (byte) ((value >>> 24) & 0xFF);
    buf[start++] = (byte) ((value >>> 16) & 0xFF);
    buf[start++] = (byte) ((value >>> 8) & 0xFF);
    buf[start++] = (byte) ((value >>> 0) & 0xFF);
    return start;
  }

  /**
   * Writes value big-endian as 2 bytes into buf, beginning at start.
   * 
   * @param buf
   * @param start
   * @param value
   * @return next index after the last short of 2 bytes from value
   */
  public static int writeShort(byte[] buf, int start, short value) {
    // buf needs at least start + 2 elements, and the return value is start + 2.
    buf[start++] = (byte) ((value >>> 8) & 0xFF);
    buf[start++] = (byte) ((value >>> 0) & 0xFF);
    return start;
  }

  public static void main(String[] args) {
    byte[] c = getNewUUID();
    String s = toString(c);
    System.out.println("UUID : " + s);
  }
}

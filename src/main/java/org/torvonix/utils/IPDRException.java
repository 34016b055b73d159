package org.torvonix.utils;

/**
 * Checked exception of the IPDR library. It carries a numbered error code, whose text
 * getMessage(code) gives, and the name of the method where the error was found.
 */
public class IPDRException extends Exception
{
	///////////////////////////
	//// Data Members ////////
	/////////////////////////
	protected int code_;
	protected String location_;

	///////////////////////////
	////  Constructor(s)  ////
	/////////////////////////
	/**
	 * @param code the error code, one of those getMessage knows
	 * @param x unused; every caller passes 0
	 * @param location the method where the error was found
	 */
	public IPDRException(int code, int x, String location)
	{
		// The message is the code's text plus the location: code 62 in "convIPAddrToByteArray"
		// gives "Invalid IPv4 address : convIPAddrToByteArray".
		super(getMessage(code) + " : " + location);
		code_ = code;
		location_ = location;
	}//end of constructor

	///////////////////////////
	//// Get/Set Methods ////
	/////////////////////////
	public int getCode(){ return code_; }
	public String getLocation(){ return location_; }

	/**
	 * Returns the text of an error code. ErrorMessage uses the same table.
	 */
	public static String getMessage(int code)
	{
		// A code without a case here reads as "Unknown error " plus the code, both in this
		// exception and in ErrorMessage. A new code therefore needs its text added here.
		switch (code)
		{
			case 2:  return "No IPDR element found in the schemas";
			case 5:  return "Number of values does not match the attributes of the record";
			case 7:  return "File cannot be read or written";
			case 16: return "Null parameter";
			case 21: return "Mandatory attribute missing";
			case 27: return "Schema could not be read or no base schema found";
			case 28: return "Mandatory attribute listed among the optional attributes";
			case 29: return "Attribute not in the schema";
			case 30: return "Attribute type does not match the schema";
			case 32: return "Attributes not in schema order";
			case 33: return "Type cannot be created or array length differs from the schema";
			case 35: return "Invalid date-time";
			case 43: return "Unknown document type";
			case 44: return "Invalid IPv6 address";
			case 45: return "Invalid UUID";
			case 55: return "Namespace prefix not declared";
			case 58: return "Array longer than its maximum length";
			case 59: return "Number of composite values differs from its type";
			case 61: return "Invalid MAC address";
			case 62: return "Invalid IPv4 address";
			default: return "Unknown error " + code;
		}
	}

}//end of class IPDRException

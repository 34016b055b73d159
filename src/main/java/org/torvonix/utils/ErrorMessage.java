package org.torvonix.utils;

/**
 * An error that is recorded, not thrown: Descriptor and SchemaUtil add these to
 * IPDRDocWriter.errorList_. The texts are those of IPDRException.
 */
public class ErrorMessage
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
	 * @param code the error code, one of those IPDRException.getMessage knows
	 * @param x unused; every caller passes 0
	 * @param location where the error was found
	 */
	public ErrorMessage(int code, int x, String location)
	{
		// The second argument is dropped; only the code and location are kept.
		code_ = code;
		location_ = location;
	}//end of constructor

	///////////////////////////
	//// Get/Set Methods ////
	/////////////////////////
	public int getCode(){ return code_; }
	public String getLocation(){ return location_; }

	/**
	 * This uses the same table as IPDRException: an unknown code gives "Unknown error " and the
	 * code, e.g. "Unknown error 99".
	 */
	public static String getMessage(int code)
	{
		return IPDRException.getMessage(code);
	}

}//end of class ErrorMessage

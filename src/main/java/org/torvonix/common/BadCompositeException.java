package org.torvonix.common;

/**
 * Checked exception thrown when composite values or composite type definitions fail validation.
 */
public class BadCompositeException extends Exception
{
	///////////////////////////
	////  Constructor(s)  ////
	/////////////////////////
	public BadCompositeException(String s)
	{
		super(s);
		
	}//end of constructores

}//end of class BadCompositeException

package org.torvonix.common;

/**
 * Simple type codes run from 0x21 to 0x2D. ARRAY and STRUCTURE are single high bits, so they never
 * collide with those codes. STRUCTURE is negative as an int.
 */
public interface AttributeType 
{
	/////////////////
	//Constants either for Simple Type (matching to schemaElement list) or codes for composite
	/////////////////
	public static final int INTEGER				= 0x21;
	public static final int UNSIGNED_INTEGER	= 0x22;
	public static final int LONG				= 0x23;
	public static final int UNSIGNED_LONG		= 0x24;
	public static final int FLOAT				= 0x25;
	public static final int DOUBLE				= 0x26;
	public static final int HEXADECIMAL_BINARY	= 0x27;
	public static final int STRING				= 0x28;
	public static final int BOOLEAN				= 0x29;
	public static final int BYTE				= 0x2A;
	public static final int UNSIGNED_BYTE		= 0x2B;
	public static final int SHORT				= 0x2C;
	public static final int UNSIGNED_SHORT		= 0x2D;
	
	/**
	 *	0x40000000 : for array
	 */	
	public static final int ARRAY				= 0x40000000;	
	/**
	 *	0x80000000 : for structure
	 */		
	public static final int STRUCTURE			= 0x80000000;
}//interface AttributeType

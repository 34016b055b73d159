package org.torvonix.common;

/**
 * Describes a single value of one of the IPDR base types. Instances are made through the
 * create...SimpleType factories, one for each type code.
 */
public class SimpleType extends OpenType
{
	///////////////////////////
	//// Data Members ////////
	/////////////////////////

	protected char typeCode_;

	//////////////////////////
	//// Constructor(s)/////
	////////////////////////

	/**
	 * Constructor -- the derived type of a new simple type is its code as a one-character string,
	 * which Descriptor and SchemaUtil read as "no named derived type".
	 */
	protected SimpleType(String name, String description, char typeCode)
	{
		name_ = name;
		description_ = description;
		typeCode_ = typeCode;
		// Until setDerivedType is called, the derived type is the code itself: 'X' gives "X".
		// setDerivedType replaces it with a name such as "dateTime" and leaves the code as it was.
		derivedType_ = String.valueOf(typeCode);
	}//end of constructor

	///////////////////////////
	//// Factories ////
	/////////////////////////
	public static SimpleType createByteSimpleType(String name, String description){ return new SimpleType(name, description, 'B'); }
	public static SimpleType createUnsignedByteSimpleType(String name, String description){ return new SimpleType(name, description, 'E'); }
	public static SimpleType createShortSimpleType(String name, String description){ return new SimpleType(name, description, 'S'); }
	public static SimpleType createUnsignedShortSimpleType(String name, String description){ return new SimpleType(name, description, 'T'); }
	public static SimpleType createIntegerSimpleType(String name, String description){ return new SimpleType(name, description, 'I'); }
	public static SimpleType createUnsignedIntSimpleType(String name, String description){ return new SimpleType(name, description, 'U'); }
	public static SimpleType createLongSimpleType(String name, String description){ return new SimpleType(name, description, 'J'); }
	public static SimpleType createUnsignedLongSimpleType(String name, String description){ return new SimpleType(name, description, 'K'); }
	public static SimpleType createFloatSimpleType(String name, String description){ return new SimpleType(name, description, 'F'); }
	public static SimpleType createDoubleSimpleType(String name, String description){ return new SimpleType(name, description, 'D'); }
	public static SimpleType createBooleanSimpleType(String name, String description){ return new SimpleType(name, description, 'Z'); }
	public static SimpleType createStringSimpleType(String name, String description){ return new SimpleType(name, description, 'X'); }
	public static SimpleType createHexBinarySimpleType(String name, String description){ return new SimpleType(name, description, 'A'); }

	///////////////////////////
	//// Get/Set Methods ////
	/////////////////////////
	public OpenType getType(){ return this; }
	public char getTypeCode(){ return typeCode_; }

	/**
	 * Yields a human readable representation of this OpenType.
	 */
	public String toString()
	{
		// A type with no named derived type shows the code twice, e.g. type="X" derivedType="X".
		return "<simple name=\""+name_+"\" type=\""+typeCode_+"\" derivedType=\""+derivedType_+"\" />";
	}

}//end of class SimpleType

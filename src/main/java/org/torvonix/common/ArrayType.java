package org.torvonix.common;

/**
 * Represents all the arrays that can be defined in a document
 */
public class ArrayType extends OpenType
{
	///////////////////////////
	//// Data Members ////////
	/////////////////////////

	protected char typeCode_;			//type of the elements in the array
	protected OpenType type_;			//Actual Type of the field in case of 'L' and 'A' 
	protected int maxLength_;			//max. length allowed for the array
									// -1 : unbounded
	//////////////////////////
	//// Constructor(s)/////
	////////////////////////

	/**
	 * Constructor -- creates an ArrayType object for an array with an upper bound of specified length.
	 * A maxLength of -1 means unbounded.
	 */
	public ArrayType(OpenType type, int maxLen)
	{
		// The array takes the element type's name, so an array field is looked up by that name.
		this.name_ = type.getName();
		this.description_ = DESCRIPTION + name_;
		// This holds the element's code, not an array code, so callers tell arrays apart with
		// instanceof ArrayType.
		this.typeCode_ = type.getTypeCode();
		this.type_ = type;
		// The derived type is the element code followed by "ARRAY", so element code 'I' gives
		// "IARRAY".
		derivedType_ = new Character(typeCode_).toString() + ARRAY;
		maxLength_ = maxLen;
	}//end of constructors

	///////////////////////////
	//// Get/Set Methods ////
	/////////////////////////
	public OpenType getType(){ return type_; }
	public char getTypeCode(){ return typeCode_; }
	public int getMaxLength(){ return maxLength_; }

	/**Overrides the method in class OpenType
	 * Returns a description of this array that in XML-like syntax.
	 */
	public String toString()
	{
		String maxLen;
		// Only -1 prints as "unbounded"; any other value, including 0, prints as a number.
		if (getMaxLength() == UNBOUNDED)
			maxLen = "unbounded";
		else maxLen = (new Integer(getMaxLength())).toString();
		
		String retString = "<array maxLength=\""+maxLen+"\">";
		// The element type's own toString supplies the body.
		retString += "\n" + type_;
		retString += "\n</array>";
		return retString;
	}	
	
	///////////////////////////
	////  Local Constants ////
	/////////////////////////
	public static final String DESCRIPTION = "a value of type ";
	public static final String ARRAY = "ARRAY";
	public static final int UNBOUNDED = -1;


	public static void main(String args[])
	{
		OpenType ot = SimpleType.createStringSimpleType("stringArray", "test string1");
		
		System.out.println("creating array type object");
		ArrayType array = new ArrayType(ot, 5);
		System.out.println("array type object created : \n"+array);
		System.out.println("array type : "+array.getType());
		System.out.println("array type code : "+array.getTypeCode());
		System.out.println("array derivedtype code : "+array.getDerivedType());	
	}

}//end of class ArrayType

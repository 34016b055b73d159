package org.torvonix.common;

import java.util.HashMap;

/**
 * This class describes a composite type (list of OpenTypes)
 */
public class CompositeType extends OpenType
{
	///////////////////////////
	//// Data Members ////////
	/////////////////////////
	
	protected OpenType typeList_[];
	protected HashMap typesByName_;
	
	//////////////////////////
	//// Constructor(s)/////
	////////////////////////
	/**
	 * Constructor -- creates a CompositeType instance.
	 * Throws a BadCompositeException if:
	 * <ul>
	 * <li> the name is null;
	 * <li> the types array is null;
	 * <li> two or more types have the same name; or
	 * <li> any type name is null or the empty string.
	 * </ul>
	 */
	public CompositeType(String name, OpenType types[], String desc) throws BadCompositeException
	{
		// Only the name is checked for null; desc may be null.
		if(name == null) throw new BadCompositeException("Service Type cannot be null : Constructor of CompositeType");
		this.name_= name;
		this.description_ = desc;

		typesByName_ = new HashMap();
		// Every composite has derived type "L", which matches getTypeCode.
		derivedType_ = "L";

		if ( types == null ) throw new BadCompositeException("Types Array cannot be null : Constructor of CompositeType");

		int typesLength = types.length;
		typeList_ = new OpenType[typesLength];
		for(int i=0; i<typesLength; i++)
		{
			typeList_[i] = types[i];
			// A null entry in types throws NullPointerException here, not BadCompositeException.
			if (types[i].getName() == null) throw new BadCompositeException("Attribute Name cannot be null : Constructor of CompositeType");
			if (types[i].getName().equals("")) throw new BadCompositeException("Zero length Attribute Name not allowed : Constructor of CompositeType");
			// Names must be unique. The stored index is the field's position in typeList_, and
			// CompositeData uses that same position in its values array.
			if ( typesByName_.get(types[i].getName()) != null) throw new BadCompositeException("Duplicate Attribute names are not allowed :"+types[i].getName());
			typesByName_.put(types[i].getName(), new Integer(i));
		}
	}
	///////////////////////////
	//// Get/Set Methods ////
	/////////////////////////
	public OpenType getType()
	{
		// A composite is its own type, which lets CompositeData cast getType() of an array of
		// composites to CompositeType.
		return this;
	}

	public OpenType[] getTypeList(){ 
		// This returns the internal array, so a caller replacing entries bypasses the name checks
		// and leaves typesByName_ stale.
		return typeList_; 
	}
	
	/**
	 * Gets the index of a field with the specified name.
	 * Returns -1 if the field does not exist.
	 */
	public int getFieldIndex(String fieldName){ 
		// A null or unknown name finds no entry and gives -1.
		Integer result = (Integer)typesByName_.get(fieldName); 
		if (result == null)
		{
			return -1;
		}else{
			return result.intValue();
		}
	}//getFieldIndex()
	
	/**
	 * Returns the OpenType object of the field with the specified name
	 * Returns null if the specified name does not exist
	 */
	public OpenType getFieldType(String fieldName)
	{
		int result = getFieldIndex(fieldName);
		if (result == -1)
		{
			return null;
		}else{
			return typeList_[result];
		}
	}//getFieldType(String fieldName)

	///////////////////////////
	//// Local Constants ////
	/////////////////////////
	public char getTypeCode(){ return 'L'; }



	/**
	 * Yields a human readable representation of this OpenType.
	 */
	public String toString()
	{
		StringBuffer s=new StringBuffer("<composite ");
		s.append("name=\""+getName()+"\" >\n");

		int typeListLength = typeList_.length;
		for(int i = 0;i<typeListLength;i++)
		{
			// Each member prints through its own toString, so nested composites and arrays expand
			// recursively.
			s.append(typeList_[i].toString()+"\n");
		}

		s.append("</composite>");

		return s.toString();
	}


	public static void main(String args[])
	{
		try
		{
			OpenType	t[]      = new OpenType[7];
			t[0] = SimpleType.createHexBinarySimpleType("myIPAddr", "myIPAddr");
			t[1] = SimpleType.createIntegerSimpleType("myIPv4Addr", "myIPv4Addr");
			t[2] = SimpleType.createHexBinarySimpleType("myIPv6Addr", "myIPv6Addr");
			t[3] = SimpleType.createIntegerSimpleType("myDateTime", "myDateTime");
			t[4] = SimpleType.createLongSimpleType("myDateTimeMSec", "myDateTimeMSec");
			t[5] = SimpleType.createLongSimpleType("myDateTimeUSec", "myDateTimeUSec");
			t[6] = SimpleType.createHexBinarySimpleType("myUUID", "myUUID");

			
			CompositeType c  = new CompositeType("myComposite", t,  "test composite");
			
			System.out.println("resulting composite :");
			System.out.println(c.toString());
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}//end of class CompositeType

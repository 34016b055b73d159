package org.torvonix.common;

import org.torvonix.utils.IPDRException;

/**
 * This object holds the data that corresponds to a composite
 * However, the data is not created based on the incoming XML document but is populated by the user.
 */
public class CompositeData
{
	///////////////////////////
	//// Data Members ////////
	/////////////////////////
	protected CompositeType type_;
	protected Object fields_[];
	
	///////////////////////////
	//// Constructors    ////
	/////////////////////////

	/**
	 * Constructor -- creates the CompositeData instance.
	 */
	public CompositeData(Object fields[], CompositeType type) throws BadCompositeException, IPDRException
	{
		// type_ is set before any check, so a null type fails with a NullPointerException at
		// getTypeList, not a BadCompositeException.
		type_ = type;
		if(fields == null) throw new BadCompositeException("Fields Array cannot be null : Constructor of CompositeData");
		// Values are copied into a new array, so later changes to the caller's array do not reach
		// this object. The element objects themselves are shared.
		fields_ = new Object[fields.length];
		
		OpenType[] types = type.getTypeList();
		int typesLength = types.length;
		// One value per declared field is required, matched by position.
		if ( typesLength != fields.length ) throw new BadCompositeException("fields array different size than type array");
		for ( int i=0; i < typesLength; i++)
		{
			// Each value is validated before it is stored, so a bad value aborts construction
			// entirely.
			assertObject(types[i], fields[i]);
			fields_[i] = fields[i];
		}//end of for
		
	}//end of Constructor


	
	/**
	 * Function to remove some boilerplate validation code from constructor.
	 * Asserts that object and OpenType are compatible.
	 */
	protected void assertObject(OpenType type, Object obj) throws BadCompositeException, IPDRException
	{
		if(type instanceof ArrayType)
		{
			// An array value must be an Object[] or a subtype such as Integer[]. A primitive array
			// like int[] throws ClassCastException here.
			Object objArr[] = (Object[])obj;
			ArrayType aType = (ArrayType)type;
			// A null array passes unchecked. Only a bounded array has its length checked, and
			// exceeding maxLength raises error code 58.
			if(objArr != null && aType.getMaxLength() != ArrayType.UNBOUNDED)
			{
				if(objArr.length > aType.getMaxLength())
					throw new IPDRException(58, 0, "assertObject"); 	// array out of bounds
			}
			if (objArr != null)
			{
				for(int i=0 ; i < objArr.length ; i++)
				{					
					// getType on an ArrayType returns the element type, so every element is
					// checked against it.
					assertOpenType(type.getType(), objArr[i]);
				}
			}
		}
		else
			assertOpenType(type, obj);
	}

	protected void assertOpenType(OpenType type, Object obj) throws BadCompositeException, IPDRException
	{
		// Unsigned types require the next wider wrapper: 'E' and 'T' need Integer, 'U' and 'K'
		// need Long. A null value fails every instanceof test and is rejected.
		switch (type.getTypeCode())
		{
			case 'A'://hexadecimal binary
				if (!(obj instanceof byte[]))
					throw new BadCompositeException("expected a Hexadecimal Binary for field: "+type.getName());
				break;
			case 'B'://byte
				if (!(obj instanceof Byte))
					throw new BadCompositeException("expected a Byte for field: "+type.getName());
				break;
			case 'D'://double
				if (!(obj instanceof Double))
					throw new BadCompositeException("expected a Double for field: "+type.getName());
				break;
			case 'E'://unsigned byte
				if (!(obj instanceof Integer))
					throw new BadCompositeException("expected a Byte for field: "+type.getName());
				break;
			case 'F'://float
				if (!(obj instanceof Float))
					throw new BadCompositeException("expected a Float for field: "+type.getName());
				break;
			case 'I'://integer
				if (!(obj instanceof Integer))
					throw new BadCompositeException("expected an Integer for field: "+type.getName());
				break;
			case 'J'://long
				if (!(obj instanceof Long))
					throw new BadCompositeException("expected a Long for field: "+type.getName());
				break;
			case 'K'://unsigned long
				if (!(obj instanceof Long))
					throw new BadCompositeException("expected a Long for field: "+type.getName());
				break;
			case 'L'://structure
				// A structure value is a plain Object[] that is checked recursively against the
				// member types.
				assertCompositeType(type, obj);
				break;
			case 'S'://short
				if (!(obj instanceof Short))
					throw new BadCompositeException("expected a Short for field: "+type.getName());
				break;
			case 'T'://unsigned short
				if (!(obj instanceof Integer))
					throw new BadCompositeException("expected a Short for field: "+type.getName());
				break;
			case 'U'://unsigned integer
				if (!(obj instanceof Long))
					throw new BadCompositeException("expected an Integer for field: "+type.getName());
				break;
			case 'X'://string
				if (!(obj instanceof String))
					throw new BadCompositeException("expected a String for field: "+type.getName());
				break;
			case 'Z'://boolean
				if (!(obj instanceof Boolean))
					throw new BadCompositeException("expected a Boolean for field: "+type.getName());
				break;
			default: throw new BadCompositeException("unrecognized type code: "+type.getTypeCode());
		}
	}

	protected void assertCompositeType(OpenType type, Object obj) throws BadCompositeException, IPDRException
	{
		CompositeType cType = (CompositeType)type;
		OpenType[] cTypeList = cType.getTypeList();
		int cTypeLength = cTypeList.length;
		Object[] objList = (Object[]) obj;
		int objLength = objList.length;
		// A length mismatch raises error code 59, not a BadCompositeException.
		if(cTypeLength != objLength)
			throw new IPDRException(59, 0, "assertCompositeType"); 	// no. of composite data elements and types do not match
			
		for(int i = 0 ; i< cTypeLength ; i++)
			assertObject(cTypeList[i] ,objList[i]) ;
	}

	///////////////////////////
	//// Get/Set Method  ////
	/////////////////////////
	public CompositeType getType(){ return type_; }
	
	/**Returns the value of field with name specified.
	 * Throws a BadCompositeException if the field does not exist
	 * @return java.lang.Object 
	 */
	public Object getField(String fieldName) throws BadCompositeException
	{
		int result = type_.getFieldIndex(fieldName);
		// getFieldIndex returns -1 for an unknown name.
		if(result == -1)
		{
			throw new BadCompositeException("No such field: "+fieldName);
		}else{
			return fields_[result];			
		}
	}//end of getField(name)

	/**Returns the value of field with position specified.
	 * @return java.lang.Object
	 */	
	public Object getField(int fieldPosition) 
	{
		// There is no bounds check, so an out-of-range position throws
		// ArrayIndexOutOfBoundsException.
		return fields_[fieldPosition];
		
	}//end of getField(position)
	
		
	/**
	 * Sets the value of the field "fieldName" to "obj".
	 * Throws a BadCompositeException if it does not exist, the fieldName index is invalid, or obj
	 * is not an appropriate value.
	 */
	public void setField(String fieldName, Object obj) throws BadCompositeException, IPDRException
	{
		int result = type_.getFieldIndex(fieldName);
		if(result == -1)
		{
			throw new BadCompositeException("No such field: "+fieldName);
		}else{

			// Validation comes before assignment, so a rejected value leaves the old value in
			// place.
			assertObject(type_.getTypeList()[result], obj);
			fields_[result] = obj;
		}

	}//end of setField()



	/**
	 * formatted string for the CompositeData Object
	 */
	public String toString()
	{
		StringBuffer s = new StringBuffer("<composite ");
		s.append("type=\""+type_.getName()+"\" >\n");		
		
		OpenType[]	types =	 type_.getTypeList();		
		int typesLength = types.length;
		
		for(int i = 0;i<typesLength;i++)
		{
			if(types[i] instanceof ArrayType)
			{
				//array of non-composite type
				if(types[i].getTypeCode() != 'L')				
				{
					s.append("<array name=\""+types[i].getName()+"\" ");
					s.append("type = \""+types[i].getType().getType().getName()+"\""+">");
					
					Object objArray[] = (Object [])fields_[i];
					// A null array prints as an empty array element.
					if(objArray != null)
					{
						for(int j=0;j<objArray.length;j++)
						{
							s.append(objArray[j].toString());
							if(j < (objArray.length-1)) s.append(',');								
						}//end of array elements
					}//end of !null
					s.append("</array>\n");												
				}
				else	//array of composite type
				{
					s.append("<array name=\""+types[i].getName()+"\""+">\n");

					Object objArray[] = (Object [])fields_[i];
										
					if(objArray != null)
					{					
						for(int j=0;j<objArray.length;j++)
						{				
							try{
								// Each element is wrapped in a CompositeData so it is printed the
								// same way as a top-level composite. If wrapping fails, the trace
								// is printed and the element is left out, but the separator is
								// still appended.
								s.append(new CompositeData((Object[])objArray[j],(CompositeType)types[i].getType()).toString());	
							}catch(BadCompositeException e)
							{
								e.printStackTrace();
							}catch(IPDRException e)
							{
								e.printStackTrace();								
							}
														
							if(j < (objArray.length-1)) s.append(",\n");								
						}//end of array elements						
					}//end of !null
					s.append("</array>\n");																										
				}							
			}
			else		//not an array
			{
				//non-composite not inside array i.e. :field
				if(types[i].getTypeCode() != 'L')
				{					
					s.append("<field name=\""+types[i].getName()+"\" ");
					s.append("type = \""+types[i].getType().getName()+"\""+">");					
					// a hexadecimal binary field holds a byte[], printed as its hex digits
					s.append(fields_[i] instanceof byte[] ? java.util.HexFormat.of().formatHex((byte[])fields_[i]) : fields_[i].toString());
					s.append("</field>\n");
				}
				else // composite
				{
					try{
						// A nested composite is stored as an Object[] and is wrapped again only
						// for printing.
						s.append(new CompositeData((Object[])fields_[i],(CompositeType)types[i]).toString());	
					}catch(BadCompositeException e)
					{
						e.printStackTrace();
					}catch(IPDRException e)
					{
						e.printStackTrace();								
					}					
				}
		}
	}//end of for types
	
	s.append("</composite>\n");
	return s.toString();
	}//end of toString()



	public static void main(String[] args)
	{
		try{
			// This demo builds eight fields: six scalars, an unbounded integer array at 6 and a
			// nested three-field composite at 7.
			OpenType[] t      = new OpenType[8];
			OpenType[] t2 	  = new OpenType[3];
			
			OpenType	ta	= SimpleType.createIntegerSimpleType("intArray", "integer array");
			ArrayType	array = new ArrayType(ta,ArrayType.UNBOUNDED);
			System.out.println("creating initial OpenType array...");
			t[0] = SimpleType.createStringSimpleType("myByte", "test string1");
			t[1] = SimpleType.createStringSimpleType("myChar", "test string2");
			t[2] = SimpleType.createDoubleSimpleType("myDouble", "test double");
			t[3] = SimpleType.createFloatSimpleType("myFloat", "test float");
			t[4] = SimpleType.createBooleanSimpleType("myBoolean", "test string");
			t[5] = SimpleType.createHexBinarySimpleType("myHexBinary", "test byte array");

			t[6] = array;

			t2[0] = SimpleType.createIntegerSimpleType("myInt", "test integer");
			t2[1] = SimpleType.createUnsignedLongSimpleType("myLong", "test long");
			t2[2] = SimpleType.createStringSimpleType("myShort", "test string");
			
			CompositeType c2 = new CompositeType("myComposite2", t2, "test composite2");

			t[7] = c2;

			System.out.println("creating new Composite type...");
			CompositeType c  = new CompositeType("myComposite", t,  "test composite");
			Object[] o  = new Object[8];
			Object[] o2 = new Object[3];
			System.out.println("creating initial Object array...");
			o[0] = "Hi";
			o[1] = "Hello";
			o[2] = new Double(7777.456565464565);
			o[3] = new Float(1.3333);
			o[4] = new Boolean(false);
			byte br[] = "Example Corp".getBytes();
			o[5] = br;			
			// Integer[] passes the Object[] cast through array covariance, and each element is
			// checked as an integer.
			o[6] = new Integer[] {new Integer(1) , new Integer(2) , new Integer(3)} ;

			o2[0] = new Integer(666);
			// Any Long is accepted for unsigned long, because only the wrapper class is checked
			// and not the sign.
			o2[1] = new Long(-111222333444L);
			o2[2] = "12345";
			o[7] = o2;
			System.out.println("creating new CompositeData...");			
			CompositeData d = new CompositeData(o,c);
			System.out.println("resulting object: ");
			System.out.println(d.toString());
		}catch(BadCompositeException e)
		{
			System.out.println("Caught BadCompositeException: "+e.getMessage());
		}catch(IPDRException e)
		{
			System.out.println("Error : '"+IPDRException.getMessage(e.getCode())+"' in method '"+e.getLocation()+"'.");
		}
	}

}//end of class CompositeData

package org.torvonix.common;

/**
 * One element read from an IPDR schema: its name, type code, derived type and occurrence bounds.
 * Descriptor turns a list of these into OpenTypes.
 */
public class DescriptorElement
{
	///////////////////////////
	//// Data Members ////////
	/////////////////////////

	protected String name_;				//prefix:localName
	protected char type_;				//type code, 'L' for a complex type
	protected String derivedType_;		//the code as a one-character string, or a named derived type
	/**
	 * Both default to 1, as XML Schema does for an element without minOccurs or maxOccurs.
	 */
	protected int minOccurs_ = 1;
	protected int maxOccurs_ = 1;		//-1 : unbounded, as ArrayType.UNBOUNDED

	///////////////////////////
	//// Get/Set Methods ////
	/////////////////////////
	public String getName(){ return name_; }
	public void setName(String name){ name_ = name; }
	public char getType(){ return type_; }
	/**
	 * Not checked here; CompositeData.assertOpenType decides which codes are accepted.
	 */
	public void setType(char type){ type_ = type; }
	public String getDerivedType(){ return derivedType_; }
	public void setDerivedType(String derivedType){ derivedType_ = derivedType; }
	public int getMinOccurs(){ return minOccurs_; }
	public void setMinOccurs(int minOccurs){ minOccurs_ = minOccurs; }
	public int getMaxOccurs(){ return maxOccurs_; }
	public void setMaxOccurs(int maxOccurs){ maxOccurs_ = maxOccurs; }

}//end of class DescriptorElement

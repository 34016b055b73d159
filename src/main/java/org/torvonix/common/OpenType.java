package org.torvonix.common;

/**
 * The abstract base of every type that describes a value of an IPDR record:
 * SimpleType, ArrayType and CompositeType.
 */
public abstract class OpenType
{
	///////////////////////////
	//// Data Members ////////
	/////////////////////////

	protected String name_;				//name of the attribute this type describes
	/**
	 * Schema reads this on the value type: Descriptor.OPTIONAL gives minOccurs 0.
	 */
	protected String description_;		//free text, e.g. Descriptor.OPTIONAL or MANDATORY
	protected String derivedType_;		//the type code as a one-character string, or a named
										//derived type such as "dateTimeMsec"

	///////////////////////////
	//// Get/Set Methods ////
	/////////////////////////
	public String getName(){ return name_; }
	public String getDescription(){ return description_; }
	/**
	 * IPDRDocWriter.format picks a value's text by this before the type code, so a named derived
	 * type overrides the code's formatting.
	 */
	public String getDerivedType(){ return derivedType_; }
	public void setDerivedType(String derivedType){ derivedType_ = derivedType; }

	/**
	 * Returns the type that describes a value: the type itself for simple and composite types,
	 * the element type for an array.
	 */
	public abstract OpenType getType();

	/**
	 * Returns the type code, one of the codes that CompositeData.assertOpenType checks.
	 */
	public abstract char getTypeCode();

}//end of class OpenType

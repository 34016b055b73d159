package org.torvonix.common;

/**
 * A class that represents a leaf node in the Schema Document, as SchemaUtil compares it with
 * the data: a name of the form namespaceURI$localName, a type code, a derived type and the
 * occurrence bounds.
 */
public class SchemaElement
{
//////////////////////////
//// Data Members ////////
/////////////////////////

	protected String attribName_;
	protected char attribTypeCode_;
	protected String attribDerivedType_;
	/**
	 * Both bounds start at 1, so an element whose bounds are never set counts as mandatory and
	 * single.
	 */
	protected int minOccurs_ = 1;
	protected int maxOccurs_ = 1;		//-1 : unbounded

/////////////////////////////
//// Get/Set Methods ////////
///////////////////////////
	public String getAttribName(){ return attribName_; }
	public void setAttribName(String attribName){ attribName_ = attribName; }
	public char getAttribTypeCode(){ return attribTypeCode_; }
	public void setAttribTypeCode(char attribTypeCode){ attribTypeCode_ = attribTypeCode; }
	public String getAttribDerivedType(){ return attribDerivedType_; }
	public void setAttribDerivedType(String attribDerivedType){ attribDerivedType_ = attribDerivedType; }
	public int getMinOccurs(){ return minOccurs_; }
	public void setMinOccurs(int minOccurs){ minOccurs_ = minOccurs; }
	public int getMaxOccurs(){ return maxOccurs_; }
	/**
	 * -1 marks unbounded, as the field comment says; maxOccurs is not checked against minOccurs
	 * here.
	 */
	public void setMaxOccurs(int maxOccurs){ maxOccurs_ = maxOccurs; }

}//end of class SchemaElement

package org.torvonix.common;

import java.util.ArrayList;

/**
 * A class that represents Composite Nodes in the Schema Document.
 * <br>It is the composition of SchemaElements and is itself a SchemaElement
 *
 */
public class CompositeSchemaElement extends SchemaElement 
{
//////////////////////////
//// Data Members ////////
/////////////////////////
	
	protected ArrayList listSchemaElement_;
	
/////////////////////////////
//// Constructor(s) ////////
///////////////////////////
	public CompositeSchemaElement()
	{
		super();
		// Child elements are kept in insertion order. Duplicates and nulls are not rejected.
		listSchemaElement_ = new ArrayList();
	}//end of Constructor
	
/////////////////////////////
//// Methods  ////////
///////////////////////////
	
	public boolean addSchemaElement(SchemaElement attr)
	{
		return (listSchemaElement_.add(attr));
	}//	end of addSchemaElement(SchemaElement attr);
	
	public ArrayList getListSchemaElements()
	{
		// This returns the live list, so changes made by a caller alter this composite's children.
		return listSchemaElement_;
	}

}//end of class CompositeSchemaElement

/*
 * Groups DescriptorElements as one DescriptorElement, keeping child elements in the order they
 * were added.
 */
package org.torvonix.common;

import java.util.ArrayList;

public class CompositeDescriptorElement extends DescriptorElement 
{
	protected ArrayList listDescriptorElement_;
	
	
	public CompositeDescriptorElement()
	{
		super();
		listDescriptorElement_ = new ArrayList();
	}
	
	
	public boolean addDescriptorElement(DescriptorElement descriptorElement)
	{
		// ArrayList.add always returns true, and it accepts duplicates and nulls.
		return (listDescriptorElement_.add(descriptorElement));
	}//	end of addDescriptorElement(DescriptorElement descriptorElement);
	
	public ArrayList getListDescriptorElements()
	{
		// Hands out the live internal list, so callers' edits change this element.
		return listDescriptorElement_;
	}

}//end of class CompositeDescriptorElement

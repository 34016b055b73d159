package org.torvonix.common;

import java.util.ArrayList;

import org.xml.sax.helpers.DefaultHandler;

// SKELETON: to be written (issue 3)
public class DescriptorContentHandler extends DefaultHandler
{
	public void setBaseSchemaFlag(boolean baseSchema){ }
	public ArrayList getParsedElements(){ return null; }
	public ArrayList getSchemaLocation(){ return new ArrayList(); }
	public String getServiceType(){ return null; }
	public String getNameSpaceURI(){ return null; }
	public String getSchemaVersion(){ return null; }
	public void setSchemaVersion(String version){ }
}

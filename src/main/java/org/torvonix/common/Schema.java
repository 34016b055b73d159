package org.torvonix.common;

import java.io.IOException;

import org.torvonix.utils.IPDRException;
import org.xml.sax.SAXException;

// SKELETON: to be written (issue 5)
public class Schema
{
	public boolean settlementDoc_ = false;

	public void setSchemaData(NameSpaceInfo[] otherNameSpaces, String[] serviceDefinitionURIs, String defaultNameSpaceURI)
		throws IPDRException, SAXException, IOException, BadCompositeException { }
	public CompositeSchemaElement getIPDRBaseElement(){ return null; }
	public NameSpaceInfo[] getOtherNameSpaces(){ return null; }
	public String getDefaultNameSpaceURI(){ return null; }
	public String getSchemaVersion(){ return null; }
}

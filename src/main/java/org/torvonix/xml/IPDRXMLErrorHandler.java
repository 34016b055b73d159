package org.torvonix.xml;

import org.torvonix.ftp.Debug;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The SAX error handler of the IPDR parsers: errors and fatal errors stop the parse, a warning
 * is logged and the parse goes on.
 */
public class IPDRXMLErrorHandler implements ErrorHandler
{
	public void warning(SAXParseException e)
	{
		Debug.write(Debug.INFO, "XML warning at line "+e.getLineNumber()+" : "+e.getMessage());
	}

	public void error(SAXParseException e) throws SAXException
	{
		// Rethrowing makes a recoverable error stop the parse just like a fatal one;
		// CapabilityFile then reports it as IPDR_INVALID_XML.
		throw e;
	}

	public void fatalError(SAXParseException e) throws SAXException
	{
		throw e;
	}

}//end of class IPDRXMLErrorHandler

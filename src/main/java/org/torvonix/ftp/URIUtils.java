package org.torvonix.ftp;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Turns the locations the programs are given, URLs or plain paths, into URLs.
 */
public class URIUtils
{
	/**
	 * Gets the URL of a location. A location starting with a scheme of two or more letters
	 * ("file:", "http:", "ftp:") is taken as that URL; anything else, a Windows drive such as
	 * "c:\" included, is a file path, relative to the working directory unless absolute.
	 * @param location URL or path
	 * @return URL
	 * @exception IPDRFTPException IPDR_MALFORMED_URL if the URL is not proper, e.g. an unknown
	 * scheme
	 */
	public static URL getURLFromString(String location) throws IPDRFTPException
	{
		try
		{
			// The + asks for at least two characters before the colon, so "c:\data" is not read as
			// scheme c and falls through to the file path below.
			if (location.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*"))
			{
				return new URL(location);
			}
			return new File(location).toURI().toURL();
		} catch (MalformedURLException mex)
		{
			throw new IPDRFTPException(IPDRFTPException.IPDR_MALFORMED_URL,
					"URIUtils :getURLFromString()", mex);
		}
	}

}//end of class URIUtils

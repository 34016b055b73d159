package org.torvonix.ftp;

import java.net.URL;

// SKELETON: to be written (issue 6)
public class URIUtils
{
	public static URL getURLFromString(String location) throws IPDRFTPException { return null; }
}

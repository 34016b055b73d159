package org.torvonix.ftp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.torvonix.xml.IPDRXMLErrorHandler;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The capability file lists the subscription groups of a producer, in this form:
 * <pre>
 * &lt;CapabilityFile&gt;
 *   &lt;SubscriptionGroup&gt;
 *     &lt;GroupID&gt;G1&lt;/GroupID&gt;
 *     &lt;ControlFileDirectory&gt;ftptest/G1&lt;/ControlFileDirectory&gt;
 *     &lt;ControlFilePrefix&gt;_CF&lt;/ControlFilePrefix&gt;
 *     &lt;ControlFileNamePolicy&gt;000000&lt;/ControlFileNamePolicy&gt;
 *     &lt;ControlFileSuffix&gt;.ctl&lt;/ControlFileSuffix&gt;
 *     &lt;RangeFileName&gt;_range.txt&lt;/RangeFileName&gt;
 *   &lt;/SubscriptionGroup&gt;
 * &lt;/CapabilityFile&gt;
 * </pre>
 * Values are taken trimmed and kept as written; the programs join directory and file names by
 * plain concatenation. Groups keep the order of the file.
 */
public class CapabilityFile
{
	///////////////////////////
	//// Data Members ////////
	/////////////////////////

	/**
	 * The elements of a group, in the order of SubscriptionGroup's constructor. The first five
	 * are required, and a missing or blank one gives IPDR_GROUPID_NULL plus its index, the codes
	 * 2012 to 2016 being in this same order.
	 */
	protected static final String TAGS[] = { "GroupID", "ControlFileDirectory",
			"ControlFilePrefix", "ControlFileNamePolicy", "ControlFileSuffix", "RangeFileName" };

	/**
	 * Keyed by GroupID. A LinkedHashMap keeps insertion order, so getGroupIDs, getAllGroups and
	 * toXML all follow the order of the file.
	 */
	protected LinkedHashMap<String, SubscriptionGroup> groups_ =
			new LinkedHashMap<String, SubscriptionGroup>();

	//////////////////////////
	//// Constructor(s)/////
	////////////////////////
	/**
	 * Reads the capability file at a path or URL.
	 * @param location path or URL of the capability file
	 * @exception IPDRFTPException IPDR_FILE_NOT_FOUND, IPDR_IO_EXCEPTION, IPDR_INVALID_XML,
	 * IPDR_PARSING_ERROR, IPDR_SUBSCRIPTION_EXISTS, or a required element's _NULL code
	 */
	public CapabilityFile(String location) throws IPDRFTPException
	{
		Debug.write(Debug.DEBUG, "CapabilityFile:CapabilityFile(String): Constructor begins");
		String where = "CapabilityFile :CapabilityFile(String)";
		NodeList groupList;
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new IPDRXMLErrorHandler());
			// Going through URIUtils lets both plain paths and URLs work. The error handler throws
			// on parse errors, so a bad document ends here as a SAXException.
			groupList = builder.parse(URIUtils.getURLFromString(location).toString())
					.getElementsByTagName("SubscriptionGroup");
		} catch (FileNotFoundException fex)
		{
			// FileNotFoundException is an IOException, so its catch must come first; otherwise it
			// would be unreachable and would not compile.
			throw new IPDRFTPException(IPDRFTPException.IPDR_FILE_NOT_FOUND, where, fex);
		} catch (IOException iex)
		{
			throw new IPDRFTPException(IPDRFTPException.IPDR_IO_EXCEPTION, where, iex);
		} catch (SAXException sex)
		{
			throw new IPDRFTPException(IPDRFTPException.IPDR_INVALID_XML, where, sex);
		} catch (ParserConfigurationException pex)
		{
			throw new IPDRFTPException(IPDRFTPException.IPDR_PARSING_ERROR, where, pex);
		}
		// A file with no SubscriptionGroup gives no groups and no error.
		for (int i = 0; i < groupList.getLength(); i++)
		{
			Element group = (Element) groupList.item(i);
			String values[] = new String[TAGS.length];
			for (int k = 0; k < TAGS.length; k++)
			{
				// This searches all descendants of the group; if a tag appears twice, only the
				// first one counts.
				NodeList found = group.getElementsByTagName(TAGS[k]);
				if (found.getLength() > 0)
				{
					values[k] = found.item(0).getTextContent().trim();
				}
				// Only the first five are required, so a missing RangeFileName stays null. A blank
				// ControlFilePrefix, k = 2, gives IPDR_GROUPID_NULL + 2.
				if ((k < 5) && ((values[k] == null) || values[k].equals("")))
				{
					throw new IPDRFTPException(IPDRFTPException.IPDR_GROUPID_NULL + k, where,
							new Exception(TAGS[k] + " missing in subscription group " + (i + 1) + "."));
				}
			}
			// The check comes before put, so a repeated ID fails instead of replacing the earlier
			// group.
			if (groups_.containsKey(values[0]))
			{
				throw new IPDRFTPException(IPDRFTPException.IPDR_SUBSCRIPTION_EXISTS, where,
						new Exception("Group ID " + values[0] + " is used twice."));
			}
			groups_.put(values[0], new SubscriptionGroup(values[0], values[1], values[2],
					values[3], values[4], values[5]));
		}
		Debug.write(Debug.DEBUG, "CapabilityFile:CapabilityFile(String): Constructor ends");
	}

	///////////////////////////
	//// Get Methods ////////
	/////////////////////////
	/**
	 * Gets the capability file as XML, in the form the constructor reads.
	 */
	public String toXML()
	{
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?>\n<CapabilityFile>\n");
		for (SubscriptionGroup group : groups_.values())
		{
			String values[] = { group.getGroupID(), group.getControlFileDirectory(),
					group.getControlFilePrefix(), group.getControlFileNamePolicy(),
					group.getControlFileSuffix(), group.getRangeFileName() };
			xml.append("\t<SubscriptionGroup>\n");
			for (int k = 0; k < TAGS.length; k++)
			{
				// Only RangeFileName can be null here, and leaving it out reads back as null
				// again.
				if (values[k] != null)
				{
					// & is replaced first, so the & of an added &lt; is not turned into &amp;lt;.
					xml.append("\t\t<" + TAGS[k] + ">" + values[k].replace("&", "&amp;")
							.replace("<", "&lt;") + "</" + TAGS[k] + ">\n");
				}
			}
			xml.append("\t</SubscriptionGroup>\n");
		}
		return xml.append("</CapabilityFile>\n").toString();
	}

	/**
	 * Gets the group IDs in the order of the file.
	 */
	public String[] getGroupIDs()
	{
		return groups_.keySet().toArray(new String[0]);
	}

	/**
	 * Gets a copy of the group with this ID.
	 * @exception IPDRFTPException IPDR_SUBSCRIPTION_NOT_FOUND for an unknown ID
	 */
	public SubscriptionGroup getGroup(String groupID) throws IPDRFTPException
	{
		SubscriptionGroup group = groups_.get(groupID);
		if (group == null)
		{
			throw new IPDRFTPException(IPDRFTPException.IPDR_SUBSCRIPTION_NOT_FOUND,
					"CapabilityFile :getGroup()", new Exception("No group " + groupID + "."));
		}
		// This returns a copy, so a caller's changes, such as a local directory, never reach the
		// held group.
		return group.copy();
	}

	/**
	 * Gets copies of all groups, in the order of the file.
	 */
	public SubscriptionGroup[] getAllGroups()
	{
		SubscriptionGroup all[] = new SubscriptionGroup[groups_.size()];
		int i = 0;
		for (SubscriptionGroup group : groups_.values())
		{
			all[i++] = group.copy();
		}
		return all;
	}

}//end of class CapabilityFile

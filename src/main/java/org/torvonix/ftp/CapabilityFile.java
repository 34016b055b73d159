package org.torvonix.ftp;

// SKELETON: to be written (issue 6)
public class CapabilityFile
{
	public CapabilityFile(String location) throws IPDRFTPException { }
	public String toXML(){ return null; }
	public String[] getGroupIDs(){ return null; }
	public SubscriptionGroup getGroup(String groupID) throws IPDRFTPException { return null; }
	public SubscriptionGroup[] getAllGroups(){ return null; }
}

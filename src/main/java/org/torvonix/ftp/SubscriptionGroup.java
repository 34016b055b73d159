package org.torvonix.ftp;

// SKELETON: to be written (issue 6)
public class SubscriptionGroup
{
	public String getGroupID(){ return null; }
	public String getControlFileDirectory(){ return null; }
	public String getControlFilePrefix(){ return null; }
	public String getControlFileNamePolicy(){ return null; }
	public String getControlFileSuffix(){ return null; }
	public String getRangeFileName(){ return null; }
	public String getSequenceBasedOnPolicy(long seq){ return null; }
	public String getControlFileName(long seq){ return null; }
	public long getMaxSequenceNumber(){ return 0; }
	public long incrementSequence(long seq){ return 0; }
	public void setControlFileLocalDirectory(String dir){ }
	public String getControlFileLocalDirectory() throws IPDRFTPException { return null; }
}

package org.torvonix.ftp;

/**
 * One subscription group of a capability file: where its control files live, how they are
 * named and which range file records their sequence numbers. A control file name is prefix,
 * sequence number as the name policy renders it, and suffix; policy "000000" gives six digits,
 * zero-padded, so prefix "CF", sequence 42 and suffix ".ctl" give "CF000042.ctl".
 */
public class SubscriptionGroup
{
	///////////////////////////
	//// Data Members ////////
	/////////////////////////

	protected String groupID_;
	protected String controlFileDirectory_;
	protected String controlFilePrefix_;
	protected String controlFileNamePolicy_;
	protected String controlFileSuffix_;
	protected String rangeFileName_;

	/**
	 * Where a producer writes the group's files; set by the producer, never read from the
	 * capability file. Kept as given, since the programs join it to file names by plain
	 * concatenation.
	 */
	protected String controlFileLocalDirectory_;

	//////////////////////////
	//// Constructor(s)/////
	////////////////////////
	/**
	 * Creates a group from its settings. CapabilityFile checks them before it calls this.
	 */
	SubscriptionGroup(String groupID, String controlFileDirectory, String controlFilePrefix,
			String controlFileNamePolicy, String controlFileSuffix, String rangeFileName)
	{
		// Package-private: groups come either from CapabilityFile, which checks the values, or
		// from copy.
		groupID_ = groupID;
		controlFileDirectory_ = controlFileDirectory;
		controlFilePrefix_ = controlFilePrefix;
		controlFileNamePolicy_ = controlFileNamePolicy;
		controlFileSuffix_ = controlFileSuffix;
		rangeFileName_ = rangeFileName;
	}

	///////////////////////////
	//// Get/Set Methods ////
	/////////////////////////
	public String getGroupID(){ return groupID_; }
	public String getControlFileDirectory(){ return controlFileDirectory_; }
	public String getControlFilePrefix(){ return controlFilePrefix_; }
	public String getControlFileNamePolicy(){ return controlFileNamePolicy_; }
	public String getControlFileSuffix(){ return controlFileSuffix_; }
	public String getRangeFileName(){ return rangeFileName_; }

	public void setControlFileLocalDirectory(String dir){ controlFileLocalDirectory_ = dir; }

	/**
	 * Gets the directory set by setControlFileLocalDirectory.
	 * @exception IPDRFTPException IPDR_LOCAL_DIRECTORY_NOT_FOUND if none has been set
	 */
	public String getControlFileLocalDirectory() throws IPDRFTPException
	{
		if (controlFileLocalDirectory_ == null)
		{
			throw new IPDRFTPException(IPDRFTPException.IPDR_LOCAL_DIRECTORY_NOT_FOUND,
					"SubscriptionGroup :getControlFileLocalDirectory()", new Exception("No local "
							+ "directory set for group " + groupID_ + "."));
		}
		return controlFileLocalDirectory_;
	}

	///////////////////////////
	//// Sequence Numbers ////
	/////////////////////////
	/**
	 * Renders a sequence number as the name policy says: padded with zeros to the policy's
	 * width, e.g. 42 under "000000" gives "000042". A longer number is not cut.
	 */
	public String getSequenceBasedOnPolicy(long seq)
	{
		String digits = String.valueOf(seq);
		// The policy's own leading characters fill the gap. "000000" and 42 give substring(2) +
		// "42" = "000042". 1234567 gives substring(6), which is empty, so the number is not cut.
		return controlFileNamePolicy_.substring(Math.min(digits.length(),
				controlFileNamePolicy_.length())) + digits;
	}

	/**
	 * Gets the name of the control file with this sequence number: prefix, number, suffix.
	 */
	public String getControlFileName(long seq)
	{
		return controlFilePrefix_ + getSequenceBasedOnPolicy(seq) + controlFileSuffix_;
	}

	/**
	 * Gets the largest number the policy renders, all nines of its width: 99 for "00".
	 */
	public long getMaxSequenceNumber()
	{
		// Policy "00" gives 99. A policy longer than 18 characters gives nines past long's range,
		// and parseLong throws NumberFormatException. CapabilityFile keeps a blank policy out.
		return Long.parseLong("9".repeat(controlFileNamePolicy_.length()));
	}

	/**
	 * Gets the sequence number after seq; after the maximum it wraps to 0.
	 */
	public long incrementSequence(long seq)
	{
		// This uses >=, so a number already past the maximum also wraps: under "00", 98 gives 99,
		// 99 gives 0 and 150 gives 0.
		return (seq >= getMaxSequenceNumber()) ? 0 : seq + 1;
	}

	/**
	 * Gets a copy with the same settings, so that a caller's changes stay its own.
	 */
	SubscriptionGroup copy()
	{
		// The local directory is not copied, so a copy needs setControlFileLocalDirectory again
		// before its getter works.
		return new SubscriptionGroup(groupID_, controlFileDirectory_, controlFilePrefix_,
				controlFileNamePolicy_, controlFileSuffix_, rangeFileName_);
	}

}//end of class SubscriptionGroup

/*
 * Walks every subscription group of a capability file and logs the document names found in the
 * control files its range file covers. main takes the capability file URL, saves and logs the XML,
 * and logs each group's control-file settings. It then reads each group's range file and sends
 * every sequence number from first to last to readIPDRDoc, wrapping through the group's maximum
 * back to zero when last is below first. Both range numbers are checked for null before anything
 * is parsed, and any exception ends processing of later groups.
 */
package org.torvonix.ftp.test;

import java.net.URL;

import org.torvonix.ftp.CapabilityFile;
import org.torvonix.ftp.ControlFile;
import org.torvonix.ftp.Debug;
import org.torvonix.ftp.IPDRFTPException;
import org.torvonix.ftp.RangeFile;
import org.torvonix.ftp.SubscriptionGroup;
import org.torvonix.ftp.URIUtils;

/**
 * Consumer test driver like ConsumerTest6.
 */
public class ConsumerTest7
{
	public static void main (String [] args)
	{
		int logLevels [] = {Debug.INFO, Debug.DEBUG, Debug.ERROR};
		Debug.logLevel(logLevels);
		
		String capabilityFileXML = null;
		// Any argument count other than one exits with status 1 before any file is touched.
		if (args.length != 1)
		{
			Debug.write(Debug.ERROR,"Wrong number of arguments. Specify the CapabilityFile URL.");
			System.exit(1);
		}
		else
		{
			capabilityFileXML = args[0]; 
		}
		try
		{
			
			CapabilityFile cap = new CapabilityFile(capabilityFileXML);
			String capabilityXML = cap.toXML();
			// The capability XML is also written to a fixed Windows path.
			java.io.FileOutputStream out = new java.io.FileOutputStream("c:\\IPDR.xml");
			out.write(capabilityXML.getBytes());
			out.close();
			Debug.write(Debug.INFO,"This is the generated XML file "+capabilityXML);
			String[] groupID = cap.getGroupIDs();
			SubscriptionGroup subsGroup[] = new SubscriptionGroup[groupID.length];

			for (int index = 0; index < subsGroup.length; index ++)
			{
				subsGroup[index] = cap.getGroup(groupID[index]);
				Debug.write(Debug.INFO,"Group ID "+subsGroup[index].getGroupID());
				Debug.write(Debug.INFO,"Control File Directory "+subsGroup[index].getControlFileDirectory());
				Debug.write(Debug.INFO,"ControlFile Prefix "+subsGroup[index].getControlFilePrefix());
				Debug.write(Debug.INFO,"Control File Name Policy "+subsGroup[index].getControlFileNamePolicy());
				Debug.write(Debug.INFO,"Control File suffix "+subsGroup[index].getControlFileSuffix());
			}
			// The per-ID array above is only logged; the loop below uses the groups returned here
			// instead.
			subsGroup = cap.getAllGroups();
	
            for (int i  = 0; i< subsGroup.length; i ++)
            {

				String rangeFileName = subsGroup[i].getRangeFileName();
				Debug.write(Debug.INFO,"Range file name "+rangeFileName);
				
                // Each group gets its own local directory, ftptest plus its group ID, set before
                // its range file is fetched.
                subsGroup[i].setControlFileLocalDirectory("ftptest/" + subsGroup[i].getGroupID());
                
				// The directory and file name are joined directly, so the directory must carry its
				// trailing separator.
				String rangeFileURL = subsGroup[i].getControlFileDirectory() + rangeFileName;
				Debug.write(Debug.INFO,"Range file URL " + rangeFileURL );
           		URL rangeURL = URIUtils.getURLFromString(rangeFileURL);

				RangeFile range = new RangeFile (rangeURL);
                Debug.write(Debug.INFO,"First sequence number from the Range file: " + range.getFirstSequenceNbr());
								
				String lastSequenceNumberStr = range.getLastSequenceNbr();
				String firstSequenceNumberStr = range.getFirstSequenceNbr();
				// A range file that names no range yet has no control files to read.
				if (firstSequenceNumberStr == null || lastSequenceNumberStr == null) continue;
				long maxNumber = subsGroup[i].getMaxSequenceNumber();

				 // Parsing follows the null check, so a missing bound skips the group; non-numeric
				 // text still throws and ends the run.
				 long lastSeqNbr = Long.parseLong(lastSequenceNumberStr);
				 long indexOfControlFile = Long.parseLong(firstSequenceNumberStr);
					
				ConsumerTest7 cons = new ConsumerTest7();

				// Three cases: first below last reads straight through, last below first wraps,
				// and equal bounds read one file, e.g. first 3, last 3 reads only file 3.
				if (indexOfControlFile < lastSeqNbr)
				{
					for (long ind = indexOfControlFile; ind <= lastSeqNbr; ind++)
						cons.readIPDRDoc(subsGroup[i], ind);
				}	else
				if (lastSeqNbr < indexOfControlFile)
				{
					// Wrapped range: first 98, last 1, maximum 99 reads 98, 99, 0 and 1.
					for (long ind = indexOfControlFile; ind <= maxNumber; ind++)
						cons.readIPDRDoc(subsGroup[i], ind);
					for (long ind = 0; ind <= lastSeqNbr; ind++)
						cons.readIPDRDoc(subsGroup[i], ind);
				}
				else
					cons.readIPDRDoc(subsGroup[i], indexOfControlFile);
                
				
				
				

			}
		}
		catch(IPDRFTPException iex)
		{
			Debug.write(Debug.ERROR,"This is an exception "+ iex+ '\n');
			Debug.write(Debug.ERROR,"Exception code "+ iex.getExceptionCode());
			Debug.write(Debug.ERROR,"Exception message "+ iex.getExceptionMsg(iex.getExceptionCode()));
			Debug.write(Debug.ERROR,"exception occurred "+ iex.getException().getMessage() +'\n');
            iex.printStackTrace();
		}
		catch(Exception e)
		{
            e.printStackTrace();
			Debug.write(Debug.INFO,"exception is "+ e );
		}	
	}

	/**
	 * Names the control file for seqNbr through the group, joins it to the control file directory
	 * to make a URL, and logs each document name at debug level. Exceptions are rethrown as they
	 * are, so main's handlers see them.
	 */
	public void readIPDRDoc (SubscriptionGroup subGroup, long seqNbr) throws Exception
	{
        try
		{
			String controlFileName = subGroup.getControlFileName(seqNbr);
			Debug.write(Debug.INFO,"Control file name "+controlFileName);
			Debug.write(Debug.INFO,"Maximum sequence number for the SubscriptionGroup is " +subGroup.getMaxSequenceNumber());
            String controlFileURL = subGroup.getControlFileDirectory() + controlFileName;
            Debug.write(Debug.INFO,"Control file URL "+controlFileURL);

			java.net.URL ctrlFile = URIUtils.getURLFromString(controlFileURL);
			
			ControlFile ctrl = new ControlFile(ctrlFile);

			// Ends only when isEnd reports true; null names are skipped in the log without
			// stopping the loop.
			while (! ctrl.isEnd())
			{
				String docName = ctrl.getDocName();
				if (docName != null)
				{
					Debug.write(Debug.DEBUG,docName);
				}
			}
			Debug.write(Debug.INFO,"Read from control file"); 
		}
        catch (Exception e)
        {
			throw e;
        }
	}
}

/*
 * Reads the control files named by each subscription group's range file and logs every document
 * name they list. main loads a capability file from a URL, saves and logs its XML, and logs each
 * group's control-file settings. For each group it then fetches the range file from the group's
 * control file directory and passes each sequence number from first to last to readIPDRDoc. When
 * last is below first, the walk runs up to the group's maximum sequence number and continues from
 * zero. Any exception stops the run for all remaining groups.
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

public class ConsumerTest6
{
	public static void main (String [] args)
	{
		int logLevels [] = {Debug.INFO, Debug.DEBUG, Debug.ERROR};
		Debug.logLevel(logLevels);
		
		String capabilityFileXML = null;
		// Exactly one argument, the capability file URL, is required; any other count exits with
		// status 1 before anything is read.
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
			// getBytes uses the platform default charset, so the saved file's encoding depends on
			// the machine.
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
			// The array filled by ID above serves only the logging; reading runs over whatever
			// getAllGroups returns.
			subsGroup = cap.getAllGroups();
	
            for (int i  = 0; i< subsGroup.length; i ++)
            {
				String rangeFileName = subsGroup[i].getRangeFileName();
                Debug.write(Debug.INFO,"Range file name "+rangeFileName);
				
                subsGroup[i].setControlFileLocalDirectory("ftptest/" + subsGroup[i].getGroupID());
                
				// Plain concatenation, so the directory string must already end in a separator for
				// the name to land inside it.
				String rangeFileURL = subsGroup[i].getControlFileDirectory() + rangeFileName;
				Debug.write(Debug.INFO,"Range file URL " + rangeFileURL );
           		URL rangeURL = URIUtils.getURLFromString(rangeFileURL);

				RangeFile range = new RangeFile (rangeURL);
                Debug.write(Debug.INFO,"First sequence number from the Range file: " + range.getFirstSequenceNbr());
                // A range file that names no range yet has no control files to read.
                if (range.getFirstSequenceNbr() == null || range.getLastSequenceNbr() == null) continue;
								
				String lastSequenceNumberStr = range.getLastSequenceNbr();
				// A non-numeric value throws NumberFormatException, which the generic handler in
				// main catches, ending the run.
				long lastSeqNbr = Long.parseLong(lastSequenceNumberStr);
				String firstSequenceNumberStr = range.getFirstSequenceNbr();
				// Example: first 5, last 8 reads control files 5, 6, 7 and 8.
				long indexOfControlFile = Long.parseLong(firstSequenceNumberStr);
				// Used only as the upper bound when the range wraps.
				long maxNumber = subsGroup[i].getMaxSequenceNumber();

					
				ConsumerTest6 cons = new ConsumerTest6();

				if (indexOfControlFile < lastSeqNbr)
				{
					for (long ind = indexOfControlFile; ind <= lastSeqNbr; ind++)
						cons.readIPDRDoc(subsGroup[i], ind);
				}	else
				if (lastSeqNbr < indexOfControlFile)
				{
					// Wrapped range: with first 8, last 2 and maximum 9, control files 8, 9, 0, 1
					// and 2 are read in that order.
					for (long ind = indexOfControlFile; ind <= maxNumber; ind++)
						cons.readIPDRDoc(subsGroup[i], ind);
					for (long ind = 0; ind <= lastSeqNbr; ind++)
							cons.readIPDRDoc(subsGroup[i], ind);
				}
				else
					// With first equal to last it is the only control file read.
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
	 * Builds the control file name from the group's naming for seqNbr and its URL from the control
	 * file directory plus that name, then logs each listed document name at debug level. The catch
	 * only rethrows, so failures reach main unchanged.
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

			// Loops until the control file reports its end; a null name is not logged but does not
			// stop the loop.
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

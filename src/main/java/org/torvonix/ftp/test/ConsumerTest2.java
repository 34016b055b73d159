/*
 * Loads the capability document named by the first argument, saves its XML to a fixed local file
 * and logs each subscription group's control-file settings. For every group it then fetches the
 * range file and reads control files by sequence number, starting from 5 rather than the range's
 * first number. When the range's last number is below the start, the walk wraps through the
 * group's maximum back to 0. One try block covers every group, so the first failure stops the walk
 * for all later groups.
 */
package org.torvonix.ftp.test;

import java.io.FileOutputStream;
import java.net.URL;

import org.torvonix.ftp.CapabilityFile;
import org.torvonix.ftp.ControlFile;
import org.torvonix.ftp.Debug;
import org.torvonix.ftp.IPDRFTPException;
import org.torvonix.ftp.RangeFile;
import org.torvonix.ftp.SubscriptionGroup;
import org.torvonix.ftp.URIUtils;

/**
 * Reads a capability file, lists its subscription groups, then walks each group's control files
 * from the fixed sequence number 5 up to the range file's last.
 */
public class ConsumerTest2 {

	public static void main(String[] args) {
		
		// Every Debug.write call in this class uses one of these three levels.
		int[] logLevels = {Debug.INFO, Debug.DEBUG, Debug.ERROR};
		Debug.logLevel(logLevels);
		String capabilityFileXML = null;
		long controlFileSeq = 0;
		// Any other argument count logs the usage message and exits with status 1.
		if (args.length != 2) {
			Debug.write (Debug.ERROR, "Wrong number of arguments. Specify the CapabilityFile URL.");
			System.exit(1);
		} else {
			capabilityFileXML = args[0];
			// A non-numeric second argument throws NumberFormatException here, which is outside
			// the try block and so is not caught by the handlers below.
			controlFileSeq=Long.parseLong(args[1]);
		}
		try {
			CapabilityFile cap = new CapabilityFile(capabilityFileXML);
            //Print the contents 
            String capabilityXML = cap.toXML();
			
			// Writes the XML bytes in the platform default charset and replaces any file already
			// at this fixed path.
			FileOutputStream f = new FileOutputStream("c:\\IPDR.xml");
			f.write(capabilityXML.getBytes());			
			f.close();
			
			Debug.write (Debug.INFO, "This is the generated XML file "+capabilityXML);
			
			
            //Get all the subscription groups
            String[] groupID = cap.getGroupIDs();
            // Sized from the ID list so each ID gets one slot; this first pass only logs the
            // settings of each group.
            SubscriptionGroup[] subsGroup = new SubscriptionGroup[groupID.length];
            for (int i = 0; i<subsGroup.length;i++) {
            	subsGroup[i] = cap.getGroup(groupID[i]);
            	Debug.write (Debug.INFO, "Group ID "+subsGroup[i].getGroupID());
            	Debug.write (Debug.INFO, "Control File Directory "+subsGroup[i].getControlFileDirectory());
            	Debug.write (Debug.INFO, "ControlFile Prefix "+subsGroup[i].getControlFilePrefix());
             	Debug.write (Debug.INFO, "Control File Name Policy "+subsGroup[i].getControlFileNamePolicy());
            	Debug.write (Debug.INFO, "Control File suffix "+subsGroup[i].getControlFileSuffix());
            }
			
			// Replaces the array with the groups from getAllGroups, and only these are walked
			// below.
			subsGroup = cap.getAllGroups();
            for (int i = 0; i<subsGroup.length;i++) {
            	
            	String rangeFileName = subsGroup[i].getRangeFileName();
            	Debug.write (Debug.INFO,"Range file name "+rangeFileName);
            	// Gives each group its own local directory, ftptest plus the group ID, before any
            	// of its control files is read.
            	subsGroup[i].setControlFileLocalDirectory("ftptest/"+subsGroup[i].getGroupID());
            	// Plain concatenation adds no separator, so the directory value needs its own
            	// trailing slash for the name to land inside it.
            	String rangeFileURL =  subsGroup[i].getControlFileDirectory()+rangeFileName;
            	Debug.write (Debug.INFO,"Range file URL "+rangeFileURL);
            	URL rangeURL = URIUtils.getURLFromString (rangeFileURL);
            	RangeFile range = new RangeFile(rangeURL);
            	Debug.write(Debug.INFO, "First sequence number from the Range file: "+range.getFirstSequenceNbr());
            	// A range file that names no range yet has no control files to read.
            	if (range.getFirstSequenceNbr() == null || range.getLastSequenceNbr() == null) continue;

            	//get all the available control files
            	long lastSeqNbr = Long.parseLong(range.getLastSequenceNbr());
            	long indexOfControlFile = Long.parseLong(range.getFirstSequenceNbr()); 
            	// Used only in the wrap case, as the upper end of the first pass.
            	long maxSeqNbr = subsGroup[i].getMaxSequenceNumber();
            	
            	
            	// The class has no fields, so this instance only serves as the receiver for
            	// readIPDRDoc.
            	ConsumerTest2 consumer = new ConsumerTest2();
            	indexOfControlFile += controlFileSeq;
            	// start from a fixed control file sequence number
            	indexOfControlFile=5;
            	// With start 5 and last 8, this reads 5, 6, 7 and 8, both ends included.
            	if(indexOfControlFile < lastSeqNbr){
                     for(long ind=indexOfControlFile; ind<=lastSeqNbr; ind++){
                    	 consumer.readIPDRDoc(subsGroup[i], ind);
                     }
            	}else{
            		// Wrap case: with start 5, maximum 9 and last 2, this reads 5 through 9 and
            		// then 0, 1 and 2.
            		if(lastSeqNbr < indexOfControlFile){
               		 for(long ind = indexOfControlFile; ind <=maxSeqNbr; ind++){
                         consumer.readIPDRDoc(subsGroup[i], ind);
                     }
               		 for(long ind = 0; ind <= lastSeqNbr; ind++){
                         consumer.readIPDRDoc(subsGroup[i], ind);
                     }
                  }
            		else{
                		// Start equals last, so exactly one control file is read.
                		consumer.readIPDRDoc(subsGroup[i], indexOfControlFile);
            		}
            	}
            }
		}catch (IPDRFTPException iex) {
			// Logs the exception, its code, the message for that code and the message of the
			// wrapped exception.
			Debug.write (Debug.ERROR,"This is an exception "+iex+"\n");
			Debug.write (Debug.ERROR,"Exception code "+iex.getExceptionCode());
			Debug.write (Debug.ERROR,"Exception message "+iex.getExceptionMsg(iex.getExceptionCode()));
			Debug.write (Debug.ERROR,"exception occurred "+iex.getException().getMessage()+"\n");
			iex.printStackTrace();
		  }		
		catch (Exception e) {
			// Any other failure, including one passed up from readIPDRDoc, is printed and logged
			// at INFO, and the remaining groups are skipped.
			e.printStackTrace();
			Debug.write(Debug.INFO, "exception is "+e);

		  }

	}
	
	/**
	 * Builds the URL from the group's control file directory plus the name for this sequence
	 * number, opens it as a ControlFile, and logs each non-null document name at DEBUG until isEnd
	 * reports true.
	 */
	public void readIPDRDoc(SubscriptionGroup subGroup, long index) throws Exception {
		try{
	   		 String controlFileName = subGroup.getControlFileName(index);
	   		 Debug.write(Debug.INFO,"Control file name "+controlFileName);
	   		 Debug.write(Debug.INFO,"Maximum sequence number for the SubscriptionGroup is "+subGroup.getMaxSequenceNumber());
	   		 String controlFileURL = subGroup.getControlFileDirectory()+controlFileName;
	   		 Debug.write(Debug.INFO,"Control file URL "+controlFileURL);
	   		 URL ctrlFile = URIUtils.getURLFromString(controlFileURL);
	   		 ControlFile control = new ControlFile (ctrlFile);
	   		 while (!control.isEnd()) {
				 String docName = control.getDocName();
				 if (docName != null) {
					 Debug.write(Debug.DEBUG,docName);
				 }
				 
	   		 }
	   		 Debug.write(Debug.INFO,"Read from control file");
	   		 
		}catch(Exception e){
			// Rethrows unchanged, so main's handlers decide how the failure is reported.
			throw e;
		}
		
	}
	
	
}

/*
 * Creates ten local control files per subscription group, each listing the same five document
 * names. main loads the capability file named by its only argument and logs each group's settings.
 * For each group it opens the range file from the group's local directory. In every pass it takes
 * the number after the range's last one, stores it back into the range, and creates the control
 * file named for it. It then writes the document list between writeStart and writeEnd.
 */
package org.torvonix.ftp.test;

import java.io.File;

import org.torvonix.ftp.CapabilityFile;
import org.torvonix.ftp.ControlFile;
import org.torvonix.ftp.Debug;
import org.torvonix.ftp.IPDRFTPException;
import org.torvonix.ftp.RangeFile;
import org.torvonix.ftp.SubscriptionGroup;


public class ProducerEndTest4
{
	public static void main (String [] args)
	{
		int logLevels [] = {Debug.INFO, Debug.DEBUG, Debug.ERROR};
		Debug.logLevel(logLevels);
		
		String capabilityFileXML = null;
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
			// Only this array is used below; the one built by ID is just logged.
			subsGroup = cap.getAllGroups();
	
			for (int i  = 0; i< subsGroup.length; i ++)
            {

				String rangeFileName = subsGroup[i].getRangeFileName();
				Debug.write(Debug.INFO,"Range file name "+rangeFileName);

				subsGroup[i].setControlFileLocalDirectory("ftptest/" + subsGroup[i].getGroupID());
			 
				String controlFileLocation = subsGroup[i].getControlFileLocalDirectory();
				String rangeFileLocation = controlFileLocation + rangeFileName;
                // The URL form is only logged; the range file is opened from the local path.
                String rangeFileURL = subsGroup[i].getControlFileDirectory() + rangeFileName;
                Debug.write(Debug.INFO,"Range file location " + rangeFileLocation + "  range file URL " + rangeFileURL );
				RangeFile range = new RangeFile (rangeFileLocation);
                Debug.write(Debug.INFO,"First sequence number from the Range file: " + range.getFirstSequenceNbr());
                				
                for (int j=0; j< 10; j++)
				{
					long lastNbr = 0;
					String nbr = range.getLastSequenceNbr();
					// With no last number yet the first control file is number 0; otherwise
					// incrementSequence gives the next one, so the range's last value drives each
					// pass.
					if (nbr == null)
						lastNbr = 0;
					else
					{
						lastNbr = Long.parseLong(nbr);
						lastNbr = subsGroup[i].incrementSequence(lastNbr);
					}
					String controlFileName = subsGroup[i].getControlFileName(lastNbr);
					Debug.write(Debug.INFO,"Control file name "+controlFileName);

					// Stored before the file is created; the next pass reads the last number from
					// this same range object.
					range.setLastSequenceNbr(subsGroup[i].getSequenceBasedOnPolicy(lastNbr));
					
					String controlFileLocationName = subsGroup[i].getControlFileLocalDirectory() + controlFileName;
				
					File ctrlTest = new File (controlFileLocationName);
					// If the name is already taken, one further sequence number is used and the
					// range updated again; createNewFile returns false rather than throwing if
					// that name is taken too.
					if (!ctrlTest.exists())
						ctrlTest.createNewFile();
					else
					{
						lastNbr = subsGroup[i].incrementSequence(lastNbr);
						controlFileName = subsGroup[i].getControlFileName(lastNbr);
						range.setLastSequenceNbr(subsGroup[i].getSequenceBasedOnPolicy(lastNbr));
						controlFileLocationName = subsGroup[i].getControlFileLocalDirectory() + controlFileName;
						ctrlTest = new File (controlFileLocationName);
						ctrlTest.createNewFile();
					}
					
					ControlFile ctrl = new ControlFile(controlFileLocationName);
					ctrl.writeStart();
					// h runs from 6 to 10, so each control file lists five names, Voip-6.ctl to
					// Voip-10.ctl.
					for (int h = 6; h < 11; h++)
					   ctrl.addDocName("c:/IPDR/Voip-"+h+".ctl");
					ctrl.writeEnd();
					Debug.write(Debug.INFO,"Wrote to control file"); 
				}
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
}

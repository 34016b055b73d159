package org.torvonix.ftp.test;

import java.io.File;

import org.torvonix.ftp.CapabilityFile;
import org.torvonix.ftp.ControlFile;
import org.torvonix.ftp.Debug;
import org.torvonix.ftp.IPDRFTPException;
import org.torvonix.ftp.RangeFile;
import org.torvonix.ftp.SubscriptionGroup;

/**
 * Test IPDR producer: reads a CapabilityFile and writes a series of control
 * files for each subscription group into a local directory.
 */

public class ProducerTest3 {

	 public static void main(String[] args) {

		int[] logLevels = { Debug.INFO, Debug.DEBUG, Debug.ERROR };
		Debug.logLevel(logLevels);
		
		String capabilityFileXML = null;
		if (args.length != 1) {
			Debug.write(Debug.ERROR,"Wrong number of arguments. Specify the CapabilityFile URL.");
			// Exits with status 1 when the argument count is wrong.
			System.exit(1);
		} else {
			capabilityFileXML = args[0];
		}

		try {

			/*
			 * Create a capability File object from an XML file String as
			 * provided in the command line
			 */
			CapabilityFile cap = new CapabilityFile(capabilityFileXML);

			/* Output the initialized CapabilityFile Object as an XML String */
			String capabilityXML = cap.toXML();
			Debug.write(Debug.INFO,"This is the generated XML file " + capabilityXML);

			/*
			 * Iterate through all groupIDs in the initialized CapabilityFile
			 * and print their configuration parameters
			 */
			String[] groupID = cap.getGroupIDs();

			SubscriptionGroup subsGroup[] = new SubscriptionGroup[groupID.length];
			for (int index = 0; index < subsGroup.length; index++) {

				// get a copy of the group from cap
				subsGroup[index] = cap.getGroup(groupID[index]);

				Debug.write(Debug.INFO,"Group ID " + subsGroup[index].getGroupID());
				Debug.write(Debug.INFO,"Control File Directory " + subsGroup[index].getControlFileDirectory());
				Debug.write(Debug.INFO,"ControlFile Prefix " + subsGroup[index].getControlFilePrefix());
				Debug.write(Debug.INFO,"Control File Name Policy " + subsGroup[index].getControlFileNamePolicy());
				Debug.write(Debug.INFO,"Control File suffix " + subsGroup[index].getControlFileSuffix());
			}

			/*
			 * Iterate through the initialized CapabilityFile object to retrieve
			 * the RangeFile and initialize the RangeFile object
			 */

			subsGroup = cap.getAllGroups();

			for (int i = 0; i < subsGroup.length; i++) {

				String rangeFileName = subsGroup[i].getRangeFileName();

				Debug.write(Debug.INFO,"Range file name " + rangeFileName);

				// Each group writes under its own ftptest/<groupID> path relative to the working
				// directory, replacing the directory the group came with.
				subsGroup[i].setControlFileLocalDirectory("ftptest/" + subsGroup[i].getGroupID());

				String controlFileDirectory = subsGroup[i].getControlFileLocalDirectory();

				// No separator is added here, so the range file name is appended directly to
				// whatever the local directory getter returns.
				String rangeFileLocation = controlFileDirectory + rangeFileName;
				String rangeFileURL = subsGroup[i].getControlFileDirectory() + rangeFileName;
				Debug.write(Debug.INFO,"Range file location " + rangeFileLocation + "  range file URL " + rangeFileURL);

				RangeFile range = new RangeFile(rangeFileLocation);

				Debug.write(Debug.INFO,"First sequence number from the Range file: " + range.getFirstSequenceNbr());

				// here the policy should determine the name of the control
				// file.
				// To simplify, throw 7 files in each group into the local
				// directory.
				// provide new file names at each run.

				String controlFileName;
				long lastInt;

				// Seven control files are written per group (j runs 0 through 6), each holding 100
				// document names.
				for (int j = 0; j <= 6; j++) {

					// The last sequence number is read again on every pass, so each file continues
					// from the number stored by the previous pass.
					String last = range.getLastSequenceNbr();

					if (last != null) {
						lastInt = Long.parseLong(last);
						lastInt = subsGroup[i].incrementSequence(lastInt);
					} else {
						// With no last number recorded yet, the first file starts at the range
						// file's first sequence number. If either value is not a decimal long, the
						// NumberFormatException reaches the generic catch and stops all remaining
						// groups.
						lastInt = Long.parseLong(range.getFirstSequenceNbr());
					}

					controlFileName = subsGroup[i].getControlFileName(lastInt);

					Debug.write(Debug.INFO,"Control file name " + controlFileName);
					// add the sequence Nbr.
					range.setLastSequenceNbr(subsGroup[i].getSequenceBasedOnPolicy(lastInt));

					String controlFileLocation = subsGroup[i].getControlFileLocalDirectory() + controlFileName;

					File controlFile = new File(controlFileLocation);

					// create the control file
					if (!controlFile.exists()) {
						controlFile.createNewFile();
					} else {
						// If the name already exists, one more sequence number is skipped. The new
						// name is not checked again, and createNewFile's false result is ignored.
						lastInt = subsGroup[i].incrementSequence(lastInt);

						controlFileName = subsGroup[i].getControlFileName(lastInt);
						range.setLastSequenceNbr(subsGroup[i].getSequenceBasedOnPolicy(lastInt));

						controlFileLocation = subsGroup[i].getControlFileLocalDirectory() + controlFileName;

						controlFile = new File(controlFileLocation);

						controlFile.createNewFile();

					}// enf of else
					// For this control file, write to the file

					ControlFile control = new ControlFile(controlFileLocation);

					// The document names must be added between writeStart and writeEnd.
					control.writeStart();

					int h = 0;
					while (h < 100) {
						// Names Voip-0.ctl through Voip-99.ctl are listed in every file; only the
						// control file names differ.
						control.addDocName("c:/IPDR/Voip-" + h + ".ctl");
						h++;
					}

					control.writeEnd();

					Debug.write(Debug.INFO,"Wrote to control file");

					} // end of j
			
			}// end of i

		}     catch (IPDRFTPException iex) {

			// Each IPDRFTPException is logged at level 2 with its code and message, and then its
			// cause.
			Debug.write(Debug.ERROR,"This is an exception " + iex + "\n");

			Debug.write(Debug.ERROR,"Exception code " + iex.getExceptionCode());

			Debug.write(Debug.ERROR,"Exception message " + iex.getExceptionMsg(iex.getExceptionCode()));

			Debug.write(Debug.ERROR,"exception occurred " + iex.getException().getMessage() + "\n");

			iex.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();			
			Debug.write(Debug.ERROR,"exception is " + e);
		}

	} // end of main
	
}// end of class

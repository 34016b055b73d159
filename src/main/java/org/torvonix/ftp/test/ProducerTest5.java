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

public class ProducerTest5 {

	 public static void main(String[] args) {

		int[] logLevels = { Debug.INFO, Debug.DEBUG, Debug.ERROR };
		Debug.logLevel(logLevels);		

		String capabilityFileXML = null;
		if (args.length != 1) {
			Debug.write(Debug.ERROR,"Wrong number of arguments. Specify the CapabilityFile URL.");
			// Exits with status 1 on a wrong argument count.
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

				// Each group's files go under ftptest/<groupID>, relative to the working
				// directory.
				subsGroup[i].setControlFileLocalDirectory("ftptest/" + subsGroup[i].getGroupID());

				String controlFileDirectory = subsGroup[i].getControlFileLocalDirectory();

				// The range file name is concatenated with no separator added.
				String rangeFileLocation = controlFileDirectory + rangeFileName;
				String rangeFileURL = subsGroup[i].getControlFileDirectory() + rangeFileName;
				Debug.write(Debug.INFO,"Range file location " + rangeFileLocation + "  range file URL " + rangeFileURL);

				RangeFile range = new RangeFile(rangeFileLocation);

				Debug.write(Debug.INFO,"First sequence number from the Range file: " + range.getFirstSequenceNbr());
				// here the policy should determine the name of the control
				// file.
				// To simplify, throw 1001 files in each group into the local
				// directory.
				// provide new file names at each run.

				String controlFileName;
				long lastInt;

				int j = 0;
				// Runs while j is 0 through 1000, giving 1001 control files per group, each with
				// 100 document names.
				while (j <= 1000) {

					// Each pass reads the number stored by the previous pass, so numbering
					// continues within the run.
					String last = range.getLastSequenceNbr();

					if (last != null) {
						lastInt = Long.parseLong(last);
						lastInt = subsGroup[i].incrementSequence(lastInt);
					} else {
						// With no last number recorded, numbering starts at 0, not at the range
						// file's first sequence number. A last value that is not a decimal long
						// throws NumberFormatException, which ends all groups.
						lastInt = 0L;
					}

					controlFileName = subsGroup[i].getControlFileName(lastInt);

					Debug.write(Debug.INFO,"Control file name " + controlFileName);
					// The range records the number before the file exists, so a failed creation
					// still uses it up.
					range.setLastSequenceNbr(subsGroup[i].getSequenceBasedOnPolicy(lastInt));

					String controlFileLocation = subsGroup[i].getControlFileLocalDirectory() + controlFileName;

					File controlFile = new File(controlFileLocation);

					// create the control file
					if (!controlFile.exists()) {
						controlFile.createNewFile();
					} else {
						// If the name is taken, one further number is used. That second name is
						// not checked, and createNewFile's result is ignored.
						lastInt = subsGroup[i].incrementSequence(lastInt);

						controlFileName = subsGroup[i].getControlFileName(lastInt);
						range.setLastSequenceNbr(subsGroup[i].getSequenceBasedOnPolicy(lastInt));

						controlFileLocation = subsGroup[i].getControlFileLocalDirectory() + controlFileName;

						controlFile = new File(controlFileLocation);

						controlFile.createNewFile();

					}// enf of else
					// For this control file, write to the file

					ControlFile control = new ControlFile(controlFileLocation);

					// Document names are added only between writeStart and writeEnd.
					control.writeStart();

					int h = 0;
					while (h < 100) {
						control.addDocName("c:/IPDR/Voip-" + h + ".ctl");
						h++;
					}

					control.writeEnd();

					Debug.write(Debug.INFO,"Wrote to control file");

					// The counter is advanced only here, at the end of the body, so every pass
					// produces exactly one file.
					j++;
				} // end of j
			}// end of i


		} catch (IPDRFTPException iex) {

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

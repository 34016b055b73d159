/*
 * Reads a capability file named by the single argument and logs each subscription group's
 * control-file settings. For every group it sets the control-file directory to ftptest plus the
 * group ID and opens the range file in that same local directory. It then repeats ten times:
 * derive a sequence number, create the matching control file, and add six fixed document names
 * after writeStart. Failures end the run after logging.
 */
package org.torvonix.ftp.test;

import java.io.File;

import org.torvonix.ftp.CapabilityFile;
import org.torvonix.ftp.ControlFile;
import org.torvonix.ftp.Debug;
import org.torvonix.ftp.IPDRFTPException;
import org.torvonix.ftp.RangeFile;
import org.torvonix.ftp.SubscriptionGroup;

/**
 * Description of the class:
 * 
 * This Producer test creates control files locally for each subscription
 * group and adds doc names to them without ending them.
 *
 */

public class ProducerStartTest4 {

	public static void main(String[] args) {

		int logLevels[] = { Debug.INFO, Debug.DEBUG, Debug.ERROR };
		Debug.logLevel(logLevels);

		String capabilityFileXML = null;

		// Exactly one argument is accepted; with any other count the run logs and exits with
		// status 1.
		if (args.length != 1) {
			Debug.write(Debug.ERROR,
					"Wrong number of arguments. Specify the CapabilityFile URL.");
			System.exit(1);
		} else
			capabilityFileXML = args[0];

		try {
			CapabilityFile cap = new CapabilityFile(capabilityFileXML);
			String capabilityXML = cap.toXML();
			Debug.write(Debug.INFO,  "This is the generated XML file " +
					capabilityXML);
			String[] groupID = cap.getGroupIDs();
			SubscriptionGroup[] subsGroup = new SubscriptionGroup[groupID.length];
			for (int index = 0; index < subsGroup.length; index++) {
				subsGroup[index] = cap.getGroup(groupID[index]);
				Debug.write(Debug.INFO, 
						"Group ID " + subsGroup[index].getGroupID());
				Debug.write(Debug.INFO, 
						"Control File Directory "
						+ subsGroup[index].getControlFileDirectory());
				Debug.write(Debug.INFO, 
						"ControlFile Prefix "
						+ subsGroup[index].getControlFilePrefix());
				Debug.write(Debug.INFO, 
						"Control File Name Policy "
						+ subsGroup[index].getControlFileNamePolicy());
				Debug.write(Debug.INFO, 
						"Control File suffix "
						+ subsGroup[index].getControlFileSuffix());
			}

			subsGroup = cap.getAllGroups();

			for (int i = 0; i < subsGroup.length; i++) {
				String rangeFileName = subsGroup[i].getRangeFileName();

				Debug.write(Debug.INFO, "Range file name " + rangeFileName);
				subsGroup[i].setControlFileLocalDirectory(
				"ftptest/"+subsGroup[i].getGroupID());
				// create a control file
				String controlFileDirectory = subsGroup[i]
						.getControlFileLocalDirectory();
				String rangeFileLocation = controlFileDirectory + rangeFileName;
				String rangeFileURL = subsGroup[i].getControlFileDirectory() + rangeFileName;
				Debug.write(Debug.INFO,
						"Range file location " + rangeFileLocation + "  range file URL "+rangeFileURL);

				RangeFile range = new RangeFile(rangeFileLocation);

				Debug.write(Debug.INFO, 
						"First sequence number from" +
								" the Range file: " +
								range.getFirstSequenceNbr());

				long lastInt;
				for (int j = 0; j <10; j++) {
					
					// With no stored last number the sequence starts at 0. Otherwise the stored
					// value is parsed and advanced by the group's increment rule.
					String last = range.getLastSequenceNbr();
					if (last != null) {
						lastInt = Long.parseLong(last);
						lastInt = subsGroup[i].incrementSequence(lastInt);
					} else
						lastInt = 0;

					String controlFileName =
						subsGroup[i].getControlFileName(lastInt);
					Debug.write(Debug.INFO, 
							"Control file name " + controlFileName);

					// set the local directory
					String controlFileLocation = subsGroup[i].getControlFileLocalDirectory() + controlFileName;

					// create the control file
					File controlFile = new File(controlFileLocation);
					// Only this existing-file branch stores a new last number in the range. When
					// the file is new, the range is left as it was.
					if (!controlFile.exists()) {
						controlFile.createNewFile();
					} else {
						// try for the next sequence number in the range file
						lastInt = subsGroup[i].incrementSequence(lastInt);
						controlFileName =
							subsGroup[i].getControlFileName(lastInt);
						range.setLastSequenceNbr(
								subsGroup[i].getSequenceBasedOnPolicy(lastInt));
						// set the local directory
						controlFileLocation = 
							subsGroup[i].getControlFileLocalDirectory()+controlFileName;

						controlFile = new File(controlFileLocation);
						controlFile.createNewFile();
					}

					// write the generated doc names into this control file.
					ControlFile control = new ControlFile(controlFileLocation);
					// Each control file is started and then given six names, c:/IPDR/Voip-0.ctl to
					// c:/IPDR/Voip-5.ctl.
					control.writeStart();
					for (int h = 0; h <6; h++) {

						control.addDocName("c:/IPDR/Voip-"+h+".ctl");
					}

					Debug.write(Debug.INFO, "Wrote to control file");
				}
			}
		} catch (IPDRFTPException iex) {
			// An IPDRFTPException is logged with its code, the message looked up for that code,
			// and the wrapped exception's message.
			Debug.write(Debug.ERROR, "This is an exception " + iex + "\n");
			Debug.write(Debug.ERROR, "Exception code " + iex.getExceptionCode());
			Debug.write(Debug.ERROR,
					"Exception message " + iex.getExceptionMsg(iex.getExceptionCode()));
			Debug.write(Debug.ERROR, "exception occurred " + iex.getException().getMessage() + "\n");
			iex.printStackTrace();

		}
		catch (Exception e) {
			// Other failures, including IOException from createNewFile and NumberFormatException
			// from a non-numeric stored sequence, are printed and logged.
			e.printStackTrace();
			Debug.write(Debug.ERROR,"exception is " + e);
		}
	}

}

/*
 * Reads a capability file named by the single argument, saves its regenerated XML under ftptest,
 * and logs each subscription group's control-file settings. For every group it sets the local
 * control-file directory to ftptest plus the group ID, opens the group's range file, and creates
 * two control files numbered from the range's last sequence number. Each control file lists two
 * IPDR documents generated from the two CSV inputs, written between writeStart and writeEnd. All
 * work runs on the main thread, and any exception ends the run after logging.
 */
package org.torvonix.ftp.test;

import java.io.File;
import java.io.FileOutputStream;

import org.torvonix.ftp.CapabilityFile;
import org.torvonix.ftp.ControlFile;
import org.torvonix.ftp.Debug;
import org.torvonix.ftp.IPDRFTPException;
import org.torvonix.ftp.RangeFile;
import org.torvonix.ftp.SubscriptionGroup;
import org.torvonix.test.IPDRWriteTool;
import org.torvonix.utils.IPDRException;

// This is producer test without threads
public class ProducerIT {

	public static void main(String[] args) {
		String[] inFiles = { "ftptest/testWS.csv", "ftptest/testSM.csv" };
		// 0 writes ".xml" documents, 1 writes ".xdr" documents
		int docType = 0;
		// Base path for generated documents; the prefix, index and extension are appended with no
		// separator added.
		String outFile = "ftptest/";
		String controlFilePrefix = "";

		int logLevels[] = { Debug.INFO, Debug.ERROR };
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
			FileOutputStream out = new FileOutputStream(
					"ftptest/capability_generated.xml"); 
			out.write(capabilityXML.getBytes());
			out.close();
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
				controlFilePrefix = subsGroup[index].getControlFilePrefix();
				Debug.write(Debug.INFO, 
						"ControlFile Prefix " + controlFilePrefix);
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
				// Paths are built by plain concatenation, so group G1 and control file name N
				// resolve to ftptest/G1N.
				subsGroup[i].setControlFileLocalDirectory(
				"ftptest/"+subsGroup[i].getGroupID());
				// create a control file
				String controlFileDirectory = subsGroup[i]
						.getControlFileDirectory();
				// Both strings come from the same remote control-file directory here, so the log
				// shows one path twice and the RangeFile is opened at that path.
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
				for (int j = 0; j <2; j++) {
					
					// get the prefix
					controlFilePrefix = subsGroup[i].getControlFilePrefix();
					// A missing last number starts the sequence at 0. Otherwise the stored value
					// is parsed and advanced. A non-numeric value raises NumberFormatException,
					// which the final catch clause logs before the run ends.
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

					// write that control file name to a range file
					range.setLastSequenceNbr(
							subsGroup[i].getSequenceBasedOnPolicy(lastInt));
					// set the local directory
					String controlFileLocation = 
						subsGroup[i].getControlFileLocalDirectory() + controlFileName;

					// create the control file
					File controlFile = new File(controlFileLocation);
					// If the computed file already exists, the sequence is advanced once more and
					// the range is updated again. The second createNewFile result is not checked,
					// so if that file also exists the ControlFile is opened on it anyway.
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
					control.writeStart();
					// docType values other than 0 and 1 leave the extension empty.
					String fileExtension="";
					if (docType == 0)
						fileExtension = ".xml";
					else if (docType == 1)
						fileExtension = ".xdr";

					// h restarts at 0 for each control file. With prefix P, every control file of
					// a group lists ftptest/P0.xml and ftptest/P1.xml, and those paths are
					// regenerated each time.
					for (int h = 0; h < 2; h++) {
						//Write the IPDRDoc file
						IPDRWriteTool write = new IPDRWriteTool();
						String outFileName = outFile +controlFilePrefix+h+fileExtension;
						write.testFTP(docType, inFiles,outFileName );
						control.addDocName(outFileName);
					}
					control.writeEnd();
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

		} catch (IPDRException e) {
			Debug.write(Debug.ERROR,"Error : '"+IPDRException.getMessage(e.getCode())+
					"' in method '"+e.getLocation()+"'.");
		}
		catch (Exception e) {
			// Any other failure, such as an IOException from createNewFile or a bad stored
			// sequence number, is printed and logged.
			e.printStackTrace();
			Debug.write(Debug.ERROR,"exception is " + e.getMessage());
		}
	}

}

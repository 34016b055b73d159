package org.torvonix.ftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * ControlFile.java
 * The control file is opened. The ControlFile object provides the
 * following services:
 * <UL>
 * <li> provides the name of the IMPORT file from this control file
 * <li> adds the name of the IMPORT file to this control file
 * </UL>
 *
 */
public class ControlFile {

	/**
	 * Counts names written by addDocName or read by getDocName. The closing marker is never
	 * counted. refreshControlFile skips this many lines after the opening marker of the reopened
	 * stream.
	 */
	protected int docCount_=0;//counter of the number of documents

	protected BufferedReader bufferedReader_;

	protected FileOutputStream fileOutStream_;

	protected String controlFileLocation_;

	protected URL controlFileURL_;

	/**
	 * Becomes true once the opening VERSION_NUMBER line has been read. After that, the next
	 * VERSION_NUMBER line marks the end of the file.
	 */
	protected boolean countNoOfVer_ = false;

	/**
	 * Written as both the first and the last line, so a file reads "Version 3", names, "Version
	 * 3". Reads compare it trimmed and case-insensitively, so " version 3 " also matches.
	 */
	protected final String VERSION_NUMBER = "Version 3";

	/**
	 * Set when the closing marker, or the end of a file that has none yet, is read. The reader is
	 * closed at the same moment.
	 */
	protected boolean reachedEnd_ = false;

	/**
	 * Creates a ControlFile with a control file at URL. The method begins by
	 * checking for a null parameter. If it is null a IPDRFTPException is thrown,
	 * otherwise we proceed to create a buffered inputStream to the file represented
	 * by the url controlFileURL.
	 *
	 * @param controlFileURL
	 *            The URL of the file is the controlFileURL.
	 * @exception IPDRFTPException
	 */
	public ControlFile(URL controlFileURL) throws IPDRFTPException {

		Debug.write(Debug.DEBUG, "ControlFile:ControlFile(URL): Method begins");
		if (controlFileURL == null) {
			Debug.write(Debug.ERROR, "ControlFile:ControlFile(URL): "
					+ "Control FileURL parameter can not be null.");
			throw new IPDRFTPException(IPDRFTPException.IPDR_NULL_PARAMETER,
					"ControlFile: ControlFile(URL)", new Exception("Control file URL object "
							+ "parameter can not be null."));
		}
		// This constructor sets only the URL, which getDocName and refreshControlFile read
		// through. The write methods open controlFileLocation_, which only the String constructor
		// sets, together with the URL of the same file.
		controlFileURL_ = controlFileURL;
		try {
			bufferedReader_ = new BufferedReader( new InputStreamReader(controlFileURL_.openStream()));
		} catch (FileNotFoundException fex) {
			Debug.write(Debug.ERROR, "ControlFile:ControlFile(URL): File not found exception "
					+ "occurred. Reason: " + fex);
			throw new IPDRFTPException(IPDRFTPException.IPDR_FILE_NOT_FOUND, "ControlFile "
					+ ":ControlFile()", fex);
		} catch (IOException iex) {
			Debug.write(Debug.ERROR, "ControlFile:ControlFile(URL): IOException occurred."
					+ " Reason: " + iex);
			throw new IPDRFTPException(IPDRFTPException.IPDR_IO_EXCEPTION,
					"ControlFile :ControlFile()", iex);
		}
		Debug.write(Debug.DEBUG, "ControlFile:ControlFile(URL): Method ends");
	}
	/**
	 * Creates a ControlFile with a control file at the given location. The method
	 * begins by checking for a null or blank parameter. If it is, a IPDRFTPException
	 * is thrown, otherwise we proceed to create a buffered reader on the file at
	 * controlFileLocation.
	 * @param controlFileLocation
	 *            The path of the control file.
	 * @exception IPDRFTPException
	 */
	public ControlFile(String controlFileLocation) throws IPDRFTPException {

		Debug.write(Debug.DEBUG, "ControlFile:ControlFile(String): Constructor begins");
		if((controlFileLocation == null) || ((controlFileLocation.trim()).equals(""))){
			Debug.write(Debug.ERROR, "ControlFile:ControlFile(String): Control file location"
					+ " parameter can neither be null nor blank.");
			throw new IPDRFTPException(IPDRFTPException.IPDR_NULL_PARAMETER,
					"ControlFile: ControlFile(String)", new Exception("Control file location "
							+ "parameter can neither be null nor blank."));
		}
		controlFileLocation_ = controlFileLocation;
		try
		{
		  // FileReader opens the file here, so it must already exist even if the object is only
		  // used to write.
		  bufferedReader_ = new BufferedReader(new FileReader(controlFileLocation));
		  controlFileURL_ = new File(controlFileLocation).toURI().toURL();
		 }
		 catch(FileNotFoundException fex)
		 {
							Debug.write(Debug.ERROR,
		"ControlFile:ControlFile(String): File not found exception occurred"+
		" Reason "+fex);

		throw new IPDRFTPException(IPDRFTPException.IPDR_FILE_NOT_FOUND,
		"ControlFile :ControlFile(String)",fex);

		 }
		 catch(MalformedURLException mex)
		 {
		throw new IPDRFTPException(IPDRFTPException.IPDR_MALFORMED_URL,
		"ControlFile :ControlFile(String)",mex);
		 }

		Debug.write(Debug.DEBUG,
						"ControlFile:ControlFile(String): Constructor ends");

	}
	/**
	 * writeStart(): writes the start of the ControlFile
	 * @return boolean type, returns true
	 * @exception IPDRFTPException
	 */
	public boolean writeStart() throws IPDRFTPException{

		Debug.write(Debug.DEBUG,"ControlFile:writeStart(): Method begins");
  if(fileOutStream_== null)
  {
	  try
	  {
		// append=false truncates any earlier contents, so the opening marker becomes the first
		// line. If the stream is already open, no truncation happens and another marker is simply
		// appended.
		fileOutStream_ = new FileOutputStream(controlFileLocation_,false);
	  }catch(FileNotFoundException fex){
			Debug.write(Debug.ERROR,"FileNotFoundException occurred. Reason: "+fex);
			throw new IPDRFTPException(IPDRFTPException.IPDR_FILE_NOT_FOUND,
				"ControlFile :writeStart()",fex);
	  }
  }
	writeToControlFile(VERSION_NUMBER);

		Debug.write(Debug.DEBUG,"ControlFile:writeStart(): Method ends");
	return true;

	}
	/**
	 * writeEnd(): writes the end of the ControlFile
	 * @return boolean type, returns true
	 * @exception IPDRFTPException
	 */
	public boolean writeEnd() throws IPDRFTPException{

		// Same text as the opening marker. On reading, the two are told apart only by whether one
		// has been seen already.
		writeToControlFile(VERSION_NUMBER);
		// The closing marker is the last line, so the stream is closed after it.
		try{
			fileOutStream_.close();
		}catch(IOException iex){
			Debug.write(Debug.ERROR, "IOException occurred. Reason : " + iex);
			throw new IPDRFTPException(IPDRFTPException.IPDR_IO_EXCEPTION,
					"ControlFile :writeEnd()",iex);
		}
		fileOutStream_ = null;
		return true;
	}
	/**
	 * addDocName(String docName): Adds the name of the import file.
	 * @param docName
	 * @return boolean type, returns true
	 * @exception IPDRFTPException
	 */
	public boolean addDocName(String docName) throws IPDRFTPException {

		// writeToControlFile returns true or throws, so the count only rises after a successful
		// write.
		boolean success = writeToControlFile(docName);
				docCount_++;
				return success;
	}

	/**
	 * getDocName(): Gets the name of the IMPORT file from the ControlFile by
	 * reading a line using the BufferedReader.
	 * @return String , file name
	 * @exception IPDRFTPException
	 */
	public String getDocName() throws IPDRFTPException {

		Debug.write(Debug.DEBUG, "ControlFile: getDocName(): Method begins");
		String fileName = null;
		try {
			fileName = bufferedReader_.readLine();
		} catch (IOException iex) {
			throw new IPDRFTPException(IPDRFTPException.IPDR_IO_EXCEPTION, "ControlFile "
					+ ":getDocName()", iex);
		}
		// An opening marker is skipped and the line after it is returned as the first name. The
		// end of the stream (null) is taken as the closing marker.
		if (fileName == null || fileName.trim().equalsIgnoreCase(VERSION_NUMBER)) {
			if (fileName != null && !countNoOfVer_) {
				countNoOfVer_ = true;
				try {
					fileName = bufferedReader_.readLine();
				} catch (IOException iex) {
					Debug.write(Debug.ERROR, "IOException occurred. Reason: " + iex);
					throw new IPDRFTPException(IPDRFTPException.IPDR_IO_EXCEPTION,
							"ControlFile :getDocName()", iex);
				}
				// Two markers in a row, or a marker alone, mean the file holds no names: returns
				// null, closes the reader and leaves docCount_ unchanged.
				if (fileName == null || fileName.trim().equalsIgnoreCase(VERSION_NUMBER)) {
					reachedEnd_ = true;
					fileName = null;
					try {
						bufferedReader_.close();
					} catch (IOException iex) {
						throw new IPDRFTPException(IPDRFTPException.IPDR_IO_EXCEPTION,
								"ControlFile :getDocName()", iex);
					}
				} else {
					docCount_++;
				}
			} else {
				// A marker seen after the opening one is the closing marker, and the end of a file
				// not yet closed (one still being written) ends it too, so it returns null and
				// closes the reader.
				reachedEnd_ = true;
				fileName = null;
				try {
					Debug.write(Debug.INFO, "Reached the end of the ControlFile.");
					bufferedReader_.close();
				} catch (IOException iex) {
					throw new IPDRFTPException(IPDRFTPException.IPDR_IO_EXCEPTION,
							"ControlFile :getDocName()", iex);
				}
			}
		} else {
			docCount_++;
		}
		Debug.write(Debug.DEBUG, "ControlFile: getDocName(): Method ends");
		return fileName;
	}
	/**
	*isEnd():To check if the end of the controlfile has been reached
	*@return boolean type, returns whether reached end of the control file
	*@exception IPDRFTPException Internal error
	*/
	public boolean isEnd() throws IPDRFTPException
	{
		// Becomes true only on the getDocName call that consumed the closing marker; that call
		// returned null.
		return reachedEnd_;
	}
	/**
	 * getDocCount(): Returns the count of the number of documents.
	 *
	 * @return int . Must return 0 if empty file
	 * @exception IPDRFTPException.
	 * It returns the docCount_ data member..
	 */
	public int getDocCount() throws IPDRFTPException{

		return docCount_;
	}
	/**
	 * writeToControlFile(String writeString): Responsible for writing a line,
	 * such as the name of the IMPORT file, to the ControlFile.
	 * @param writeString
	 * @return boolean type, returns true
	 * @exception IPDRFTPException
	 */
	protected boolean writeToControlFile(String writeString) throws IPDRFTPException{

		Debug.write(Debug.DEBUG, "ControlFile:writeToControlFile: Method begins");
		if(fileOutStream_== null){
			try{
				// append=true keeps existing lines when writeStart has not opened the stream
				// first. Once opened, the stream is reused for every later line.
				fileOutStream_ = new FileOutputStream(controlFileLocation_,true);

			}catch(FileNotFoundException fex){
				Debug.write(Debug.ERROR, "FileNotFoundException occurred. Reason: " + fex);
				throw new IPDRFTPException( IPDRFTPException.IPDR_FILE_NOT_FOUND,
						"ControlFile :writeToControlFile()",fex);
			}
		}
			try{
				// Each entry ends with "\n", and getBytes encodes with the platform default
				// charset.
				writeString = writeString+"\n";
				fileOutStream_.write(writeString.getBytes());
			}catch(IOException iex){
						Debug.write(Debug.ERROR, "IOException occurred. Reason : " + iex);
						throw new IPDRFTPException(IPDRFTPException.IPDR_IO_EXCEPTION ,
						"ControlFile :writeToControlFile()",iex);
			}
		Debug.write(Debug.DEBUG, "ControlFile:writeToControlFile: Method ends");
		return true;
	}
	/**
	 * refreshControlFile(): reopens the ControlFile from its URL and skips
	 * the documents already counted
	 * @return void
	 * @exception IPDRFTPException
	 */
	public void refreshControlFile() throws IPDRFTPException{

		Debug.write(Debug.DEBUG, "ControlFile: refreshControlFile(): Method begins");
			try{
				// Closes and replaces the reader, keeping countNoOfVer_; names written since the end
				// was reached can then be read.
				bufferedReader_.close();
				bufferedReader_ = new BufferedReader( new InputStreamReader(controlFileURL_.openStream()));
				reachedEnd_ = false;

			}catch(FileNotFoundException fex){
					Debug.write(Debug.ERROR, "FileNotFoundexception occurred. Reason: " + fex);
					throw new IPDRFTPException(IPDRFTPException.IPDR_FILE_NOT_FOUND ,
							"ControlFile :refreshControlFile()", fex);
			}catch(IOException iex){
					Debug.write(Debug.ERROR,"IOException occurred. Reason: "+iex);
					throw new IPDRFTPException(IPDRFTPException.IPDR_IO_EXCEPTION,
								"ControlFile :refreshControlFile()",iex);
			}
			try{
				// The opening marker, once read, and the names already counted are skipped, e.g.
				// docCount_ = 3 discards the first four lines.
				for(int noOfLines = (countNoOfVer_ ? -1 : 0) ; noOfLines < docCount_; noOfLines++ ){
					bufferedReader_.readLine();
				}
			}catch(IOException iex){
						Debug.write(Debug.ERROR,"IOException occurred. Reason: "+iex);
						throw new IPDRFTPException(IPDRFTPException.IPDR_IO_EXCEPTION,
									"ControlFile :refreshControlFile()",iex);
			}
			Debug.write(Debug.DEBUG, "ControlFile: refreshControlFile(): Method ends");
	}

}

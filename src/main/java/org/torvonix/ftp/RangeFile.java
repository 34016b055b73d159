package org.torvonix.ftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**The RangeFile class has the methods which implement the following services :
 * <UL>
 * <li> sets or changes the current sequence number in the range file
 * <li> gets or retrieves the current sequence number from the range file
 * <li> sets or changes the initial sequence number in the range file
 * <li> gets or retrieves the current starting sequence number from the range file
 * </UL>
 *
 */

public class RangeFile {

	/**
	 * The range file holds one line "first-last", e.g. "1234567-998653". Reads go through
	 * rangeFileURL_, writes through rangeFile_.
	 */
	protected File rangeFile_;

	protected URL rangeFileURL_;

	/** Creates range file at URL. This method begins by checking for a null
	 * parameter. If it is null a IPDRFTPException is thrown otherwise we
	 * inisialize a internal data member rangeFileURL with the passed parameter.
	 * @param rangeFileURL The URL of the range file is the rangeFileURL.
	 * @exception IPDRFTPException
	 */

	public RangeFile(URL rangeFileURL) throws IPDRFTPException {
		Debug.write(Debug.DEBUG, "RangeFile:RangeFile(URL): Constructor begins");
		if (rangeFileURL == null) {
			Debug.write(Debug.ERROR, "RangeFile:RangeFile(URL): Range file URL object "
					+ "passed can not be null.");
			throw new IPDRFTPException(IPDRFTPException.IPDR_NULL_PARAMETER,
					"RangeFile: RangeFile(URL)", new Exception("Range file URL object passed "
							+ "can not be null."));
		}
		// The URL is kept; rangeFile_, which both setters write to, is set for a file URL only.
		rangeFileURL_ = rangeFileURL;
		if (rangeFileURL.getProtocol().equals("file")) {
			try {
				rangeFile_ = new File(rangeFileURL.toURI());
			} catch (URISyntaxException | IllegalArgumentException ex) {
				// a relative file URL, such as file:ftptest/G1_range.txt
				rangeFile_ = new File(rangeFileURL.getPath());
			}
		}
		Debug.write(Debug.DEBUG, "RangeFile:RangeFile(URL): Constructor begins");
	}
	/** Creates range file at the given location. This method begins by checking for
	 * a null or blank parameter. If it is, a IPDRFTPException is thrown otherwise we
	 * inisialize the internal data members rangeFile and rangeFileURL from the
	 * passed location.
	 * @param rangeFileLocation The location of the range file is rangeFileLocation.
	 * @exception IPDRFTPException
	 */
	public RangeFile(String rangeFileLocation) throws IPDRFTPException {
		Debug.write(Debug.DEBUG, "RangeFile:RangeFile(String): Constructor begins");
		if ((rangeFileLocation == null) || (rangeFileLocation.trim()).equals("")) {
			throw new IPDRFTPException(IPDRFTPException.IPDR_NULL_PARAMETER,
					"RangeFile: RangeFile(String)", new Exception("Range file location parameter "
							+ "can neither be null nor blank."));
		}
		rangeFile_ = new File(rangeFileLocation);
		try {
			// The URL names the same file as rangeFile_, so reads and writes meet, relative paths too.
			rangeFileURL_ = rangeFile_.toURI().toURL();
		} catch (MalformedURLException mex) {
			throw new IPDRFTPException(IPDRFTPException.IPDR_MALFORMED_URL,
					"RangeFile :RangeFile(String)", mex);
		}
		Debug.write(Debug.DEBUG, "RangeFile:RangeFile(String): Constructor ends");
	}
	/**getFirstSequenceNbr(): Gets the first sequence number from the RangeFile
	*@return String type, the first sequence number
	*@exception IPDRFTPException Internal error
	*/
	public String getFirstSequenceNbr() throws IPDRFTPException
	{
		Debug.write(Debug.DEBUG,"RangeFile:getFirstSequenceNbr: Method begins");
		BufferedReader rangeRead = null;
		String rangeFileContents = null;
		String initSeqNbr = null;
		try
		{
			// Each getter opens a fresh stream, uses only the first line and closes it.
			rangeRead = new BufferedReader( new InputStreamReader(rangeFileURL_.openStream()));

		}catch(FileNotFoundException fex)
		{

			throw new IPDRFTPException( IPDRFTPException.IPDR_FILE_NOT_FOUND,
			"RangeFile :getFirstSequenceNbr()",fex);

		}catch(IOException iex)
		{
			throw new IPDRFTPException( IPDRFTPException.IPDR_IO_EXCEPTION,
			"RangeFile :getFirstSequenceNbr()",iex);

		}
		try(BufferedReader reader = rangeRead)
		{
			rangeFileContents = reader.readLine();
		}catch(IOException iex)
		{
			throw new IPDRFTPException( IPDRFTPException.IPDR_IO_EXCEPTION,
			"RangeFile :getFirstSequenceNbr()",iex);
		}

		// Null or blank content, or a line without '-', returns null.
		if(!( (rangeFileContents ==null) || ((rangeFileContents.trim()).equals("")) ))
		{
			// Splits at the first '-': "1234567-998653" gives "1234567". A leading '-', as in
			// "-5", leaves an empty part and returns null.
			int index = rangeFileContents.indexOf('-');
			if(index != -1)
			{
				//1234567-998653
				initSeqNbr = (rangeFileContents.substring(0,index)).trim();
				if( (initSeqNbr == null) || ((initSeqNbr.trim()).equals("")))
				{
					initSeqNbr = null;

				}
			}
		}
		Debug.write(Debug.DEBUG,"RangeFile:getFirstSequenceNbr: Method ends");
		return initSeqNbr;
	}
	/**getLastSequenceNbr(): Gets the last sequence number from the RangeFile
	*@return String type, the last sequence number
	*@exception IPDRFTPException Internal error
	*/
	public String getLastSequenceNbr() throws IPDRFTPException
	{
	Debug.write(Debug.DEBUG,"RangeFile:getLastSequenceNbr: Method begins");
			BufferedReader rangeRead = null;
			String rangeFileContents = null;
			String currSeqNbr = null;

			try{

				rangeRead = new BufferedReader( new InputStreamReader(rangeFileURL_.openStream()));


			}catch(FileNotFoundException fex){

				throw new IPDRFTPException( IPDRFTPException.IPDR_FILE_NOT_FOUND,
				"RangeFile :getLastSequenceNbr()",fex);

			}catch(IOException iex){
				throw new IPDRFTPException( IPDRFTPException.IPDR_IO_EXCEPTION,
				"RangeFile :getLastSequenceNbr()",iex);
			}
		try(BufferedReader reader = rangeRead){
			rangeFileContents = reader.readLine();
		}catch(IOException iex){
			throw new IPDRFTPException( IPDRFTPException.IPDR_IO_EXCEPTION,
			"RangeFile :getLastSequenceNbr()",iex);

		}
		if( !( (rangeFileContents ==null) || ((rangeFileContents.trim()).equals("")) )){
			int index = rangeFileContents.indexOf('-');
			if(index != -1){
				int length = rangeFileContents.length();
				//1234567-998653
				currSeqNbr =(rangeFileContents.substring(index+1,length)).trim();
				if( (currSeqNbr == null) || ( (currSeqNbr.trim()).equalsIgnoreCase("")))
				{
					currSeqNbr = null;

				}
			}
		}
	Debug.write(Debug.DEBUG,"RangeFile:getLastSequenceNbr: Method ends");
		return currSeqNbr;
	}
	/**setFirstSequenceNbr(String): Sets the first sequence number in the RangeFile
	*@param initialSeqNbr String
	*@return boolean type, returns true
	*@exception IPDRFTPException Internal error
	*/
	public boolean setFirstSequenceNbr(String initialSeqNbr) throws IPDRFTPException{

		Debug.write(Debug.DEBUG,"RangeFile:setFirstSequenceNbr: Method begins");

		if( (initialSeqNbr == null) || ( initialSeqNbr.trim().equalsIgnoreCase("")) )
		{
			throw new IPDRFTPException( IPDRFTPException.IPDR_NULL_PARAMETER,
			"RangeFile :setFirstSequenceNbr()", new Exception("The initial sequence number "+
			"can not be null"));
		}

		try{
			// The check trims but parseLong does not, so " 5" fails. Values outside the long range
			// also fail, and both cases map to IPDR_INVALID_VALUE. Zero is accepted.
			if( Long.parseLong(initialSeqNbr) < 0 )
			{
				throw new IPDRFTPException( IPDRFTPException.IPDR_INVALID_VALUE,
				"RangeFile :setFirstSequenceNbr()", new Exception("Parameter can not be negative integer."));
			}
		}catch(NumberFormatException nex){
			throw new IPDRFTPException( IPDRFTPException.IPDR_INVALID_VALUE,
			"RangeFile: setFirstSequenceNbr()",nex);

		}
		//1234567-998653
		String lastSeqNbr = "";
		try{
			// Any IPDRFTPException from the read, such as a missing file, leaves lastSeqNbr empty,
			// so the fallback below applies.
			lastSeqNbr = getLastSequenceNbr();

		}catch(IPDRFTPException iex){

			if(iex.getExceptionCode() == IPDRFTPException.IPDR_NULL_PARAMETER)
			{
				lastSeqNbr = initialSeqNbr;
			}

		}
		// With no stored last number, the new one fills both ends, e.g. "42" is written as
		// "42-42".
		if((lastSeqNbr == null) || (lastSeqNbr.trim()).equals("")){
			lastSeqNbr = initialSeqNbr;
		}
		// The argument string is written as given, not the parsed value, so "007" stays "007". The
		// line has no trailing newline.
		String writeInitToFile = initialSeqNbr+"-"+lastSeqNbr;
		byte[] newRangeFileContents = writeInitToFile.getBytes();
		try{
			// Without append the whole file is replaced, and it is created if missing.
			FileOutputStream foutRange = new FileOutputStream(rangeFile_);
			foutRange.write(newRangeFileContents);
			foutRange.close();

		}catch(FileNotFoundException fex){

			throw new IPDRFTPException( IPDRFTPException.IPDR_FILE_NOT_FOUND,
			"RangeFile :setFirstSequenceNbr()",fex);

		}catch(IOException iex){
			throw new IPDRFTPException( IPDRFTPException.IPDR_IO_EXCEPTION,
			"RangeFile :setFirstSequenceNbr()",iex);
		}
		Debug.write(Debug.DEBUG,"RangeFile:setFirstSequenceNbr: Method ends");
		return true;
	}
	/**setLastSequenceNbr(String): Sets the last sequence number in the RangeFile
	*@param currentSeqNbr String
	*@return boolean type, returns true
	*@exception IPDRFTPException Internal error
	*/
	public boolean setLastSequenceNbr(String currentSeqNbr) throws IPDRFTPException {

		Debug.write(Debug.DEBUG,"RangeFile:setLastSequenceNbr: Method begins");

		if( (currentSeqNbr == null) || ( currentSeqNbr.trim()).equals("") )
		{
			throw new IPDRFTPException( IPDRFTPException.IPDR_NULL_PARAMETER,
			"RangeFile :setLastSequenceNbr()", new Exception("The current sequence number "+
			"can not be null"));
		}

		try{
			// Same rule as setFirstSequenceNbr: untrimmed parse, non-negative, zero allowed.
			if( Long.parseLong(currentSeqNbr) < 0 )
			{
				throw new IPDRFTPException( IPDRFTPException.IPDR_INVALID_VALUE,
				"RangeFile :setLastSequenceNbr()", new Exception("Parameter can not "+
				"be negative integer."));
			}
		}catch(NumberFormatException nex){
			throw new IPDRFTPException( IPDRFTPException.IPDR_INVALID_VALUE,
			"RangeFile: setLastSequenceNbr()",nex);

		}

		String firstSeqNbr = "";
		try{
			// Any IPDRFTPException leaves firstSeqNbr empty, so the new last number also becomes
			// the first, e.g. "90-90".
			firstSeqNbr = getFirstSequenceNbr();

		}catch(IPDRFTPException iex){

			if(iex.getExceptionCode() == IPDRFTPException.IPDR_NULL_PARAMETER){
				firstSeqNbr = currentSeqNbr;
			}

		}
		if((firstSeqNbr == null) || (firstSeqNbr.trim()).equals("")){
			firstSeqNbr = currentSeqNbr;
		}

		// The stored first number is kept, e.g. "100-250" updated with "300" becomes "100-300".
		String writeCurrToFile = firstSeqNbr +"-"+currentSeqNbr;
		byte[] newRangeFileContents = writeCurrToFile.getBytes();
		try{
				FileOutputStream foutRange = new FileOutputStream(rangeFile_);
				foutRange.write(newRangeFileContents);
				foutRange.close();

		}catch(FileNotFoundException fex){

			throw new IPDRFTPException( IPDRFTPException.IPDR_FILE_NOT_FOUND,
			"RangeFile :setLastSequenceNbr()",fex);

		}catch(IOException iex){
			throw new IPDRFTPException( IPDRFTPException.IPDR_IO_EXCEPTION,
			"RangeFile :setLastSequenceNbr()",iex);

		}

		Debug.write(Debug.DEBUG,"RangeFile:setLastSequenceNbr: Method ends");
		return true;
	}
}

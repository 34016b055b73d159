/*
 * Wraps a failure in this package as a checked exception tagged with one of the integer codes
 * below, the place it was raised and the exception that caused it. The constructor turns the code
 * into a fixed text through getExceptionMsg, which also prints that text with the location, so
 * each exception is announced on standard output as soon as it is built. Callers such as the
 * RangeFile setters branch on getExceptionCode.
 */
package org.torvonix.ftp;

public class IPDRFTPException extends Exception {

	int exceptionCode_;

	String exceptionLocation_;

	String exceptionMsg_;

	Exception exceptionCaught_;

	/**
	 * Codes run consecutively from 2000 to 2020, and each has its own case in getExceptionMsg; a
	 * new code without a case gets the default text.
	 */
	public static final int IPDR_OK = 2000;

	public static final int IPDR_UNKNOWN_EXCEPTION = 2001;

	public static final int IPDR_SUBSCRIPTION_EXISTS = 2002;

	public static final int IPDR_SUBSCRIPTION_NOT_FOUND = 2003;

	public static final int IPDR_PATH_NOT_FILE = 2004;

	public static final int IPDR_FILE_NOT_FOUND = 2005;

	public static final int IPDR_READ_PERMISSION_DENIED = 2006;

	public static final int IPDR_IO_EXCEPTION = 2007;

	public static final int IPDR_WRITE_PERMISSION_DENIED = 2008;

	public static final int IPDR_NULL_PARAMETER = 2009;

	public static final int IPDR_INVALID_VALUE = 2010;

	public static final int IPDR_MALFORMED_URL = 2011;

	public static final int IPDR_GROUPID_NULL = 2012;

	public static final int IPDR_CONTROLFILEDIR_NULL = 2013;

	public static final int IPDR_CONTROLFILEPREFIX_NULL = 2014;

	public static final int IPDR_CONTROLFILENAMEPOLICY_NULL = 2015;

	public static final int IPDR_CONTROLFILESUFFIX_NULL = 2016;

	public static final int IPDR_PARSING_ERROR = 2017;

	public static final int IPDR_INVALID_XML = 2018;

	public static final int IPDR_LOCAL_DIRECTORY_NOT_FOUND = 2019;

	public static final int IPDR_BRRECORD_NULL = 2020;

	/**
	 * The location is stored before getExceptionMsg runs because that method prints it; in the
	 * other order the printed line would start with null. Code, text and cause stay in these
	 * fields and nothing is passed to Exception, so getMessage and getCause return null and the
	 * wrapped exception is reached through getException.
	 */
	public IPDRFTPException(int exceptionCode, String exceptionLocation, Exception ex) {
		exceptionCode_ = exceptionCode;
		exceptionLocation_ = exceptionLocation;
		exceptionMsg_ = getExceptionMsg(exceptionCode_);
		exceptionCaught_ = ex;
	}

	public int getExceptionCode() {
		return exceptionCode_;
	}

	public String getExceptionLocation() {
		return exceptionLocation_;
	}

	public Exception getException() {
		return exceptionCaught_;
	}

	/**
	 * Besides returning the text, this assigns it to exceptionMsg_ and prints it, so calling it
	 * again with another code replaces the stored text and prints a second line.
	 */
	public String getExceptionMsg(int exceptioncode) {
		switch (exceptioncode) {
		case IPDR_OK:
			exceptionMsg_ = "";
			break;
		case IPDR_UNKNOWN_EXCEPTION:
			exceptionMsg_ = "An exception occurred. Reason not known.";
			break;
		case IPDR_SUBSCRIPTION_EXISTS:
			exceptionMsg_ = "Subscription Group already exists in the Capability File.";
			break;
		case IPDR_SUBSCRIPTION_NOT_FOUND:
			exceptionMsg_ = "Subscription Group not found in the Capability File.";
			break;
		case IPDR_PATH_NOT_FILE:
			exceptionMsg_ = "Path is not a file.";
			break;
		case IPDR_FILE_NOT_FOUND:
			exceptionMsg_ = "File not found at the path.";
			break;
		case IPDR_READ_PERMISSION_DENIED:
			exceptionMsg_ = "Read permission denied on the file.";
			break;
		case IPDR_IO_EXCEPTION:
			exceptionMsg_ = "Could not do input output operations on the file.";
			break;
		case IPDR_WRITE_PERMISSION_DENIED:
			exceptionMsg_ = "Write permission denied on file.";
			break;
		case IPDR_NULL_PARAMETER:
			exceptionMsg_ = "Parameter can neither be null nor blank.";
			break;
		case IPDR_INVALID_VALUE:
			exceptionMsg_ = "Parameter has an invalid value.";
			break;
		case IPDR_MALFORMED_URL:
			exceptionMsg_ = "URL is not proper.";
			break;
		case IPDR_GROUPID_NULL:
			exceptionMsg_ = "Group ID can neither be null nor blank.";
			break;
		case IPDR_CONTROLFILEDIR_NULL:
			exceptionMsg_ = "Control file directory can neither be null nor blank.";
			break;
		case IPDR_CONTROLFILEPREFIX_NULL:
			exceptionMsg_ = "Control file prefix can neither be null nor blank.";
			break;
		case IPDR_CONTROLFILENAMEPOLICY_NULL:
			exceptionMsg_ = "Control file name policy can neither be null nor blank.";
			break;
		case IPDR_CONTROLFILESUFFIX_NULL:
			exceptionMsg_ = "Control file suffix can neither be null nor blank.";
			break;
		case IPDR_PARSING_ERROR:
			exceptionMsg_ = "Exception occurred while parsing XML.";
			break;
		case IPDR_INVALID_XML:
			exceptionMsg_ = "Capability XML is not a valid XML.";
			break;
		case IPDR_LOCAL_DIRECTORY_NOT_FOUND:
			exceptionMsg_ = "Local directory has not been set by the producer.";
			break;
		case IPDR_BRRECORD_NULL:
            exceptionMsg_ = "BR Record can neither be null nor blank.";
            break;
		default:
			exceptionMsg_ = "unknown Exception";
		}
		// Printed without consulting the Debug flags, unlike Debug.write.
		System.out.println(exceptionLocation_ + ": " + exceptionMsg_);
		return exceptionMsg_;
	}
}

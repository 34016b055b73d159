/*
 * Gates console logging by mode: write prints a message to standard output with a prefix for its
 * mode only when that mode's static flag is on, and all three flags start off until logLevel sets
 * them.
 */
package org.torvonix.ftp;

public class Debug {

	protected static boolean info_ = false;

	protected static boolean debug_ = false;

	protected static boolean error_ = false;

	public static final int INFO = 0;

	public static final int DEBUG = 1;

	public static final int ERROR = 2;

	public static void write(int mode, String strToBeWritten) {

		switch (mode) {

		case INFO:
			if (info_) {
				System.out.println("INFO : " + strToBeWritten);
			}
			break;
		case DEBUG:
			if (debug_) {
				System.out.println("DEBUG: " + strToBeWritten);
			}
			break;
		case ERROR:
			if (error_) {
				System.out.println("ERROR: " + strToBeWritten);
			}
			break;
		default:
			break;
		}
	}
	/**
	* Sets the debug level
	* @param logLevel can be Debug.DEBUG or Debug.INFO or Debug.ERROR or any combination of these three
	*/
	public static void logLevel(int[] logLevel){

			// Flags are only set here, never cleared; an unrecognised value is reported and the
			// loop goes on.
			for(int i=0;i<logLevel.length;i++){
				if(logLevel[i] == INFO)
					info_ = true;
				else if(logLevel[i] == DEBUG)
					debug_ = true;
				else if(logLevel[i] == ERROR)
					error_ = true;
				else{
					System.out.println("Choose a correct alternative.");
				}
			}
	}

}

package org.torvonix.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.torvonix.common.ArrayType;
import org.torvonix.common.BadCompositeException;
import org.torvonix.common.CompositeData;
import org.torvonix.common.CompositeType;
import org.torvonix.common.Descriptor;
import org.torvonix.common.IPDRDocWriter;
import org.torvonix.common.NameSpaceInfo;
import org.torvonix.common.OpenType;
import org.torvonix.common.Schema;
import org.torvonix.ftp.Debug;
import org.torvonix.utils.ErrorMessage;
import org.torvonix.utils.IPAddrUtil;
import org.torvonix.utils.IPDRException;
import org.torvonix.utils.IPV6AddrUtil;
import org.torvonix.utils.MacAddressUtil;
import org.torvonix.utils.UUIDUtil;
import org.xml.sax.SAXException;

/**
 * Command-line tool that reads comma-delimited test data files and writes their records as one
 * IPDR document in XDR or XML. It can also repeat records up to a count and interleave them across
 * files.
 */
public class IPDRWriteTool{

	static final int XDR = 1;
	static final int XML = 0;	
	/**
	 * Record lines start at index 3 of each input file. The first line is also read as the list of
	 * URIs for the descriptor.
	 */
	static final int NON_RECORD_LINES = 3;  // non record lines: nameSpace/else,servDef,descr
	
	/**
	 * These static fields are shared by all instances. This class only ever sets settlementDoc_ to
	 * true.
	 */
	public static boolean validateSchema_ = false;  // default is to not validate the schema
	public static String ipdrVersion_ = null;        // default is null
	protected boolean xdrFlag_ = false;
	protected boolean xmlFlag_ = false;
	protected static boolean settlementDoc_ = false;
	protected boolean outFileFlag_ = false;
	protected boolean loadFlag_ = false;
	protected boolean roundRobinFlag_ = false;
	protected int totalArguments_,loopIteration_ = 0,loadCount_ = 1,roundRobinCount_ = 1;
	protected int testFileCount_ = 0, loadParam_ = 0, outFileCount_ = 1, docTypeCount_ = 1;
	protected File outFile_ = null;
	protected FileOutputStream fOut_ = null;
	protected ArrayList testDataFiles_ = new ArrayList();
	protected ArrayList passedArguments_ = new ArrayList();


	/**
	 *  Generates an array of Composite Data after reading the lines of the
	 *  input file. It returns the generated data as an array
	 * @param dataFile the file from which the test data will be read
	 * @return the data generated for the supplied test data file
	 * @throws IPDRException
	 * @throws BadCompositeException
	 * @throws SAXException
	 */
	public CompositeData[] generateCompositeDataArray(File dataFile)
			throws IPDRException, BadCompositeException, SAXException {
	
		try {
			FileReader fin = new FileReader(dataFile);
			BufferedReader br = new BufferedReader(fin);
			ArrayList lineArray = new ArrayList();
			int noOfLinesInFile = 0;
			String lineString;
			
			do { // once for each line in the input file
				lineString = br.readLine();
				if (lineString != null) {
					noOfLinesInFile++;
					lineArray.add(lineString);	
				}
			} while (lineString != null);
			br.close();
	
			// The first NON_RECORD_LINES lines are headers. A file with exactly three lines yields
			// an empty array.
			int testDataSize = noOfLinesInFile - NON_RECORD_LINES;  
			
			// get an array of tokens from first line of the input file
			StringTokenizer tokenizer = new StringTokenizer((String) lineArray.get(0), ",");
			int noOfTokens = tokenizer.countTokens();
			String[] uriArray = new String[noOfTokens];
			for (int i = 0; i < noOfTokens; i++) {
				uriArray[i] = tokenizer.nextToken();
			}
			
			//	generate the descriptor for this array of URIs using the 
			//	descriptor Generate utility. Get the name of the descriptor, and 
			//	this will be used as the local name while creating a compositeType.
			//	Extract the type[] from the compositeType generated from the generateDescriptor
			//	utility.
			Descriptor descriptor = new Descriptor();
			descriptor.setIPDRVersion(ipdrVersion_);
			CompositeType cType = descriptor.generateDescriptor(uriArray);
			String serviceType = cType.getName();
			OpenType[] otArray = null;
			// For ordinary documents the creation time and sequence number columns are removed.
			// Data lines must then omit them, because generateCompositeData requires one field per
			// remaining type. Settlement documents keep every column.
			if (!settlementDoc_) {
				otArray = removeTimeAndSeqNo(cType.getTypeList());
			} else {
				otArray = cType.getTypeList();
			}

			//	using these open types and serviceType, generate an array of CompositeData each
			//	element of the array representing a record in the dataFile.
			CompositeData[] testData = new CompositeData[testDataSize];
			for (int testNdx = 0; testNdx < testDataSize; testNdx++) {
				testData[testNdx] = generateCompositeData(lineArray, testNdx, otArray, serviceType);
			}
			lineArray.clear();
			return testData;
		}
		catch (IOException e) {
			System.out.println("File does not exist : " + e.getMessage());
			throw new IPDRException(7,0,"generateCompositeDataArray");
		}
	}
	
	/**
	 * Remove any ToD and seqNum from the supplied array of OpenTypes
	 *
	 * @param typeList
	 * @return
	 */
	private OpenType[] removeTimeAndSeqNo(OpenType[] typeList) {
		// Sized on the rule that exactly two of the names end in "IPDRCreationTime" or "seqNum".
		// The remaining types keep their order.
		OpenType[] otArray = new OpenType[typeList.length - 2];
		int loopIndex = 0;
		for (int i = 0; i < typeList.length; i++) {
			if (!(typeList[i].getName().endsWith("IPDRCreationTime")
				|| typeList[i].getName().endsWith("seqNum"))) {
				otArray[loopIndex++] = typeList[i];
			}
		}
		return otArray;
	}
	
	/**
	 * Generate a single CompositeData obeject from the values specified in the 
	 * "dataStr" and "openType" array. If the number of tokens after tokenizing is
	 * not equal to the length of the openType array, then throw an exception.
	 * Get the index values of tokens with non zero length.
	 * Generate a new open type array and its corresponding object array so as to 
	 * create a new composite type. 
	 * 
	 * @param lineArray
	 * @param testNdx
	 * @param openType
	 * @param serviceType
	 * @return
	 * @throws IPDRException
	 * @throws BadCompositeException
	 */
	protected CompositeData generateCompositeData(ArrayList lineArray, int testNdx, OpenType[] openType, String serviceType) throws IPDRException, BadCompositeException {
		
		int openTypeLength = openType.length;

		// Record n lives on line n + NON_RECORD_LINES.
		String dataStr = lineArray.get(testNdx + NON_RECORD_LINES).toString();  
		Debug.write(Debug.DEBUG, dataStr);		
		// Escaped delimiters such as "\," are URL-encoded before the split so they stay inside one
		// field, e.g. "a\,b" becomes "a%5C%2Cb". Only 'X' string values are turned back into plain
		// text, by decodeSpecialCharacters.
		dataStr = encodeSpecialCharacters(dataStr);
		ArrayList tokenValues = getTokenValues(dataStr, ",");
		int noTokens = tokenValues.size();
		
		// Every data line must have exactly one field per column, empty fields included.
		if(noTokens != openTypeLength) {
			throw new IPDRException(5,0,"generateCompositeDataArray" );	// IPDRException if tokens != reqd
		}
		
		// return an array containing the indexes of valid type's
		ArrayList validIndexes = getValidIndexes(tokenValues);
		
		//	generate an array of valid type which will be used to create a composite type locally
		OpenType[] validOpenTypes = getValidOpenTypes(openType, tokenValues, validIndexes);
		
		//	generate an array of corresponding real data which will be used to create a composite type locally
		Object[] validValues = getValidValues(tokenValues, openType, validIndexes);
		
		// create a composite type with the information created above
		CompositeType cType = new CompositeType(serviceType, validOpenTypes, "");

		// generate the composite object
		return new CompositeData(validValues, cType);
	}
	
	/**
	 * Encode any delimiters between \ and delimiters character
	 * 
	 * @param val - the String to encode
	 * @return the encoded String
	 */
	private String encodeSpecialCharacters(String val) {
		val = encodeCharacter(val, '[');
		val = encodeCharacter(val, ']');
		val = encodeCharacter(val, '(');
		val = encodeCharacter(val, ')');
		val = encodeCharacter(val, ';');
		val = encodeCharacter(val, ',');
		val = encodeCharacter(val, '\\');
		
		return val;	
	}
	
	private String encodeCharacter(String val, char ch) {
		String escapedChar = "\\" + ch;
		
		int delimIndex = val.indexOf(escapedChar);
		while (delimIndex != -1) {
			int startIndex = delimIndex;
			int endIndex = delimIndex + 2;
			String preDelim = val.substring(0,startIndex);
			String toEncode = val.substring(startIndex, endIndex); 
			String postDelim = val.substring(endIndex);
			// The encoded pair contains no backslash, so resuming the search inside the longer
			// replacement cannot match it again.
			val = preDelim + URLEncoder.encode(toEncode) + postDelim;
			
			delimIndex = val.indexOf(escapedChar, endIndex);
		}
		return val;
	}
	
	/**
	 * Undoes encodeSpecialCharacters: the passes below turn each encoded "\c" pair back into the
	 * bare character, e.g. "a%5C%2Cb" becomes "a,b". Other text, '+' and '%' included, is kept.
	 */
	private String decodeSpecialCharacters(String val) {
		val = decodeCharacter(val, '[');
		val = decodeCharacter(val, ']');
		val = decodeCharacter(val, '(');
		val = decodeCharacter(val, ')');
		val = decodeCharacter(val, ';');
		val = decodeCharacter(val, ',');
		val = decodeCharacter(val, '\\');
		
		return val;
	}
	
	private String decodeCharacter(String val, char ch) {
		String escapedChar = URLEncoder.encode("\\" + ch);
		
		int delimIndex = val.indexOf(escapedChar);
		while (delimIndex != -1) {
			int startIndex = delimIndex;
			int endIndex = delimIndex + escapedChar.length();
			String preDelim = val.substring(0,startIndex);
			String postDelim = val.substring(endIndex);
			// The encoded pair shrinks to the bare character, e.g. "a%5C%3Bb" becomes "a;b".
			val = preDelim + ch + postDelim;
			
			delimIndex = val.indexOf(escapedChar, startIndex + 1);
		}	
		return val;
	}
	
	/**
	 * Returns an ArrayList of Strings from the supplied data string.
	 * 
	 * @param dataStr - String  with delimiter
	 * @param delim - sting delimiter
	 * @return List of tokens in the string
	 */
	private ArrayList getTokenValues(String dataStr, String delim) {
		ArrayList tokenValues = new ArrayList();
		StringTokenizer sTokenizer = new StringTokenizer(dataStr, delim, true);
		int noTokens = sTokenizer.countTokens();
		String tokenVal = null;
		boolean tokenAdded = false;
		
		for(int i = 0; i < noTokens; i++) {
			tokenVal = sTokenizer.nextToken();
			if (!tokenVal.equals(delim)) {
				tokenValues.add(tokenVal);
				tokenAdded = true;
			} else {
				if(!tokenAdded) {
					tokenValues.add("");
				}
				tokenAdded = false;
			}
		}
		if(tokenVal != null && tokenVal.equals(delim)) {
			tokenValues.add("");
		}
		return tokenValues;
	}

	/**
	 * Returns an ArrayList containing the Indexes of tokens whose length is >0
	 * 
	 * @param tokenValues - List of tokens in the string
	 * @return List of valid indexes
	 */
	private ArrayList getValidIndexes(ArrayList tokenValues) {
		ArrayList validIndexes = new ArrayList();
		for (int i = 0; i < tokenValues.size(); i++) {
			if (!((String)tokenValues.get(i)).equals("")) {
				validIndexes.add(new Integer(i));
			}
		}	
		return validIndexes;
	}	
	
	/**
	 * Returns an array of valid OpenTypes from the var openTye whose indexes are present in validIndexes
	 * 
	 * @param openType - original OpenType array from CompositeTyoe
	 * @param tokenValues - List of tokens in the string
	 * @param validIndexes - List of valid indexes
	 * @return OpenType[] - valid OpenTypes
	 * @throws IPDRException
	 * @throws BadCompositeException
	 */
	private OpenType[] getValidOpenTypes(OpenType[] openType, ArrayList tokenValues, ArrayList validIndexes)
		throws IPDRException, BadCompositeException {
		
		int noIndex = validIndexes.size();
		OpenType[] validOTs = new OpenType[noIndex];
		
		for (int i = 0; i < noIndex; i++) {
			
			int index = ((Integer)validIndexes.get(i)).intValue();
			boolean arrayType = false;
			String tVal = (String) tokenValues.get(index);
			OpenType oType;
			if (openType[index] instanceof ArrayType) {
				oType = openType[index].getType();
				arrayType = true;
			} else {
				oType = openType[index];
			}
			if (oType instanceof CompositeType) {
				OpenType[] otArray = null;				
				// Nested types whose name contains "IPDR|" lose creation time and seqNum by the
				// same rule, whatever settlementDoc_ is.
				if(oType.getName().indexOf("IPDR|") != -1) {
					otArray = removeTimeAndSeqNo(((CompositeType)oType).getTypeList());
				} else {
					otArray = ((CompositeType)oType).getTypeList();
				}			
				
				// For an array of composites, only the first bracketed element decides which
				// subfields are populated. For "([a;b];[c;d])" this picks "[a;b]". If another '['
				// opens before the first ']', the span runs to the last ']'.
				if (arrayType) {
					String delim = "[]";
					int sInd = tVal.indexOf(delim.charAt(0));
					int eInd = tVal.indexOf(delim.charAt(1),sInd+1);
					int openBrac = tVal.indexOf(delim.charAt(0),sInd+1);
					if(openBrac != -1 && openBrac < eInd) {
						eInd = tVal.lastIndexOf(delim.charAt(1));
					}
					tVal = tVal.substring(sInd, eInd+1);
				} 
				
				try {
					// Strips the outer brackets. A value with no ']' makes substring throw, which
					// is reported as IPDRException code 5.
					tVal = tVal.substring(tVal.indexOf("[")+1, tVal.lastIndexOf("]"));				
					// The contents of each top-level pair are URL-encoded so that the ';' inside
					// them is not split by getTokenValues below. Parentheses go first, which also hides
					// any brackets inside parentheses from the "[]" pass.
					tVal = encodeStringBetweenDelim(tVal, "()");
					tVal = encodeStringBetweenDelim(tVal, "[]");
				} catch (StringIndexOutOfBoundsException e) {
					throw new IPDRException(5,0,"getValidOpenTypes");
				}
				
				ArrayList childValues = getTokenValues(tVal, ";");
				int noTokens = childValues.size();
			
				// A nested composite must supply exactly one ';'-separated field per subfield,
				// empty ones included.
				if(noTokens != otArray.length) 
				{
					throw new IPDRException(5,0,"getValidOpenTypes" );	// IPDRException if tokens != reqd
				}
				
				// Decoding runs in the reverse of the encoding order above, so a value
				// wrapped twice is unwrapped one layer per pass. For example "[x;(y;z)]" is
				// encoded to "[x%3B%28y%253Bz%29]"; the "[]" pass turns it back into "[x;(y%3Bz)]"
				// and the "()" pass then gives "[x;(y;z)]".
				childValues = decodeValuesBetweenDelim(childValues, "[]");
				childValues = decodeValuesBetweenDelim(childValues, "()");
				
				// Recurses, so nested composites are also rebuilt with only their populated
				// subfields.
				OpenType[] validOpenTypes = getValidOpenTypes(otArray, childValues, getValidIndexes(childValues));
				OpenType returnType = new CompositeType(oType.getName(), validOpenTypes, "");
				if (arrayType) {
					// The rebuilt array type keeps the declared maximum length.
					ArrayType arrType = new ArrayType(returnType, ((ArrayType)openType[index]).getMaxLength());
					validOTs[i] = arrType;
				} else {
					validOTs[i] = returnType;
				}
			} else {
				validOTs[i] = openType[index];
			}			
		}
		return validOTs;
	}
	
	/**
	 * Encodes the text between each top-level opening delimiter and its matching close, keeping
	 * the delimiters themselves, e.g. "a;[b;c];d" with "[]" becomes "a;[b%3Bc];d".
	 */
	private String encodeStringBetweenDelim(String val, String delim) {
		int delimIndex = val.indexOf(delim.charAt(0));
		while (delimIndex != -1) {
			int startIndex = delimIndex + 1;
			int endIndex = startIndex + getEndIndex(val.substring(startIndex), delim, 0);
			String preDelim = val.substring(0,startIndex);
			String toEncode = val.substring(startIndex, endIndex);
			String postDelim = val.substring(endIndex);
			val = preDelim + URLEncoder.encode(toEncode) + postDelim;
			
			// The encoded text holds no raw opening delimiter. Resuming at the old end index,
			// which now falls at or inside the encoded text, cannot match the same pair again.
			delimIndex = val.indexOf(delim.charAt(0), endIndex);
		}
		return val;
	}
	
	/**
	 * Returns the index in val of the close delimiter that matches an opening one just before val,
	 * stepping over nested pairs by recursion. sInd is where the plain search for the close
	 * starts. For "b;[c];d]" with "[]" it skips the inner pair at 2..4 and returns 7. It returns
	 * -1 when val holds no close delimiter at all.
	 */
	private int getEndIndex(String val, String delim, int sInd) {
		int openBrac = val.indexOf(delim.charAt(0), sInd);
		int endInd = val.indexOf(delim.charAt(1), sInd);
		if(openBrac != -1 && openBrac < endInd) {
			int tmpEnd = (openBrac+1) + getEndIndex(val.substring(openBrac+1), delim, 0);
			endInd = (openBrac+1) + getEndIndex(val.substring(openBrac+1), delim, tmpEnd-openBrac);
		}
		return endInd;
	}
	
	private ArrayList decodeValuesBetweenDelim(ArrayList values, String delim) {
		for (int i=0; i < values.size(); i++) {
			String val = (String)values.get(i);
			if(val.indexOf(delim.charAt(0)) != -1) {
				val = URLDecoder.decode(val);
				values.set(i,val);
			}
		}
		return values;
	}
	
	/**
	 * Returns an array on objects using the List of tokens in 'tokenValues'
	 * 
	 * @param tokenValues - List of strings containing the tokens
	 * @param openType - Array of OpenTypes containing columns of the CompositeType
	 * @param validIndexes - List of valid indexes
	 * @return Array of Objects containing valid values
	 * @throws BadCompositeException
	 * @throws IPDRException
	 */	
	private Object[] getValidValues(ArrayList tokenValues, OpenType[] openType, ArrayList validIndexes) 
		throws BadCompositeException, IPDRException {
		
		int noIndex = validIndexes.size();
		Object[] validVals = new Object[noIndex];
		
		for (int i = 0; i < noIndex; i++) {
			
			// Uses the same valid indexes as getValidOpenTypes, so values line up with the types
			// built for this record.
			int index = ((Integer)validIndexes.get(i)).intValue();
			String tVal = (String) tokenValues.get(index);
			
			if (openType[index] instanceof ArrayType) {
				validVals[i] = generateArrayObject(tVal, openType[index]);
			} else {
				validVals[i] = generateObject(tVal, openType[index]);
			}
		}
		return validVals;
	}
		
	/**
	 * Generate a new Object using a new type and the data string which forms 
	 * part of the input data.
	 * 
	 * @param value
	 * @param type
	 * @return Object
	 * @throws BadCompositeException
	 * @throws IPDRException 
	 */
	protected Object generateObject(String value, OpenType type) throws BadCompositeException, IPDRException {

		// With schema validation or XML output, the address and UUID derived types are converted
		// to byte arrays before the type code is consulted. In that case the switch below is
		// skipped for them.
		if (validateSchema_ || xmlFlag_) {
			if (type.getDerivedType().equalsIgnoreCase("ipAddr")) {
				return IPAddrUtil.convIPAddrToByteArray(value);
			} else if (type.getDerivedType().equalsIgnoreCase("ipV6Addr")) {
				return IPV6AddrUtil.convIPV6AddrToByteArray(value);
			} else if (type.getDerivedType().equalsIgnoreCase("UUID")) {
				return UUIDUtil.convUUIDToByteArray(value);
			}
		}
		
		// A macAddress is always converted to a Long, for both output formats.
		if (type.getDerivedType().equalsIgnoreCase("macAddress")) {
			long macLong = MacAddressUtil.convertToMACLong(value);
			return new Long(macLong);
		}

		switch (type.getTypeCode()) {
			case 'A' : /* return bytes directly */
				// getBytes uses the platform default charset.
				return value.getBytes();
			case 'B' : /* return new Byte object */
				return Byte.valueOf(value);
			case 'F' : /* return new Float object */
				return Float.valueOf(value);
			case 'D' : /* return new Double object */
				return Double.valueOf(value);
			case 'S' : /* return new Short object */
				return Short.valueOf(value);
			case 'I' : /* return new Integer object */
				return Integer.valueOf(value);
			case 'J' : /* return new Long object */
			case 'K' : /* return new Long object */
			case 'U' : /* return a Long Object */
				return Long.valueOf(value);
			case 'X' : /* return a String */
				// String values are the only ones whose escaped delimiters are restored.
				return decodeSpecialCharacters(value);
			case 'Z' : /* return a Boolean Object */
				return Boolean.valueOf(value);
			case 'E' :
			case 'T' : /* return an Integer Object */
				return Integer.valueOf(value);
			case 'L' :
				// Nested composite values are written as "[f1;f2;...]".
				return generateCompositeObject(value, type); /* generate a new CompositeData object and return it */
			default :
				throw new BadCompositeException("Unrecognized type: " + type.getTypeCode());
		}
	}
	
	/**
	 * @param dataStr
	 * @param type
	 * @return
	 * @throws BadCompositeException
	 * @throws IPDRException
	 */
	private Object generateCompositeObject(String dataStr, OpenType type) throws BadCompositeException, IPDRException {
		CompositeType cType = (CompositeType)type;
		OpenType[] otArray = null;
		if(cType.getName().indexOf("IPDR|") != -1) {
			otArray = removeTimeAndSeqNo(cType.getTypeList());
		} else {
			otArray = cType.getTypeList();
		}	
			
		try {
			dataStr = dataStr.substring(dataStr.indexOf("[")+1, dataStr.lastIndexOf("]"));
			
			// handle ()'s
			dataStr = encodeStringBetweenDelim(dataStr, "()");
			dataStr = encodeStringBetweenDelim(dataStr, "[]");

		} catch (StringIndexOutOfBoundsException e) {
			throw new IPDRException(5,0,"generateCompositeObject");
		}
		
		// get a List of tokens entered in the data string
		ArrayList tokenValues = getTokenValues(dataStr, ";");
		
		// return an array containing the indexes of valid type's
		ArrayList validIndexes = getValidIndexes(tokenValues);
		
		// More fields than subfields is rejected here, while fewer are accepted.
		if(tokenValues.size() > otArray.length) 
		{
			throw new IPDRException(5,0,"generateCompositeObject" );	// IPDRException if tokens != reqd
		}
		
		tokenValues = decodeValuesBetweenDelim(tokenValues, "[]");
		tokenValues = decodeValuesBetweenDelim(tokenValues, "()");
		//	generate an array of corresponding real data which will be used to create a composite type locally
		return getValidValues(tokenValues, otArray, validIndexes);
		
	}	

	/**
	 * @param dataStr
	 * @param type
	 * @return
	 * @throws BadCompositeException
	 * @throws IPDRException
	 */
	private Object generateArrayObject(String dataStr, OpenType type) throws BadCompositeException, IPDRException {
		ArrayType aType = (ArrayType)type;
		
		try {
			dataStr = dataStr.substring(dataStr.indexOf("(")+1, dataStr.lastIndexOf(")"));
			
			// handle []'s
			dataStr = encodeStringBetweenDelim(dataStr, "[]");
			
		} catch (StringIndexOutOfBoundsException e) {
			throw new IPDRException(5,0,"generateArrayObject");
		}

		ArrayList tokenValues = getTokenValues(dataStr, ";");
		tokenValues = decodeValuesBetweenDelim(tokenValues, "[]");
		Object[] arrayValues = new Object[tokenValues.size()];
		for (int i = 0; i < tokenValues.size(); i++) {
			arrayValues[i] = generateObject((String)tokenValues.get(i), aType.getType());
		}
		return arrayValues;	
	}
	

	/**
	 * Simply prints a usage message describing the test tool.
	 */
	protected void testToolUsage() {

		System.out.println("Usage \n\n" +
		"Required arguments: \n"+
		"<-doctype> [XDR] and [XML]\n"+
		"Atleast one Input comma delimited file\n"+
		"<path of input file or files>\n"+
		"and <-outfile> [path of the output file]\n\n\n"+
		"Optional Arguments:\n"+ 
		"<-schemaValidation> [Default is NO]\n"+
		"<-ipdrVersion> [3.0/3.5] \n"+
		"[ Either 'schemaValidation' or 'ipdrVersion' is required ]\n"+		
		"<-recordcount> [number in integer]\n"+
		"and <-roundrobin>\n"
		);
		// Exits with status 1, so no code after a call to this method runs.
		System.exit(1);
	}

	/**
	 * Generate the IPDRs for each test data file present in testDataFiles_.
	 * 
	 * @return testArrayList
	 * @throws IPDRException
	 * @throws SAXException
	 * @throws BadCompositeException
	 */
	protected ArrayList inputFileProcessing() throws IPDRException, SAXException, BadCompositeException {
		ArrayList testArrayList = new ArrayList();
		for (int i=0; i < testDataFiles_.size(); i++) {
			CompositeData[] testData = generateCompositeDataArray(new File(testDataFiles_.get(i).toString()));
			int testDataLength = testData.length;
			for (int k = 0; k < testDataLength; k++){
				testArrayList.add(testData[k]);
			}
		}
		return testArrayList;
	}
	
	/**
	 * Write testData lines contained in the data file to output Document. 
	 * Repeat this process for each data file.
	 * 
	 * @param docWriter - IpdrDocWriter through which the records should be written
	 * @throws IPDRException
	 * @throws SAXException
	 * @throws BadCompositeException
	 */
	protected void simpleProcessing(IPDRDocWriter docWriter) throws IPDRException, SAXException, BadCompositeException{
		ArrayList testArrayList = inputFileProcessing();
		for (int j = 0; j < testArrayList.size(); j++){
			try {
				docWriter.writeIPDR((CompositeData)(testArrayList.get(j)));
				Debug.write(Debug.DEBUG, testArrayList.get(j).toString());
			} catch (IOException e) {
				throw new IPDRException(7,0,"simpleProcessing");
			}
		}
		testArrayList.clear();
	}

	/**
	 * Write testData lines contained in the data files to output Document,
	 * cycling through them until a user supplied number (loadParam_) of records is written.
	 * 
	 * @param docWriter - IpdrDocWriter through which the records should be written
	 * @throws SAXException
	 * @throws IPDRException
	 * @throws BadCompositeException
	 */
	protected void loadProcessing(IPDRDocWriter docWriter) throws SAXException, IPDRException, BadCompositeException{
		ArrayList testArrayList = inputFileProcessing();
		// Writes whole passes over all records, then the first remainder records. E.g. 10 records
		// with loadParam_ 25 gives 2 full passes plus records 0..4. At least one record is
		// required; the division throws ArithmeticException on zero.
		int quotient = loadParam_ / testArrayList.size();
		for (int i=0; i < quotient; i++) {
			for (int j = 0; j < testArrayList.size(); j++){
				try {
					docWriter.writeIPDR((CompositeData)testArrayList.get(j));
				} catch (IOException e) {
					throw new IPDRException(7,0,"loadProcessing");
				}
				Debug.write(Debug.DEBUG, testArrayList.get(j).toString());
			}
		}
		int len = loadParam_ % testArrayList.size();
		for (int j = 0; j < len; j++){
			try {
				docWriter.writeIPDR((CompositeData)testArrayList.get(j));
				Debug.write(Debug.DEBUG, testArrayList.get(j).toString());
			} catch (IOException e) {
				throw new IPDRException(7,0,"loadProcessing");
			}			
		}
		testArrayList.clear();
	}
	
	/**
	 * Write testData lines contained in the data file to output Document corresponding
	 * to each test data file.
	 * 
	 * @param docWriter - IpdrDocWriter through which the records should be written
	 * @throws BadCompositeException
	 * @throws IOException
	 * @throws IPDRException
	 * @throws SAXException
	 */
	protected void roundRobinProcessing(IPDRDocWriter docWriter) 
	throws BadCompositeException, IOException, IPDRException, SAXException{
		ArrayList testArrayList = new ArrayList();
		ArrayList arrayLength = new ArrayList();
		for (int i=0; i < testDataFiles_.size(); i++) {
			CompositeData[] testData = generateCompositeDataArray(new File(testDataFiles_.get(i).toString()));
			int testDataLength = testData.length;
			arrayLength.add(new Integer(testDataLength));
			for (int j = 0; j < testDataLength; j++){
				testArrayList.add(testData[j]);
			}
		}
		int max = 0;
		for (int k = 0; k < arrayLength.size(); k++){
			max = Math.max(((Integer)arrayLength.get(k)).intValue(), max); 
		}
		// Interleaves the files: record k of each file in turn. fileOffset is the start of file
		// r's block in the flattened list. Files of 2 and 3 records give f0[0], f1[0], f0[1],
		// f1[1], f1[2].
		for (int counter = 0; counter < max; counter++){
			int fileOffset = 0;			
			for (int r = 0; r < arrayLength.size(); r++){
				if(counter < ((Integer)arrayLength.get(r)).intValue()){
					docWriter.writeIPDR((CompositeData)testArrayList.get(counter+fileOffset));
					Debug.write(Debug.DEBUG, testArrayList.get(counter+fileOffset).toString());
				}
				fileOffset = ((Integer)arrayLength.get(r)).intValue() + fileOffset;
			}
		}
		testArrayList.clear();
		arrayLength.clear();
	}

	/**
	 * Write testData lines contained in the data file to output Document corresponding
	 * to each test data file until a user supplied number (loadParam_) of records is written.
	 * 
	 * @param docWriter - IpdrDocWriter through which the records should be written
	 * @throws BadCompositeException
	 * @throws IOException
	 * @throws IPDRException
	 * @throws SAXException
	 */	
	protected void loadAndRoundRobinProcessing(IPDRDocWriter docWriter) 
	throws BadCompositeException, IOException, IPDRException, SAXException{	
		ArrayList testArrayList = new ArrayList();
		ArrayList arrayLength = new ArrayList();
		for (int i=0; i < testDataFiles_.size(); i++) {
			CompositeData[] testData = generateCompositeDataArray(new File(testDataFiles_.get(i).toString()));
			int testDataLength = testData.length;
			arrayLength.add(new Integer(testDataLength));
			for (int j = 0; j < testDataLength; j++){
				testArrayList.add(testData[j]);
			}			
		}
		int max = 0;
		for (int k = 0; k < arrayLength.size(); k++){
			max = Math.max(((Integer)arrayLength.get(k)).intValue(), max); 
		}	
		int num = 0;
		// Repeats the interleaved passes until loadParam_ records are written. The last pass may
		// stop partway through. With no records at all (max 0) nothing is written.
		while(num < loadParam_ && max > 0){
			for (int counter = 0; counter < max; counter++){
				int fileOffset = 0;			
				for (int r = 0; r < arrayLength.size(); r++){
					if(num < loadParam_){
						if(counter < ((Integer)arrayLength.get(r)).intValue()){
							docWriter.writeIPDR((CompositeData)testArrayList.get(counter+fileOffset));
							Debug.write(Debug.DEBUG, testArrayList.get(counter+fileOffset).toString());						
							num ++;						
						}
						fileOffset = ((Integer)arrayLength.get(r)).intValue() + fileOffset;
					}
				}
			}
		}
		testArrayList.clear();
		arrayLength.clear();
	}
	
	/**
	 * Determines what arguments are supplied by the user, and stores the appropriate 
	 * values.
	 * 
	 * @param arguments - the arguments entered as command line parameters.
	 */
	protected void parameterHandling(String [] arguments){
				
		// loopIteration_ counts every argument consumed (flag plus value). main compares it with
		// totalArguments_ to detect leftovers.
		for (int j=0; j < totalArguments_; j++){
			if(arguments[j].equalsIgnoreCase("-doctype")){
				if(j == (totalArguments_-1)){
					Debug.write(Debug.ERROR,"IPDRDoc type parameter has no corresponding agrument");
					testToolUsage();			
				}
				if(docTypeCount_ > 1){
					Debug.write(Debug.ERROR,"DocType cannot be specified twice");
					testToolUsage();			
				}
				if(arguments[j+1].equalsIgnoreCase("XDR")){
					xdrFlag_ = true;
					xmlFlag_ = false;
					docTypeCount_ ++;
					loopIteration_ += 2;
					j ++;
				} else if(arguments[j+1].equalsIgnoreCase("XML")){
					xmlFlag_ = true;
					xdrFlag_ = false;
					docTypeCount_ ++;
					loopIteration_ += 2;
					j ++;
				} else {
					xdrFlag_ = false;
					xmlFlag_ = false;
					Debug.write(Debug.ERROR,"DocType cannot be other than XML or XDR");
					testToolUsage();					
				}
			} else if(arguments[j].equalsIgnoreCase("-outfile")) {
				if(j == (totalArguments_-1)){
					Debug.write(Debug.ERROR,"Outfile parameter has no corresponding agrument");
					testToolUsage();
				} 
				else if(arguments[j+1].startsWith("-")) {
					Debug.write(Debug.ERROR,"Outfile missing or invalid");
					testToolUsage();
				}
				else{
					// The extension is added only if -doctype came earlier on the command line,
					// e.g. "-doctype XDR -outfile out" writes out.xdr.
					if(xdrFlag_ && !(arguments[j+1].endsWith(".xdr"))){
						outFile_ = new File(arguments[j+1]+".xdr");
						loopIteration_ += 2;
						j ++;
					}
					else if (xmlFlag_ && !(arguments[j+1].endsWith(".xml"))){
						outFile_ = new File(arguments[j+1]+".xml");
						loopIteration_ += 2;
						j ++;
					}
					else {
						outFile_ = new File(arguments[j+1]);
						loopIteration_ += 2;
						j ++;
					}
					if (outFileCount_ > 1){
						Debug.write(Debug.ERROR,"Outfile can not be specified twice");
						testToolUsage();
					
					}	
					if(outFile_.getParent() == null){
						if(outFile_.getName().equals("")){
							Debug.write(Debug.ERROR,"Please specify a file name");
							testToolUsage();
						}
					}
					else {
						File outputFilePath = new File (outFile_.getParent());
						if(!outputFilePath.isDirectory() || outFile_.isDirectory()){
							Debug.write(Debug.ERROR,"Output file name is not a valid file name ");
							testToolUsage();
						}
						else {		
							outFileFlag_=true;
							outFileCount_ ++;
						}
					}
				}
			} else if(arguments[j].equalsIgnoreCase("-recordcount")){
				if(j == (totalArguments_-1)){
					Debug.write(Debug.ERROR,"Load parameter has no corresponding agrument");
					testToolUsage();			
				}
				if(loadCount_ > 1){
					Debug.write(Debug.ERROR,"Load can not be specified twice");
					testToolUsage();
				}
				try{
					if(Integer.parseInt(arguments[j+1]) <= 0){
						Debug.write(Debug.ERROR,"Arguments for Load can not be 0 or negative  ");
						testToolUsage();
					} 
					else {
						loadFlag_ = true;
						loadParam_ = Integer.parseInt(arguments[j+1]);
						loadCount_ ++;
						loopIteration_ += 2;
						j ++;
					}
				} catch(NumberFormatException nex) {
					Debug.write(Debug.ERROR,nex.getMessage());
					testToolUsage();
				}
			} else if(arguments[j].equalsIgnoreCase("-roundrobin")) {
				if(roundRobinCount_ > 1){
					Debug.write(Debug.ERROR,"Round robin can not be specified twice");
					testToolUsage();
				}
				roundRobinFlag_ = true;
				roundRobinCount_ ++;
				loopIteration_ ++;
			} else if(arguments[j].equalsIgnoreCase("-ipdrVersion")) {
				if(j == (totalArguments_-1)) {
					Debug.write(Debug.ERROR,"<-ipdrVersion> cannot be the last argument");
					testToolUsage();			
				}
				if(!arguments[j+1].equalsIgnoreCase("3.0") 
					&& !arguments[j+1].equalsIgnoreCase("3.5")){
					Debug.write(Debug.ERROR,"ipdrVersion should be '3.0' or '3.5'.");
					testToolUsage();
				} else {
					ipdrVersion_ = arguments[j+1];
					j++;
					loopIteration_ += 2;
				}
			} else if(arguments[j].equalsIgnoreCase("-schemaValidation")) {
				validateSchema_ = true;
				loopIteration_ += 1;
			} else {			
				File inputFile = new File(arguments[j]);
				if(!inputFile.isFile())
				{
					Debug.write(Debug.ERROR,"Either Input File not found or not specified properly" +
								  "\nor One or more parameter is not specified properly");
					testToolUsage();
				}
				testDataFiles_.add(arguments[j]);
				testFileCount_ ++;
				loopIteration_ ++;
			}
		}
		for (int counter = 0; counter < totalArguments_; counter++){
			passedArguments_.add(arguments[counter]);
		}
		// This check is case-sensitive, while parsing above is not, so "-outfile" and "-doctype"
		// must be given in lower case.
		if(!passedArguments_.contains("-outfile")){
			Debug.write(Debug.ERROR,"Output file parameter is either not present or not specified properly");
			testToolUsage();		
		}
		if(!passedArguments_.contains("-doctype")){
			Debug.write(Debug.ERROR,"IPDRDoc Type parameter is either not present or not specified properly");
			testToolUsage();		
		}
		
		// Exactly one of -schemaValidation and -ipdrVersion must be given.
		if(validateSchema_ && ipdrVersion_ != null) {
			Debug.write(Debug.ERROR,"Either 'schemaValidation' or 'ipdrVersion' is required, not both.\n");
			testToolUsage();
		}
		if(!validateSchema_ && ipdrVersion_ == null) {
			Debug.write(Debug.ERROR,"Either 'schemaValidation' or 'ipdrVersion' is required.\n");
			testToolUsage();
		}
	}

	
	/**
	 *  This method reads the first line of the input file and returns
	 *  the text preceding the first comma, or the whole line if it has none.
	 *  
	 * @param br
	 * @return String header name to be used in call to writeHeader
	 * @throws IOException
	 */
	protected String getHeaderInfo(BufferedReader br) throws IOException{
		String headerLine = br.readLine();
		
		int strIndex = 0;  
		int stringLength = headerLine.length();
		char charValue = 'A';
		while ((strIndex < stringLength) && (charValue != ',')) {
			charValue = headerLine.charAt(strIndex);	
			strIndex ++;				
		}
		// Returns the text before the first comma, e.g. "abc,def" gives "abc", or the whole line
		// if it has no comma.
		return (headerLine.substring(0, charValue == ',' ? strIndex-1 : strIndex));
	}

	
	/**
	 * For a given input data file, this method returns an ArrayList 
	 * containing information about each of the namespace elements 
	 * which will appear in schemaLocation attribute of Document Header
	 * 
	 * @param br -BufferedReader for the current file
	 * @return nameSpaces - ArrayList of NameSpaceInfo obj for current file
	 * @throws IOException
	 */
	protected ArrayList readNameSpaces(BufferedReader br) throws IOException {
		String allStrings = br.readLine();
		StringTokenizer tokenizer = new StringTokenizer(allStrings,",");
		int noTokens = tokenizer.countTokens();
		ArrayList nameSpaces = new ArrayList(noTokens);
		for(int i = 0; i<noTokens; i++){
			
			String nsString = tokenizer.nextToken();
						
			int dollarPos = 0;
			String nsID = null;
			String nsURI = null;
			// Entries are "id$uri" or a bare uri; only the first '$' splits, and a bare uri gets
			// an empty id.
			dollarPos = nsString.indexOf('$');
			if(dollarPos == -1)	{
				nsID = "";
				nsURI = nsString;
			}
			else {
				nsID = nsString.substring(0,dollarPos);  
				nsURI = nsString.substring(dollarPos+1,nsString.length());
			}
			nameSpaces.add(new NameSpaceInfo(nsURI,nsID));
		}
		return nameSpaces;
	}
	
	
	/**
	 * For a given input data file, this method returns an ArrayList
	 * containing each service definition name.
	 *  
	 * @param br -BufferedReader for the current file
	 * @return ArrayList of String containing service definition names
	 * @throws IOException
	 */
	protected ArrayList readServDefs(BufferedReader br) throws IOException {
		String servStr = br.readLine();
		StringTokenizer tokenizer = new StringTokenizer(servStr,",");
		int noOfTokens = tokenizer.countTokens();
		ArrayList serviceDefs = new ArrayList(noOfTokens);
		for(int i = 0;i<noOfTokens;i++){
			serviceDefs.add(tokenizer.nextToken());
		}
		return serviceDefs;
	}

	
	/**
	 * The IPDRWriteTool test tool is invoked from this program.
	 *
	 * @param args
	 * @throws SAXException
	 * @throws IOException
	 * @throws BadCompositeException
	 */
	public static void main(String[] args) 
			throws SAXException, IOException, BadCompositeException 
	{
		try	{
			int[] logLevels = new int[1];
			logLevels[0] = Debug.ERROR;
			Debug.logLevel(logLevels);
			 /* parameter processing first */
			IPDRWriteTool writeTool = new IPDRWriteTool(); 
			writeTool.totalArguments_ = args.length;
			if(args.length < 1) {
				writeTool.testToolUsage();
			}
			writeTool.parameterHandling(args);
			if(writeTool.testFileCount_ == 0)
			{
				Debug.write(Debug.ERROR,"Input files are required");
				writeTool.testToolUsage();
			} else if((writeTool.loopIteration_) < writeTool.totalArguments_) {
				writeTool.testToolUsage();
			} else if ((writeTool.xdrFlag_)) {	/* Output file handling */
				writeTool.fOut_= new FileOutputStream(writeTool.outFile_);
				IPDRDocWriter docWriter = new IPDRDocWriter(writeTool.fOut_, XDR);				
				ArrayList otherNameSpaces = new ArrayList(writeTool.testDataFiles_.size());
				ArrayList serviceDefs = new ArrayList(writeTool.testDataFiles_.size()); 
				String[] schemaNameSpaces = null;
				BufferedReader br;
				for (int i = 0; i < writeTool.testDataFiles_.size(); i++)
				{
					br = new BufferedReader(new FileReader((String)writeTool.testDataFiles_.get(i)));
					// Order matters: readServDefs consumes the first line of the file and
					// readNameSpaces the second.
					serviceDefs.addAll(writeTool.readServDefs(br));
					otherNameSpaces.addAll(writeTool.readNameSpaces(br));
					br.close();
				}						
				
				String defaultNameSpaceURI = "http://www.torvonix.org/namespaces/IPDR";
				String[] servDefStrings = new String[serviceDefs.size()];
				for (int i = 0; i < serviceDefs.size(); i++)
				{
					servDefStrings[i] = (String) serviceDefs.get(i);
				}
				NameSpaceInfo[] otherNSStrings = new NameSpaceInfo[otherNameSpaces.size()];
					
				for (int i = 0; i < otherNameSpaces.size(); i++)
				{
					otherNSStrings[i] = (NameSpaceInfo) otherNameSpaces.get(i);
				}
				// Only the first service definition of the first file is checked. This must happen
				// before processing, because generateCompositeDataArray reads settlementDoc_.
				if(servDefStrings[0].indexOf("IPDRSettlementDoc3.5") != -1) 
				{
					settlementDoc_ = true;
				}
   
				if(validateSchema_) {
					Schema schema = new Schema();
					schema.setSchemaData(otherNSStrings, servDefStrings, defaultNameSpaceURI);
					docWriter.setSchema(schema);
					// With validation, the schema's version replaces ipdrVersion_, which
					// descriptor generation then uses.
					ipdrVersion_ = schema.getSchemaVersion();
				} else {
					docWriter.setVersion(ipdrVersion_);
				}
					
				docWriter.writeHeader("IPDRDocTest",
                                                      System.currentTimeMillis(),
                                                      defaultNameSpaceURI,
                                                      otherNSStrings,
																										  schemaNameSpaces,
                                                      servDefStrings,
                                                      UUIDUtil.getNewUUID());
	
				System.out.println("start time is : " + System.currentTimeMillis());
				
				// input file processing
				try{
					if(!writeTool.loadFlag_ && !writeTool.roundRobinFlag_)	// Basic processing
					{
						writeTool.simpleProcessing(docWriter);
					}
					else if(writeTool.loadFlag_ && !writeTool.roundRobinFlag_)	// Load parameter processing
					{
						writeTool.loadProcessing(docWriter);
					}
					else if(!writeTool.loadFlag_ && writeTool.roundRobinFlag_)	// Round Robin processing
					{
						writeTool.roundRobinProcessing(docWriter);
					}
					else if(writeTool.loadFlag_ && writeTool.roundRobinFlag_)	// Load and Round Robin processing
					{
						writeTool.loadAndRoundRobinProcessing(docWriter);
					}
				} catch(IOException e) {
					throw new IPDRException(7,0,"main");
				}
					
				docWriter.writeEnd(System.currentTimeMillis());
	
				System.out.println("end time is : " + System.currentTimeMillis());
			   
				writeTool.fOut_.close();
					
				// clear the arrays
				writeTool.testDataFiles_.clear();
				writeTool.passedArguments_.clear();
				System.out.println("wrote " + docWriter.getIpdrCount() 
					+ " records, with " + docWriter.getDescriptorCount() 
					+ " descriptors to file "
					+ writeTool.outFile_);

			} else if ((writeTool.xmlFlag_)) {
				
				writeTool.fOut_= new FileOutputStream(writeTool.outFile_);
				IPDRDocWriter docWriter = new IPDRDocWriter(writeTool.fOut_, XML);				
					
				ArrayList otherNameSpaces = new ArrayList(writeTool.testDataFiles_.size());
				ArrayList serviceDefs = new ArrayList(writeTool.testDataFiles_.size()); 
					
				BufferedReader br;
				for (int i = 0; i < writeTool.testDataFiles_.size(); i++)
				{
					br = new BufferedReader(new FileReader((String)writeTool.testDataFiles_.get(i)));
					serviceDefs.addAll(writeTool.readServDefs(br));
					otherNameSpaces.addAll(writeTool.readNameSpaces(br));
					br.close();
				}	
				
				String[] servDefStrings = new String[serviceDefs.size()];
				for (int i = 0; i < serviceDefs.size(); i++)
				{
					servDefStrings[i] = (String) serviceDefs.get(i);
				}
				String[] tmpSchemaNSs = new String[otherNameSpaces.size()];
				for (int i = 0; i < otherNameSpaces.size(); i++)
				{
					tmpSchemaNSs[i] = ((NameSpaceInfo)otherNameSpaces.get(i)).nameSpaceURI_;
				}
				String defaultNameSpaceURI = "http://www.torvonix.org/namespaces/IPDR";
				int tmpCount = 0, tmpInd = 0;
				// The default namespace is left out of the schema namespace list. If nothing
				// remains, null is passed.
				for (int i = 0; i < tmpSchemaNSs.length; i++) {
					if(tmpSchemaNSs[i].equalsIgnoreCase(defaultNameSpaceURI)) {
						tmpSchemaNSs[i] = null;
					} else {
						tmpCount ++;
					}
				}
				String[] schemaNameSpaces = null;
				if(tmpCount > 0) {
					schemaNameSpaces = new String[tmpCount];
					for (int i=0; i < tmpSchemaNSs.length; i++) {
						if(tmpSchemaNSs[i] != null) {
							schemaNameSpaces[tmpInd++] = tmpSchemaNSs[i];
						}
					}
				} else {
					schemaNameSpaces = null;
				}
				
				NameSpaceInfo[] otherNSStrings = new NameSpaceInfo[otherNameSpaces.size()];
					
				for (int i = 0; i < otherNameSpaces.size(); i++)
				{
					otherNSStrings[i] = (NameSpaceInfo) otherNameSpaces.get(i);
				}
				if(servDefStrings[0].indexOf("IPDRSettlementDoc3.5") != -1) 
				{
					settlementDoc_ = true;
					docWriter.schema_.settlementDoc_ = true;
				}
					
				if(validateSchema_) {
					Schema schema = new Schema();
					schema.setSchemaData(otherNSStrings, servDefStrings, defaultNameSpaceURI);
					docWriter.setSchema(schema);
					ipdrVersion_ = schema.getSchemaVersion();
				} else {
					docWriter.setVersion(ipdrVersion_);
				}
 					
				docWriter.writeHeader("IPDRDocTest",
                                                      System.currentTimeMillis(),
                                                      defaultNameSpaceURI,
                                                      otherNSStrings,
						      schemaNameSpaces,
                                                      servDefStrings,
                                                      UUIDUtil.getNewUUID());
	
				System.out.println("start time is : " + System.currentTimeMillis());
				
				// input file processing
				try{
					if(!writeTool.loadFlag_ && !writeTool.roundRobinFlag_)	// Basic processing
					{
						writeTool.simpleProcessing(docWriter);
					}
					else if(writeTool.loadFlag_ && !writeTool.roundRobinFlag_)	// Load parameter processing
					{
						writeTool.loadProcessing(docWriter);
					}
					else if(!writeTool.loadFlag_ && writeTool.roundRobinFlag_)	// Round Robin processing
					{
						writeTool.roundRobinProcessing(docWriter);
					}
					else if(writeTool.loadFlag_ && writeTool.roundRobinFlag_)	// Load and Round Robin processing
					{
						writeTool.loadAndRoundRobinProcessing(docWriter);
					}
				} catch(IOException e) {
					throw new IPDRException(7,0,"main");
				}
					
				docWriter.writeEnd(System.currentTimeMillis());
	
				System.out.println("end time is : " + System.currentTimeMillis());
			   
				writeTool.fOut_.close();
					
				// clear the arrays
				writeTool.testDataFiles_.clear();
				writeTool.passedArguments_.clear();
	
				System.out.println("wrote " + docWriter.getIpdrCount() + " records to file " + writeTool.outFile_);
			}
			Debug.write(Debug.INFO, "Program Successful");
			// IPDRDocWriter.errorList_ is static, so it is printed and cleared here so that later
			// runs start empty.
			for (int j=0; j<IPDRDocWriter.errorList_.size(); j++) {
				ErrorMessage em = (ErrorMessage)IPDRDocWriter.errorList_.get(j);
				System.out.println(em.getLocation() + " : " + 
					ErrorMessage.getMessage(em.getCode()));
			}
			IPDRDocWriter.errorList_.clear();
		} catch(IPDRException e) {
			  System.out.println("Error : '"
				  + IPDRException.getMessage(e.getCode())
				  + "' in method '" + e.getLocation() + "'.");
			  e.printStackTrace();
			  // The exit status is the IPDRException code.
			  System.exit(e.getCode());
		}
	} 

	/**
	 * Programmatic entry point. docType 1 is XDR and 0 is XML, matching the constants; any other
	 * value gives IPDRException code 43.
	 */
	public void testFTP(int docType, String[] testDataFiles, String outFile) 
		throws IPDRException, SAXException, IOException, BadCompositeException {
		
		if(docType == XDR)
		{
			xdrFlag_ = true;
			xmlFlag_ = false;
		} else if (docType == XML) {
			xmlFlag_ = true;
			xdrFlag_ = false;
		} else {
			throw new IPDRException(43, 0, "testFTP");
		}
		
		int noOfFiles = testDataFiles.length;
		
		for (int i=0; i < noOfFiles; i++) {
			testDataFiles_.add(testDataFiles[i]);
		}
		outFile_ = new File(outFile);
		// validateSchema_ is static, so it stays true for every later use of this class in the
		// same JVM.
		validateSchema_ = true;
		
		if ((xdrFlag_)) {	/* Output file handling */
			fOut_= new FileOutputStream(outFile_);
			IPDRDocWriter docWriter = new IPDRDocWriter(fOut_, XDR);				
			ArrayList otherNameSpaces = new ArrayList(testDataFiles_.size());
			ArrayList serviceDefs = new ArrayList(testDataFiles_.size()); 
			String[] schemaNameSpaces = null;
			BufferedReader br;
			for (int i = 0; i < testDataFiles_.size(); i++)
			{
				br = new BufferedReader(new FileReader((String)testDataFiles_.get(i)));
				serviceDefs.addAll(readServDefs(br));
				otherNameSpaces.addAll(readNameSpaces(br));
				br.close();
			}						
			
			String[] servDefStrings = new String[serviceDefs.size()];
			for (int i = 0; i < serviceDefs.size(); i++)
			{
				servDefStrings[i] = (String) serviceDefs.get(i);
			}
			NameSpaceInfo[] otherNSStrings = new NameSpaceInfo[otherNameSpaces.size()];

			for (int i = 0; i < otherNameSpaces.size(); i++)
			{
				otherNSStrings[i] = (NameSpaceInfo) otherNameSpaces.get(i);
			}
			String defaultNameSpaceURI = "http://www.torvonix.org/namespaces/IPDR";

			if(servDefStrings[0].indexOf("IPDRSettlementDoc3.5") != -1) 
			{
				settlementDoc_ = true;
			}
				
			if(validateSchema_) {
				Schema schema = new Schema();
				schema.setSchemaData(otherNSStrings, servDefStrings, defaultNameSpaceURI);
				docWriter.setSchema(schema);
				ipdrVersion_ = schema.getSchemaVersion();
			} else {
				docWriter.setVersion(ipdrVersion_);
			}
				
			docWriter.writeHeader(	"IPDRDocTest",
									System.currentTimeMillis(),
									defaultNameSpaceURI,
									otherNSStrings,
									schemaNameSpaces,
									servDefStrings,
									UUIDUtil.getNewUUID());
	
			System.out.println("start time is " + System.currentTimeMillis());
			
			// input file processing
			simpleProcessing(docWriter);
				
			docWriter.writeEnd(System.currentTimeMillis());
	
			System.out.println("end time is " + System.currentTimeMillis());
			   
			fOut_.close();
				
			// clear the arrays
			testDataFiles_.clear();
			System.out.println("wrote " + docWriter.getIpdrCount() 
				+ " records, with " + docWriter.getDescriptorCount() 
				+ " descriptors to file "
				+ outFile_);

		} else if ((xmlFlag_)){
			
			fOut_= new FileOutputStream(outFile_);
			IPDRDocWriter docWriter = new IPDRDocWriter(fOut_, XML);				
				
			ArrayList otherNameSpaces = new ArrayList(testDataFiles_.size());
			ArrayList serviceDefs = new ArrayList(testDataFiles_.size()); 
				
			BufferedReader br;
			for (int i = 0; i < testDataFiles_.size(); i++)
			{
				br = new BufferedReader(new FileReader((String)testDataFiles_.get(i)));
				serviceDefs.addAll(readServDefs(br));
				otherNameSpaces.addAll(readNameSpaces(br));
				br.close();
			}	
							
			// Unlike main, every namespace including the default one is passed as a schema
			// namespace here.
			String[] schemaNameSpaces = new String[otherNameSpaces.size()];
			for (int i = 0; i < otherNameSpaces.size(); i++)
			{
				schemaNameSpaces[i] = ((NameSpaceInfo)otherNameSpaces.get(i)).nameSpaceURI_;
			}
			String[] servDefStrings = new String[serviceDefs.size()];
			for (int i = 0; i < serviceDefs.size(); i++)
			{
				servDefStrings[i] = (String) serviceDefs.get(i);
			}
			NameSpaceInfo[] otherNSStrings = new NameSpaceInfo[otherNameSpaces.size()];
				
			for (int i = 0; i < otherNameSpaces.size(); i++)
			{
				otherNSStrings[i] = (NameSpaceInfo) otherNameSpaces.get(i);
			}
			String defaultNameSpaceURI = "http://www.torvonix.org/namespaces/IPDR";

			if(servDefStrings[0].indexOf("IPDRSettlementDoc3.5") != -1) 
			{
				settlementDoc_ = true;				
			}
				
			if(validateSchema_) {
				Schema schema = new Schema();
				schema.setSchemaData(otherNSStrings, servDefStrings, defaultNameSpaceURI);
				docWriter.setSchema(schema);
				ipdrVersion_ = schema.getSchemaVersion();
			} else {
				docWriter.setVersion(ipdrVersion_);
			}
				
			docWriter.writeHeader("IPDRDocTest",
								  System.currentTimeMillis(),
								  defaultNameSpaceURI,
								  otherNSStrings,
						          schemaNameSpaces,
								  servDefStrings,
								  UUIDUtil.getNewUUID());

			System.out.println("start time is " + System.currentTimeMillis());
			
			// input file processing
			simpleProcessing(docWriter);
				
			docWriter.writeEnd(System.currentTimeMillis());

			System.out.println("end time is " + System.currentTimeMillis());
		   
			fOut_.close();
				
			// clear the arrays
			testDataFiles_.clear();

			System.out.println("wrote " + docWriter.getIpdrCount() + " records to file " + outFile_);
		}
		Debug.write(Debug.INFO, "Program Successful");
		for (int j=0; j<IPDRDocWriter.errorList_.size(); j++) {
			ErrorMessage em = (ErrorMessage)IPDRDocWriter.errorList_.get(j);
			System.out.println(em.getLocation() + " : " + 
				ErrorMessage.getMessage(em.getCode()));
		}
		IPDRDocWriter.errorList_.clear();
	}
}

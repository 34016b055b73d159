/*
 * Checks a tree of CompositeData types against a Schema. validateAgainstSchema picks the record
 * element under the schema's document element and passes it, with the data's type, to
 * validateCompositeType, which recurses into nested composite ('L') attributes. Missing required
 * names, type-code or array-length mismatches, unknown attributes and out-of-order attributes are
 * not thrown. Each is appended as an ErrorMessage to the shared IPDRDocWriter.errorList_, so
 * callers read that list afterwards. Data names are rewritten to the schema's "URI$name" form by
 * subNameSpaceIDWithURI, which reads the static schema_ set at the start of each
 * validateAgainstSchema call.
 */
package org.torvonix.utils;

import java.util.ArrayList;

import org.torvonix.common.ArrayType;
import org.torvonix.common.CompositeData;
import org.torvonix.common.CompositeSchemaElement;
import org.torvonix.common.CompositeType;
import org.torvonix.common.IPDRDocWriter;
import org.torvonix.common.OpenType;
import org.torvonix.common.Schema;
import org.torvonix.common.SchemaElement;

/**
 * The SchemaUtil class is used for schema validation. It enables to
 * validate <code>CompositeData</code> against <code>Schema</code>.
 * It supports the verification of all parameters like attribute name,
 * attribute type, derived type, array length 
 * and the order in which elements appear.
 * 
 */
public class SchemaUtil {
	
	
	/**
	 * Schema of the current validateAgainstSchema call. subNameSpaceIDWithURI reads it, so it must
	 * be set before any name comparison, and it is shared by every caller of this class.
	 */
	protected static Schema schema_ ;
     /** Checks, if the <code>CompositeData</code> is properly validated against specified <code>Schema</code>
     * @param cData is the <code>CompositeData</code> object
     * @param s is the <code>Schema</code> which is to be validated agains
     * @return void 
     * @throws IPDRException
     * @see org.torvonix.common.Schema          
     */
	
    public static void validateAgainstSchema(CompositeData cData, Schema s)
	throws IPDRException {
         		    
		// Set first so the recursive validation below resolves namespace prefixes against this
		// schema.
		schema_ = s;
		
		if (cData == null)
			throw new IPDRException(16, 0, "validateAgainstSchema");

		CompositeSchemaElement baseElement = s.getIPDRBaseElement();
		CompositeType compType = cData.getType();
		String baseName = baseElement.getAttribName();
        
        // For an IPDRDoc, the data is matched against the first child whose name contains
        // "$IPDR|". For a settlement document, it is matched against the first child ending in
        // "$settlementInformation". Any other base name prints a message and validates nothing.
        if (baseName.endsWith("$IPDRDoc")) {
		   ArrayList docElements = baseElement.getListSchemaElements();
		   CompositeSchemaElement ipdrElement = null;
        		
		  for (int i = 0; i < docElements.size(); i++) {
            SchemaElement docElement = (SchemaElement) docElements.get(i);

            if (-1 != docElement.getAttribName().indexOf("$IPDR|")) {   
			    ipdrElement = (CompositeSchemaElement) docElement;
			    break;
		    }
        }

		validateCompositeType(compType, ipdrElement);
		} else if (baseName.endsWith("$IPDRSettlementDoc")) {
			ArrayList docElements = baseElement.getListSchemaElements();
			CompositeSchemaElement settleInfoElement = null;
			
			for (int i = 0; i < docElements.size(); i++) {
				SchemaElement docElement = (SchemaElement) docElements.get(i);
				if (docElement.getAttribName().endsWith("$settlementInformation")) {
					settleInfoElement = (CompositeSchemaElement)docElement;
					break;
				}
			}
			validateCompositeType(compType, settleInfoElement);
		} else {
          System.out.println("Base Element Name not 'IPDRDoc' or 'IPDRSettlementDoc'. Skipping validation.");
		}	
				
	}

	/**
	 * @param type
	 * @param schemaElem
	 * @throws IPDRException
	 */
	 private static void validateCompositeType(OpenType type, SchemaElement schemaElem) 
    	 throws IPDRException {
 
	 	// Schema indexes of the data's attributes, in data order, used by the order check at the
	 	// end.
	 	ArrayList orderOfElements = new ArrayList();
		String nameSchema = schemaElem.getAttribName();
		int dollarPos = nameSchema.indexOf("$");
		// Text after the first '$', e.g. "u$startTime" gives "startTime". With no '$', indexOf
		// returns -1 and the whole name is kept. It only labels error messages.
		String attributeName = nameSchema.substring(dollarPos + 1, nameSchema.length());
		boolean errorFlag = false;

		if (!(schemaElem instanceof CompositeSchemaElement))
			errorFlag = true;

		// An array passes only when its element type is composite. Validation then runs on that
		// element type, so one schema element covers every entry.
		if (type instanceof ArrayType) {
			OpenType aType = type.getType();
			if (!(type instanceof CompositeType) && !(aType instanceof CompositeType))
				errorFlag = true;
		}
		
		if (!errorFlag) {

			CompositeType cType;
			
			if (type instanceof  ArrayType) 
				cType = (CompositeType)type.getType();
			else
				cType = (CompositeType)type;
			
			CompositeSchemaElement cSchemaElem = (CompositeSchemaElement)schemaElem;
			OpenType[] cTypeList = cType.getTypeList();
			ArrayList cSchemaElemArray = cSchemaElem.getListSchemaElements();

			int cTypeListLen = cTypeList.length;
			int cSchemaElemLen = cSchemaElemArray.size();

			/** iterate thru each element of cSchemaElemArray and
			for each element, compare with all elements of cTypeList
			*/
			
			for (int i = 0; i < cSchemaElemLen; i++) {		// start for Schema loop
					
				SchemaElement sElem = (SchemaElement) cSchemaElemArray.get(i);
				String sElemName = sElem.getAttribName();
				char sElemType = sElem.getAttribTypeCode();
				String sElemDType = sElem.getAttribDerivedType();
				int sElemMaxOccurs = sElem.getMaxOccurs();
				
				dollarPos = sElemName.indexOf("$");
				attributeName = sElemName.substring(dollarPos + 1, sElemName.length());
				boolean nameMatch = false;
				
				// Attributes with minOccurs 0 are optional and skip the presence check. A required
				// one missing from the data logs code 21.
				if (sElem.getMinOccurs() != 0) {
					for (int j = 0; j < cTypeListLen; j++) {	// start inner loop
								
						OpenType oType = cTypeList[j];		
						String oTypeName = subNameSpaceIDWithURI(oType.getName());
						
						if (sElemName.equals(oTypeName)) {
							nameMatch = true;
							break; 				
						}
					}
						
					if (!nameMatch) {
						ErrorMessage errMsg = new ErrorMessage(
										21,
										0,
										new StringBuffer("validateCompositeType method : attribute ")
										  .append(attributeName).toString());
										  
							IPDRDocWriter.errorList_.add(errMsg);	//add errors to IPDRDocWriter.
					}
				}
					
				boolean typeMatch = true;
					
				// typeMatch ends the scan after the first type-code mismatch for this schema
				// element, so each element logs code 30 for a type mismatch at most once here.
				for (int loop = 0; loop < cTypeListLen && typeMatch; loop++) {
						
					OpenType oType = cTypeList[loop];
					String oTypeName = subNameSpaceIDWithURI(oType.getName());
					char oTypeType = oType.getTypeCode();

					if (sElemName.equals(oTypeName)) {
							
						if (sElemType != oTypeType) {
								
							typeMatch = false;
								  
								ErrorMessage errMsg = new ErrorMessage(
										30,
										0,
										new StringBuffer("validateCompositeType method : attribute ")
										  .append(attributeName).toString());
										  
							IPDRDocWriter.errorList_.add(errMsg);
												
						} else {
									
							// 'L' marks a nested composite, which is validated recursively against
							// this schema element's children.
							if (sElemType == 'L') {

                                validateCompositeType(oType, sElem);
								
                            } else {
								
						    	String oTypeDType = oType.getDerivedType();
						    								    	
								// The data's derived type is overwritten with the schema's when it
								// is only its own type code as a string or differs from the
								// schema's. This method therefore also changes the types it
								// checks.
								if (oTypeDType.equalsIgnoreCase((new Character(oTypeType)).toString())
									|| !oTypeDType.equalsIgnoreCase(sElemDType)) {
										
										oType.setDerivedType(sElemDType);
								}
							}
						}
								
						// A maxOccurs other than 1 requires an ArrayType whose getMaxLength equals
						// it exactly. For example, maxOccurs 5 with a max length of 3 logs code
						// 33, and a non-array logs code 30.
						if (sElemMaxOccurs != 1) {
									
							if (!(oType instanceof ArrayType)) {

								ErrorMessage errMsg = new ErrorMessage(
									30,
									0,
									new StringBuffer("validateAgainstSchema method : attribute ")
									  .append(attributeName).toString());
									    
									IPDRDocWriter.errorList_.add(errMsg);
										
							} else {
								ArrayType aType = (ArrayType) oType;
								int oTypeMaxOccurs = aType.getMaxLength();
											
								if (oTypeMaxOccurs != sElemMaxOccurs) {
                    					
									ErrorMessage errMsg = new ErrorMessage(
										33,
										0,
										new StringBuffer("validateAgainstSchema method : attribute ")
										  .append(attributeName).toString());
										  
										IPDRDocWriter.errorList_.add(errMsg);
								}
							}
						}
					}
				}
			}
					
			// Second pass, from the data side. Each attribute with no schema element of the same
			// name logs code 29, and each match records that schema element's index.
			for (int i = 0; i < cTypeListLen; i++) {
				
					OpenType oType = cTypeList[i];    
					String oTypeName = subNameSpaceIDWithURI(oType.getName());
				    boolean nameMatch = false;	
					for (int j = 0; j < cSchemaElemLen; j++) {	// start inner loop
						
						SchemaElement sElem = (SchemaElement) cSchemaElemArray.get(j);
						String sElemName = sElem.getAttribName();	
						if (oTypeName.equals(sElemName)) {
							nameMatch = true;
							orderOfElements.add(new Integer(j));
							break; 
						}
					}				
					
					if (!nameMatch) {	
								
						dollarPos = oTypeName.indexOf("$");
						attributeName = oTypeName.substring(dollarPos + 1, oTypeName.length());
								
										  
										  ErrorMessage errMsg = new ErrorMessage(
										  	 29,
										  	 0,
										  	 new StringBuffer("validateCompositeType method : attribute ")
										  	 	.append(attributeName).toString());
										  
											IPDRDocWriter.errorList_.add(errMsg);
								 
						}
						
					}
					
					int noOfElements = orderOfElements.size();
					boolean orderFlag = true;
					
					// Indexes must never decrease. For data order endTime, startTime against
					// schema order startTime, endTime, the list is [1, 0], so code 32 is logged
					// once, naming the composite type.
					for (int loop = 0; loop < noOfElements-1 && orderFlag; loop++) {
						
						int loopValue = ((Integer)orderOfElements.get(loop)).intValue();
						int nextValue = ((Integer)orderOfElements.get(loop + 1)).intValue();
						
						if (nextValue < loopValue) {
							dollarPos = cType.getName().indexOf("$");
							attributeName = cType.getName().substring(dollarPos + 1, 
								        						cType.getName().length());
							  ErrorMessage errMsg = new ErrorMessage(
										                    32,
										                    0,
										                    new StringBuffer("validateCompositeType method : attribute ")
																.append(attributeName).toString());
										  
			                IPDRDocWriter.errorList_.add(errMsg);
			                orderFlag = false;
			                
						}
							
					}
					orderOfElements.clear();
										    
			} else {
							
					// Reached when the schema element is not composite, or when an array's element
					// type is not composite.
					ErrorMessage errMsg = new ErrorMessage(
							30,
							0,
							new StringBuffer("validateCompositeType method : attribute ")
									 .append(attributeName).toString());					  
													
					IPDRDocWriter.errorList_.add(errMsg);												
							}					
				
	}	// end of method
	
	/** if nameComp has got the nameSpace create the appropriate name space URI with nameComp
	 * else if defaultnamespace exists create the compurl with defaultnamespace else 
	 * throw the exception
	 * @param nameComp
	 * @return String
	 */
	protected static String subNameSpaceIDWithURI(String nameComp) 
	throws IPDRException {
		
		// Turns "prefix:local" into "URI$local" so it can be compared with schema attribute names.
		// For example, "ab:x", with namespace ID "ab" mapped to "u", gives "u$x". A name with no
		// prefix gets the default URI.
		int firstPosOfCol = nameComp.indexOf(":");
		int nameCompLength = nameComp.length();
		String nameCompWithURI = null;
		String nameCompNameSpaceID = "";
		int schemaNameSpacesLength = schema_.getOtherNameSpaces().length;
		String compURI = schema_.getDefaultNameSpaceURI();
		
		// A URI ending in "IPDR" is lowercased as a whole, both for the default here and for each
		// matched namespace below.
		if (compURI.endsWith("IPDR")) {
			compURI = compURI.toLowerCase();
		}
		if (firstPosOfCol != -1) {
			nameCompNameSpaceID = nameComp.substring(0, firstPosOfCol);
			// The loop does not stop at a match, so if several namespaces share the ID, the last
			// one wins.
			for (int i = 0; i < schemaNameSpacesLength; i++) {
				if (schema_.getOtherNameSpaces()[i]
											.getNameSpaceID().equals(nameCompNameSpaceID)) {
					String nsURI = schema_.getOtherNameSpaces()[i].getNameSpaceURI();
					if (nsURI.endsWith("IPDR")) {
						nsURI = nsURI.toLowerCase();
					}
					nameCompWithURI = nsURI + "$" + nameComp.substring(firstPosOfCol + 1, nameCompLength);
				}
			}
		} else { 
			
			nameCompWithURI = compURI + "$" + nameComp;
		}
			
		// An undeclared prefix is accepted only when it is "ipdr" in any letter case, and the
		// default URI is then used. Any other undeclared prefix throws code 55.
		if (nameCompWithURI == null) {
			if (!nameCompNameSpaceID.equalsIgnoreCase("ipdr")) {
				throw new IPDRException(55, 0,
					  "validateAgainstSchema/validateCompositeType");
			}
			nameCompWithURI = compURI + "$" + nameComp.substring(firstPosOfCol + 1, nameCompLength);
		}
		
		return nameCompWithURI;
	}	
	
}

package org.torvonix.common;

import java.io.IOException;
import java.util.ArrayList;

import org.torvonix.ftp.Debug;
import org.torvonix.utils.ErrorMessage;
import org.torvonix.utils.IPDRException;
import org.torvonix.xml.IPDRXMLErrorHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class generates a CompositeType from an IPDR schema file, parses an
 * IPDRDoc schema, and creates OpenTypes.
 * 
 */

public class Descriptor
{
    /** Literal OPTIONAL */
    public  static final String     OPTIONAL                            = "Optional";
    /** Literal MANDATORY */
    public  static final String     MANDATORY                           = "Mandatory";

    /** XML Parser String */
    protected final String          PARSER_STRING                       = "org.apache.xerces.parsers.SAXParser";
    /** The independent representation of an IPDRDocSchema */
    protected DescriptorContentHandler contentHandler_                  = new DescriptorContentHandler();

    /** The ServiceType */
    protected String                servType_;
    /** The TargetNameSpace Schema */
    protected String                targetNameSpace_;

    /** Derived Type */
    protected boolean               setDerivedTypeFlag_                 = false;

    /** The BaseElement (IPDRDoc type) */
    protected CompositeDescriptorElement ipdrBaseElement_;



    /**
     * Return the IPDR Service Type.
     * 
     * @return String This string contains information for the IPDR service type.
     */
    public String getServType() {
           return(servType_);
        }

    public String getTargetNameSpace() {
        return(targetNameSpace_);
    }

    /**
     * Get the DescriptorContentHandler object
     * associated with this Descriptor.
     * 
     * @return DescriptorContentHandler.
     */
    public DescriptorContentHandler getContentHandler() {
        return contentHandler_;
    }
        
    /**
     * Get the IPDR Schema Version #
     * @return String The schema version.
     */
    public String getIPDRVersion()
    {
       return(contentHandler_.getSchemaVersion());
    }

    /**
     * Set the IPDR Schema Version #.
     * 
     * @param ver String This is the version string for the schema.
     */
    public void setIPDRVersion(String ver)
    {
       contentHandler_.setSchemaVersion(ver);
    }

    /**
     * This method combines an IPDR schema and a settlement schema to create
     * a Descriptor and hence a schema.
     * 
     * @param uriArray This is an array of ipdr schemas (base/derived) that need
     * to be merged into one schema.
     * @return CompositeType This object consists of a set of OpenTypes.
     * @throws IPDRException This exception is thrown if there are problems
     * with the logic.
     * @throws SAXException This exception is thrown if the uri has problems.
     * @throws IOException This exception is thrown if there are problems with
     * the IO of the system.
     * @throws BadCompositeException This exception is thrown if there are problems
     * with the composite type.
     */
    public CompositeType generateDescriptor(String[] uriArray) throws IPDRException,
                                                   SAXException,
                                                   IOException, 
                                                   BadCompositeException
    {
        if((uriArray == null)||(uriArray.length < 1)) {
            throw new IPDRException(16,
                                0,
                                "generateDescriptor");
            }
        
        boolean baseSchema                   = false;
        boolean settlementSchema             = false;
        ArrayList listIPDRElements           = new ArrayList();
        CompositeType schemaType             = null;
        ArrayList descriptorArray            = new ArrayList();
        ArrayList location                   = new ArrayList();
        String servName                      = null;
                
        for(int loop = 0; loop < uriArray.length; loop++) {
            // go thro' the array of schemas and collect the IPDRs
            //
            String uri = uriArray[loop];
            baseSchema = checkBaseSchema(uri);
            settlementSchema = checkSettlementSchema(uri);
            contentHandler_.setBaseSchemaFlag(baseSchema);

            // get the elements from parsing this schema
            descriptorArray = parseSchema(uri);

            // get the locations of the schemas referenced by this schema
            location = contentHandler_.getSchemaLocation();
        
            // get the schema IPDRService Type as well
            servName = contentHandler_.getServiceType();
            // The namespace is overwritten on every pass, so after the loop it holds the last
            // outer schema's value.
            targetNameSpace_ = contentHandler_.getNameSpaceURI();
        
            // get the ipdrBaseElement_ only if it is not null. There should
            // be only one base.

            if(baseSchema) {
                // Only the first base schema found supplies the base element; later base schemas
                // are still parsed, but their base element is ignored.
                if(ipdrBaseElement_ == null) 
                    ipdrBaseElement_ = (CompositeDescriptorElement)
                                      descriptorArray.get(0);
            
                // remove the first element from this list as there should be
                // only IPDRDoc in here....
                descriptorArray.remove(0);
            }
        
            // parse each referenced schema
            CompositeDescriptorElement ipdrElement = null;
            for(int uriPos = 0; uriPos < location.size(); uriPos++) {
                

                try {
                    // check whether the referenced schema is a base schema
                    // and take the IPDR element from it if so.
                    String innerURI = (location.get(uriPos)).toString();
                    // These calls reuse the outer flags and handler, so the outer schema's flags
                    // are overwritten. Its parsed elements were already copied into
                    // descriptorArray above.
                    baseSchema = checkBaseSchema(innerURI);
                    settlementSchema = checkSettlementSchema(innerURI);
                    contentHandler_.setBaseSchemaFlag(baseSchema);
                    ArrayList tmpArray = parseSchema(innerURI);
                    if(baseSchema) {
                        // A referenced base schema supplies the base element only when no earlier
                        // schema has done so.
                        if(ipdrBaseElement_ == null) 
                            ipdrBaseElement_ = (CompositeDescriptorElement)
                                          tmpArray.get(0);
                        // A settlement base has no IPDR child for the derived attributes to join,
                        // so ipdrElement stays null and the attributes of this outer schema are
                        // not collected.
                        if(!settlementSchema) 
                            ipdrElement = getIPDRElementFromBase((CompositeDescriptorElement)tmpArray.get(0));
                        tmpArray.remove(0);
                    }
                } catch (IOException ex) {
                    // Only IO failures on a referenced schema are mapped to an IPDRException here;
                    // SAX failures still propagate as they are.
                    throw new IPDRException(27,
                                0,
                                "generateDescriptor");
                }

            }
        
                // only add the elements if there are any and an IPDR
                // element was found in a base schema.
                if((descriptorArray.size() > 0) && (ipdrElement != null)) {
                    // add all the elements in this descriptorVector to the
                    // ipdr element
                    for(int i = 0; i < descriptorArray.size(); i++)
                        ipdrElement.addDescriptorElement((DescriptorElement)(descriptorArray.get(i)));
                    // set the derived type as this schema's service type; the parses of
                    // the referenced schemas above have overwritten servType_
                    ipdrElement.setDerivedType(servName);
                    // set the min and max occurs here
                    ipdrElement.setMaxOccurs(1);
                    ipdrElement.setMinOccurs(0);
                    // remove the namespace id from the names of the
                    // ipdrElement and its children
                    removeNSIDForIPDR(ipdrElement);
                    // add the element to the big array!
                    listIPDRElements.add(ipdrElement);
                }
                // These resets stop one outer schema's IPDR element, attributes and references
                // from carrying into the next pass. The location list is the handler's own list,
                // so clearing it also empties the handler's copy.
                ipdrElement = null;
                descriptorArray.clear();
                location.clear();
        } // end of outermost for
        // At least one schema must have produced a populated IPDR element; an array holding only
        // base schemas fails here.
        if(listIPDRElements.size() < 1)
            throw new IPDRException(2,
                                0,
                                "generateDescriptor");

        if(ipdrBaseElement_ != null) {
           
            // Add all the IPDR elements to the base element of a settlement doc
            if((ipdrBaseElement_.getName()).endsWith(":IPDRSettlementDoc")) 
                addIPDRsToBaseElement(listIPDRElements);
    
            // now check if the base element is an IPDRDoc or a IPDRSettlementDoc
            // if it is an IPDRDoc then we need the OpenType created for the 
            // IPDR element
            // else we need the OpenType created for the settlementInformation element.
            OpenType[] otArray = null;
            String schemaName  = null;

            
            // A settlement doc exposes settlementInformation as its schema; any other base exposes
            // its IPDR child. That child is named "IPDR|" plus the last service type read, e.g.
            // "IPDR|VoIP".
            if((ipdrBaseElement_.getName()).endsWith(":IPDRSettlementDoc")) {
                CompositeDescriptorElement settleInfo = getSettleInfoFromBase(ipdrBaseElement_);
                settleInfo = (CompositeDescriptorElement) removeNSIDForIPDR(settleInfo);
                otArray = this.createOpenTypes(settleInfo.getListDescriptorElements());
                schemaName = settleInfo.getName();
            
            } else {
                otArray = this.createOpenTypes(getIPDRElementFromBase(ipdrBaseElement_).getListDescriptorElements());
                // servName comes from the last outer schema in the array.
                schemaName = (new StringBuffer("IPDR|")).append(servName).toString();
            }
        
            // fail if no open types could be created
            if(otArray == null) 
                throw new IPDRException(33,
                                0,
                                "generateDescriptor");
        
            schemaType = new CompositeType(schemaName, otArray, "");
            
        } else {
            // No schema, outer or referenced, matched the base name checks, so there is no base to
            // build on.
            throw new IPDRException(27,
                                0,
                                "setSchemaData");
        }
        return schemaType;

    }
   
    /**
     * Removes the 'ipdr' namespace id from the name of this element
     * and, recursively, of its child elements.
     * @param dElem DescriptorElement.
     * @return DescriptorElement This element should 
     * be the dElem that would be the altered.
     */
    private DescriptorElement removeNSIDForIPDR(DescriptorElement dElem) {
        // The name is read before recursing, so renaming children cannot affect this element's own
        // rename.
        String name = dElem.getName();
        // get the list of descripor elements here
        if(dElem instanceof CompositeDescriptorElement) {
            ArrayList listDescElems = 
                ((CompositeDescriptorElement)dElem).getListDescriptorElements();
            for (int j = 0; j < listDescElems.size(); j++) {
                DescriptorElement childDescElem = (DescriptorElement) listDescElems.get(j);
                // Children are renamed in place, so the reassignment here has no further effect.
                childDescElem = this.removeNSIDForIPDR(childDescElem);
            }
        }
        int colonPos = name.indexOf(":");
        if(colonPos != -1) {
            String compNSID = name.substring(0,colonPos);
            // Only an "ipdr" prefix, compared without regard to case, is removed. For example
            // "IPDR:subscriberId" becomes "subscriberId", but "xs:foo" is kept as it is.
            if(compNSID.equalsIgnoreCase("ipdr")) {
                name = name.substring(colonPos + 1, name.length());
            }
        }
        dElem.setName(name);
        return (dElem);
    }

    /**
     * This method adds all the IPDRs in a descriptor element to the
     * IPDRDoc element of the base schema.
     * @param ipdrElements ArrayList This is an array containing 
     * all the descriptorElements.
     */
    private void addIPDRsToBaseElement(ArrayList ipdrElements) {
        // If no descendant ends with ":IPDR", this is null and the next line throws a
        // NullPointerException.
        CompositeDescriptorElement ipdrParent = (CompositeDescriptorElement)
                         getIPDRElementParent(ipdrBaseElement_);
        ArrayList docElements = ipdrParent.getListDescriptorElements();
        DescriptorElement docElement = null;
    
        // loop thro' all the descriptor elements
        // check for the element IPDRs...
        int ipdrIndex = -1;
        for (int i = 0; i < docElements.size(); i++) {
            docElement = (DescriptorElement) docElements.get(i);
            if(docElement.getName().endsWith(":IPDR")) {
                ipdrIndex = i;
                break;
            }
        }
    
        // remove the IPDR element  
        if(ipdrIndex != -1)
        docElements.remove(ipdrIndex);

    
        // once this is done, add all the elements of ipdrElements at
        // docElements.
        for(int i = 0; i < ipdrElements.size(); i++)
            docElements.add((DescriptorElement)ipdrElements.get(i));
    }
   
    /**
     * Get the parent CompositeDescriptorElment that has an element which
     * matches 'IPDR'.
     * @param cElement CompositeDescriptorElement.
     * @return DescriptorElement This element should 
     * be the parent element.
     */
    private DescriptorElement getIPDRElementParent(CompositeDescriptorElement cElement) {
        // get the base element here
        ArrayList docElements = cElement.getListDescriptorElements();
        DescriptorElement docElement = null;
        DescriptorElement ipdrElement = null;
        boolean elementFound = false;

        for (int i = 0; i < docElements.size(); i++) {
            // loop thro' each element of the descriptor element
            // if the element is an IPDR, this element is the parent,
            // else search each composite child element.
            docElement = (DescriptorElement) docElements.get(i);
            if(docElement.getName().endsWith(":IPDR")) {
                // this docElement is the IPDR element
                ipdrElement = docElement;
                elementFound = true;
                break;
            } else { 
                if(docElement instanceof CompositeDescriptorElement) {
                    // if the descriptor element is a CompositeDescriptor
                    // element - then just try and get the IPDR name...
                    ipdrElement = getIPDRElementParent((CompositeDescriptorElement)
                                                docElement);
                    if(ipdrElement != null)
                        break;
                }
            }
        }

        // The parent is the composite that directly holds the IPDR child. The search is depth
        // first, and a match at a nested level is returned as found.
        if(elementFound)
            return cElement;
        else 
            return ipdrElement;
    }
   
    /**
     * Check if the file is a base IPDR schema.
     * @param schemaName String This is the name of the schema to
     * be checked.
     * @return boolean This is true if it is base schema for IPDRs
     */
    private boolean checkBaseSchema(String schemaName) {
            // Matching is on substrings of the whole URI, so a directory name holding one of these
            // tokens also counts as a base schema.
            if( (schemaName.indexOf("IPDRDoc3.5") == -1) &&
            (schemaName.indexOf("IPDRSettlementDoc3.5") == -1) &&
            (schemaName.indexOf("IPDRDoc3.0.xsd") == -1))
                return false;
            else return true;
    }
    
    /**
     * This method checks if the name of the file which is passed in is
     * a settlement base document or not.
     * @param schemaName String This is the name of the schema under
     * consideration.
     * @return boolean This should be true if it is a settlement schema.
     */
    private boolean checkSettlementSchema(String schemaName) {
        if(schemaName.indexOf("IPDRSettlementDoc3.5") != -1)
            return true;
        else return false;
    }
              
    /**
     * get the IPDR composite element from the ipdrdoc base.
     * @param ipdrDoc CompositeDescriptorElement 
     * @return CompositeDescriptorElement This should be the IPDR
     * element
     */

    private CompositeDescriptorElement getIPDRElementFromBase(CompositeDescriptorElement ipdrDoc) {
        ArrayList docElements = ipdrDoc.getListDescriptorElements();
        DescriptorElement docElement = null;
        CompositeDescriptorElement ipdrElement = null;

        for (int i = 0; i < docElements.size(); i++) {
            docElement = (DescriptorElement) docElements.get(i);
            // This uses a suffix match with no colon, so any name ending in "IPDR" matches, unlike
            // the ":IPDR" checks elsewhere. The cast throws if that element is not composite.
            if(docElement.getName().endsWith("IPDR")) {
                ipdrElement = (CompositeDescriptorElement) docElement;
                break;
            }
        }

        // This returns null when no child matches. Callers that dereference the result then fail
        // with a NullPointerException.
        return ipdrElement;
    }
   
    /**
     * get the settlement info for the descriptor element.
     * @param settleDoc CompositeDescriptorElement 
     * @return CompositeDescriptorElement This should be the 
     * settlementInformation element
     */

    private CompositeDescriptorElement getSettleInfoFromBase(CompositeDescriptorElement settleDoc) {
        ArrayList docElements = settleDoc.getListDescriptorElements();
        DescriptorElement docElement = null;
        CompositeDescriptorElement settleInfo = null;

        for (int i = 0; i < docElements.size(); i++) {
            docElement = (DescriptorElement) docElements.get(i);
            if(docElement.getName().endsWith(":settlementInformation")) {
                settleInfo = (CompositeDescriptorElement) docElement;
                break;
            }
        }
        // This returns null when no child matches, and the caller in generateDescriptor then
        // fails.
        return settleInfo;
    }
    
    /**
     * This method is used to parse a schema file.
     * @param uri String This string is the uri which needs a parsing.
     * @return ArrayList This ArrayList has all the elements for the
     * schema file in it. 
     * @throws SAXException This exception is thrown if the uri is not 
     * being parsed properly.
     * @throws IOException This exception is thrown if the file has not
     * been found.
     * @throws IPDRException This exception is thrown if there are problems
     * with the logic.
     */
    
    public ArrayList parseSchema(String uri)
                                 throws IPDRException,
                                 SAXException,
                                 IOException {
        // register the parser
        registerParser(uri);
        // Set ServiceType - upon successful parsing.
        this.servType_ = contentHandler_.getServiceType();
        
        ArrayList descElements = contentHandler_.getParsedElements();
        if(descElements != null) {
            // derived types are set on the open types from now on
            this.setDerivedTypeFlag_ = true;
        } else {
            throw new IPDRException(27,
                                    0,
                                    "parseSchema");
        }

        return descElements;
    }

    /**
     * This method is used to parse a schema file. Parse using
     * the optional attributes.
     * @param uri String This string is the uri which needs a parsing.
     * @param selectedOptionalAttributes String[] These string array specifies 
     * which attributes should be mandatory.
     * @return ArrayList This ArrayList has all the elements for the
     * schema file in it. 
     * @throws SAXException This exception is thrown if the uri is not 
     * being parsed properly.
     * @throws IOException This exception is thrown if the file has not
     * been found.
     * @throws IPDRException This exception is thrown if there are problems
     * with the logic.
     */
    
    public ArrayList parseSchema(String uri, String[] selectedOptionalAttributes)
                                 throws IPDRException,
                                 SAXException,
                                 IOException {
        // register the parser
        registerParser(uri);
        // Set ServiceType - upon successful parsing.
        this.servType_ = contentHandler_.getServiceType();
        
        ArrayList descElements = contentHandler_.getParsedElements();
        if(descElements == null) {
            throw new IPDRException(27,
                                    0,
                                    "parseSchema");
        }

        int descElementsLength = descElements.size();
        // Each selected name is matched against every element, so a duplicate selection is
        // processed twice. A null array throws here.
        for ( int i=0; i<selectedOptionalAttributes.length; i++) {
            for (int j=0; j<descElementsLength; j++) {
                DescriptorElement dElem = (DescriptorElement)descElements.get(j);
                if(dElem.getName().equals(selectedOptionalAttributes[i])) { 
                    // An element that is already mandatory cannot be selected as optional. It is
                    // recorded in the shared writer error list instead of failing the parse.
                    if(dElem.getMinOccurs() == 1) {
                        ErrorMessage errMsg = new ErrorMessage(28, 
                                0,
                                new StringBuffer("parseSchema : ").append(selectedOptionalAttributes[i]).toString());
                        IPDRDocWriter.errorList_.add(errMsg);
                        Debug.write(Debug.ERROR,"Mandatory Attribute is present in Optional Attributes Array");
                    } else {
                        // The selection promotes an optional element to mandatory by raising
                        // minOccurs to 1.
                        dElem.setMinOccurs(1);
                    }
                }
            }
        }
        return descElements;
    }
    
    /**
     * This method initializes a parser - this parser (protected) has a content
     * handler and a error handler.
     * @param uri String This uri needs to be used for initialization.
     * @throws IPDRException This exception is thrown if there are logic issues.
     * @throws SAXException This exception is thrown if the 
     * parser has encountered any issues.
     * @throws IOException This exception should be thrown if the file
     * is not found.
     */
    protected void registerParser(String uri) throws IPDRException,
                                           SAXException,
                                           IOException {
        // A new parser and error handler are built on every call, but the content handler is
        // shared, so its state carries over between parses.
        ErrorHandler errorHandler = new IPDRXMLErrorHandler();

        // get the parser for the configured parser class
        
       XMLReader parser = XMLReaderFactory.createXMLReader(PARSER_STRING);
       // do not resolve external entities or load external DTDs
       parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
       parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
       parser.setContentHandler(contentHandler_);
       parser.setErrorHandler(errorHandler);
            
       // opens the parser and begins the parse
       parser.parse(uri);
    }
    
    /**
     * This method iterates through each of the DescriptorElement in the 
     * schemArray and creates an OpenType.. it saves the OpenType; thus 
     * an array of OpenType will be returned by this method to the 
     * construction of the Descriptor
     * To get the OpenType of an element, we need the Derived Type,
     * name, type, minOccur and maxOccur Information.
     * @param schemaArray ArrayList This is the array of elements that are
     * received from the XML Parsing.
     * @return OpenType[] This is the array of open types as 
     * defined by the OpenMBean specifications.
     * @throws IPDRException This exception is thrown if there is a 
     * logic issue.
     * @throws BadCompositeException This exception is thrown if 
     * there are any issues with Composite Type.
     */
    public OpenType[] createOpenTypes(ArrayList schemaArray)
                                          throws IPDRException,
                                          BadCompositeException
    {
        int schemaArrayLength = schemaArray.size();
        OpenType[] openTypeArray = new OpenType[schemaArrayLength];
        for (int index=0; index<schemaArrayLength; index++) 
        {
            OpenType oType = null;
            DescriptorElement dElem = (DescriptorElement)schemaArray.get(index);
            String name = dElem.getName();
            char type = dElem.getType();
            String dType = dElem.getDerivedType();
            int minOccurs = dElem.getMinOccurs();
            int maxOccurs = dElem.getMaxOccurs();
            
            String description;
            // Only minOccurs of 0 is labeled optional; any other value, including one above 1, is
            // labeled mandatory.
            if (minOccurs == 0) description = OPTIONAL;
            else description = MANDATORY;
            
            // Further checking is also required to check
            // if we're at the 'ipdr' dElem - we need to
            // convert each ipdr dElem to a CompositeType.
           if( (name).endsWith("IPDR") && 
              (((name).indexOf(":") != -1) && ((name).endsWith(":IPDR")) ||
               ((name).indexOf(":") == -1) && ((name).equals("IPDR"))) ) {
            
                // set the name to be ipdr + derived type here
                dElem.setName(name + "|" + dType);
                // We need to set the type to be 'L' when we get an ipdr name.
                dType = "L";
                dElem.setDerivedType(dType);
            }
       

            // A one-character derived type means no named derived type was given, so the element's
            // own type code is used. Anything longer must be one of the named types below.
            if (dType.length() == 1) { // a character
                switch (type)
                {
                    case 'B':
                    oType = SimpleType.createByteSimpleType(name, description);
                    break;
                    
                    case 'E':
                    oType = SimpleType.createUnsignedByteSimpleType(name, description);
                    break;
                    
                    case 'S':
                    oType = SimpleType.createShortSimpleType(name, description);
                    break;
                
                    case 'T':
                    oType = SimpleType.createUnsignedShortSimpleType(name, description);
                    break;
                        
                    case 'I':
                    oType = SimpleType.createIntegerSimpleType(name, description);
                    break;
                
                    case 'U':
                    oType = SimpleType.createUnsignedIntSimpleType(name, description);
                    break;
                    
                    case 'J':
                    oType = SimpleType.createLongSimpleType(name, description);
                    break;
                
                    case 'K':
                    oType = SimpleType.createUnsignedLongSimpleType(name, description);
                    break;
            
                    case 'F':
                    oType = SimpleType.createFloatSimpleType(name, description);
                    break;
                    
                    case 'Z':
                    oType =  SimpleType.createBooleanSimpleType(name, description);
                    break;
                    
                    case 'D':
                    oType = SimpleType.createDoubleSimpleType(name, description);
                    break;
                    
                    case 'L':
                    // This recurses through createCompositeType, so nested composites are built
                    // depth first.
                    oType = createCompositeType(dElem);
                    break;
                    
                    case 'X':
                    oType = SimpleType.createStringSimpleType(name, description);
                    break;

                    case 'A':
                    oType = SimpleType.createHexBinarySimpleType(name, description);
                    break;

                    default:
                    throw new IPDRException(33,
                                0,
                                "createOpenTypes");
                }
            }
            else if (dType.equalsIgnoreCase("dateTimeUsec")) {
                // The dateTime variants map onto integer or long carriers. The derived-type name
                // is attached only once a schema has been parsed.
                oType = SimpleType.createLongSimpleType(name, description);
                if (setDerivedTypeFlag_)
                    oType.setDerivedType("dateTimeUsec");
            }
            else if (dType.equalsIgnoreCase("dateTimeMsec")) {
                oType = SimpleType.createLongSimpleType(name, description);
                if (setDerivedTypeFlag_)
                    oType.setDerivedType("dateTimeMsec");
            }
            else if (dType.equalsIgnoreCase("dateTime")) {
                oType = SimpleType.createIntegerSimpleType(name, description);
                if (setDerivedTypeFlag_)
                    oType.setDerivedType("dateTime");
            }
            else if (dType.equalsIgnoreCase("macAddress")) {
                oType = SimpleType.createLongSimpleType(name, description);
                if (setDerivedTypeFlag_)
                    oType.setDerivedType("macAddress");
            }
            else if (dType.equalsIgnoreCase("ipV6Addr")) {
                oType = SimpleType.createHexBinarySimpleType(name, description);
                if (setDerivedTypeFlag_)
                    oType.setDerivedType("ipV6Addr");
            }
            else if (dType.equalsIgnoreCase("ipV4Addr")) {
                oType = SimpleType.createIntegerSimpleType(name, description);
                if (setDerivedTypeFlag_)
                    oType.setDerivedType("ipV4Addr");
            }
            else if (dType.equalsIgnoreCase("ipAddr")) {
                oType = SimpleType.createHexBinarySimpleType(name, description);
                if (setDerivedTypeFlag_)
                    oType.setDerivedType("ipAddr");
            }
            else if (dType.equalsIgnoreCase("UUID")) {
                oType = SimpleType.createHexBinarySimpleType(name, description);
                if (setDerivedTypeFlag_)
                    oType.setDerivedType("UUID");
            }
            else
                throw new IPDRException(33,
                                0,
                                "createOpenTypes");

            // an element that may occur more than once is wrapped
            // in an ArrayType.
            if(maxOccurs == 1) {
                openTypeArray[index] = oType;
            } else {
                openTypeArray[index] = new ArrayType(oType, maxOccurs);

            }
        } // end of for

        return openTypeArray;
    }
    /**
     * This method creates a CompositeType from DescriptorElement.
     * @param dElem DescriptorElement This is the descriptor elment for which
     * the composite type is to be created.
     * @return CompositeType This is the Composite type created for this 
     * element.
     * @throws IPDRException This exception is thrown for logic issues
     * with the System.
     * @throws BadCompositeException This exception is thrown if the Composite
     * type is at fault.
     */
    private CompositeType createCompositeType(DescriptorElement dElem)
                                    throws IPDRException,
                                    BadCompositeException
    {
        // A type code of 'L' on an element that is not composite cannot be turned into a composite
        // type.
        if (!(dElem instanceof CompositeDescriptorElement))
            throw new IPDRException(33,
                                0,
                                "createCompositeType");

        String description = null;
        
        if (dElem.getMinOccurs() == 0) description = OPTIONAL;
        else description = MANDATORY;
            
        OpenType[] otArray = this.createOpenTypes(((CompositeDescriptorElement)dElem).getListDescriptorElements());
        return new CompositeType(dElem.getName(), otArray, description);
    }
}

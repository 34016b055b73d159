package org.torvonix.common;

import java.io.IOException;

import org.torvonix.utils.IPDRException;
import org.xml.sax.SAXException;

/**
 * The schema that org.torvonix.utils.SchemaUtil validates records against. setSchemaData reads
 * the service definitions through Descriptor, the reading that gives the data its types, and
 * turns the record type into a tree of SchemaElements: the document (IPDRDoc, or
 * IPDRSettlementDoc when the base schema read is the settlement one) holding the record type
 * (IPDR|service type, or settlementInformation), which holds one element per attribute.
 * Each name is namespaceURI$localName, formed from the prefix:localName of the types as
 * SchemaUtil forms it from the data's names: the prefix looked up in the other namespaces, no
 * prefix or an undeclared ipdr prefix giving the default namespace, a URI ending in IPDR
 * lower-cased.
 */
public class Schema
{
	///////////////////////////
	//// Data Members ////////
	/////////////////////////

	/** True when the base schema read is the settlement one (IPDRSettlementDoc) */
	public boolean settlementDoc_ = false;

	protected NameSpaceInfo[] otherNameSpaces_;
	protected String defaultNameSpaceURI_;
	protected String schemaVersion_;
	protected CompositeSchemaElement ipdrBaseElement_;

	/**
	 * Keeps the namespaces and builds the schema's tree from the service definitions.
	 * @param otherNameSpaces the namespaces (id and URI) that the data's names use
	 * @param serviceDefinitionURIs the schemas, as for Descriptor.generateDescriptor
	 * @param defaultNameSpaceURI the namespace of names without a prefix
	 * @throws IPDRException 55 for a name whose prefix is not declared, or as Descriptor throws
	 */
	public void setSchemaData(NameSpaceInfo[] otherNameSpaces, String[] serviceDefinitionURIs, String defaultNameSpaceURI)
		throws IPDRException, SAXException, IOException, BadCompositeException
	{
		// Stored before the tree is built, since nameWithURI reads them.
		otherNameSpaces_ = otherNameSpaces;
		defaultNameSpaceURI_ = defaultNameSpaceURI;
		Descriptor descriptor = new Descriptor();
		CompositeType recordType = descriptor.generateDescriptor(serviceDefinitionURIs);
		schemaVersion_ = descriptor.getIPDRVersion();
		// Only a prefixed name ending in ":IPDRSettlementDoc" marks a settlement schema.
		settlementDoc_ = descriptor.ipdrBaseElement_.getName().endsWith(":IPDRSettlementDoc");
		ipdrBaseElement_ = new CompositeSchemaElement();
		// The root name has no prefix, so it always takes the default namespace.
		ipdrBaseElement_.setAttribName(nameWithURI(settlementDoc_ ? "IPDRSettlementDoc" : "IPDRDoc"));
		ipdrBaseElement_.setAttribTypeCode('L');
		ipdrBaseElement_.setAttribDerivedType("L");
		// The document holds a single child, the record type.
		ipdrBaseElement_.addSchemaElement(createSchemaElement(recordType));
	}

	///////////////////////////
	//// Get/Set Methods ////
	/////////////////////////
	public CompositeSchemaElement getIPDRBaseElement(){ return ipdrBaseElement_; }
	public NameSpaceInfo[] getOtherNameSpaces(){ return otherNameSpaces_; }
	public String getDefaultNameSpaceURI(){ return defaultNameSpaceURI_; }
	/** The version of the base schema, e.g. "3.5" */
	public String getSchemaVersion(){ return schemaVersion_; }

	///////////////////////////
	//// Private Methods ////
	/////////////////////////

	/**
	 * The SchemaElement of a type: type code and derived type as the type carries them,
	 * minOccurs 0 where createOpenTypes described the element as optional, maxOccurs the
	 * length of an array, and for a composite (or an array of one) a CompositeSchemaElement.
	 */
	private SchemaElement createSchemaElement(OpenType type) throws IPDRException
	{
		OpenType valueType = type.getType();
		SchemaElement sElem = new SchemaElement();
		if (valueType instanceof CompositeType) {
			CompositeSchemaElement cElem = new CompositeSchemaElement();
			OpenType[] typeList = ((CompositeType) valueType).getTypeList();
			for (int i = 0; i < typeList.length; i++)
				cElem.addSchemaElement(createSchemaElement(typeList[i]));
			sElem = cElem;
		}
		sElem.setAttribName(nameWithURI(type.getName()));
		sElem.setAttribTypeCode(type.getTypeCode());
		sElem.setAttribDerivedType(type.getDerivedType());
		// Read from the value type, which for an array is its element type.
		sElem.setMinOccurs(Descriptor.OPTIONAL.equals(valueType.getDescription()) ? 0 : 1);
		sElem.setMaxOccurs(type instanceof ArrayType ? ((ArrayType) type).getMaxLength() : 1);
		return sElem;
	}

	/**
	 * Turns prefix:localName into namespaceURI$localName as SchemaUtil.subNameSpaceIDWithURI does.
	 */
	private String nameWithURI(String name) throws IPDRException
	{
		int colon = name.indexOf(':');
		String uri = defaultNameSpaceURI_;
		if (colon != -1) {
			String id = name.substring(0, colon);
			boolean declared = false;
			for (int i = 0; i < otherNameSpaces_.length; i++) {
				// No break: if an id is listed twice, the last URI wins. IPDRDocWriter's header
				// keeps the first.
				if (otherNameSpaces_[i].getNameSpaceID().equals(id)) {
					uri = otherNameSpaces_[i].getNameSpaceURI();
					declared = true;
				}
			}
			if (!declared && !id.equalsIgnoreCase("ipdr"))
				throw new IPDRException(55, 0, "setSchemaData");
		}
		// The whole URI is lower-cased, not only its ending. With an undeclared ipdr prefix and
		// default namespace D, "ipdr:seqNum" gives "D$seqNum".
		if (uri.endsWith("IPDR")) uri = uri.toLowerCase();
		return uri + "$" + name.substring(colon + 1);
	}

}//end of class Schema

package org.torvonix.common;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX handler that Descriptor parses IPDR schemas (.xsd files) into, one file per parse.
 * While the parse runs it keeps the schema's XML Schema elements as a small tree; at the end of
 * the document it turns them into DescriptorElements:
 * <ul>
 * <li>for a base schema (setBaseSchemaFlag(true)), the first global element of the file, the
 * document element IPDRDoc or IPDRSettlementDoc, as a CompositeDescriptorElement tree;</li>
 * <li>for a service schema, the elements of its record type, the complexType that extends a type
 * of another namespace (the base schema's IPDRType).</li>
 * </ul>
 * Elements come in sequence order, named prefix:localName with the prefix the schema declares
 * for its targetNamespace. References and types of the same file are resolved and complex types
 * expanded. XML Schema's built-in types give the codes of CompositeData.assertOpenType, the IPDR
 * derived types their own name as derived type, a simpleType the code of the type it restricts.
 * Imports and includes are not followed here: their schemaLocations, resolved against the
 * parsed file's own location, are handed to Descriptor through getSchemaLocation.
 */
public class DescriptorContentHandler extends DefaultHandler
{
	///////////////////////////
	//// Data Members ////////
	/////////////////////////

	/** The namespace of XML Schema */
	protected static final String XSD = "http://www.w3.org/2001/XMLSchema";
	/** XML Schema's built-in types, each followed by its type code */
	protected static final String BUILT_INS = " int I unsignedInt U long J unsignedLong K float F double D"
		+ " hexBinary A string X boolean Z byte B unsignedByte E short S unsignedShort T ";
	/** The IPDR derived types that Descriptor.createOpenTypes names, each followed by the code of its value */
	protected static final String DERIVED = " dateTime I dateTimeMsec J dateTimeUsec J ipV4Addr I"
		+ " ipV6Addr A ipAddr A UUID A macAddress J ";

	/**
	 * Set before the parse and never reset by startDocument, so a handler reused for several files
	 * keeps the last flag given.
	 */
	protected boolean baseSchema_ = false;
	protected ArrayList parsedElements_;					//result of the last parse, null if none
	protected ArrayList schemaLocation_ = new ArrayList();	//imported/included schema URIs
	protected String serviceType_;
	protected String nameSpaceURI_;							//targetNamespace of the last parse
	protected String schemaVersion_;

	protected Locator locator_;
	protected HashMap prefixes_;							//prefix -> namespace URI
	protected String prefix_;								//"prefix:" of the targetNamespace, or ""
	protected Node root_;									//the schema element
	protected ArrayList<Node> open_;						//elements not yet closed
	protected HashMap elements_, types_;					//global declarations by name

	///////////////////////////
	//// Get/Set Methods ////
	/////////////////////////
	public void setBaseSchemaFlag(boolean baseSchema){ baseSchema_ = baseSchema; }
	public ArrayList getParsedElements(){ return parsedElements_; }
	public ArrayList getSchemaLocation(){ return schemaLocation_; }
	public String getServiceType(){ return serviceType_; }
	public String getNameSpaceURI(){ return nameSpaceURI_; }
	public String getSchemaVersion(){ return schemaVersion_; }
	public void setSchemaVersion(String version){ schemaVersion_ = version; }

	///////////////////////////
	//// SAX events  ////////
	/////////////////////////
	public void setDocumentLocator(Locator locator){ locator_ = locator; }

	/**
	 * Starts a new parse: the results of the previous one are dropped (new lists, so that
	 * Descriptor keeps the ones it holds), except the service type and the version.
	 */
	public void startDocument()
	{
		// Stays null when the file yields no elements, so callers see null rather than an empty
		// list.
		parsedElements_ = null;
		schemaLocation_ = new ArrayList();
		nameSpaceURI_ = null;
		prefixes_ = new HashMap();
		root_ = null;
		open_ = new ArrayList<Node>();
	}

	/**
	 * Mappings are collected for the whole document and never removed, so a prefix declared on an
	 * inner element stays known afterwards. A later mapping of the same prefix replaces the
	 * earlier one.
	 */
	public void startPrefixMapping(String prefix, String uri){ prefixes_.put(prefix, uri); }

	public void startElement(String uri, String localName, String qName, Attributes atts)
	{
		// Only XML Schema elements enter the tree. Other content, such as foreign markup inside
		// documentation, is skipped here and in endElement alike, so open_ stays balanced.
		if (!XSD.equals(uri)) return;
		Node node = new Node(localName, atts);
		// The first XML Schema element is the schema element. Every later one hangs under the
		// innermost element still open.
		if (root_ == null) root_ = node;
		else open_.get(open_.size() - 1).kids_.add(node);
		open_.add(node);
	}

	public void endElement(String uri, String localName, String qName)
	{
		// Pops only for the elements startElement pushed, so the top of open_ is always the parent
		// of the next one.
		if (XSD.equals(uri)) open_.remove(open_.size() - 1);
	}

	/**
	 * Builds the result of the parse from the schema's tree.
	 */
	public void endDocument() throws SAXException
	{
		// With no XML Schema element, every result stays as startDocument left it.
		if (root_ == null) return;
		nameSpaceURI_ = root_.get("targetNamespace");
		prefix_ = "";
		for (Object prefix : prefixes_.keySet())
			if (!prefix.equals("") && prefixes_.get(prefix).equals(nameSpaceURI_)) prefix_ = prefix + ":";
		elements_ = new HashMap();
		types_ = new HashMap();
		for (Node kid : root_.kids_) {
			// Global elements and types are indexed by local name. Import, include and the like
			// are told apart by their schemaLocation, which is resolved against the system id:
			// file:/s/svc/a.xsd with ../base.xsd gives file:/s/base.xsd.
			if (kid.tag_.equals("element")) elements_.put(kid.get("name"), kid);
			else if (kid.tag_.endsWith("Type")) types_.put(kid.get("name"), kid);
			else if (kid.get("schemaLocation") != null)
				schemaLocation_.add(URI.create(locator_.getSystemId()).resolve(kid.get("schemaLocation")).toString());
		}

		// Only a base schema sets the version, so parsing a service schema keeps the one read
		// before.
		if (baseSchema_) schemaVersion_ = root_.get("version");
		CompositeDescriptorElement holder = new CompositeDescriptorElement();
		for (Node kid : root_.kids_) {
			// a base schema: its first global element, the document element
			if (baseSchema_ && kid.tag_.equals("element")) {
				holder.addDescriptorElement(buildElement(kid));
				break;
			}
			// a service schema: the record type, extending a type of another namespace
			Node extension = kid.child("complexContent") == null ? null : kid.child("complexContent").child("extension");
			if (!baseSchema_ && extension != null && ownType(extension.get("base")) == null) {
				serviceType_ = kid.get("name");
				collect(kid, holder);
				break;
			}
		}
		// The holder is only a container. Its list becomes the result, or the result stays null
		// when nothing was found.
		if (holder.getListDescriptorElements().size() > 0) parsedElements_ = holder.getListDescriptorElements();
	}

	///////////////////////////
	//// Private Methods ////
	/////////////////////////

	/**
	 * Builds the DescriptorElement of an element declaration or reference (el); minOccurs and
	 * maxOccurs are those of el, unbounded giving -1.
	 */
	private DescriptorElement buildElement(Node el) throws SAXException
	{
		Node decl = el;
		String ref = el.get("ref");
		if (ref != null) {
			// A ref is looked up by local name among this file's global elements, whatever its
			// prefix. A ref to an element declared elsewhere throws.
			decl = (Node) elements_.get(ref.substring(ref.indexOf(':') + 1));
			if (decl == null) throw new SAXException("Element not declared : " + ref);
		}
		String name = decl.get("name");
		Node inline = decl.child("complexType") != null ? decl.child("complexType") : decl.child("simpleType");
		// Type and inline definition come from the declaration, but minOccurs and maxOccurs
		// (below) come from el, the place of use.
		DescriptorElement dElem = typed(decl.get("type"), inline, name);
		// Every element gets this schema's target prefix, including one reached through a ref.
		dElem.setName(prefix_ + name);
		String min = el.get("minOccurs"), max = el.get("maxOccurs");
		dElem.setMinOccurs(min == null ? 1 : Integer.parseInt(min));
		dElem.setMaxOccurs(max == null ? 1 : max.equals("unbounded") ? ArrayType.UNBOUNDED : Integer.parseInt(max));
		return dElem;
	}

	/**
	 * Returns a new element of the type named qname, or of the inline definition def when qname
	 * is null: a CompositeDescriptorElement holding the elements of a complex type, else a
	 * DescriptorElement with the type's code and derived type.
	 */
	private DescriptorElement typed(String qname, Node def, String name) throws SAXException
	{
		if (qname != null) {
			String local = qname.substring(qname.indexOf(':') + 1);
			// Derived types are matched by local name alone, before this file's types and XML
			// Schema's. ipdr:dateTimeMsec gives code J with derived type "dateTimeMsec".
			char code = code(DERIVED, local);
			if (code != 0) return simple(code, local);
			def = ownType(qname);
			if (def == null) {
				// A built-in counts only when its prefix maps to the XML Schema namespace.
				// xs:unsignedInt gives code U with derived type "U".
				code = XSD.equals(prefixes_.get(prefixOf(qname))) ? code(BUILT_INS, local) : 0;
				if (code == 0) throw new SAXException("Type not supported : " + qname + " of element " + name);
				return simple(code, String.valueOf(code));
			}
		}
		// An element with neither a type attribute nor an inline definition is rejected.
		if (def == null) throw new SAXException("No type for element " + name);
		if (def.tag_.equals("simpleType"))
			return typed(def.child("restriction").get("base"), null, name);
		CompositeDescriptorElement cElem = new CompositeDescriptorElement();
		cElem.setType('L');
		cElem.setDerivedType("L");
		collect(def, cElem);
		return cElem;
	}

	/**
	 * Adds the elements declared inside node to parent, in sequence order, those of an extended
	 * type of this schema first.
	 */
	private void collect(Node node, CompositeDescriptorElement parent) throws SAXException
	{
		// Walks depth first. An element is a leaf here, since buildElement expands its own type;
		// sequence, complexContent and the like are walked through.
		for (Node kid : node.kids_) {
			if (kid.tag_.equals("element")) {
				parent.addDescriptorElement(buildElement(kid));
				continue;
			}
			// A base type of this file contributes its elements before the extension's own. A base
			// of another namespace contributes nothing.
			if (kid.tag_.equals("extension") && ownType(kid.get("base")) != null)
				collect(ownType(kid.get("base")), parent);
			collect(kid, parent);
		}
	}

	private static DescriptorElement simple(char code, String derivedType)
	{
		DescriptorElement dElem = new DescriptorElement();
		dElem.setType(code);
		dElem.setDerivedType(derivedType);
		return dElem;
	}

	/** The code that follows name in table, 0 if name is not there */
	private static char code(String table, String name)
	{
		// Entries are space-delimited, so only whole names match: "int" does not match inside
		// "unsignedInt". For "long", pos is the leading space and the code is 2 + 4 characters
		// further on, 'J'.
		int pos = table.indexOf(" " + name + " ");
		return pos == -1 ? 0 : table.charAt(pos + name.length() + 2);
	}

	private static String prefixOf(String qname)
	{
		// No colon gives "", the key SAX uses for the default namespace.
		return qname.indexOf(':') == -1 ? "" : qname.substring(0, qname.indexOf(':'));
	}

	/** The global type named qname in this schema's targetNamespace, null if there is none */
	private Node ownType(String qname)
	{
		// The qname's prefix must map to the targetNamespace. Objects.equals lets a schema without
		// targetNamespace match unprefixed names when no default namespace is declared either.
		if (!Objects.equals(nameSpaceURI_, prefixes_.get(prefixOf(qname)))) return null;
		return (Node) types_.get(qname.substring(qname.indexOf(':') + 1));
	}

	/**
	 * An XML Schema element of the parsed file: its local name, attributes and child elements.
	 */
	protected static class Node
	{
		String tag_;
		Attributes atts_;
		ArrayList<Node> kids_ = new ArrayList<Node>();

		/**
		 * Copied because SAX may reuse the Attributes object once startElement returns.
		 */
		Node(String tag, Attributes atts){ tag_ = tag; atts_ = new AttributesImpl(atts); }
		String get(String name){ return atts_.getValue(name); }
		Node child(String tag)
		{
			for (Node kid : kids_) if (kid.tag_.equals(tag)) return kid;
			return null;
		}
	}

}//end of class DescriptorContentHandler

package org.torvonix.common;

/**
 * A namespace of an IPDR document: its URI and the id (prefix) that names in the data use for it.
 */
public class NameSpaceInfo
{
	///////////////////////////
	//// Data Members ////////
	/////////////////////////
	public String nameSpaceURI_;
	/**
	 * IPDRDocWriter leaves an empty id out of the XML header's xmlns declarations. Schema matches
	 * a prefix against this id exactly.
	 */
	public String nameSpaceID_;

	//////////////////////////
	//// Constructor(s)/////
	////////////////////////
	public NameSpaceInfo(String uri, String id)
	{
		nameSpaceURI_ = uri;
		nameSpaceID_ = id;
	}

	///////////////////////////
	//// Get/Set Methods ////
	/////////////////////////
	public String getNameSpaceURI(){ return nameSpaceURI_; }
	public String getNameSpaceID(){ return nameSpaceID_; }

}//end of class NameSpaceInfo

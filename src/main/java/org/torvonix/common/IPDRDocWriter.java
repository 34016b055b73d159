package org.torvonix.common;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.torvonix.utils.IPDRException;

// SKELETON: to be written (issue 4)
public class IPDRDocWriter
{
	public static ArrayList errorList_ = new ArrayList();
	public Schema schema_ = new Schema();

	public IPDRDocWriter(OutputStream out, int docType){ }
	public void setVersion(String version){ }
	public void setSchema(Schema schema){ schema_ = schema; }
	public void writeHeader(String ipdrRecorderInfo, long startTime, String defaultNameSpaceURI,
		NameSpaceInfo[] otherNameSpaces, String[] schemaNameSpaces, String[] serviceDefinitionURIs,
		byte[] docId) throws IOException, IPDRException { }
	public void writeIPDR(CompositeData record) throws IOException, IPDRException { }
	public void writeEnd(long endTime) throws IOException { }
	public int getIpdrCount(){ return 0; }
	public int getDescriptorCount(){ return 0; }
}

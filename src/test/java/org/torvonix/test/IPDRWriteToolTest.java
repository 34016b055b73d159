/*
 * Tests IPDRWriteTool from outside, passing command-line arguments to main in a child JVM and
 * checking its exit status, printed output and output file. CSV sample files in ftptest are turned
 * into XML documents, checked through a namespace-aware DOM, or into XDR, checked through
 * IPDRDocWriterTest.Reader. Other cases feed edited copies of a sample file to reach escaping,
 * usage and validation paths.
 */
package org.torvonix.test;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.torvonix.common.IPDRDocWriterTest;
import org.torvonix.utils.IPDRException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The jobs of IPDRWriteTool, each run through main in a child JVM (main exits, and the tool
 * keeps static state) on the sample data of ftptest.
 */
public class IPDRWriteToolTest {

	/**
	 * Relative to the working directory, which the child JVM inherits because no directory is set.
	 */
	static final String WS = "ftptest/testWS.csv", SM = "ftptest/testSM.csv";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The exit status of IPDRWriteTool.main with these arguments, a newline, then its output. */
	static String run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"), IPDRWriteTool.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// The status comes first, so callers check it with startsWith("0\n").
		return p.waitFor() + "\n" + out;
	}

	static Document xml(File f) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Tags are matched by qualified name, so "voip:subscriberId" finds the element whatever
		// the namespace setup.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(f);
	}

	static String texts(Document d, String tag) {
		List<String> l = new ArrayList<String>();
		NodeList nodes = d.getElementsByTagName(tag);
		// Values are in document order across all records, formatted as List.toString gives them,
		// such as "[a, b]".
		for (int i = 0; i < nodes.getLength(); i++) l.add(nodes.item(i).getTextContent());
		return l.toString();
	}

	/** A data file of testWS.csv's three header lines and its first data line as edit gives it. */
	File data(java.util.function.UnaryOperator<String> edit) throws Exception {
		File f = tmp.newFile();
		// Indexes 0 to 2 are the header lines and 3 is the first data line, which alone goes to
		// edit.
		List<String> lines = new ArrayList<String>(Files.readAllLines(new File(WS).toPath()).subList(0, 4));
		lines.set(3, edit.apply(lines.get(3)));
		Files.write(f.toPath(), lines);
		return f;
	}

	@Test
	public void xmlHasOneIPDRPerLineWithTheLinesValues() throws Exception {
		File f = new File(tmp.getRoot(), "ws.xml");
		String out = run("-doctype", "XML", "-ipdrVersion", "3.5", "-outfile", f.getPath(), WS);
		assertTrue(out, out.startsWith("0\n") && out.contains("wrote 3 records"));
		Document d = xml(f);
		assertEquals("3.5", d.getDocumentElement().getAttribute("version"));
		assertEquals(3, d.getElementsByTagName("IPDR").getLength());
		assertEquals("[sub1001, sub1002, sub1003]", texts(d, "voip:subscriberId"));
		// The CSV's escaped comma comes out as a plain comma, and &, quotes and angle brackets
		// come back as written after parsing.
		assertEquals("[Smith, John, Ann & \"Bob\" <lab>]", texts(d, "voip:callerName"));
		assertEquals("[2005-03-05T05:20:00Z, 2005-03-05T06:20:00Z, 2005-03-05T07:20:00Z]", texts(d, "voip:startTime"));
		assertEquals("[192.168.1.10, 10.0.0.1, 172.16.5.4]", texts(d, "voip:proxyAddress"));
		assertEquals("[0a-1b-2c-3d-4e-5f, 1c-6f-65-a0-b1-c2]", texts(d, "voip:deviceMac"));
		// A field that repeats or is absent in some records gives other counts than three: six
		// codecs, four leg IDs, two MACs.
		assertEquals("[G711, G729, G711, G722, G711, OPUS]", texts(d, "voip:codec"));
		assertEquals("[1, 2, 7, 8]", texts(d, "voip:legId"));
	}

	@Test
	public void plainPlusAndPercentInAStringSurviveBesideAnEscapedComma() throws Exception {
		File f = new File(tmp.getRoot(), "p.xml");
		String out = run("-doctype", "XML", "-ipdrVersion", "3.5", "-outfile", f.getPath(),
			data(l -> l.replace("Smith\\, John", "Smith\\, John+Ann 100%")).getPath());
		assertTrue(out, out.startsWith("0\n"));
		assertEquals("[Smith, John+Ann 100%]", texts(xml(f), "voip:callerName"));
	}

	@Test
	public void xdrIsReadableByTheLayout() throws Exception {
		File f = new File(tmp.getRoot(), "ws.xdr");
		String out = run("-doctype", "XDR", "-ipdrVersion", "3.5", "-outfile", f.getPath(), WS);
		assertTrue(out, out.contains("wrote 3 records, with 3 descriptors"));
		IPDRDocWriterTest.Reader r = new IPDRDocWriterTest.Reader(Files.readAllBytes(f.toPath()));
		String h = r.header();
		// The header is checked field by field, split on "|": version, document type, a number,
		// default namespace, namespace map, schema list, then a 36-character ID.
		assertTrue(h, h.matches("3\\.5\\|IPDRDocTest\\|\\d+\\|http://www.torvonix.org/namespaces/IPDR"
			+ "\\|\\[voip=http://www.torvonix.org/namespaces/ipdr/VoIP\\]\\|\\[schemas/VoIP3.5.xsd\\]\\|[-0-9a-f]{36}"));
		List<String> e = r.elements();
		// Seven matches the three descriptors the tool reports, plus three records and a closing
		// entry; the first, second and last are checked.
		assertEquals(7, e.size());
		assertTrue(e.get(0), e.get(0).startsWith("D0 IPDR|VoIP[[IPDRCreationTime, 23, dateTimeMsec], [seqNum, 21, I], [voip:subscriberId, 28, X]"));
		// Times are written as numbers: 1110000000 seconds, then the same moment in milliseconds
		// and microseconds with fractions.
		assertTrue(e.get(1), e.get(1).startsWith("R0[0, sub1001, Smith, John, 1110000000, 1110000005123, 1110000360123456, 355,"));
		assertTrue(e.get(6), e.get(6).startsWith("E3 "));
	}

	@Test
	public void recordCountCyclesAndRoundRobinInterleaves() throws Exception {
		File f = new File(tmp.getRoot(), "n.xml");
		run("-doctype", "XML", "-ipdrVersion", "3.5", "-recordcount", "7", "-outfile", f.getPath(), WS);
		// A count above the line count cycles: 7 over 3 lines repeats 1, 2, 3, 1, 2, 3, 1.
		assertEquals("[sub1001, sub1002, sub1003, sub1001, sub1002, sub1003, sub1001]", texts(xml(f), "voip:subscriberId"));
		run("-doctype", "XML", "-ipdrVersion", "3.5", "-roundrobin", "-outfile", f.getPath(), WS, SM);
		// Round robin takes one line from each file in turn; once SM's two lines run out, WS's
		// third still follows.
		assertEquals("[sub1001, sm2001, sub1002, sm2002, sub1003]", texts(xml(f), "voip:subscriberId"));
		run("-doctype", "XML", "-ipdrVersion", "3.5", "-roundrobin", "-recordcount", "4", "-outfile", f.getPath(), WS, SM);
		// The count cuts the interleaving short at four.
		assertEquals("[sub1001, sm2001, sub1002, sm2002]", texts(xml(f), "voip:subscriberId"));
	}

	@Test
	public void settlementFileWritesTheIPDRInsideSettlementInformation() throws Exception {
		File f = new File(tmp.getRoot(), "s.xml");
		run("-doctype", "XML", "-ipdrVersion", "3.5", "-outfile", f.getPath(), "ftptest/testSettlement.csv");
		Document d = xml(f);
		assertEquals("IPDRSettlementDoc", d.getDocumentElement().getTagName());
		NodeList ipdrs = d.getElementsByTagName("IPDR");
		assertEquals(2, ipdrs.getLength());
		Element ipdr = (Element)ipdrs.item(0);
		// In a settlement file the IPDR sits inside settlementInformation and carries its type in
		// xsi:type.
		assertEquals("settlementInformation", ipdr.getParentNode().getNodeName());
		assertEquals("VoIP", ipdr.getAttribute("xsi:type"));
		assertEquals("[S-0001, S-0002]", texts(d, "settlementId"));
		assertEquals("[sub1001, sub1002]", texts(d, "voip:subscriberId"));
	}

	@Test
	public void usageAndDataErrorsEndTheRun() throws Exception {
		String f = new File(tmp.getRoot(), "e.xml").getPath();
		// The argument sets lack, in turn, -outfile, -doctype and any input file; each must exit
		// with status 1 and print usage.
		String[][] usage = {{"-doctype", "XML", "-ipdrVersion", "3.5", WS}, {"-ipdrVersion", "3.5", "-outfile", f, WS},
			{"-doctype", "XML", "-ipdrVersion", "3.5", "-outfile", f}};
		for (String[] args : usage) {
			String out = run(args);
			assertTrue(out, out.startsWith("1\n") && out.contains("\nUsage"));
		}
		// An extra field on the data line ends the run with status 5 and the message for code 5.
		String out = run("-doctype", "XML", "-ipdrVersion", "3.5", "-outfile", f, data(l -> l + ",extra").getPath());
		assertTrue(out, out.startsWith("5\n") && out.contains("Error : '" + IPDRException.getMessage(5) + "'"));
	}

	@Test
	public void schemaValidationWritesCleanAndReportsAMissingMandatoryAttribute() throws Exception {
		File f = new File(tmp.getRoot(), "v.xml"), x = new File(tmp.getRoot(), "v.xdr");
		String out = run("-doctype", "XML", "-schemaValidation", "-outfile", f.getPath(), WS);
		// "method :" appears only in a validation report. Without -ipdrVersion the document is
		// still written as 3.5.
		assertTrue(out, out.startsWith("0\n") && !out.contains("method :"));
		assertEquals("3.5", xml(f).getDocumentElement().getAttribute("version"));
		out = run("-doctype", "XDR", "-schemaValidation", "-outfile", x.getPath(), WS, SM);
		assertTrue(out, out.startsWith("0\n") && out.contains("wrote 5 records") && !out.contains("method :"));
		assertTrue(new IPDRDocWriterTest.Reader(Files.readAllBytes(x.toPath())).header().startsWith("3.5|"));
		out = run("-doctype", "XML", "-schemaValidation", "-outfile", f.getPath(), data(l -> l.replace("sub1001", "")).getPath());
		// An empty subscriberId is reported with the message for code 21.
		assertTrue(out, out.contains("validateCompositeType method : attribute subscriberId : " + IPDRException.getMessage(21)));
		// The report does not stop the run: the record is still written.
		assertEquals(1, xml(f).getElementsByTagName("IPDR").getLength());
	}
}

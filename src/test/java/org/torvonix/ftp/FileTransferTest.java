package org.torvonix.ftp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The producer and consumer programs' job, done with their own classes and joins, then the rules
 * it rests on. Paths are relative to the working directory, as the programs pass them.
 */
public class FileTransferTest {

	/** In target/, so that relative paths to it stay below the working directory. */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder(new File("target"));

	/** The temp folder as a path relative to the working directory, ending in "/". */
	String rel() {
		return tmp.getRoot().getPath() + "/";
	}

	String write(String name, String text) throws Exception {
		Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes());
		return rel() + name;
	}

	String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	static String group(String id, String dir, String prefix, String policy) {
		return "<SubscriptionGroup><GroupID>" + id + "</GroupID><ControlFileDirectory>" + dir
				+ "</ControlFileDirectory><ControlFilePrefix>" + prefix + "</ControlFilePrefix>"
				+ "<ControlFileNamePolicy>" + policy + "</ControlFileNamePolicy>"
				+ "<ControlFileSuffix>.ctl</ControlFileSuffix><RangeFileName>_r.txt</RangeFileName>"
				+ "</SubscriptionGroup>";
	}

	static String cap(String groups) {
		return "<?xml version=\"1.0\"?><CapabilityFile>" + groups + "</CapabilityFile>";
	}

	interface Call { void run() throws Exception; }

	/** Runs the call and returns the code of the IPDRFTPException it must throw, with a cause. */
	static int code(Call c) throws Exception {
		try {
			c.run();
		} catch (IPDRFTPException e) {
			assertNotNull(e.getException());
			return e.getExceptionCode();
		}
		fail("no IPDRFTPException");
		return -1;
	}

	/** ProducerTest1's loop: n control files numbered on from the range file, two names each. */
	static void produce(SubscriptionGroup g, int n) throws Exception {
		RangeFile range = new RangeFile(g.getControlFileLocalDirectory() + g.getRangeFileName());
		for (int j = 0; j < n; j++) {
			String last = range.getLastSequenceNbr();
			long seq = (last == null) ? 0 : g.incrementSequence(Long.parseLong(last));
			range.setLastSequenceNbr(g.getSequenceBasedOnPolicy(seq));
			String location = g.getControlFileLocalDirectory() + g.getControlFileName(seq);
			new File(location).createNewFile();
			ControlFile control = new ControlFile(location);
			control.writeStart();
			control.addDocName("doc-" + seq + "-a");
			control.addDocName("doc-" + seq + "-b");
			control.writeEnd();
		}
	}

	/** ConsumerTest3's walk: first to last through URLs, past the maximum to 0. */
	static List<String> consume(SubscriptionGroup g) throws Exception {
		RangeFile range = new RangeFile(URIUtils.getURLFromString(
				g.getControlFileDirectory() + g.getRangeFileName()));
		long first = Long.parseLong(range.getFirstSequenceNbr());
		long last = Long.parseLong(range.getLastSequenceNbr());
		List<String> docs = new ArrayList<String>();
		for (long seq = first; ; seq = g.incrementSequence(seq)) {
			ControlFile control = new ControlFile(URIUtils.getURLFromString(
					g.getControlFileDirectory() + g.getControlFileName(seq)));
			for (String doc = control.getDocName(); !control.isEnd(); doc = control.getDocName()) {
				docs.add(doc);
			}
			if (seq == last) return docs;
		}
	}

	@Test
	public void producersAndConsumersMeetOnTheShippedSample() throws Exception {
		// The shipped sample, moved into the temp folder: its directories are "ftptest/" + ID.
		String capFile = write("cap.xml", read("ftptest/capability.xml").replace("ftptest/", rel()));
		for (String id : new String[] { "G1", "G2" }) {
			Files.copy(Paths.get("ftptest/" + id + "_range.txt"),
					new File(tmp.getRoot(), id + "_range.txt").toPath());
		}
		CapabilityFile cap = new CapabilityFile(capFile);
		assertArrayEquals(new String[] { "G1", "G2" }, cap.getGroupIDs());
		for (SubscriptionGroup g : cap.getAllGroups()) {
			g.setControlFileLocalDirectory(rel() + g.getGroupID());
			produce(g, 11);
		}
		SubscriptionGroup[] groups = cap.getAllGroups();
		assertEquals("000000-000010", read(rel() + "G1_range.txt"));
		List<String> docs = consume(groups[0]);
		assertEquals(22, docs.size());
		assertEquals("doc-10-b", docs.get(21));
		// G2's two-digit policy wraps: 95 to 99, then 00 to 05.
		assertEquals("95-05", read(rel() + "G2_range.txt"));
		docs = consume(groups[1]);
		assertEquals(22, docs.size());
		assertEquals("[doc-95-a, doc-95-b, doc-96-a]", docs.subList(0, 3).toString());
		assertEquals("[doc-99-b, doc-0-a, doc-0-b]", docs.subList(9, 12).toString());
		assertEquals("doc-5-b", docs.get(21));
	}

	@Test
	public void policyPaddingAndWrap() throws Exception {
		CapabilityFile cap = new CapabilityFile(write("c.xml",
				cap(group("A", "d/", "CF", "000000") + group("B", "d/", "W", "00"))));
		SubscriptionGroup a = cap.getGroup("A");
		assertEquals("000042", a.getSequenceBasedOnPolicy(42));
		assertEquals("CF000042.ctl", a.getControlFileName(42));
		assertEquals(999999, a.getMaxSequenceNumber());
		assertEquals(999999, a.incrementSequence(999998));
		assertEquals(0, a.incrementSequence(999999));
		SubscriptionGroup b = cap.getGroup("B");
		assertEquals(99, b.getMaxSequenceNumber());
		assertEquals("07", b.getSequenceBasedOnPolicy(7));
		assertEquals(0, b.incrementSequence(99));
		// The local directory is the producer's own, and a group handed out is a copy.
		assertEquals(IPDRFTPException.IPDR_LOCAL_DIRECTORY_NOT_FOUND, code(() -> b.getControlFileLocalDirectory()));
		b.setControlFileLocalDirectory("ftptest/B");
		assertEquals("ftptest/B", b.getControlFileLocalDirectory());
		assertEquals(IPDRFTPException.IPDR_LOCAL_DIRECTORY_NOT_FOUND,
				code(() -> cap.getGroup("B").getControlFileLocalDirectory()));
	}

	@Test
	public void urlForms() throws Exception {
		assertEquals("http://host/cap.xml", URIUtils.getURLFromString("http://host/cap.xml").toString());
		assertEquals("ftp", URIUtils.getURLFromString("ftp://host/cap.xml").getProtocol());
		assertEquals("/x/cap.xml", URIUtils.getURLFromString("file:/x/cap.xml").getPath());
		assertEquals(new File("ftptest/cap.xml").getAbsoluteFile().toURI().toString(),
				URIUtils.getURLFromString("ftptest/cap.xml").toString());
		assertEquals(new File("c:\\IPDR.xml").getAbsoluteFile().toURI().toString(),
				URIUtils.getURLFromString("c:\\IPDR.xml").toString());
		assertEquals(IPDRFTPException.IPDR_MALFORMED_URL, code(() -> URIUtils.getURLFromString("nosuch://host/x")));
	}

	@Test
	public void capabilityFileErrors() throws Exception {
		String noPrefix = group("A", "d/", "CF", "00").replaceAll("<ControlFilePrefix>.*</ControlFilePrefix>", "");
		assertEquals(IPDRFTPException.IPDR_CONTROLFILEPREFIX_NULL,
				code(() -> new CapabilityFile(write("1.xml", cap(noPrefix)))));
		assertEquals(IPDRFTPException.IPDR_GROUPID_NULL,
				code(() -> new CapabilityFile(write("2.xml", cap(group(" ", "d/", "CF", "00"))))));
		assertEquals(IPDRFTPException.IPDR_CONTROLFILENAMEPOLICY_NULL,
				code(() -> new CapabilityFile(write("3.xml", cap(group("A", "d/", "CF", ""))))));
		assertEquals(IPDRFTPException.IPDR_SUBSCRIPTION_EXISTS, code(() -> new CapabilityFile(
				write("4.xml", cap(group("A", "d/", "CF", "00") + group("A", "e/", "X", "00"))))));
		assertEquals(IPDRFTPException.IPDR_INVALID_XML,
				code(() -> new CapabilityFile(write("5.xml", "GroupID=A"))));
		assertEquals(IPDRFTPException.IPDR_FILE_NOT_FOUND, code(() -> new CapabilityFile(rel() + "none.xml")));
		CapabilityFile cap = new CapabilityFile(write("6.xml", cap(group("A", "d/", "CF", "00"))));
		assertEquals(IPDRFTPException.IPDR_SUBSCRIPTION_NOT_FOUND, code(() -> cap.getGroup("B")));
	}

	@Test
	public void toXmlReadsBackToTheSameGroups() throws Exception {
		CapabilityFile cap = new CapabilityFile(write("c.xml",
				cap(group("B&amp;1", "http://h/a?x=1&amp;y=2/", " &lt;CF&gt; ", "000") + group("A", "d/", "W", "00"))));
		CapabilityFile back = new CapabilityFile(write("back.xml", cap.toXML()));
		assertArrayEquals(new String[] { "B&1", "A" }, back.getGroupIDs());
		SubscriptionGroup[] was = cap.getAllGroups(), is = back.getAllGroups();
		for (int i = 0; i < 2; i++) {
			assertEquals(was[i].getGroupID(), is[i].getGroupID());
			assertEquals(was[i].getControlFileDirectory(), is[i].getControlFileDirectory());
			assertEquals(was[i].getControlFileName(5), is[i].getControlFileName(5));
			assertEquals(was[i].getRangeFileName(), is[i].getRangeFileName());
		}
		assertEquals("http://h/a?x=1&y=2/", is[0].getControlFileDirectory());
		assertEquals("<CF>005.ctl", is[0].getControlFileName(5));
	}

	@Test
	public void rangeFileFirstAndLastThroughARelativePath() throws Exception {
		RangeFile range = new RangeFile(rel() + "r.txt");
		assertEquals(IPDRFTPException.IPDR_FILE_NOT_FOUND, code(() -> range.getLastSequenceNbr()));
		range.setLastSequenceNbr("05");
		assertEquals("05-05", read(rel() + "r.txt"));
		range.setLastSequenceNbr("07");
		range.setFirstSequenceNbr("03");
		assertEquals("03", range.getFirstSequenceNbr());
		assertEquals("07", range.getLastSequenceNbr());
		assertEquals(IPDRFTPException.IPDR_INVALID_VALUE, code(() -> range.setLastSequenceNbr("-1")));
		// A last number alone, as the sample's "-94": no first yet.
		RangeFile lastOnly = new RangeFile(write("l.txt", "-94"));
		assertNull(lastOnly.getFirstSequenceNbr());
		assertEquals("94", lastOnly.getLastSequenceNbr());
		lastOnly.setLastSequenceNbr("95");
		assertEquals("95-95", read(rel() + "l.txt"));
	}

	@Test
	public void controlFileStartAndEndMarkers() throws Exception {
		String path = write("c.ctl", "");
		ControlFile out = new ControlFile(path);
		out.writeStart();
		out.addDocName("a.xml");
		out.addDocName("b.xml");
		out.writeEnd();
		assertEquals("Version 3\na.xml\nb.xml\nVersion 3\n", read(path));
		ControlFile in = new ControlFile(URIUtils.getURLFromString(path));
		assertEquals("a.xml", in.getDocName());
		assertEquals("b.xml", in.getDocName());
		assertFalse(in.isEnd());
		assertNull(in.getDocName());
		assertTrue(in.isEnd());
		assertEquals(2, in.getDocCount());
		ControlFile empty = new ControlFile(URIUtils.getURLFromString(write("e.ctl", "Version 3\nVersion 3\n")));
		assertNull(empty.getDocName());
		assertTrue(empty.isEnd());
	}
}

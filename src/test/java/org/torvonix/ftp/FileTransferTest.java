/*
 * Tests the FTP layer: capability files and their subscription groups, range files, control files
 * and URL parsing, then the producer and consumer programs. The helpers write XML or text into a
 * temporary folder under target/ and hand back paths relative to the working directory, which is
 * how the classes under test get them. The program tests copy the shipped sample into a fresh
 * folder and run each program there in its own JVM. A producer run then a consumer run shares
 * state only through the files left in that folder.
 */
package org.torvonix.ftp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The producer and consumer programs, run in a child JVM on a copy of the shipped sample, then the
 * rules they rest on. Paths are relative to the working directory, as the programs pass them.
 */
public class FileTransferTest {

	/** In target/, so that relative paths to it stay below the working directory. */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder(new File("target"));

	/** The temp folder as a path relative to the working directory, ending in "/". */
	String rel() {
		// The root is relative because it was made from a relative parent, so a file x comes out
		// as target/<folder>/x.
		return tmp.getRoot().getPath() + "/";
	}

	String write(String name, String text) throws Exception {
		// Writes with the platform's default charset. It returns the relative form rather than the
		// File, as the code under test takes string paths.
		Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes());
		return rel() + name;
	}

	String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)));
	}

	/**
	 * The arguments are pasted in unescaped, so callers can pass entity references such as &amp;
	 * and have them decoded by the parser. The suffix ".ctl" and range file "_r.txt" are the same
	 * for every group.
	 */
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
			// Each wrapped error must carry its cause, not just a code.
			assertNotNull(e.getException());
			return e.getExceptionCode();
		}
		// Reached only when the call returned normally. The return after fail, which throws,
		// exists only to satisfy the compiler.
		fail("no IPDRFTPException");
		return -1;
	}

	/** A working directory holding copies of the shipped ftptest/ and schemas/. */
	File sample() throws Exception {
		// Absolute, because it becomes the child process's working directory and is also used to
		// read results back.
		File dir = tmp.newFolder().getAbsoluteFile();
		for (String sub : new String[] { "ftptest", "schemas" }) {
			new File(dir, sub).mkdir();
			// Lists ftptest and schemas relative to the test's own working directory, so the test
			// must run from the project root where the shipped sample lives.
			for (File f : new File(sub).listFiles())
				Files.copy(f.toPath(), new File(dir, sub + "/" + f.getName()).toPath());
		}
		return dir;
	}

	/** Runs a program of org.torvonix.ftp.test on the sample's capability file in dir; its output. */
	static String run(File dir, String program) throws Exception {
		// The same java binary and class path as the test, with the capability file given relative
		// to dir.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "org.torvonix.ftp.test." + program,
				"ftptest/capability.xml").directory(dir).redirectErrorStream(true).start();
		// The merged output is read to its end before waitFor, so the child cannot block on a full
		// pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		// Exit status 0 is not enough: any printed "Exception" also fails, with the output as the
		// message.
		assertFalse(out, out.contains("Exception"));
		return out;
	}

	static int count(String text, String part) {
		// The limit -1 keeps trailing empty pieces, so occurrences equal pieces minus one; "a.b."
		// split on a quoted "." gives 3 pieces, so 2 matches.
		return text.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void producerTest1ThenConsumerTest3() throws Exception {
		File dir = sample();
		run(dir, "ProducerTest1");
		// G1's six-digit policy runs from 000000 to 000010, recorded as "first-last".
		assertEquals("000000-000010", read(dir + "/ftptest/G1_range.txt"));
		// G2's two-digit policy wraps: 95 to 99, then 00 to 05.
		assertEquals("95-05", read(dir + "/ftptest/G2_range.txt"));
		String ctl = read(dir + "/ftptest/G2_wrap00.ctl");
		// A control file is its names between two "Version 3" lines; this one lists Voip-0 through
		// Voip-99.
		assertTrue(ctl, ctl.startsWith("Version 3\nc:/IPDR/Voip-0.ctl\n") && ctl.endsWith("Voip-99.ctl\nVersion 3\n"));
		String out = run(dir, "ConsumerTest3");
		// G1 has 11 control files (0 to 10) and G2 has 11 (95 to 99, then 00 to 05). At 100 names
		// each, that is 22 × 100 debug lines.
		assertEquals(22 * 100, count(out, "DEBUG: c:/IPDR/Voip-"));
		int wrap99 = out.indexOf("name _wrap99.ctl"), wrap00 = out.indexOf("name _wrap00.ctl");
		// The consumer must follow the wrap, reading 99 before 00 rather than in name order.
		assertTrue(out.indexOf("name _wrap95.ctl") < wrap99 && wrap99 < wrap00 && wrap00 < out.indexOf("name _wrap05.ctl"));
	}

	@Test
	public void consumerReadsTheControlFilesThatProducerStartTest4LeavesOpen() throws Exception {
		File dir = sample();
		run(dir, "ProducerStartTest4");
		// The consumer reads what ProducerStartTest4 left, and its output must still name the last
		// file of each group.
		String out = run(dir, "ConsumerTest3");
		assertTrue(out, out.contains("name _cf000009.ctl") && out.contains("name _wrap04.ctl"));
	}

	@Test
	public void producerITListsWholeDocumentsThatAConsumerReadsBack() throws Exception {
		File dir = sample();
		run(dir, "ProducerIT");
		// ProducerIT's first G1 control file lists two whole documents.
		assertEquals("Version 3\nftptest/_cf0.xml\nftptest/_cf1.xml\nVersion 3\n", read(dir + "/ftptest/G1_cf000001.ctl"));
		assertEquals(5, DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(dir, "ftptest/_wrap1.xml")).getElementsByTagName("IPDR").getLength());
		// The producer also writes a capability file that must parse back into two groups.
		assertEquals(2, new CapabilityFile(dir + "/ftptest/capability_generated.xml").getGroupIDs().length);
		String out = run(dir, "ConsumerTest3");
		// The consumer prints _wrap1.xml twice, so it is listed in two control files or twice in
		// one.
		assertEquals(2, count(out, "DEBUG: ftptest/_wrap1.xml"));
	}

	@Test
	public void policyPaddingAndWrap() throws Exception {
		CapabilityFile cap = new CapabilityFile(write("c.xml",
				cap(group("A", "d/", "CF", "000000") + group("B", "d/", "W", "00"))));
		SubscriptionGroup a = cap.getGroup("A");
		// The policy's length sets the padding: six zeros turn 42 into "000042".
		assertEquals("000042", a.getSequenceBasedOnPolicy(42));
		assertEquals("CF000042.ctl", a.getControlFileName(42));
		// The maximum is the largest number the policy's digits hold, and incrementing it gives 0
		// rather than overflowing.
		assertEquals(999999, a.getMaxSequenceNumber());
		assertEquals(999999, a.incrementSequence(999998));
		assertEquals(0, a.incrementSequence(999999));
		SubscriptionGroup b = cap.getGroup("B");
		assertEquals(99, b.getMaxSequenceNumber());
		assertEquals("07", b.getSequenceBasedOnPolicy(7));
		assertEquals(0, b.incrementSequence(99));
		// The local directory is the producer's own, and a group handed out is a copy.
		assertEquals(IPDRFTPException.IPDR_LOCAL_DIRECTORY_NOT_FOUND, code(() -> b.getControlFileLocalDirectory()));
		// Setting the directory on b succeeds for b but, as the next check shows, not for cap's
		// own group.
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
		// Plain paths become absolute file URLs. The expected value is built through File, so the
		// check holds under either platform's path rules.
		assertEquals(new File("ftptest/cap.xml").getAbsoluteFile().toURI().toString(),
				URIUtils.getURLFromString("ftptest/cap.xml").toString());
		assertEquals(new File("c:\\IPDR.xml").getAbsoluteFile().toURI().toString(),
				URIUtils.getURLFromString("c:\\IPDR.xml").toString());
		// An unknown scheme gives IPDR_MALFORMED_URL rather than falling back to a file path.
		assertEquals(IPDRFTPException.IPDR_MALFORMED_URL, code(() -> URIUtils.getURLFromString("nosuch://host/x")));
	}

	@Test
	public void capabilityFileErrors() throws Exception {
		// Drops the whole prefix element, so the group has no prefix at all.
		String noPrefix = group("A", "d/", "CF", "00").replaceAll("<ControlFilePrefix>.*</ControlFilePrefix>", "");
		assertEquals(IPDRFTPException.IPDR_CONTROLFILEPREFIX_NULL,
				code(() -> new CapabilityFile(write("1.xml", cap(noPrefix)))));
		// A blank ID counts as missing, like the empty policy below.
		assertEquals(IPDRFTPException.IPDR_GROUPID_NULL,
				code(() -> new CapabilityFile(write("2.xml", cap(group(" ", "d/", "CF", "00"))))));
		assertEquals(IPDRFTPException.IPDR_CONTROLFILENAMEPOLICY_NULL,
				code(() -> new CapabilityFile(write("3.xml", cap(group("A", "d/", "CF", ""))))));
		// Two groups with ID "A" are rejected even though their other fields differ.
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
		// toXML must escape &, < and > again, or this reparse would fail.
		CapabilityFile back = new CapabilityFile(write("back.xml", cap.toXML()));
		// Group order is kept across the round trip.
		assertArrayEquals(new String[] { "B&1", "A" }, back.getGroupIDs());
		SubscriptionGroup[] was = cap.getAllGroups(), is = back.getAllGroups();
		for (int i = 0; i < 2; i++) {
			assertEquals(was[i].getGroupID(), is[i].getGroupID());
			assertEquals(was[i].getControlFileDirectory(), is[i].getControlFileDirectory());
			assertEquals(was[i].getControlFileName(5), is[i].getControlFileName(5));
			assertEquals(was[i].getRangeFileName(), is[i].getRangeFileName());
		}
		assertEquals("http://h/a?x=1&y=2/", is[0].getControlFileDirectory());
		// The prefix " <CF> " loses its outer spaces, and the policy "000" pads 5 to "005".
		assertEquals("<CF>005.ctl", is[0].getControlFileName(5));
	}

	@Test
	public void rangeFileFirstAndLastThroughARelativePath() throws Exception {
		RangeFile range = new RangeFile(rel() + "r.txt");
		// Reading before the file exists gives IPDR_FILE_NOT_FOUND.
		assertEquals(IPDRFTPException.IPDR_FILE_NOT_FOUND, code(() -> range.getLastSequenceNbr()));
		range.setLastSequenceNbr("05");
		// With no first number yet, setting the last also writes it as the first: "05-05".
		assertEquals("05-05", read(rel() + "r.txt"));
		range.setLastSequenceNbr("07");
		range.setFirstSequenceNbr("03");
		assertEquals("03", range.getFirstSequenceNbr());
		assertEquals("07", range.getLastSequenceNbr());
		// A RangeFile opened by URL writes to the same file and keeps the first number already
		// there.
		new RangeFile(URIUtils.getURLFromString(rel() + "r.txt")).setLastSequenceNbr("09");
		assertEquals("03-09", read(rel() + "r.txt"));
		// Negative numbers are refused with IPDR_INVALID_VALUE.
		assertEquals(IPDRFTPException.IPDR_INVALID_VALUE, code(() -> range.setLastSequenceNbr("-1")));
		// A last number alone, as the sample's "-94": no first yet.
		RangeFile lastOnly = new RangeFile(write("l.txt", "-94"));
		assertNull(lastOnly.getFirstSequenceNbr());
		assertEquals("94", lastOnly.getLastSequenceNbr());
		lastOnly.setLastSequenceNbr("95");
		// A file with only a last number gets both set to the new value.
		assertEquals("95-95", read(rel() + "l.txt"));
	}

	@Test
	public void controlFileStartAndEndMarkers() throws Exception {
		String path = write("c.ctl", "");
		ControlFile out = new ControlFile(path);
		// writeStart and writeEnd each add the "Version 3" marker line, with names one per line
		// between them.
		out.writeStart();
		out.addDocName("a.xml");
		out.addDocName("b.xml");
		out.writeEnd();
		assertEquals("Version 3\na.xml\nb.xml\nVersion 3\n", read(path));
		ControlFile in = new ControlFile(URIUtils.getURLFromString(path));
		assertEquals("a.xml", in.getDocName());
		assertEquals("b.xml", in.getDocName());
		// isEnd turns true only once getDocName has returned null, not when the last name is read.
		assertFalse(in.isEnd());
		assertNull(in.getDocName());
		assertTrue(in.isEnd());
		assertEquals(2, in.getDocCount());
		ControlFile empty = new ControlFile(URIUtils.getURLFromString(write("e.ctl", "Version 3\nVersion 3\n")));
		assertNull(empty.getDocName());
		assertTrue(empty.isEnd());
		// A file with only the opening marker ends just as one with both markers does.
		ControlFile opened = new ControlFile(URIUtils.getURLFromString(write("m.ctl", "Version 3\n")));
		assertNull(opened.getDocName());
		assertTrue(opened.isEnd());
	}

	@Test
	public void controlFileStillBeingWrittenEndsThenRefreshReadsOnFromTheNextName() throws Exception {
		String path = write("o.ctl", "Version 3\na.xml\n");
		ControlFile in = new ControlFile(path);
		assertEquals("a.xml", in.getDocName());
		// Reaching the end of what is written so far gives null and sets isEnd, even with no
		// closing marker.
		assertNull(in.getDocName());
		assertTrue(in.isEnd());
		Files.write(Paths.get(path), "b.xml\nVersion 3\n".getBytes(), StandardOpenOption.APPEND);
		// refreshControlFile carries on after the names already read, so b.xml comes next and
		// a.xml is not repeated.
		in.refreshControlFile();
		assertEquals("b.xml", in.getDocName());
		assertNull(in.getDocName());
		assertTrue(in.isEnd());
		// The count runs across the refresh: one name before it, one after.
		assertEquals(2, in.getDocCount());
	}
}

/*
 * Runs RCFGenerateEmptyActivities as a child program in a temporary folder holding a bare
 * package.json and checks what it leaves behind. A good run must clear empty_content/activities,
 * write one numbered folder with an activity XML and two empty CSS files per requested activity,
 * and write one infoBlock XML per reference item. Each bad argument list must end with status 1,
 * its message on stderr, a usage line on stdout and no empty_content folder.
 */
package com.norviza.rcf.v2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class RCFGenerateEmptyActivitiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Uses a default factory, which is not namespace aware, so getTagName returns the tag exactly
	 * as written.
	 */
	private static Element rootOf(File xmlFile) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile).getDocumentElement();
	}

	@Test
	public void writesEmptyActivitiesAndReferenceItems() throws Exception {
		File dir = tmp.getRoot();
		// Only the file's existence matters here: without it the program stops with "Package file
		// does not exist".
		FileUtils.writeStringToFile(new File(dir, "package.json"), "{}", UTF_8);
		// Planted so the test can show that a run removes what was already in
		// empty_content/activities.
		File leftOver = new File(dir, "empty_content/activities/old.xml");
		FileUtils.writeStringToFile(leftOver, "<activity/>", UTF_8);

		// Two activities should give the folders Activity_01 and Activity_02 (numbered with two
		// digits), and one reference item should give one file.
		ProgramRun run = new ProgramRun(dir, RCFGenerateEmptyActivities.class, "-packageFile", "package.json", "-act", "2", "-ref", "1");

		// Passing run.err as the message shows the child's stderr when the status is wrong.
		assertEquals(run.err, 0, run.status);
		assertFalse(leftOver.exists());
		for (String folder : new String[] { "Activity_01", "Activity_02" }) {
			// Filtered to .xml because each activity folder also holds two CSS files.
			File[] xmlFiles = new File(dir, "empty_content/activities/" + folder).listFiles((d, name) -> name.endsWith(".xml"));
			assertEquals(1, xmlFiles.length);
			// The file name without .xml must equal the root element's id attribute.
			String id = xmlFiles[0].getName().replace(".xml", "");
			Element activity = rootOf(xmlFiles[0]);
			assertEquals("activity", activity.getTagName());
			assertEquals(id, activity.getAttribute("id"));
			for (String css : new String[] { id + ".css", id + "_768.css" }) {
				File cssFile = new File(xmlFiles[0].getParentFile(), css);
				// Both stylesheets must exist and be empty (length 0).
				assertTrue(css, cssFile.isFile() && cssFile.length() == 0);
			}
		}
		// Unfiltered, so the folder must hold nothing but the one infoBlock file.
		File[] references = new File(dir, "empty_content/referenceContent").listFiles();
		assertEquals(1, references.length);
		Element infoBlock = rootOf(references[0]);
		assertEquals("infoBlock", infoBlock.getTagName());
		assertEquals(references[0].getName().replace(".xml", ""), infoBlock.getAttribute("id"));
	}

	@Test
	public void refusesBadArgumentsAndWritesNothing() throws Exception {
		File dir = tmp.getRoot();
		FileUtils.writeStringToFile(new File(dir, "package.json"), "{}", UTF_8);
		// In each row the first entry is the stderr text expected and the rest are the arguments,
		// for example "two" is not a number of activities.
		String[][] cases = {
				{ "No package.json file specified", "-act", "1" },
				{ "Invalid number of activities specified ! [two]", "-packageFile", "package.json", "-act", "two" },
				{ "No activities or reference items specified", "-packageFile", "package.json", "-act", "0", "-ref", "0" },
				{ "Package file does not exist", "-packageFile", "missing.json", "-act", "1" } };
		for (String[] c : cases) {
			String[] args = Arrays.copyOfRange(c, 1, c.length);
			ProgramRun run = new ProgramRun(dir, RCFGenerateEmptyActivities.class, args);
			assertEquals(c[0], 1, run.status);
			assertTrue(run.err, run.err.contains(c[0]));
			// The usage line printed on stdout starts the same way whatever arguments were given,
			// even when -packageFile is missing.
			assertTrue(run.out.startsWith("RCFGenerateEmptyActivities -packageFile package.json -act "));
			assertFalse(new File(dir, "empty_content").exists());
		}
	}
}

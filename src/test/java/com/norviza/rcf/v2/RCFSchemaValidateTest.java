/*
 * Runs RCFSchemaValidate on a fresh copy of the stub example and checks its exit status and the
 * three counts in its summary. The untouched example must pass with status 0; files broken on
 * purpose must give status 2 and be named on stderr; a products folder that does not exist must
 * give status 1.
 */
package com.norviza.rcf.v2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RCFSchemaValidateTest {

	/**
	 * Relative to the example folder; the broken files are written under this unit.
	 */
	private static final String UNIT = "production/project/products/Level_1/Unit_1/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void assertCounts(ProgramRun run, int activities, int items, int references) {
		// Matches the three tab-indented summary lines as one string, so their wording, order and
		// line breaks must stay as written.
		assertTrue(run.out, run.out.contains("\t" + activities + " activity xml files\n\t" + items + " activity Items files\n\t"
				+ references + " reference content xml files"));
	}

	@Test
	public void validatesTheExample() throws Exception {
		File example = ProgramRun.copyExample(tmp.getRoot());

		ProgramRun run = new ProgramRun(example, RCFSchemaValidate.class, "package.json");

		assertEquals(run.err, 0, run.status);
		// The example holds two activity XML files, one items file and one reference file.
		assertCounts(run, 2, 1, 1);
	}

	@Test
	public void countsEachFailingFileAndKeepsToTheLevel() throws Exception {
		File example = ProgramRun.copyExample(tmp.getRoot());
		File activity = new File(example, UNIT + "Activity_02/7d4c2b1a0f9e8d7c6b5a49382716a5b4.xml");
		// Overwrites a valid activity with one the test expects to fail the schema.
		FileUtils.writeStringToFile(activity, "<activity><rubric/><main><block/></main></activity>", UTF_8);
		File items = new File(example, UNIT + "Activity_01/0b1e5a9c3f2d4e6a8b7c9d0e1f2a3b4c.items");
		FileUtils.writeStringToFile(items, "<items><answer/></items>", UTF_8);

		ProgramRun run = new ProgramRun(example, RCFSchemaValidate.class, "package.json");
		assertEquals(2, run.status);
		assertTrue(run.err, run.err.contains(activity.getName()) && run.err.contains(items.getName()));
		// Failing files are still counted, so the totals match the valid run.
		assertCounts(run, 2, 1, 1);

		// Level_9 does not exist in the example, so nothing is checked: all counts are zero and
		// the status is 0.
		run = new ProgramRun(example, RCFSchemaValidate.class, "package.json", "Level_9");
		assertEquals(run.err, 0, run.status);
		assertCounts(run, 0, 0, 0);
	}

	@Test
	public void refusesAMissingProductsFolder() throws Exception {
		File example = ProgramRun.copyExample(tmp.getRoot());
		ProgramRun.setProjectSetting(example, "productionFolder", "nowhere");

		ProgramRun run = new ProgramRun(example, RCFSchemaValidate.class, "package.json");

		assertEquals(1, run.status);
		// The program joins productionFolder with project and products, so "nowhere" becomes
		// nowhere/project/products in the message.
		assertTrue(run.err, run.err.contains("nowhere" + File.separator + "project" + File.separator + "products] does not exist"));
	}
}

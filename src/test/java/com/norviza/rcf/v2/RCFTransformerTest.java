/*
 * Runs RCFTransformer on a fresh copy of the stub example and inspects the release tree it writes.
 * By default each activity gets a JSON and an HTML file named by its ID, the reference item an
 * HTML file, and the level's assets and shared CSS are copied under release/series. With
 * useVersion and useLevelOutput set, files are renamed and placed under a version and level
 * folder, and a second run must refuse rather than overwrite. A level whose metadata says it is
 * not published leaves nothing to publish and ends with status 1.
 */
package com.norviza.rcf.v2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RCFTransformerTest {

	/**
	 * IDs of the example's two activities; in the default mode they are also the output file
	 * names.
	 */
	private static final String[] ACTIVITY_IDS = { "0b1e5a9c3f2d4e6a8b7c9d0e1f2a3b4c", "7d4c2b1a0f9e8d7c6b5a49382716a5b4" };
	private static final String REFERENCE_ID = "5e6f7a8b9c0d1e2f3a4b5c6d7e8f9a0b";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File example, String path) throws Exception {
		return FileUtils.readFileToString(new File(example, path), UTF_8);
	}

	@Test
	public void publishesTheExample() throws Exception {
		File example = ProgramRun.copyExample(tmp.getRoot());

		ProgramRun run = new ProgramRun(example, RCFTransformer.class, "package.json");

		assertEquals(run.err, 0, run.status);
		for (String id : ACTIVITY_IDS) {
			assertEquals(id, new JSONObject(read(example, "release/json/" + id + ".json")).getString("id"));
			// Asset references in the HTML are rewritten to absolute paths under the level's
			// assets folder.
			assertTrue(read(example, "release/html/" + id + ".html").contains("/release/series/all_elements/Level_1/assets"));
		}
		// The first activity's CSS is embedded in a hidden textarea with its url() rewritten; the
		// "café" comment shows UTF-8 text survives a child run with LC_ALL=C.
		assertTrue(read(example, "release/html/" + ACTIVITY_IDS[0] + ".html").contains("<textarea style='display:none;' id='mobStyleCSS'>/* café menu */\n"
				+ ".rubric { background: url(/release/series/all_elements/Level_1/assets/images/star.svg) no-repeat; }"));
		assertTrue(read(example, "release/referenceHTML/" + REFERENCE_ID + ".html").contains("Present simple"));
		assertTrue(new File(example, "release/series/all_elements/Level_1/assets/images/star.svg").isFile());
		// Shared files land beside the level folders, not inside them.
		assertTrue(new File(example, "release/series/all_elements/shared/common.css").isFile());
	}

	@Test
	public void namesByPseudoIDUnderVersionAndLevelAndNeverOverwrites() throws Exception {
		File example = ProgramRun.copyExample(tmp.getRoot());
		ProgramRun.setProjectSetting(example, "useVersion", "y");
		ProgramRun.setProjectSetting(example, "useLevelOutput", "y");

		ProgramRun run = new ProgramRun(example, RCFTransformer.class, "package.json", "y");

		assertEquals(run.err, 0, run.status);
		// With both settings on, the version folder 1.0.0 sits between the series name and the
		// level.
		String level = "release/series/all_elements/1.0.0/Level_1/";
		// In this mode files are named from the series name and a short code rather than from the
		// IDs.
		assertTrue(new File(example, level + "json/all_elements_L1U1A01.json").isFile());
		assertTrue(new File(example, level + "html/all_elements_L1U1A02.html").isFile());
		assertTrue(new File(example, level + "referenceHTML/all_elements_L1R0.html").isFile());
		assertTrue(new File(example, level + "assets/images/star.svg").isFile());

		// Same settings again: the files from the first run already exist, so this run must stop
		// with status 1.
		run = new ProgramRun(example, RCFTransformer.class, "package.json", "y");
		assertEquals(1, run.status);
		assertTrue(run.err, run.err.contains("already exists"));
	}

	@Test
	public void refusesWhenNoProductIsPublished() throws Exception {
		File example = ProgramRun.copyExample(tmp.getRoot());
		File metadata = new File(example, "production/project/products/Level_1/metadata.xml");
		// Replaces the only level's metadata so that its publish flag is n.
		FileUtils.writeStringToFile(metadata, "<metadata><publish>n</publish></metadata>", UTF_8);

		ProgramRun run = new ProgramRun(example, RCFTransformer.class, "package.json");

		assertEquals(1, run.status);
		assertTrue(run.err, run.err.contains("No publishable levels"));
	}
}

package com.norviza.rcf.v2;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * Starts one of the programs in a child JVM, in a given working directory and with no UTF-8 locale,
 * the way a user starts it, and keeps its exit status and output.
 */
class ProgramRun {

	final int status;
	final String out;
	final String err;

	ProgramRun(File workDir, Class<?> program, String... args) throws Exception {
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), program.getName()));
		command.addAll(Arrays.asList(args));
		File outFile = File.createTempFile("rcf-out", ".txt");
		File errFile = File.createTempFile("rcf-err", ".txt");
		ProcessBuilder builder = new ProcessBuilder(command).directory(workDir).redirectOutput(outFile).redirectError(errFile);
		builder.environment().put("LC_ALL", "C");
		status = builder.start().waitFor();
		out = FileUtils.readFileToString(outFile, UTF_8);
		err = FileUtils.readFileToString(errFile, UTF_8);
		outFile.delete();
		errFile.delete();
	}

	/** Copies stubs/ (the example and rcf-core side by side) under root and returns the example folder. */
	static File copyExample(File root) throws Exception {
		FileUtils.copyDirectory(new File("stubs"), new File(root, "stubs"));
		return new File(root, "stubs" + File.separator + "example");
	}

	/** Sets one projectSettings entry of the example's package.json. */
	static void setProjectSetting(File example, String key, String value) throws Exception {
		File packageFile = new File(example, "package.json");
		JSONObject packageJSON = new JSONObject(FileUtils.readFileToString(packageFile, UTF_8));
		packageJSON.getJSONObject("projectSettings").put(key, value);
		FileUtils.writeStringToFile(packageFile, packageJSON.toString(2), UTF_8);
	}
}

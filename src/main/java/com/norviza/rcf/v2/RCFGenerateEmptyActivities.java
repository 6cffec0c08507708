/*
 * Command-line tool that writes empty placeholder content: reference-content XML files and
 * per-activity folders, each holding an activity XML file and two empty stylesheets, all under an
 * "empty_content" folder in the working directory. The static counts are filled from the options
 * in main, and the later generation steps read them from there. Every validation or write failure
 * goes through outputCommandLine, which ends the process, so the output steps only run when all
 * checks have passed. Each generated file is named after a fresh random ID from generateID.
 */
package com.norviza.rcf.v2;

import java.io.File;
import java.util.UUID;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.io.FileUtils;

/**
 * Class called via command line to generate a set of empty activities for a package
 * 
 */
public class RCFGenerateEmptyActivities {
	
	/**
	 * Both counts start at zero, so an omitted -act or -ref option means nothing of that kind is
	 * created.
	 */
	static int numActivitiesToCreate = 0;
	static int numReferenceItemsToCreate = 0;

	/** main entry point
    *
    * @param args  String array of arguments to the method
    */
	public static void main(String[] args) 
	{
		String packageJsonFileName = null;
		File packageFile = null;
		
        OptionBuilder.withArgName("packageFile");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Package File");
		Option propertiesFile = OptionBuilder.create("packageFile");

        OptionBuilder.withArgName("act");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Number of activities to generate");
		Option numActivities = OptionBuilder.create("act");
		
        OptionBuilder.withArgName("ref");
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Number of referenceContent items to generate");
		Option numReferenceContent = OptionBuilder.create("ref");
		
        Options options = new Options();
        options.addOption(propertiesFile);
        options.addOption(numActivities);
        options.addOption(numReferenceContent);

        CommandLineParser parser = new BasicParser();
        
        try
        {
        	// Each option takes one argument; -packageFile is required, and -act and -ref are
        	// optional.
        	CommandLine line = parser.parse( options, args );
        	if (!line.hasOption("packageFile")) {
        		throw new Exception("No package.json file specified !");
        	} else {
        		packageJsonFileName = line.getOptionValue("packageFile");
        	}

        	if (line.hasOption("act")) {
        		try {
        			// A non-integer such as "abc" or "3.5" makes parseInt throw, and the raw text
        			// is echoed back in the error.
        			numActivitiesToCreate = Integer.parseInt(line.getOptionValue("act"));
        		} catch (Exception ex) {
        			outputCommandLine("Invalid number of activities specified ! [" + line.getOptionValue("act") + "]");
        			return;
        		}
        		
        	}
        	if (line.hasOption("ref")) {
        		try {
        			numReferenceItemsToCreate = Integer.parseInt(line.getOptionValue("ref"));
        		} catch (Exception ex) {
        			outputCommandLine("Invalid number of referenceContent items specified ! [" + line.getOptionValue("ref") + "]");
        			return;
        		}
        		
        	}
        	
        	// The counts are checked as a sum, so -act 0 -ref 0 fails here; a negative count can
        	// still pass, e.g. -act -2 -ref 5 sums to 3, and the negative count then simply skips
        	// its own generation loop.
        	if ((numActivitiesToCreate + numReferenceItemsToCreate) < 1) {
        		throw new Exception("No activities or reference items specified");
        	}
        	
        	packageFile = new File(packageJsonFileName);
        	
        	// The package file is only checked for existence here, before any output folder is
        	// touched.
        	if (!packageFile.exists()) {
        		throw new Exception("Package file does not exist ! [" + packageFile.getAbsolutePath() + "]");
        	}
        }
        catch( Exception exp ) 
        {
            outputCommandLine(exp.getMessage());
            return;
        }
        
        File outputRoot = new File("empty_content");
        File outputRefContent = new File("empty_content" + File.separator + "referenceContent");
        File outputActContent = new File("empty_content" + File.separator + "activities");
        
        try {
        	//clean out the empty_content directory if it exists
	        if (outputRoot.exists()) {
	        	// cleanDirectory removes the folder's contents but keeps the folder itself; the
	        	// subfolders are rebuilt by the mkdirs calls below.
	        	FileUtils.cleanDirectory(new File("empty_content"));
	        }
        } catch (Exception ex) {
    		outputCommandLine("Error removing / cleaning the 'empty_content' folder ! \n\n" + ex.getMessage() + "\n");
    		return;
        }
        
        //generate the reference content if there are any to generate
        if (numReferenceItemsToCreate > 0) {
        	System.out.println("Creating " + numReferenceItemsToCreate + " reference content items");
        	
        	String referenceID = null, referenceContent = null;
        	// mkdirs also creates the "empty_content" root when it does not exist yet.
        	outputRefContent.mkdirs();
        	
	        for (int i = 0; i < numReferenceItemsToCreate; i ++) {
	        	referenceID = generateID();
	        	
	        	referenceContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
	        						+ "<infoBlock id=\"" + referenceID + "\" class=\"mm_grammarref\">\n\n"
	        						+ "</infoBlock>";
	        	
	        	try {
	        		// Each file is named after its own ID, so with a fresh ID per item, two items
	        		// never share a file name.
	        		FileUtils.writeStringToFile(new File(outputRefContent.getAbsolutePath() + File.separator + referenceID + ".xml"), referenceContent);
	        	} catch (Exception ex) {
	        		outputCommandLine("Error creating [" + outputRefContent.getAbsolutePath() + File.separator + referenceID + ".xml]" + "\n\n" + ex.getMessage()); 
	        		return;
	        	}
	        }
        }
    		
        //generate the activities if there are any to generate
        if (numActivitiesToCreate > 0) {
        	System.out.println("Creating " + numActivitiesToCreate + " empty activities / css files");
        	
        	String activityID = null, activityContent = null;
    		outputActContent.mkdirs();
    		
    	    for (int i = 0; i < numActivitiesToCreate; i ++) {
    	    	activityID = generateID();
    	    	
	    		activityContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
    						+ "<activity id=\"" + activityID + "\">\n"
    						+ "\t<rubric>\n"
    						+ "\t\t<p></p>\n"
    						+ "\t</rubric>\n"
    						+ "\t<main>\n" 
    						+ "\t\t<block>\n"
    						+ "\t\t\t<!-- content -->\n"
    						+ "\t\t</block>\n"
    						+ "\t</main>\n"
    						+ "</activity>";
	    		
	    		// Folders are numbered from 1 and padded to two digits, so i = 0 gives Activity_01
	    		// and i = 11 gives Activity_12; counts past 99 give three digits, e.g.
	    		// Activity_100.
	    		File outputFolder = new File(outputActContent.getAbsolutePath() + File.separator + "Activity_" + String.format("%02d", i + 1));
	    		
	    		String location = outputFolder.getAbsolutePath();
	    		
	    		//create the per activity location
	    		outputFolder.mkdirs();
	    		
	        	try {
	        		// The XML and both stylesheets share the activity ID as their base name, e.g.
	        		// <id>.xml, <id>.css and <id>_768.css.
	        		FileUtils.writeStringToFile(new File(location + File.separator + activityID + ".xml"), activityContent);
	        		FileUtils.writeStringToFile(new File(location + File.separator + activityID + ".css"), "");
	        		FileUtils.writeStringToFile(new File(location + File.separator + activityID + "_768.css"), "");
	        	} catch (Exception ex) {
	        		outputCommandLine("Error creating [" + location + File.separator + activityID + ".xml / css / 768 ]" + "\n\n" + ex.getMessage()); 
	        		return;
	        	}
	        }
        }
        
        System.out.println("Files created under " + outputRoot.getAbsolutePath());
	}
	
	private static String generateID() {
		// Removing the four hyphens from the 36-character UUID text leaves a 32-character
		// lowercase hex string.
		return UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
	}
	
	
    /**
    * Prints the usage line and the given message, then exits with status 1
    *
    * @param  extraMessage  Extra message text to be displayed
    */
	 private static void outputCommandLine(String extraMessage)
	 {
		 System.out.println("RCFGenerateEmptyActivities -packageFile package.json -act <num activities to create> -ref <num reference content items to create>");

		 if (extraMessage != null && extraMessage.length() > 0) {
			 System.err.println(extraMessage);
		 }

		 System.exit(1);
	 }
}

/*
 * Validates content XML against three XSD schemas and exits with the number of files that failed.
 * main reads a JSON settings file named on the command line, builds one Validator per schema and
 * stores each in a static field. It then hands the products folder to validateXMLFiles, which
 * walks it recursively, picks a validator per file and updates the shared static counters. The
 * validators must be built before the walk starts, because validateXMLFiles reads them directly
 * and never creates them.
 */
package com.norviza.rcf.v2;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.xml.sax.SAXParseException;

/**
 * Schema checker for activity, activity items and referenceContent XML files.
 */
public class RCFSchemaValidate {

    /**
     * Root folder from the settings; the files checked are under its project/products subfolder.
     */
    private static String contentProductionFolder = null;

    /**
     * Base folder that all three schema paths are resolved against.
     */
    private static String rcfLocalFolder = null;

    /**
     * Files sent to each validator; a file is counted before it is validated, so files that fail
     * are included.
     */
    private static int activityFileCount = 0;
    private static int activityItemsFileCount = 0;

    private static int referenceFileCount = 0;

    private static SchemaFactory schemaFactory = null;

    /**
     * These three validators are built once in main and reused one file at a time for the whole
     * walk.
     */
    private static Validator activityValidator = null;

    private static Validator referenceContentValidator = null;

    private static Validator activityItemsValidator = null;

    /**
     * Optional second argument; when it is set, only files whose absolute path contains this text
     * are validated.
     */
    private static String level = "";

    /**
     * Raised once for each file whose validation throws a SAXParseException; it becomes the exit
     * status.
     */
    private static int errorCount = 0;


    public static void main(String[] args) {

        if (args.length<1) {
            // outputCommandLine ends the process with status 1, so the return after it is never
            // reached.
            outputCommandLine("Please supply a package.json path/file name");
            return;
        }

        String packageJsonPath = args[0];

        if (args.length>1) {
            level = args[1];
        }

        File packageJsonFile = new File(packageJsonPath);
        if (!packageJsonFile.exists()) {
            outputCommandLine("File does not exist [" + packageJsonPath + "]");
            return;
        }

        String json = null;

        try {
            // Read with the platform default charset.
            json = FileUtils.readFileToString(packageJsonFile);
        } catch (IOException ioex) {
            System.err.println("Error reading package.json file [" + packageJsonFile.getAbsolutePath());
            System.exit(1);
            return;
        }

        // A missing key makes getJSONObject or getString throw a JSONException, which is not
        // caught and ends main.
        JSONObject settings = new JSONObject(json);
        JSONObject projectSettings = settings.getJSONObject("projectSettings");
        contentProductionFolder = projectSettings.getString("productionFolder");
        rcfLocalFolder = projectSettings.getString("rcfLocalFolder");

        JSONObject xsdSettings = projectSettings.getJSONObject("xsd");


        // For example, productionFolder "/work/content" gives "/work/content/project/products".
        File contentProductionFile = new File(contentProductionFolder + File.separator + "project" + File.separator + "products");

        if (!contentProductionFile.exists()) {
            outputCommandLine("Content folder [" + contentProductionFile.getAbsolutePath() + "] does not exist");
            return;
        }

        schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

        Schema activitySchema = null;
        Schema referenceContentSchema = null;
        Schema activityItemsSchema = null;

        String activitySchemaFile = rcfLocalFolder + File.separator + xsdSettings.getString("activity");
        String referenceContentSchemaFile = rcfLocalFolder + File.separator + xsdSettings.getString("referenceContent");

        // Unlike the other two schemas, this path is fixed under rcfLocalFolder/xsd and is not
        // read from the settings.
        String activityItemsSchemaFile = rcfLocalFolder + File.separator + "xsd" + File.separator + "rcf_activity_items.xsd";


        try {
            activitySchema = schemaFactory.newSchema(new File(activitySchemaFile));
        } catch (Exception ex) {
            outputCommandLine("Error reading activity schema [" + activitySchemaFile + "]\n\n" + ex.getMessage());
            return;
        }

        try {
            activityItemsSchema = schemaFactory.newSchema(new File(activityItemsSchemaFile));
        } catch (Exception ex) {
            outputCommandLine("Error reading activity schema [" + activityItemsSchemaFile + "]\n\n" + ex.getMessage());
            return;
        }

        try {
            referenceContentSchema = schemaFactory.newSchema(new File(referenceContentSchemaFile));
        } catch (Exception ex) {
            outputCommandLine("Error reading reference content schema [" + rcfLocalFolder + File.separator + xsdSettings.getString("referenceContent") + "]\n\n" + ex.getMessage());
            return;
        }

        activityValidator = activitySchema.newValidator();
        referenceContentValidator = referenceContentSchema.newValidator();
        activityItemsValidator = activityItemsSchema.newValidator();


        System.out.println("Starting schema validation.....\n");
        System.out.println("\tActivity Schema [" + activitySchemaFile + "]");
        System.out.println("\tActivity Items Schema [" + activityItemsSchemaFile + "]");
        System.out.println("\tReference Content [" + referenceContentSchemaFile + "]");

        // The timing covers only the folder walk, not the loading of the schemas.
        long start = System.currentTimeMillis();
        try {
            validateXMLFiles(contentProductionFile);
        } catch (Exception ex) {
            // Only non-SAXParseException failures reach this point, for example an unreadable
            // file, and they stop the whole run.
            outputCommandLine("Error validating against schema !\n\n" + ex.getMessage());
            return;
        }
        long end = System.currentTimeMillis();
        System.out.println( "\nValidated\n\n\t" + activityFileCount + " activity xml files" );
        System.out.println( "\t" + activityItemsFileCount + " activity Items files" );
        System.out.println( "\t" + referenceFileCount + " reference content xml files" );
        System.out.println( "\t[" + contentProductionFile.getAbsolutePath() + "]" );
        System.out.println( "\nValidating activity and referenceContent xml took " + (end-start) + " milliseconds" );

        // The exit status is the number of files that failed validation, capped at 255, the
        // largest status a process can return, so 0 means every file passed.
        System.exit(Math.min(errorCount, 255));
    }


    /**
     * Validates the matching files directly in folder first, then recurses into each subfolder
     * that passes the folder filter.
     */
    private static void validateXMLFiles(File folder) throws Exception {
        int activityFlag = 0;
        int referenceFlag = 0;

        if (!folder.isDirectory()) {
            return;
        }

        FilenameFilter fileNameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                // An .xml name must be longer than 30 characters, extension included, so
                // "short.xml" is skipped; an .items file is accepted at any length.
                return (
                        (name.toLowerCase().endsWith(".xml") && name.length()>30)
                        ||
                        (name.toLowerCase().endsWith(".items"))
                )
                &&
                        (level=="" || file.getAbsolutePath().contains(level));
            }
        };

        File[] files = folder.listFiles(fileNameFilter);


        for (int i = 0; i < files.length; i++) {
            File xmlFile = files[i];

            // Reset for each file so a value left over from the previous file cannot route this
            // one.
            activityFlag = 0;

            try {
                // Lowercasing lets folders such as "ReferenceContent" match the test below.
                String xmlFilePath = xmlFile.getAbsolutePath().toLowerCase();
                boolean isActivityItems = xmlFilePath.endsWith(".items");

                // XML files outside a referencecontent path are activities
                if (!isActivityItems) {
                    // For example, ".../referenceContent/x.xml" gives activityFlag 0, so it goes
                    // to the reference content validator.
                    activityFlag = xmlFilePath.indexOf("referencecontent") < 0 ? 1 : 0;

                    // For an .xml file exactly one of activityFlag and referenceFlag is 1.
                    referenceFlag = activityFlag==0 ? 1 : 0;
                }

                Validator validator = null;

                // The .items check comes first, so an .items file uses its own validator whatever
                // its path contains.
                if (isActivityItems) {
                    validator = activityItemsValidator;
                    activityItemsFileCount += 1;
                } else if (activityFlag != 0) {
                    validator = activityValidator;
                    activityFileCount += 1;
                } else if (referenceFlag != 0) {
                    validator = referenceContentValidator;
                    referenceFileCount += 1;
                } else {
                    continue;
                }
                // Schema violations surface as a SAXParseException, which is handled below without
                // stopping the loop.
                validator.validate(new StreamSource(xmlFile));

            } catch (SAXParseException e) {
                System.err.println("");
                System.err.println( ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\nError processing [" + xmlFile.getAbsolutePath() + "]:\n\n");
                System.err.println( e.getMessage() + "\nLine: " + e.getLineNumber() + ", Column: " + e.getColumnNumber() + "\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");
                // Counting here and continuing lets one run report every invalid file instead of
                // stopping at the first.
                errorCount++;
            } catch (Exception e) {
                // Any other failure is rethrown with only its message, the original type is lost,
                // and main ends the run.
                throw new Exception(e.getMessage());
            }
        }

        FileFilter folderFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Hidden folders whose name starts with a dot, and folders named "assets" in any
                // letter case, are not descended into.
                return file.isDirectory() && !file.getName().startsWith(".") && !file.getName().equalsIgnoreCase("assets");
            }
        };

        File[] folders = folder.listFiles(folderFilter);

        for (int i = 0; i < folders.length; i++) {
            validateXMLFiles(folders[i]);
        }

    }




    /**
     * Prints the usage line and any message, then always exits with status 1, so callers never
     * continue after it.
     */
    private static void outputCommandLine( String errorMsg ) {
        System.out.println("\nRCFSchemaValidate <package.json>");
        if (errorMsg!=null) {
            System.err.println("\nERROR !: " + errorMsg);
        }
        System.exit(1);
    }

}

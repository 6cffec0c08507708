/*
 * Converts the XML activities of a content project into JSON and HTML files, and copies their
 * assets into a release folder tree. `main` reads the project's package.json and the rcf-core
 * package.json, then fills the static fields: folders, flags, the CDN path and URL, a DOM builder
 * and three XSL transformers. Those fields must be set before `createProjectOutput` runs.
 * `createProjectOutput` picks each product folder whose metadata says it is published. For each
 * one, `transformXML` walks the folder tree to write the outputs, and `copyAssets` mirrors its
 * assets. `copySharedAssets` runs last.
 */
package com.norviza.rcf.v2;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All state lives in static fields that `main` sets once and the other methods read. The
 * exceptions are the three output folders and `currentLevelName`, which `transformXML` may reset
 * for each level.
 */
public class RCFTransformer {

	/**
	 * Parser used for both metadata.xml and activity files. `main` creates it before any product
	 * is processed.
	 */
	private static DocumentBuilderFactory dbf = null; 
	private static DocumentBuilder docBuilder = null;

	private static String releaseFolder = null;
	private static String contentProductionFolder = null;
	/**
	 * Set from the "useLevelOutput" setting. When true, outputs go under each level's folder
	 * inside the CDN path. When false, they go into shared html, json and referenceHTML folders
	 * under the release folder.
	 */
	private static boolean useLevelOutput = false;
	private static boolean useVersioning = false;
	/**
	 * Chooses the output file base name: the pseudoID when true, the XML file name without ".xml"
	 * when false.
	 */
	private static boolean usePseudoID = false;
	private static String rcfLocalFolder = null;
	private static String rcfVersionNumber = null;
	
	/**
	 * These three folders are set in `main` when level output is off. When it is on,
	 * `transformXML` replaces them at each level folder, and all deeper folders write to that
	 * level's folders.
	 */
	private static File htmlOutputFolder = null;
	private static File jsonOutputFolder = null;
	private static File referenceOutputFolder = null;
	private static String currentLevelName = null;
	private static String projectName = null;
	
	/**
	 * Compiled from the stylesheet paths in the "xsl" settings and reused for every file. Any
	 * parameters set on them stay in place until overwritten.
	 */
	private static Transformer generateJSONTransformer = null;
	private static Transformer generateHTMLTransformer = null;
	private static Transformer generateReferenceContentTransformer = null;
	private static Transformer outputTransformer = null;
	/**
	 * The URL form (joined with "/") and the file-system form (joined with `File.separator`) of
	 * the same series folder. Example: release "release" and project "all_elements" give
	 * "/release/series/all_elements/".
	 */
	private static String cdnUrl = null;
	private static String cdnOutputFolderPath = null;

	/**
	 * Expects the package.json path as the first argument and an optional "y" as the second to
	 * turn on pseudoID file names. Every error path ends the process with status 1 through
	 * `outputCommandLine`. Success ends with status 0.
	 */
	public static void main(String[] args) {
		
		String packageJSONFileName = null;
		
		if(args.length < 1){
			outputCommandLine("Please supply a package.json file.");
			return;
		}
		// The pseudoID flag is read only when exactly two arguments are given. With three or more
		// arguments it stays false.
		if(args.length == 2){
			usePseudoID = (args[1].equalsIgnoreCase("y") ? true : false);
		}
		packageJSONFileName = args[0];
		
		File packageFile = new File(packageJSONFileName);
		String packageFileContents;
		try {
			packageFileContents = FileUtils.readFileToString(packageFile);
		} catch (IOException e1) {
			System.err.println("Error reading package.json file [" + packageFile.getAbsolutePath());
			System.exit(1);
			return;
		}
		// `getJSONObject` and `getString` throw if a key is missing, so "projectSettings",
		// "rcfLocalFolder", "projectName", "releaseFolder" and "productionFolder" are effectively
		// required.
		JSONObject packageJSON = new JSONObject(packageFileContents);
		JSONObject props = packageJSON.getJSONObject("projectSettings");
		
		// read the rcf-core version from its own package.json
		rcfLocalFolder = props.getString("rcfLocalFolder");
		String rcfPackageFileContents;
		try {
			rcfPackageFileContents = FileUtils.readFileToString(new File(rcfLocalFolder + File.separator + "package.json"));
		} catch (Exception ex) {
			System.err.println("Cannot find rcf-core/package.json file !");
			System.exit(1);
			return;
		}
		JSONObject rcfPackageJSON = new JSONObject(rcfPackageFileContents);
		// This version is passed to the HTML stylesheet as the "rcfVersion" parameter.
		rcfVersionNumber = rcfPackageJSON.getString("version");

		projectName = props.getString("projectName");
		
		releaseFolder = props.getString("releaseFolder");
		contentProductionFolder = props.getString("productionFolder");

		// An absent "useVersion" key makes `getString` throw. The empty catch then leaves the flag
		// at false, so the setting is optional.
		try {
			useVersioning = (props.getString("useVersion").equalsIgnoreCase("y") ? true : false); 
		} catch (Exception ex) { }

		try {
			useLevelOutput = (props.getString("useLevelOutput").equalsIgnoreCase("y") ? true : false); 
		} catch (Exception ex) { }
						
		cdnOutputFolderPath = releaseFolder + File.separator + "series" + File.separator + projectName;
		cdnUrl = "/" + releaseFolder + "/series/" + projectName + "/";

		// With versioning, the project's own "version" string becomes one more folder level, in
		// both the path and the URL.
		if (useVersioning) {
			// the version string comes from the project's package.json
			String versionString = packageJSON.getString("version"); 
			cdnOutputFolderPath += File.separator + versionString;
			cdnUrl = cdnUrl + versionString + "/";
		}
		
		// `mkdirs` is used here because several parent folders may not exist yet.
		File cdnOutputFolder = new File(cdnOutputFolderPath);
		if(cdnOutputFolder.exists() == false){
			cdnOutputFolder.mkdirs();
		}
		
		JSONObject xslLocations = props.getJSONObject("xsl");
		
		String xslGenerateJSONFilePath = rcfLocalFolder + File.separator + xslLocations.getString("generateJSON");
		String xslGenerateHTMLFilePath = rcfLocalFolder + File.separator + xslLocations.getString("generateHTML");
		String xslGenerateReferenceContentFilePath = rcfLocalFolder + File.separator + xslLocations.getString("generateReferenceContent");
		
		if(releaseFolder == null){
			outputCommandLine("No Release folder specified in package.json file : " + packageFile.getAbsolutePath());
			return;
		}
		if(projectName == null){
			outputCommandLine("No projectName specified in properties file - should be the folder-name of the project, eg: all_elements");
			return;
		}
		if(new File(xslGenerateHTMLFilePath).exists() == false){
			outputCommandLine("XSL-Generate html template [" + xslGenerateHTMLFilePath + "] does not exist");
			return;
		}
		if(new File(xslGenerateJSONFilePath).exists() == false){
			outputCommandLine("XSL-Generate json template [" + xslGenerateJSONFilePath + "] does not exist");
			return;
		}
		if(new File(xslGenerateReferenceContentFilePath).exists() == false){
			outputCommandLine("XSL-Generate Reference Item template [" + xslGenerateReferenceContentFilePath + "] does not exist");
			return;
		}
		
		File inputFolder = new File(contentProductionFolder);

		// In shared-output mode, all levels write into one html, json and referenceHTML set.
		// `mkdir` creates only the last folder, so the release folder's parent must already exist.
		if(useLevelOutput == false){
			// Output to the master cdn folder, all levels;

			File outputFolder = new File(releaseFolder);
			if(outputFolder.exists() == false){
				outputFolder.mkdir();
			}
			
							
			htmlOutputFolder = new File(outputFolder.getAbsolutePath() + File.separator + "html");
			if(htmlOutputFolder.exists() == false){
				htmlOutputFolder.mkdir();
			}

			jsonOutputFolder = new File(outputFolder.getAbsolutePath() + File.separator + "json");
			if(jsonOutputFolder.exists() == false){
				jsonOutputFolder.mkdir();
			}
		
			referenceOutputFolder = new File(outputFolder.getAbsolutePath() + File.separator + "referenceHTML");
			if(referenceOutputFolder.exists() == false){
				referenceOutputFolder.mkdir();
			}		
		}
				
		dbf = DocumentBuilderFactory.newInstance();
    	// Asks for the Xalan factory class by name, so that class must be on the classpath.
    	TransformerFactory factory = TransformerFactory.newInstance("org.apache.xalan.processor.TransformerFactoryImpl",null);
	
		try {			
			docBuilder = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException pce) {
			outputCommandLine("Error in XML / XSL Configuration !\n\n" + pce.getMessage());
			pce.printStackTrace();
			return;
		}
		
		try {
			generateJSONTransformer = factory.newTransformer(new StreamSource(xslGenerateJSONFilePath));
		} catch (Exception ex) {
			outputCommandLine("Error loading the JSON transformer !\n\n" + ex.getMessage());
			return;
		}
		// JSON is produced by a stylesheet with text output, so the stylesheet itself writes the
		// JSON syntax.
		generateJSONTransformer.setOutputProperty(OutputKeys.METHOD, "text");
		generateJSONTransformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		generateJSONTransformer.setOutputProperty(OutputKeys.INDENT, "yes");

		try {
			generateHTMLTransformer = factory.newTransformer(new StreamSource(xslGenerateHTMLFilePath));
		} catch (Exception ex) {
			outputCommandLine("Error loading the HTML transformer !\n\n" + ex.getMessage());
			return;
		}
		generateHTMLTransformer.setOutputProperty(OutputKeys.METHOD, "html");
		generateHTMLTransformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		generateHTMLTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
		
		try {
			generateReferenceContentTransformer = factory.newTransformer(new StreamSource(xslGenerateReferenceContentFilePath));
		} catch (Exception ex) {
			outputCommandLine("Error loading ReferenceContent transformer !\n\n" + ex.getMessage());
			return;
		}

		try {
			outputTransformer = factory.newTransformer();
		} catch (Exception ex) {
			// getting blank transformer
			outputCommandLine("Error getting blank transformer !\n\n" + ex.getMessage());
			return;
		}
		
		
		outputTransformer.setOutputProperty(OutputKeys.METHOD, "xml");
		outputTransformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		outputTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
		
		// Products are looked for in <productionFolder>/project/products.
		inputFolder = new File(inputFolder.getAbsolutePath() + File.separator + "project" + File.separator + "products");
		
		long startTime = System.currentTimeMillis();
		try {
			// The elapsed time covers the product transforms and the asset copies, not the setup
			// above.
			createProjectOutput(inputFolder);
		} catch (Exception ex) {
			outputCommandLine(ex.getMessage());
			return;
		}
		try {
			copySharedAssets();
		} catch (Exception ex) {
			outputCommandLine(ex.getMessage());
			return;
		}
		long endTime = System.currentTimeMillis();
		System.out.println("Activity JSON / HTML took " + (endTime - startTime) + " milliseconds");
		System.out.println("Processing complete!");
		System.exit(0);
	}

	/**
	 * A failure inside the copy, such as a missing shared folder, is only printed. Anything else
	 * thrown is wrapped with a message, and `main` reports it before exiting.
	 */
	private static void copySharedAssets() throws Exception{
		try{
			String outputSharedAssetsFolderPath = cdnOutputFolderPath + File.separator + "shared";
			try {
				String sharedAssetsFolderPath = contentProductionFolder + File.separator + "project" + File.separator + "shared";
				copyDirectory(new File(sharedAssetsFolderPath), new File(outputSharedAssetsFolderPath));
			} catch (IOException ex) {
				System.out.println("Error copying shared assets [" + outputSharedAssetsFolderPath + "]\n\n" + ex.getMessage());
			}
		} catch(Exception ex){
			throw new Exception("Error copying shared assets !\n\n" + ex.getMessage());
		}
	}
	
	/**
	 * Treats each direct subfolder of the products folder as a level. One missing or unparsable
	 * metadata.xml, or any transform or copy error, aborts the whole run. Levels without publish
	 * "y" are skipped without a message.
	 */
	private static void createProjectOutput(File inputFolder) throws Exception{
		
		File[] products = inputFolder.listFiles(new FileFilter() {
		    @Override
		    public boolean accept(File path) {
		        return path.isDirectory();
		    }
		});
		
		if(products == null || products.length == 0){
			throw new Exception("No products found in folder [" + inputFolder.getAbsolutePath() + "]");
		}
		
		String metaDataFilePath = null;

		Document metaDoc = null;

		int publishableLevels = 0;
	
		for(int i=0; i<products.length; i++){
				metaDataFilePath = products[i].getAbsolutePath() + File.separator + "metadata.xml";
				if(new File(metaDataFilePath).exists() == false){
					throw new Exception("No metadata found for product [" + metaDataFilePath + "]");
				}
				try{
					metaDoc = docBuilder.parse(metaDataFilePath);
				} catch (Exception e){
					System.out.println("XML Validation error in metadata file [" + metaDataFilePath + "]\n");
					e.printStackTrace();
					throw new Exception("Error parsing metadata file [" + metaDataFilePath + "]");
				}
				NodeList publishNode = metaDoc.getElementsByTagName("publish");
				// Only the first "publish" element is checked, and its text must equal "y" in any
				// case. Text with surrounding whitespace does not match.
				if(publishNode != null && publishNode.getLength() > 0 && publishNode.item(0).getTextContent().equalsIgnoreCase("y")){
					publishableLevels++;
				
					try {
						transformXML(products[i]);
					} catch (Exception ex) {
						throw new Exception("Error processing xml ! \n\n" + ex.getMessage());
					}
					try {
						copyAssets(products[i]);
					} catch (Exception ex) {
						throw new Exception("Error copying assets ! \n\n" + ex.getMessage());
					}
				}
		}
		// Throwing here makes a run with no published level fail, even though nothing else went
		// wrong.
		if(publishableLevels < 1){
			throw new Exception("No publishable levels found ! make sure the level/metadata has a publish element !");			
		}
	}
	/**
	 * Recursive walk. Each folder's qualifying XML files are turned into outputs, then every child
	 * entry is visited. Non-folders and folders named "assets" end the call at once. It throws
	 * `IOException` when an output file already exists, which stops the run. Parse and transform
	 * errors only skip the file.
	 */
	private static void transformXML(File src) throws IOException {
		String dirName = src.getName();
		boolean processingReferenceItems = false;
		
		if(src.isDirectory() == false){
			return;
		}
		
		if(dirName.equalsIgnoreCase("assets")){
			return; // don't try to process assets folders !
		}
		
		// The flag comes from this folder's own name. XML files in subfolders of referenceContent
		// are therefore handled as activities again.
		processingReferenceItems = (dirName.equalsIgnoreCase("referencecontent"));
			
		// A folder directly under "products" is a level. Its name becomes `currentLevelName`,
		// which all deeper calls use for the asset URL and the stylesheet parameters.
		if (src.getParentFile().getName().equalsIgnoreCase("products")) {
			System.out.println("Processing " + src.getAbsolutePath());
			currentLevelName = src.getName(); // get the level name from the directory name

			if(useLevelOutput == true){
				jsonOutputFolder = new File(cdnOutputFolderPath + File.separator + currentLevelName + File.separator + "json");
				htmlOutputFolder = new File(cdnOutputFolderPath + File.separator + currentLevelName + File.separator + "html");
				referenceOutputFolder = new File(cdnOutputFolderPath + File.separator + currentLevelName + File.separator + "referenceHTML");
				if(jsonOutputFolder.exists() == false){
					jsonOutputFolder.mkdirs();
				}
				if(htmlOutputFolder.exists() == false){
					htmlOutputFolder.mkdirs();
				}				
				if(referenceOutputFolder.exists() == false){
					referenceOutputFolder.mkdirs();
				}				
			}
		}
		File[] xmlFiles = src.listFiles(new FilenameFilter() { 
			public boolean accept(File dir, String name) {
				// The length check keeps only names longer than 30 characters, including ".xml".
				// This drops short files such as metadata.xml (12 characters), along with any
				// other short-named XML.
				return name.endsWith(".xml") && name.length() > 30; // Added length valid to exclude files such as metadata.xml
			}
		});
		Document xmlDocument = null;
		DOMSource dSrc = null;
		for (int i = 0; i < xmlFiles.length; i++) {
			try {
				xmlDocument = docBuilder.parse(xmlFiles[i]);
			} catch (SAXException se) {
				se.printStackTrace();
				System.err.println("Error parsing XML File [" + xmlFiles[i].getAbsolutePath() + "]");
				continue;
			}
			
			// getting the activity element
			// Need to get the 'pseudoID' attribute and use it for the base for the JSON / HTML file names.
			String pseudoID = null;
			// If there is no activity element, `item(0)` is null and `getAttribute` throws. The
			// empty catch then leaves `pseudoID` null, so it is derived below. A missing attribute
			// gives "", which is also derived.
			Element activityElement = (Element) xmlDocument.getElementsByTagName("activity").item(0);
					try {
						// pseudoID attribute of the activity / reference item
						pseudoID = activityElement.getAttribute("pseudoID");
					} catch (Exception ex){}
					
					// no pseudoID given: build one from the project name and the folder path
					if(pseudoID == null || pseudoID.length() == 0){
						// Derivation example with project "all_elements" and folder
						// products/Level_1/Unit_2/content/Activity_3. The steps give
						// "Level_1/Unit_2/Activity_3", then "L1/U2/A3", and finally
						// "all_elements_L1U2A3".
						pseudoID = projectName + "_";
						String tmpF = xmlFiles[i].getParentFile().getAbsolutePath();
						// Keeps only the part of the path after the "products" folder. The
						// replacements that contain separators run before the last step, which
						// strips every separator.
						tmpF = tmpF.substring(tmpF.indexOf(File.separator + "products" + File.separator) + (File.separator + "products" + File.separator).length());
						tmpF = tmpF.replace(File.separator + "content", "");
						tmpF = tmpF.replace("Level_","L");
						tmpF = tmpF.replace("referenceContent","R0");
						tmpF = tmpF.replace("Unit_","U");
						tmpF = tmpF.replace("ActivitySet_","AS");
						tmpF = tmpF.replace("Section_","S");
						tmpF = tmpF.replace("Activity_","A");
						tmpF = tmpF.replace(File.separator + "assets" + File.separator + "html", "H0");					
						tmpF = tmpF.replace(File.separator,"");
						pseudoID += tmpF;
					}
			
			String activityID = xmlFiles[i].getName().replace(".xml", "");
			
			// Two files that map to the same base name collide. The existence checks below turn
			// that into an error. Outputs left in the folder from an earlier run also count.
			String baseFileName = (usePseudoID == false ? activityID : pseudoID);
			
			String newJSONFilePath = jsonOutputFolder.getAbsolutePath() + File.separator + baseFileName + ".json";
			String newHTMLFilePath = htmlOutputFolder.getAbsolutePath() + File.separator + baseFileName + ".html";
			String referenceFilePath = referenceOutputFolder.getAbsolutePath() + File.separator + baseFileName + ".html";
			
			dSrc = new DOMSource(xmlDocument.getDocumentElement());

			// Activities get a JSON file and an HTML file. Reference items get only one HTML file,
			// in the referenceHTML folder.
			if(processingReferenceItems == false){
				if(new File(newJSONFilePath).exists()){
					throw new IOException("File [" + newJSONFilePath + "] already exists !" + (usePseudoID == true ? "\n\nDuplicate pseudoID [" + pseudoID + "] in use from activity xml file [" + xmlFiles[i].getName() + "]\n\n" : ""));
				}
				if(new File(newHTMLFilePath).exists()){
					throw new IOException("File [" + newHTMLFilePath + "] already exists !" + (usePseudoID == true ? "\n\nDuplicate pseudoID [" + pseudoID + "] in use from activity xml file [" + xmlFiles[i].getName() + "]\n\n" : ""));
				}
								
				try (OutputStream jsonOut = new FileOutputStream(newJSONFilePath)) {
					generateJSONTransformer.transform(dSrc, new StreamResult(jsonOut));
				} catch (TransformerException e) {
					System.err.println("Error transforming XML file into JSON : [" + xmlFiles[i].getAbsolutePath() + "] : " + e.getMessage());
					e.printStackTrace();
					// A failed JSON transform skips the HTML and CSS steps for this file only. The
					// loop then goes on to the next file.
					continue;
				}

				try (OutputStream htmlOut = new FileOutputStream(newHTMLFilePath)) {
					// Per-file stylesheet parameters. Example: cdnUrl
					// "/release/series/all_elements/" and level "Level_1" give levelAssetsURL
					// "/release/series/all_elements/Level_1/assets".
					generateHTMLTransformer.setParameter("levelAssetsURL", cdnUrl + currentLevelName + "/assets");
					generateHTMLTransformer.setParameter("levelName", currentLevelName);
					generateHTMLTransformer.setParameter("pseudoID", pseudoID);
					generateHTMLTransformer.setParameter("rcfVersion", rcfVersionNumber);

					generateHTMLTransformer.transform(dSrc, new StreamResult(htmlOut));

				} catch (TransformerException e) {
					System.err.println("Error transforming XML file [" + xmlFiles[i].getAbsolutePath() + "] : " + e.getMessage());
					e.printStackTrace();
				}
				
				// look for "<XML Filename>.css" / "<XML Filename>_768.css" files
				// and if found - append their contents to the HTML output
				File cssFile = new File(xmlFiles[i].getParent() + File.separator + xmlFiles[i].getName().replace(".xml", "") + ".css");
				File css768File = new File(xmlFiles[i].getParent() + File.separator + xmlFiles[i].getName().replace(".xml", "") + "_768.css");
				// Companion CSS files sit next to the XML and share its base name. For example,
				// a.xml pairs with a.css (mobile) and a_768.css (desktop).
				if(cssFile.exists() || css768File.exists()){
					// Read as UTF-8, the charset they are written back in.
					String cssContents = cssFile.exists() ? FileUtils.readFileToString(cssFile, "UTF-8") : "";
					String css768Contents = css768File.exists() ? FileUtils.readFileToString(css768File, "UTF-8") : "";
					// If both CSS files exist but are empty, nothing is appended.
					boolean updateFile = ((cssContents.length() + css768Contents.length()) > 0); 
					if(updateFile){
						// update the contents !
						String newContents = "<textarea style='display:none;' id='mobStyleCSS'>";
						if(cssContents.length() > 0){
							newContents += (cssContents);
						}
						newContents += ("</textarea>\n");
						newContents += ("<textarea style='display:none;' id='desktopStyleCSS'>");
						if(css768Contents.length() > 0){
							newContents += css768Contents;
						}
						newContents += "</textarea>";
						
						// Relative production paths in the CSS are rewritten to the CDN URL. The
						// longer "../../" form is replaced first. Otherwise its
						// "../production/..." tail would match the second pattern and leave a
						// stray "../" in front.
						newContents = newContents.replace("../../production/project/products/", cdnUrl);
						newContents = newContents.replace("../production/project/products/", cdnUrl);
					
						// The append flag adds the two hidden textareas after the HTML already
						// written, instead of replacing it.
						FileUtils.writeStringToFile(new File(newHTMLFilePath), newContents, "UTF-8", true);
					}
				}
			} else {
				try {
					// The parent folder is created again here, in case the referenceHTML folder
					// was not made earlier.
					new File(referenceFilePath).getParentFile().mkdirs();
					generateReferenceContentTransformer.setParameter("levelAssetsURL", cdnUrl + currentLevelName + "/assets");
					generateReferenceContentTransformer.setParameter("levelName", currentLevelName);
					try (OutputStream referenceOut = new FileOutputStream(referenceFilePath)) {
						generateReferenceContentTransformer.transform(dSrc, new StreamResult(referenceOut));
					}
				} catch (TransformerException e) {
					System.err.println("Error transforming XML file [" + xmlFiles[i].getAbsolutePath() + "] : " + e.getMessage());
					e.printStackTrace();
				}				
			}
		}
		// The filter tests the parent folder, not each entry, so every child passes. Plain files
		// are then rejected by the `isDirectory` check at the top of `transformXML`.
		File[] subFolders = src.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return dir.isDirectory();
			}
		});
		for (File subDir : subFolders) {
			transformXML(subDir);
		}
	}

	/**
	 * Copies only the level's top-level "assets" folder, to <cdn path>/<level name>/assets. A copy
	 * error is printed and does not stop the run.
	 */
	private static void copyAssets(File inputPath) {
		String assetsFolder = inputPath.getAbsolutePath() + File.separator + "assets";
		
		File destFolder = new File(cdnOutputFolderPath + File.separator + inputPath.getName() + File.separator + "assets");
		if(destFolder.exists() == false){
			destFolder.mkdirs();	
		}
		try {
			copyDirectory(new File(assetsFolder), destFolder);
		} catch (Exception ex) {
			System.out.println("Error copying assets [" + assetsFolder + "]\n\n" + ex.getMessage());
		}
	}

	// A simple recursive method to copy files and folders.
	// Directories missing at the destination are created, then their
	// children are copied by calling copyDirectory again; files are
	// copied with streams.
	
	private static void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
	
		// A source that does not exist counts as a file here. Opening it then throws
		// `FileNotFoundException`, which the callers print.
		if (sourceLocation.isDirectory()) {

			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}

			// The children's names are joined to both the source and target folders, so the
			// relative layout is kept at every depth.
			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}

		} else {

			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);

			// Copy the bits from instream to outstream
			byte[] buf = new byte[1024];
			int len;
			// `read` returns -1 at end of stream, which stops the loop. Each pass writes only the
			// `len` bytes just read.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}
	
	/**
	 * Prints the usage line, then any message to stderr, and always exits with status 1. This is
	 * why the `return` after each call is never reached.
	 */
	private static void outputCommandLine(String extraMessage) {
		System.out.println("RCFTransformer <package.json file name>");
		if (extraMessage != null && extraMessage.length() > 0) {
			System.err.println(extraMessage);
		}
		System.exit(1);
	}
}

/*
 * Scans a directory tree for XML data files, builds one xmlproc insert tag for each, and splices
 * those tags into an installer manifest in place of a marker line. main asks getFiles for the
 * tags. getFiles recurses through the tree and uses replaceAll and replaceNth to normalise names
 * so it can tell shared files from component files. main then sorts the tags into eight groups,
 * shared or component for each of four platform keywords. It writes the manifest again through
 * updateManifest, first into manifest_new.xml beside the original, then deletes the original and
 * renames the new file into its place.
 */
package com.vallaza.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * The Class UpdateManifest.
 */
public class UpdateManifest {
    
    /** The Constant VALID_PRODUCTS. */
    public static final String[] VALID_PRODUCTS = new String[]{"Archive", "Subset", "Secure"};

    /**
     * The main method.
     * 
     * @param args the arguments
     * @throws Exception the exception
     */
    public static void main(String args[]) throws Exception {
        // Expects the data directory, the product name and the manifest path in that order; any
        // further arguments are ignored.
        if (args.length < 3) {
            throw new Exception("Parameters not passed.");
        }

        String dir = args[0], productName = args[1], manifestFileName = args[2];

        File dirFile = new File(dir);
        // Only an existing regular file is rejected here; any other path is passed on to getFiles
        // as a directory.
        if (dirFile.isFile()) {
            throw new Exception("Directory is not valid.");
        }
        
        // The relative path starts empty, so each dir attribute built below begins with "/" and
        // the first subdirectory name, e.g. "$ami_data_dir/Oracle_Apps/Archive".
        ArrayList<String> fileTags = getFiles(dir, "", productName);

        // Shared groups hold tags that getFiles built with the AMMetaDataLoader parser; the
        // component groups declared next hold every other tag.
        ArrayList<String> oaSharedMetadata = new ArrayList<String>(), psSharedMetadata = new ArrayList<String>(), siebelSharedMetadata = new ArrayList<String>(), deltekSharedMetadata = new ArrayList<String>();

        ArrayList<String> deltekMetadata = new ArrayList<String>(), oaMetadata = new ArrayList<String>(), psMetadata = new ArrayList<String>(), siebelMetadata = new ArrayList<String>();

        for (String fileTag : fileTags) {
            // The upper-cased copy is used only for matching, so the tag stored in each list keeps
            // its original case.
            String fileTagTemp = fileTag.toUpperCase();
            // The keyword is matched against the whole tag, including dir, prefix and parser
            // attributes. ORACLE_APPS is tested first, so a tag containing both ORACLE_APPS and
            // SIEBEL lands in an Oracle group.
            if (fileTagTemp.contains("COM.VALLAZA.METADATA.IMP.AMMETADATALOADER")) {
                if (fileTagTemp.contains("ORACLE_APPS")) {
                    oaSharedMetadata.add(fileTag);
                } else if (fileTagTemp.contains("PEOPLESOFT")) {
                    psSharedMetadata.add(fileTag);
                } else if (fileTagTemp.contains("DELTEK")) {
                    deltekSharedMetadata.add(fileTag);
                } else if (fileTagTemp.contains("SIEBEL")) {
                    siebelSharedMetadata.add(fileTag);
                } else {
                    // All tags are classified before the manifest is opened, so a tag with no
                    // platform keyword aborts the run and leaves the manifest untouched.
                    throw new Exception("The XML proc tag is not valid. " + fileTag);
                }
            } else {
                if (fileTagTemp.contains("ORACLE_APPS")) {
                    oaMetadata.add(fileTag);
                } else if (fileTagTemp.contains("PEOPLESOFT")) {
                    psMetadata.add(fileTag);
                } else if (fileTagTemp.contains("DELTEK")) {
                    deltekMetadata.add(fileTag);
                } else if (fileTagTemp.contains("SIEBEL")) {
                    siebelMetadata.add(fileTag);
                } else {
                    throw new Exception("The XML proc tag is not valid. " + fileTag);
                }
            }
        }

        // The rewritten manifest goes to a fixed name in the same directory; any existing
        // manifest_new.xml there is truncated by the writer opened below.
        File manifestF = new File(manifestFileName);

        File manifestFNew = new File(manifestF.getParent(), "manifest_new.xml");

        // FileReader and FileWriter use the platform default charset for both the read and the
        // write.
        FileReader fs = new FileReader(manifestF);

        FileWriter fsOut = new FileWriter(manifestFNew);

        BufferedReader buffFs = new BufferedReader(fs);

        BufferedWriter buffOut = new BufferedWriter(fsOut);

        String line = null;
        // Every line is copied unchanged except the marker, which is dropped and replaced by the
        // generated blocks.
        while ((line = buffFs.readLine()) != null) {
            // The match is exact, so leading or trailing spaces on the marker line prevent
            // expansion; each matching line receives the full set of blocks again.
            if (line.equals("<!-- LOAD ACCELERATORS -->")) {
                // Blocks are emitted in a fixed order: shared Oracle, PeopleSoft, Siebel and
                // Deltek, then component Oracle, PeopleSoft, Siebel and Deltek. An empty group
                // writes nothing, not even its comment or constant.
                if (oaSharedMetadata.size() > 0) {
                    updateManifest(buffOut,
                        "<!-- Copying Oracle Shared Metadata -->");
                    updateManifest(buffOut,
                        "<constant name=\"messageOaShared\">Copying Oracle Shared Metadata</constant>");
                    // The condition variable ($oa, $ps, $sb, $dk) matches the one getFiles put
                    // into the grouped tags, so the message step runs under the same condition as
                    // its files.
                    updateManifest(buffOut,
                        "<javaclass name=\"com.vallaza.amplatform.install.step.DisplayStepMessage\" condition=\"$oa\" args=\"%messageOaShared\" description=\"Copying Oracle Shared Metadata\" />");

                    for (String fileTag : oaSharedMetadata) {
                        updateManifest(buffOut, fileTag);
                    }
                    // Two blank lines separate each block from the next one or from the manifest
                    // text that follows.
                    buffOut.newLine();
                    buffOut.newLine();
                }

                if (psSharedMetadata.size() > 0) {
                    updateManifest(buffOut,
                        "<!-- Copying Peoplesoft Shared Metadata -->");
                    updateManifest(buffOut,
                        "<constant name=\"messagePsShared\">Copying Peoplesoft Shared Metadata</constant>");
                    updateManifest(buffOut,
                        "<javaclass name=\"com.vallaza.amplatform.install.step.DisplayStepMessage\" condition=\"$ps\" args=\"%messagePsShared\" description=\"Copying Peoplesoft Shared Metadata\" />");

                    for (String fileTag : psSharedMetadata) {
                        updateManifest(buffOut, fileTag);
                    }
                    buffOut.newLine();
                    buffOut.newLine();
                }

                if (siebelSharedMetadata.size() > 0) {
                    updateManifest(buffOut,
                        "<!-- Copying Siebel Shared Metadata -->");
                    updateManifest(buffOut,
                        "<constant name=\"messageSblShared\">Copying Siebel Shared Metadata</constant>");
                    updateManifest(buffOut,
                        "<javaclass name=\"com.vallaza.amplatform.install.step.DisplayStepMessage\" condition=\"$sb\" args=\"%messageSblShared\" description=\"Copying Siebel Shared Metadata\" />");

                    for (String fileTag : siebelSharedMetadata) {
                        updateManifest(buffOut, fileTag);
                    }
                    buffOut.newLine();
                    buffOut.newLine();
                }

                if (deltekSharedMetadata.size() > 0) {
                    updateManifest(buffOut,
                        "<!-- Copying Deltek Shared Metadata -->");
                    updateManifest(buffOut,
                        "<constant name=\"messageDkShared\">Copying Deltek Shared Metadata</constant>");
                    updateManifest(buffOut,
                        "<javaclass name=\"com.vallaza.amplatform.install.step.DisplayStepMessage\" condition=\"$dk\" args=\"%messageDkShared\" description=\"Copying Deltek Shared Metadata\" />");

                    for (String fileTag : deltekSharedMetadata) {
                        updateManifest(buffOut, fileTag);
                    }
                    buffOut.newLine();
                    buffOut.newLine();
                }

                if (oaMetadata.size() > 0) {
                    updateManifest(buffOut,
                        "<!-- Copying Oracle Component Metadata -->");
                    updateManifest(buffOut,
                        "<constant name=\"messageOaComponent\">Copying Oracle Component Metadata</constant>");
                    updateManifest(buffOut,
                        "<javaclass name=\"com.vallaza.amplatform.install.step.DisplayStepMessage\" condition=\"$oa\" args=\"%messageOaComponent\" description=\"Copying Oracle Component Metadata\" />");

                    for (String fileTag : oaMetadata) {
                        updateManifest(buffOut, fileTag);
                    }
                    buffOut.newLine();
                    buffOut.newLine();
                }

                if (psMetadata.size() > 0) {
                    updateManifest(buffOut,
                        "<!-- Copying Peoplesoft Component Metadata -->");
                    updateManifest(buffOut,
                        "<constant name=\"messagePsComponent\">Copying Peoplesoft Component Metadata</constant>");
                    updateManifest(buffOut,
                        "<javaclass name=\"com.vallaza.amplatform.install.step.DisplayStepMessage\" condition=\"$ps\" args=\"%messagePsComponent\" description=\"Copying Peoplesoft Component Metadata\" />");

                    for (String fileTag : psMetadata) {
                        updateManifest(buffOut, fileTag);
                    }
                    buffOut.newLine();
                    buffOut.newLine();
                }

                if (siebelMetadata.size() > 0) {
                    updateManifest(buffOut,
                        "<!-- Copying Siebel Component Metadata -->");
                    updateManifest(buffOut,
                        "<constant name=\"messageSblComponent\">Copying Siebel Component Metadata</constant>");
                    updateManifest(buffOut,
                        "<javaclass name=\"com.vallaza.amplatform.install.step.DisplayStepMessage\" condition=\"$sb\" args=\"%messageSblComponent\" description=\"Copying Siebel Component Metadata\" />");

                    for (String fileTag : siebelMetadata) {
                        updateManifest(buffOut, fileTag);
                    }
                    buffOut.newLine();
                    buffOut.newLine();
                }
                
                if (deltekMetadata.size() > 0) {
                    updateManifest(buffOut,
                        "<!-- Copying Deltek Component Metadata -->");
                    updateManifest(buffOut,
                        "<constant name=\"messageDkComponent\">Copying Deltek Component Metadata</constant>");
                    updateManifest(buffOut,
                        "<javaclass name=\"com.vallaza.amplatform.install.step.DisplayStepMessage\" condition=\"$dk\" args=\"%messageDkComponent\" description=\"Copying Deltek Component Metadata\" />");

                    for (String fileTag : deltekMetadata) {
                        updateManifest(buffOut, fileTag);
                    }
                    buffOut.newLine();
                    buffOut.newLine();
                }

            } else {
                // newLine writes the platform line separator, so the output's line endings can
                // differ from the input's.
                buffOut.write(line);
                buffOut.newLine();
            }
        }

        // Both files are fully written and closed before the delete and rename below, so the
        // renamed file is complete and neither file is still open.
        buffOut.flush();
        buffOut.close();
        buffFs.close();
        fs.close();
        fsOut.close();

        // If the delete fails, the rename is not attempted. If the delete succeeds but the rename
        // fails, the original is gone and the new content remains only at the path given in the
        // message.
        if (!manifestF.delete() || !manifestFNew.renameTo(new File(manifestFileName))) {
            throw new Exception("Manifest could not be replaced. " + manifestFNew.getPath());
        }
    }

    /**
     * Update manifest.
     * 
     * @param fsOut the fs out
     * @param message the message
     * @throws Exception the exception
     */
    public static void updateManifest(BufferedWriter fsOut, String message)
            throws Exception {
        // Writes the text unescaped, followed by a platform line separator, so each call produces
        // exactly one manifest line.
        fsOut.write(message);
        fsOut.newLine();
    }

    /**
     * Gets the files.
     * 
     * @param absolutePath the absolute path
     * @param relativePath the relative path
     * @param productName the product name
     * @return the files
     */
    public static ArrayList<String> getFiles(String absolutePath,
            String relativePath, String productName) {

        // absolutePath locates the directory on disk, while relativePath is the same location
        // measured from the scan root; each recursion extends both with "/" and the entry name.
        File dirFile = new File(absolutePath);
        // listFiles gives no guaranteed order, so the order of tags within a group follows the
        // filesystem listing.
        File[] files = dirFile.listFiles();
        ArrayList<String> filelst = new ArrayList<String>();

        for (File file : files) {
            if (file.isDirectory()) {
                // Directories named exactly ".svn" or "tags" are skipped together with everything
                // beneath them; the comparison is case-sensitive.
                if (!".svn".equals(file.getName()) && !"tags".equals(file.getName())) {
                    String fileDirName = file.getName();
                    boolean isProductDir = false;

                    // Any directory whose name matches a product in VALID_PRODUCTS, ignoring case,
                    // is treated as a product directory.
                    for (String product : VALID_PRODUCTS) {
                        if (product.equalsIgnoreCase(fileDirName)) {
                            isProductDir = true;
                        }
                    }
                    
                    // Non-product directories are always entered. A product directory is entered
                    // only when its name equals productName exactly, including case, so with
                    // productName "Archive" a directory named "archive" is skipped.
                    if (! isProductDir || (isProductDir && productName.equals(fileDirName))) {
                        filelst.addAll(getFiles(absolutePath + "/"
                                + file.getName(), relativePath + "/"
                                + file.getName(), productName));
                    }
                }
            } else {
                // build.xml is excluded in any case, but the ".xml" suffix test is case-sensitive,
                // so "DATA.XML" is not collected.
                if (!file.getName().equalsIgnoreCase("build.xml")
                        && file.getName().endsWith(".xml")) {
                    // Cuts at the first ".xml", e.g. "GL_Balances.xml" gives prefix "GL_Balances".
                    String fileName = file.getName().substring(0,
                        file.getName().indexOf(".xml"));
                    String pfName = "";

                    // The platform condition comes only from the directory path. The first keyword
                    // found wins, and if no keyword appears the condition is left empty.
                    String relativePathT = relativePath.toUpperCase();
                    if (relativePathT.contains("ORACLE_APPS")) {
                        pfName = "$oa";
                    } else if (relativePathT.contains("PEOPLESOFT")) {
                        pfName = "$ps";
                    } else if (relativePathT.contains("DELTEK")) {
                        pfName = "$dk";
                    } else if (relativePathT.contains("SIEBEL")) {
                        pfName = "$sb";
                    }

                    // Replacing & with &amp;
                    fileName = replaceAll(fileName, "&", "&amp;");

                    // This is the default component tag with the XAEntityLoader parser; it is
                    // replaced below if the file turns out to be shared.
                    String tagName = "<xmlproc type=\"insert\" "
                            + "dir=\"$ami_data_dir" + replaceAll(relativePath, "&", "&amp;") + "\" "
                            + "prefix=\"" + fileName + "\" "
                            + " resource=\"amh_db\" condition=\"" + pfName
                            + "\" "
                            + "parser=\"com.vallaza.metadata.imp.arc.XAEntityLoader\" "
                            + "methodname=\"runInsertParsing\" "
                            + "paramlist=\"$parser_3arg2_constructor\"/>";

                    /**
                     * Identifying shared metadata by comparing the
                     * directory name and the file name.
                     */
                    // tempFileName & tempRelativePath have the special characters removed for comparison.

                    // Shared metadata is If filename & relativepath under
                    // product name level are same

                    // Remove the special characters and spaces
                    String tempRelativePath = replaceAll(relativePath, " ", "");
                    // Spaces, dots and underscores are stripped from both the path and the file
                    // name so that differently punctuated names can be compared.
                    tempRelativePath = replaceAll(tempRelativePath, ".", "");
                    tempRelativePath = replaceAll(tempRelativePath, "_", "");

                    // Drop the second separator so the path can be compared with the file name
                    tempRelativePath = replaceNth(tempRelativePath, "/", "", 2);
                    
                    // Example: relativePath "/Oracle_Apps/Shared" becomes "/OracleApps/Shared",
                    // and after the second "/" is removed, "/OracleAppsShared". File
                    // "Oracle_Apps_Shared.xml" gives "OracleAppsShared", so the two compare equal
                    // and the file is treated as shared.
                    String tempFileName = replaceAll(fileName, " ", "");
                    tempFileName = replaceAll(tempFileName, ".", "");
                    tempFileName = replaceAll(tempFileName, "_", "");
                    tempFileName = replaceAll(tempFileName, "ORACLE APPS", "ORACLE");

                    // Any non-empty relativePath starts with "/", which replaceNth leaves in
                    // place, so the name needs the same leading "/" to be comparable.
                    if (tempRelativePath.startsWith("/")) {
                        tempFileName = "/" + tempFileName;
                    }

                    boolean addFile = true;
                    // The comparison ignores case. The empty-path branch covers only files lying
                    // directly in the scan root, since every deeper path keeps at least its first
                    // "/".
                    if (tempFileName.equalsIgnoreCase(tempRelativePath)
                            || tempRelativePath.trim().length() == 0) {
                        // The shared tag differs in its parser class and paramlist; main relies on
                        // this parser name to put the tag in a shared group.
                        tagName = "<xmlproc type=\"insert\" "
                                + "dir=\"$ami_data_dir" + replaceAll(relativePath, "&", "&amp;") + "\" "
                                + "prefix=\"" + fileName + "\" "
                                + " resource=\"amh_db\" condition=\"" + pfName
                                + "\" "
                                + "parser=\"com.vallaza.metadata.imp.AMMetaDataLoader\" "
                                + "methodname=\"runInsertParsing\" "
                                + "paramlist=\"$parser_4arg_constructor\"/>";

                    } else {
                        // A component file is kept only when its absolute path contains the
                        // product name as a whole directory, ignoring case, e.g.
                        // "...\ORACLE_APPS\ARCHIVE\GL.xml" for "Archive". Shared files are kept
                        // wherever they are found.
                        if (!file.getAbsolutePath().toUpperCase()
                                .contains(
                                    File.separator
                                            + productName.toUpperCase()
                                            + File.separator)) {
                            addFile = false;
                        }
                    }

                    // Get only particular product tags.
                    if (addFile) {

                        // Each collected file's absolute path is printed to standard error as a
                        // progress trace.
                        filelst.add(tagName);

                        // Display the file
                        System.err.println(file.getAbsolutePath());
                    }
                }
            }
        }

        // The result is depth-first: a subdirectory's tags are inserted at the point where that
        // directory appears in the listing.
        return filelst;
    }

    /**
     * Replace all.
     * 
     * @param text the text
     * @param oldText the old text
     * @param newText the new text
     * @return the string
     */
    public static String replaceAll(String text, String oldText, String newText) {

        // When there is no match, the input string itself is returned without building a new one.
        if (text.indexOf(oldText) == -1) {
            return text;
        }

        // The buffer collects the output while tempString holds the part of the text not yet
        // scanned.
        StringBuffer newStringBuffer = new StringBuffer();
        String tempString = new String(text);
        while (tempString.indexOf(oldText) != -1) {
            // Copies the text before the next match, then the replacement. Example:
            // replaceAll("a&b&", "&", "&amp;") appends "a", "&amp;", "b", "&amp;".
            newStringBuffer.append(tempString.substring(0, tempString
                    .indexOf(oldText)));
            newStringBuffer.append(newText);
            // Scanning resumes after the replaced text, so a replacement that contains oldText, as
            // "&" to "&amp;", is not replaced again.
            tempString = tempString.substring(tempString.indexOf(oldText) + oldText.length());
        }
        // Appends whatever follows the last match, which is an empty string when the text ends
        // with oldText.
        newStringBuffer.append(tempString);
        return newStringBuffer.toString();
    }

    /**
     * Replace nth.
     * 
     * @param text the text
     * @param oldText the old text
     * @param newText the new text
     * @param nth the nth
     * @return the string
     */
    public static String replaceNth(String text, String oldText, String newText,
            int nth) {

        // When there is no match, the input is returned unchanged, whatever the value of nth.
        if (text.indexOf(oldText) == -1) {
            return text;
        }

        StringBuffer newStringBuffer = new StringBuffer();
        String tempString = new String(text);
        // Occurrences are counted from 1, so nth 2 means the second occurrence; an nth of zero or
        // less, or beyond the count, leaves the text unchanged.
        int nthcount = 0;
        while (tempString.indexOf(oldText) != -1) {
            nthcount++;
            newStringBuffer.append(tempString.substring(0, tempString
                    .indexOf(oldText)));
            // Only the nth occurrence is replaced; every other occurrence is copied back as
            // oldText. Example: replaceNth("/A/B/C", "/", "", 2) gives "/AB/C".
            if (nthcount == nth) {
                newStringBuffer.append(newText);
            } else {
                newStringBuffer.append(oldText);
            }

            tempString = tempString.substring(tempString.indexOf(oldText) + oldText.length());
        }

        // Appends the text after the last occurrence to complete the result.
        newStringBuffer.append(tempString);
        return newStringBuffer.toString();
    }
}

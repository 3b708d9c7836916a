package com.vallaza.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The ZipUtil class is responsible for unzipping and zipping
 * streams and XML files.
 */
public class ZipUtil {
    /** The Constant BEAN_NAME. */
    public static final String BEAN_NAME = "zipUtil";
    
    /** The BUFFER. */
    private static int BUFFER = 2048;
    
    /**
     * Method to unzip the first entry of the given input stream
     * into the output stream.
     * 
     * @param is read file or Input stream, os output stream
     * @throws Exception the exception
     */
    public void unzip(InputStream is, OutputStream os) throws Exception {
        // Both streams belong to this method from here on. They are closed on every path,
        // including the early return.
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(is));
        BufferedOutputStream dest = new BufferedOutputStream(os, BUFFER);
        try {
            // Only the first entry is copied and any later entries are ignored. An archive with no
            // entries writes nothing to os.
            if (zin.getNextEntry() == null) {
                return;
            }
            int count = 0;
            byte[] data = new byte[BUFFER];
            while ((count = zin.read(data, 0, BUFFER)) != -1) {
                dest.write(data, 0, count);
            }
        } finally {
            if (zin != null) {
                zin.close();
            }
            if (dest != null) {
                dest.flush();
                dest.close();
            }
        }
    }

    /**
     * Method to zip a given file.
     * 
     * @param is read Input stream, isName originalname, os Output stream
     * @throws Exception exception
     */
    public void zip(InputStream is, String isName, OutputStream os)
        throws Exception {
        // Both is and os are closed when this returns or fails.
        BufferedInputStream source = new BufferedInputStream(is);
        ZipOutputStream zos =
            new ZipOutputStream(new BufferedOutputStream(os));
        try {
            int count = 0;
            byte[] data = new byte[BUFFER];
            ZipEntry entry = new ZipEntry(isName);
            zos.putNextEntry(entry);
            while ((count = source.read(data, 0, BUFFER)) != -1) {
                zos.write(data, 0, count);
            }
        } finally {
            if (source != null) {
                source.close();
            }
            if (zos != null) {
                zos.flush();
                // Closing the zip stream ends the entry and writes the archive directory. Without
                // the close, the output is not a readable zip.
                zos.close();
            }
        }
    }

    /**
     * Method to ZIP the files under one Zip file.
     * 
     * @param iss input stream of the files zipped.
     * @param isNames name of the file
     * @param os output stream of the file.
     * 
     * @throws Exception the exception
     */
    public void zip(InputStream[] iss, String[] isNames, OutputStream os)
            throws Exception {
        // isNames must have at least as many elements as iss, with each name paired with the
        // stream at the same index. Extra names are ignored.
        ZipOutputStream zos = 
            new ZipOutputStream(new BufferedOutputStream(os));
        int i = 0;
        try {
            for (InputStream is : iss) {
                BufferedInputStream source = new BufferedInputStream(is);
                try {
                    int count = 0;
                    byte[] data = new byte[BUFFER];
                    ZipEntry entry = new ZipEntry(isNames[i]);
                    // putNextEntry closes the previous entry. A repeated name makes the zip stream
                    // throw.
                    zos.putNextEntry(entry);
                    while ((count = source.read(data, 0, BUFFER)) != -1) {
                        zos.write(data, 0, count);
                    }
                } finally {
                    // Each input is closed once it is copied, even if copying fails.
                    if (source != null) {
                        source.close();
                    }
                }
                i++;
            }
        } finally {
            try {
                if (zos != null) {
                    zos.flush();
                    zos.close();
                }
            } finally {
                // Inputs after the one that failed were never copied, so they are closed here.
                for (int j = i + 1; j < iss.length; j++) {
                    if (iss[j] != null) {
                        iss[j].close();
                    }
                }
            }
        }
    }
    
    /**
     * Method to ZIP the files under one Zip file.
     * 
     * @param filesToDownload name of the file
     * @param os output stream of the file.
     * 
     * @throws Exception the exception
     */
    public void zipXML(HashMap<String, String> filesToDownload, OutputStream os)
            throws Exception {
        ZipOutputStream zos = 
            new ZipOutputStream(new BufferedOutputStream(os));
        try {
            // A null map still produces a valid, empty archive, because the zip stream is closed
            // in finally.
            if (filesToDownload != null) {
                FileInputStream inputList = null;
                String name = new String();
                // Only the keys are read, as file paths, and the map values are ignored. HashMap
                // order is unspecified, so entry order in the archive is too.
                for (String eachFile : filesToDownload.keySet()) {
                    inputList = new FileInputStream(eachFile);
                    // The entry name is the text after the last platform separator. Two keys with
                    // the same file name in different directories give a duplicate entry, which
                    // the zip stream rejects.
                    String fileName = eachFile.substring(eachFile
                        .lastIndexOf(File.separator) + 1);
                    name = fileName;

                    BufferedInputStream source =
                        new BufferedInputStream(inputList);
                    try {
                        int count = 0;
                        byte[] data = new byte[BUFFER];
                        ZipEntry entry = new ZipEntry(name);
                        zos.putNextEntry(entry);
                        while ((count = source.read(data, 0, BUFFER)) != -1) {
                            zos.write(data, 0, count);
                        }
                    } finally {
                        if (source != null) {
                            source.close();
                        }
                    }
                }
            }

        } 
        finally {
            if (zos != null) {
                zos.flush();
                zos.close();
                System.out.println("Zos is closed!!");
            }
        }
    }
    
    /**
     * The main method for testing. more files into single zip file
     * 
     * @param args the arguments
     * @throws Exception the exception
     */
    public static void main(String[] args) throws Exception {
        ZipUtil zipUtil = new ZipUtil();
        FileInputStream[] is =  {
            new FileInputStream("C:\\_output\\METADATA_315_20071212_142807_1.xml"),
            new FileInputStream("C:\\_output\\GL_BALANCES_315_20071212_142809_1.xml")
        };
        // The names line up by index with the streams above.
        String[] name = new String[]{"METADATA_315_20071212_142807_1.xml",
            "GL_BALANCES_315_20071212_142809_1.xml"};   
        FileOutputStream os =
            new FileOutputStream("C:\\_output\\_output.zip");
        zipUtil.zip(is, name, os);
    }
}

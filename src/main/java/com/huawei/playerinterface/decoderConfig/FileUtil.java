/*
 * Saves a streamed decoder config as a temporary file and swaps it in for the real file only when
 * it parses as XML. writeStreamToFile drives the flow: it calls createDirectory and createFile to
 * make directory + "temp_" + fileName, and copies the stream into it line by line. Its finally
 * block then asks isValidXmlFile to parse that temporary file before renaming it onto directory +
 * fileName. No state is shared between calls, and every path is built by plain string
 * concatenation, so directory must already end with a path separator.
 */
package com.huawei.playerinterface.decoderConfig;

import com.huawei.dmpbase.DmpLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class FileUtil {
    private static final String TAG = "HAPlayer_FileUtil";

    /**
     * Appended after every line read, so the output always uses CRLF line endings whatever the
     * input used.
     */
    private static final String LINE_FEED_SYMBOLS = "\r\n";

    /**
     * create file
     *
     * @param path file path
     */
    public File createFile(String path) throws IOException {
        File file = new File(path);
        // createNewFile returns false without error when the file already exists, and the same
        // File is returned either way, so an existing temp file is reused.
        file.createNewFile();
        return file;
    }

    /**
     * create directory
     */
    public File createDirectory(String directory) throws IOException {
        File newPath = new File(directory);
        // mkdir creates only the last path element and returns false if it already exists or its
        // parent is missing; the result is not checked, so a failure surfaces later as an
        // IOException from createFile.
        newPath.mkdir();
        return newPath;
    }

    /**
     * write the string stream to file
     *
     * @param directory directory
     * @param fileName file name
     * @param in file input stream
     */
    public File writeStreamToFile(String directory, String fileName, InputStream in) {
        BufferedWriter bufferedWriter = null;
        File newFile = null;
        String line;

        try {
            try {
                createDirectory(directory);
                newFile = createFile(directory + "temp_" + fileName);
                StringBuffer strBuf = new StringBuffer();
                bufferedWriter = new BufferedWriter(new FileWriter(newFile));
                BufferedReader readBuf = null;

                readBuf = new BufferedReader(new InputStreamReader(in));
                // readLine strips each line terminator and the loop re-adds CRLF, so input "a\nb"
                // is written as "a\r\nb\r\n", with a trailing CRLF even when the input had none.
                while ((line = readBuf.readLine()) != null) {
                    strBuf.append(line + LINE_FEED_SYMBOLS);
                }
                bufferedWriter.write(strBuf.toString());
            } finally {
                // Closing flushes the buffered text to disk, which must happen before the
                // validation step reads the temp file back.
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }

                // the temporary file only replaces the config file if it is well-formed XML
                if (newFile != null && isValidXmlFile(newFile.getPath())) {
                    File updateFile = new File(directory + fileName);
                    if (newFile.renameTo(updateFile)) {
                        DmpLog.i(TAG, "update decoder config file success!");
                    } else {
                        DmpLog.e(TAG, "update decoder config file fail!");
                    }
                } else {
                    DmpLog.e(TAG, "download xml file is invalid");
                }
            }
        } catch (IOException e) {
            DmpLog.e(TAG, "writeFile() IOException e : " + e);
        }
        // Null when directory or file creation threw before the temp file existed; otherwise the
        // File for the temp path.
        return newFile;
    }

    private boolean isValidXmlFile(String path) {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
            // Turning off external general and parameter entities stops parsing from pulling in
            // outside content; if the parser rejects a feature, the error is only logged and setup
            // continues.
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            DmpLog.e(TAG, "ParserConfigurationException e1 : " + e);
        }
        builderFactory.setExpandEntityReferences(false);
        DocumentBuilder db = null;
        InputStream is = null;
        try {
            is = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            DmpLog.e(TAG, "FileNotFoundException e : " + e);
        }

        // A temp file that cannot be opened counts as invalid.
        if (is == null) {
            return false;
        }

        try {
            db = builderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            DmpLog.e(TAG, "ParserConfigurationException e1 : " + e);
        }
        Document doc = null;
        try {
            doc = db.parse(is);
        } catch (SAXException e) {
            DmpLog.e(TAG, "SAXException : " + e);
        } catch (IOException e) {
            DmpLog.e(TAG, "isValidFile() IOException : " + e);
        }

        // Any parse or I/O error leaves doc null, so the result is true only when the whole file
        // parsed; the stream is closed on both paths.
        if (doc == null) {
            try {
                is.close();
            } catch (IOException e) {
                DmpLog.e(TAG, "isValidFile() IOException : " + e);
            }
            return false;
        } else {
            try {
                is.close();
            } catch (IOException e) {
                DmpLog.e(TAG, "isValidFile() IOException : " + e);
            }
            return true;
        }

    }
}

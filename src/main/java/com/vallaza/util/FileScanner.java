/*
 * Collects attribute values of chosen elements from one XML file with a SAX parser. Callers
 * register element/attribute name pairs with addElementToMonitor, call parseDocument, and then
 * read the values for each element with getElementAttributeValues. startElement adds each matching
 * attribute value to the list kept for that element name. Lists are created only on registration
 * and are not reset between parses, so values from repeated parses accumulate.
 */
package com.vallaza.util;

import com.vallaza.services.impl.ImportServiceImpl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles File Scanning for elements
 */
public class FileScanner extends DefaultHandler {
  //stores the filename
  private String gstrFilePath;
  //stores the file instance
  private File gobjXMLFile;

  private String tempVal;
  private String midVal;
  private boolean tagOpen = false;
  /**
   * Maps an element qualified name to the one attribute name to capture, and gobjElementsValues
   * maps the same name to its list of captured values; both maps share keys.
   */
  private HashMap gobjElementsToScan;
  private HashMap gobjElementsValues;

  private static final Log gobjLogger = LogFactory.getLog(ImportServiceImpl.class);

  //constructor
  public FileScanner(String istrFilePath) {
    gstrFilePath = istrFilePath;
    gobjElementsToScan = new HashMap();
    gobjElementsValues = new HashMap();
  }

  //does the parsing for a single xml file
  public boolean parseDocument() {
    // Parse errors are logged and the returned value becomes false.
    boolean lboolResult = true;
    //get a factory
    SAXParserFactory spf = SAXParserFactory.newInstance();

    SAXParser sp = null;
    try {
      // do not resolve external entities or DTDs
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      sp = spf.newSAXParser();
      //parse the file and also register this class for call backs
      if (gobjXMLFile != null) {
        sp.parse(gobjXMLFile, this);
      } else {
        sp.parse(new File(gstrFilePath), this);
      }
    } catch (SAXException se) {
      gobjLogger.error("Error in " + getClass().getName() + ".parseDocument(): " + se.getMessage(), se);
      lboolResult = false;
    } catch (ParserConfigurationException pce) {
      gobjLogger.error("Error in " + getClass().getName() + ".parseDocument(): " + pce.getMessage(), pce);
      lboolResult = false;
    } catch (IOException ie) {
      gobjLogger.error("Error in " + getClass().getName() + ".parseDocument(): " + ie.getMessage(), ie);
      lboolResult = false;
    } catch (Exception e) {
      gobjLogger.error("Error in " + getClass().getName() + ".parseDocument(): " + e.getMessage(), e);
      lboolResult = false;

    }
    return lboolResult;
  }


  //Event Handlers
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    tagOpen = true;
    // Only registered qualified names are examined, and namespace prefixes must match exactly
    // because qName is compared.
    String lstrAttributeName = (String)gobjElementsToScan.get(qName);
    if (lstrAttributeName != null) {

      if (attributes != null && attributes.getLength() > 0) {
        for (int i = 0; i < attributes.getLength(); i++) {
          // The values list always exists for a registered name, because addElementToMonitor fills
          // both maps together.
          if (attributes.getQName(i).equals(lstrAttributeName)) {
            ((ArrayList)gobjElementsValues.get(qName)).add(attributes.getValue(i));
          }
        }
      }
    }
  }

  /**
   * SAX may deliver an element's text in several chunks, which is why text received while a tag is
   * open is appended to tempVal.
   */
  public void characters(char[] ch, int start, int length) throws SAXException {
    midVal = new String(ch, start, length);
    if (tagOpen) {
      tempVal = tempVal + midVal;
    } else {
      tempVal = midVal;
    }
  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
    tagOpen = false;
  }

  //class setters and getters
  public void addElementToMonitor(String istrElementName, String istrElementAttribute) {
    // Null or empty names are ignored. Registering an element again replaces its attribute name
    // and discards the values collected so far.
    if (istrElementName != null && !istrElementName.equals("") && istrElementAttribute != null &&
        !istrElementAttribute.equals("")) {
      gobjElementsToScan.put(istrElementName, istrElementAttribute);
      gobjElementsValues.put(istrElementName, new ArrayList());
    }
  }

  /**
   * Returns the live list, not a copy. An unregistered name gives null, as does a null or empty
   * name.
   */
  public ArrayList getElementAttributeValues(String istrElementName) {
    if (istrElementName != null && !istrElementName.equals("")) {
      return (ArrayList)gobjElementsValues.get(istrElementName);
    } else {
      return null;
    }
  }
}

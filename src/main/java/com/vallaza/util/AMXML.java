/*
 * Wraps one parsed DOM document and reads values from it with XPath queries, and also offers a
 * static helper that cuts delimited segments out of a plain string. Each constructor parses its
 * input once into gobjDocument. The query methods run XPath either from that document or from a
 * node the caller passes in, and hand the matched nodes to getValue or getXML to turn them into
 * strings. Missing nodes or attributes come back as "" rather than null, and the list methods
 * leave out empty values.
 */
package com.vallaza.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class AMXML
{
	/**
	 * Set by whichever constructor runs. The overloads without a node argument query from it, and
	 * getXML takes its serializer from its DOM implementation.
	 */
	private Document gobjDocument;
	
	public AMXML(String istrXMLString)
		throws Exception
	{
		// create document from xml string
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The string is turned into bytes with the platform default charset before the parser
		// reads it.
		gobjDocument = builder.parse(new ByteArrayInputStream(istrXMLString.getBytes()));
	}

	public AMXML(FileInputStream iobjFileInputStream)
		throws Exception
	{
		// create document from xml file
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		gobjDocument = builder.parse(iobjFileInputStream);
	}
	
	public AMXML(File iobjFile)
		throws Exception
	{
		// create document from xml file
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		gobjDocument = builder.parse(iobjFile);
	}
	
	public void saveXML(Node iobjNode, String istrFilePath)
		throws Exception
	{
		// FileWriter replaces any existing file at this path. Because getXML returns "" for a null
		// node, a null node gives an empty file.
		FileWriter lobjFileWriter = new FileWriter(istrFilePath);
		lobjFileWriter.write(getXML(iobjNode));
		lobjFileWriter.flush();
		lobjFileWriter.close();
	}
	
	/**
	 * Turns a node into its text. Attribute and CDATA nodes give their own value. Any other node
	 * gives the value of its first child, but only when that child is a text node. A null node
	 * gives "".
	 */
	private String getValue(Node iobjNode)
	{
		String lstr = "";
		
		if (iobjNode != null)
		{
			if (iobjNode.getNodeType() == Node.ATTRIBUTE_NODE)
			{
	    		lstr = iobjNode.getNodeValue();
			}
			else if (iobjNode.getNodeType() == Node.CDATA_SECTION_NODE)
			{
			    lstr = iobjNode.getNodeValue();
			}
			else
			{
		    	Node lobjNode = iobjNode.getFirstChild();

		    	// For example, <param>asdfadf</param> gives "asdfadf", but <p><b/>x</p> gives ""
		    	// because its first child is an element. An element whose content is a CDATA
		    	// section also gives "", which is why getCData exists.
		    	if (lobjNode != null && lobjNode.getNodeType() == Node.TEXT_NODE)
				{
			    	lstr = lobjNode.getNodeValue();
				}
			}
		}
		
		// getNodeValue can return null, so it is mapped to "" here and callers can use equals
		// without a null check.
		return (lstr != null) ? lstr : "";
	}

    /**
     * @param iobjNode Document or Node
     */
    public void setAttribute(Object iobjNode, String name, String value)
    {
        if (iobjNode instanceof Node && iobjNode != null)
        {
        	// A Document is replaced by its root element, so attributes set through a Document
        	// land on the root.
        	Node lobjNode = (iobjNode instanceof Document) ? ((Document) iobjNode).getDocumentElement() : (Node) iobjNode;
        	((Element) lobjNode).setAttribute(name, value);
        }
    }

    public Node selectSingleNode(String istrXPath)
		throws Exception
    {
    	// Evaluates the XPath from the document node and returns the first match in document
    	// order, or null when nothing matches.
    	return XPathAPI.selectSingleNode(gobjDocument, istrXPath);
    }
    
    public Node selectSingleNode(Object iobjNode, String istrXPath)
		throws Exception
    {
        if (iobjNode instanceof Node)
        {
        	return XPathAPI.selectSingleNode((Node) iobjNode, istrXPath);
        }
        else
        {
        	// Unlike the value getters, which return "" or an empty list for a non-Node argument,
        	// the node selectors throw. A null argument also fails instanceof and reaches this
        	// throw.
        	throw new Exception("Parameter is not an instance of node.");
        }
    }
    
    /**
     * Null node or null serializer result both give "", never null.
     */
    public String getXML(Node iobjNode)
    {
    	String lstr = "";
    	
    	if (iobjNode != null)
    	{
    		// A new serializer is created on every call, so no serializer state carries over
    		// between calls.
    		LSSerializer lobjSerializer = ((DOMImplementationLS) gobjDocument.getImplementation()).createLSSerializer();
    		// The XML declaration is turned off, so the result is only the node's markup and can
    		// be embedded in other text.
    		lobjSerializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
    		lstr = lobjSerializer.writeToString(iobjNode);
    	}
    	
    	return (lstr != null) ? lstr : "";
    }
	
    public String getAttributeValue(Object iobjNode, String istrAttributeName)
    	throws Exception
    {
    	String lstr = "";
    	
        if (iobjNode instanceof Node)
        {
        	if (iobjNode != null)
        	{
	        	// A missing attribute makes getNamedItem return null, which getValue turns into
	        	// "".
	        	lstr = getValue(((Node) iobjNode).getAttributes().getNamedItem(istrAttributeName));
        	}
        }
        
        return lstr;
    }

    public String getAttributeValue(Object iobjNode, String istrXPath, String istrAttributeName)
		throws Exception
	{
		String lstr = "";
		
	    if (iobjNode instanceof Node)
	    {
	    	// Only the first match is read. When nothing matches, the result stays "".
	    	Node lobjNode = XPathAPI.selectSingleNode((Node) iobjNode, istrXPath);
	    	
		    if (lobjNode != null)
		    {
	    		lstr = getValue(lobjNode.getAttributes().getNamedItem(istrAttributeName));
		    }
	    }
	    
		return lstr;
	}
    
    public String getAttributeValue(String istrXPath, String istrAttributeName)
    	throws Exception
    {
    	// Same lookup, with the XPath evaluated from the whole document.
    	return getAttributeValue(gobjDocument, istrXPath, istrAttributeName);
    }
    
    public ArrayList getAttributeValueList(Object iobjNode, String istrXPath, String istrAttributeName)
		throws Exception
	{
		ArrayList larr = new ArrayList();
		
	    if (iobjNode instanceof Node)
	    {
		    NodeList lobjList = XPathAPI.selectNodeList((Node) iobjNode, istrXPath);
		    
		    for (int i=0; i<lobjList.getLength(); i++)
		    {
		    	// Matched nodes whose attribute is missing or empty are left out. For example, in
		    	// the sample from main, "/d/arg" with "a" gives ["sss", "ddd"].
		    	String lstr = getValue(lobjList.item(i).getAttributes().getNamedItem(istrAttributeName));

		    	if (!lstr.equals(""))
		    	{
		    	    larr.add(lstr);
		    	}
		    }
	    }
	    
		return larr;
	}
    
    public ArrayList getAttributeValueList(String istrXPath, String istrAttributeName)
		throws Exception
	{
		ArrayList larr = new ArrayList();
		
		// Same as the node overload, but evaluated from the document.
		NodeList lobjList = XPathAPI.selectNodeList(gobjDocument, istrXPath);
		    
	    for (int i=0; i<lobjList.getLength(); i++)
	    {
	    	String lstr = getValue(lobjList.item(i).getAttributes().getNamedItem(istrAttributeName));

	    	if (!lstr.equals(""))
	    	{
	    	    larr.add(lstr);
	    	}
	    }
	    
		return larr;
	}
    
    /**
     * Accepts a Node or a Document
     */
    public ArrayList getTextNodeValueList(Object iobjNode, String istrXPath)
		throws Exception
	{
		ArrayList larr = new ArrayList();
		
	    if (iobjNode instanceof Node)
	    {
		    NodeList lobjList = XPathAPI.selectNodeList((Node) iobjNode, istrXPath);
	
		    for (int i=0; i<lobjList.getLength(); i++)
		    {
		    	// Each match is reduced through getValue. Elements whose first child is not text
		    	// give "" and are therefore dropped.
		    	String lstr = getValue(lobjList.item(i));
	
		    	if (lstr != null && !lstr.equals(""))
		    	{
		    	    larr.add(lstr);
		    	}
		    }
	    }
	    
		return larr;
	}
    
    public ArrayList getTextNodeValueList(String istrXPath)
		throws Exception
	{
		ArrayList larr = new ArrayList();
		    
	    NodeList lobjList = XPathAPI.selectNodeList(gobjDocument, istrXPath);
	
	    for (int i=0; i<lobjList.getLength(); i++)
	    {
	    	String lstr = getValue(lobjList.item(i));
	
	    	if (lstr != null && !lstr.equals(""))
	    	{
	    	    larr.add(lstr);
	    	}
	    }
	    
		return larr;
	}
    
    public String getTextNodeValue(Object iobjNode)
	throws Exception
    {
    	String lstr = ""; 

        if (iobjNode instanceof Node)
        {
        	lstr = getValue((Node) iobjNode);
        }
        
    	return lstr;
    }
    
    public String getTextNodeValue(String istrXPath)
	throws Exception
    {
    	// Returns "" when the XPath matches nothing, because getValue accepts null.
    	String lstr = getValue(XPathAPI.selectSingleNode(gobjDocument, istrXPath));
    	return lstr;
    }
    
    public ArrayList getXMLList(String istrXPath)
	throws Exception
    {
		ArrayList larr = new ArrayList();
		    
	    NodeList lobjList = XPathAPI.selectNodeList(gobjDocument, istrXPath);
	
	    for (int i=0; i<lobjList.getLength(); i++)
	    {
	    	// Each match is serialized without a declaration. Matches that serialize to "" are
	    	// left out.
	    	String lstr = getXML(lobjList.item(i));
	
	    	if (lstr != null && !lstr.equals(""))
	    	{
	    	    larr.add(lstr);
	    	}
	    }
	    
		return larr;
    }

    public ArrayList selectNodes(Object iobjNode, String istrXPath)
	throws Exception
    {
        if (iobjNode instanceof Node)
        {
        	ArrayList larr = new ArrayList();
        	// The NodeList is copied into an ArrayList, so the result no longer depends on the
        	// XPath result list.
        	NodeList lobjList = XPathAPI.selectNodeList((Node) iobjNode, istrXPath);
        	
            for (int i=0; i<lobjList.getLength(); i++)
            {
            	Node lobjNode = lobjList.item(i);
            	
            	if (lobjNode != null)
            	{
            		larr.add(lobjNode);
            	}
            }
            
        	return larr;
        }
        else
        {
        	throw new Exception("Parameter is not an instance of node.");
        }
    }
    
    public ArrayList selectNodes(String istrXPath)
		throws Exception
	{
    	ArrayList larr = new ArrayList();
		NodeList lobjList = XPathAPI.selectNodeList(gobjDocument, istrXPath);
		
	    for (int i=0; i<lobjList.getLength(); i++)
	    {
	    	Node lobjNode = lobjList.item(i);
	    	
	    	if (lobjNode != null)
	    	{
	    		larr.add(lobjNode);
	    	}
	    }
	    
		return larr;
	}
    
    public String getCData(Object iobjNode)
    {
    	String lstr = "";
    	
        if (iobjNode instanceof Node)
        {
        	NodeList lobjList = ((Node) iobjNode).getChildNodes();
        	
        	for (int i=0; i<lobjList.getLength(); i++)
        	{
        		// Only the first CDATA child is used. Other CDATA sections are ignored, and a node
        		// without one gives "".
        		if (lobjList.item(i).getNodeType() == Node.CDATA_SECTION_NODE)
        		{
        	    	lstr = getValue(lobjList.item(i));
        			break;
        		}
        	}
        }
        
    	return lstr;
    }
    
	public static void main(String[] args) throws Exception
	{
		// Builds a small document and runs one attribute lookup as a usage sample. The result is
		// discarded.
		AMXML lobjAMXML = new AMXML("<d><arg a='sss'><param>asdfadf</param></arg><arg a='ddd'></arg></d>");
		lobjAMXML.getAttributeValue("/d/arg", "a");
	}
	
	private String getClassName()
   	{
   		return this.getClass().getName();
   	}

	/**
     * Returns the version number for this class ("file").
     *
     */

    public static String getVersion() throws Exception
    {
        // A fixed version label that is returned as a string.
        String VERSION = "7";
        return VERSION;
    }
    
    /**
     * 
     * @param istrStatement The string that will be broken into segments
     * @param istrStart The String that defines the start of the segment
     * @param istrEnd The String that defines the end of the segment
     * @param iobjExtraLength number of extra characters, starting after the end 
     * 			string, that will be added to the end of each returned string.
     * @return list of the found segments
     */
    public static ArrayList parseString(String istrStatement, String istrStart, String istrEnd, Integer iobjExtraLength)
    {
        /**
         * 1. start searching for segment
         * 2. after finding a segment begin, find the segment end that follows it
         * 3. if end not found then exit
         * 4. save segment
         * 5. Trim statement to character after segment end
         * 6. repeat until no more segment begins.
         */
         int     lintExtraLength = iobjExtraLength == null ? 0 : iobjExtraLength.intValue();
         // A null extra length counts as 0. lstr is cut shorter after each segment, so each search
         // only sees text after the previous end marker.
         String  lstr = istrStatement;
         int     lintIndex = lstr.indexOf(istrStart);
         ArrayList larr = new ArrayList();

         while (lintIndex >= 0)
         {
             // The search for the end marker starts at the start marker's index, not after it.
             // When both markers are the same string, the end is therefore found at the start
             // position.
             int lintSecondBegin = lstr.indexOf(istrEnd, lintIndex);
             
             // does segment end exist?
             if (lintSecondBegin >= 0)
             {
                 // A segment runs from the start marker through the end marker plus the extra
                 // characters, capped at the string length. For example, "a[x]b[y]c" with "[", "]"
                 // and 1 gives "[x]b" first.
                 larr.add(lstr.substring(lintIndex, Math.min(lintSecondBegin + istrEnd.length() + lintExtraLength, lstr.length())));
                 // The remainder begins right after the end marker, not after the extra
                 // characters. Those characters can therefore also appear in the next segment: the
                 // example continues with "b[y]c" and yields "[y]c", then stops at "c".
                 lstr = lstr.substring(lintSecondBegin + istrEnd.length());
             }
             else
             {
                 break;
             }
             // Stops once no start marker remains. A start marker with no end marker after it also
             // ends the loop through the break, so that trailing text is not returned.
             lintIndex = lstr.indexOf(istrStart);
         }
         
         return  larr;
    }
}

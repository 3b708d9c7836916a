/*
 * Converts an XML description of Oracle user-defined values into Oracle driver objects. The public
 * buildStruct reads a type name and a Java kind from a named element, creates an array or struct
 * descriptor, and passes the whole XML to the private overload. That overload walks the tree
 * recursively: it serializes each child element back to text with nodeToString and reparses it, so
 * each level is parsed as its own document. Composite nodes become STRUCT or ARRAY objects built
 * from their converted element children, and leaf nodes become BigDecimal, Timestamp, RAW,
 * temporary CLOB or BLOB, or String values. The Connection is used for descriptor lookup and
 * temporary LOB creation and is never closed by these methods.
 */
package com.vallaza.util;

import java.util.Base64;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.RAW;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;


/**
 * Utility for conversion between oracle datatypes and Java datatypes
 */
public class CustomTypeUtil {
    /**
     * Used as the value of the transformer output properties in nodeToString.
     */
    private static final String YES = "yes";
    private static final String ORACLE_SQL_BLOB = "oracle.sql.BLOB";
    private static final String ORACLE_SQL_CLOB = "oracle.sql.CLOB";
    private static final String RAW_TYPE = "RAW";
    private static final String JAVA_SQL_TIMESTAMP = "java.sql.Timestamp";
    private static final String JAVA_MATH_BIG_DECIMAL = "java.math.BigDecimal";
    private static final String ORACLE_SQL_STRUCT = "oracle.sql.STRUCT";
    private static final String ORACLE_SQL_ARRAY = "oracle.sql.ARRAY";
    /**
     * Root element name that marks a wrapper around the real value element; the wrapper is
     * compared case-insensitively and skipped.
     */
    private static final String INFORMATICA_UDD = "INFORMATICA_UDD";
    /**
     * JAVATYPE and DATATYPE are the attribute names read from every value element; DATATYPE holds
     * the Oracle type name used for descriptor lookup.
     */
    private static final String JAVATYPE = "JAVATYPE";
    private static final String DATATYPE = "DATATYPE";


    /**
     * dataType is an element tag name, not a type name. Every matching element anywhere under the
     * root is visited, and because each pass overwrites udType and javaType, the last match in
     * document order decides the descriptor.
     */
    public static Object buildStruct(Connection conn, String ILMStructData, String dataType) throws Exception {
        DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs
        dFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dFactory.setExpandEntityReferences(false);
        DocumentBuilder db = dFactory.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(ILMStructData));
        Document doc = db.parse(is);
        Element root = doc.getDocumentElement();
        NodeList nl = root.getElementsByTagName(dataType);
        String udType = "";
        String javaType = "";
        if (nl != null && nl.getLength() > 0) {

            for (int i = 0; i < nl.getLength(); i++) {
                Element el = (Element) nl.item(i);
                udType = el.getAttribute(DATATYPE);
                javaType = el.getAttribute(JAVATYPE);
            }
        }

        // Only the exact array class name picks an ArrayDescriptor; any other javaType value takes
        // the struct path.
        if (ORACLE_SQL_ARRAY.equals(javaType)) {
            return buildStruct(conn, (ArrayDescriptor.createDescriptor(udType, conn)), ILMStructData);
        } else {
            return buildStruct(conn, (StructDescriptor.createDescriptor(udType, conn)), ILMStructData);
        }
    }

    /**
     * The structDefinition argument is only passed down the recursion; each STRUCT or ARRAY is
     * built from the DATATYPE attribute of its own node.
     */
    private static Object buildStruct(Connection conn, Object structDefinition, String ILMStructData) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(ILMStructData));
        Document doc = db.parse(is);
        Element root = doc.getDocumentElement();

        // A wrapper root is unwrapped by reparsing its first child node, so that child must be the
        // value element itself and not whitespace text.
        if (INFORMATICA_UDD.equalsIgnoreCase(root.getNodeName())) {
            return buildStruct(conn, structDefinition, nodeToString(root.getChildNodes().item(0)));
        } else {
            NamedNodeMap nodeAttrbutes = root.getAttributes();

            if (nodeAttrbutes != null) {
                // Both DATATYPE and JAVATYPE must be present on every non-wrapper node.
                // getNamedItem returns null for a missing attribute, so the getNodeValue call then
                // throws NullPointerException.
                String sqlType = nodeAttrbutes.getNamedItem(DATATYPE).getNodeValue();
                String javaType = nodeAttrbutes.getNamedItem(JAVATYPE).getNodeValue();

                if (ORACLE_SQL_STRUCT.equalsIgnoreCase(javaType)
                        || ORACLE_SQL_ARRAY.equalsIgnoreCase(javaType)) {
                    List<Object> attributes = new ArrayList<Object>();

                    // Child order is kept, so the struct attributes or array elements follow
                    // document order and must match the attribute order of the SQL type.
                    NodeList childNodes = root.getChildNodes();
                    for (int i = 0; i < childNodes.getLength(); i++) {
                        Node node = childNodes.item(i);
                        // Text, comment and whitespace children are skipped, and only element
                        // children become values.
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            attributes.add(buildStruct(conn, structDefinition, nodeToString(node)));
                        }
                    }

                    if (ORACLE_SQL_ARRAY.equalsIgnoreCase(javaType)) {
                        return (new ARRAY(ArrayDescriptor.createDescriptor(sqlType, conn), conn, attributes.toArray()));
                    } else {
                        return (new STRUCT(StructDescriptor.createDescriptor(sqlType, conn), conn, attributes.toArray()));
                    }
                } else {
                    if (JAVA_MATH_BIG_DECIMAL.equalsIgnoreCase(javaType)) {
                        // The text is passed untrimmed, so surrounding whitespace makes the
                        // BigDecimal constructor throw NumberFormatException.
                        return (new java.math.BigDecimal(root.getTextContent()));
                    } else if (JAVA_SQL_TIMESTAMP.equalsIgnoreCase(javaType)) {
                        SimpleDateFormat simpleDateFormatForDB = new SimpleDateFormat();
                        // The text must match this pattern after trimming: date, hour, minutes,
                        // seconds and milliseconds joined by dashes and dots. It is parsed in the
                        // JVM default time zone and carries millisecond precision.
                        simpleDateFormatForDB.applyPattern("yyyy-MM-dd-HH.mm.ss.SSS");
                        return (new Timestamp(simpleDateFormatForDB.parse(root.getTextContent().trim()).getTime()));
                    } else if (RAW_TYPE.equalsIgnoreCase(javaType)) {
                        return (RAW.newRAW(root.getTextContent()));
                    } else if (ORACLE_SQL_CLOB.equalsIgnoreCase(javaType)) {
                        // The temporary CLOB lasts for the session unless freed, and the caller
                        // that binds it owns its cleanup. setString uses position 1 because LOB
                        // positions are 1-based.
                        CLOB clob = CLOB.createTemporary(conn, false, CLOB.DURATION_SESSION);
                        clob.setString(1, root.getTextContent());
                        return clob;
                    } else if (ORACLE_SQL_BLOB.equalsIgnoreCase(javaType)) {
                        // The MIME decoder skips line breaks and other non-alphabet characters, so
                        // wrapped Base64 text decodes.
                        Base64.Decoder decoder = Base64.getMimeDecoder();
                        BLOB blob = BLOB.createTemporary(conn, false, BLOB.DURATION_SESSION);
                        blob.setBytes(1, decoder.decode(root.getTextContent()));
                        return blob;
                    } else {
                        // Any other JAVATYPE, including VARCHAR-like kinds, falls back to the raw
                        // text content.
                        return (root.getTextContent());
                    }
                }
            } else {
                return (null);
            }
        }
    }

    /**
     * Serializes a node without an XML declaration so the result can be reparsed as a standalone
     * document. On TransformerException it prints a message and returns whatever was written,
     * possibly an empty string, which then fails in the caller's parse.
     */
    private static String nodeToString(Node node) {
        StringWriter sw = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, YES);
            t.setOutputProperty(OutputKeys.INDENT, YES);
            t.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException te) {
            System.out.println("nodeToString Transformer Exception");
        }
        return sw.toString();
    }

    /**
     * Manual driver: reads XML from a local file, opens a thin JDBC connection and prints the
     * converted struct.
     */
    public static void main(String[] args) {
        File file = new File("C:/work/EVENT.txt");
        BufferedReader bufferedReader = null;
        char buffer[] = null;
        int i = 0;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            // The buffer is sized from the file length in bytes, and i counts the characters
            // actually read, so the String below uses only the filled part.
            buffer = new char[(int) file.length()];
            int c = bufferedReader.read();
            while (c != -1) {
                buffer[i++] = (char) c;
                c = bufferedReader.read();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        String data = new String(buffer, 0, i);
        Connection conn = null;
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
            String url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=203.0.113.10)(PORT=1521)))(CONNECT_DATA=(SERVER=DEDICATED)(SERVICE_NAME=ORCL)))";
            conn = DriverManager.getConnection(url, "OE_OWNER", "<db-password>");

            // Calls the private overload directly with a fixed struct descriptor, so no tag lookup
            // by dataType takes place.
            Object struct = buildStruct(conn, (StructDescriptor.createDescriptor("OE_OWNER.OEX_EVENT_T", conn)), data);
            System.out.println(struct.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection is closed in finally, so it is released even when conversion throws.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

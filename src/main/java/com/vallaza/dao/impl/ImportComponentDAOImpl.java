/*
 * Deletes a component's existing rows and then reloads it from an XML file into database tables.
 * importComponent scans the file as plain text to find its entity ids and kind, then runs
 * per-entity DELETE statements and the matching ImportUtil removal. runInsertParsing then
 * SAX-parses the same file with this object as the handler, turning each record element into an
 * INSERT through prepared statements cached per element name. The handler methods share the table
 * name stack, the current element name, the pending attribute list and the table name. conn and
 * isFileArchive are assigned by importComponent, so it runs before runInsertParsing, and setAdvice
 * must come first because importComponent reports through advice.
 */
package com.vallaza.dao.impl;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.dao.ImportComponentDAO;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.AbstractLoader;
import com.vallaza.util.ImportUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ImportComponentDAOImpl extends AbstractLoader implements ImportComponentDAO {
    private AMJdbcTemplate amJdbcTemplate;

    private int homePlatformId;

    /**
     * Set by deleteExistingPfvDataComponent from checkIfFileAchive; startElement reads it to stop
     * xa_entities attributes from being queued as a record when the file is an archive.
     */
    protected boolean isFileArchive;

    /**
     * Maps a statement label (the record element's name) to its prepared INSERT; recreated on
     * every runInsertParsing and emptied of open statements by closePstmtStructures.
     */
    private Hashtable gobjPstmtStructureTable;

    public AMJdbcTemplate getAmJdbcTemplate() {
        return amJdbcTemplate;
    }

    public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
        this.amJdbcTemplate = amJdbcTemplate;
    }

    public int getHomePlatformId() {
        return homePlatformId;
    }

    public void setHomePlatformId(int platformId) {
        homePlatformId = platformId;
    }

    /**
     * Performs only the delete phase; the insert phase is a separate call to runInsertParsing on
     * the same path.
     */
    public void importComponent(final String istrFilePath, final Connection conn) {
        gobjLogger.info("In importComponent");
        try {
            // The connection is stored on the loader so the delete helpers and, later, the parse
            // handlers all use it.
            this.conn = conn;
            deleteExistingPfvDataComponent(istrFilePath);

        } catch (Exception e) {
            // Checked exceptions from file reading or the deletes are rethrown unchecked, so
            // callers see any failure as a RuntimeException.
            throw new RuntimeException(e);
        }

        gobjLogger.info("Returning from importComponent");
    }

    /**
     * Returns the result of parseDocument, which is false when the parse or any insert failed and
     * was rolled back; it stays false only if no parser was created.
     */
    public boolean runInsertParsing(final String istrFilePath) throws Exception {
        gobjLogger.info("In runInsertParsing");
        long startTime = (new java.util.Date()).getTime();
        boolean lboolResult = false;
        Locale defaultLocale = Locale.getDefault();

        // The default locale is forced to US for the whole parse and restored in the finally
        // block, so locale-dependent parsing during the parse, such as the month abbreviation in a
        // dd-MMM-yyyy value, follows US conventions.
        Locale.setDefault(Locale.US);
        try {
            // A fresh cache is needed because statements from an earlier run were closed by
            // closePstmtStructures.
            gobjPstmtStructureTable = new Hashtable();
            final SAXParserFactory spf = SAXParserFactory.newInstance();
            final SAXParser parser = spf.newSAXParser();
            if (parser != null) {
                lboolResult = parseDocument(parser, istrFilePath);
                long endTime = (new java.util.Date()).getTime();
                gobjLogger.debug("File processed. Time elapsed: " + (endTime - startTime) + " milliseconds.");
            }
            gobjLogger.info("End runInsertParsing");
        } finally {
            Locale.setDefault(defaultLocale);
        }
        return lboolResult;
    }

    /**
     * Text-scans the file for entity ids and the entity kind, then deletes each id's rows in a
     * fixed table order and calls the ImportUtil remover that matches the kind.
     */
    private void deleteExistingPfvDataComponent(final String gstrFilePath) throws Exception {
        gobjLogger.info("In deleteExistingPfvDataComponent");
        advice.message(jobStepId, "In deleteExistingPfvDataComponent");
        boolean isArchiveEntity = false;
        // Subset is the default kind; it stays true only when neither an xs_entities nor an
        // xa_entities header line is found.
        boolean isSubsetEntity = true;
        boolean isPrivacyEntity = false;
        String line = null;
        FileReader fo = null;
        BufferedReader bfo = null;
        ArrayList<Long> entityIds = new ArrayList<Long>();
        File file = new File(gstrFilePath);
        // Archive detection reopens and reads the file separately, before the id scan below.
        isFileArchive = checkIfFileAchive(file);
        try {

            fo = new FileReader(file);
            bfo = new BufferedReader(fo);
            line = null;
            int lineCount = 0;
            while ((line = bfo.readLine()) != null) {
                if (lineCount > 36) {
                    break;
                }
                if (line.contains("<entities db_table_name=\"xs_entities\"")) {
                    isArchiveEntity = false;
                    isPrivacyEntity = true;
                    isSubsetEntity = false;
                    // Scanning stops at a privacy header, so only entity lines that appear before
                    // it contribute ids.
                    break;
                } else if (line.contains("<entities db_table_name=\"xa_entities\"")) {
                    isArchiveEntity = true;
                    isPrivacyEntity = false;
                    isSubsetEntity = false;
                }
                if (line.startsWith("<entity entity_id=")) {
                    // The id is the text between the 19-character prefix <entity entity_id=" and
                    // the following " entity_name=; for <entity entity_id="42" entity_name="x"
                    // this gives 42. A matching line without " entity_name= makes indexOf return
                    // -1 and substring throw.
                    entityIds.add(Long.parseLong(line.substring(19, line.indexOf("\" entity_name="))));
                }
            }
        } finally {
            if (bfo != null)
                bfo.close();
            if (fo != null)
                fo.close();
        }
        // The remover works on the same file and connection as the deletes.
        ImportUtil xer = new ImportUtil(gstrFilePath, conn);
        long entityId;
        ArrayList<String> deleteSqlList = new ArrayList<String>();
        // An archive file only has its reference-table and constraint rows deleted, after the
        // XML-level removal.
        if (isFileArchive) {
            deleteSqlList.add("DELETE FROM XA_ENTITY_REF_TABLES WHERE ENTITY_ID = ?");// archive
            deleteSqlList.add("DELETE FROM XA_ENTITY_CONSTRAINTS WHERE ENTITY_ID = ?");
            gobjLogger.debug("Invoking XML EntityRemover for delete on file " + file.getName());
            xer.xaXMLEntityRemove();
            PreparedStatement pstmt = null;
            String deleteSql = "";
            try {
                for (long l : entityIds) {
                    entityId = l;
                    gobjLogger.debug("Deleting records for entityId=" + entityId);
                    for (String deleteSqltemp : deleteSqlList) {
                        deleteSql = deleteSqltemp;
                        pstmt = conn.prepareCall(deleteSql);
                        pstmt.setLong(1, entityId);
                        pstmt.executeUpdate();
                        pstmt.close();

                    }
                }
            } catch (Exception e) {
                if (deleteSql != null)
                    gobjLogger.debug("Error occured while executing " + deleteSql);
                advice.message(jobStepId, "Error occured while executing"
                        + deleteSql + "Exception "
                        + e.getMessage());
                throw e;
            } finally {
                // Each statement is already closed inside the loop; closing a closed JDBC
                // statement again has no effect, so this only matters when a failure leaves the
                // last one open.
                if (pstmt != null)
                    pstmt.close();
            }
        } else {
            // Child rows are deleted before the rows their subqueries select through; for example,
            // removing XA_INTERIMS first would leave the XA_SQL_PARAM_MAPPING subquery with
            // nothing to match, and those mapping rows would survive.
            deleteSqlList.add("DELETE FROM XA_SQL_PARAM_MAPPING WHERE SQL_XREF_MAPPING_ID IN (SELECT SQL_XREF_MAPPING_ID FROM XA_SQL_XREF_MAPPINGS xsxm, XA_INTERIMS xi WHERE xsxm.INTERIM_ID = xi.INTERIM_ID AND xi.ENTITY_ID = ?)");
            deleteSqlList
                    .add("DELETE FROM XA_SQL_XREF_MAPPINGS WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = ?)");
            deleteSqlList
                    .add("DELETE FROM XA_INTERIM_INDEXES WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = ?)");
            deleteSqlList
                    .add("DELETE FROM XA_INTERIM_DEFAULT_COLUMNS WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = ?)");
            deleteSqlList
                    .add("DELETE FROM XA_INTERIM_COLUMNS WHERE INTERIM_ID IN (SELECT INTERIM_ID FROM XA_INTERIMS XI WHERE XI.ENTITY_ID = ?)");
            deleteSqlList.add("DELETE FROM XA_INTERIMS WHERE ENTITY_ID = ?");
            deleteSqlList
                    .add("DELETE FROM XA_SECURITY_PARAMETER_XREF WHERE ENTITY_PARAM_ID IN (SELECT ENTITY_PARAM_ID FROM XA_ENTITY_PARAMS XEP WHERE XEP.ENTITY_ID = ?)");
            deleteSqlList
                    .add("DELETE FROM XA_ENTITY_STEP_API_PARAMS WHERE ENTITY_STEP_ID IN (SELECT ENTITY_STEP_ID FROM XA_ENTITY_STEPS XES WHERE XES.ENTITY_ID = ?)");
            deleteSqlList.add("DELETE FROM XA_ENTITY_TABLES WHERE ENTITY_ID = ?");
            deleteSqlList.add("DELETE FROM XA_ENTITY_STEPS WHERE ENTITY_ID = ?");
            deleteSqlList.add("DELETE FROM XA_ENTITY_PARAMS WHERE ENTITY_ID = ?");
            deleteSqlList
                    .add("DELETE FROM XA_ENTITY_TABLE_EXT_COL_PAR WHERE EXT_COL_ID IN (SELECT EXT_COL_ID FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID = ?)");
            deleteSqlList.add("DELETE FROM XA_ENTITY_TABLE_EXT_COLS WHERE ENTITY_ID = ?");
            deleteSqlList
                    .add("DELETE FROM XA_ENTITY_DRIVING_TABLES_EXT WHERE ENTITY_ID = ?");
            // The entity row itself is deleted last, after every table keyed by its ENTITY_ID.
            deleteSqlList.add("DELETE FROM XA_ENTITIES WHERE ENTITY_ID = ?");
            gobjLogger.debug("Invoking EntityRemover for delete on file " + file.getName());
            // Called before the SQL deletes, and only when an xa_entities header was seen.
            if (isArchiveEntity)
                xer.xaEntityRemove();
            PreparedStatement pstmt = null;
            String deleteSql = "";
            try {
                for (long l : entityIds) {
                    entityId = l;
                    gobjLogger.debug("Deleting records for entityId=" + entityId);
                    for (String deleteSqltemp : deleteSqlList) {
                        deleteSql = deleteSqltemp;
                        pstmt = conn.prepareCall(deleteSql);
                        pstmt.setLong(1, entityId);
                        pstmt.executeUpdate();
                        pstmt.close();

                    }
                }
                // Cleared so that a failure in the removers below is not logged as a failing
                // DELETE statement.
                deleteSql = null;
                if (isSubsetEntity)
                    xer.subsetEntityRemove();
                if (isPrivacyEntity)
                    xer.secureEntityRemove();

            } catch (Exception e) {
                if (deleteSql != null)
                    gobjLogger.debug("Error occured while executing " + deleteSql);
                advice.message(jobStepId,
                        "Error occured while executing " + deleteSql);
                throw e;
            } finally {
                if (pstmt != null)
                    pstmt.close();
            }
        }
        gobjLogger.info("Returning from deleteExistingPfvDataComponent");
    }

    /**
     * Returns true when a line begins with <entityRefTables; startsWith means an indented tag is
     * not matched.
     */
    private boolean checkIfFileAchive(File file) throws Exception {
        String line = null;
        FileReader fo = null;
        BufferedReader bfo = null;
        boolean isFileArchive = false;
        try {
            fo = new FileReader(file);
            bfo = new BufferedReader(fo);
            line = null;
            int lineCount = 0;
            while ((line = bfo.readLine()) != null) {
                if (lineCount > 20) {
                    break;
                }
                if (line.startsWith("<entityRefTables")) {
                    isFileArchive = true;
                    break;
                }
            }
        } finally {
            if (bfo != null)
                bfo.close();
            if (fo != null)
                fo.close();
        }
        return isFileArchive;
    }

    /**
     * Parses with this object as the SAX handler and autocommit off, so every insert belongs to
     * one transaction that is rolled back when anything throws.
     */
    protected boolean parseDocument(final SAXParser sp, final String gstrFilePath) {
        try {
            // The identity statement from the base loader is opened before parsing and closed on
            // both the success and the failure path.
            createSQLIdentityStatement();
            conn.setAutoCommit(false);
            // A file already held by the loader takes precedence over the path argument.
            if (lobjXMLFile != null) {
                sp.parse(lobjXMLFile, this);
            } else {
                sp.parse(new File(gstrFilePath), this);
            }
            closeSQLIdentityStatement();
            if (!closePstmtStructures()) {
                throw new Exception("The prepared statements could not be closed.");
            }

            return true;
        } catch (Exception e) {
            gobjLogger.error("Error in " + getClass().getName() + ".parseDocument(): " + e.getMessage(), e);
            advice.message(jobStepId,
                    "Error in " + getClass().getName() + ".parseDocument(): " + e.getMessage());
            try {
                // Rollback undoes the inserts made so far; a rollback failure is only logged, and
                // false is still returned.
                conn.rollback();
            } catch (Exception ex) {
                gobjLogger.error("Error in " + getClass().getName() + ".parseDocument():Rollback failed. " + ex.getMessage());
            }
            try {
                closeSQLIdentityStatement();
            } catch (Exception ex) {
                gobjLogger.error("Error in " + getClass().getName() + ".parseDocument(): " + ex.getMessage());
            }
            // Statements are closed on failure too, so none stay open on the shared connection.
            closePstmtStructures();

            return false;
        }
    }

    /**
     * Requires gobjPstmtStructureTable to have been created by runInsertParsing; a close failure
     * is logged and the loop moves on to the next statement.
     */
    private boolean closePstmtStructures() {
        Enumeration lobjPstmtStructures = gobjPstmtStructureTable.elements();

        while (lobjPstmtStructures.hasMoreElements()) {
            try {
                ((PreparedStatementStructure) lobjPstmtStructures.nextElement()).getPreparedStatement().close();
            } catch (SQLException e) {
                gobjLogger.error("Failed to close all prepared statements: " + e.getMessage());
            }
        }

        return true;
    }

    /**
     * Binds one cached INSERT to its column metadata, whose order matches the order of the
     * attributes the statement was built from, and to the table it writes.
     */
    class PreparedStatementStructure {
        private PreparedStatement gobjPstmt;

        private ArrayList gobjTableColumns;

        private String gstrTableName;

        public PreparedStatementStructure(final PreparedStatement iobjPstmt, final ArrayList iobjTableColumns,
                                          final String istrTableName) {
            gobjPstmt = iobjPstmt;
            gobjTableColumns = iobjTableColumns;
            gstrTableName = istrTableName;
        }

        public PreparedStatement getPreparedStatement() {
            return gobjPstmt;
        }

        public ArrayList getTableColumns() {
            return gobjTableColumns;
        }

        public String getTableName() {
            return gstrTableName;
        }
    }

    /**
     * Points at the component_format.xsd schema under the loader's schema directory.
     */
    protected String getSchemaFilePath() {
        return SCHEMA_DIR + File.separatorChar + "component_format.xsd";
    }

    /**
     * Holds the names of record and container elements opened in startElement; field elements
     * named <current>_<column> are never pushed.
     */
    Stack<String> tableNamestack = new Stack<String>();

    private String gstrStatementLabel;

    /**
     * Pending column values for the current record, in the order they became INSERT columns;
     * cleared after each insert.
     */
    private ArrayList gobjElementAttributes;

    /**
     * Upper-cased table name to key values already inserted during this load, used by trackTable
     * to skip repeats.
     */
    private HashMap<String, ArrayList<String>> existingKeysMap = new HashMap<String, ArrayList<String>>();

    /**
     * Maps container tag names to table names, so a record without db_table_name can be resolved
     * by the nearest mapped ancestor on the stack.
     */
    private static HashMap<String, String> tagTableMap = new HashMap<>();

    /**
     * Upper-cased names of tables whose first-column (or composite) key is checked for repeats by
     * trackTable.
     */
    private static ArrayList<String> tablesToBeTracked = new ArrayList<String>();

    private static HashMap<String, String> keyColumnsMap = new HashMap<String, String>();
    private AMEngineLogAdvice advice;

    private int jobStepId;

    static {
        // Static and shared by every instance; filled once when the class loads.
        tagTableMap.put("entityRefTables", "xa_entity_ref_tables");
        tagTableMap.put("entityConstraints", "xa_entity_constraints");
        tagTableMap.put("steps", "xa_entity_steps");
        tagTableMap.put("externalCols", "xa_entity_table_ext_cols");
        tagTableMap.put("externalColsParams", "xa_entity_table_ext_col_par");
        tagTableMap.put("additionalDrivingTables", "xa_entity_driving_tables_ext");
        tagTableMap.put("securityTypes", "xa_security_parameter_xref");
        tagTableMap.put("parameters", "xa_entity_params");
        tagTableMap.put("entityTables", "xa_entity_tables");
        tagTableMap.put("interimColumns", "xa_interim_columns");
        tagTableMap.put("interimDefaultColumns", "xa_interim_default_columns");
        tagTableMap.put("interimIndexes", "xa_interim_indexes");
        tagTableMap.put("interimSqlParamMappings", "xa_sql_param_mapping");
        tagTableMap.put("interimSqlXrefMappings", "xa_sql_xref_mappings");
        tagTableMap.put("interims", "xa_interims");
        tagTableMap.put("metaApplications", "am_meta_applications");
        tagTableMap.put("productFamilies", "am_product_family");
        tagTableMap.put("productFamilyVersions", "am_product_family_versions");
    }

    /**
     * Name of the record element now being built; a child named <current>_<column> supplies a
     * column value instead of starting a new record.
     */
    private String gstrCurrentElement;

    /**
     * Handles a new record element: sets or keeps the target table, queues the element's
     * attributes as column values, and inserts any pending values immediately.
     */
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
            throws SAXException {

        tagOpen = true;
        // Field elements such as step_sql while step is current are skipped here; endElement turns
        // their text into a column value.
        if (!qName.startsWith(gstrCurrentElement + "_")) {
            gstrCurrentElement = qName;
            tableNamestack.push(qName);

            // Execute the insert when the closing element is encountered
            // rather than the opening element.
            // if starting another element without closing current element
            // (meaning the use of subelements)
            // insert the current element before processing new element.

            // Get table name if any and if found save as current table.

            String lstrTableName = getTableName(attributes);

            if (lstrTableName != null) {
                // An element carrying db_table_name is a container; it changes the target table
                // and is not itself inserted.
                gstrTableName = lstrTableName;
            } else {
                // Product family, family version and meta application elements, and xa_entities
                // when the file is an archive, never queue their attributes, so no insert is made
                // for them.
                if (!gstrTableName.equalsIgnoreCase("am_product_family")
                        && !gstrTableName.equalsIgnoreCase("am_product_family_versions")
                        && !gstrTableName.equalsIgnoreCase("am_meta_applications")
                        && !(isFileArchive && gstrTableName.equalsIgnoreCase("xa_entities")) && attributes != null
                        && attributes.getLength() > 0) { // There is no table name, but there are values for it
                    gstrStatementLabel = qName;
                    setAttributes(attributes);
                }
            }

            // commit the other insert if any
            if (gobjElementAttributes != null && gobjElementAttributes.size() > 0) {
                if (!gstrTableName.equalsIgnoreCase(tagTableMap.get(qName))) {
                    // Walks the stack from the top down to the nearest tag with a mapped table;
                    // with stack [entities, entity, interims, interim], interim is unmapped, so
                    // interims gives xa_interims. indexOf returns the first occurrence, so if the
                    // top name also sits lower in the stack the walk starts there.
                    String topObj = tableNamestack.peek();
                    int topIndex = tableNamestack.indexOf(topObj);
                    String lastTableName;
                    lastTableName = tagTableMap.get(tableNamestack.peek());
                    while (lastTableName == null && topIndex != -1) {
                        lastTableName = tagTableMap.get(tableNamestack.get(topIndex));
                        topIndex--;
                    }
                    if (lastTableName != null) {
                        if (!gstrTableName.equals(lastTableName)) {
                            gstrTableName = lastTableName;
                        }
                    }
                }
                // A record given only as attributes was just queued by setAttributes, so it is
                // written here at its opening tag rather than at its closing tag.
                updateRecords();
            }
        }
    }

    /**
     * Turns field elements into column values and writes a record whose values are still pending
     * when its own closing tag arrives.
     */
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        tagOpen = false;

        // Closing a mapped container tag pops one entry from the top of the stack, whichever name
        // it holds; other closing tags leave the stack unchanged.
        if (tagTableMap.get(qName) != null && !tableNamestack.isEmpty()) {
            tableNamestack.pop();
        }

        if (qName.startsWith(gstrCurrentElement + "_")) {
            // The column name is what follows <current>_; step_sql while step is current gives
            // column sql with the buffered element text as its value.
            String lstrAttrName = qName.substring(gstrCurrentElement.length() + 1);
            gobjElementAttributes.add(new Attribute(lstrAttrName, tempVal));
        } else {
            // Values still pending here came from field children after the opening tag, so they
            // are inserted now.
            if (qName.equals(gstrCurrentElement)) {
                if (gobjElementAttributes != null && gobjElementAttributes.size() > 0) {
                    updateRecords();
                }
            }
        }
    }

    /**
     * Returns null when the element has no attributes or no db_table_name attribute.
     */
    private String getTableName(final Attributes iAttributes) {
        String lstrTableName = null;

        if (iAttributes != null && iAttributes.getLength() > 0) {
            lstrTableName = iAttributes.getValue("db_table_name");
        }

        return lstrTableName;
    }

    /**
     * Replaces the pending list, in the attribute order the parser reports; that order becomes the
     * INSERT column order.
     */
    private void setAttributes(final Attributes iAttributes) {
        gobjElementAttributes = new ArrayList();
        for (int i = 0; i < iAttributes.getLength(); i++) {
            gobjElementAttributes.add(new Attribute(iAttributes.getQName(i), iAttributes.getValue(i)));
        }
    }

    /**
     * One column name and its text value taken from an XML attribute or a field element.
     */
    class Attribute {
        private String attributeName;

        private String attributeValue;

        public Attribute(final String iattributeName, final String iattributeValue) {
            attributeName = iattributeName;
            attributeValue = iattributeValue;
        }

        public String getName() {
            return attributeName;
        }

        public String getValue() {
            return attributeValue;
        }
    }

    /**
     * Any failure becomes a SAXException, which stops the parse and sends parseDocument into its
     * rollback path.
     */
    private void updateRecords() throws SAXException {
        try {
            PreparedStatementStructure lobjPstmtStructure;

            lobjPstmtStructure = getPreparedStatementStructure();
            executeStructure(lobjPstmtStructure);
            // Clearing lets the next record start empty; resetting the label keeps the next lookup
            // from reusing this element's name.
            gobjElementAttributes.clear();
            gstrStatementLabel = "";
        } catch (Exception e) {
            gobjLogger.error("update failed with exception: " + e.getMessage());
            advice.message(jobStepId, "Update records failed with exception "
                    + e.getMessage());
            throw new SAXException("The update from XML files failed.");
        }
    }

    /**
     * Builds or reuses the INSERT for the current label; attributes a and b on table xa_x give
     * INSERT INTO XA_X(A,B) VALUES (?,?).
     */
    private PreparedStatementStructure getPreparedStatementStructure() {
        gobjLogger.info("In getPreparedStatementStructure");
        PreparedStatementStructure lobjPstmtStructure = null;

        String lstrColNames = "";
        String lstrColValues = "";

        // The cache is keyed by element name, so later elements with that name must carry the same
        // columns in the same order, since values are bound by position.
        if ((lobjPstmtStructure = (PreparedStatementStructure) gobjPstmtStructureTable.get(gstrStatementLabel)) != null) {
            return lobjPstmtStructure;
        } else {
            try {
                ArrayList lobjTableColumns = new ArrayList();

                for (int i = 0; i < gobjElementAttributes.size(); i++) {
                    lobjTableColumns.add(new AbstractLoader.TableColumn(((Attribute) gobjElementAttributes.get(i)).getName()));

                    if (lstrColNames.equals("")) {
                        lstrColNames = ((Attribute) gobjElementAttributes.get(i)).getName();
                    } else {
                        lstrColNames += "," + ((Attribute) gobjElementAttributes.get(i)).getName();
                    }

                    if (lstrColValues.equals("")) {
                        lstrColValues = "?";
                    } else {
                        lstrColValues += ",?";
                    }
                }

                // executeStructure later reads each column's class name and SQL type from these
                // TableColumn objects.
                getTableColumnData(lobjTableColumns);
                lobjPstmtStructure = new PreparedStatementStructure(conn.prepareStatement("INSERT INTO "
                        + gstrTableName.toUpperCase() + "(" + lstrColNames.toUpperCase() + ") VALUES (" + lstrColValues
                        + ")"), lobjTableColumns, gstrTableName);

                gobjPstmtStructureTable.put(gstrStatementLabel, lobjPstmtStructure);
                gobjLogger.info("Return from getPreparedStatementStructure");
                return lobjPstmtStructure;
            } catch (Exception e) {
                gobjLogger.error("Exception in getPreparedStatementStructure: " + e.getMessage());
            }

            // On failure null is returned after logging; executeStructure then fails on it and
            // updateRecords reports a SAXException.
            return null;
        }
    }

    /**
     * Binds the pending values to the cached statement by position and runs it, skipping records
     * whose key trackTable has already seen.
     */
    private void executeStructure(final PreparedStatementStructure iobjPstmtStructure) throws Exception {
        gobjLogger.info("In executeStructure");
        int keyColumnValue = Integer.MIN_VALUE;
        String keyColumnName = "";

        // For a database type of SQLSERVER, explicit identity insert is switched on for the table
        // before the insert and off again after it.
        if (gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER")) {
            setExplicitIdentityInsertON(iobjPstmtStructure.getTableName());
        }

        try {
            ArrayList lobjColumnList = iobjPstmtStructure.getTableColumns();
            PreparedStatement pstmt = iobjPstmtStructure.getPreparedStatement();
            TableColumn tableColumn;
            String lstrColumnValue;
            String applicationTableId = "";
            for (int i = 0; i < lobjColumnList.size(); i++) {
                tableColumn = (TableColumn) lobjColumnList.get(i);
                // Value i belongs to column i, because the column list was built from the
                // attribute list in the same order.
                lstrColumnValue = ((Attribute) gobjElementAttributes.get(i)).getValue();
                // AM_META_APPLICATION_TABLES is keyed by application id and table id joined by an
                // underscore, so values 5 and 12 give 5_12; META_APPLICATION_ID must come before
                // META_TABLE_ID for the pair to form.
                if (gstrTableName.equalsIgnoreCase("AM_META_APPLICATION_TABLES")) {
                    if (tableColumn.getColumnName().equalsIgnoreCase("META_APPLICATION_ID"))
                        applicationTableId = lstrColumnValue;
                    if (tableColumn.getColumnName().equalsIgnoreCase("META_TABLE_ID")) {
                        applicationTableId = applicationTableId + "_" + lstrColumnValue;
                        if (!trackTable(gstrTableName, tableColumn, applicationTableId)) {
                            return;
                        }
                    }
                } else if (gstrTableName != null && i == 0) {
                    if (!trackTable(gstrTableName, tableColumn, lstrColumnValue)) {
                        return;
                    }
                }
                // A missing value, an empty string or the word null in any case is written as SQL
                // NULL.
                if (lstrColumnValue != null && !lstrColumnValue.equalsIgnoreCase("null") && !lstrColumnValue.equals("")) {
                    if (tableColumn.getColumnClassName().equals("java.math.BigDecimal")) {
                        pstmt.setBigDecimal(i + 1, new BigDecimal(lstrColumnValue));
                    } else if (tableColumn.getColumnClassName().equals("java.lang.Integer")) {
                        pstmt.setInt(i + 1, Integer.parseInt(lstrColumnValue));
                    } else if (tableColumn.getColumnClassName().equals("java.lang.Short")) {
                        pstmt.setShort(i + 1, Short.parseShort(lstrColumnValue));
                    } else if (tableColumn.getColumnClassName().equals("java.lang.Long")) {
                        pstmt.setLong(i + 1, Long.parseLong(lstrColumnValue));
                    } else if (tableColumn.getColumnClassName().equals("java.lang.Float")) {
                        pstmt.setFloat(i + 1, Float.parseFloat(lstrColumnValue));
                    } else if (tableColumn.getColumnClassName().equals("java.lang.String")) {
                        pstmt.setString(i + 1, lstrColumnValue);
                    } else if (tableColumn.getColumnClassName().equals("java.sql.Date")) {
                        // Dates and timestamps are both read with the dd-MMM-yyyy pattern, so a
                        // timestamp keeps only the day.
                        pstmt.setDate(i + 1, getSQLDate(lstrColumnValue, "dd-MMM-yyyy"));
                    } else if (tableColumn.getColumnClassName().equals("java.sql.Timestamp")) {
                        pstmt.setTimestamp(i + 1, new Timestamp(getDate(lstrColumnValue, "dd-MMM-yyyy").getTime()));
                    } else {
                        throw new Exception("Type of the column '" + tableColumn.getColumnName() + "'"
                                + " for class '" + tableColumn.getColumnClassName() + "'"
                                + " for table '" + gstrTableName + "'" + " is not found.");
                    }
                } else // the value is null or empty
                {
                    // String columns get VARCHAR nulls; other types use the SQL type recorded on
                    // the column.
                    if (tableColumn.getColumnClassName().equals("java.lang.String")) {
                        pstmt.setNull(i + 1, Types.VARCHAR);
                    } else {
                        pstmt.setNull(i + 1, tableColumn.getColumnDataType());
                    }
                }
            }

            pstmt.executeUpdate();
        } catch (Exception e) {
            // Only a failure whose message contains lowercase unique, on xa_schemas or xa_tables,
            // can be skipped, and only when a row with the same id and name already exists; every
            // other failure is rethrown.
            if (e.getMessage() != null && e.getMessage().indexOf("unique") != -1
                    && (gstrTableName.equals("xa_schemas") || gstrTableName.equals("xa_tables"))) {
                if (!isXARecordValid(iobjPstmtStructure.getTableColumns())) {
                    gobjLogger.error("Exception in executeStructure for table '"
                            + gstrTableName + "': " + e.getMessage());
                    throw e;
                }

                // if we are here it means the XA record passed the validation
                // therefore it should be skipped

                gobjLogger.warn("Record in " + gstrTableName + " already exists. Skipping record.");
            } else {
                gobjLogger.error("Exception in executeStructure for table '" + gstrTableName + "': " + e.getMessage());
                throw e;
            }
        }

        if (gstrDBType != null && gstrDBType.equalsIgnoreCase("SQLSERVER")) {
            setExplicitIdentityInsertOFF(iobjPstmtStructure.getTableName());
        }

        gobjLogger.info("Return from executeStructure");
    }

    /**
     * Returns false to make executeStructure skip the record when the current table is tracked and
     * the key was already inserted in this load; otherwise records the key and returns true.
     */
    private boolean trackTable(String tableName, TableColumn tableColumn, String lstrColumnValue) throws Exception {
        if (isTableToBeTracked(gstrTableName.toUpperCase())) {
            if (isKeyAlreadyInserted(gstrTableName, tableColumn, lstrColumnValue)) {
                return false;
            }

            else {
                // The first key for a table creates its list; later keys are appended.
                if (existingKeysMap.get(gstrTableName.toUpperCase()) == null) {
                    existingKeysMap.put(gstrTableName.toUpperCase(), new ArrayList<String>());
                    existingKeysMap.get(gstrTableName.toUpperCase()).add(lstrColumnValue);
                } else {
                    existingKeysMap.get(gstrTableName.toUpperCase()).add(lstrColumnValue);
                }
            }
        }
        return true;
    }

    private boolean isTableToBeTracked(String tableName) {
        return tablesToBeTracked.contains(tableName);
    }

    /**
     * Looks up keys by the given table name in upper case; an untracked table has no list and
     * gives false.
     */
    private boolean isKeyAlreadyInserted(String tableName, TableColumn tableColObj, String keyValue) {
        getKeyForTable(gstrTableName);
        ArrayList<String> keyList = existingKeysMap.get(tableName.toUpperCase());
        if (keyList != null)
            return keyList.contains(keyValue);
        return false;
    }

    /**
     * Returns null when no key column is registered for the table.
     */
    private String getKeyForTable(String gstrTableName) {
        String keyColumnForTable = keyColumnsMap.get(gstrTableName.toUpperCase());
        return keyColumnForTable;
    }

    /**
     * Returns true only when xa_tables or xa_schemas already holds a row with the record's id and
     * name, found by a select on the same connection.
     */
    private boolean isXARecordValid(final ArrayList iobjColumnList) throws SQLException {
        boolean result = false;
        if (!(gstrTableName.equals("xa_tables") || gstrTableName.equals("xa_schemas"))) {
            return false;
        }

        String id = "";
        String name = "";

        for (int i = 0; i < iobjColumnList.size(); i++) {
            TableColumn tableColumn = (TableColumn) iobjColumnList.get(i);
            String lstrColumnValue = ((Attribute) gobjElementAttributes.get(i)).getValue();

            if (gstrTableName.equals("xa_tables")) {
                if (tableColumn.getColumnName().equals("table_id")) {
                    id = lstrColumnValue;
                } else if (tableColumn.getColumnName().equals("table_name")) {
                    name = lstrColumnValue;
                }
            } else if (gstrTableName.equals("xa_schemas")) {
                if (tableColumn.getColumnName().equals("schema_id")) {
                    id = lstrColumnValue;
                } else if (tableColumn.getColumnName().equals("schema_name")) {
                    name = lstrColumnValue;
                }
            }
        }

        // A record missing either the id or the name value cannot be matched, so it is not treated
        // as a duplicate.
        if (id.equals("") || name.equals("")) {
            return false;
        }

        PreparedStatement lobjPstmt = null;

        if (gstrTableName.equals("xa_tables")) {
            lobjPstmt = conn.prepareStatement("select table_id from xa_tables where table_id = ? and table_name = ?");
        } else if (gstrTableName.equals("xa_schemas")) {
            lobjPstmt = conn.prepareStatement("select schema_id from xa_schemas where schema_id = ? and schema_name = ?");
        } else {
            return false;
        }
        ResultSet rs = null;
        try {
            // The id is bound as a BigDecimal, so a non-numeric id throws NumberFormatException
            // out of executeStructure's catch block.
            lobjPstmt.setBigDecimal(1, new BigDecimal(id));
            lobjPstmt.setString(2, name);

            rs = lobjPstmt.executeQuery();

            if (rs.next()) {
                result = true;
            }
        } finally {
            if (rs != null)
                rs.close();
            lobjPstmt.close();
        }

        if (result) {
            gobjLogger.warn("ID: " + id);
        }

        return result;
    }

    /**
     * Must be called before importComponent, whose delete step reports through advice before
     * anything else.
     */
    public void setAdvice(AMEngineLogAdvice advice, int jobStepId) {
        this.advice = advice;
        this.jobStepId = jobStepId;
    }

    /**
     * A value of SQLSERVER, in any case, makes executeStructure toggle explicit identity insert
     * around each insert.
     */
    public void setDbType(String dbType) {
        gstrDBType = dbType;
    }

    public String getDbType() {
        return gstrDBType;
    }
}

/*
 * Builds archive entities and their supporting rows from a list of metadata tables, and reads the
 * table, schema and application metadata that callers use to prepare that list. processTableList
 * splits the caller's tables into groups and inserts one XA_ENTITIES row per group. It then
 * inserts interims, entity tables, default columns and entity steps, in that order, because each
 * later lookup joins the rows written before it. Every step uses the caller's Connection, whose
 * auto-commit it turns off until a single commit at the end. Rows found by the entity-name LIKE
 * pattern are filtered against a snapshot of the entity ids that existed before the call. Only the
 * platform-name lookup uses the injected amJdbcTemplate and homePlatformId.
 */
package com.vallaza.dao.impl;

import com.vallaza.command.bean.RetrAutoEntParamsBean;
import com.vallaza.dao.JobDAO;
import com.vallaza.dao.RetrAutoEntDAO;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.DateUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

public class RetrAutoEntDAOImpl implements RetrAutoEntDAO {

  private static final Log logger = LogFactory.getLog(RetrAutoEntDAOImpl.class);
  /**
   * Read only by getHomePlatformNameGivenId; every other method works on the Connection its caller
   * passes in.
   */
  private AMJdbcTemplate amJdbcTemplate;
  /**
   * Used twice in getHomePlatformNameGivenId: as the second argument to the template's query and
   * as its single bound argument.
   */
  private int homePlatformId;
  /**
   * processTableList, getSchemas, getMetaApplicationDetails and getSAPMetaTableTypeCount each take
   * a pfvId parameter, which shadows this field inside those methods.
   */
  private int pfvId;

  public AMJdbcTemplate getAmJdbcTemplate() {
    return amJdbcTemplate;
  }

  public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
    this.amJdbcTemplate = amJdbcTemplate;
  }

  public int getHomePlatformId() {
    return homePlatformId;
  }

  public void setHomePlatformId(int homePlatformId) {
    this.homePlatformId = homePlatformId;
  }

  @Override
  public ArrayList<RetrAutoEntParamsBean> getMetaTableList(Connection conn, int pfvOrSchId, String sql) {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList<RetrAutoEntParamsBean> tList = new ArrayList<RetrAutoEntParamsBean>();
    try {
      pstmt = conn.prepareStatement(sql);
      pstmt.setInt(1, pfvOrSchId);
      rs = pstmt.executeQuery();
      while (rs.next()) {
        RetrAutoEntParamsBean retrParamsBean = new RetrAutoEntParamsBean();
        retrParamsBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
        retrParamsBean.setMetaTableId(rs.getInt("META_TABLE_ID"));
        retrParamsBean.setMetaSchemaId(rs.getInt("META_SCHEMA_ID"));
        retrParamsBean.setMetaSchemaName(rs.getString("META_SCHEMA_NAME"));
        retrParamsBean.setMetaTableType(rs.getString("TABLE_TYPE_CODE"));
        tList.add(retrParamsBean);
      }
    } catch (Exception se) {
      logger.info("Unable to retrieve data from AM_META_TABLES in getMetaTableList() : " + se.getMessage());
      se.printStackTrace();
    } finally {
      try {
        if (null != rs) {
          rs.close();
        }
        if (null != pstmt) {
          pstmt.close();
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }
    }
    return tList;
  }

  @Override
  public ArrayList getSchemas(Connection conn, int pfvId) {
    ArrayList sList = new ArrayList();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    // The GROUP BY returns each schema id once, and the join means a schema appears only when
    // AM_META_TABLES has at least one table for it.
    String schemaSql = " SELECT A.META_SCHEMA_ID " + "FROM AM_META_TABLES A, AM_META_SCHEMAS B " + "WHERE A.META_SCHEMA_ID = B.META_SCHEMA_ID  " + "AND B.PRODUCT_FAMILY_VERSION_ID = ? "
        + "GROUP BY A.META_SCHEMA_ID ";
    try {
      pstmt = conn.prepareStatement(schemaSql);
      pstmt.setInt(1, pfvId);
      rs = pstmt.executeQuery();
      while (rs.next()) {
        sList.add(rs.getInt("META_SCHEMA_ID"));
      }
    } catch (Exception se) {
      logger.info("Unable to retrieve data from AM_META_TABLES table in getSchemas() : " + se.getMessage());
      se.printStackTrace();
    } finally {
      try {
        if (null != rs) {
          rs.close();
        }
        if (null != pstmt) {
          pstmt.close();
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }
    }
    return sList;
  }

  /**
   * Creates entities for tableList in groups of noOfTables, numbering them from entityNo + 1. It
   * then fills interims, entity tables, default columns and steps for every entity of this call whose
   * name matches the prefix/suffix pattern. noOfTables must be positive for the grouping to advance.
   */
  @Override
  public int processTableList(Connection conn, ArrayList<RetrAutoEntParamsBean> tableList, int noOfTables, String prefix, String suffix, int pfvId, int entityNo, boolean beyondSchemas, String dbType,
      int jobStepId, HashMap<String, Integer> metaTableMap, boolean isAdk) throws Exception {

    // Fetched from the bean factory on every call and used only to write one job-step log line per
    // created entity under jobStepId.
    JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao");
    try {
      // With auto-commit off, the entity, interim, entity-table, default-column and step inserts
      // of this call stay uncommitted until the commit near the end of the try block.
      conn.setAutoCommit(false);

      // entities of earlier runs, which the name lookups below also match, are left as they are
      ArrayList<Integer> earlierEntityIds = new ArrayList<Integer>();
      // Read before the first insert of this call, so every id collected here predates the call.
      // Each removeEarlierEntities call below drops those ids from the lookup results.
      PreparedStatement earlier = conn.prepareStatement("SELECT ENTITY_ID FROM XA_ENTITIES");
      ResultSet earlierIds = earlier.executeQuery();
      while (earlierIds.next()) {
        earlierEntityIds.add(earlierIds.getInt(1));
      }
      earlier.close();

      // counter counts the tables already placed in the current group. ctr is the index of the
      // next table to take from tableList.
      int counter = 0;
      int ctr = 0;
      int schemaId = 0;
      // Holds the application id found for the most recent group whose tables' schema names appear
      // in metaTableMap. It stays 0 if no group matched, and the else branch below also binds it
      // as the lookup key.
      int metaAppId = 0;

      String entityName = null;
      String entNameParam = null;
      String schemaName = null;
      String prefix0s = "";

      // Example: prefix "ARC" and suffix "X" give the pattern "ARC%X", which matches generated
      // names such as "ARC_001_X". A null suffix gives "ARC%".
      if (null != suffix) {
        entNameParam = prefix + "%" + suffix;
      } else {
        entNameParam = prefix + "%";
      }

      ArrayList<RetrAutoEntParamsBean> tempList = new ArrayList<RetrAutoEntParamsBean>();

      // Counts the tables not yet grouped. Both branches subtract noOfTables from it as groups are
      // consumed.
      int tableCount = tableList.size();

      // If the requested number of tables per entity covers all tables, create
      // a single entity
      if (noOfTables >= tableCount) {

        // For a non-empty list the body runs once, because its first step drops tableCount to zero
        // or below and ends the loop. Only the first table goes into tempList. For an empty list
        // no entity is created and entityNo is returned unchanged.
        for (int i = 0; i < tableCount; i++) {

          tableCount = tableCount - noOfTables;
          tempList.add(tableList.get(i));
          entityNo++;
          // Pads the number to three digits: entityNo 7 becomes "007" and 42 becomes "042", while
          // 123 or 1234 are used as they are.
          int lenEntityNo = String.valueOf(entityNo).length();
          if (lenEntityNo == 1) {
            prefix0s = "00";
          } else if (lenEntityNo == 2) {
            prefix0s = "0";
          } else {
            prefix0s = "";
          }

          // A blank suffix is left out of the name. The LIKE pattern built earlier still appends
          // any non-null suffix.
          if (null != suffix && suffix.trim().length() > 0) {
            entityName = prefix + "_" + prefix0s + entityNo + "_" + suffix;
          } else {
            entityName = prefix + "_" + prefix0s + entityNo;
          }

          // metaAppId ends up with the id for the last table in the group whose schema name is a
          // key of metaTableMap. If no table matches, it keeps its earlier value.
          for (RetrAutoEntParamsBean retrParams : tempList) {
            schemaId = retrParams.getMetaSchemaId();
            schemaName = retrParams.getMetaSchemaName();
            if (metaTableMap.containsKey(schemaName)) {
              metaAppId = metaTableMap.get(schemaName);
              logger.info("Meta Application Id:" + metaAppId);
            }
          }

          // insertEntityInfo turns any failure into a RuntimeException, which the catch at the end
          // of this method logs and rethrows.
          insertEntityInfo(conn, entityName, metaAppId, dbType);
          jobDAO.insertJobStepLog(jobStepId, "Entity created : " + entityName);
        }
      }

      else {

        // Trace with 7 tables and noOfTables 3: tables 0-2 form entity 1 and tableCount drops to
        // 4. Tables 3-5 form entity 2 and tableCount drops to 1. The loop then stops and the check
        // below adds entity 3 for the remainder.
        while (tableCount >= noOfTables) {

          // tableCount only drops when a group completes, so ctr advances through tableList while
          // a full group is still available. This keeps ctr within the list for a positive
          // noOfTables.
          tempList.add(tableList.get(ctr));
          ctr++;
          counter++;
          if (counter == noOfTables) {
            entityNo++;

            int lenEntityNo = String.valueOf(entityNo).length();
            if (lenEntityNo == 1) {
              prefix0s = "00";
            } else if (lenEntityNo == 2) {
              prefix0s = "0";
            } else {
              prefix0s = "";
            }

            if (null != suffix && suffix.trim().length() > 0) {
              entityName = prefix + "_" + prefix0s + entityNo + "_" + suffix;
            } else {
              entityName = prefix + "_" + prefix0s + entityNo;
            }

            counter = 0;

            for (RetrAutoEntParamsBean retrParams : tempList) {
              schemaId = retrParams.getMetaSchemaId();
              schemaName = retrParams.getMetaSchemaName();
              if (metaTableMap.containsKey(schemaName)) {
                metaAppId = metaTableMap.get(schemaName);
                logger.info("Meta Application Id:" + metaAppId);
              }
            }

            insertEntityInfo(conn, entityName, metaAppId, dbType);
            jobDAO.insertJobStepLog(jobStepId, "Entity created : " + entityName);
            // A fresh list ensures the next group's schema lookup sees only its own tables.
            tempList = new ArrayList<RetrAutoEntParamsBean>();
            tableCount = tableCount - noOfTables;
          }
        }

        // Leftover tables are not examined here, so this last entity gets the metaAppId computed
        // for the last full group.
        if (tableCount != 0 && tableCount < noOfTables) {
          entityNo++;
          int lenEntityNo = String.valueOf(entityNo).length();
          if (lenEntityNo == 1) {
            prefix0s = "00";
          } else if (lenEntityNo == 2) {
            prefix0s = "0";
          } else {
            prefix0s = "";
          }

          if (null != suffix && suffix.trim().length() > 0) {
            entityName = prefix + "_" + prefix0s + entityNo + "_" + suffix;
          } else {
            entityName = prefix + "_" + prefix0s + entityNo;
          }

          insertEntityInfo(conn, entityName, metaAppId, dbType);
          jobDAO.insertJobStepLog(jobStepId, "Entity created : " + entityName);
        }
      }

      // When true, the three lookups filter entities by product family version. Otherwise they
      // filter by metaAppId, the application id left over from the grouping above.
      if (beyondSchemas) {

        // The join with XA_INTERIMS means only entities that already have an interim are returned.
        // That is why this query runs after insertInterimInfo.
        String paramsForEntTblSql = "SELECT A.ENTITY_ID, B.INTERIM_ID, AM.META_APPLICATION_ID, AM.PRODUCT_FAMILY_VERSION_ID, "
            + " A.META_APPLICATION_ID FROM XA_ENTITIES A, XA_INTERIMS B, AM_META_APPLICATIONS AM " + " WHERE A.ENTITY_ID = B.ENTITY_ID "
            + "AND AM.META_APPLICATION_ID = A.META_APPLICATION_ID " + " AND AM.PRODUCT_FAMILY_VERSION_ID = ? AND ENTITY_NAME LIKE ? "
            + " ORDER BY A.ENTITY_ID DESC";

        String paramsForInterimsSql = " SELECT A.ENTITY_ID, A.META_APPLICATION_ID, B.META_APPLICATION_NAME, A.ENTITY_NAME " + "FROM XA_ENTITIES A, "
            + " AM_META_APPLICATIONS B " + " WHERE A.META_APPLICATION_ID = B.META_APPLICATION_ID " + " AND B.PRODUCT_FAMILY_VERSION_ID = ? AND ENTITY_NAME LIKE ? ORDER BY A.ENTITY_ID DESC ";

        // The join with XA_ENTITY_TABLES yields one row per entity table, so this query must run
        // after insertEntityTableInfo. Rows come ordered by ENTITY_ID, which keeps each entity's
        // rows adjacent, as insertEntitySteps needs.
        String paramsForEntStepsSql = "SELECT A.ENTITY_ID, B.INTERIM_ID, A.ENTITY_TABLE_ID, C.ENTITY_NAME, AT.TABLE_TYPE_CODE,AT.META_TABLE_NAME FROM XA_ENTITY_TABLES A, "
            + " XA_INTERIMS B, XA_ENTITIES C, AM_META_APPLICATIONS AM, AM_META_TABLES AT "
            + "WHERE A.ENTITY_ID = B.ENTITY_ID AND C.ENTITY_ID = A.ENTITY_ID "
            + "AND C.META_APPLICATION_ID = AM.META_APPLICATION_ID AND AT.META_TABLE_ID = A.META_TABLE_ID AND AM.PRODUCT_FAMILY_VERSION_ID = ? AND ENTITY_NAME LIKE ? ORDER BY A.ENTITY_ID DESC";

        // The lookup helpers catch their own errors and return whatever rows they read, so a
        // failed lookup leads to fewer inserts rather than an exception.
        ArrayList<RetrAutoEntParamsBean> pList = getParamsForInterims(conn, pfvId, paramsForInterimsSql, entNameParam);
        removeEarlierEntities(pList, earlierEntityIds);

        // Insert data into interims
        insertInterimInfo(conn, pList, dbType);

        ArrayList<RetrAutoEntParamsBean> entTblParamList = getParamsForEntityTables(conn, tableList, noOfTables, pfvId, paramsForEntTblSql, entNameParam);
        removeEarlierEntities(entTblParamList, earlierEntityIds);
        // Pairs every table in tableList with an entity and interim by position. Because the rows
        // arrive in descending ENTITY_ID order, the first group of tables pairs with the highest
        // entity id.
        ArrayList<RetrAutoEntParamsBean> entTblFinalParamList = processParamList(entTblParamList, tableList, noOfTables);
        insertEntityTableInfo(conn, entTblFinalParamList, dbType);
        // Gets the unpaired list, so three default columns are added per entity-and-interim row
        // rather than per table.
        insertDefaultColInfo(conn, entTblParamList, dbType);

        ArrayList<RetrAutoEntParamsBean> entStepsParamList = getEntityStepParams(conn, pfvId, paramsForEntStepsSql, entNameParam);
        removeEarlierEntities(entStepsParamList, earlierEntityIds);
        insertEntitySteps(conn, entStepsParamList, dbType, isAdk);

      } else {

        String paramsForEntTblSql = "SELECT A.ENTITY_ID, B.INTERIM_ID, AM.META_APPLICATION_ID, AM.PRODUCT_FAMILY_VERSION_ID, "
            + " A.META_APPLICATION_ID FROM XA_ENTITIES A, XA_INTERIMS B, AM_META_APPLICATIONS AM " + " WHERE A.ENTITY_ID = B.ENTITY_ID "
            + " AND AM.META_APPLICATION_ID = A.META_APPLICATION_ID " + " AND A.META_APPLICATION_ID = ? AND ENTITY_NAME LIKE ? "
            + " ORDER BY A.ENTITY_ID DESC";

        String paramsForInterimsSql = "SELECT A.ENTITY_ID, A.META_APPLICATION_ID, B.META_APPLICATION_NAME, A.ENTITY_NAME " + "FROM XA_ENTITIES A, "
            + " AM_META_APPLICATIONS B " + " WHERE A.META_APPLICATION_ID = B.META_APPLICATION_ID " + " AND A.META_APPLICATION_ID = ? AND ENTITY_NAME LIKE ? ORDER BY A.ENTITY_ID DESC ";

        String paramsForEntStepsSql = " SELECT A.ENTITY_ID, B.INTERIM_ID, A.ENTITY_TABLE_ID, C.ENTITY_NAME, AT.TABLE_TYPE_CODE,AT.META_TABLE_NAME FROM XA_ENTITY_TABLES A, "
            + " XA_INTERIMS B, XA_ENTITIES C, AM_META_APPLICATIONS AM, AM_META_TABLES AT "
            + "WHERE A.ENTITY_ID = B.ENTITY_ID AND C.ENTITY_ID = A.ENTITY_ID AND C.META_APPLICATION_ID = AM.META_APPLICATION_ID "
            + "AND C.META_APPLICATION_ID = ? AND AT.META_TABLE_ID = A.META_TABLE_ID AND ENTITY_NAME LIKE ? ORDER BY A.ENTITY_ID DESC";

        // Binds the last computed metaAppId as the first parameter, so only entities of that
        // application whose names match the pattern are found.
        ArrayList<RetrAutoEntParamsBean> pList = getParamsForInterims(conn, metaAppId, paramsForInterimsSql, entNameParam);
        removeEarlierEntities(pList, earlierEntityIds);

        // Insert data into interims
        insertInterimInfo(conn, pList, dbType);

        ArrayList<RetrAutoEntParamsBean> entTblParamList = getParamsForEntityTables(conn, tableList, noOfTables, metaAppId, paramsForEntTblSql, entNameParam);
        removeEarlierEntities(entTblParamList, earlierEntityIds);
        ArrayList<RetrAutoEntParamsBean> entTblFinalParamList = processParamList(entTblParamList, tableList, noOfTables);
        insertEntityTableInfo(conn, entTblFinalParamList, dbType);
        insertDefaultColInfo(conn, entTblParamList, dbType);

        ArrayList<RetrAutoEntParamsBean> entStepsParamList = getEntityStepParams(conn, metaAppId, paramsForEntStepsSql, entNameParam);
        removeEarlierEntities(entStepsParamList, earlierEntityIds);
        insertEntitySteps(conn, entStepsParamList, dbType, isAdk);
      }

      // The interim, entity table and default column helpers log their own failures and do not
      // throw, so a failure there does not prevent this commit.
      conn.commit();
      // Auto-commit is restored only on this success path, after the commit.
      conn.setAutoCommit(true);

    } catch (Exception e) {
      // The exception is logged and rethrown as it is. The commit above is skipped, and the
      // connection's auto-commit setting is left as this method set it.
      logger.error("Unable to process insertions into entity, interim, entitytables, entitysteps tables:" + e);
      throw e;
    }

    // Returns the last entity number used, so a later call given this value continues the
    // numbering.
    return entityNo;
  }

  /**
   * Walks from the end so that removing an element by index does not shift the elements still to
   * be checked.
   */
  private void removeEarlierEntities(ArrayList<RetrAutoEntParamsBean> paramList, ArrayList<Integer> earlierEntityIds) {
    for (int i = paramList.size() - 1; i >= 0; i--) {
      if (earlierEntityIds.contains(paramList.get(i).getEntityId())) {
        paramList.remove(i);
      }
    }
  }

  public int getPfvId() {
    return pfvId;
  }

  @Override
  public void setPfvId(int pfvId) {
    this.pfvId = pfvId;
  }

  /**
   * Adds steps to a single batch from rows that must be grouped by entity. The first row of each
   * entity adds three default steps, and every row adds step 100, plus step 110 unless its table
   * type is "V". Any failure is rethrown as a RuntimeException.
   */
  public void insertEntitySteps(Connection conn, ArrayList<RetrAutoEntParamsBean> stepParamList, String dbType, boolean isAdk) {

    PreparedStatement pstmtXaEntSteps = null;
    String xaEntityStepsSql = null;

    // dbType must not be null. SQL Server leaves ENTITY_STEP_ID out of the column list, DB2 takes
    // it from the XA_ENTITY_STEPS_S sequence with NEXTVAL FOR, and every other type uses the
    // .nextval form.
    if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
      xaEntityStepsSql = " INSERT INTO XA_ENTITY_STEPS (ENTITY_ID, STEP_ID, INTERIM_ID, BUSINESS_RULE_ORDER, STEP_ORDER, ENABLED_FLAG, "
          + " ENTITY_TABLE_ID, EXECUTABLE_NAME, CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID) VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, ?, ? , ?, ?, ? " + " )";

    } else if (dbType.equalsIgnoreCase("DB2")) {
      xaEntityStepsSql = " INSERT INTO XA_ENTITY_STEPS (ENTITY_ID, STEP_ID, INTERIM_ID, BUSINESS_RULE_ORDER, STEP_ORDER, ENABLED_FLAG, "
          + " ENTITY_TABLE_ID, EXECUTABLE_NAME, CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID, "
          + " ENTITY_STEP_ID ) VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ," + " NEXTVAL FOR XA_ENTITY_STEPS_S " + " )  ";
    } else {
      xaEntityStepsSql = " INSERT INTO XA_ENTITY_STEPS (ENTITY_ID, STEP_ID, INTERIM_ID, BUSINESS_RULE_ORDER, STEP_ORDER, ENABLED_FLAG, "
          + " ENTITY_TABLE_ID, EXECUTABLE_NAME, CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID, "
          + " ENTITY_STEP_ID ) VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ," + " XA_ENTITY_STEPS_S.nextval " + " )  ";
    }

    try {
      // ctr feeds STEP_ORDER. The first entity's default steps take orders 1-3 and leave ctr at 4.
      // After an entity change ctr restarts at 1, so there the defaults also leave it at 4.
      int ctr = 1;
      boolean flag = true;

      pstmtXaEntSteps = conn.prepareStatement(xaEntityStepsSql);
      // One timestamp serves as both the creation and the update date of every row in this batch.
      Timestamp date = DateUtil.getCurrentDate();

      for (int i = 0; i < stepParamList.size(); i++) {

        // The first row of each entity also gets the three disabled default steps
        if (flag) {
          // The default steps get STEP_ID 10, 20 and 30 with STEP_ORDER 1-3, ENABLED_FLAG "N" and
          // no entity table.
          for (int j = 0; j < 3; j++) {

            pstmtXaEntSteps.setInt(1, stepParamList.get(i).getEntityId());

            if (j == 0) {
              pstmtXaEntSteps.setInt(2, 10);
            } else if (j == 1) {
              pstmtXaEntSteps.setInt(2, 20);
            } else {
              pstmtXaEntSteps.setInt(2, 30);
            }

            pstmtXaEntSteps.setInt(3, stepParamList.get(i).getInterimId());
            pstmtXaEntSteps.setString(4, null);
            pstmtXaEntSteps.setInt(5, j + 1);
            pstmtXaEntSteps.setString(6, "N");
            pstmtXaEntSteps.setString(7, null);

            pstmtXaEntSteps.setString(8, null);

            pstmtXaEntSteps.setTimestamp(9, date);
            pstmtXaEntSteps.setInt(10, 0);
            pstmtXaEntSteps.setTimestamp(11, date);
            pstmtXaEntSteps.setInt(12, 0);

            pstmtXaEntSteps.addBatch();
            ctr = ctr + 1;

          }
        }

        // k 0 writes STEP_ID 100 and k 1 writes STEP_ID 110, each with the next STEP_ORDER from
        // ctr and ENABLED_FLAG "Y".
        for (int k = 0; k < 2; k++) {
          pstmtXaEntSteps.setInt(1, stepParamList.get(i).getEntityId());

          final String tableType = stepParamList.get(i).getMetaTableType();
          final String tableName = stepParamList.get(i).getMetaTableName();

          if (k == 0) {
            pstmtXaEntSteps.setInt(2, 100);
          } else {

            // Views get no second step
            if ("V".equalsIgnoreCase(stepParamList.get(i).getMetaTableType())) {
              continue;
            }

            pstmtXaEntSteps.setInt(2, 110);
          }

          pstmtXaEntSteps.setInt(3, stepParamList.get(i).getInterimId());
          pstmtXaEntSteps.setString(4, null);
          // Trace for an entity whose first table is of type "T" and whose second is of type "V":
          // the defaults take orders 1-3, the first table takes 4 and 5, and the view takes 6.
          pstmtXaEntSteps.setInt(5, ctr++);
          pstmtXaEntSteps.setString(6, "Y");
          pstmtXaEntSteps.setInt(7, stepParamList.get(i).getEntityTableId());

          // Only step 100 can get an executable name. With isAdk, types M, E and B use the ADK
          // string. Without it, types H and M use the HR string. Every other case stores null.
          if (isAdk && (k == 0) && ("M".equalsIgnoreCase(tableType) || "E".equalsIgnoreCase(tableType) || "B".equalsIgnoreCase(tableType))) {
            pstmtXaEntSteps.setString(8, getADKTypeParamsForSAP(tableName));
          } else if (!isAdk && (k == 0) && ("H".equalsIgnoreCase(tableType) || "M".equalsIgnoreCase(tableType))) {
            pstmtXaEntSteps.setString(8, getHRTypeParamsForSAP(tableName));
          } else {

            pstmtXaEntSteps.setString(8, null);
          }

          pstmtXaEntSteps.setTimestamp(9, date);
          pstmtXaEntSteps.setInt(10, 0);
          pstmtXaEntSteps.setTimestamp(11, date);
          pstmtXaEntSteps.setInt(12, 0);
          pstmtXaEntSteps.addBatch();

        }

        // Looks ahead one row. When the next row belongs to another entity, ctr resets to 1 and
        // that row gets the default steps. Otherwise the next row skips them. The last row has no
        // successor and changes nothing.
        if (stepParamList.size() > (i + 1)) {
          int curEntId = stepParamList.get(i).getEntityId();
          int nextEntId = stepParamList.get(i + 1).getEntityId();
          if (nextEntId != curEntId) {
            flag = true;
            ctr = 1;
          } else {
            flag = false;
          }
        }
      }
      // All rows go in one batch, and any failure is logged here and rethrown.
      pstmtXaEntSteps.executeBatch();
    } catch (Exception se) {
      logger.info("Unable to insert data into XA_ENTITY_STEPS table..." + se.getMessage());
      se.printStackTrace();
      throw new RuntimeException(se);
    } finally {
      try {
        if (null != pstmtXaEntSteps) {
          pstmtXaEntSteps.close();
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }
    }

  }

  /**
   * Inserts one XA_ENTITIES row. metaSchemaId is written to META_APPLICATION_ID, and
   * processTableList passes its metaAppId here. Failures are logged and rethrown as
   * RuntimeException.
   */
  public void insertEntityInfo(Connection conn, String entityName, int metaSchemaId, String dbType) {

    PreparedStatement pstmtXaEntities = null;
    String xaEntitySql = null;

    // SQL Server leaves ENTITY_ID out of the column list. DB2 and all other types fill it from the
    // XA_ENTITIES_S sequence, each with its own syntax.
    if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
      xaEntitySql = "INSERT INTO XA_ENTITIES (ENTITY_NAME, ENTITY_DESC, ENTITY_DRIVING_TABLE_ID, "
          + "META_APPLICATION_ID, EXCLUDE_FROM_RESTORE_FLAG, CREATION_DATE, CREATED_BY_AMUID, "
          + " LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID, ENTITY_TYPE) VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + " )";

    } else if (dbType.equalsIgnoreCase("DB2")) {
      xaEntitySql = "INSERT INTO XA_ENTITIES (ENTITY_NAME, ENTITY_DESC, ENTITY_DRIVING_TABLE_ID, "
          + "META_APPLICATION_ID, EXCLUDE_FROM_RESTORE_FLAG, CREATION_DATE, CREATED_BY_AMUID, "
          + " LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID, ENTITY_TYPE, ENTITY_ID ) VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , " + "NEXTVAL FOR XA_ENTITIES_S " + ") ";
    } else {
      xaEntitySql = "INSERT INTO XA_ENTITIES (ENTITY_NAME, ENTITY_DESC, ENTITY_DRIVING_TABLE_ID, "
          + "META_APPLICATION_ID, EXCLUDE_FROM_RESTORE_FLAG, CREATION_DATE, CREATED_BY_AMUID, "
          + " LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID, ENTITY_TYPE, ENTITY_ID ) VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , " + "XA_ENTITIES_S.nextval " + ") ";
    }

    try {
      Timestamp date = DateUtil.getCurrentDate();
      pstmtXaEntities = conn.prepareStatement(xaEntitySql);
      pstmtXaEntities.setString(1, entityName);
      // ENTITY_DESC repeats the name, the driving table id is 0, and ENTITY_TYPE is "A".
      pstmtXaEntities.setString(2, entityName);
      pstmtXaEntities.setInt(3, 0);
      pstmtXaEntities.setInt(4, metaSchemaId);
      pstmtXaEntities.setString(5, null);
      pstmtXaEntities.setTimestamp(6, date);
      pstmtXaEntities.setInt(7, 0);
      pstmtXaEntities.setTimestamp(8, date);
      pstmtXaEntities.setInt(9, 0);
      pstmtXaEntities.setString(10, "A");
      pstmtXaEntities.executeUpdate();

    } catch (Exception se) {
      logger.info("Unable to insert data into XA_ENTITIES table..." + se.getMessage());
      se.printStackTrace();
      throw new RuntimeException(se);
    } finally {
      try {
        if (null != pstmtXaEntities) {
          pstmtXaEntities.close();
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }
    }
  }

  /**
   * Batches one XA_INTERIMS row per bean. Each row uses that bean's entity id and application
   * name, and "1=1" as both source clauses.
   */
  public void insertInterimInfo(Connection conn, ArrayList<RetrAutoEntParamsBean> paramList, String dbType) {

    PreparedStatement pstmtXaInterims = null;
    String xaInterimsSql = null;

    if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
      xaInterimsSql = "INSERT INTO XA_INTERIMS (ENTITY_ID, INTERIM_NAME, INTERIM_DESC, SOURCE_FROM_CLAUSE, "
          + "SOURCE_WHERE_CLAUSE,  USE_SOURCE_SELECT_DISTINCT_FLG, CREATION_DATE, "
          + "CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID) " + " VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + " )";

    } else if (dbType.equalsIgnoreCase("DB2")) {
      xaInterimsSql = " INSERT INTO XA_INTERIMS ( " + "ENTITY_ID, INTERIM_NAME, INTERIM_DESC, SOURCE_FROM_CLAUSE, "
          + "SOURCE_WHERE_CLAUSE,  USE_SOURCE_SELECT_DISTINCT_FLG, CREATION_DATE, "
          + "CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID, " + " INTERIM_ID ) VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , " + "NEXTVAL FOR XA_INTERIMS_S " + ") ";
    } else {
      xaInterimsSql = " INSERT INTO XA_INTERIMS ( " + "ENTITY_ID, INTERIM_NAME, INTERIM_DESC, SOURCE_FROM_CLAUSE, "
          + "SOURCE_WHERE_CLAUSE,  USE_SOURCE_SELECT_DISTINCT_FLG, CREATION_DATE, "
          + "CREATED_BY_AMUID, LAST_UPDATE_DATE, LAST_UPDATED_BY_AMUID, " + " INTERIM_ID ) VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ? , " + "XA_INTERIMS_S.nextval " + ") ";
    }

    try {
      Timestamp date = DateUtil.getCurrentDate();
      pstmtXaInterims = conn.prepareStatement(xaInterimsSql);

      for (RetrAutoEntParamsBean rParamBean : paramList) {
        pstmtXaInterims.setInt(1, rParamBean.getEntityId());

        // The first digit of the entity id is dropped. Entity id 51234 with application "HR" gives
        // "XC_1234_HR1", while a one-digit id gives an empty part, as in "XC__HR1".
        String entId = Integer.toString(rParamBean.getEntityId());
        int len = entId.length();
        entId = entId.substring(1, len);

        String interimName = "XC_" + entId + "_" + rParamBean.getMetaAppName() + "1";
        pstmtXaInterims.setString(2, interimName);
        pstmtXaInterims.setString(3, null);
        pstmtXaInterims.setString(4, "1=1");
        pstmtXaInterims.setString(5, "1=1");
        pstmtXaInterims.setString(6, "N");
        pstmtXaInterims.setTimestamp(7, date);
        pstmtXaInterims.setInt(8, 0);
        pstmtXaInterims.setTimestamp(9, date);
        pstmtXaInterims.setInt(10, 0);
        pstmtXaInterims.addBatch();

      }
      pstmtXaInterims.executeBatch();

    } catch (Exception se) {
      logger.info("Unable to insert data into XA_INTERIMS table..." + se.getMessage());
      se.printStackTrace();
    } finally {
      try {
        if (null != pstmtXaInterims) {
          pstmtXaInterims.close();
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }
    }
  }

  /**
   * Batches one XA_ENTITY_TABLES row per bean, linking its meta table to its entity and driving
   * interim. Failures are logged and swallowed.
   */
  public void insertEntityTableInfo(Connection conn, ArrayList<RetrAutoEntParamsBean> entTabParamList, String dbType) {
    PreparedStatement pstmtXaEntTbls = null;
    String xaEntTblSql = null;

    if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
      xaEntTblSql = " INSERT INTO XA_ENTITY_TABLES (ENTITY_ID, SELECT_COUNT_STMT, INSERT_ARCHIVE_STMT, "
          + "DELETE_APPS_STMT, INSERT_ORDER,  DELETE_ORDER, ENABLED_FLAG, DRIVING_INTERIM_ID, "
          + "CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE,  LAST_UPDATED_BY_AMUID, " + "META_TABLE_ID) VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? " + " )";

    } else if (dbType.equalsIgnoreCase("DB2")) {
      xaEntTblSql = " INSERT INTO XA_ENTITY_TABLES (ENTITY_ID, SELECT_COUNT_STMT, INSERT_ARCHIVE_STMT, "
          + "DELETE_APPS_STMT, INSERT_ORDER,  DELETE_ORDER, ENABLED_FLAG, DRIVING_INTERIM_ID, "
          + "CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE,  LAST_UPDATED_BY_AMUID, "
          + " META_TABLE_ID , ENTITY_TABLE_ID ) VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " + " ?, ?, NEXTVAL FOR XA_ENTITY_TABLES_S )";
    } else {
      xaEntTblSql = " INSERT INTO XA_ENTITY_TABLES (ENTITY_ID, SELECT_COUNT_STMT, INSERT_ARCHIVE_STMT, "
          + "DELETE_APPS_STMT, INSERT_ORDER,  DELETE_ORDER, ENABLED_FLAG, DRIVING_INTERIM_ID, "
          + "CREATION_DATE, CREATED_BY_AMUID, LAST_UPDATE_DATE,  LAST_UPDATED_BY_AMUID, "
          + " META_TABLE_ID , ENTITY_TABLE_ID ) VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " + " ?, ?, XA_ENTITY_TABLES_S.nextval )";
    }

    try {
      Timestamp date = DateUtil.getCurrentDate();
      pstmtXaEntTbls = conn.prepareStatement(xaEntTblSql);
      int len = entTabParamList.size();
      System.out.println("length of entity table params:" + len);
      int ctr = 1;
      for (RetrAutoEntParamsBean rParamBean : entTabParamList) {

        pstmtXaEntTbls.setInt(1, rParamBean.getEntityId());
        pstmtXaEntTbls.setString(2, null);
        pstmtXaEntTbls.setString(3, "1=1");
        pstmtXaEntTbls.setString(4, "1=0");
        // INSERT_ORDER counts up from 1 and DELETE_ORDER counts down from the list size, across
        // the whole list rather than per entity. With 4 rows, insert orders are 1, 2, 3, 4 and
        // delete orders are 4, 3, 2, 1.
        pstmtXaEntTbls.setInt(5, ctr);
        pstmtXaEntTbls.setInt(6, len);
        pstmtXaEntTbls.setString(7, null);
        pstmtXaEntTbls.setInt(8, rParamBean.getInterimId());
        pstmtXaEntTbls.setTimestamp(9, date);
        pstmtXaEntTbls.setInt(10, 0);
        pstmtXaEntTbls.setTimestamp(11, date);
        pstmtXaEntTbls.setInt(12, 0);
        pstmtXaEntTbls.setInt(13, rParamBean.getMetaTableId());
        ctr = ctr + 1;
        len = len - 1;
        pstmtXaEntTbls.addBatch();

      }
      pstmtXaEntTbls.executeBatch();

    } catch (Exception se) {
      logger.info("Unable to insert data into XA_ENTITY_TABLES table..." + se.getMessage());
      se.printStackTrace();
    } finally {
      try {
        if (null != pstmtXaEntTbls) {
          pstmtXaEntTbls.close();
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }
    }
  }

  /**
   * Batches three default columns, PURGEABLE_FLAG, STATS_DATE and ORG_ID, for each bean's interim
   * and entity, none of them marked as primary key. Failures are logged and swallowed.
   */
  public void insertDefaultColInfo(Connection conn, ArrayList<RetrAutoEntParamsBean> entDefaultColParamList, String dbType) {
    PreparedStatement pstmtXaEntDefaultCols = null;
    String xaEntTblSql = null;

    if (dbType.equalsIgnoreCase("MICROSOFT_SQL_SERVER")) {
      xaEntTblSql = " INSERT INTO XA_INTERIM_DEFAULT_COLUMNS (INTERIM_ID, COLUMN_NAME, COLUMN_TYPE, SOURCE_SELECT_VALUE, "
          + "ENTITY_ID, COLUMN_ORDER,  PRIMARY_KEY_COLUMN_FLAG) VALUES ( " + " ?, ?, ?, ?, ?, ?, ? " + " )";

    } else if (dbType.equalsIgnoreCase("DB2")) {
      xaEntTblSql = " INSERT INTO XA_INTERIM_DEFAULT_COLUMNS ( INTERIM_ID, COLUMN_NAME, COLUMN_TYPE, SOURCE_SELECT_VALUE, "
          + "ENTITY_ID, COLUMN_ORDER,  PRIMARY_KEY_COLUMN_FLAG , DEFAULT_COLUMN_ID ) VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, " + "NEXTVAL FOR XA_INTERIM_DEFAULT_COLUMNS_S )";
    } else {
      xaEntTblSql = " INSERT INTO XA_INTERIM_DEFAULT_COLUMNS ( INTERIM_ID, COLUMN_NAME, COLUMN_TYPE, SOURCE_SELECT_VALUE, "
          + "ENTITY_ID, COLUMN_ORDER,  PRIMARY_KEY_COLUMN_FLAG , DEFAULT_COLUMN_ID ) VALUES ( " + " ?, ?, ?, ?, ?, ?, ?, "
          + "XA_INTERIM_DEFAULT_COLUMNS_S.nextval )";
    }

    try {
      pstmtXaEntDefaultCols = conn.prepareStatement(xaEntTblSql);
      int ctr = 0;
      for (RetrAutoEntParamsBean rParamBean : entDefaultColParamList) {

        for (int i = 0; i < 3; i++) {
          pstmtXaEntDefaultCols.setInt(1, rParamBean.getInterimId());

          pstmtXaEntDefaultCols.setInt(5, rParamBean.getEntityId());

          // ctr is never reset, so COLUMN_ORDER runs on across beans: 1-3 for the first bean, 4-6
          // for the second, and so on.
          ctr++;
          pstmtXaEntDefaultCols.setInt(6, ctr);
          pstmtXaEntDefaultCols.setString(7, "N");

          if (i == 0) {
            pstmtXaEntDefaultCols.setString(2, "PURGEABLE_FLAG");
            pstmtXaEntDefaultCols.setString(3, "CHAR(1)");
            pstmtXaEntDefaultCols.setString(4, "'Y'");
          } else if (i == 1) {
            pstmtXaEntDefaultCols.setString(2, "STATS_DATE");
            pstmtXaEntDefaultCols.setString(3, "DATE");
            pstmtXaEntDefaultCols.setString(4, null);
          } else {
            pstmtXaEntDefaultCols.setString(2, "ORG_ID");
            pstmtXaEntDefaultCols.setString(3, "DECIMAL(15)");
            pstmtXaEntDefaultCols.setString(4, null);
          }

          pstmtXaEntDefaultCols.addBatch();
        }

      }
      pstmtXaEntDefaultCols.executeBatch();

    } catch (Exception se) {
      logger.info("Unable to insert data into XA_INTERIM_DEFAULT_COLUMNS table..." + se.getMessage());
      se.printStackTrace();
    } finally {
      try {
        if (null != pstmtXaEntDefaultCols) {
          pstmtXaEntDefaultCols.close();
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }
    }
  }

  /**
   * Binds the id and the name pattern to the caller's SQL, whose result must carry the five
   * columns read below. Errors are logged, and the rows read so far are returned.
   */
  public ArrayList<RetrAutoEntParamsBean> getEntityStepParams(Connection conn, int pfvIdOrSchId, String entityStepParamsSql, String entNameParam) {
    PreparedStatement pstmtEntityStepParams = null;
    ResultSet rs = null;
    ArrayList<RetrAutoEntParamsBean> entityStepsParamsList = new ArrayList<RetrAutoEntParamsBean>();
    try {
      pstmtEntityStepParams = conn.prepareStatement(entityStepParamsSql);
      pstmtEntityStepParams.setInt(1, pfvIdOrSchId);
      pstmtEntityStepParams.setString(2, entNameParam);
      rs = pstmtEntityStepParams.executeQuery();
      while (rs.next()) {
        RetrAutoEntParamsBean retrParamsBean = new RetrAutoEntParamsBean();
        retrParamsBean.setEntityId(rs.getInt("ENTITY_ID"));
        retrParamsBean.setInterimId(rs.getInt("INTERIM_ID"));
        retrParamsBean.setEntityTableId(rs.getInt("ENTITY_TABLE_ID"));
        retrParamsBean.setMetaTableType(rs.getString("TABLE_TYPE_CODE"));
        retrParamsBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
        entityStepsParamsList.add(retrParamsBean);
      }
    } catch (Exception se) {
      logger.info("Unable to retrieve data in getEntityStepParams() : " + se.getMessage());
      se.printStackTrace();
    } finally {
      try {
        if (null != rs) {
          rs.close();
        }
        if (null != pstmtEntityStepParams) {
          pstmtEntityStepParams.close();
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }
    }

    return entityStepsParamsList;

  }

  /**
   * Binds the id and the name pattern to the caller's SQL. Each row gives one bean with entity id,
   * application id and application name. Errors are logged, and the rows read so far are returned.
   */
  public ArrayList<RetrAutoEntParamsBean> getParamsForInterims(Connection conn, int pfvIdOrSchId, String interimParamsSql, String entNameParam) {

    PreparedStatement pstmtInterimParams = null;
    ResultSet rs = null;
    ArrayList<RetrAutoEntParamsBean> paramsList = new ArrayList<RetrAutoEntParamsBean>();

    try {
      pstmtInterimParams = conn.prepareStatement(interimParamsSql);
      pstmtInterimParams.setInt(1, pfvIdOrSchId);
      pstmtInterimParams.setString(2, entNameParam);
      rs = pstmtInterimParams.executeQuery();
      while (rs.next()) {
        RetrAutoEntParamsBean retrParamsBean = new RetrAutoEntParamsBean();
        retrParamsBean.setEntityId(rs.getInt("ENTITY_ID"));
        retrParamsBean.setMetaAppId(rs.getInt("META_APPLICATION_ID"));
        retrParamsBean.setMetaAppName(rs.getString("META_APPLICATION_NAME"));
        paramsList.add(retrParamsBean);
      }
    } catch (Exception e) {
      logger.info("Unable to retrieve data in getParamsForInterims() : " + e.getMessage());
      e.printStackTrace();
    } finally {
      try {
        if (null != rs) {
          rs.close();
        }
        if (null != pstmtInterimParams) {
          pstmtInterimParams.close();
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }
    }

    return paramsList;
  }

  /**
   * Reads only ENTITY_ID and INTERIM_ID rows for the bound id and name pattern. tabList and
   * numberTbls are accepted but not read here.
   */
  public ArrayList<RetrAutoEntParamsBean> getParamsForEntityTables(Connection conn, ArrayList<RetrAutoEntParamsBean> tabList, int numberTbls, int pfvOrSchId, String interimParamsSql,
      String entNameParam) {

    PreparedStatement pstmtEntTblParams = null;
    ResultSet rs = null;
    ArrayList<RetrAutoEntParamsBean> retrEntIntBeanList = new ArrayList<RetrAutoEntParamsBean>();

    try {
      pstmtEntTblParams = conn.prepareStatement(interimParamsSql);
      pstmtEntTblParams.setInt(1, pfvOrSchId);
      pstmtEntTblParams.setString(2, entNameParam);
      rs = pstmtEntTblParams.executeQuery();
      while (rs.next()) {
        RetrAutoEntParamsBean retrEntIntBean = new RetrAutoEntParamsBean();
        retrEntIntBean.setEntityId(rs.getInt("ENTITY_ID"));
        retrEntIntBean.setInterimId(rs.getInt("INTERIM_ID"));
        retrEntIntBeanList.add(retrEntIntBean);
      }

    } catch (Exception e) {
      logger.info("Unable to retrieve data in getParamsForEntityTables() : " + e.getMessage());
      e.printStackTrace();
    } finally {
      try {
        if (null != rs) {
          rs.close();
        }
        if (null != pstmtEntTblParams) {
          pstmtEntTblParams.close();
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }
    }
    return retrEntIntBeanList;
  }

  /**
   * Assigns tables to entity rows by position: table i goes to pList row i / numberOfTbls.
   * numberOfTbls must not be zero once there are two or more tables, because i % 0 throws
   * ArithmeticException.
   */
  public ArrayList<RetrAutoEntParamsBean> processParamList(ArrayList<RetrAutoEntParamsBean> pList, ArrayList<RetrAutoEntParamsBean> tabList, int numberOfTbls) {
    ArrayList<RetrAutoEntParamsBean> retrEntIntBeanFinalList = new ArrayList<RetrAutoEntParamsBean>();
    RetrAutoEntParamsBean rpBean;

    int count = 0;
    for (int i = 0; i < tabList.size(); i++) {
      rpBean = new RetrAutoEntParamsBean();
      rpBean.setMetaTableId(tabList.get(i).getMetaTableId());

      // Move on to the next entity after every numberOfTbls tables
      if (i != 0 && (i % numberOfTbls) == 0) {
        count = count + 1;
      }
      // A table whose group index has no pList row is left out of the result.
      if (pList.size() > count) {
        rpBean.setEntityId(pList.get(count).getEntityId());
        rpBean.setInterimId(pList.get(count).getInterimId());
        rpBean.setMetaTableType(pList.get(count).getMetaTableType());
        retrEntIntBeanFinalList.add(rpBean);
      }
    }
    return retrEntIntBeanFinalList;
  }

  @Override
  public HashMap<String, Integer> getMetaApplicationDetails(Connection conn, int pfvId) {
    HashMap<String, Integer> metaTableMap = new HashMap<String, Integer>();
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String metaAppSql = "SELECT  META_APPLICATION_NAME ,META_APPLICATION_ID FROM AM_META_APPLICATIONS" + " WHERE PRODUCT_FAMILY_VERSION_ID = ?";
    try {
      pstmt = conn.prepareStatement(metaAppSql);
      pstmt.setInt(1, pfvId);
      rs = pstmt.executeQuery();
      while (rs.next()) {
        // If two rows share a name, the later one overwrites the earlier id.
        metaTableMap.put(rs.getString("META_APPLICATION_NAME"), rs.getInt("META_APPLICATION_ID"));

      }
    } catch (Exception se) {
      logger.info("Unable to retrieve data from AM_META_TABLES table in getSchemas() : " + se.getMessage());
      se.printStackTrace();
    } finally {
      try {
        if (null != rs) {
          rs.close();
        }
        if (null != pstmt) {
          pstmt.close();
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }
    }
    return metaTableMap;
  }

  @Override
  public int getSAPMetaTableTypeCount(Connection conn, int pfvId) {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    int count = 0;
    // The schemas are joined to the applications only through the product family version. Each
    // matching table is therefore counted once per application of that version: 2 applications and
    // 5 tables of types M, E, B or H give 10.
    String sapTableTypeSql = "SELECT count(*) as COUNT FROM  AM_META_APPLICATIONS AM, AM_META_SCHEMAS SC,"
        + "AM_META_TABLES MT  WHERE AM.PRODUCT_FAMILY_VERSION_ID  = SC.PRODUCT_FAMILY_VERSION_ID "
        + " AND SC.META_SCHEMA_ID = MT.META_SCHEMA_ID AND AM.PRODUCT_FAMILY_VERSION_ID = ? "
        + "AND MT.TABLE_TYPE_CODE IN ('M','E','B','H') ";
    try {
      pstmt = conn.prepareStatement(sapTableTypeSql);
      pstmt.setInt(1, pfvId);
      rs = pstmt.executeQuery();
      if (rs.next()) {
        count = rs.getInt("COUNT");
      }
    } catch (Exception se) {
      logger.info("Unable to retrieve data from AM_META_TABLES table in getSchemas() : " + se.getMessage());
      se.printStackTrace();
    } finally {
      try {
        if (null != rs) {
          rs.close();
        }
        if (null != pstmt) {
          pstmt.close();
        }
      } catch (SQLException se) {
        se.printStackTrace();
      }
    }
    return count;
  }

  /**
   * Builds the executable string used for step 100 in ADK mode. It wraps tableName as both
   * SAPTABNAME and ILMTABNAME, along with a fixed program name and date format, in parentheses
   * after the class URI.
   */
  public String getADKTypeParamsForSAP(String tableName) {
    final StringBuffer buff = new StringBuffer("java://com.vallaza.archive.dao.impl.ArchiveSapArchivedTable");
    buff.append("(");
    buff.append("SAPTABNAME=");
    buff.append(tableName);
    buff.append(",");
    buff.append("ILMTABNAME=");
    buff.append(tableName);
    buff.append(",");
    buff.append("ABAP_PRG_NAME=ZINFA_COPY_ADK_FILES_TO_BCP");
    buff.append(",");
    buff.append("DTFORMAT=");
    buff.append("yyyy-MM-dd-HH.mm.ss");
    buff.append(")");

    return buff.toString();
  }

  /**
   * Works like getADKTypeParamsForSAP but uses a different class URI and program name, and adds no
   * date format.
   */
  public String getHRTypeParamsForSAP(String tableName) {
    final StringBuffer buff = new StringBuffer("java://com.vallaza.archive.dao.impl.ArchiveSapLogicalTable");
    buff.append("(");
    buff.append("SAPTABNAME=");
    buff.append(tableName);
    buff.append(",");
    buff.append("ILMTABNAME=");
    buff.append(tableName);
    buff.append(",");
    buff.append("ABAP_PRG_NAME=ZINFA_CREATE_BCP_FILES_MAIN");
    buff.append(")");

    return buff.toString();
  }

  @Override
  public String getHomePlatformNameGivenId() throws Exception {
    List<String> retVal = amJdbcTemplate.query("ARCHIVE#RETIRE#GET#PLATFORM#NAME", homePlatformId, new Object[] { Integer.valueOf(homePlatformId) }, new RowMapper() {
      public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
        return rs.getString(1);
      }
    });
    String returnValue = null;
    if (retVal.size() >= 1) {
      returnValue = retVal.get(0);
    }
    return returnValue;
  }
}

/*
 * Copies entity metadata from one product family version to another by running a fixed sequence of
 * platform-specific SQL statements on the caller's connection. Each statement is looked up by key
 * from the JDBC template, and its version-id and prefix placeholders are substituted first.
 * copyEntity first asks whether the target version uses multiple schemas, which picks one of two
 * parallel statement lists. After the copy it renames entities, then runs validation queries on
 * pooled connections. Those queries return qualified names, split into two groups by a "-1"
 * marker, and reference-table names are appended to the shared refTables list. homePlatformId and
 * amJdbcTemplate must be set before copyEntity runs, since statement lookup uses both.
 */
package com.vallaza.dao.impl;

import com.vallaza.aop.AMEngineLogAdvice;
import com.vallaza.dao.CopyEntityDAO;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CopyEntityDAOImpl implements CopyEntityDAO {
	public static final String GET_META_SCHEMA_FOR_PFV = "PLAT#PFV#HAS_MULTI_SCHEMA#GET";
	private static final String COPY_ENTITY_MOVE_ENTITY = "COPY#ENTITY#MOVE#ENTITY";
	private static final String COPY_ENTITY_MOVE_ENTITY_S = "COPY#ENTITY#MOVE#ENTITY#S";
	private static final String COPY_ENTITY_MOVE_ENTITY_TABLE = "COPY#ENTITY#MOVE#ENTITY#TABLE";
	private static final String COPY_ENTITY_MOVE_ENTITY_TABLE_S = "COPY#ENTITY#MOVE#ENTITY#TABLE#S";
	private static final String COPY_ENTITY_MOVE_ENTITY_REFTABLE = "COPY#ENTITY#MOVE#ENTITY#REFTABLE";
	private static final String COPY_ENTITY_MOVE_ENTITY_REFTABLE_S = "COPY#ENTITY#MOVE#ENTITY#REFTABLE#S";
	private static final String COPY_ENTITY_MOVE_CONSTRAINT = "COPY#ENTITY#MOVE#CONSTRAINTS";
	private static final String COPY_ENTITY_MOVE_CONSTRAINT_S = "COPY#ENTITY#MOVE#CONSTRAINTS#S";
	private static final String COPY_ENTITY_MOVE_CONCOLS = "COPY#ENTITY#MOVE#CONCOLS";
	private static final String COPY_ENTITY_MOVE_CONCOLS_S = "COPY#ENTITY#MOVE#CONCOLS#S";
	private static final String COPY_ENTITY_MOVE_ENTITY_CONSTRAINTS = "COPY#ENTITY#MOVE#ENTITY#CONSTRAINTS";
	private static final String COPY_ENTITY_MOVE_ENTITY_CONSTRAINTS_S = "COPY#ENTITY#MOVE#ENTITY#CONSTRAINTS#S";
	private static final String COPY_ENTITY_VALIDATION = "COPY#ENTITY#VALIDATION";
	private static final String COPY_ENTITY_VALIDATE_REFTABLE = "COPY#ENTITY#VALIDATE#REFTABLE";
	private static final String COPY_ENTITY_UPDATE_RCON = "COPY#ENTITY#UPDATE#RCON";
	private static final String COPY_ENTITY_UPDATE_ENTITYNAME = "COPY#ENTITY#UPDATE#ENTITYNAME";
	private final static String COPY_ENTITY_VALIDATION_ENT = "copy#entity#validation#ent".toUpperCase();
	private final static String FROM_PFV_ID = "#fromPFVId";
	private final static String TO_PFV_ID = "#toPFVId";
	private final static String ENT_PREFIX = "#entPrefix";
	
	/**
	 * Multi-schema statements, executed in exactly this order after the entity statement;
	 * COPY_ENTITY_UPDATE_RCON is the same key in both arrays.
	 */
	private final static String QRY_IN_ORDER [] = { 
			COPY_ENTITY_MOVE_ENTITY_TABLE,
			COPY_ENTITY_MOVE_ENTITY_REFTABLE,
			COPY_ENTITY_MOVE_CONSTRAINT,
			COPY_ENTITY_UPDATE_RCON,
			COPY_ENTITY_MOVE_CONCOLS,
			COPY_ENTITY_MOVE_ENTITY_CONSTRAINTS};
	
	/**
	 * Single-schema counterparts, position by position, of QRY_IN_ORDER; selected when the schema
	 * flag is anything other than "Y".
	 */
	private final static String QRY_IN_ORDER_SINGLE_SCHEMA [] = { 
			COPY_ENTITY_MOVE_ENTITY_TABLE_S,
			COPY_ENTITY_MOVE_ENTITY_REFTABLE_S,
			COPY_ENTITY_MOVE_CONSTRAINT_S,
			COPY_ENTITY_UPDATE_RCON,
			COPY_ENTITY_MOVE_CONCOLS_S,
			COPY_ENTITY_MOVE_ENTITY_CONSTRAINTS_S};

	private int homePlatformId;

	public static final Log logger = LogFactory.getLog(CopyEntityDAOImpl.class);
	public AMJdbcTemplate amJdbcTemplate;

	/**
	 * Public and never cleared here, so each copyEntity call appends its reference tables after
	 * those of earlier calls on the same instance.
	 */
	public List<String> refTables = new ArrayList<String>();

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	private com.vallaza.aop.AMEngineLogAdvice advice;

	public AMEngineLogAdvice getAdvice() {
		return advice;
	}

	@Override
	public void setAdvice(AMEngineLogAdvice advice) {
		this.advice = advice;
	}
	
	@Override
	public List<String> copyEntity(long fromPfvId, long toPfvId, Connection conn, String prefix) throws Exception {
		List<String> res = new ArrayList<String>();
		String HAS_MULTIPLE_SCHEMA = null;

		// Check whether the target version uses multiple schemas
		AMJdbcTemplate amJdbcTemplate = (AMJdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		// Only a value that trims to "Y" selects the multi-schema statements; any other string,
		// such as "N" or "y", selects the single-schema ones.
		HAS_MULTIPLE_SCHEMA = (String) amJdbcTemplate.queryForObject(GET_META_SCHEMA_FOR_PFV, getHomePlatformId(), new Object[] {toPfvId}, String.class);

		// Read before any copy statement runs, so it is the smallest ENTITY_ID present beforehand;
		// the rename step below uses it as an upper bound.
		long lastEntityId=getLastEntityId(conn);
		String eQry = "";
		if ( HAS_MULTIPLE_SCHEMA.trim().equals("Y") ) {
			eQry = getStatementForHome(COPY_ENTITY_MOVE_ENTITY);
		} else {
			eQry = getStatementForHome(COPY_ENTITY_MOVE_ENTITY_S);
		}
		eQry = replaceIds(eQry, fromPfvId, toPfvId, prefix);
		executeQuery(eQry, conn);

		if ( HAS_MULTIPLE_SCHEMA.trim().equals("Y") ) {

			for (String qId : QRY_IN_ORDER) {
				String qry = "";
				// The constraint-columns statement is stored under two keys, the base key and the
				// same key plus "#2", and the parts are joined before placeholders are replaced,
				// so a placeholder may sit in either part.
				if ( qId.equalsIgnoreCase(COPY_ENTITY_MOVE_CONCOLS) ) {
					String q1 = getStatementForHome(qId);
					System.out.println("Join Query q1:" + q1);
					String q2 = getStatementForHome(COPY_ENTITY_MOVE_CONCOLS + "#2");
					System.out.println("Join Query q2:" + q2);
					String query = q1 + q2;
					System.out.println("Join Query:" + query);
					qry = replaceIds(query, fromPfvId, toPfvId, prefix);
				} else {
					qry = getStatementForHome(qId);
					qry = replaceIds(qry, fromPfvId, toPfvId, prefix);
				}
				executeQuery(qry, conn);
			}

		}else {
			
			for (String qId : QRY_IN_ORDER_SINGLE_SCHEMA) {
				String qry = "";
				if ( qId.equalsIgnoreCase(COPY_ENTITY_MOVE_CONCOLS_S) ) {
					String q1 = getStatementForHome(qId);
					System.out.println("Join Query q1:" + q1);
					String q2 = getStatementForHome(COPY_ENTITY_MOVE_CONCOLS_S + "#2");
					System.out.println("Join Query q2:" + q2);
					String query = q1 + q2;
					System.out.println("Join Query:" + query);
					qry = replaceIds(query, fromPfvId, toPfvId, prefix);
				} else {
					qry = getStatementForHome(qId);
					qry = replaceIds(qry, fromPfvId, toPfvId, prefix);
				}
				executeQuery(qry, conn);
			}
		}
		String qry = getStatementForHome(COPY_ENTITY_UPDATE_ENTITYNAME);
		qry 	   = replaceIds(qry, fromPfvId, toPfvId, prefix);
		// Limits the rename to entities whose id is below the minimum recorded before copying;
		// with a recorded minimum of 100, only ids up to 99 match.
		qry 	   = qry+" AND E.ENTITY_ID <"+lastEntityId;
		executeQuery(qry, conn);
		qry = getStatementForHome(COPY_ENTITY_VALIDATION_ENT);
		qry = replaceIds(qry,fromPfvId, toPfvId, prefix);
		logger.info("[Query]" + qry);
		PreparedStatement ps = null;
		String tab = null;
		ResultSet rs = null;
		try {
			// Uses a connection from the template's data source, not the caller's conn; closing the
			// statement's connection in finally gives it back to the pool.
			Connection vc = this.amJdbcTemplate.getDataSource().getConnection();
			try { ps = vc.prepareStatement(qry); } catch (SQLException ex) { vc.close(); throw ex; }
			rs = ps.executeQuery();
			while (rs.next()) {
				// Each entry is the second column, a dot, then the first column; row values "A"
				// and "B" give "B.A".
				tab = rs.getString(2) + "." + rs.getString(1);
				res.add(tab);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.getConnection().close();
			}
		}

		// Marker between the entity-validation rows above and the general validation rows below,
		// so callers can split the list at "-1".
		res.add("-1");
		qry = getStatementForHome(COPY_ENTITY_VALIDATION);
		qry = replaceIds(qry,fromPfvId, toPfvId, prefix);
		logger.info("[Query]" + qry);
		try {
			Connection vc = this.amJdbcTemplate.getDataSource().getConnection();
			try { ps = vc.prepareStatement(qry); } catch (SQLException ex) { vc.close(); throw ex; }
			rs = ps.executeQuery();
			while (rs.next()) {
				tab = rs.getString(2) + "." + rs.getString(1);
				res.add(tab);
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.getConnection().close();
			}
		}

		qry = getStatementForHome(COPY_ENTITY_VALIDATE_REFTABLE);
		qry = replaceIds(qry,fromPfvId, toPfvId, prefix);
		logger.info("[Query]" + qry);
		try {
			Connection vc = this.amJdbcTemplate.getDataSource().getConnection();
			try { ps = vc.prepareStatement(qry); } catch (SQLException ex) { vc.close(); throw ex; }
			rs = ps.executeQuery();
			while (rs.next()) {
				// Only the first column is kept here, unqualified, unlike the dotted names added
				// to res.
				refTables.add(rs.getString(1));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.getConnection().close();
			}
		}

		return res;
	}

	/**
	 * Returns -1 only when the query fails (the exception is printed, not thrown) or returns no
	 * row; on an empty table MIN yields SQL NULL, which getInt reads as 0.
	 */
	private long getLastEntityId(Connection conn) throws SQLException{
		long entityId=-1;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			ps=conn.prepareStatement("SELECT MIN(ENTITY_ID) from XA_ENTITIES");
			rs=ps.executeQuery();
			if(rs.next())
				entityId = rs.getInt(1);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if(ps!=null)
				ps.close();
			if(rs!=null)
				rs.close();
		}
		return entityId;
	}

	/**
	 * String.replace substitutes every occurrence of each placeholder. The prefix gains a trailing
	 * underscore and has single quotes doubled, so "AB" becomes "AB_" and "O'K" becomes "O''K_"; a
	 * null prefix becomes "null_" through concatenation.
	 */
	private String replaceIds(String qry, long fromPfvId, long toPfvId, String prefix) {
		qry = qry.replace(FROM_PFV_ID, fromPfvId + "");
		qry = qry.replace(TO_PFV_ID, toPfvId + "");
		qry = qry.replace(ENT_PREFIX, quoteLiteralText(prefix + "_"));
		return qry;
	}

	/**
	 * Escapes only by doubling single quotes and adds no surrounding quotes, so the stored
	 * statement must place #entPrefix inside its own quoted literal.
	 */
	private static String quoteLiteralText(String value) {
		return value.replace("'", "''");
	}
	
	/**
	 * Resolves a statement key to SQL text for the platform held in homePlatformId.
	 */
	public String getStatementForHome(String statement) {
		return amJdbcTemplate.getStatement(statement, homePlatformId);
	}

	
	/**
	 * Runs one update on the caller's connection and closes only the statement, leaving commit,
	 * rollback and the connection itself to the caller. It returns the affected row count and logs
	 * elapsed milliseconds; failures are printed and then rethrown.
	 */
	public int executeQuery(String qry, Connection globalConn) throws SQLException {

		logger.info("[Query]" + qry);
		int records = 0;
		long s = System.currentTimeMillis();
		PreparedStatement ps = null;
		try {

			ps = globalConn.prepareStatement(qry);
			records = ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
		long e = System.currentTimeMillis();
		logger.info("!!! Execution Completed in " + (e - s) + " millis ");
		return records;
	}
	
	/**
	 * Returns "" without querying when connection is null; otherwise the first matching row gives
	 * "family(version)", such as "Core(2.1)", and no match leaves "".
	 */
	public String getPFVName(long pfvId, Connection connection) throws SQLException{
		String pfvName = "";
		if ((connection==null)||(connection.equals("")))
			return pfvName;
		
		Statement stmt = connection.createStatement();	
		try {
		ResultSet rs = stmt.executeQuery("SELECT APF.PRODUCT_FAMILY_NAME,APFV.PRODUCT_FAMILY_VERSION_NAME FROM AM_PRODUCT_FAMILY APF, AM_PRODUCT_FAMILY_VERSIONS APFV WHERE APF.PRODUCT_FAMILY_ID=APFV.PRODUCT_FAMILY_ID AND APFV.PRODUCT_FAMILY_VERSION_ID=" + pfvId);
		if (rs.next())
		{
			pfvName = rs.getString(1) + "(" + rs.getString(2) + ")";
		}
		rs.close();
		} finally {
			stmt.close();
		}
		
		return pfvName;
	}	
}

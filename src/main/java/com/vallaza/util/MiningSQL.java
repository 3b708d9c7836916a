/*
 * Holds SQL text as string constants for reading table lists, key and constraint columns, and
 * child tables from the catalogs of several databases. Each value is meant to be run with its ?
 * placeholders bound in the order they appear, and several queries take the same value more than
 * once. Most constraint queries alias their result columns to a shared set of names, such as
 * OWNER, TABLE_NAME, CONSTRAINT_NAME, CONSTRAINT_TYPE and R_TABLE_NAME. There is no state beyond
 * the strings and no call order between them.
 */
package com.vallaza.util;

/**
 * The class has no methods and no instance state, so every query is read straight from the static
 * fields.
 */
public class MiningSQL
{
    //oracle
    public static String ORACLE_ARE_THERE_CONSTRAINTS_SQL = "select count(*) from all_constraints where constraint_type not in ('C') and owner = ?";
    /**
     * Takes one parameter, the owning schema, and returns one table_name row per table in it.
     */
    public static String ORACLE_TABLES_SQL = "select a.table_name from all_tables a where owner = ?";
    /**
     * Bind the same owner to both placeholders. View names come back under the table_name heading
     * because a UNION takes its column names from its first branch. UNION ALL keeps every row from
     * both branches and does no duplicate check.
     */
    public static String ORACLE_TABLES_AND_VIEWS_SQL = " select a.table_name from all_tables a where owner = ? "
            + " union all select a.view_name from all_views a where owner = ? ";

    /**
     * Takes six parameters in three (owner, table) pairs, one pair per branch. LIKE allows
     * patterns, so binding ('HR','%') to each pair reads every table in HR. The first branch
     * returns P, U and C constraints with one row per column. The second returns R constraints and
     * finds the referenced table with a scalar subquery on the P or U constraint named by r_owner
     * and r_constraint_name. The third returns O and V constraints with no columns. Typed nulls
     * such as to_char(null) keep the branch column types compatible. The ORDER BY groups each
     * constraint's columns together in position order.
     */
    public static String ORACLE_CONSTRNT_SQL = "select a.owner, a.table_name, a.constraint_name, a.constraint_type,"
            + "b.column_name, b.position, a.r_owner," + "a.r_constraint_name, a.status, to_char(null)  r_table_name,"
            + " to_char(null)   r_column_name " + "from ALL_CONSTRAINTS a, ALL_CONS_COLUMNS b "
            + "where a.owner like  ? " + "and a.table_name like ? " + "and a.owner = b.owner "
            + "and a.constraint_name = b.constraint_name "
            + "and a.constraint_type in ('P','U','C') " + "union all " + "select a.owner, a.table_name, "
            + "a.constraint_name, a.constraint_type," + "b.column_name, b.position, " + "a.r_owner, "
            + "a.r_constraint_name, " + "a.status, "
            + "(select c.table_name from ALL_CONSTRAINTS c  where c.owner = a.r_owner "
            + "and c.constraint_name = a.r_constraint_name "
            + "and c.constraint_type IN ( 'P','U' ))  r_table_name, "
            + "b.column_name   r_column_name " + "from ALL_CONSTRAINTS a, ALL_CONS_COLUMNS b "
            + "where a.owner like ? " + "and a.table_name like ? " + "and a.owner = b.owner "
            + "and a.constraint_name = b.constraint_name " + "and a.constraint_type = 'R' " + "union all "
            + "select a.owner, a.table_name, " + "a.constraint_name, a.constraint_type, "
            + "to_char(null) column_name, to_number(null) position,"
            + " a.r_owner, a.r_constraint_name, " + "a.status, to_char(null)  r_table_name, "
            + "to_char(null)  r_column_name " + "from ALL_CONSTRAINTS a "
            + "where a.owner like ? and a.table_name like ?  " + "and a.constraint_type in ('O','V')"
            + "order by owner, table_name, constraint_name, position";

    //db2 (v8)
    public static String DB2_8_CONSTRNT_SQL = "select A.TABSCHEMA as OWNER, A.TABNAME as TABLE_NAME, "
            + "B.CONSTNAME as CONSTRAINT_NAME, B.TYPE as CONSTRAINT_TYPE, " + "COL.COLNAME AS COLUMN_NAME, "
            + "COL.COLSEQ as POSITION, A.REFTABSCHEMA as R_OWNER, "
            + "A.REFKEYNAME as R_CONSTRAINT_NAME, A.REFTABNAME as R_TABLE_NAME, "
            + "COL.COLNAME as R_COLUMN_NAME, B.ENFORCED as STATUS "
            + "from SYSCAT.REFERENCES A, SYSCAT.TABCONST B, SYSCAT.KEYCOLUSE COL "
            + "where B.CONSTNAME = COL.CONSTNAME " + "and A.TABSCHEMA = ? " + "and B.TABNAME = ? "
            + "and B.TABNAME = A.TABNAME " + "and B.CONSTNAME = A.CONSTNAME " + "and B.TYPE = 'F' " + "union all "
            + "select B.TABSCHEMA as OWNER, B.TABNAME as TABLE_NAME, "
            + "B.CONSTNAME as CONSTRAINT_NAME, B.TYPE as CONSTRAINT_TYPE, "
            + "COL.COLNAME AS COLUMN_NAME, COL.COLSEQ as POSITION, "
            + " ' ' as R_OWNER, ' ' as R_CONSTRAINT_NAME, ' ' as R_TABLE_NAME, "
            + "' ' as R_COLUMN_NAME, B.ENFORCED as STATUS " + "from SYSCAT.TABCONST B, SYSCAT.KEYCOLUSE COL "
            + "where B.CONSTNAME = COL.CONSTNAME " + "and B.TABSCHEMA = ? " + "and B.TABNAME = ? "
            + "and B.TYPE in ('P','U')";

    //db2 (v7)
    public static String DB2_7_CONSTRNT_SQL = "select A.creator as OWNER, A.TBNAME as TABLE_NAME, "
            + "B.CONSTNAME as CONSTRAINT_NAME, B.TYPE as CONSTRAINT_TYPE, " + "COL.COLNAME as COLUMN_NAME, "
            + "COL.COLSEQ as POSITION, A.REFTBCREATOR as R_OWNER, "
            + "A.RELNAME as R_CONSTRAINT_NAME, A.REFTBNAME as R_TABLE_NAME, "
            + "COL.COLNAME as R_COLUMN_NAME, 'Y' as STATUS "
            + "from SYSIBM.SYSRELS A, SYSIBM.SYSTABCONST B, SYSIBM.SYSKEYCOLUSE COL "
            + "where B.CONSTNAME = COL.CONSTNAME " + "and A.creator = ? " + "and B.TBNAME = ? "
            + "and B.TBNAME = A.TBNAME " + "and B.CONSTNAME = A.RELNAME " + "and B.TYPE = 'F' " + "union all "
            + "select B.creator as OWNER, B.TBNAME as TABLE_NAME, "
            + "B.CONSTNAME as CONSTRAINT_NAME, B.TYPE as CONSTRAINT_TYPE, "
            + "COL.COLNAME as COLUMN_NAME, COL.COLSEQ as POSITION, "
            + " ' ' as R_OWNER, ' ' as R_CONSTRAINT_NAME, ' ' as R_TABLE_NAME, "
            + "' ' as R_COLUMN_NAME, 'Y' as STATUS " + "from SYSIBM.SYSTABCONST B, SYSIBM.sysKEYCOLUSE COL "
            + "where B.CONSTNAME = COL.CONSTNAME " + "and B.CREATOR = ? " + "and B.TBNAME = ?";

    //sqlserver
    public static String SQLSERVER_CONSTRNT_SQL = "select distinct c.TABLE_CATALOG as 'OWNER', "
            + "c.TABLE_NAME, c.CONSTRAINT_NAME, "
            + "'CONSTRAINT_TYPE'= CASE obj.xtype WHEN 'PK' THEN 'P' WHEN 'UQ' THEN 'U' "
            + " WHEN 'F'  THEN 'R' WHEN 'C'  THEN 'C' WHEN 'D'  THEN 'D'  END, "
            + "c.COLUMN_NAME, kc.ORDINAL_POSITION as 'POSITION', rc.CONSTRAINT_CATALOG as 'R_OWNER', "
            + "rc.UNIQUE_CONSTRAINT_NAME as 'R_CONSTRAINT_NAME','Y' as 'STATUS', "
            + "tc.TABLE_NAME as 'R_TABLE_NAME', " + "col.name AS 'R_COLUMN_NAME'  "
            + "from INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE as c, " + "dbo.sysobjects obj, "
            + "INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc," + "INFORMATION_SCHEMA.COLUMNS sc, "
            + "INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc, " + "dbo.syscolumns col, "
            + "INFORMATION_SCHEMA.KEY_COLUMN_USAGE kc " + "where c.TABLE_CATALOG = ? " + "and c.TABLE_NAME = ? "
            + "and c.CONSTRAINT_NAME = obj.name " + "and sc.COLUMN_NAME = c.COLUMN_NAME "
            + "and sc.TABLE_NAME = c.TABLE_NAME " + "and rc.CONSTRAINT_NAME = c.CONSTRAINT_NAME "
            + "and rc.UNIQUE_CONSTRAINT_NAME = tc.CONSTRAINT_NAME "
            + "and col.id = obj.parent_obj " + "and col.colorder = sc.ORDINAL_POSITION "
            + "and kc.CONSTRAINT_NAME = c.CONSTRAINT_NAME "
            + "and kc.TABLE_NAME = c.TABLE_NAME " + "and kc.COLUMN_NAME = c.COLUMN_NAME "
            + " union " + "select distinct c.TABLE_CATALOG as 'OWNER', c.TABLE_NAME, "
            + "c.CONSTRAINT_NAME, 'CONSTRAINT_TYPE'= CASE obj.xtype WHEN 'PK' THEN 'P' "
            + "WHEN 'UQ' THEN 'U' WHEN 'F'  THEN 'R' WHEN 'C'  THEN 'C' WHEN 'D'  THEN 'D' END, "
            + "c.COLUMN_NAME, null as 'POSITION'," + "null as 'R_OWNER',  "
            + "null as 'R_CONSTRAINT_NAME', 'Y' as 'STATUS', " + "null as 'R_TABLE_NAME',  "
            + "null AS 'R_COLUMN_NAME' " + "from INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE as c, "
            + "dbo.sysobjects obj, " + "INFORMATION_SCHEMA.COLUMNS sc "
            + "where c.TABLE_CATALOG = ? and c.TABLE_NAME = ? "
            + "and c.CONSTRAINT_NAME = obj.name " + "and sc.COLUMN_NAME = c.COLUMN_NAME "
            + "and sc.TABLE_NAME = c.TABLE_NAME " + "and obj.xtype not in ('F','PK','UQ') " + "  union "
            + "select distinct c.TABLE_CATALOG as 'OWNER', c.TABLE_NAME, "
            + "c.CONSTRAINT_NAME, 'CONSTRAINT_TYPE'= CASE obj.xtype WHEN 'PK' THEN 'P' "
            + "WHEN 'UQ' THEN 'U' WHEN 'F'  THEN 'R' WHEN 'C'  THEN 'C' WHEN 'D'  THEN 'D' END, "
            + "c.COLUMN_NAME, kc.ORDINAL_POSITION as 'POSITION',"
            + "null as 'R_OWNER',  null as 'R_CONSTRAINT_NAME', 'Y' as 'STATUS', "
            + "null as 'R_TABLE_NAME',  null AS 'R_COLUMN_NAME' "
            + "from INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE as c, dbo.sysobjects obj, "
            + "INFORMATION_SCHEMA.COLUMNS sc, INFORMATION_SCHEMA.KEY_COLUMN_USAGE kc "
            + "where c.TABLE_CATALOG = ? and c.TABLE_NAME = ? "
            + "and c.CONSTRAINT_NAME = obj.name "
            + "and sc.COLUMN_NAME = c.COLUMN_NAME and sc.TABLE_NAME = c.TABLE_NAME "
            + "and obj.xtype in ('PK','UQ') "
            + "and kc.CONSTRAINT_NAME = c.CONSTRAINT_NAME and kc.TABLE_NAME = c.TABLE_NAME "
            + "and kc.COLUMN_NAME = c.COLUMN_NAME "
            + "order by c.CONSTRAINT_NAME, POSITION";

    //mysql
    public static String MYSQL_CONSTRNT_SQL = "select a.table_schema as OWNER, a.table_name as TABLE_NAME,"
            + " a.constraint_name AS CONSTRAINT_NAME, a.constraint_type as CONSTRAINT_TYPE,"
            + " b.column_name as COLUMN_NAME, b.ordinal_position as POSITION,"
            + " b.referenced_table_schema as R_OWNER, b.referenced_table_name as R_TABLE_NAME,"
            + " b.referenced_column_name AS R_COLUMN_NAME"
            + " from information_schema.table_constraints a, information_schema.key_column_usage b"
            + " where a.table_schema = ?"
            + " and a.table_name = ?"
            + " and a.table_schema = b.table_schema"
            + " and a.table_name = b.table_name"
            + " and a.constraint_name = b.constraint_name";

    /**
     * Takes no parameters. It lists each distinct OBJECTOWNERID in PSRECDEFN once and leaves out
     * the single-space value.
     */
    public static final String PS_SCHEMA_QUERY = "SELECT DISTINCT OBJECTOWNERID "
            + "FROM PSRECDEFN "
            + "WHERE OBJECTOWNERID <> ' '";

    /**
     * Uses || concatenation and one OBJECTOWNERID parameter. For example, RECNAME 'JOB' yields
     * TNAME 'PS_JOB'. It does not filter on RECTYPE and does not check that the table exists.
     */
    public static final String PS_TABLE_QUERY_OLD = "SELECT 'PS_'||A.RECNAME TNAME "
            + "FROM PSRECDEFN A WHERE A.OBJECTOWNERID = ? ";

    /**
     * Takes three parameters: the OBJECTOWNERID twice, then the Oracle schema owner. The first
     * branch builds the name as 'PS_' || RECNAME when SQLTABLENAME is null or blank; COALESCE maps
     * null to ' ' so both cases match. The second branch uses SQLTABLENAME as it is. Both branches
     * keep only RECTYPE 0. UNION drops duplicate names, and EXISTS keeps only names that appear in
     * ALL_TABLES for that owner. For example, RECNAME 'JOB' with a null SQLTABLENAME yields PS_JOB
     * only if the owner has a PS_JOB table.
     */
    public static final String PS_TABLE_QUERY_ORACLE = " SELECT TNAME  "
            + "FROM  ( SELECT 'PS_' || A.RECNAME AS TNAME "
            + "FROM PSRECDEFN A WHERE A.RECTYPE = 0 "
            + "AND A.OBJECTOWNERID = ?  "
            + "AND COALESCE(A.SQLTABLENAME,' ') = ' ' "
            + "UNION  SELECT SQLTABLENAME TNAME "
            + "FROM PSRECDEFN A WHERE A.RECTYPE = 0 "
            + "AND A.OBJECTOWNERID = ?  "
            + "AND COALESCE(A.SQLTABLENAME,' ') <> ' ' ) "
            + "  WHERE  EXISTS (SELECT 1 FROM ALL_TABLES WHERE TABLE_NAME = TNAME AND OWNER = ?)";

    /**
     * Uses the same logic as the Oracle variant, but builds the name with + and needs the
     * PS_REC_DEFINITIONS alias because SQL Server requires a name on a derived table. It takes
     * only two parameters, both the OBJECTOWNERID. The EXISTS test checks
     * INFORMATION_SCHEMA.TABLES by table name alone, in any schema.
     */
    public static final String PS_TABLE_QUERY_SQLSERVER = " SELECT TNAME  "
            + "FROM  ( SELECT 'PS_' + A.RECNAME AS TNAME "
            + "FROM PSRECDEFN A WHERE A.RECTYPE = 0 "
            + "AND A.OBJECTOWNERID = ?  "
            + "AND COALESCE(A.SQLTABLENAME,' ') = ' ' UNION  "
            + "SELECT SQLTABLENAME TNAME "
            + "FROM PSRECDEFN A WHERE A.RECTYPE = 0 AND  A.OBJECTOWNERID = ? "
            + " AND COALESCE(A.SQLTABLENAME,' ') <> ' ' ) AS PS_REC_DEFINITIONS "
            + "WHERE EXISTS (SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = TNAME)";

    /**
     * Takes the parent table name first, then its owner. It returns foreign keys (type R) whose
     * r_constraint_name equals the name of that table's primary key. Tables that reference only a
     * unique key of the parent are not returned, because the inner query keeps only type P.
     */
    public static final String ORACLE_CHILD_TABLE_SQL = "SELECT TABLE_NAME, OWNER AS SCHEMA "
            + "from ALL_CONSTRAINTS "
            + "where CONSTRAINT_TYPE = 'R' and R_CONSTRAINT_NAME IN "
            + "(SELECT CONSTRAINT_NAME from ALL_CONSTRAINTS where CONSTRAINT_TYPE = 'P' and TABLE_NAME = ? and OWNER = ? " + " )";

    /**
     * Takes one parameter, the parent table name. The inner query collects every constraint on
     * that table. The middle query finds the referential constraints whose unique constraint is
     * among them. The outer query reads each of those foreign keys' own table and schema. There is
     * no DISTINCT, so a child with two foreign keys to the parent comes back twice.
     */
    public static final String SQLSERVER_CHILD_TABLE_SQL = "SELECT TABLE_NAME, TABLE_SCHEMA AS 'SCHEMA' "
            + "FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS "
            + "WHERE CONSTRAINT_NAME IN "
            + "(SELECT CONSTRAINT_NAME "
            + "FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS "
            + "WHERE UNIQUE_CONSTRAINT_NAME IN "
            + "(SELECT CONSTRAINT_NAME "
            + "FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS "
            + "WHERE TABLE_NAME = ? " + " ) "
            + ")";

    /**
     * Takes the parent table name, then its creator. A parent qualifies only through an index with
     * UNIQUERULE 'P'. DISTINCT collapses several relationships from the same child into one row.
     * The columns come back as SCHEMA then TABLE_NAME, the reverse of the Oracle and SQL Server
     * child queries, so read them by name rather than by position.
     */
    public static final String DB2ADAPTER_CHILD_TABLE_SQL = "SELECT DISTINCT CREATOR AS SCHEMA, TBNAME AS TABLE_NAME "
            + "FROM SYSIBM.SYSRELS "
            + "WHERE REFTBNAME IN "
            + "(SELECT TBNAME from SYSIBM.SYSINDEXES "
            + "WHERE UNIQUERULE = 'P' and TBNAME = ? AND TBCREATOR = ?)";

    /**
     * Takes four parameters, (creator, table) twice. The first branch lists every SYSTABCONST
     * constraint with its SYSKEYCOLUSE columns, with reference columns cast to null so the union
     * types line up. The second branch emits each SYSRELS relationship as type R. Its referenced
     * columns come from the parent constraint whose IXOWNER and IXNAME match the relationship's
     * index, paired on COLSEQ. For example, a foreign key (A,B) against a parent key (X,Y) yields
     * A–X at position 1 and B–Y at position 2. UNION drops duplicate rows.
     */
    public static final String CUSTOM_JDBC_DB2_SQL = "SELECT A.tbCREATOR AS OWNER,A.TBNAME AS  TABLE_NAME,    A.CONSTNAME AS CONSTRAINT_NAME , "
            + "A.TYPE AS CONSTRAINT_TYPE , B.COLNAME AS COLUMN_NAME, B.COLSEQ AS POSITION, CAST(NULL AS CHAR) AS R_OWNER, "
            + "CAST(NULL AS CHAR) AS R_CONSTRAINT_NAME , 'ENABLED' AS STATUS, CAST(NULL AS CHAR) AS R_TABLE_NAME, CAST(NULL AS CHAR) AS R_COLUMN_NAME "
            + "FROM  SYSIBM.SYSKEYCOLUSE B, SYSIBM.SYSTABCONST A "
            + "WHERE A.CONSTNAME = B.CONSTNAME AND A.TBCREATOR = B.TBCREATOR  AND A.TBNAME = B.TBNAME AND "
            + "A.TBCREATOR = ? AND  A.TBNAME = ? "
            + "UNION  "
            + "SELECT  A.CREATOR AS OWNER,     A.TBNAME AS  TABLE_NAME,    A.RELNAME AS CONSTRAINT_NAME , 'R' AS CONSTRAINT_TYPE , "
            + "B.COLNAME AS COLUMN_NAME, B.COLSEQ AS POSITION,A.REFTBCREATOR AS R_OWNER, C.CONSTNAME AS R_CONSTRAINT_NAME , "
            + "'ENABLED' AS STATUS, REFTBNAME AS R_TABLE_NAME, C.COLNAME AS R_COLUMN_NAME FROM SYSIBM.SYSRELS a, "
            + "SYSIBM.SYSFOREIGNKEYS B, SYSIBM.SYSKEYCOLUSE C WHERE A.RELNAME = B.RELNAME AND A.CREATOR = B.CREATOR "
            + "AND A.TBNAME = B.TBNAME AND C.TBNAME = A.REFTBNAME AND C.TBCREATOR = A.REFTBCREATOR "
            + "AND C.CONSTNAME IN (SELECT T.CONSTNAME FROM SYSIBM.SYSTABCONST T WHERE T.TBCREATOR = A.REFTBCREATOR "
            + "AND T.TBNAME = A.REFTBNAME AND T.IXOWNER = A.IXOWNER AND T.IXNAME = A.IXNAME) "
            + "AND C.COLSEQ = B.COLSEQ AND A.CREATOR = ? AND  A.TBNAME = ?";

    //teradata
    public static String TERADATA_CONSTRAINT_SQL = "SELECT B.DATABASENAME AS OWNER, B.TABLENAME AS TABLE_NAME,  "
            + "trim(b.tablename)||trim(B.ColumnName) AS CONSTRAINT_NAME,\t"
            + "B.ColumnName AS COLUMN_NAME, 1 AS ORDINAL_POSITION, CAST(NULL AS VARCHAR(100)) AS R_OWNER,\t"
            + "CAST(NULL AS VARCHAR(100)) AS R_TABLE_NAME, CAST(NULL AS VARCHAR(100)) AS R_COLUMN_NAME, 'P' AS CONSTRAINT_TYPE,\t"
            + "CAST(NULL AS VARCHAR(100)) AS R_CONSTRAINT_NAME, 'Y' AS STATUS\t"
            + "FROM DBC.INDEXES A, DBC.COLUMNS B, DBC.TABLES2 C, DBC.DATABASES2 D\t"
            + "WHERE A.TABLEID = C.TVMId\t"
            + "AND A.DatabaseId = D.DatabaseId\t"
            + "AND B.TableName = C.TVMName\t"
            + "AND B.DatabaseName = D.DatabaseName\t"
            + "AND C.DatabaseId = D.DatabaseId\t"
            + "AND A.FieldId = B.ColumnId\t"
            + "AND A.IndexType = 'K'\t"
            + "AND UPPER(B.DatabaseName) = ?\t"
            + "AND UPPER(B.TableName) = ?\t"
            + "UNION \t"
            + "SELECT CHILDDB AS OWNER, CHILDTABLE AS TABLE_NAME, trim(a.childtable)||trim(a.childkeycolumn)||trim(indexid) AS CONSTRAINT_NAME,\t"
            + "CHILDKEYCOLUMN AS COLUMN_NAME, 1 AS ORDINAL_POSITION, PARENTDB AS R_OWNER, \t"
            + "PARENTTABLE AS R_TABLE_NAME,PARENTKEYCOLUMN AS R_COLUMN_NAME, 'F' AS CONSTRAINT_TYPE,\t"
            + "trim(a.parenttable)||trim(a.Parentkeycolumn) AS R_CONSTRAINT_NAME, 'Y' AS STATUS \t"
            + "FROM DBC.ALL_RI_PARENTSV A, DBC.INDEXES B, DBC.TABLES2 C, DBC.DATABASES2 D \t"
            + "WHERE B.TABLEID = C.TVMID AND B.DATABASEID = D.DATABASEID AND C.TVMNAME = A.PARENTTABLE "
            + "AND D.DATABASENAME = A.PARENTDB AND B.INDEXTYPE = 'K'\t"
            + "AND UPPER(CHILDDB) = ?  AND UPPER(CHILDTABLE) = ?";
}

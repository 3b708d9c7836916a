/*
 * Gives each SQL construct, from whole statements down to clauses and expressions, an int id, and
 * gives each id a display name in jjtNodeName. Ids run densely from 0 to 73, and jjtNodeName[i] is
 * the name for id i, so the constants and the array must change together. Adding at the end keeps
 * existing ids stable. Inserting in the middle shifts every later id and name.
 */
package com.vallaza.parser.oracle;

/**
 * Holds only constants, so an implementing class can use them unqualified.
 */
public interface OracleParserTreeConstants
{
  /**
   * Each constant is JJT followed by its name in upper case. For example, "TNSName" becomes
   * JJTTNSNAME and "DMLTableExpression" becomes JJTDMLTABLEEXPRESSION.
   */
  public int JJTCOMPILATIONUNIT = 0;
  /**
   * Id 1 is the only entry whose name, "void", is in lower case.
   */
  public int JJTVOID = 1;
  public int JJTCREATEVIEWSTATEMENT = 2;
  public int JJTVIEWALIASLIST = 3;
  public int JJTALIAS = 4;
  /**
   * Worked lookup: jjtNodeName[JJTSELECTSTATEMENT] is jjtNodeName[5], which is "SelectStatement".
   */
  public int JJTSELECTSTATEMENT = 5;
  public int JJTINSERTSTATEMENT = 6;
  public int JJTINSERTINTOCLAUSE = 7;
  public int JJTINSERTVALUESCLAUSE = 8;
  public int JJTUPDATESTATEMENT = 9;
  public int JJTUPDATESETCLAUSE = 10;
  public int JJTDELETESTATEMENT = 11;
  public int JJTMERGESTATEMENT = 12;
  public int JJTMERGEUPDATECLAUSE = 13;
  public int JJTMERGEINSERTCLAUSE = 14;
  public int JJTRETURNINGCLAUSE = 15;
  public int JJTERRORLOGGINGCLAUSE = 16;
  public int JJTCOLUMNVALUE = 17;
  public int JJTMERGESETCOLUMN = 18;
  public int JJTISNULLCLAUSE = 19;
  public int JJTBINDVARIABLE = 20;
  public int JJTTABLECOLUMN = 21;
  public int JJTSCHEMANAME = 22;
  /**
   * JJTTNSNAME sits between JJTSCHEMANAME and JJTTABLENAME, at 23. Its name keeps the mixed case
   * "TNSName", so a lookup by name must match that case exactly.
   */
  public int JJTTNSNAME = 23;
  public int JJTTABLENAME = 24;
  public int JJTTABLEPARTITION = 25;
  public int JJTNUMORID = 26;
  public int JJTSUBQUERY = 27;
  public int JJTSUBQUERYFACTORINGCLAUSE = 28;
  public int JJTQUERYNAME = 29;
  public int JJTSELECTLIST = 30;
  public int JJTSELECTITEM = 31;
  public int JJTSELECTITEMALIAS = 32;
  public int JJTANALYTICFUNCTION = 33;
  public int JJTANALYTICCLAUSE = 34;
  public int JJTQUERYPARTITIONCLAUSE = 35;
  public int JJTWINDOWINGCLAUSE = 36;
  public int JJTINTOCLAUSE = 37;
  public int JJTDATAITEM = 38;
  public int JJTFROMCLAUSE = 39;
  public int JJTQUERYTABLEEXPRESSION = 40;
  public int JJTDMLTABLEEXPRESSION = 41;
  public int JJTSUBQUERYRESTRICTIONCLAUSE = 42;
  public int JJTTABLEALIAS = 43;
  public int JJTTABLECOLLECTIONEXPRESSION = 44;
  public int JJTJOINCLAUSE = 45;
  public int JJTWHERECLAUSE = 46;
  public int JJTCONDITION = 47;
  public int JJTHIERARCHICALQUERYCLAUSE = 48;
  public int JJTGROUPBYCLAUSE = 49;
  public int JJTHAVINGCLAUSE = 50;
  public int JJTORDERBYCLAUSE = 51;
  public int JJTORDERBYEXPRESSION = 52;
  public int JJTFORUPDATECLAUSE = 53;
  public int JJTEXISTSCLAUSE = 54;
  public int JJTEXPRESSIONLIST = 55;
  public int JJTRELATIONALOPERATOREXPRESSION = 56;
  public int JJTINCLAUSE = 57;
  public int JJTBETWEENCLAUSE = 58;
  public int JJTLIKECLAUSE = 59;
  public int JJTSIMPLEEXPRESSION = 60;
  public int JJTCASEEXPRESSION = 61;
  public int JJTCASTEXPRESSION = 62;
  public int JJTMULTISETSELECT = 63;
  public int JJTMULTISETEXPRESSION = 64;
  public int JJTNESTEDTABLENAME = 65;
  public int JJTCASTDATATYPE = 66;
  public int JJTFUNCTIONCALL = 67;
  public int JJTFUNCTIONREFERENCE = 68;
  public int JJTFUNCTIONARGUMENTLIST = 69;
  public int JJTFUNCTIONARGUMENT = 70;
  public int JJTTRIMARGUMENTS = 71;
  public int JJTDATETIMEFIELD = 72;
  /**
   * At 73, JJTINLINEVIEW is the highest id. A new kind would take 74, and its name would go right
   * after "InlineView".
   */
  public int JJTINLINEVIEW = 73;

  /**
   * There are 74 names, one for each id from 0 to 73. The comma after "InlineView" is legal in a
   * Java array initializer and adds no element.
   */
  public String[] jjtNodeName = {
    "CompilationUnit",
    "void",
    "CreateViewStatement",
    "ViewAliasList",
    "Alias",
    "SelectStatement",
    "InsertStatement",
    "InsertIntoClause",
    "InsertValuesClause",
    "UpdateStatement",
    "UpdateSetClause",
    "DeleteStatement",
    "MergeStatement",
    "MergeUpdateClause",
    "MergeInsertClause",
    "ReturningClause",
    "ErrorLoggingClause",
    "ColumnValue",
    "MergeSetColumn",
    "IsNullClause",
    "BindVariable",
    "TableColumn",
    "SchemaName",
    "TNSName",
    "TableName",
    "TablePartition",
    "NumOrID",
    "SubQuery",
    "SubqueryFactoringClause",
    "QueryName",
    "SelectList",
    "SelectItem",
    "SelectItemAlias",
    "AnalyticFunction",
    "AnalyticClause",
    "QueryPartitionClause",
    "WindowingClause",
    "IntoClause",
    "DataItem",
    "FromClause",
    "QueryTableExpression",
    "DMLTableExpression",
    "SubQueryRestrictionClause",
    "TableAlias",
    "TableCollectionExpression",
    "JoinClause",
    "WhereClause",
    "Condition",
    "HierarchicalQueryClause",
    "GroupByClause",
    "HavingClause",
    "OrderByClause",
    "OrderByExpression",
    "ForUpdateClause",
    "ExistsClause",
    "ExpressionList",
    "RelationalOperatorExpression",
    "InClause",
    "BetweenClause",
    "LikeClause",
    "SimpleExpression",
    "CaseExpression",
    "CastExpression",
    "MultisetSelect",
    "MultisetExpression",
    "NestedTableName",
    "CastDataType",
    "FunctionCall",
    "FunctionReference",
    "FunctionArgumentList",
    "FunctionArgument",
    "TrimArguments",
    "DatetimeField",
    "InlineView",
  };
}

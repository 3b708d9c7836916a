/*
 * Action keys for audit events, each a string of the form action_<name>. If a header's action
 * holds one of these keys, AuditDAOImpl.addAuditLog looks it up in audit.properties and writes the
 * resulting label to the header row. A key yields a label only if audit.properties has an entry
 * with exactly this text; without one the header is still written, with a null label and no detail
 * rows.
 */
package com.vallaza.audit;

/**
 * Interface fields are implicitly public, static and final, so these are compile-time constants
 * that any class can read, or inherit by implementing the interface.
 */
public interface AuditActionConstants {

	public String LOGIN = "action_login";
	public String LOGOUT = "action_logout";
	public String SEARCH = "action_search";
	public String VIEW = "action_view";
	public String BROWSE_CATALOG = "action_browse_catalog";
	public String BROWSE_DATA = "action_browse_data";
	public String VIEW_SEARCH_OPTIONS = "action_view_search_options";
	/**
	 * Lookups use the string value, so the spelling of the field name has no effect on them.
	 */
	public String CREATE_SEARCH_OPITONS = "action_create_search_options";
	public String EDIT_SEARCH_OPTIONS = "action_edit_search_options";
	public String VIEW_RETENTION_POLICY = "action_view_retention_policy";
	public String EDIT_RETENTION_POLICY = "action_edit_retention_policy";
	public String CREATE_RETENTION_POLICY = "action_create_retention_policy";
	public String DELETE_RETENTION_POLICY = "action_delete_retention_policy";
	/**
	 * Data visualization keys put the verb after the area, while the matching level keys in
	 * AuditLevelConstants put it first, as in RUN_DATA_VISUALIZATION_REPORT.
	 */
	public String DATA_VISUALIZATION_RUN_REPORT = "action_data_visualization_run_report";
	public String DATA_VISUALIZATION_DELETE_REPORT = "action_data_visualization_delete_report";
	public String DATA_VISUALIZATION_EDIT_REPORT = "action_data_visualization_edit_report";
	public String DATA_VISUALIZATION_CREATE_REPORT = "action_data_visualization_create_report";
	public String DATA_VISUALIZATION_COPY_REPORT = "action_data_visualization_copy_report";
	public String QUICK_SEARCH_PERFORM = "action_quick_search_perform";
	public String QUICK_SEARCH_VIEW_DETAILS = "action_quick_search_view_details";
	public String QUICK_SEARCH_EXPORT = "action_quick_search_export";
	public String QUICK_SEARCH_EXPORT_ALL = "action_quick_search_export_all";
	public String EXECUTE_RETENTION_POLICY = "action_execute_retention_policy";
	/**
	 * The value ends in retention_policy, and audit.properties must contain that value, not the
	 * field name.
	 */
	public String DELETE_BASEDON_RETENTION_EXPIRY = "action_delete_basedon_retention_policy";
	public String PURGE = "action_purge";
	public String APPLY_LEGAL_HOLD = "action_apply_legal_hold";
	public String REMOVE_LEGAL_HOLD = "action_remove_legal_hold";
	public String ADD_META_DATA = "action_add_meta_data";
	public String EDIT_META_DATA = "action_edit_meta_data";
	public String REMOVE_META_DATA = "action_remove_meta_data";
	public String FILE_ARCHIVE_LOADER = "action_file_archive_loader";
	public String CREATE_USER = "action_create_user";
	public String EDIT_USER = "action_edit_user";
	public String VIEW_USER = "action_view_user";
	public String ASSIGN_ROLE_USER = "action_assign_role_user";
	public String REMOVE_ROLE_USER = "action_remove_role_user";
	public String VIEW_SECURITY_GROUP = "action_view_security_group";
	public String CREATE_SECURITY_GROUP = "action_create_security_group";
	public String EDIT_SECURITY_GROUP = "action_edit_security_group";
	public String DELETE_SECURITY_GROUP = "action_delete_security_group";
	/**
	 * Neither of these, nor CREATE_RETENTION_POLICY, DELETE_RETENTION_POLICY or the role-entity
	 * keys below, has a counterpart in AuditLevelConstants.
	 */
	public String ASSIGN_USER_SECURITY_GROUP = "action_assign_user_security_group";
	public String REMOVE_USER_SECURITY_GROUP = "action_remove_user_security_group";
	public String VIEW_ROLE = "action_view_role";
	public String CREATE_ROLE = "action_create_role";
	public String EDIT_ROLE = "action_edit_role";
	public String DELETE_ROLE = "action_delete_role";
	public String ASSIGN_ENTITY = "action_assign_entity";
	public String DELETE_ENTITY = "action_delete_entity";
	public String ASSIGN_ROLE_ENTITY = "action_assign_role_entity";
	public String REMOVE_ROLE_ENTITY = "action_remove_role_entity";
	public String EXECUTE_JOB = "action_execute_job";

}

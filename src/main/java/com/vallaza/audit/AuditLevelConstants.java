/*
 * Level keys for audit events, each a string of the form level_<name>. AuditDAOImpl reads a
 * header's level key from audit.properties, parses the entry as an integer, and writes the event
 * only when the AUDIT_LEVEL system profile value is at least that number. A key with no entry
 * makes parseInt fail, so the audit call throws.
 */
package com.vallaza.audit;

/**
 * AuditDAOImpl implements this interface, so these names are in scope there without qualification.
 */
public interface AuditLevelConstants {

	/**
	 * Level of an event indicates whether an event needs to be logged or no.
	 * If level is not more than system audit level, it will be logged.
	 */
	public String LOGIN = "level_login";
	public String LOGOUT = "level_logout";
	public String SEARCH = "level_search";
	public String VIEW = "level_view";
	public String BROWSE_CATALOG = "level_browse_catalog";
	public String BROWSE_DATA = "level_browse_data";
	public String VIEW_SEARCH_OPTIONS = "level_view_search_options";
	public String CREATE_SEARCH_OPITONS = "level_create_search_options";
	public String EDIT_SEARCH_OPTIONS = "level_edit_search_options";
	public String VIEW_RETENTION_POLICY = "level_view_retention_policy";
	public String EDIT_RETENTION_POLICY = "level_edit_retention_policy";
	/**
	 * There are level keys for viewing, editing and executing a retention policy, but none for the
	 * create and delete action keys.
	 */
	public String EXECUTE_RETENTION_POLICY = "level_execute_retention_policy";
	public String DELETE_BASEDON_RETENTION_EXPIRY = "level_delete_basedon_retention_policy";
	public String PURGE = "level_purge";
	public String APPLY_LEGAL_HOLD = "level_apply_legal_hold";
	public String REMOVE_LEGAL_HOLD = "level_remove_legal_hold";
	public String ADD_META_DATA = "level_add_meta_data";
	public String EDIT_META_DATA = "level_edit_meta_data";
	public String REMOVE_META_DATA = "level_remove_meta_data";
	public String FILE_ARCHIVE_LOADER = "level_file_archive_loader";
	/**
	 * These are named verb first, unlike the action keys for the same operations; the two sets are
	 * looked up independently, so each needs its own entry in audit.properties.
	 */
	public String RUN_DATA_VISUALIZATION_REPORT = "level_run_data_visualization_report";
	public String DELETE_DATA_VISUALIZATION_REPORT = "level_delete_data_visualization_report";
	public String EDIT_DATA_VISUALIZATION_REPORT = "level_edit_data_visualization_report";
	public String CREATE_DATA_VISUALIZATION_REPORT = "level_create_data_visualization_report";
	public String COPY_DATA_VISUALIZATION_REPORT = "level_copy_data_visualization_report";
	public String CREATE_USER = "level_create_user";
	public String EDIT_USER = "level_edit_user";
	public String VIEW_USER = "level_view_user";
	public String ASSIGN_ROLE_USER = "level_assign_role_user";
	public String REMOVE_ROLE_USER = "level_remove_role_user";
	public String VIEW_SECURITY_GROUP = "level_view_security_group";
	public String CREATE_SECURITY_GROUP = "level_create_security_group";
	public String EDIT_SECURITY_GROUP = "level_edit_security_group";
	public String DELETE_SECURITY_GROUP = "level_delete_security_group";
	public String VIEW_ROLE = "level_view_role";
	public String CREATE_ROLE = "level_create_role";
	public String EDIT_ROLE = "level_edit_role";
	public String DELETE_ROLE = "level_delete_role";
	/**
	 * No level key exists here for assigning or removing a role on an entity, though action keys
	 * exist for both.
	 */
	public String ASSIGN_ENTITY = "level_assign_entity";
	public String DELETE_ENTITY = "level_delete_entity";
	public String EXECUTE_JOB = "level_execute_job";
	/**
	 * Quick search keys also reorder words relative to their action counterparts, for example
	 * PERFORM_QUICK_SEARCH versus QUICK_SEARCH_PERFORM.
	 */
	public String PERFORM_QUICK_SEARCH = "level_perform_quick_search";
	public String VIEW_QUICK_SEARCH_DETAILS = "level_view_quick_search_details";
	public String PERFORM_QUICK_SEARCH_EXPORT_ALL = "level_perform_quick_search_export_all";
	public String PERFORM_QUICK_SEARCH_EXPORT = "level_perform_quick_search_export";

}

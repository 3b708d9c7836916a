package com.valmeto.constants;

/**
 * The masks are bit sums: 18 is the read bit 2 plus 16, and 30 adds 4 and 8 to 18. Execute only is
 * the bit 32 alone.
 */
public interface VisualizationConstants {

	public static final String DEFAULT_DS_PARENT = "/organizations/organization_1/datasources";
	public static final String DEFAULT_PARENT = "/organizations/organization_1";
	public static final String DEFAULT_ENTITY_PARENT = "/organizations/organization_1/entities";
	public static final String OPERATION_ADD = "ADD";
	public static final String OPERATION_UPDATE = "UPDATE";
	public static final String INSERT_PUBLISHED_ENTITY_DETAILS_STMT = "ARCHIVE#INSERT_PUBLISHED_ENTITIES#INSERT";
	public static final int PERMISSION_MASK_FOR_READ = 2;
	public static final int PERMISSION_MASK_FOR_DELETE_READ = 18;
	public static final int PERMISSION_MASK_FOR_ADMINISTER = 1;
	public static final int PERMISSION_MASK_FOR_READ_DELETE_WRITE = 30;
	public static final int PERMISSION_MASK_FOR_EXECUTE_ONLY = 32;
	/**
	 * DataVisualizationService treats visualization as installed only when this system property is
	 * exactly Y.
	 */
	public static final String DATA_VISUALIZATION_INSTALL_PROPERTY = "informia.data_visualization_installed";
}

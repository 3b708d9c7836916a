package com.vallaza.dao;

/**
 * Interface for methods to copy product family version.
 */
public interface CopyProductFamilyVersionDAO {
	public final static String BEAN_NAME = "copyProductFamilyVersionDAO";

	/**
	 * Declares no checked exception, unlike most other DAO methods here.
	 */
	public void copyPFV(int sourcePFV, int TargetPFV, String sessionID);

	public void deletePfv(int pfvId, int targetPfvId);
}

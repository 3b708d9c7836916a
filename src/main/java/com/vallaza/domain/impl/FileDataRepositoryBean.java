package com.vallaza.domain.impl;

/**
 * @description This class is used to hold all information related to a File Data Repository
 */

public class FileDataRepositoryBean extends DataRepositoryBean {

	/**
	 * Null until set, and the setter stores the path text without checking it.
	 */
	private String directory;


	/**
	 * 
	 * @return directory
	 */
	public String getDirectory() {
		return directory;
	}

	/**
	 * 
	 * @param pDirectory
	 */
	public void setDirectory(String pDirectory) {
		directory = pDirectory;
	}
	
	
}

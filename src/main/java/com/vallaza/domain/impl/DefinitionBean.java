/*
 * Holds one definition: its id, name, description and process id, plus a repository id, a platform
 * id and a map of repository attributes keyed by attribute name for each of a source side and a
 * destination side. The two lookup-by-name methods fall back to a new attribute bean that carries
 * only the requested name, so once a map is set they never return null. createCopy builds a new
 * bean with every field copied, but passes the two attribute maps by reference. toString comes
 * from DomainImpl.
 */
package com.vallaza.domain.impl;

import java.util.Map;

/**
 * @description This class is used to hold all information related to a Definition.
 */

public class DefinitionBean extends DomainImpl {

	private int gId;
	private String gName;
	/**
	 * Keyed by attribute name; it must be set before getSourceRepositoryAttribute is called,
	 * because that method calls get on it with no null check.
	 */
	private Map<String, RepositoryAttributeBean>  gSourceRepositoryAttributes;
	private Map<String, RepositoryAttributeBean>  gDestinationRepositoryAttributes;
	/**
	 * These four ids are ints, so each reads 0 until its setter runs.
	 */
	private int sourceRepositoryId;
	private int sourcePlatformId;
	private int destinationPlatformId;
	private int destinationRepositoryId;
	private int processId;
	private String description;

	/**
	 * 
	 * @return gId
	 */
	public int getId() {
		return gId;
	}

	/**
	 * 
	 * @param pId
	 */
	public void setId(int pId) {
		this.gId = pId;
	}

	/**
	 * 
	 * @return gName
	 */
	public String getName() {
		return gName;
	}

	/**
	 * 
	 * @param pName
	 */
	public void setName(String pName) {
		this.gName = pName;
	}

	/**
	 * 
	 * @return gDestinationRepositoryAttributes
	 */
	public Map<String, RepositoryAttributeBean> getDestinationRepositoryAttributes() {
		return gDestinationRepositoryAttributes;
	}

	/**
	 * 
	 * @param pDestinationRepositoryAttributes
	 */
	public void setDestinationRepositoryAttributes(Map<String, RepositoryAttributeBean> pDestinationRepositoryAttributes) {
		this.gDestinationRepositoryAttributes = pDestinationRepositoryAttributes;
	}

	/**
	 * 
	 * @return gSourceRepositoryAttributes
	 */
	public Map<String, RepositoryAttributeBean> getSourceRepositoryAttributes() {
		return gSourceRepositoryAttributes;
	}

	/**
	 * 
	 * @param pSourceRepositoryAttributes
	 */
	public void setSourceRepositoryAttributes(Map<String, RepositoryAttributeBean> pSourceRepositoryAttributes) {
		this.gSourceRepositoryAttributes = pSourceRepositoryAttributes;
	}

	/**
	 * 
	 * @param attributeName
	 * @return RepositoryAttributeBean
	 */
	public RepositoryAttributeBean getSourceRepositoryAttribute(
			String attributeName) {
		// A name missing from the map, or mapped to null, falls through to the default built
		// below; a map that was never set throws NullPointerException here.
		RepositoryAttributeBean attribute = gSourceRepositoryAttributes.get(attributeName);
		if (attribute == null) {
			// The default is not put back into the map, so each call for a missing name returns a
			// different object, and edits to it are lost unless the caller stores it; for example,
			// with the map holding only "host", asking for "port" returns a new bean named "port"
			// and the map still has one entry.
			attribute = new RepositoryAttributeBean();
			attribute.setAttributeName(attributeName);
		}
		return attribute;
	}

	/**
	 * 
	 * @param attributeName
	 * @return RepositoryAttributeBean
	 */
	public RepositoryAttributeBean getDestinationRepositoryAttribute(
			String attributeName) {
		// Same lookup and fallback as the source side, applied to the destination map.
		RepositoryAttributeBean attribute = gDestinationRepositoryAttributes.get(attributeName);
		if (attribute == null) {
			attribute = new RepositoryAttributeBean();
			attribute.setAttributeName(attributeName);
		}
		return attribute;
	}

	/**
	 * 
	 * @return destinationPlatformId
	 */
	public int getDestinationPlatformId() {
		return destinationPlatformId;
	}

	/**
	 * 
	 * @param pDestinationPlatformId
	 */
	public void setDestinationPlatformId(int pDestinationPlatformId) {
		this.destinationPlatformId = pDestinationPlatformId;
	}

	/**
	 * 
	 * @return destinationRepositoryId
	 */
	public int getDestinationRepositoryId() {
		return destinationRepositoryId;
	}

	/**
	 * 
	 * @param pDestinationRepositoryId
	 */
	public void setDestinationRepositoryId(int pDestinationRepositoryId) {
		this.destinationRepositoryId = pDestinationRepositoryId;
	}

	/**
	 * 
	 * @return sourcePlatformId
	 */
	public int getSourcePlatformId() {
		return sourcePlatformId;
	}

	/**
	 * 
	 * @param pSourcePlatformId
	 */
	public void setSourcePlatformId(int pSourcePlatformId) {
		this.sourcePlatformId = pSourcePlatformId;
	}

	/**
	 * 
	 * @return sourceRepositoryId
	 */
	public int getSourceRepositoryId() {
		return sourceRepositoryId;
	}

	/**
	 * 
	 * @param pSourceRepositoryId
	 */
	public void setSourceRepositoryId(int pSourceRepositoryId) {
		this.sourceRepositoryId = pSourceRepositoryId;
	}

	/**
	 * 
	 * @return DefinitionBean
	 */
	public DefinitionBean createCopy()
	{
		DefinitionBean newDefinitionBean = new DefinitionBean();
		newDefinitionBean.setDestinationPlatformId(getDestinationPlatformId());
		// The map reference is passed as is, so the copy and this bean share one map: putting or
		// removing an attribute through either one is seen by both.
		newDefinitionBean.setDestinationRepositoryAttributes(getDestinationRepositoryAttributes());
		newDefinitionBean.setDestinationRepositoryId(getDestinationRepositoryId());
		newDefinitionBean.setId(getId());
		newDefinitionBean.setName(getName());
		newDefinitionBean.setSourcePlatformId(getSourcePlatformId());
		newDefinitionBean.setSourceRepositoryId(getSourceRepositoryId());
		// The source map is shared the same way.
		newDefinitionBean.setSourceRepositoryAttributes(getSourceRepositoryAttributes());
		newDefinitionBean.setDescription(getDescription());
		//setting the processId 
		newDefinitionBean.setProcessId(getProcessId());
		return newDefinitionBean;
	}

	/**
	 * 
	 * @return processId
	 */
	public int getProcessId() {
		return processId;
	}

	/**
	 * 
	 * @param processId
	 */
	public void setProcessId(int processId) {
		this.processId = processId;
	}

	/**
	 * 
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}

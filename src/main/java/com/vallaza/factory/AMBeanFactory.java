/*
 * Static lookup over a Spring bean factory that picks a platform-specific variant of a bean.
 * get(name, platformId) loads the platform details through the platformDAO bean, caches them by id
 * and turns the platform name into camel case. It then tries name + "For" + platform + version,
 * then name + "For" + platform, and finally the plain name. setBeanFactory must run before any get
 * call, and the platform cache is shared by all callers.
 */
package com.vallaza.factory;

import com.vallaza.dao.PlatformDAO;
import com.vallaza.domain.impl.PlatformBean;

import java.util.HashMap;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class AMBeanFactory {

	private static final String FOR_STR = "For";
	/**
	 * Cache of platform details keyed by platform id; entries are added on first use and never
	 * removed.
	 */
	private static final HashMap<Integer,PlatformBean> platforms = new HashMap<Integer,PlatformBean>();
	private static BeanFactory beanFactory;
	public static String mainPath = "";
	private static ServletContext context;
	

	public static void setBeanFactory(BeanFactory factory) {
		beanFactory = factory;
	}

	public static Object get(String objectName, int platformId) {
		PlatformBean platformBean;
		// The whole check-load-store step holds the map lock, so two threads asking for the same
		// new id load it once; the DAO bean lookup also happens under this lock.
		synchronized (platforms) {
			platformBean = platforms.get(platformId);
			if (platformBean == null) {
				PlatformDAO amPlatformDAO = (PlatformDAO) get("platformDAO");
				platformBean = amPlatformDAO.getPlatformDetails(platformId);
				platforms.put(platformId, platformBean);
			}
		}

		String platformName = getPlatformNameForClass(platformBean
				.getPlatformName());

		// Example: objectName "amJdbcTemplate" with platform name "SQL_SERVER" gives
		// "amJdbcTemplateForSqlServer", and the next name adds the platform version's string form
		// to that.
		String platformObjectName = objectName + FOR_STR + platformName;
		String platformVersionObjectName = platformObjectName + platformBean.getPlatformVersion();

		if (beanFactory.containsBean(platformVersionObjectName)) {
			return beanFactory.getBean(platformVersionObjectName);
		}
		if (beanFactory.containsBean(platformObjectName)) {
			return beanFactory.getBean(platformObjectName);
		}
		return beanFactory.getBean(objectName);

		
	}

	public static Object get(String objectName) {
		Object requiredObject = beanFactory.getBean(objectName);
		return requiredObject;
	}

	/**
	 * Example: "SQL_SERVER" becomes "SqlServer"; a null name gives "", so the names tried become
	 * objectName + "For" with and without the version.
	 */
	private static String getPlatformNameForClass(String platformName) {
		if (platformName == null) {
			return "";
		}
		// Turn the underscore separated platform name into camel case without underscores
		StringBuffer pName = new StringBuffer();
		
		boolean addAsUpperCase = true;
		for (int i = 0; i < platformName.length(); i++) {
			char temp = platformName.charAt(i);
			
			// Underscores are dropped and only mark the next letter as upper case, so repeated
			// underscores collapse.
			if (temp == '_') {
				addAsUpperCase = true;
			} else {
				if (addAsUpperCase) {
					pName.append(String.valueOf(temp).toUpperCase());
					addAsUpperCase = false;
				} else {
					pName.append(String.valueOf(temp).toLowerCase());
				}
			}
		}
		return pName.toString();
	}

	/**
	 * Wires a factory from an XML file at a fixed path and resolves one bean for platform id 1.
	 */
	public static void main(String[] args) {
		Resource resource = new FileSystemResource(
				"D:\\Development\\Subset\\src\\webapp\\resources\\config-servlet.xml");
		BeanFactory factory = new XmlBeanFactory(resource);
		AMBeanFactory.setBeanFactory(factory);

		AMBeanFactory.get("amJdbcTemplate", 1);

	}

	public static ServletContext getContext() {
		return context;
	}

	public static void setContext(ServletContext context) {
		AMBeanFactory.context = context;
	}

}

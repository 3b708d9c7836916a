/*
 * Renders a user's menu tree as nested HTML list items, with one database query per menu level.
 * The two-argument getMenuHTML uses English and delegates to the three-argument form. That form
 * fetches the submenu rows for a menu and user and resolves each label from the menuMessagesSource
 * bean, falling back to the database name. It then recurses into rows flagged as submenus. When
 * the informia.archiveMode system property is "subset", some entries are hidden and labels are
 * reworded. Each call closes its level with "</ul>" but never opens one, so the caller must write
 * the outermost "<ul>".
 */
package com.vallaza.util;

import com.vallaza.constants.InformiaConstants;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.sql.Connection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;

public class MakeMenu implements InformiaConstants {

	private static final String	GET_SUB_MENUS	= "AM#SUBMENUS#SELECT";
	Log	log	= LogFactory.getLog(MakeMenu.class);

	Connection	con	= null;

	private AMJdbcTemplate amJdbcTemplate;
	private Integer homePlatformId;

	public MakeMenu( AMJdbcTemplate amJdbcTemplate, int homePlatformId ) {
		try
		{
			this.amJdbcTemplate = amJdbcTemplate;
			this.homePlatformId = homePlatformId;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	//Builds the HTML menu structure for the given user and menu,
	//using the English locale for menu names from the message source
	public String getMenuHTML( int userId, int menuId ) {
		Locale userLocale = Locale.ENGLISH;
		return getMenuHTML( Integer.valueOf(userId), Integer.valueOf(menuId), userLocale );
	}
	
	public String getMenuHTML( Integer _userId, Integer _menuId, Locale userLocale ) {
		ReloadableResourceBundleMessageSource menuSource = (ReloadableResourceBundleMessageSource) AMBeanFactory.get("menuMessagesSource");
		boolean  isSubsetMode = false;
		// The property is read on every call, so a change applies on the next render; an unset
		// property leaves subset mode off, since equalsIgnoreCase on the literal returns false for
		// null.
		if("subset".equalsIgnoreCase(System.getProperty("informia.archiveMode"))) {
			isSubsetMode = true;
		}
		System.out.println( "UserId : " + _userId + "   MenuId : " + _menuId );
		StringBuffer htmlStr = new StringBuffer();
		int lintMenuItemCount = 0;
		// The menu id is passed first and the user id twice after it as positional query
		// arguments; a null result counts as zero items, so only the closing "</ul>" is returned.
		List<Map<String, Object>> resultSet = amJdbcTemplate.queryForList( GET_SUB_MENUS,
				1, new Object[] { _menuId, _userId, _userId } );
		if( resultSet != null ) {
			lintMenuItemCount = resultSet.size();
		}
		for( int i = 0; i < lintMenuItemCount; i++ ) {
			String menuName = resultSet.get( i ).get( "MENU_NAME" ).toString();
			// Hiding is decided by substring on the database name before the resource lookup, so a
			// localized label never changes which entries are skipped.
			if(isSubsetMode && (menuName.contains( "Policy Workbench" ) || menuName.contains( "Restore Workbench" )
							   || menuName.contains( "Role Workbench" ) || menuName.contains("Dashboard"))) {
				continue;
			}
			String strMenuNameFromResource = null;
			try
			{
				// Keys have the form menuid_<MENU_ID>, e.g. menuid_42; any exception, not only a
				// missing key, falls back to the database name.
				strMenuNameFromResource = menuSource.getMessage( "menuid_" + resultSet.get( i ).get( "MENU_ID" ), new Object[] {},
						userLocale );
				log.debug( "Menu Name from Resource Bundle: " + strMenuNameFromResource );
			}
			catch( Exception e )
			{
				if( e instanceof NoSuchMessageException )
				{
					log.debug( "Menu Message not found in menu-messages" );
				}
				strMenuNameFromResource = menuName;
			}

			if( strMenuNameFromResource != null )
			{
				menuName = strMenuNameFromResource;
			}
			// The replacements run in this order, so a label "Manage Archive Projects" first
			// becomes "Manage Subset Projects" and then "Manage Data Subset Projects".
			if(isSubsetMode && menuName.contains("Archive")) {
				menuName = menuName.replace("Archive", "Subset");
			}
			if(isSubsetMode && menuName.contains("Manage Subset Projects")) {
				menuName = menuName.replace("Manage Subset Projects", "Manage Data Subset Projects");
			}
			if(isSubsetMode && menuName.contains("New Subset Source")) {
				menuName = menuName.replace("New Subset Source", "New Data Subset Source");
			}
			if(isSubsetMode && menuName.contains("New Subset Target")) {
				menuName = menuName.replace("New Subset Target", "New Data Subset Target");
			}
			htmlStr.append( "<li><a style='width:" + resultSet.get( i ).get( "MENU_DISPLAY_WIDTH" ) + "px' " );
			// Only rows not flagged "Y" get the database URL; replaceFirst takes a regex, and
			// "amplatform" has no special characters, so just its first literal occurrence becomes
			// "spring".
			if( !"Y".equals( resultSet.get( i ).get( "SUBMENU_FLAG" ) ) )
			{
				htmlStr.append( "href='" + resultSet.get( i ).get( "MENU_URL" ).toString()
						.replaceFirst( "amplatform", "spring" )
						+ "'" );
			}
			htmlStr.append( " title='' " );
			htmlStr.append( "class='encl' href='javascript://nothing;'>" + menuName + "</a>" );
			
			// A submenu row opens "<ul>" here, and the recursive call appends the matching "</ul>"
			// before this item's "</li>" is written.
			if( "Y".equals( resultSet.get( i ).get( "SUBMENU_FLAG" ) ) )
			{
				htmlStr.append( "<ul>" );
				htmlStr.append( getMenuHTML( _userId, Integer.parseInt( resultSet.get( i ).get( "MENU_ID" )
						.toString() ), userLocale ) );
			}

			htmlStr.append( "</li>" );
		}

		htmlStr.append( "</ul>" );
		return htmlStr.toString();
	}

	/**
	 * @return the amJdbcTemplate
	 */
	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	/**
	 * @param amJdbcTemplate the amJdbcTemplate to set
	 */
	public void setAmJdbcTemplate( AMJdbcTemplate amJdbcTemplate ) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/**
	 * @return the homePlatformId
	 */
	public Integer getHomePlatformId() {
		return homePlatformId;
	}

	/**
	 * @param homePlatformId the homePlatformId to set
	 */
	public void setHomePlatformId( Integer homePlatformId ) {
		this.homePlatformId = homePlatformId;
	}
}

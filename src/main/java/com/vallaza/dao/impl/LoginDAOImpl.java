/*
 * Checks logins, looks up user ids and stamps last-login times through AMJdbcTemplate. Menu HTML
 * building is delegated to a MenuDAOImpl that is created on each call from this class's template
 * and platform id. Both fields must be set before any of these methods is used.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.LoginDAO;
import com.vallaza.dao.MenuDAO;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginDAOImpl implements LoginDAO {

    /** The AM jdbc template. */
    public AMJdbcTemplate amJdbcTemplate;

    /** The home platform id. */
    public int homePlatformId;

    /** The logger. */
    private static final Log logger = LogFactory.getLog(LoginDAOImpl.class);

    public AMJdbcTemplate getAmJdbcTemplate() {
        return amJdbcTemplate;
    }

    public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
        this.amJdbcTemplate = amJdbcTemplate;
    }

    public int getHomePlatformId() {
        return homePlatformId;
    }

    public void setHomePlatformId(int homePlatformId) {
        this.homePlatformId = homePlatformId;
    }

    @Override
    public int getLoginDetails(String uname, String pass) {
        // Returns the matching row count from the keyed login statement; interpreting that count
        // is left to the caller.
        int count = amJdbcTemplate.queryForInt("Platform#testLogin#getLogin", homePlatformId, new Object[] {uname, pass});
        return count;
    }

    @Override
    public Integer getUserId(String uname) {
        logger.info("Inside getUserId");
        Integer userId=0;
        try {
             // Passes raw SQL text and no platform id, unlike the keyed statements elsewhere in
             // this class; any failure is logged and rethrown wrapped in a RuntimeException.
             userId = amJdbcTemplate.queryForInt("SELECT USER_ID FROM AM_USERS WHERE USER_NAME = ?", new Object[] { uname });
             return userId;
        } catch (Exception e) {
            logger.error("Exception", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getMenuHtml(String userId, String menuId) throws Exception {
        // Delegates to the locale-aware overload with English as the default.
        return getMenuHtml(userId, menuId, Locale.ENGLISH);
    }

    @Override
    public String getMenuHtml(String userId, String menuId, Locale userLocale) throws Exception {
        MenuDAO menu = new MenuDAOImpl(amJdbcTemplate, homePlatformId);
        // Both ids must be numeric strings; otherwise Integer.parseInt throws
        // NumberFormatException before any menu work starts.
        return menu.getMenuHtml(Integer.parseInt(userId), Integer.parseInt(menuId), userLocale);
    }

    @Override
    public void updateLastLoginDate(Integer userId) throws Exception {

        Date today;
        today = Calendar.getInstance().getTime();
        // The same Date drives both the log line and the update, so they show identical values.
        // The update binds the time as a formatted string, not a Timestamp.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        logger.info("updateLastLoginDate in the LoginDAOImpl class and the userid is --->" + userId + " and the date is---->" + df.format(today));

        try {
            Object[] args = { String.valueOf(df.format(today)), userId };
            amJdbcTemplate.update("PLAT#USER#UPDATELASTLOGIN", homePlatformId, args);
        } catch (Exception e) {
            logger.error("Exception", e);
            throw new RuntimeException(e);
        }

    }

}

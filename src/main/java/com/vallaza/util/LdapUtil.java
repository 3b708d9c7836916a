package com.vallaza.util;

import com.vallaza.dao.UserDAO;
import com.vallaza.domain.impl.UserRoleBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers that collect group names from an LDAP directory and compare them with the roles
 * stored for a user. Role names are matched without regard to case.
 */
public class LdapUtil {
	
	private static final Log log = LogFactory.getLog(LdapUtil.class);

    /**
     * Recursively retrieves the entity's roles and any roles groups nested within those groups.
     * Appends the role names found to {@code roleNames} list
     * @param ctx The connection context for the LDAP server
     * @param attrs The {@code Attributes} of the {@code SearchResult}
     * @param level Level of recursion. Cap at 10 to prevent StackOverflowException 
     * 				on circular references. 1 = entity DN.
     * @throws NamingException
     */
    public static void getLdapRoles(LdapContext ctx, Attributes attrs, String memberOfAttribute, String memberAttribute, int level, String groupObjectClassName, List<String> roleNames, boolean enableNestedRoles) throws NamingException {
    	// Recursion stops past depth 10, so a deeper group chain is cut off silently. The contains
    	// check below also stops a group already collected from being searched again.
    	if (level > 10) {
    		return;
    	}

        StringBuffer buf = new StringBuffer();
        for (int i=1; i<level; i++) {
            buf.append("  ");
        }

        String indent = buf.toString() + "[" + level + "] ";

        String cn = getAttributeValue(attrs, "cn");

        log.debug(indent + "Retrieving attribute \""+ ((level == 1) ? memberOfAttribute : memberAttribute) +"\" for \"" + cn + "\"");

        // At level 1 the attributes belong to the entity itself, so its membership list is read.
        // Deeper levels hold group entries, so their member list is read instead.
        Attribute roles = attrs.get(((level == 1) ? memberOfAttribute : memberAttribute));
        if (roles != null) {
            NamingEnumeration e = roles.getAll();

            while (e.hasMoreElements()) {
                Object role = e.next();
                String roleCN = role.toString();

                // Need to escape forward slashes
                String roleCNEscaped = roleCN.replace("/", "\\/");

                Attributes roleAttribs = ctx.getAttributes(roleCNEscaped, new String[]{"cn", "objectClass"});
                String roleName = getAttributeValue(roleAttribs, "cn");

                // Values whose entry lacks the configured group object class are skipped. They are
                // not added to roleNames and not followed.
                if (isGroup(roleAttribs, groupObjectClassName) == true) {
                    log.debug(indent + "-> Found entry " + roleName + " ["+role.toString()+"] objectClass=" + roleAttribs.get("objectClass"));

                    // Only the first sighting of a name is followed, which keeps shared or
                    // circular groups from being walked twice at the same depth.
                    if (roleNames.contains(roleName) == false) {
                        roleNames.add(roleName);
                    
		                if (enableNestedRoles == true) {
		
		                    SearchControls cons = new SearchControls();
		                    cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
		                    // Besides all user attributes, memberAttribute is asked for by name,
		                    // so the level+1 call can read it even if "*" would not return it.
		                    cons.setReturningAttributes(new String[] { "*", memberAttribute });
		                    // A subtree search returns the group entry itself along with the
		                    // entries beneath it. Each result is walked one level deeper.
		                    NamingEnumeration<SearchResult> results = ctx.search(roleCNEscaped, "objectClass=*", cons);
		
		                    while (results.hasMoreElements()) {
		                        SearchResult sr = results.next();
		
		                        Attributes attrs2 = sr.getAttributes();
		                        getLdapRoles(ctx, attrs2, memberOfAttribute, memberAttribute, level+1, groupObjectClassName, roleNames, enableNestedRoles);
		
		                        for (String nestedRoleName : roleNames) {
		                            if ((isGroup(roleAttribs, groupObjectClassName) == true) && (roleNames.contains(nestedRoleName) == false)) {
		                                roleNames.add(nestedRoleName);
		                            }
		                        }
		                    }
		                }
                    }
                }
            }

            // The summary is logged only once, by the outermost call, after the whole tree is
            // walked.
            if (level == 1 && roleNames.size() > 0) {
                log.info("Found the following roles assigned to " + cn);

                for (String ldapRole: roleNames) {
                    log.info("  " + ldapRole);
                }
            }
        }
    }
    
    /**
     * Returns the attribute value for the attribute specified by {@code attrID}.
     * @param attrs The set of attributes
     * @param attrID The id of the attribute to read
     * @return The first value of the attribute, or null if it is not present
     * @throws NamingException
     */
    public static String getAttributeValue(Attributes attrs, String attrID) throws NamingException {
        if ((attrID == null) || (attrID.length() == 0)) {
            return null;
        }
        Attribute attr = attrs.get(attrID);

        if (attr != null) {
            // Only the first value is returned, even when the attribute has several.
            return attr.get(0).toString();
        }
        return null;
    }

    /**
     * Builds lists of roles that need to be added and roles that need to
     * be deleted by determining which roles are new or no longer exist in the
     * LDAP provided role list
     * 
     * @param userId User Id
     * @param userExists Indicates whether the user already exists in Informia
     * @param userDAO The current UserDAO
     * @param ldapRoles The role list returned by LDAP
     * @param rolesToCreate The list of roles that need to be added
     * @param rolesToDelete The list of roles that need to be deleted
     * @param rolesToUpdate The list of roles that need to be updated
     */
    public static void getModifiedRoles(int userId, boolean userExists, UserDAO userDAO, List<String> ldapRoles, List<UserRoleBean> rolesToCreate, List<UserRoleBean> rolesToDelete, List<UserRoleBean> rolesToUpdate) {
        log.debug("Checking for roles that have changed");
        
        List<UserRoleBean> existingRoles = new ArrayList<UserRoleBean>();
        if (userExists == true) {
            // A userId of 0 is treated as having no stored roles, even when userExists is true.
            if (userId != 0) {
                existingRoles = userDAO.getUserRoles(userId);
            }
        }
        
        // Gather the roles to add
        for (String ldapRole: ldapRoles) {
            boolean roleAssigned = false;

            for (UserRoleBean roleBean: existingRoles) {
                if (ldapRole.equalsIgnoreCase(roleBean.getRoleName()) == true) {
                    roleAssigned = true;
                    break;
                }
            }

            // An LDAP name with no role of the same name in userDAO.getRoles() adds nothing to
            // rolesToCreate.
            if (roleAssigned == false) {
                List<UserRoleBean> allRoles = userDAO.getRoles();

                for (UserRoleBean role: allRoles) {
                    if (role.getRoleName().equalsIgnoreCase(ldapRole) == true) {
                        UserRoleBean userRoleBean = new UserRoleBean();
                        userRoleBean.setProductId(3);
                        userRoleBean.setRoleId(role.getRoleId());
                        userRoleBean.setEnabeledFlag("Y");
                        Date now = new Date();
                        SimpleDateFormat activeDate = new SimpleDateFormat("d-MMM-yyyy", Locale.ENGLISH);
                        userRoleBean.setStartDateActive(new Date(activeDate.format(now)));
                        log.debug("Need to add role " + role.getRoleName());
                        rolesToCreate.add(userRoleBean);
                        break;
                    }
                }
            }
        }

        // Gather the roles to remove
        for (UserRoleBean roleBean: existingRoles) {
            boolean roleAssigned = false;

            for (String ldapRole: ldapRoles) {
                if (ldapRole.equalsIgnoreCase(roleBean.getRoleName()) == true) {
                    roleAssigned = true;
                    break;
                }
            }

            if (roleAssigned == false) {
                log.debug("Need to delete role " + roleBean.getRoleName());
                rolesToDelete.add(roleBean);
            }
        }
    }
    
    /**
     * Does the entry have the given object class (i.e. is it a group)?
     */
    public static boolean isGroup(Attributes attrs, String objectClassName) throws NamingException {
        Attribute objectClassAttr = attrs.get("objectClass");

        for (int i=0;i<objectClassAttr.size();i++) {
            String value = objectClassAttr.get(i).toString();

            if (value != null && value.length() > 0) {
                // Matching ignores case, so "GROUP" and "group" both count as the group class.
                if (objectClassName.equalsIgnoreCase(value) == true) {
                    return true;
                }
            }
        }

        return false;
    }
}

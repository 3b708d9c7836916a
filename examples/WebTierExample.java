import com.vallaza.authenticate.Authenticator;
import com.vallaza.authorize.Authorizer;
import com.vallaza.command.LoginCommand;
import com.vallaza.command.UserCommand;
import com.vallaza.command.UserLoginCommand;
import com.vallaza.dao.LoginDAO;
import com.vallaza.dao.UserDAO;
import com.vallaza.domain.impl.UserBean;
import com.vallaza.domain.impl.UserLoginBean;
import com.vallaza.domain.impl.UserRoleBean;
import com.vallaza.factory.AMBeanFactory;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.util.Log4jConfigurer;

/**
 * The web tier's part of three screens: log in as AMADMIN/amadmin, print the menu HTML, list the users.
 * Arguments: the folder that holds WEB-INF (default src/main/webapp), loaded the way RunDefinition loads it; then
 * optionally another user and password to log in with (e.g. an LDAP user with -DauthenticationMethod=LDAP).
 */
public class WebTierExample {

	public static void main(String[] args) throws Exception {
		String webapp = args.length > 0 ? args[0] : "src/main/webapp";
		Log4jConfigurer.initLogging(webapp + "/WEB-INF/log4j.properties");
		XmlBeanFactory factory = new XmlBeanFactory(new FileSystemResource(webapp + "/WEB-INF/platform-core.xml"));
		PropertyPlaceholderConfigurer cfg = new PropertyPlaceholderConfigurer();
		cfg.setLocation(new FileSystemResource(webapp + "/WEB-INF/amhome.properties"));
		cfg.postProcessBeanFactory(factory);
		AMBeanFactory.setBeanFactory(factory);

		// Log in (W1)
		UserLoginBean typed = new UserLoginBean();
		typed.setUserName(args.length > 2 ? args[1] : "AMADMIN");
		typed.setUserPassword(args.length > 2 ? args[2] : "amadmin");
		UserLoginBean user = ((Authenticator) AMBeanFactory.get("authenticator")).authenticate(typed);
		if (user == null) {
			System.out.println("Login refused");
			return;
		}
		UserLoginCommand session = new UserLoginCommand();
		session.setUserLoginBean(user);
		session.setUserRoles(((Authorizer) AMBeanFactory.get("authenticator")).getAuthorizedRoles(user.getUserID()));
		LoginDAO loginDAO = (LoginDAO) AMBeanFactory.get("loginDAO");
		loginDAO.updateLastLoginDate(user.getUserID());
		System.out.println("Logged in: " + user.getFullName() + " (user " + user.getUserID() + ")");
		for (UserRoleBean role : session.getUserRoles())
			System.out.println("Role: " + role.getRoleName() + " on product " + role.getProductId());

		// Menu (W2): the page writes the outer <ul>
		LoginCommand login = new LoginCommand(String.valueOf(user.getUserID()));
		login.setLoginDAO(loginDAO);
		System.out.println("Menu: <ul>" + login.getMenuHTML(login.getUserId()));

		// Users (W4)
		UserDAO userDAO = (UserDAO) AMBeanFactory.get("UserDAO");
		UserCommand users = new UserCommand();
		users.setUserDAO(userDAO);
		users.setUsers(userDAO.getUsers());
		for (UserBean u : users.getUsers())
			System.out.println("User " + u.getUserId() + ": " + u.getUserName() + ", " + u.getFullName()
					+ ", enabled " + u.getEnabledFlag() + ", last login " + u.getLastLoginDate());
	}
}

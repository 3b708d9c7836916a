/*
 * Stand-in for the LDAP directory (Sun/LDAP style) that LdapServiceImpl imports users from and that
 * UserLoginDAOImpl binds to at an LDAP log-in: UnboundID's InMemoryDirectoryServer on loopback, loaded from an LDIF,
 * with the bind DN "cn=Directory Manager" / "secret" and no schema checking (isMemberOf is a plain attribute).
 * Usage: LdapDirectoryServer [port (10389)] [ldif (stubs/ldap-directory.ldif)]
 */
package com.vallaza.stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

public class LdapDirectoryServer {

	public static InMemoryDirectoryServer start(int port, String ldif) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, ldif);
		server.startListening();
		return server;
	}

	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 10389,
				args.length > 1 ? args[1] : "stubs/ldap-directory.ldif");
		System.out.println("LDAP directory on ldap://127.0.0.1:" + server.getListenPort() + " (Ctrl-C stops it)");
	}
}

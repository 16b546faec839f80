package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's access token: the user it names, its permissions and its
 * expiry, and the current token, which a login that succeeds sets.
 */
public final class AccessToken {
	private static AccessToken s_Current;

	private final String m_UserId;
	final String m_Name;
	private final Set<String> m_Permissions;
	private final Date m_Expires;

	public AccessToken(String userId, String name, Collection<String> permissions, Date expires) {
		m_UserId = userId;
		m_Name = name;
		m_Permissions = permissions == null ? new HashSet<String>() : new HashSet<String>(permissions);
		m_Expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return s_Current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		s_Current = token;
	}

	public String getUserId() {
		return m_UserId;
	}

	public Set<String> getPermissions() {
		return Collections.unmodifiableSet(m_Permissions);
	}

	public boolean isExpired() {
		return new Date().after(m_Expires);
	}
}

/*
 * Holds a Facebook sign-in token and its details, filling in the same defaults as the Facebook SDK
 * for a null source, expiry dates and graph domain. Unlike the SDK, whose constructor throws on an
 * empty token, application id or user id, this one accepts null for all three. So the two-argument
 * constructor gives a token whose application id is null.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken (Facebook sign-in can't run here), with the SDK's public shape: the full
 * constructor and its getters. The two-argument constructor is the stand-in's own (token and user id, the rest empty),
 * used by the stand-in login paths.
 */
public final class AccessToken {
    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Set<String> expiredPermissions;
    private final AccessTokenSource source;
    private final Date expires;
    private final Date lastRefresh;
    private final Date dataAccessExpirationTime;
    private final String graphDomain;

    public AccessToken(String token, String userId) {
        this(token, null, userId, null, null, null, null, null, null, null, null);
    }

    public AccessToken(String accessToken, String applicationId, String userID, Collection<String> permissions,
            Collection<String> declinedPermissions, Collection<String> expiredPermissions, AccessTokenSource accessTokenSource,
            Date expirationTime, Date lastRefreshTime, Date dataAccessExpirationTime, String graphDomain) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userID;
        this.permissions = copy(permissions);
        this.declinedPermissions = copy(declinedPermissions);
        this.expiredPermissions = copy(expiredPermissions);
        this.source = accessTokenSource == null ? AccessTokenSource.FACEBOOK_APPLICATION_WEB : accessTokenSource;
        this.expires = expirationTime == null ? new Date(Long.MAX_VALUE) : expirationTime;
        this.lastRefresh = lastRefreshTime == null ? new Date() : lastRefreshTime;
        this.dataAccessExpirationTime = dataAccessExpirationTime == null ? new Date(Long.MAX_VALUE) : dataAccessExpirationTime;
        this.graphDomain = graphDomain == null ? "facebook" : graphDomain;
    }

    private static Set<String> copy(Collection<String> values) {
        return values == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(new HashSet<>(values));
    }

    public String getToken() { return token; }
    public String getApplicationId() { return applicationId; }
    public String getUserId() { return userId; }
    public Set<String> getPermissions() { return permissions; }
    public Set<String> getDeclinedPermissions() { return declinedPermissions; }
    public Set<String> getExpiredPermissions() { return expiredPermissions; }
    public AccessTokenSource getSource() { return source; }
    public Date getExpires() { return expires; }
    public Date getLastRefresh() { return lastRefresh; }
    public Date getDataAccessExpirationTime() { return dataAccessExpirationTime; }
    public String getGraphDomain() { return graphDomain; }

    public boolean isExpired() { return new Date().after(expires); }
}

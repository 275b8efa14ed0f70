// Stand-in for Play services' AuthorizationRequest (com.google.android.gms.auth.api.identity): the scopes the
// app asks to be granted.
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AuthorizationRequest {
    private final List<Scope> requestedScopes;

    private AuthorizationRequest(List<Scope> requestedScopes) {
        this.requestedScopes = requestedScopes;
    }

    public List<Scope> getRequestedScopes() {
        return requestedScopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Offers only setRequestedScopes, while the real Builder also has options such as
     * requestOfflineAccess and setAccount.
     */
    public static final class Builder {
        private List<Scope> requestedScopes;

        public Builder setRequestedScopes(List<Scope> scopes) {
            if (scopes == null || scopes.isEmpty()) throw new IllegalArgumentException("requestedScopes cannot be null or empty");
            requestedScopes = Collections.unmodifiableList(new ArrayList<>(scopes));
            return this;
        }

        public AuthorizationRequest build() {
            if (requestedScopes == null) throw new IllegalArgumentException("requestedScopes cannot be null or empty");
            return new AuthorizationRequest(requestedScopes);
        }
    }
}

// Stand-in for Google Play services' com.google.android.gms.common.api.Scope: an OAuth scope name
// asked for at Google sign-in. The Play services host app is not on these machines; this plain
// value class keeps only what the app's code uses.
package com.google.android.gms.common.api;

public final class Scope {
    public final String scopeUri;

    public Scope(String scopeUri) {
        // Also rejects whitespace-only names, unlike Play services, which rejects only null or
        // empty ones.
        if (scopeUri == null || scopeUri.trim().isEmpty()) {
            throw new IllegalArgumentException("scopeUri must not be null or empty");
        }
        this.scopeUri = scopeUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && scopeUri.equals(((Scope) o).scopeUri);
    }

    @Override
    public int hashCode() {
        return scopeUri.hashCode();
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}

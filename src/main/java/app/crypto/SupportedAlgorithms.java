package app.crypto;

import app.jose.JwsAlgorithm;
import app.sync.ProviderHolder;

import java.util.Collections;
import java.util.Set;

public abstract class SupportedAlgorithms {
    public final ProviderHolder algorithmLock = new ProviderHolder(0);
    public final Set<JwsAlgorithm> supportedAlgorithms;

    /**
     * Null is rejected. The stored set is a read-only view, so changes made through the caller's
     * set still show through it.
     */
    public SupportedAlgorithms(Set<JwsAlgorithm> algorithms) {
        if (algorithms == null) {
            throw new IllegalArgumentException("The supported JWS algorithm set must not be null");
        }
        this.supportedAlgorithms = Collections.unmodifiableSet(algorithms);
    }
}

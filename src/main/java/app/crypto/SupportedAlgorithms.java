/*
 * Abstract base that keeps a read-only view of the accepted JWS algorithms and its own JCA
 * context.
 */
package app.crypto;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.jca.JCAContext;

import java.util.Collections;
import java.util.Set;

public abstract class SupportedAlgorithms {
    public final JCAContext jcaContext = new JCAContext();
    public final Set<JWSAlgorithm> supportedAlgorithms;

    public SupportedAlgorithms(Set<JWSAlgorithm> algorithms) {
        if (algorithms == null) {
            throw new IllegalArgumentException("The supported JWS algorithm set must not be null");
        }
        // A view, not a copy: later changes to the caller's set still show through.
        this.supportedAlgorithms = Collections.unmodifiableSet(algorithms);
    }
}

/*
 * Builds TLS sockets that present a client certificate from a keystore bundled as a raw resource,
 * and limits each socket to TLSv1.2. The constructor loads that keystore with a password taken
 * from a string resource, turns it into key managers and creates a TLS context whose socket
 * factory becomes the delegate. Every createSocket overload forwards to the delegate and then
 * passes the new socket through enableTls12, while the cipher suite queries forward unchanged.
 */
package api;

import android.content.Context;

import com.sylemex.zalnovel.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class ClientCertSocketFactory extends SSLSocketFactory {

    /**
     * Set once in the constructor; all socket creation and cipher suite queries go through it.
     */
    public final javax.net.ssl.SSLSocketFactory delegate;

    public ClientCertSocketFactory(Context context) throws KeyManagementException, NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException, UnrecoverableKeyException {

        // load certificate data
        InputStream keyStore = context.getResources().openRawResource(R.raw.client);
        // The same password string unlocks both the keystore and the private keys inside it when
        // the key manager factory is initialised.
        char [] password = context.getString(R.string.cert_password).toCharArray();

        // Key store set up for user certificates
        KeyStore localTrustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        localTrustStore.load(keyStore, context.getString(R.string.cert_password).toCharArray());

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
        keyManagerFactory.init(localTrustStore, password);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source make the context use the platform defaults,
        // so only the client side of authentication comes from the bundled keystore.
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        delegate = sslContext.getSocketFactory();
    }

    /**
     * Replaces the enabled protocol list with TLSv1.2 alone, so the handshake cannot negotiate any
     * other version; a null or non-TLS socket is left untouched.
     */
    public static void enableTls12(Socket socket) {
        if (socket != null && socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.2"});
        }
    }

    @Override
    public final Socket createSocket() throws IOException {
        // The socket is not yet connected, so the protocol limit is in place before any handshake.
        Socket socket = delegate.createSocket();
        enableTls12(socket);
        return socket;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over the already connected socket s; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        enableTls12(socket);
        return socket;
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        enableTls12(socket);
        return socket;
    }
}

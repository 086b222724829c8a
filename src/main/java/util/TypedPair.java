package util;

/** A key pair made by a key-pair factory: its kind, the public key and the private key. */
public final class TypedPair {

    public final int kind;
    public final Object publicKey;
    public final Object privateKey;

    public TypedPair(int kind, Object publicKey, Object privateKey) {
        this.kind = kind;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }
}

/*
 * Protects and unprotects RTP packets for one stream direction, or passes them through unchanged
 * when no 30-byte key is given. The constructor derives the cipher key, auth key and session salt
 * once through derive. protect and unprotect then share the single AES and HMAC instances, which
 * is why both are synchronized. Each side keeps its own rollover counter and highest sequence
 * number, and assumes a wrap when the sequence drops by more than half its 16-bit range. Sending
 * encrypts and then tags, while receiving checks the tag before decrypting.
 */
package com.sylemex.sentiolibrary.stream;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SRTP protection of one stream direction (RFC 3711, AES_CM_128_HMAC_SHA1_80): the 30-byte key
 * the server hands out is the 16-byte master key followed by the 14-byte master salt; session keys
 * are derived with key derivation rate 0. Any other key length means the stream is plain RTP.
 */
public final class SrtpContext {
    /**
     * Only this many bytes of the 20-byte HMAC-SHA1 digest are appended to and compared against
     * each packet; the rest of the digest is dropped.
     */
    public static final int TAG_LENGTH = 10;

    public final boolean plain;
    private final Cipher aes;
    private final Mac hmac;
    private final byte[] sessionSalt;
    /**
     * Receive-side rollover counter and highest accepted sequence number; lastSeq of -1 means
     * nothing has been accepted yet, so the first packet can never bump the counter.
     */
    private int roc;
    private int lastSeq = -1;
    /**
     * Send-side counterparts, kept apart so outgoing and incoming packets do not move each other's
     * counter.
     */
    private int sendRoc;
    private int lastSendSeq = -1;

    public SrtpContext(byte[] masterKeyAndSalt) throws GeneralSecurityException {
        if (masterKeyAndSalt == null || masterKeyAndSalt.length != 30) {
            this.plain = true;
            this.aes = null;
            this.hmac = null;
            this.sessionSalt = null;
            return;
        }
        this.plain = false;
        byte[] masterKey = Arrays.copyOfRange(masterKeyAndSalt, 0, 16);
        byte[] masterSalt = Arrays.copyOfRange(masterKeyAndSalt, 16, 30);
        Cipher prf = Cipher.getInstance("AES/ECB/NoPadding");
        prf.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(masterKey, "AES"));
        byte[] cipherKey = derive(prf, masterSalt, 0, 16);
        byte[] authKey = derive(prf, masterSalt, 1, 20);
        this.sessionSalt = derive(prf, masterSalt, 2, 14);
        this.aes = Cipher.getInstance("AES/ECB/NoPadding");
        this.aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cipherKey, "AES"));
        this.hmac = Mac.getInstance("HmacSHA1");
        this.hmac.init(new SecretKeySpec(authKey, "HmacSHA1"));
    }

    /** The PRF of RFC 3711 4.3.1: AES-CM keyed by the master key, IV = (label XOR salt) * 2^16. */
    private static byte[] derive(Cipher prf, byte[] masterSalt, int label, int length) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        System.arraycopy(masterSalt, 0, iv, 0, 14);
        // The label lands at byte 7, the first byte of the 7-byte key id aligned with the salt's
        // low end; with derivation rate 0 the index part is zero, so nothing else is XORed in.
        iv[7] ^= (byte) label;
        byte[] out = new byte[length];
        byte[] block = new byte[16];
        // Bytes 14 and 15 act as a block counter: the 20-byte auth key needs two blocks (16 + 4
        // bytes), the other keys one.
        for (int i = 0, done = 0; done < length; i++) {
            iv[14] = (byte) (i >> 8);
            iv[15] = (byte) i;
            prf.doFinal(iv, 0, 16, block, 0);
            int n = Math.min(16, length - done);
            System.arraycopy(block, 0, out, done, n);
            done += n;
        }
        return out;
    }

    /** Length of the RTP header of packet (fixed part, CSRCs and extension). */
    public static int headerLength(byte[] packet, int length) {
        int cc = packet[0] & 0x0F;
        int header = 12 + 4 * cc;
        // Bit 0x10 is the extension flag, and the extension's length in 32-bit words sits at bytes
        // 2-3 of its 4-byte header. Example: cc=2 plus one extension word gives 12+8+4+4 = 28.
        if ((packet[0] & 0x10) != 0 && length >= header + 4) {
            int words = ((packet[header + 2] & 0xFF) << 8) | (packet[header + 3] & 0xFF);
            header += 4 + 4 * words;
        }
        return header;
    }

    /** Checks and decrypts a received packet; returns the plain RTP packet or null if it fails. */
    public synchronized byte[] unprotect(byte[] packet, int length) throws GeneralSecurityException {
        if (this.plain)
            return Arrays.copyOf(packet, length);
        if (length < 12 + TAG_LENGTH)
            return null;
        int seq = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
        int roc = this.roc;
        // Assumed wrap: with last seq 65530 and new seq 3 the gap is 65527 > 32768, so this packet
        // is taken as the start of the next cycle with roc+1.
        if (this.lastSeq >= 0 && seq < this.lastSeq && this.lastSeq - seq > 0x8000)
            roc++;
        int authenticated = length - TAG_LENGTH;
        byte[] tag = tag(packet, authenticated, roc);
        for (int i = 0; i < TAG_LENGTH; i++) {
            if (tag[i] != packet[authenticated + i])
                return null;
        }
        // State advances only after the tag has verified, so a packet that fails the check leaves
        // the counter untouched.
        if (roc != this.roc || seq > this.lastSeq) {
            this.roc = roc;
            this.lastSeq = seq;
        }
        byte[] plain = Arrays.copyOf(packet, authenticated);
        // Only the payload after the header is decrypted; the header stays in the clear and was
        // authenticated as received.
        crypt(plain, headerLength(plain, authenticated), authenticated, ssrc(packet), roc, seq);
        return plain;
    }

    /** Encrypts a plain RTP packet and appends its tag; the sender's rollover counter follows the sequence number. */
    public synchronized byte[] protect(byte[] packet) throws GeneralSecurityException {
        // Returns the same array rather than a copy, unlike unprotect.
        if (this.plain)
            return packet;
        int seq = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
        int roc = this.sendRoc;
        if (this.lastSendSeq >= 0 && seq < this.lastSendSeq && this.lastSendSeq - seq > 0x8000)
            roc++;
        if (roc != this.sendRoc || seq > this.lastSendSeq) {
            this.sendRoc = roc;
            this.lastSendSeq = seq;
        }
        byte[] out = Arrays.copyOf(packet, packet.length + TAG_LENGTH);
        // The header length is read from the plain input, since header bytes are never encrypted.
        crypt(out, headerLength(packet, packet.length), packet.length, ssrc(packet), roc, seq);
        // The tag covers the encrypted packet, so the receiver can check it before decrypting.
        byte[] tag = tag(out, packet.length, roc);
        System.arraycopy(tag, 0, out, packet.length, TAG_LENGTH);
        return out;
    }

    private static long ssrc(byte[] packet) {
        return ((packet[8] & 0xFFL) << 24) | ((packet[9] & 0xFFL) << 16) | ((packet[10] & 0xFFL) << 8) | (packet[11] & 0xFFL);
    }

    private byte[] tag(byte[] packet, int length, int roc) {
        this.hmac.update(packet, 0, length);
        // The ROC is appended big-endian after the packet, so the tag binds the full index even
        // though the ROC is never sent.
        this.hmac.update(new byte[]{(byte) (roc >>> 24), (byte) (roc >>> 16), (byte) (roc >>> 8), (byte) roc});
        return this.hmac.doFinal();
    }

    /** AES counter mode over packet[from, to): IV = salt*2^16 XOR ssrc*2^64 XOR index*2^16. */
    private void crypt(byte[] packet, int from, int to, long ssrc, int roc, int seq) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        System.arraycopy(this.sessionSalt, 0, iv, 0, 14);
        for (int i = 0; i < 4; i++)
            iv[4 + i] ^= (byte) (ssrc >>> (24 - 8 * i));
        // 48-bit packet index: roc 1 and seq 5 give 0x10005, which is XORed into bytes 8-13 of the
        // IV.
        long index = ((roc & 0xFFFFFFFFL) << 16) | seq;
        for (int i = 0; i < 6; i++)
            iv[8 + i] ^= (byte) (index >>> (40 - 8 * i));
        byte[] keystream = new byte[16];
        for (int offset = from, block = 0; offset < to; offset += 16, block++) {
            iv[14] = (byte) (block >> 8);
            iv[15] = (byte) block;
            this.aes.doFinal(iv, 0, 16, keystream, 0);
            for (int i = 0; i < 16 && offset + i < to; i++)
                packet[offset + i] ^= keystream[i];
        }
    }
}

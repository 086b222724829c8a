/*
 * Runs a UDP session with a stream server on an AsyncTask background thread. doInBackground builds
 * four SRTP contexts from the two keys, opens a connected socket, sends a hello and then loops
 * receiving datagrams, re-sending the hello every keep-alive period. Each datagram is routed by
 * its RTP SSRC, either to the H.264 depacketizer, whose finished access units go to the packet
 * listener, or straight to the listener as a control payload. startRecording, called while the
 * socket is open, starts a separate thread that sends microphone audio over the same socket.
 * closeConnection cancels the task and closes the socket, which ends both loops.
 */
package com.sylemex.sentiolibrary.stream;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

/**
 * Live connection to a camera's stream server (the address, client id, keys and SSRCs come from
 * the camera/stream API call). Media travels as RTP over UDP, protected with SRTP: the server's
 * video (H.264, RFC 6184 packetization) arrives on ssrcMediaReceive and is handed to the packet
 * listener one access unit at a time; packets of the control channel arrive on ssrcAuthReceive.
 * The client announces itself on ssrcAuthSend with its client id (repeated as a keep-alive), and
 * while recording sends the microphone as 8 kHz G.711 u-law on ssrcMediaSend.
 */
public final class ZalnovelStreamConnection extends AsyncTask<String, Void, Void> {

    /**
     * Called on the background receive thread, not the UI thread, with either a rebuilt video
     * access unit or a control payload.
     */
    public interface OnPacketReceivedListener {
        void onPacketReceived(StreamPacket packet);
    }

    /**
     * Called with one of the ERROR_ codes at most once per run, because every path that reports an
     * error then ends the task.
     */
    public interface OnStreamErrorListener {
        void onStreamError(int errorCode);
    }

    /** Errors reported to the error listener. */
    public static final int ERROR_CONNECTION = 1;
    public static final int ERROR_TIMEOUT = 2;
    public static final int ERROR_KEYS = 3;

    /** Silence after which the stream counts as lost, and the keep-alive period. */
    public static final int RECEIVE_TIMEOUT_MS = 10000;
    /**
     * Also used as the socket read timeout, so the loop wakes at least this often to check both
     * timers; a silent stream is reported about when the second empty read times out.
     */
    public static final long KEEP_ALIVE_MS = 5000;

    public final Context context;
    public final String host;
    public final int port;
    public final long clientId;
    public final byte[] authKey;
    public final byte[] mediaKey;
    public final long ssrcAuthSend;
    public final long ssrcAuthReceive;
    public final long ssrcMediaSend;
    public final long ssrcMediaReceive;

    public OnPacketReceivedListener onPacketReceivedListener;
    public OnStreamErrorListener onStreamErrorListener;
    /**
     * Non-null only while doInBackground holds the socket open; volatile so startRecording, send
     * and closeConnection on other threads see changes.
     */
    public volatile DatagramSocket socket;
    /**
     * Shared between the caller and the audio thread; clearing it ends recordLoop after its
     * current frame.
     */
    public volatile boolean recording;
    private SrtpContext authSend;
    private SrtpContext authReceive;
    private SrtpContext mediaSend;
    private SrtpContext mediaReceive;
    /**
     * Sequence counters are cut to 16 bits when written; audioTimestamp advances by one per
     * sample, so 8000 per second.
     */
    private int authSequence;
    private int audioSequence;
    private long audioTimestamp;
    /**
     * Holds the current access unit across packets as start-code-prefixed NALs until a marker bit
     * flushes it; only the receive thread touches it.
     */
    private final ByteArrayOutputStream accessUnit = new ByteArrayOutputStream();

    public ZalnovelStreamConnection(Context context, String host, int port, long clientId, byte[] authKey, byte[] mediaKey,
                                    long ssrcAuthSend, long ssrcAuthReceive, long ssrcMediaSend, long ssrcMediaReceive) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.clientId = clientId;
        this.authKey = authKey;
        this.mediaKey = mediaKey;
        this.ssrcAuthSend = ssrcAuthSend;
        this.ssrcAuthReceive = ssrcAuthReceive;
        this.ssrcMediaSend = ssrcMediaSend;
        this.ssrcMediaReceive = ssrcMediaReceive;
    }

    public void setOnPacketReceivedListener(OnPacketReceivedListener listener) {
        this.onPacketReceivedListener = listener;
    }

    public void setOnStreamErrorListener(OnStreamErrorListener listener) {
        this.onStreamErrorListener = listener;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Each direction gets its own context instance even where two share a key.
        try {
            this.authSend = new SrtpContext(this.authKey);
            this.authReceive = new SrtpContext(this.authKey);
            this.mediaSend = new SrtpContext(this.mediaKey);
            this.mediaReceive = new SrtpContext(this.mediaKey);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
            reportError(ERROR_KEYS);
            return null;
        }
        // try-with-resources closes the socket however the loop ends; a close from closeConnection
        // makes receive throw, which lands in the catch below.
        try (DatagramSocket datagramSocket = new DatagramSocket()) {
            this.socket = datagramSocket;
            // A connected socket only receives datagrams from the server's address and lets send
            // omit the destination.
            datagramSocket.connect(new InetSocketAddress(this.host, this.port));
            datagramSocket.setSoTimeout((int) KEEP_ALIVE_MS);
            // The first hello goes out before any receive, and both timers start from it.
            sendHello();
            long lastHello = System.currentTimeMillis();
            long lastReceived = lastHello;
            byte[] buffer = new byte[65536];
            while (!isCancelled() && !datagramSocket.isClosed()) {
                long now = System.currentTimeMillis();
                // Checked once per loop pass, so with no traffic a hello can run up to about twice
                // KEEP_ALIVE_MS late, since receive may block that long first.
                if (now - lastHello >= KEEP_ALIVE_MS) {
                    sendHello();
                    lastHello = now;
                }
                // A fresh packet each pass resets its length to the full buffer, which receive
                // would otherwise leave at the last datagram's size.
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                try {
                    datagramSocket.receive(datagram);
                } catch (SocketTimeoutException timeout) {
                    if (System.currentTimeMillis() - lastReceived >= RECEIVE_TIMEOUT_MS) {
                        reportError(ERROR_TIMEOUT);
                        return null;
                    }
                    continue;
                }
                lastReceived = System.currentTimeMillis();
                handle(buffer, datagram.getLength());
            }
        } catch (IOException | GeneralSecurityException e) {
            // After cancel the exception is the expected result of the socket being closed, so it
            // is not reported.
            if (!isCancelled()) {
                e.printStackTrace();
                reportError(ERROR_CONNECTION);
            }
        } finally {
            // Clearing recording stops the audio thread, and clearing socket turns its remaining
            // sends into no-ops.
            this.recording = false;
            this.socket = null;
        }
        return null;
    }

    private void reportError(int code) {
        // Skips the listener once cancelled, so a deliberate close never shows up as an error.
        if (this.onStreamErrorListener != null && !isCancelled())
            this.onStreamErrorListener.onStreamError(code);
    }

    /** Sorts one received datagram by its SSRC. */
    private void handle(byte[] data, int length) throws GeneralSecurityException {
        // Drops datagrams shorter than a fixed RTP header or whose top two bits do not give
        // version 2.
        if (length < 12 || (data[0] & 0xC0) != 0x80)
            return;
        // SSRC is bytes 8 to 11, big-endian, read unsigned into a long to match the long fields;
        // an SSRC matching neither receive field is ignored.
        long ssrc = ((data[8] & 0xFFL) << 24) | ((data[9] & 0xFFL) << 16) | ((data[10] & 0xFFL) << 8) | (data[11] & 0xFFL);
        if (ssrc == this.ssrcMediaReceive) {
            // A null result from unprotect means the packet is dropped.
            byte[] rtp = this.mediaReceive.unprotect(data, length);
            if (rtp != null)
                depacketize(rtp);
        } else if (ssrc == this.ssrcAuthReceive) {
            byte[] rtp = this.authReceive.unprotect(data, length);
            if (rtp != null && this.onPacketReceivedListener != null) {
                int header = SrtpContext.headerLength(rtp, rtp.length);
                // Math.max keeps a header length beyond the packet from producing a negative array
                // size.
                byte[] payload = new byte[Math.max(0, rtp.length - header)];
                System.arraycopy(rtp, header, payload, 0, payload.length);
                this.onPacketReceivedListener.onPacketReceived(new StreamPacket(StreamPacket.TYPE_CONTROL, payload));
            }
        }
    }

    /** Rebuilds H.264 access units from RTP payloads (single NAL, STAP-A, FU-A). */
    private void depacketize(byte[] rtp) {
        int offset = SrtpContext.headerLength(rtp, rtp.length);
        int length = rtp.length - offset;
        // With the padding bit set, the last byte counts padding bytes to drop; a length of 100
        // ending in byte 3 leaves 97.
        if ((rtp[0] & 0x20) != 0 && length > 0)
            length -= rtp[rtp.length - 1] & 0xFF;
        if (length <= 0)
            return;
        // The low five bits give the NAL type: 1 to 23 is one whole NAL, 24 is STAP-A, 28 is FU-A,
        // and other types add nothing.
        int nalType = rtp[offset] & 0x1F;
        if (nalType >= 1 && nalType <= 23) {
            startCode();
            this.accessUnit.write(rtp, offset, length);
        } else if (nalType == 24) {
            // Skips the one-byte STAP-A header, then each NAL follows a 2-byte big-endian size; a
            // size running past the payload ends the loop, keeping NALs already copied.
            int position = offset + 1;
            int end = offset + length;
            while (position + 2 <= end) {
                int size = ((rtp[position] & 0xFF) << 8) | (rtp[position + 1] & 0xFF);
                position += 2;
                if (position + size > end)
                    break;
                startCode();
                this.accessUnit.write(rtp, position, size);
                position += size;
            }
        } else if (nalType == 28 && length >= 2) {
            // A set start bit (0x80) begins a new NAL whose header joins the F and NRI bits of the
            // indicator with the type in the FU header; indicator 0x7C and FU header 0x85 give
            // 0x65. Later fragments only append their data.
            int fuHeader = rtp[offset + 1] & 0xFF;
            if ((fuHeader & 0x80) != 0) {
                startCode();
                this.accessUnit.write((rtp[offset] & 0xE0) | (fuHeader & 0x1F));
            }
            this.accessUnit.write(rtp, offset + 2, length - 2);
        }
        // The marker bit closes the access unit.
        if ((rtp[1] & 0x80) != 0 && this.accessUnit.size() > 0) {
            // The listener gets a copy, and the reset lets the next unit start empty.
            byte[] unit = this.accessUnit.toByteArray();
            this.accessUnit.reset();
            if (this.onPacketReceivedListener != null)
                this.onPacketReceivedListener.onPacketReceived(new StreamPacket(StreamPacket.TYPE_VIDEO, unit));
        }
    }

    /**
     * Annex B four-byte start code written before each NAL.
     */
    private void startCode() {
        this.accessUnit.write(0);
        this.accessUnit.write(0);
        this.accessUnit.write(0);
        this.accessUnit.write(1);
    }

    private static byte[] rtpHeader(int payloadType, int sequence, long timestamp, long ssrc, int payloadLength) {
        // Returns the whole packet with the payload left zero for the caller: version 2 with no
        // padding, extension, CSRCs or marker, and sequence, timestamp and SSRC cut to 16, 32 and
        // 32 bits.
        ByteBuffer header = ByteBuffer.allocate(12 + payloadLength);
        header.put((byte) 0x80);
        header.put((byte) (payloadType & 0x7F));
        header.putShort((short) sequence);
        header.putInt((int) timestamp);
        header.putInt((int) ssrc);
        return header.array();
    }

    /** Announces the client on the control channel: its client id as an 8-byte payload. */
    private void sendHello() throws IOException, GeneralSecurityException {
        // Payload type 0 with wall-clock milliseconds as timestamp; authSequence changes only on
        // the receive thread.
        byte[] packet = rtpHeader(0, this.authSequence++ & 0xFFFF, System.currentTimeMillis(), this.ssrcAuthSend, 8);
        // Writes the id big-endian into bytes 12 to 19.
        ByteBuffer.wrap(packet, 12, 8).putLong(this.clientId);
        send(this.authSend.protect(packet));
    }

    private void send(byte[] packet) throws IOException {
        DatagramSocket datagramSocket = this.socket;
        // Skips quietly when not connected, so audio frames after a close are lost instead of
        // failing.
        if (datagramSocket != null && !datagramSocket.isClosed())
            datagramSocket.send(new DatagramPacket(packet, packet.length));
    }

    /** Starts sending the microphone (needs RECORD_AUDIO) on the media channel. */
    public void startRecording() {
        // Returns while already recording or before the socket is open, so it must come after
        // doInBackground has connected.
        if (this.recording || this.socket == null)
            return;
        this.recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordLoop();
            }
        }).start();
    }

    public void stopRecording() {
        this.recording = false;
    }

    /** Reads 20 ms frames of 8 kHz mono PCM and sends each as one G.711 u-law RTP packet. */
    private void recordLoop() {
        int minimum = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minimum, 3200));
            recorder.startRecording();
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Clearing the flag after a failed setup lets startRecording be tried again.
            this.recording = false;
            return;
        }
        // 160 samples is 20 ms at 8 kHz; a short read sends a shorter payload.
        short[] samples = new short[160];
        try {
            while (this.recording && !isCancelled()) {
                int read = recorder.read(samples, 0, samples.length);
                if (read <= 0)
                    continue;
                // Payload type 0 with a timestamp counting samples sent, so each full frame moves
                // it by 160.
                byte[] packet = rtpHeader(0, this.audioSequence++ & 0xFFFF, this.audioTimestamp, this.ssrcMediaSend, read);
                for (int i = 0; i < read; i++)
                    packet[12 + i] = linearToUlaw(samples[i]);
                this.audioTimestamp += read;
                send(this.mediaSend.protect(packet));
            }
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        } finally {
            this.recording = false;
            recorder.stop();
            recorder.release();
        }
    }

    /** G.711 u-law encoding of one 16-bit sample. */
    private static byte linearToUlaw(short sample) {
        int pcm = sample;
        // Moves bit 15 of the sample into 0x80 as the sign.
        int sign = (pcm >> 8) & 0x80;
        if (sign != 0)
            pcm = -pcm;
        // Clipping to 32635 keeps the value plus the 0x84 (132) bias within 15 bits, 32767 at
        // most.
        if (pcm > 32635)
            pcm = 32635;
        pcm += 0x84;
        int exponent = 7;
        // Exponent is the highest set bit from 14 down to 7, mapped to 7 down to 0; sample 1000
        // becomes 1132, whose top bit 10 gives exponent 3 and mantissa (1132 >> 6) & 15 = 1, so
        // the byte is ~0x31.
        for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1)
            exponent--;
        int mantissa = (pcm >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    /**
     * Stops recording and closes the socket; the task then ends. It is marked cancelled first, so the
     * closed socket's receive error is not reported as a stream error.
     */
    public void closeConnection() {
        this.recording = false;
        cancel(false);
        // Reads the volatile field once, so a clear in doInBackground's finally cannot null it
        // between the check and the close.
        DatagramSocket datagramSocket = this.socket;
        if (datagramSocket != null)
            datagramSocket.close();
    }
}

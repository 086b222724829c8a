package com.sylemex.sentiolibrary.stream;

/**
 * One unit received on a camera stream: a whole H.264 access unit (Annex-B NAL units) for video,
 * or the payload of a packet of the control (auth) channel.
 */
public final class StreamPacket {
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_CONTROL = 2;

    public final int type;
    public final byte[] buffer;

    /**
     * buffer is kept as passed, not copied; video buffers hold each NAL unit after a 00 00 00 01
     * start code.
     */
    public StreamPacket(int type, byte[] buffer) {
        this.type = type;
        this.buffer = buffer;
    }

    public boolean isVideo() {
        return this.type == TYPE_VIDEO;
    }
}

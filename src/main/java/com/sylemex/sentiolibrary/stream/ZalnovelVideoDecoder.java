package com.sylemex.sentiolibrary.stream;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Decodes the H.264 video of a camera stream onto a Surface. decode() queues one access unit
 * (Annex-B NAL units, as the stream connection delivers them); the task feeds the queue to a
 * MediaCodec and renders every decoded frame. The listeners hear of the first rendered frame and
 * of each change of the output format (its size). cancel(true) ends decoding and frees the codec.
 */
public final class ZalnovelVideoDecoder extends AsyncTask<String, Void, Void> {

    public interface OnDecodeFirstFrameListener {
        void onDecodeFirstFrame();
    }

    public interface OnFormatChangeListener {
        void onFormatChange(MediaFormat format);
    }

    /** Size the codec is configured with before the stream's own parameter sets arrive. */
    public static final int DEFAULT_WIDTH = 1280;
    public static final int DEFAULT_HEIGHT = 720;

    public final Surface surface;
    public final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    public OnDecodeFirstFrameListener onDecodeFirstFrameListener;
    public OnFormatChangeListener onFormatChangeListener;
    public boolean firstFrameDecoded;
    public long presentationTimeUs;

    public ZalnovelVideoDecoder(Surface surface) {
        this.surface = surface;
    }

    public void setOnDecodeFirstFrameListener(OnDecodeFirstFrameListener listener) {
        this.onDecodeFirstFrameListener = listener;
    }

    public void setOnFormatChangeListener(OnFormatChangeListener listener) {
        this.onFormatChangeListener = listener;
    }

    /** Queues one access unit for decoding; may be called from any thread. */
    public void decode(byte[] buffer) {
        if (buffer != null && buffer.length > 0)
            this.queue.offer(buffer);
    }

    @Override
    protected Void doInBackground(String... params) {
        MediaCodec codec;
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, DEFAULT_WIDTH, DEFAULT_HEIGHT);
            codec.configure(format, this.surface, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            byte[] unit = null;
            while (!isCancelled()) {
                if (unit == null)
                    unit = this.queue.poll(10, TimeUnit.MILLISECONDS);
                if (unit != null) {
                    int inputIndex = codec.dequeueInputBuffer(10000);
                    if (inputIndex >= 0) {
                        ByteBuffer input = codec.getInputBuffer(inputIndex);
                        input.clear();
                        int length = Math.min(unit.length, input.remaining());
                        input.put(unit, 0, length);
                        codec.queueInputBuffer(inputIndex, 0, length, this.presentationTimeUs, 0);
                        // Frames are shown as they come; the time only has to grow.
                        this.presentationTimeUs += 33333;
                        unit = null;
                    }
                }
                drain(codec, info);
            }
        } catch (InterruptedException e) {
            // Cancelled while waiting for data.
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
        }
        return null;
    }

    /** Renders every decoded frame that is ready and reports format changes. */
    private void drain(MediaCodec codec, MediaCodec.BufferInfo info) {
        while (true) {
            int outputIndex = codec.dequeueOutputBuffer(info, 0);
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (this.onFormatChangeListener != null)
                    this.onFormatChangeListener.onFormatChange(codec.getOutputFormat());
            } else if (outputIndex >= 0) {
                codec.releaseOutputBuffer(outputIndex, true);
                if (!this.firstFrameDecoded) {
                    this.firstFrameDecoded = true;
                    if (this.onDecodeFirstFrameListener != null)
                        this.onDecodeFirstFrameListener.onDecodeFirstFrame();
                }
            } else {
                // INFO_TRY_AGAIN_LATER (or the deprecated buffers-changed): nothing more now.
                return;
            }
        }
    }
}

/*
 * A single shared instance comes from getInstance. setPath and setRecorderListener must come
 * before startRecord, which copies both for the recording it starts. The volatile recording flag
 * is shared between the caller and a worker thread: startRecord sets it, and cancel clears it to
 * end the loop. The worker reserves a header, streams raw PCM after it, then writes the real
 * header once the size is known.
 */
package com.pelbetra.imessage.message.os13.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a 16-bit mono WAV file at the set path. The listener hears when the
 * recording starts, its level while it runs, and when it stops with the file complete; all on the
 * main thread.
 */
public class RecorderHelper {
    private static final int RATE = 16000;
    /**
     * Event codes that post turns into listener calls.
     */
    private static final int START = 0, VOLUME = 1, STOP = 2;
    private static RecorderHelper instance;

    private String path;
    private onRecorderListener recorderListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile so the worker thread sees cancel's write and leaves its loop.
     */
    private volatile boolean recording;

    public static synchronized RecorderHelper getInstance() {
        if (instance == null) instance = new RecorderHelper();
        return instance;
    }

    public RecorderHelper setPath(String path) {
        this.path = path;
        return this;
    }

    public void setRecorderListener(onRecorderListener recorderListener) {
        this.recorderListener = recorderListener;
    }

    public void startRecord() {
        // A second start while a recording runs is ignored.
        if (recording) return;
        // getMinBufferSize returns a negative error code on failure, and the max with 2048 still
        // gives a usable size.
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
        final AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            audioRecord.startRecording();
        } catch (IllegalStateException | IllegalArgumentException | SecurityException e) {
            return;
        }
        recording = true;
        // Copies taken here keep a later setPath or listener change from affecting the running
        // recording.
        final String file = path;
        final onRecorderListener listener = recorderListener;
        post(listener, START, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[size];
                try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    // Truncating first removes anything left from an older recording at the same
                    // path.
                    out.setLength(0);
                    // 44 zero bytes hold the header's place until writeHeader fills it with the
                    // final size.
                    out.write(new byte[44]);
                    int total = 0;
                    while (recording) {
                        int n = audioRecord.read(buffer, 0, buffer.length);
                        // Reads that return no data, or an error code, are skipped rather than
                        // ending the recording.
                        if (n <= 0) continue;
                        out.write(buffer, 0, n);
                        total += n;
                        post(listener, VOLUME, level(buffer, n));
                    }
                    writeHeader(out, total);
                } catch (IOException ignored) {
                }
                // Reached after the loop ends and also after an IOException, so the recorder is
                // always released.
                audioRecord.stop();
                audioRecord.release();
                post(listener, STOP, 0);
            }
        }).start();
    }

    /**
     * Ends the recording; the listener's recorderStop follows once the file is complete.
     */
    public void cancel() {
        recording = false;
    }

    /**
     * Events are posted to the main looper, so listener calls never run on the worker thread.
     */
    private void post(final onRecorderListener listener, final int event, final float level) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (event == START) listener.recorderStart();
                else if (event == VOLUME) listener.volumeChange(level);
                else listener.recorderStop();
            }
        });
    }

    /** The peak of the samples, from 0 to 1. */
    private static float level(byte[] buffer, int n) {
        int max = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            // Each sample is two little-endian bytes. The low byte is masked to stop sign
            // extension and the high byte keeps the sign. Bytes 0x00, 0x80 give -32768, whose
            // absolute value makes level 1.0; an odd last byte is ignored.
            max = Math.max(max, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
        }
        return max / 32768f;
    }

    /**
     * RandomAccessFile writes big-endian while WAV fields are little-endian, hence reverseBytes.
     * The fields are: RIFF size 36 + data, a 16-byte fmt chunk, PCM format 1, one channel, RATE,
     * byte rate RATE*2 = 32000, block align 2, 16 bits. One second of audio is 32000 data bytes.
     */
    private static void writeHeader(RandomAccessFile out, int dataSize) throws IOException {
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataSize));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(RATE));
        out.writeInt(Integer.reverseBytes(RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataSize));
    }

    public interface onRecorderListener {
        void recorderStart();

        void recorderStop();

        void volumeChange(float vol);
    }
}

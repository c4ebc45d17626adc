/*
 * Runs one recording at a time: startRecord spawns a thread that runs record, which owns the
 * AudioRecord and the output file, while stopRecord only clears a volatile flag that the read loop
 * polls. Callbacks go to the listener captured at the start, and only while mListener still points
 * to it, so setNotCallback silences a running recording without stopping it. After the loop the
 * WAV header is patched in, then stopRecord is reported, followed either by recordEmpty or, once
 * ProcessAudio has encoded the file, by finshRecord with the encoded path and timing info.
 */
package com.zaltator.pupil.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zaltator.pupil.logic.AudioStreamPointManager;
import com.zaltator.pupil.request.report.PointTimeInfo;
import com.zaltator.pupil.third.processaudio.ProcessAudio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records 16 kHz mono 16-bit audio through AudioRecord into a WAV file on a thread of its own,
 * hands each buffer to the listener as it comes (for stream scoring), and after the stop has the
 * file encoded to Ogg Speex by ProcessAudio before reporting it as finished.
 */
public class RecordUtils {
    private static final String LOG_TAG = "RecordUtils";
    public static final int SAMPLE_RATE = 16000;
    private static final int WAV_HEADER_SIZE = 44;

    private static RecordUtils mInstance;

    /**
     * Written by callers and by the record thread and read by the loop; volatile so a stop is seen
     * on the next pass.
     */
    private volatile boolean isRecord = false;
    private volatile RecordListener mListener;
    /**
     * Identifies the thread whose recording is current; endRecord and the loop compare against it.
     */
    private volatile Thread mRecordThread;

    public static synchronized RecordUtils getInstance() {
        if (mInstance == null) {
            mInstance = new RecordUtils();
        }
        return mInstance;
    }

    private RecordUtils() {
    }

    /**
     * Starts recording into destFile; a call while recording is ignored.
     */
    public synchronized void startRecord(final File destFile, RecordListener listener) {
        // The check runs under the lock, so two threads cannot both start; stopRecord does not
        // take the lock.
        if (isRecord) {
            FileLogUtils.i(LOG_TAG, "startRecord : already recording");
            return;
        }
        isRecord = true;
        mListener = listener;
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(destFile);
            }
        }, "record");
        mRecordThread.start();
    }

    /**
     * Only signals; the thread ends after its current read returns, and the stop callbacks still
     * follow.
     */
    public void stopRecord() {
        isRecord = false;
    }

    private synchronized void endRecord() {
        // Only the current recording thread may clear the flag, so an older thread finishing late
        // cannot end a newer recording.
        if (mRecordThread == Thread.currentThread()) {
            isRecord = false;
        }
    }

    public boolean isRecord() {
        return isRecord;
    }

    /**
     * The recording that runs now reports nothing more to its listener.
     */
    public void setNotCallback() {
        mListener = null;
    }

    private void record(File destFile) {
        // Captured once, so every check below compares against the listener this recording started
        // with.
        final RecordListener listener = mListener;
        PointTimeInfo pointTimeInfo = new PointTimeInfo();
        pointTimeInfo.setStreamId(AudioStreamPointManager.getStreamId());
        pointTimeInfo.setStart_use_time();

        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // SAMPLE_RATE / 10 * 2 = 3200 bytes, which is 100 ms of 16-bit mono; the device minimum is
        // used if it is larger.
        int bufferSize = Math.max(minSize, SAMPLE_RATE / 10 * 2);
        AudioRecord audioRecord = null;
        RandomAccessFile out = null;
        long dataSize = 0;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                // Thrown only to reach the catch below, which reports any start failure as
                // recordPermissionForbidden.
                throw new SecurityException("AudioRecord not initialized");
            }
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new SecurityException("AudioRecord not recording");
            }
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "record : no microphone, " + e.getMessage());
            release(audioRecord);
            // Clears the flag so a new startRecord is accepted.
            endRecord();
            if (mListener == listener && listener != null) {
                listener.recordPermissionForbidden();
            }
            return;
        }

        try {
            // Deleted first so that a longer old file cannot leave trailing bytes after the new
            // data.
            if (destFile.exists()) {
                destFile.delete();
            }
            out = new RandomAccessFile(destFile, "rw");
            // 44 zero bytes hold the header's place until the data size is known.
            out.write(new byte[WAV_HEADER_SIZE]);
            if (mListener == listener && listener != null) {
                listener.startRecord(destFile);
            }
            long start = System.currentTimeMillis();
            byte[] buffer = new byte[bufferSize];
            // Stops on stopRecord, or when another startRecord has replaced this thread.
            while (isRecord && mRecordThread == Thread.currentThread()) {
                int len = audioRecord.read(buffer, 0, buffer.length);
                // Negative values are AudioRecord error codes; they end the recording through
                // recordError without writing the header.
                if (len < 0) {
                    throw new IOException("AudioRecord read " + len);
                }
                if (len == 0) {
                    continue;
                }
                out.write(buffer, 0, len);
                dataSize += len;
                // The same buffer is refilled on the next read, so a listener that keeps the data
                // must copy it.
                if (mListener == listener && listener != null) {
                    listener.streamData(buffer, len);
                    // Elapsed milliseconds are measured from just after startRecord was reported.
                    listener.recording(System.currentTimeMillis() - start, getVolume(buffer, len));
                }
            }
            writeWavHeader(out, dataSize);
        } catch (IOException e) {
            FileLogUtils.i(LOG_TAG, "record : " + e.getMessage());
            endRecord();
            release(audioRecord);
            close(out);
            if (mListener == listener && listener != null) {
                listener.recordError();
            }
            return;
        }
        // Release and close happen before endRecord and before any callback, so the file is
        // complete when the listener sees it.
        release(audioRecord);
        close(out);
        endRecord();

        // A replaced or cleared listener gets no stop, empty or finish report.
        if (mListener != listener || listener == null) {
            return;
        }
        listener.stopRecord(destFile);
        // No bytes read means the file holds only a header, so encoding is skipped.
        if (dataSize == 0) {
            listener.recordEmpty();
            return;
        }
        final PointTimeInfo timeInfo = pointTimeInfo;
        final File wavFile = destFile;
        timeInfo.setAudio_zip_time0();
        // finshRecord arrives from ProcessAudio's callback, and only if the listener was not
        // replaced in the meantime.
        ProcessAudio.speexProcssFile(timeInfo.getStreamId(), destFile.getAbsolutePath(),
                new ProcessAudio.ProcessAudioListener() {
                    @Override
                    public void stopRecord(String streamId, String outFilePath) {
                        timeInfo.setAudio_zip_time1();
                        if (mListener == listener) {
                            listener.finshRecord(wavFile, outFilePath, timeInfo);
                        }
                    }
                });
    }

    /** 0..100 from the buffer's mean absolute amplitude. */
    private static int getVolume(byte[] buffer, int len) {
        long sum = 0;
        int samples = len / 2;
        // Samples are little-endian: the low byte is taken unsigned and the high byte signed,
        // giving -32768..32767.
        for (int i = 0; i + 1 < len; i += 2) {
            sum += Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
        }
        // The mean amplitude is scaled so that 8000 is full scale: a mean of 4000 gives 4000 * 100
        // / 8000 = 50, and anything from 8000 up gives 100.
        return samples == 0 ? 0 : (int) Math.min(100, sum / samples * 100 / 8000);
    }

    /**
     * Fills a 44-byte PCM header, little-endian: 1 second of audio has dataSize 32000, so the RIFF
     * size field is 36 + 32000 = 32036 and the byte rate is 32000.
     */
    private static void writeWavHeader(RandomAccessFile out, long dataSize) throws IOException {
        byte[] h = new byte[WAV_HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataSize));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        // Offsets 20 and 22 set format 1 (PCM) and one channel; their high bytes stay 0.
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, SAMPLE_RATE * 2);
        h[32] = 2;
        h[34] = 16;
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataSize);
        out.seek(0);
        out.write(h);
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Lowest byte first, as WAV requires.
     */
    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void release(AudioRecord audioRecord) {
        if (audioRecord != null) {
            try {
                // stop throws if recording never started; that is ignored so release still runs.
                audioRecord.stop();
            } catch (Exception ignored) {
            }
            audioRecord.release();
        }
    }

    private static void close(RandomAccessFile out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Every callback except finshRecord is made on the record thread.
     */
    public interface RecordListener {
        void startRecord(File destFile);

        void finshRecord(File destFile, String oggFilePath, PointTimeInfo pointTimeInfo);

        void stopRecord(File destFile);

        void recording(long millisecond, int mVolume);

        void recordError();

        void recordPermissionForbidden();

        void recordEmpty();

        void streamData(byte[] data, int len);
    }
}

package com.iflytek.audio;

import org.xiph.speex.AudioFileWriter;
import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.RawWriter;
import org.xiph.speex.SpeexEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the audio SDK's native Speex encoder (com.iflytek.audio.AudioProcess), which no
 * registry here serves. It keeps the members the app calls and hands the work on to JSpeex
 * (org.xiph.speex, Debian's libjspeex-java): a 16-bit PCM or WAV file in, Speex in Ogg out.
 */
public class AudioProcess {

    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);
    private static final Map<Integer, Map<String, Integer>> PARAMS = new HashMap<>();

    public static synchronized int createInstance(int type) {
        int handle = NEXT_HANDLE.getAndIncrement();
        PARAMS.put(handle, new HashMap<String, Integer>());
        return handle;
    }

    public static synchronized void setParam(int handle, String key, int value) {
        Map<String, Integer> params = PARAMS.get(handle);
        if (params != null) {
            params.put(key, value);
        }
    }

    /**
     * 0 when the handle exists and names a rate and channel count Speex can take, else -1.
     */
    public static synchronized int init(int handle) {
        Map<String, Integer> params = PARAMS.get(handle);
        if (params == null) {
            return -1;
        }
        int rate = get(params, "sampleRate", 16000);
        int channels = get(params, "channels", 1);
        return (rate == 8000 || rate == 16000 || rate == 32000) && (channels == 1 || channels == 2) ? 0 : -1;
    }

    /**
     * Encodes inPath (WAV, or raw little-endian 16-bit PCM) into outPath; 0 on success, -1 on failure.
     */
    public static int procssFile(int handle, String inPath, String outPath) {
        Map<String, Integer> params;
        synchronized (AudioProcess.class) {
            params = PARAMS.get(handle);
        }
        if (params == null) {
            return -1;
        }
        int rate = get(params, "sampleRate", 16000);
        int channels = get(params, "channels", 1);
        boolean vbr = get(params, "vbr", 0) == 1;
        int mode = rate >= 32000 ? 2 : rate >= 16000 ? 1 : 0;
        try {
            byte[] pcm = readPcm(new File(inPath));
            SpeexEncoder encoder = new SpeexEncoder();
            encoder.init(mode, 8, rate, channels);
            encoder.getEncoder().setVbr(vbr);
            if (params.containsKey("bitRate")) {
                encoder.getEncoder().setBitRate(params.get("bitRate"));
            }
            AudioFileWriter writer = get(params, "withOgg", 1) == 1
                    ? new OggSpeexWriter(mode, rate, channels, 1, vbr) : new RawWriter();
            writer.open(outPath);
            writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
            int frameBytes = 2 * channels * encoder.getFrameSize();
            byte[] frame = new byte[frameBytes];
            byte[] packet = new byte[frameBytes * 2];
            for (int offset = 0; offset < pcm.length; offset += frameBytes) {
                int n = Math.min(frameBytes, pcm.length - offset);
                java.util.Arrays.fill(frame, (byte) 0);
                System.arraycopy(pcm, offset, frame, 0, n);
                encoder.processData(frame, 0, frameBytes);
                int size = encoder.getProcessedData(packet, 0);
                if (size > 0) {
                    writer.writePacket(packet, 0, size);
                }
            }
            writer.close();
            return 0;
        } catch (IOException e) {
            new File(outPath).delete();
            return -1;
        }
    }

    public static void unInit(int handle) {
    }

    public static synchronized void destroyInstance(int handle) {
        PARAMS.remove(handle);
    }

    private static int get(Map<String, Integer> params, String key, int fallback) {
        Integer v = params.get(key);
        return v == null ? fallback : v;
    }

    /** The samples of a WAV file's data chunk, or the whole file when it has no RIFF header. */
    private static byte[] readPcm(File file) throws IOException {
        byte[] all = Files.readAllBytes(file.toPath());
        if (all.length < 12 || all[0] != 'R' || all[1] != 'I' || all[2] != 'F' || all[3] != 'F') {
            return all;
        }
        int pos = 12;
        while (pos + 8 <= all.length) {
            int size = (all[pos + 4] & 0xff) | (all[pos + 5] & 0xff) << 8 | (all[pos + 6] & 0xff) << 16
                    | (all[pos + 7] & 0xff) << 24;
            if (all[pos] == 'd' && all[pos + 1] == 'a' && all[pos + 2] == 't' && all[pos + 3] == 'a') {
                int start = pos + 8;
                int len = Math.max(0, Math.min(size, all.length - start));
                ByteArrayOutputStream out = new ByteArrayOutputStream(len);
                out.write(all, start, len);
                return out.toByteArray();
            }
            pos += 8 + size + (size & 1);
        }
        return new byte[0];
    }
}

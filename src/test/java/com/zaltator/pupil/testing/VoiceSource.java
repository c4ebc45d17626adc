package com.zaltator.pupil.testing;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * What Robolectric's AudioRecord hears in a test, paced like a real microphone (16 kHz, 16-bit):
 * a voice-like signal (a 150 Hz voice with harmonics, spoken in 240 ms syllables with 80 ms
 * pauses), or silence.
 */
public final class VoiceSource implements ShadowAudioRecord.AudioRecordSource {
    private final boolean voiced;
    private long sample;

    private VoiceSource(boolean voiced) {
        this.voiced = voiced;
    }

    public static void speak() {
        ShadowAudioRecord.setSource(new VoiceSource(true));
    }

    public static void silence() {
        ShadowAudioRecord.setSource(new VoiceSource(false));
    }

    /** ms of the voice-like signal as 16-bit little-endian samples, at once. */
    public static byte[] voice(int ms) {
        byte[] data = new byte[ms * 32];
        new VoiceSource(true).fill(data, 0, data.length / 2);
        return data;
    }

    private void fill(byte[] data, int offset, int samples) {
        for (int i = 0; i < samples; i++, sample++) {
            double t = sample / 16000.0;
            boolean on = voiced && (sample % 5120) < 3840;
            double v = on ? 7000 * (Math.sin(2 * Math.PI * 150 * t) + 0.5 * Math.sin(2 * Math.PI * 300 * t)
                    + 0.25 * Math.sin(2 * Math.PI * 750 * t)) / 1.75 : 0;
            short s = (short) v;
            data[offset + 2 * i] = (byte) s;
            data[offset + 2 * i + 1] = (byte) (s >> 8);
        }
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        int samples = size / 2;
        fill(data, offset, samples);
        try {
            Thread.sleep(Math.max(1, samples / 16));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return samples * 2;
    }
}

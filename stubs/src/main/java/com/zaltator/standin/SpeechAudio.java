package com.zaltator.standin;

import org.xiph.speex.SpeexDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in scorer's audio: 16-bit little-endian mono samples out of an uploaded WAV or Ogg
 * Speex file (decoded with JSpeex), and a WAV made from samples for playback.
 */
class SpeechAudio {

    static boolean isOgg(byte[] b) {
        return b.length >= 4 && b[0] == 'O' && b[1] == 'g' && b[2] == 'g' && b[3] == 'S';
    }

    static boolean isWav(byte[] b) {
        return b.length >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F';
    }

    /** The PCM bytes of an upload: decoded Ogg Speex, a WAV's data chunk, else null. */
    static byte[] pcmOf(byte[] file) throws IOException {
        if (isOgg(file)) {
            return decodeOggSpeex(file);
        }
        if (isWav(file)) {
            return wavData(file);
        }
        return null;
    }

    static byte[] wavData(byte[] all) {
        int pos = 12;
        while (pos + 8 <= all.length) {
            int size = le32(all, pos + 4);
            if (all[pos] == 'd' && all[pos + 1] == 'a' && all[pos + 2] == 't' && all[pos + 3] == 'a') {
                int start = pos + 8;
                int len = size < 0 ? 0 : Math.min(size, all.length - start);
                byte[] out = new byte[len];
                System.arraycopy(all, start, out, 0, len);
                return out;
            }
            if (size < 0) {
                break;
            }
            pos += 8 + size + (size & 1);
        }
        return new byte[0];
    }

    /** Splits the Ogg pages into packets: a Speex header, a comment, then one or more frames each. */
    static byte[] decodeOggSpeex(byte[] ogg) throws IOException {
        List<byte[]> packets = new ArrayList<>();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        int pos = 0;
        while (pos + 27 <= ogg.length) {
            if (ogg[pos] != 'O' || ogg[pos + 1] != 'g' || ogg[pos + 2] != 'g' || ogg[pos + 3] != 'S') {
                throw new StreamCorruptedException("no Ogg page at " + pos);
            }
            int segments = ogg[pos + 26] & 0xff;
            int data = pos + 27 + segments;
            for (int i = 0; i < segments; i++) {
                int lace = ogg[pos + 27 + i] & 0xff;
                if (data + lace > ogg.length) {
                    throw new StreamCorruptedException("cut Ogg page");
                }
                packet.write(ogg, data, lace);
                data += lace;
                if (lace < 255) {
                    packets.add(packet.toByteArray());
                    packet.reset();
                }
            }
            pos = data;
        }
        if (packets.size() < 2 || packets.get(0).length < 68 || !new String(packets.get(0), 0, 8, "US-ASCII").equals("Speex   ")) {
            throw new StreamCorruptedException("no Speex header");
        }
        byte[] header = packets.get(0);
        int rate = le32(header, 36);
        int mode = le32(header, 40);
        int channels = le32(header, 48);
        int framesPerPacket = Math.max(1, le32(header, 64));
        SpeexDecoder decoder = new SpeexDecoder();
        decoder.init(mode, rate, channels, false);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        byte[] frame = new byte[2 * channels * 640];
        for (int i = 2; i < packets.size(); i++) {
            byte[] p = packets.get(i);
            for (int f = 0; f < framesPerPacket; f++) {
                decoder.processData(p, 0, p.length);
                int n = decoder.getProcessedData(frame, 0);
                pcm.write(frame, 0, n);
            }
        }
        return pcm.toByteArray();
    }

    static byte[] wav(byte[] pcm, int rate) {
        byte[] out = new byte[44 + pcm.length];
        ascii(out, 0, "RIFF");
        le32(out, 4, 36 + pcm.length);
        ascii(out, 8, "WAVEfmt ");
        le32(out, 16, 16);
        out[20] = 1;
        out[22] = 1;
        le32(out, 24, rate);
        le32(out, 28, rate * 2);
        out[32] = 2;
        out[34] = 16;
        ascii(out, 36, "data");
        le32(out, 40, pcm.length);
        System.arraycopy(pcm, 0, out, 44, pcm.length);
        return out;
    }

    static int le32(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    private static void le32(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void ascii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }
}

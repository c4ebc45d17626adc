package com.zaltator.pupil.request.longlink;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * The long link's pipeline: idle events, frames, then LonglinkClientHandler.
 *
 * Wire format, both ways: a 4-byte big-endian length of what follows, one type byte, the payload.
 * SCORE (1) is the JSON of an AudioStreamScorePack, SCORE_RESP (2) the JSON of an
 * AudioStreamScoreRespPack, RESULT (4) the JSON of an AudioStreamRespPack; AUDIO (3) is a 2-byte
 * length and the UTF-8 stream id, a 4-byte seq id, then the raw 16 kHz 16-bit mono samples (one
 * byte marks the stream's end); HEARTBEAT (0) has no payload. The decoder hands the handler the
 * type byte and payload of each frame.
 */
public class LonglinkClientInitializer extends ChannelInitializer<SocketChannel> {
    public static final int TYPE_HEARTBEAT = 0;
    public static final int TYPE_SCORE = 1;
    public static final int TYPE_SCORE_RESP = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_RESULT = 4;

    public static final int MAX_FRAME_LENGTH = 4 * 1024 * 1024;
    /** Seconds without reads or writes before the handler hears an idle event. */
    public static final int ALL_IDLE_SECONDS = 30;

    private final LonglinkListener listener;

    public LonglinkClientInitializer(LonglinkListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();
        pipeline.addLast(new IdleStateHandler(0, 0, ALL_IDLE_SECONDS));
        pipeline.addLast(new LengthFieldBasedFrameDecoder(MAX_FRAME_LENGTH, 0, 4, 0, 4));
        pipeline.addLast(new LonglinkClientHandler(listener));
    }

    /** One frame: length, type, payload. */
    public static byte[] frame(int type, byte[] payload) {
        byte[] out = new byte[5 + payload.length];
        int length = 1 + payload.length;
        out[0] = (byte) (length >>> 24);
        out[1] = (byte) (length >>> 16);
        out[2] = (byte) (length >>> 8);
        out[3] = (byte) length;
        out[4] = (byte) type;
        System.arraycopy(payload, 0, out, 5, payload.length);
        return out;
    }
}

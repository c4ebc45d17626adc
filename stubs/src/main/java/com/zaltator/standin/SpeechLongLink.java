package com.zaltator.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * The scoring long link on the "pupil.longlink" setting (default 127.0.0.1:18091), in the app's
 * framing (request/longlink/LonglinkClientInitializer): a 4-byte length, a type byte, a payload.
 * A SCORE pack (1, JSON) opens a stream for a material and is answered with SCORE_RESP (2); AUDIO
 * packs (3: id length, id, seq id, samples) add to it; the one-byte end pack has it scored like an
 * upload and answered with RESULT (4, JSON: score, xml text and the urls of the xml and the audio).
 */
class SpeechLongLink {
    static final String SETTING = "pupil.longlink";
    private static final Gson GSON = new Gson();

    private static class Stream {
        String materialId;
        String category;
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    }

    static void start() {
        String link = System.getProperty(SETTING, "127.0.0.1:18091");
        String host = link.substring(0, link.lastIndexOf(':'));
        int port = Integer.parseInt(link.substring(link.lastIndexOf(':') + 1));
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        try {
            new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(4 * 1024 * 1024, 0, 4, 0, 4));
                            ch.pipeline().addLast(new Handler());
                        }
                    }).bind(host, port).sync();
            StandInLog.log("long link on " + link);
        } catch (Exception e) {
            group.shutdownGracefully();
            StandInLog.log("long link can't listen on " + link + ": " + e);
        }
    }

    private static class Handler extends SimpleChannelInboundHandler<ByteBuf> {
        private final Map<String, Stream> streams = new HashMap<>();

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) {
            int type = msg.readByte();
            if (type == 1) {
                JsonObject pack = GSON.fromJson(msg.toString(StandardCharsets.UTF_8), JsonObject.class);
                String streamId = pack.get("streamId").getAsString();
                Stream stream = new Stream();
                String questId = pack.has("questId") ? pack.get("questId").getAsString() : "";
                stream.materialId = questId.endsWith("_0") ? questId.substring(0, questId.length() - 2) : questId;
                stream.category = pack.has("category") ? pack.get("category").getAsString() : "";
                streams.put(streamId, stream);
                JsonObject resp = new JsonObject();
                resp.addProperty("streamId", streamId);
                resp.addProperty("errCode", 0);
                send(ctx, 2, resp);
            } else if (type == 3) {
                byte[] id = new byte[msg.readUnsignedShort()];
                msg.readBytes(id);
                String streamId = new String(id, StandardCharsets.UTF_8);
                int seqId = msg.readInt();
                byte[] data = new byte[msg.readableBytes()];
                msg.readBytes(data);
                Stream stream = streams.get(streamId);
                if (stream == null) {
                    JsonObject resp = new JsonObject();
                    resp.addProperty("streamId", streamId);
                    resp.addProperty("seqId", seqId);
                    resp.addProperty("errCode", 1);
                    resp.addProperty("isEnd", true);
                    send(ctx, 4, resp);
                } else if (data.length != 1) {
                    stream.pcm.write(data, 0, data.length);
                } else {
                    streams.remove(streamId);
                    send(ctx, 4, finish(streamId, seqId, stream));
                }
            }
        }

        private JsonObject finish(String streamId, int seqId, Stream stream) {
            byte[] pcm = stream.pcm.toByteArray();
            SpeechScorer.Result result = SpeechScorer.score(pcm, SpeechMaterials.text(stream.materialId), stream.category);
            String name = streamId.replaceAll("[^A-Za-z0-9_.-]", "_");
            JsonObject resp = new JsonObject();
            resp.addProperty("streamId", streamId);
            resp.addProperty("seqId", seqId);
            resp.addProperty("errCode", 0);
            resp.addProperty("isEnd", true);
            resp.addProperty("score", result.score);
            resp.addProperty("xmlUrl", ScoreApi.xmlUrl(name, result.xml));
            resp.addProperty("audioUrl", ScoreApi.store("stream/" + name + ".wav", SpeechAudio.wav(pcm, SpeechScorer.RATE), "audio/wav"));
            resp.addProperty("xml", result.xml);
            resp.addProperty("extraCode", 0);
            StandInLog.log("stream " + streamId + " material " + stream.materialId + ": " + result.score
                    + (result.rejected ? " rejected" : ""));
            return resp;
        }

        private static void send(ChannelHandlerContext ctx, int type, JsonObject json) {
            byte[] payload = json.toString().getBytes(StandardCharsets.UTF_8);
            ByteBuf out = Unpooled.buffer(5 + payload.length);
            out.writeInt(1 + payload.length);
            out.writeByte(type);
            out.writeBytes(payload);
            ctx.writeAndFlush(out);
        }
    }
}

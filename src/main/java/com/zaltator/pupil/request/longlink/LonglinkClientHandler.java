/*
 * Forwards Netty channel events to a LonglinkListener: channel activation, deactivation, each
 * inbound buffer and idle-state events; onLinkError is never called here.
 */
package com.zaltator.pupil.request.longlink;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

public class LonglinkClientHandler extends SimpleChannelInboundHandler<ByteBuf> {
    private LonglinkListener listener;

    public LonglinkClientHandler(LonglinkListener listener) {
        this.listener = listener;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        listener.onLinkConnected();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        listener.onLinkDisconnect();
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) throws Exception {
        // SimpleChannelInboundHandler releases msg once this returns, so the listener must not
        // keep the buffer beyond the call.
        listener.onMessageResponse(msg);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if(evt instanceof IdleStateEvent) {
            listener.onUserEventTriggered((IdleStateEvent)evt);
        }

        // Every event, idle or not, continues down the pipeline.
        super.userEventTriggered(ctx, evt);
    }
}

/*
 * Callbacks for link lifecycle, inbound data and idle events, invoked by LonglinkClientHandler.
 */
package com.zaltator.pupil.request.longlink;

import io.netty.buffer.ByteBuf;
import io.netty.handler.timeout.IdleStateEvent;

public interface LonglinkListener {
    void onLinkConnected();
    void onLinkDisconnect();

    void onLinkError();

    void onMessageResponse(ByteBuf msg);

    void onUserEventTriggered(IdleStateEvent evt);
}

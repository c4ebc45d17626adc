/*
 * Keeps one TCP connection to the fixed long-link host using Netty. connect() builds a fresh event
 * loop group and a bootstrap whose LonglinkClientInitializer receives the current listener, blocks
 * until the attempt finishes, then records the channel and the connection flag; a failure is
 * logged and reported through a DataMarkReportRequest. ensureConnect() runs a background thread
 * that tears down and retries until the flag is set. The send methods write only while both the
 * channel and the flag are set. Call setListener before connecting, because the listener is
 * captured when the bootstrap is built.
 */
package com.zaltator.pupil.request.longlink;

import com.zaltator.pupil.request.report.DataMarkReportRequest;
import com.zaltator.pupil.utils.DebugInfo;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.SystemConstant;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class LonglinkClient {
    /**
     * Replaced on every connect() attempt; disconnect() shuts down whichever group is current.
     */
    private EventLoopGroup group;
    private Channel channel;
    /**
     * Set true only by a successful connect, false by a failed one, and also writable through
     * setConnectStatus.
     */
    private boolean isConnect = false;

    private int reconnectNum = Integer.MAX_VALUE;
    private long reconnectIntervalTime = 5000;

    private LonglinkListener listener;

    /**
     * Synchronized so that concurrent callers cannot build two groups, and a no-op while already
     * connected.
     */
    private synchronized LonglinkClient connect() {
        if (!isConnect) {
            group = new NioEventLoopGroup();
            Bootstrap bootstrap = new Bootstrap().group(group).option(ChannelOption.SO_KEEPALIVE, true)
                    .channel(NioSocketChannel.class).handler(new LonglinkClientInitializer(listener));
            try {
                // sync() blocks until the attempt completes and rethrows a failed attempt's cause,
                // which lands in the catch below.
                bootstrap.connect(SystemConstant.LONGLINK_HOST_IP, SystemConstant.LONGLINK_HOST_PORT).addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) throws Exception {
                        if (!future.isSuccess()) {
                            isConnect = false;

                            throw new Exception("failed to connect to " + SystemConstant.LONGLINK_HOST_IP);
                        } else {
                            isConnect = true;
                            channel = future.channel();
                        }
                    }
                }).sync();
            } catch (Exception e) {
                FileLogUtils.i("LonglinkClient", DebugInfo.fun() + e.getMessage() + "... long link service");

                //上报日志
                DataMarkReportRequest request = new DataMarkReportRequest();
                // The report carries the exam resource id and its area, plus a status marking a
                // failed link build.
                request.init();
                String resId = EtsUtils.getExamResId();
                String resArea = EtsUtils.getExamArea(resId);
                request.setResArea(resId, resArea);
                request.setStream_result_status_every_time_build_link_error();
                request.sendPostRequest();
            }
        }
        return this;
    }

    public void disconnect()
    {
        try {
            if (group != null) {
                // The group is not nulled, so a repeated call just requests shutdown of the same
                // group again.
                group.shutdownGracefully();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Guards against starting a second reconnect thread while one is still looping.
     */
    private boolean isConnecThreadRunning = false;

    public void ensureConnect() {
        if(!isConnecThreadRunning){
            isConnecThreadRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (reconnectNum > 0) {
                        // Repeats until connected; with the default 5000 ms interval, a retry
                        // happens about every five seconds.
                        while (!isConnect && reconnectNum > 0) {
                            // Releases the previous attempt's event loop group before connect()
                            // creates a new one.
                            disconnect();
                            connect();
                            try {
                                Thread.sleep(reconnectIntervalTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        isConnecThreadRunning = false;
                    } else {
                        // With reconnectNum at zero or below, no attempt is made and the current
                        // group is shut down.
                        isConnecThreadRunning = false;
                        disconnect();
                    }
                }
            }).start();
        }
    }

    /**
     * 发送消息给 服务器
     */
    public boolean sendMsgToServer(byte[] msg) {
        boolean flag = channel != null && isConnect;
        if (flag) {
            // The array is copied, so the caller may reuse msg after this returns.
            ByteBuf buf = Unpooled.copiedBuffer(msg);
            channel.writeAndFlush(buf);
        }

        return flag;
    }

    /**
     * 发送消息给 服务器
     */
    public boolean sendMsgToServer(byte[] msg, ChannelFutureListener listener) {
        boolean flag = channel != null && isConnect;
        if (flag) {
            ByteBuf buf = Unpooled.copiedBuffer(msg);

            // The listener fires when the write succeeds or fails; it is never called when this
            // method returns false.
            channel.writeAndFlush(buf).addListener(listener);
        }

        return flag;
    }

    public void setReconnectNum(int reconnectNum) {
        this.reconnectNum = reconnectNum;
    }

    public void setReconnectIntervalTime(long reconnectIntervalTime) {
        this.reconnectIntervalTime = reconnectIntervalTime;
    }

    public boolean getConnectStatus() {
        return isConnect;
    }

    public void setConnectStatus(boolean connectStatus) {
        isConnect = connectStatus;
    }

    public void setListener(LonglinkListener linstener) {
        this.listener = linstener;
    }
}

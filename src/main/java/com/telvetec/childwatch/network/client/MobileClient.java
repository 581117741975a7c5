/*
 * Keeps one shared Netty socket connection to the server and sends protobuf Protocols messages
 * over it. The static send and sendChat methods first check the device network. If the shared
 * channel is active they write to it directly; otherwise they hand off to begin, which connects on
 * a background thread under the class lock and then writes. Constructing an instance connects
 * synchronously and, on success, replaces the static channel. Only chat-type messages report their
 * outcome to the static send-state listener.
 */
package com.telvetec.childwatch.network.client;

import android.content.Context;

import com.telvetec.childwatch.Constants;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.activity.chat.OnMsgSendStateListener;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.NetUtils;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.dialog.WaitDialog;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * 网络连接核心类
 */
public class MobileClient {
    /**
     * One listener shared by every send; write captures it per message and reports to it only for
     * chat-type protocols.
     */
    private static OnMsgSendStateListener onMsgSendStateListener;

    /**
     * 连接超时时间,单位毫秒
     */
    public static final int CONNECT_TIMEOUT_MILLIS = 5000;
    /**
     * In seconds, as the int constructor of IdleStateHandler uses seconds: 3 * 60 gives 180 s of
     * write idleness.
     */
    public static final int HEART_BEAT = 3 * 60;
    /**
     * Read only through ISCONNECTION(); begin skips connecting while it is true.
     */
    public static boolean ISCONNECTION = false;
    /**
     * The single channel used by every static send, replaced in start() after each successful
     * connect.
     */
    private static SocketChannel socketChannel;
    /**
     * 所有连接共用的线程组
     */
    private static final EventLoopGroup loopGroup = new NioEventLoopGroup();
    private int port;
    private String host;

    /**
     * Connecting happens inside the constructor and blocks the caller until the attempt succeeds,
     * fails or hits the 5000 ms timeout.
     */
    public MobileClient(int port, String host) {
        this.port = port;
        this.host = host;
        start();
    }

    private void start() {
        Bootstrap mBootstrap = new Bootstrap();
        mBootstrap.channel(NioSocketChannel.class);
        mBootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        mBootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MILLIS);
        mBootstrap.group(loopGroup);
        mBootstrap.remoteAddress(host, port);
        mBootstrap.handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel socketChannel) throws Exception {
                ChannelPipeline pipeline = socketChannel.pipeline();
                //写空闲超过心跳间隔时触发IdleState#WRITER_IDLE事件
                pipeline.addLast(new IdleStateHandler(0, MobileClient.HEART_BEAT, 0));
                // Inbound framing reads a 4-byte length at offset 0 and strips it, so a prefix of
                // 16 passes the next 16 bytes to the decoder. Frames over 100 * 1024 = 102400
                // bytes fail fast.
                pipeline.addLast(new LengthFieldBasedFrameDecoder(100 * 1024, 0, 4, 0, 4, true));
                pipeline.addLast(new ProtobufDecoder(SmartWatch.Protocols.getDefaultInstance()));
                // Outbound handlers run from tail to head, so ProtobufEncoder serializes first and
                // this prepender then adds the 4-byte length the peer's decoder expects.
                pipeline.addLast(new LengthFieldPrepender(4));
                pipeline.addLast(new ProtobufEncoder());
                // Placed last so it receives fully decoded Protocols messages.
                pipeline.addLast(new ClientHandler());
            }
        });

        ChannelFuture future = null;
        try {
            // await() blocks this thread; on interrupt the future stays null and the static
            // channel is left as it was.
            future = mBootstrap.connect(host, port).await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (future != null) {
            if (future.isSuccess()) {
                // The previous channel is closed before being replaced, so this class holds at
                // most one open connection.
                if (socketChannel != null) {
                    socketChannel.close();
                }
                socketChannel = (SocketChannel) future.channel();
                System.out.println("connect server  ---------");
            }
        }
    }

    /**
     * 发送聊天消息,写出后通知发送成功;无网络、连接或写出失败时通知发送失败
     */
    public static void sendChat(final SmartWatch.Protocols protocol, Context context) {
        // send returns silently when offline, so this early check is what tells the chat listener
        // the message failed.
        if (!NetUtils.isNetConnected(context)) {
            if (getOnMsgSendStateListener() != null) {
                getOnMsgSendStateListener().onFaild();
            }
            return;
        }
        send(protocol, context, null);
    }

    public static void send(final SmartWatch.Protocols protocol, final Context context, WaitDialog waitDialog) {
        if (!NetUtils.isNetConnected(context)) {
            // The toast is shown only on the main thread and only when a dialog was passed, so
            // background callers that pass null stay silent.
            if (Thread.currentThread().getName().equals("main")) {//主线程提醒,子线程不提醒
                if (waitDialog != null) {
                    ToastUtils.showShortToast(context, context.getString(R.string.error_code_10_));
                }
            }
            return;
        }
        if (waitDialog != null) {
            waitDialog.show();
        }

        LogUtils.i("APP:----request----\n" + protocol.toString());

        // An active channel gets an immediate write; a null or closed one makes begin reconnect
        // before writing.
        SocketChannel channel = getSocketChannel();
        if (channel != null && channel.isActive()) {
            write(channel, protocol, getOnMsgSendStateListener());
        } else {
            begin(protocol);
        }
    }

    public static void begin(final SmartWatch.Protocols protocol) {
        if (!MobileClient.ISCONNECTION()) {
            final OnMsgSendStateListener listener = getOnMsgSendStateListener();//发送时的监听,连上前可能已被下一条替换
            new Thread() {
                @Override
                public void run() {
                    synchronized (MobileClient.class) {//同一时间只连接一次,后来的请求等连上后写出
                        SocketChannel channel = getSocketChannel();
                        // Re-checked under the lock, so threads that queued behind a connecting
                        // thread reuse its channel instead of connecting again.
                        if (channel == null || !channel.isActive()) {
                            new MobileClient(9999, "server.example");
                        }
                        if (protocol == null) {
                            throw new RuntimeException("protocol==null,protocol不能为null");
                        }
                        // Reads the static field again because the constructor may have replaced
                        // it; if the connect failed, the channel is null or inactive, and write
                        // reports failure for chat messages.
                        write(getSocketChannel(), protocol, listener);
                    }
                }
            }.start();
        }
    }

    /**
     * 写出请求;聊天消息(type 2)写出后按结果通知发送状态,未连上时通知发送失败
     */
    private static void write(SocketChannel channel, SmartWatch.Protocols protocol, OnMsgSendStateListener sendListener) {
        // Non-chat messages get no listener, so heartbeats and other requests never fire chat
        // success or failure callbacks.
        final OnMsgSendStateListener listener = protocol.getType() == Constants.PROTOCOL_TYPE_CHAT ? sendListener : null;
        if (channel == null || !channel.isActive()) {
            if (listener != null) {
                listener.onFaild();
            }
            return;
        }
        // The listener runs when the asynchronous write completes and reports its real result, not
        // just that it was queued.
        channel.writeAndFlush(protocol).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (listener != null) {
                    if (future.isSuccess()) {
                        listener.onSuccess();
                    } else {
                        listener.onFaild();
                    }
                }
            }
        });
    }

    public static boolean ISCONNECTION() {
        return ISCONNECTION;
    }

    public static void setISCONNECTION(boolean ISCONNECTION) {
        MobileClient.ISCONNECTION = ISCONNECTION;
    }

    public static SocketChannel getSocketChannel() {
        return socketChannel;
    }

    public static OnMsgSendStateListener getOnMsgSendStateListener() {
        return onMsgSendStateListener;
    }

    public static void setOnMsgSendStateListener(OnMsgSendStateListener onMsgSendStateListener) {
        MobileClient.onMsgSendStateListener = onMsgSendStateListener;
    }
}

/*
 * Drives the inbound side of a Netty 3 WebSocket client. The shared handshaker decides whether
 * each message is the HTTP upgrade response or a frame, so the handshake must finish before any
 * frame is delivered. The payload consumer and the log label come from whoever builds the
 * pipeline.
 */
package com.torlelin.cloudagent.api.tcpoverws;

import java.util.function.Consumer;

import org.apache.log4j.Logger;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;

/**
 * Last handler of an OurWs pipeline: the first message finishes the handshake, each binary frame's
 * payload goes to the callback, and a close frame or an exception closes the channel.
 */
class WebSocketClientHandler extends SimpleChannelUpstreamHandler {
    private static final Logger _log = Logger.getLogger(WebSocketClientHandler.class);

    private final WebSocketClientHandshaker handshaker;
    private final Consumer<ChannelBuffer> binaryDataCallback;
    /**
     * Prefix for every log line, used to tell channels apart.
     */
    private final String additionalInfo;

    WebSocketClientHandler(WebSocketClientHandshaker handshaker, Consumer<ChannelBuffer> binaryDataCallback,
                           String additionalInfo) {
        this.handshaker = handshaker;
        this.binaryDataCallback = binaryDataCallback;
        this.additionalInfo = additionalInfo;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        Channel channel = ctx.getChannel();
        if (!handshaker.isHandshakeComplete()) {
            // Before completion the message must be the HTTP upgrade response; otherwise the cast
            // throws and Netty routes the error to exceptionCaught, which closes the channel. The
            // early return keeps that response from being read as a frame.
            handshaker.finishHandshake(channel, (HttpResponse) e.getMessage());
            _log.trace(additionalInfo + " handshake complete");
            return;
        }
        Object frame = e.getMessage();
        if (frame instanceof BinaryWebSocketFrame) {
            // The frame's buffer is handed over as it is. Text, ping and pong frames match neither
            // branch and are dropped.
            binaryDataCallback.accept(((BinaryWebSocketFrame) frame).getBinaryData());
        } else if (frame instanceof CloseWebSocketFrame) {
            _log.trace(additionalInfo + " close frame received");
            channel.close();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        _log.debug(additionalInfo + " web socket failed", e.getCause());
        e.getChannel().close();
    }
}

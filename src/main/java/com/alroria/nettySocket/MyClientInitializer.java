/*
 * Sets up each new client socket channel's pipeline: inbound bytes are split into lines, decoded
 * as UTF-8 strings and passed to MyClientHandler, while outbound strings are encoded as UTF-8.
 */
package com.alroria.nettySocket;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

/**
 * 按"\r\n"分行，UTF-8字符串编解码，最后交给MyClientHandler
 */
public class MyClientInitializer extends ChannelInitializer<SocketChannel> {
    private Context context;

    public MyClientInitializer(Context context) {
        this.context = context;
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();
        // A frame must end with a line break; one longer than 1024*1024 bytes without a break is
        // rejected, and the delimiter is stripped from each frame.
        pipeline.addLast(new DelimiterBasedFrameDecoder(1024 * 1024, Delimiters.lineDelimiter()));
        pipeline.addLast(new StringDecoder(StandardCharsets.UTF_8));
        pipeline.addLast(new StringEncoder(StandardCharsets.UTF_8));
        // A new handler per channel, given the stored context.
        pipeline.addLast(new MyClientHandler(context));
    }
}

/*
 * Tunnels a TCP byte stream over a WebSocket while acting as a java.net.Socket. init opens a Netty
 * client channel, with TLS for wss or https, runs the version 13 handshake and registers a close
 * listener. Bytes written to the output stream are buffered and sent as binary frames through
 * send. A handler in the pipeline passes received buffers to writeBuffer, which queues them byte
 * by byte for the input stream. The socket's closed flag, the channel state and the input stream's
 * own closed flag decide alive, isClosed and end of stream, and init must run before the streams
 * are used.
 */
package com.torlelin.cloudagent.api.tcpoverws;

import com.torlelin.cloudagent.api.GlobalTrustConf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;

import org.apache.log4j.Logger;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelException;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpRequestEncoder;
import org.jboss.netty.handler.codec.http.HttpResponseDecoder;
import org.jboss.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import org.jboss.netty.handler.codec.http.websocketx.WebSocketVersion;
import org.jboss.netty.handler.ssl.SslContext;
import org.jboss.netty.handler.ssl.util.SimpleTrustManagerFactory;

/**
 * API for implementation of TCP over Web Sockets. Each instance will create
 * a new Web Socket and pipe all the data written to this socket
 * to the remote side and vice versa
 *
 */
class OurWs extends Socket {
    private static final Logger _log = Logger
            .getLogger(OurWs.class);
    /**
     * Set once by close through compareAndSet; every output-stream call checks it first, and alive
     * reports false after it.
     */
    private AtomicBoolean closed = new AtomicBoolean(false);
    private Channel channel;
    private ClientBootstrap bootstrap;
    private OurOutputStream outputStream = new OurOutputStream();
    private OurInputStream inputStream = new OurInputStream();
    private URI uri;
    /**
     * Prefix for log and exception messages; init replaces it with the given text, or the URI when
     * that is null, plus a trailing space.
     */
    private String additionalInfo = "";

    /**
     * Collects written bytes in a byte buffer and turns each flush into one binary frame; its
     * write and flush methods synchronize on the stream so buffering and reset cannot interleave.
     */
    private class OurOutputStream extends OutputStream {
        /**
         * Identity hash used only to tell streams apart in log lines.
         */
        int code = System.identityHashCode(this);
        private ByteArrayOutputStream delegate = new ByteArrayOutputStream();

        public void write(byte[] b) throws IOException {
            write(b, 0, b.length);
        }

        @Override
        public void close() throws IOException {
            delegate.close();
        }

        @Override
        public synchronized void write(int b) throws IOException {
            if (closed.get()) {
                throw new IOException(additionalInfo + "OUT " + code + " tows socket is closed");
            }
            _log.trace(additionalInfo + "OUT " + code + " write");
            delegate.write(b);
            // Single-byte writes are batched: the sixteenth buffered byte triggers a flush, so 20
            // single writes go out as one 16-byte frame and leave 4 bytes waiting for the next
            // flush.
            if (delegate.size() >= 16) {
                flush();
            }
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) throws IOException {
            if (closed.get()) {
                throw new IOException(additionalInfo + "OUT " + code + " tows socket is closed");
            }
            _log.trace(additionalInfo + "OUT " + code + " write " + len);
            delegate.write(b, off, len);
            // Array writes are sent at once, so each call produces its own frame, together with
            // any bytes left from single writes.
            flush();
        }

        @Override
        public synchronized void flush() throws IOException {
            if (closed.get()) {
                throw new IOException(additionalInfo + "OUT " + code + " tows socket is closed");
            }
            _log.trace(additionalInfo + "OUT " + code + " flush ");
            // Copying and resetting before sending leaves the buffer empty even if send throws
            // because the socket is no longer alive.
            final byte[] bytes = delegate.toByteArray();
            delegate.reset();
            send(bytes);
            _log.trace(additionalInfo + "OUT " + code + " sent " + bytes.length);
        }
    }

    /**
     * Holds received bytes in a blocking deque of boxed bytes; reads wait on it using the socket's
     * SO_TIMEOUT, and close wakes a waiting reader with a marker.
     */
    public class OurInputStream extends InputStream {
        int code = System.identityHashCode(this);
        private final LinkedBlockingDeque<Byte> data = new LinkedBlockingDeque<>();
        /**
         * Separate from the socket's flag: set by this stream's close, which runs when the socket
         * closes or when the channel's close listener fires.
         */
        private volatile boolean closed = false;
        // Its own instance, never the cached Byte.valueOf((byte) 0), so a read tells it from data.
        @SuppressWarnings("removal")
        private final Byte closeMarker = new Byte((byte) 0);

        @Override
        public synchronized int read() throws IOException {
            try {
                Byte take;
                // A non-blocking poll comes first, so queued data is still returned after close
                // and end of stream is reported only once the queue is drained.
                if (null == (take = data.poll())) {
                    if (closed) {
                        return -1;
                    }
                    // Asked only when the read must wait: a closed socket refuses it. An SO_TIMEOUT
                    // of 0 or less means wait with no limit, the same as a plain socket.
                    int soTimeout = OurWs.this.getSoTimeout();
                    _log.trace(additionalInfo + "IN  " + code + " trying to read for " + soTimeout + " millis");
                    if (soTimeout > 0) {
                        take = data.poll(soTimeout, TimeUnit.MILLISECONDS);
                    } else {
                        take = data.take();
                    }
                }

                // A null here means the timed poll ran out; it becomes a timeout IOException
                // unless close happened during the wait.
                if (take == null) {
                    if (closed) {
                        return -1;
                    }
                    _log.trace(additionalInfo + "IN " + code + " read failed");
                    throw new IOException(additionalInfo + "IN " + code + "Read timeout");
                }
                // Identity comparison, so a genuine zero byte is never taken for the marker.
                if (take == closeMarker) {
                    return -1;
                }
                // Masking maps the signed byte to 0..255, so -1 becomes 255 and -1 stays free for
                // end of stream.
                return take & 0xFF;
            } catch (InterruptedException e) {
                if (closed) {
                    return -1;
                }

                throw new IOException(e);
            }
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            // A zero-length read returns 0 without checking close or waiting, as the InputStream
            // contract requires.
            if (len == 0) {
                return 0;
            }
            try {
                Byte take;
                if (null == (take = data.poll())) {
                    if(closed) {
                        return -1;
                    } else {
                        _log.trace(additionalInfo + "IN  " + code + " trying to read " + len + " bytes");
                        int soTimeout = OurWs.this.getSoTimeout();
                        _log.trace(additionalInfo + "IN  " + code + " trying to read for " + soTimeout + " millis");

                        if (soTimeout > 0) {
                            take = data.poll(soTimeout, TimeUnit.MILLISECONDS);
                        } else {
                            take = data.take();
                        }
                    }
                }

                if (take == null) {
                    if( closed) {
                        return -1;
                    } else {
                        throw new IOException("Read timeout on " + channel);
                    }
                }
                if (take == closeMarker) {
                    return -1;
                }
                // Only the first byte may block; the loop then takes only what is already queued,
                // stopping at len, an empty queue or the marker. With 3 bytes queued and len 10 it
                // returns 3.
                int result = 1;
                b[off] = take;
                for (int i = 1; i < len; i++) {
                    take = data.poll();
                    // The marker is consumed here and not put back, so the next read finds the
                    // queue empty and returns -1 through the closed flag, which close set before
                    // adding the marker.
                    if (take == null || take == closeMarker) {
                        break;
                    }
                    b[off + i] = take;
                    result++;
                }
                _log.trace(additionalInfo + "IN  " + code + " read " + result);
                return result;
            } catch (InterruptedException e) {
                if (closed) {
                    return -1;
                }
                throw new IOException(e);
            }
        }

        @Override
        public int available() throws IOException {
            // Counts queued entries, which can include the close marker.
            return data.size();
        }

        @Override
        public synchronized int read(byte[] b) throws IOException {
            return read(b, 0, b.length);
        }

        @Override
        public synchronized long skip(long n) throws IOException {
            _log.trace(additionalInfo + "IN  " + code + " skipping " + n + " bytes");
            // The base class skip reads through read(byte[], int, int), so it blocks and times out
            // the same way.
            final long skip = super.skip(n);
            _log.trace(additionalInfo + "IN  " + code + " skip");
            return skip;
        }

        public void close() {
            // Set the flag first so that a reader woken by the close marker, or timing out, sees
            // closed.
            closed = true;
            // The marker is added only when the queue is empty; with data still queued, a reader
            // drains it and then sees the closed flag.
            if (data.isEmpty()) {
                // add the close marker, in order to make sure that a waiting read
                // will be woken up; it reads as the end of the stream, not as data
                data.add(closeMarker);
            }
        }

        /**
         * Called from writeBuffer; adding to the deque wakes a reader blocked in take or a timed
         * poll.
         */
        public void addData(Collection<Byte> arr) {
            _log.trace(additionalInfo + "IN " + code + " add data " + arr.size());
            data.addAll(arr);
            _log.trace(additionalInfo + "IN " + code + " data added");
        }
    }

    /**
     * Parses the URI, builds the bootstrap and pipeline, connects and waits for the handshake; on
     * failure it closes this socket and throws an unchecked exception.
     */
    public void init(final URI uri, final String additionalInfo) {
        this.additionalInfo = (additionalInfo == null ? uri.toString() : additionalInfo) + " ";
        this.uri = uri;
        // A missing host becomes the loopback address and a missing scheme http; without an
        // explicit port, http and ws give 80, https and wss give 443, and any other scheme leaves
        // -1.
        final String host = this.uri.getHost() == null ? "127.0.0.1" : uri.getHost();
        String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
        final int port;
        if (uri.getPort() == -1) {
            if ("http".equalsIgnoreCase(scheme) || "ws".equalsIgnoreCase(scheme)) {
                port = 80;
            } else if ("https".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme)) {
                port = 443;
            } else {
                port = -1;
            }
        } else {
            port = uri.getPort();
        }

        // Each socket gets its own two cached thread pools, which close releases through
        // releaseExternalResources.
        bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(),
                Executors.newCachedThreadPool()));
        channel = null;
        try {
            boolean ssl = "wss".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
            final SslContext sslCtx;
            if (ssl) {
                // The TLS context takes its trust managers from GlobalTrustConf through the
                // factory at the end of this class.
                sslCtx = SslContext.newClientContext(new PreconfiguredTrustManagerFactory());
            } else {
                sslCtx = null;
            }
            // Version 13 handshake with no subprotocol, extensions not allowed and no extra
            // headers.
            final WebSocketClientHandshaker handshaker = new WebSocketClientHandshakerFactory().newHandshaker(uri,
                    WebSocketVersion.V13, null, false, Collections.<String, String> emptyMap());
            bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
                @Override
                public ChannelPipeline getPipeline() {
                    ChannelPipeline pipeline = Channels.pipeline();
                    if (sslCtx != null) {
                        // The TLS handler goes first so the HTTP codecs and the WebSocket handler
                        // work on decrypted bytes.
                        pipeline.addLast("ssl", sslCtx.newHandler(host, port));
                    }
                    pipeline.addLast("decoder", new HttpResponseDecoder());
                    // HTTP response chunks are aggregated into one message of at most 1048576
                    // bytes.
                    pipeline.addLast("aggregator", new HttpChunkAggregator(1048576));
                    pipeline.addLast("encoder", new HttpRequestEncoder());
                    // Received data reaches the input stream through writeBuffer.
                    pipeline.addLast("ws-handler",
                            new WebSocketClientHandler(handshaker, OurWs.this::writeBuffer,
                                    additionalInfo));
                    return pipeline;
                }
            });

            ChannelFuture future = bootstrap.connect(new InetSocketAddress(host, port));
            // sync blocks until the TCP connect finishes and rethrows its failure; the handshake
            // is then awaited the same way before init returns.
            channel = future.sync().getChannel();
            handshaker.handshake(channel).sync();
            // When the channel closes from either side, the input stream is closed so blocked
            // readers get -1 instead of waiting for a timeout.
            channel.getCloseFuture().addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    _log.trace(additionalInfo + " close of stream detected - closing input stream " + inputStream.code);
                    inputStream.close();
                }
            });
            _log.trace(additionalInfo + "socket connected IN : " + inputStream.code + ", OUT : " + outputStream.code);
        } catch (Exception e) {
            // Release the thread pools and mark this closed before rethrowing. Checked exceptions,
            // which Netty's sync hands on inside a ChannelException, are wrapped without their cause.
            close();
            // Plain runtime exceptions pass through unchanged; ChannelException and checked
            // exceptions become a RuntimeException carrying only the URI.
            if (e instanceof RuntimeException && !(e instanceof ChannelException)) {
                throw (RuntimeException)e;
            } else {
                throw new RuntimeException("Could not connect to " + uri);
            }
        }
    }

    /**
     * Sends a ping with a fixed six-byte payload and does nothing when the socket is not alive.
     */
    protected void sendPing() {
        if (alive())
            channel.write(new PingWebSocketFrame(ChannelBuffers.wrappedBuffer(new byte[] {1, 2, 3, 4, 5, 6})));
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return outputStream;
    }

    @Override
    public boolean isConnected() {
        return alive();
    }

    @Override
    public boolean isClosed() {
        return !alive();
    }

    /**
     * Copies every byte of the buffer's backing array into a list and hands the list to the input
     * stream in one addData call.
     */
    final void writeBuffer(ChannelBuffer buff) {
        final LinkedList<Byte> list = new LinkedList<Byte>();
        for (byte b : buff.array()) {
            list.add(b);
        }
        inputStream.addData(list);
    }

    /**
     * Wraps the bytes into one binary frame; channel.write is asynchronous and its future is not
     * checked, so a failure after queueing is not reported here. A socket that is not alive gives
     * a RuntimeException, which reaches callers of the output stream's flush and write unchecked.
     */
    public void send(byte[] bytes) {
        if (alive()) {
            ChannelBuffer binaryData = ChannelBuffers.wrappedBuffer(bytes);
            channel.write(new BinaryWebSocketFrame(binaryData));
        } else {
            throw new RuntimeException(additionalInfo + " OUT tows socket is closed");
        }
    }

    public boolean alive() {
        // channel is null until init has connected.
        return !closed.get() && channel != null && channel.isOpen();
    }

    public void close() {
        // Closes the plain socket that the Socket base class opens for option calls such as
        // getSoTimeout. It must come first: the base class skips it once isClosed() is true.
        try {
            // Any IOException from the base class close is ignored so the tunnel teardown below
            // still runs.
            super.close();
        } catch (IOException e) {
            // nothing to do here
        }
        // compareAndSet makes the teardown run once, even when close is called again or from
        // several threads.
        if (closed.compareAndSet(false, true)) {
            // The input stream is closed before the channel so blocked readers stop waiting at
            // once.
            inputStream.close();
            if (channel != null) {
                try {
                    _log.trace("closing tows socket from " + channel.getLocalAddress());
                    // A close frame is queued before the channel closes, and waiting on the close
                    // future keeps the thread pools until the channel has fully closed.
                    channel.write(new CloseWebSocketFrame());
                    channel.close();
                    channel.getCloseFuture().sync();
                } catch (InterruptedException e) {
                    // nothing to do here
                }
            }
            bootstrap.releaseExternalResources();
        }
    }

    /**
     * Trust manager factory whose init steps do nothing; engineGetTrustManagers asks
     * GlobalTrustConf on each call.
     */
    private static class PreconfiguredTrustManagerFactory extends SimpleTrustManagerFactory {
        @Override
        protected void engineInit(KeyStore keyStore) throws Exception {
            // do nothing
        }

        @Override
        protected void engineInit(ManagerFactoryParameters managerFactoryParameters) throws Exception {
            // do nothing
        }

        @Override
        protected TrustManager[] engineGetTrustManagers() {
            return GlobalTrustConf.instance().getTrustManagers();
        }
    }
}

// Stand-in replacement for the app's servers (which can't be had here), for local runs and tests only.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

/**
 * The TCP push stream as the app's TcpSocketTransport reads it. Client handshake: '#', 1, 23, 7,
 * topics joined with ',' then ',', optional "S_" + session token (also subscribed), NUL; the
 * connection gets the topics of the session of its last subscribed session topic. Answer: '#', 1,
 * 'd', 4 (length-prefix size), connection id, NUL. Frames both ways: 4-byte big-endian length that counts
 * the prefix itself, type, encoding (0), topic, 0x01, body. The server sends only initial loads
 * (20) and deltas (21) with non-empty bodies; it reads subscribe (22), unsubscribe (23), publish
 * (21) and close (29). A publish that the server answers gets its answer as a delta on that connection.
 */
final class PushStream {
    static final byte ITL = 20, DELTA = 21, SUBSCRIBE = 22, UNSUBSCRIBE = 23, CLOSE = 29;

    private final ServerSocket socket;
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(StubServer::daemon);
    private final AtomicInteger ids = new AtomicInteger();
    /** (topic, session token) -> stem text, never empty. */
    private final BiFunction<String, String, String> content;
    /** (topic, body) of what clients publish -> the answer's {topic, body}, or null for none. */
    private final BiFunction<String, String, String[]> published;

    PushStream(int port, long tickMillis, BiFunction<String, String, String> content, BiFunction<String, String, String[]> published) throws IOException {
        this.content = content;
        this.published = published;
        socket = new ServerSocket(port, 50, InetAddress.getByName(StubServer.LOOPBACK));
        Thread accept = StubServer.daemon(this::acceptLoop);
        accept.setName("stub-stream-accept");
        accept.start();
        timer.scheduleAtFixedRate(() -> conns.forEach(c -> c.send(DELTA, "__time")), tickMillis, tickMillis, TimeUnit.MILLISECONDS);
    }

    int port() { return socket.getLocalPort(); }

    /** Sends the topic's current content as a delta to every connection subscribed to it. */
    void push(String topic) {
        for (Conn c : conns) if (c.topics.contains(topic)) c.send(DELTA, topic);
    }

    void stop() {
        timer.shutdownNow();
        try { socket.close(); } catch (IOException ignored) { }
        conns.forEach(Conn::close);
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Conn c = new Conn(socket.accept());
                conns.add(c);
                StubServer.daemon(c::run).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private final class Conn {
        final Socket s;
        final Set<String> topics = ConcurrentHashMap.newKeySet();
        volatile String token = "";

        Conn(Socket s) { this.s = s; }

        void run() {
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                ByteArrayOutputStream hs = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != 0 || hs.size() < 4; hs.write(b)) if (b < 0) throw new IOException("eof");
                byte[] h = hs.toByteArray();
                if (h[0] != '#') throw new IOException("bad protocol");
                String[] parts = new String(h, 4, h.length - 4, StandardCharsets.UTF_8).split(",", -1);
                String last = parts[parts.length - 1];
                if (last.startsWith("S_")) token = last.substring(2);
                // The session topic closes the handshake's topic list and is subscribed like the others.
                for (int i = 0; i < parts.length; i++) if (!parts[i].isEmpty()) topics.add(parts[i]);
                byte[] id = ("stub" + ids.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                reply.write(new byte[] {'#', 1, 'd', 4});
                reply.write(id);
                reply.write(0);
                write(reply.toByteArray());
                // The client reads the handshake answer on its own; the handshake topics' initial loads follow a moment
                // later (a topic subscribed meanwhile has its own).
                Set<String> handshakeTopics = Set.copyOf(topics);
                timer.schedule(() -> handshakeTopics.forEach(t -> send(ITL, t)), 150, TimeUnit.MILLISECONDS);
                while (true) {
                    int len = in.readInt();
                    if (len < 6) throw new IOException("bad length " + len);
                    byte[] f = new byte[len - 4];
                    in.readFully(f);
                    int sep = 2;
                    while (sep < f.length && f[sep] != 1) sep++;
                    String topic = new String(f, 2, sep - 2, StandardCharsets.UTF_8);
                    String body = sep < f.length ? new String(f, sep + 1, f.length - sep - 1, StandardCharsets.UTF_8) : "";
                    if (f[0] == SUBSCRIBE) {
                        // A session topic subscribed later ties the connection to that session, as the handshake's does.
                        for (String t : topic.split(",")) if (!t.isEmpty()) { if (t.startsWith("S_")) token = t.substring(2); topics.add(t); send(ITL, t); }
                    } else if (f[0] == UNSUBSCRIBE) {
                        for (String t : topic.split(",")) topics.remove(t);
                    } else if (f[0] == DELTA) {
                        String[] answer = published.apply(topic, body);
                        if (answer != null) frame(DELTA, answer[0], answer[1]);
                    } else if (f[0] == CLOSE) {
                        break;
                    }
                }
            } catch (IOException ignored) {
                // connection ended
            }
            close();
        }

        /** Sends the topic's content, one frame a message ("@break"): the first of the given type, the others as deltas. */
        synchronized void send(byte type, String topic) {
            String[] messages = content.apply(topic, token).split("\b");
            for (int i = 0; i < messages.length; i++) frame(i == 0 ? type : DELTA, topic, messages[i]);
        }

        private void frame(byte type, String topic, String body) {
            byte[] t = topic.getBytes(StandardCharsets.UTF_8);
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            int len = 4 + 2 + t.length + 1 + b.length;
            byte[] frame = new byte[len];
            frame[0] = (byte) (len >>> 24);
            frame[1] = (byte) (len >>> 16);
            frame[2] = (byte) (len >>> 8);
            frame[3] = (byte) len;
            frame[4] = type;
            frame[5] = 0;
            System.arraycopy(t, 0, frame, 6, t.length);
            frame[6 + t.length] = 1;
            System.arraycopy(b, 0, frame, 7 + t.length, b.length);
            try { write(frame); } catch (IOException e) { close(); }
        }

        synchronized void write(byte[] bytes) throws IOException {
            OutputStream out = s.getOutputStream();
            out.write(bytes);
            out.flush();
        }

        void close() {
            conns.remove(this);
            try { s.close(); } catch (IOException ignored) { }
        }
    }
}

// A replacement for the app's server, which can't be had, written from the app's calls.
// The TCP push channel: the app sends "$10-<phone>-<deviceid>\r\n" lines; each is answered with
// "$\r\n", and notify messages go out as Base64(JSON) + "\r\n", one per write.
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class Push {
    /** Pause after each write, so that two writes don't reach the app in one read. */
    private static final int WRITE_GAP_MS = 300;

    private final ServerSocket serverSocket;
    private final Set<Connection> connections = new CopyOnWriteArraySet<>();

    Push(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        }, "push-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int getPort() {
        return serverSocket.getLocalPort();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                Connection connection = new Connection(socket);
                connections.add(connection);
                Thread reader = new Thread(connection, "push-read");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.out.println("push accept failed: " + e.getMessage());
                }
            }
        }
    }

    /** Sends one notify message to every socket whose keep-alive named this phone; returns their count. */
    int send(String phone, int notifyType, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("NotifyType", notifyType);
        json.addProperty("Message", message);
        String line = Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8)) + "\r\n";
        int sent = 0;
        for (Connection connection : connections) {
            if (phone != null && phone.equalsIgnoreCase(connection.phone)) {
                connection.write(line);
                sent++;
            }
        }
        System.out.println("push " + notifyType + " to " + phone + ": " + sent + " connection(s)");
        return sent;
    }

    boolean isConnected(String phone) {
        for (Connection connection : connections) {
            if (phone != null && phone.equalsIgnoreCase(connection.phone)) {
                return true;
            }
        }
        return false;
    }

    /** Closes every socket whose keep-alive named this phone. */
    void close(String phone) {
        for (Connection connection : connections) {
            if (phone.equalsIgnoreCase(connection.phone)) {
                connection.close();
            }
        }
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Connection connection : connections) {
            connection.close();
        }
    }

    private class Connection implements Runnable {
        private final Socket socket;
        private final ExecutorService writer = Executors.newSingleThreadExecutor();
        private volatile String phone;

        Connection(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            StringBuilder buffer = new StringBuilder();
            byte[] bytes = new byte[1024];
            try (InputStream in = socket.getInputStream()) {
                int n;
                while ((n = in.read(bytes)) > 0) {
                    buffer.append(new String(bytes, 0, n, StandardCharsets.US_ASCII));
                    int end;
                    while ((end = buffer.indexOf("\r\n")) >= 0) {
                        String line = buffer.substring(0, end);
                        buffer.delete(0, end + 2);
                        if (line.startsWith("$")) {
                            keepAlive(line.substring(1));
                        }
                    }
                }
            } catch (IOException ignored) {
                // the app went away; it reconnects by itself
            }
            close();
        }

        /**
         * The token is "10-<phone>-<deviceid>"; the device id (ANDROID_ID) has no dash, so the phone,
         * which may hold dashes, sits between the first and the last dash.
         */
        private void keepAlive(String token) {
            int first = token.indexOf('-'), last = token.lastIndexOf('-');
            if (first < last) {
                phone = token.substring(first + 1, last);
            }
            write("$\r\n");
        }

        void write(final String text) {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        OutputStream out = socket.getOutputStream();
                        out.write(text.getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                        Thread.sleep(WRITE_GAP_MS);
                    } catch (IOException | InterruptedException e) {
                        close();
                    }
                }
            });
        }

        void close() {
            connections.remove(this);
            writer.shutdownNow();
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}

// Stand-in for qiniu android-netdiag, which no registry serves: times real TCP connects to port 80.
package com.qiniu.android.netdiag;

import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpPing {
    private static final int PORT = 80, COUNT = 3, TIMEOUT_MS = 2000;

    public interface Callback {
        void complete(Result result);
    }

    public static class Result {
        /** Mean connect time in whole ms, rounded up; 0 when no connect succeeded. */
        public final int avgTime;

        Result(int avgTime) {
            this.avgTime = avgTime;
        }
    }

    /** Connects COUNT times on a thread of its own, writes a line a try and completes there. */
    public static void start(String address, Output output, Callback callback) {
        new Thread(() -> {
            long total = 0;
            int connected = 0;
            for (int i = 0; i < COUNT; i++) {
                long begin = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(address, PORT), TIMEOUT_MS);
                    long took = System.nanoTime() - begin;
                    total += took;
                    connected++;
                    output.write("connected to " + address + ":" + PORT + " in " + took / 1000 + " us");
                } catch (Exception e) {
                    output.write("connect to " + address + ":" + PORT + " failed: " + e.getMessage());
                }
            }
            callback.complete(new Result(connected == 0 ? 0 : (int) Math.ceil(total / 1e6 / connected)));
        }).start();
    }
}

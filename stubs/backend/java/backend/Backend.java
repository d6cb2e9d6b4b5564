// Stand-in for the app's backend (its web server and the VPN servers' ping port), for runs and
// tests on this machine: HTTPS on 127.0.0.1:443 serves the files of a folder by path, with the stub
// certificate in stub.p12 for vpn.example and config.example, and 127.0.0.1:80 accepts TCP pings.
// The JVM gets the names from the hosts file here (-Djdk.net.hosts.file) and trusts stub.p12.

package backend;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static File folder;

    /** Serves folder from now on; starts the servers on the first call. */
    public static synchronized void serve(File served) throws Exception {
        if (folder == null) {
            char[] password = "backend".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new FileInputStream(new File(System.getProperty("javax.net.ssl.trustStore"))), password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", exchange -> {
                File file = new File(folder, exchange.getRequestURI().getPath());
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            https.start();
            ServerSocket ping = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
            Thread pings = new Thread(() -> {
                while (true) {
                    try {
                        ping.accept().close();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            pings.setDaemon(true);
            pings.start();
        }
        folder = served;
    }
}

// Stand-in launcher for the Elasticsearch server: starts the real Elasticsearch 6.8.13 node from its Maven jars (stubs/elasticsearch/run.sh runs it in a JVM of its own).
package esstandin;

import java.io.IOException;
import java.util.Collections;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

/**
 * Single-node Elasticsearch on 127.0.0.1 (HTTP port 9200, or -Des.http.port). Argument: the home
 * folder (data and logs go below it). Package outside com.quatatec, so the service never scans it.
 */
public class ElasticsearchLauncher {

    static class LocalNode extends Node {
        LocalNode(Settings settings) {
            super(InternalSettingsPreparer.prepareEnvironment(settings, null),
                    Collections.singletonList(Netty4Plugin.class), true);
        }

        @Override
        protected void registerDerivedNodeNameWithLogger(String nodeName) {
            // node.name is set; ES's own log setup is not used here
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: ElasticsearchLauncher HOME-FOLDER");
            System.exit(2);
        }
        String home = args[0];
        int port = Integer.getInteger("es.http.port", 9200);
        Settings settings = Settings.builder()
                .put("path.home", home)
                .put("path.data", home + "/data")
                .put("path.logs", home + "/logs")
                .put("cluster.name", "coupon-es")
                .put("node.name", "coupon-es-1")
                .put("network.host", "127.0.0.1")
                .put("http.port", port)
                .put("discovery.type", "single-node")
                .build();
        Node node = new LocalNode(settings);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                node.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "es-shutdown"));
        node.start();
        System.out.println("Elasticsearch " + org.elasticsearch.Version.CURRENT + " started on http://127.0.0.1:" + port);
        // the node's threads are daemons: keep the JVM alive until it is stopped
        Thread.currentThread().join();
    }
}

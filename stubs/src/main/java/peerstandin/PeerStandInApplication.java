// Stand-in for the other services the coupon service calls through Feign (the real servers are not available here).
package peerstandin;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;

/**
 * One small HTTP server (port 9100, config name "peer") whose controllers implement the peers' Feign interfaces.
 * It scans only the package peerstandin, so none of the service's beans are created here.
 * Answers come from the data file (peer.data-file, default stubs/peer/data.json); calls that deliver
 * something are kept by {@link peerstandin.support.Recorder}.
 */
@SpringBootApplication
public class PeerStandInApplication {

    public static void main(String[] args) {
        // the service's bootstrap/application files must not be read by this JVM
        System.setProperty("spring.cloud.bootstrap.enabled", "false");
        new SpringApplicationBuilder(PeerStandInApplication.class)
                .properties("spring.config.name=peer")
                .run(args);
    }
}

package com.quatatec.couponservice;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import com.quatatec.utils.responseinfo.ResponseData;

import java.util.function.BooleanSupplier;

/**
 * Shared set-up of all service tests: the whole service on a random port with the profiles of
 * the README's start command, against the servers of `bash stubs/servers.sh start`. Every test
 * class extends this one unchanged, so the suite starts the service once.
 */
@SpringBootTest(classes = CouponServiceApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles({"coupon", "TOPIC_1", "TOPIC_2", "TOPIC_3", "TOPIC_4"})
public abstract class ServiceTestBase {

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    /** Waits up to the given seconds for work done asynchronously (a consumed message); false if it never came. */
    protected static boolean await(int seconds, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(200)) {
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return done.getAsBoolean();
    }

    /** POSTs body (may be null) to url and reads the answer as ResponseData of the given type. */
    protected <T> ResponseData<T> post(String url, Object body, ParameterizedTypeReference<ResponseData<T>> type, Object... uriVars) {
        return rest.exchange(url, HttpMethod.POST, new HttpEntity<>(body), type, uriVars).getBody();
    }
}

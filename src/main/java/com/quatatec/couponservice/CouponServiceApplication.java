/*
 * Starts the coupon service as a Spring Boot application that registers with service discovery,
 * publishes Swagger docs, builds Feign clients for the listed remote packages, scans MyBatis
 * mappers and Elasticsearch repositories, and turns on async method execution. main hands this
 * class to SpringApplication.run, which reads these annotations to build the context. The
 * RestTemplate bean defined here is then injectable into any component found by the com.quatatec
 * scan.
 */
package com.quatatec.couponservice;

import io.searchbox.client.JestClient;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.data.elasticsearch.ElasticsearchAutoConfiguration;
import org.springframework.boot.autoconfigure.data.elasticsearch.ElasticsearchDataAutoConfiguration;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.data.elasticsearch.repository.config.EnableElasticsearchRepositories;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.web.client.RestTemplate;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * Scanning com.quatatec also registers beans from shared libraries. Feign proxies are created only
 * for interfaces in the listed packages, so a client outside them cannot be injected.
 * Elasticsearch auto-configuration is excluded, so ES access goes through the repositories package
 * instead. The class is also conditional on JestClient being on the classpath.
 */
@SpringBootApplication(scanBasePackages={"com.quatatec"})
@EnableDiscoveryClient
@EnableSwagger2
@EnableFeignClients(basePackages = {
        "com.quatatec.messagefacade.interfaces",
        "com.quatatec.members.facade.service.api",
        "com.quatatec.members.facade.service.qywxapi",
        "com.quatatec.centercontrolservice.rpc",
        "com.quatatec.centerstageservice.rpc",
        "com.quatatec.connectorservice.interfaces.rpc",
        "com.quatatec.wechatfacade.interfaces",
        "com.quatatec.wechatenterprise.service.rpc",
        "com.quatatec.channelsservice.rpc",
        "com.quatatec.mktcenterservice.rpc",
        "com.quatatec.members.facade.service.taobao",
        "com.quatatec.redis.canal.service",
        "com.quatatec.couponservice.rpc",
        "com.quatatec.baisonBase.facade",
        "com.quatatec.thirdrouting.interfaces",
        "com.quatatec.thirddock.service.rpc"
        
})

@MapperScan("com.quatatec.couponservice.mappers")
@EnableElasticsearchRepositories(basePackages = "com.quatatec.couponservice.es.repository")
@EnableAsync
@EnableAutoConfiguration(exclude = { ElasticsearchAutoConfiguration.class, ElasticsearchDataAutoConfiguration.class })
@ConditionalOnClass(value ={JestClient.class})
public class CouponServiceApplication {
	// Built from the Boot-provided RestTemplateBuilder, so any customizers and message converters
	// registered with that builder also apply to this template, which other beans inject instead
	// of creating their own.
	@Bean
	RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder) {
		return restTemplateBuilder.build();
	}
	
	// The class literal passed to run is the primary source, so its annotations decide the scan
	// base, the Feign packages and the excluded auto-configuration.
	public static void main(String[] args) {
		SpringApplication.run(CouponServiceApplication.class, args);
	}
}

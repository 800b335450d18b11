/*
 * Starts the Spring Boot stock server. It scans components and Feign clients under com.branovik
 * and registers as MyBatis mappers only the interfaces in com.branovik.stock that extend
 * BaseMapper.
 */
package com.branovik.stock;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * Start of the stock service: both areas (stock and stocktaking) in one server.
 */
@SpringBootApplication(scanBasePackages = "com.branovik")
@EnableFeignClients(basePackages = "com.branovik")
@MapperScan(basePackages = "com.branovik.stock", markerInterface = com.baomidou.mybatisplus.core.mapper.BaseMapper.class)
public class StockServerApplication {

    /**
     * The args go to SpringApplication.run, so command-line properties take effect.
     */
    public static void main(String[] args) {
        SpringApplication.run(StockServerApplication.class, args);
    }
}

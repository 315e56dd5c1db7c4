/*
 * Starts the data source service as a Spring Boot application: main passes the command-line
 * arguments to SpringApplication.run, which builds the context.
 */
package com.zenronix.datakbase.ds;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 数据源程序启动类
 */
@SpringBootApplication
public class DatakDataSourceApplication {

    public static void main(String[] args) {
        SpringApplication.run(DatakDataSourceApplication.class, args);
    }
}

/*
 * Starts the Spring Boot service: it scans beans under com.zenronix.datakbase, registers the
 * MyBatis mapper interfaces in its mapper package, and turns on scheduled methods.
 */
package com.zenronix.datakbase;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
/**
 * 开启定时任务
 * */
@EnableScheduling
@ComponentScan(value="com.zenronix.datakbase")
@EnableAutoConfiguration
@MapperScan("com.zenronix.datakbase.mapper")
public class DatakServiceApplication {

	public static void main(String[] args) {
		// Passes the command-line arguments on, so options of the form --key=value can override
		// configured properties.
		SpringApplication.run(DatakServiceApplication.class,args);
	}
}

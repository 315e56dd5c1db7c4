/*
 * Starts the application by passing this class and the command-line arguments to Spring Boot.
 */
package com.zenronix.datakbase;

import org.springframework.boot.SpringApplication;

public class DatakLoadApplication {

	public static void main(String[] args) {
		SpringApplication.run(DatakLoadApplication.class, args);
	}
}

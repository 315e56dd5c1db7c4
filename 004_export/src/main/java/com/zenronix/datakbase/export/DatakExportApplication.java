/*
 * Boots the Spring application and scans components across the whole com.zenronix.datakbase
 * package tree, not only this module's own export package.
 */
package com.zenronix.datakbase.export;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan(value = { "com.zenronix.datakbase" })
public class DatakExportApplication {

    public static void main(String[] args){
        SpringApplication.run(DatakExportApplication.class, args);
    }

}

/*
 * Reads the data-source module's settings from a ZooKeeper config center into a map, one entry per
 * child node of the config path, with the node's data as UTF-8 text. Each call opens its own
 * session, waits for it to connect, reads every child and closes the session; failures are logged
 * and whatever was read so far is returned.
 */
package com.zenronix.datakbase.ds.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置中心（ZooKeeper）中数据源模块的配置项
 */
public class ApplicationConfigurer {
    private static final Logger logger = LoggerFactory.getLogger(ApplicationConfigurer.class);

    private static final String ZK_SERVER_URL = "conf.center.server:2181";

    private static final String CONF_PATH = "/confCenter/dataKDatasource";

    /**
     * 读取配置中心 /confCenter/dataKDatasource 下的全部配置项：子节点名为键，节点数据为值
     */
    public static Map<String, Object> getProps() {
        Map<String, Object> props = new HashMap<>();
        ZooKeeper zk = null;
        try {
            CountDownLatch connectedSignal = new CountDownLatch(1);
            // The watcher releases the latch only on SyncConnected; the 30000 ms session timeout
            // matches the wait below.
            zk = new ZooKeeper(ZK_SERVER_URL, 30000, event -> {
                if (event.getState() == Watcher.Event.KeeperState.SyncConnected) {
                    connectedSignal.countDown();
                }
            });
            // If the session does not connect within 30 s, the IOException is caught below, so the
            // caller gets an empty map instead of an exception.
            if (!connectedSignal.await(30000, TimeUnit.MILLISECONDS)) {
                throw new IOException("连接配置中心超时：" + ZK_SERVER_URL);
            }
            for (String key : zk.getChildren(CONF_PATH, false)) {
                byte[] value = zk.getData(CONF_PATH + "/" + key, false, null);
                // A node with no data maps to an empty string, so every child still appears as a
                // key.
                props.put(key, value == null ? "" : new String(value, StandardCharsets.UTF_8));
            }
        } catch (IOException | KeeperException | InterruptedException e) {
            logger.error("读取配置中心配置项失败", e);
        } finally {
            // zk is non-null once the constructor has succeeded, and it is closed even after a
            // timeout or a failed read.
            if (zk != null) {
                try {
                    zk.close();
                } catch (InterruptedException e) {
                    logger.error("断开配置中心失败", e);
                }
            }
        }
        return props;
    }
}

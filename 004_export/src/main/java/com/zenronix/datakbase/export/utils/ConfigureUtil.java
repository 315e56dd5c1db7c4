/*
 * Reads a module's settings from a ZooKeeper-based configuration center. Each child node under
 * /confCenter/<modelName> is one property name, and that node's data is its value. getAllConfig
 * calls loadConf, which uses getInstance to open a connected client, collects the children and
 * always closes the client. getAllConfig then overwrites matching keys with values supplied by the
 * caller. Any failure while loading becomes a BaseException.
 */
package com.zenronix.datakbase.export.utils;

import com.zenronix.datakbase.export.base.BaseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;

public class ConfigureUtil {
    /**
     * Replacements only overwrite keys that the center returned, so the result never gains new
     * keys. For example, center {a=1, b=2} with replacements {b=9, c=3} gives {a=1, b=9}.
     * replacePropertiesMap must be non-null because its entrySet is iterated.
     */
    public static Map<String, Object> getAllConfig(String modelName,Map<String, Object> replacePropertiesMap) {
        Map<String, Object>  configMap = new HashMap<String, Object>();
        try {
            configMap = loadConf(modelName);
        } catch (Exception e) {
            e.printStackTrace();
            // The cause is only printed to stderr; the BaseException thrown here carries a fixed
            // message and no cause.
            throw new BaseException(0, "读取配置中心配置出错");
        }
        replacePropertyValue(configMap,replacePropertiesMap);
        return configMap;
    }

    /**
     * 替换配置文件中容器值
     * @param configMap
     * @param replacePropertiesMap
     */
    private static void replacePropertyValue(Map<String, Object>  configMap, Map<String, Object> replacePropertiesMap) {
        for (Map.Entry<String, Object>  entry : replacePropertiesMap.entrySet()) {
            String key = entry.getKey();
            if (configMap.containsKey(key)) {
                configMap.put(key, entry.getValue());
            }
        }
    }

    private static Map<String, Object> loadConf(String modelName) throws InterruptedException, IOException, KeeperException {
        Map<String, Object> ret = new HashMap<String, Object>();
        String zkServerUrl = "conf.center.server:2181";
        ZooKeeper zk = null;
        String key, value;
        List<String> props;
        try {
            zk = getInstance(zkServerUrl);
            if (zk != null) {
                // The watch flag is false, so values are read once per call and later changes in
                // the center are not noticed.
                props = zk.getChildren("/confCenter/"+modelName, false);
                for (String str : props) {
                    key = str;
                    // druid.mysql* properties are left out of the result entirely. datak.export*
                    // properties are kept with the value "*" and their node data is never read, so
                    // they only get a real value when replacePropertiesMap supplies one.
                    if (key.startsWith("druid.mysql")) {
                       continue;
                    }else {
                        if (key.startsWith("datak.export")) {
                            ret.put(key, "*");
                            continue;
                        }
                    }
                    byte[] tmp = zk.getData("/confCenter/"+modelName+"/"+str, false, null);
                    // The bytes are decoded with the platform default charset.
                    value = new String(tmp);
                    ret.put(key, value);
                }
            }
        } finally {
            // The client is closed in finally, so the session is released even when getChildren or
            // getData throws.
            if (zk != null) {
                zk.close();
            }
        }

        return ret;
    }
    
    /**
     * Returns a connected client or throws IOException after waiting up to the 30-second session
     * timeout. The watcher counts the latch down only on SyncConnected events, and the latch
     * ignores any countdown after it has already reached zero.
     */
    public static ZooKeeper getInstance(String connStr) throws IOException, InterruptedException {
        int sessionTimeout = 30000; //30s
        final CountDownLatch connectedSignal = new CountDownLatch(1);
        ZooKeeper zk = new ZooKeeper(connStr, sessionTimeout, new Watcher() {
            public void process(WatchedEvent event) {
                if (event.getState() == Event.KeeperState.SyncConnected) {
                    connectedSignal.countDown();
                }
            }
        });
        //最多等待一个会话超时时长，连不上配置中心则关闭客户端并报错
        if (!connectedSignal.await(sessionTimeout, TimeUnit.MILLISECONDS)) {
            zk.close();
            throw new IOException("连接配置中心超时: " + connStr);
        }
        return zk;
    }
}

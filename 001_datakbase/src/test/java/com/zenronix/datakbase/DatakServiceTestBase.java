/*
 * Base for the Spring tests: starts DatakServiceApplication on a random port against a named
 * in-memory H2 database, injects the services and mappers the tests use, and builds unsaved
 * records. Subclasses with this configuration share one cached Spring context and, through
 * DB_CLOSE_DELAY=-1, one database that lives until the JVM ends, so rows persist across tests and
 * classes. The result helpers unwrap the service maps, whose "data" entry is itself a map.
 */
package com.zenronix.datakbase;

import com.github.pagehelper.PageInfo;
import com.zenronix.datakbase.mapper.DatakMaterialMapper;
import com.zenronix.datakbase.mapper.DatakViewShareMapper;
import com.zenronix.datakbase.model.DatakMaterial;
import com.zenronix.datakbase.model.DatakMaterialClassification;
import com.zenronix.datakbase.model.DatakMultiviewRecord;
import com.zenronix.datakbase.model.DatakViewRecord;
import com.zenronix.datakbase.service.DatakMultiviewRecordService;
import com.zenronix.datakbase.service.DatakViewRecordService;
import com.zenronix.datakbase.service.DatakViewShareService;
import com.zenronix.datakbase.service.MaterialService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

import static org.junit.Assert.assertEquals;

/**
 * DatakServiceApplication 的 Spring 上下文（H2 内存库，各测试类共用）及测试数据
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DatakServiceApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.datasource.url=jdbc:h2:mem:datak001;DB_CLOSE_DELAY=-1")
public abstract class DatakServiceTestBase {
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    DatakViewRecordService viewService;
    @Autowired
    DatakViewShareService shareService;
    @Autowired
    DatakMultiviewRecordService multiService;
    @Autowired
    MaterialService materialService;
    @Autowired
    DatakMaterialMapper materialMapper;
    @Autowired
    DatakViewShareMapper shareMapper;

    /**
     * Unsaved view with a fixed viewInfo; userId may be null for records used as updates.
     */
    static DatakViewRecord view(String userId, String name) {
        DatakViewRecord record = new DatakViewRecord();
        record.setUserId(userId);
        record.setViewName(name);
        record.setViewInfo("{\"charts\":[]}");
        return record;
    }

    /**
     * Saves as a new view owned by userId, asserts flag 1 and returns the record, whose viewId the
     * service fills in.
     */
    DatakViewRecord saved(String userId, String name) throws Exception {
        DatakViewRecord record = view(userId, name);
        assertEquals(1, viewService.saveOrUpdate(record, null, userId).get("flag"));
        return record;
    }

    /**
     * Unchecked: the caller's expected type decides the cast, so a wrong type fails only where the
     * value is used.
     */
    @SuppressWarnings("unchecked")
    static <T> T data(Map<String, Object> result, String key) {
        return (T) ((Map<String, Object>) result.get("data")).get(key);
    }

    /**
     * Ids of the views on the viewListPageInfo page, in page order.
     */
    static List<Integer> viewIds(Map<String, Object> result) {
        PageInfo<DatakViewRecord> page = data(result, "viewListPageInfo");
        return page.getList().stream().map(DatakViewRecord::getViewId).collect(Collectors.toList());
    }

    /**
     * ctOption holds one entry that points at view 1.
     */
    static DatakMultiviewRecord multi(String userId, String name) {
        DatakMultiviewRecord record = new DatakMultiviewRecord();
        record.setUserId(userId);
        record.setViewName(name);
        record.setCtOption("[{\"viewId\":1}]");
        return record;
    }

    static DatakMaterial material(String userId, Integer classificationId) {
        DatakMaterial material = new DatakMaterial();
        material.setUserId(userId);
        material.setClassificationId(classificationId);
        material.setMaterialName("图片");
        return material;
    }

    static DatakMaterialClassification classification(String userId) {
        DatakMaterialClassification classification = new DatakMaterialClassification();
        classification.setUserId(userId);
        classification.setClassificationName("分类");
        return classification;
    }
}

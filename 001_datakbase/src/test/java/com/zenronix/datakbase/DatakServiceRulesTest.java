/*
 * Checks the rules the services lean on, through the same shared Spring context and H2 database:
 * distinct sequence numbers under parallel calls, generated Example criteria with selective versus
 * full updates, PageHelper paging together with the list filters, and the error messages and share
 * branches of the services. Rows are written through services or mappers and read back through
 * mappers or the service result maps.
 */
package com.zenronix.datakbase;

import com.github.pagehelper.PageInfo;
import com.zenronix.datakbase.model.DatakMaterial;
import com.zenronix.datakbase.model.DatakMaterialClassification;
import com.zenronix.datakbase.model.DatakMaterialExample;
import com.zenronix.datakbase.model.DatakViewRecord;
import com.zenronix.datakbase.model.DatakViewShare;
import com.zenronix.datakbase.model.DatakViewShareExample;
import com.zenronix.datakbase.service.SeqService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * 业务所依赖的规则：Example 条件（and / or / is null）、PageHelper 分页、列表过滤、错误分支
 */
public class DatakServiceRulesTest extends DatakServiceTestBase {
    @Autowired
    SeqService seqService;

    @Test
    public void concurrentSequenceCallsGetDistinctValues() throws Exception {
        // Eight threads run 400 nextVal calls on one new name, so the first calls race to create
        // its row.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Integer>> values = new ArrayList<>();
        for (int i = 0; i < 400; i++) {
            values.add(pool.submit(() -> seqService.nextVal("concurrent_sequence")));
        }
        HashSet<Integer> distinct = new HashSet<>();
        for (Future<Integer> value : values) {
            // get rethrows any failure of a call, so an exception inside nextVal fails the test as
            // well.
            distinct.add(value.get());
        }
        pool.shutdown();
        // 400 distinct values means no two calls read back the same counter value.
        assertEquals(400, distinct.size());
    }

    /**
     * Saves through the service, which writes the new material id back, then sets state with a
     * selective update so only the object's non-null fields are written again.
     */
    DatakMaterial savedMaterial(String userId, Integer classificationId, int state) {
        DatakMaterial material = material(userId, classificationId);
        materialService.saveDatakMaterial(material);
        material.setState(state);
        materialMapper.updateByPrimaryKeySelective(material);
        return material;
    }

    @Test
    public void exampleCriteriaAreAndedWithinAGroupAndOredBetweenGroups() {
        // in1 matches the first criteria group and in2 the ored group; each of the next three rows
        // fails one condition.
        DatakMaterial in1 = savedMaterial("ra", 7, 1), in2 = savedMaterial("rb", null, 0);
        savedMaterial("ra", 7, 0);
        savedMaterial("rb", 7, 1);
        savedMaterial("rc", 7, 1);
        DatakMaterialExample example = new DatakMaterialExample();
        // The first createCriteria call on an empty example is added to its ored criteria; later
        // calls are not.
        example.createCriteria().andUserIdEqualTo("ra").andStateEqualTo(1).andClassificationIdEqualTo(7);
        example.createCriteria().andUserIdEqualTo("rc");  // 未经 or 加入，不生效
        // The ored group requires rb together with a null classification.
        example.or(example.createCriteria().andUserIdEqualTo("rb").andClassificationIdIsNull());
        // Descending id order puts in2, saved later, ahead of in1.
        example.setOrderByClause("MATERIAL_ID desc");
        assertEquals(Arrays.asList(in2.getMaterialId(), in1.getMaterialId()), materialMapper.selectByExample(example)
                .stream().map(DatakMaterial::getMaterialId).collect(Collectors.toList()));

        // 只更新非空属性，只更新条件命中的行
        DatakMaterial rename = new DatakMaterial();
        rename.setMaterialName("改名");
        // Only the two rows matched by the example change, and only in the name, the one non-null
        // property.
        assertEquals(2, materialMapper.updateByExampleSelective(rename, example));
        DatakMaterial got = materialMapper.selectByPrimaryKey(in1.getMaterialId());
        assertEquals(Arrays.asList("改名", "ra", 1), Arrays.asList(got.getMaterialName(), got.getUserId(), got.getState()));

        DatakViewShare share = new DatakViewShare();
        share.setCreateUserId("ra");
        share.setShareUserId("rb");
        share.setViewId(900L);
        // insert and insertSelective each add a row for view 900, one for rb and one for rc.
        shareMapper.insert(share);
        share.setShareUserId("rc");
        shareMapper.insertSelective(share);
        DatakViewShareExample byUser = new DatakViewShareExample();
        byUser.createCriteria().andViewIdEqualTo(900L).andShareUserIdEqualTo("rb");
        assertEquals(1, shareMapper.countByExample(byUser));
        share.setShareUserId("rd");
        share.setCreateUserId(null);
        // Unlike the selective variant, updateByExample writes every column, so the null
        // createUserId is stored too; the check below finds exactly one row with a null creator.
        assertEquals(1, shareMapper.updateByExample(share, byUser));
        DatakViewShareExample byView = new DatakViewShareExample();
        byView.createCriteria().andViewIdEqualTo(900L);
        assertEquals(new HashSet<>(Arrays.asList("rd", "rc")), shareMapper.selectByExample(byView).stream()
                .map(DatakViewShare::getShareUserId).collect(Collectors.toSet()));
        assertEquals(1, shareMapper.selectByExample(byView).stream().filter(s -> s.getCreateUserId() == null).count());
    }

    @Test
    public void listsArePagedAndFiltered() throws Exception {
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {
            // Three views of pa; each id is read back from the saved record.
            DatakViewRecord record = view("pa", "报表" + i);
            viewService.saveOrUpdate(record, null, "pa");
            ids[i] = record.getViewId();
        }
        String idList = "[" + ids[0] + ", " + ids[1] + ", " + ids[2] + "]";
        // Page 2 with size 2 over three rows: total 3, 2 pages, 1 row on the page.
        Map<String, Object> page2 = viewService.getViewDataList("pa", "0", null, null, 2, 2, idList);
        PageInfo<DatakViewRecord> info = data(page2, "viewListPageInfo");
        assertEquals(Arrays.asList(3L, 2, 1), Arrays.asList(info.getTotal(), info.getPages(), info.getList().size()));
        // Page size 0 and page 0 are expected to return every matching row rather than an empty
        // page.
        assertEquals(3, viewIds(viewService.getViewDataList("pa", "2", null, null, 0, 0, idList)).size());
        assertEquals(Collections.singletonList(ids[1]), viewIds(viewService.getViewDataList("pa", "0", "报表1", null, 10, 1, idList)));
        assertEquals(Collections.singletonList(ids[2]), viewIds(viewService.getViewDataList("pa", "0", null, String.valueOf(ids[2]), 10, 1, null)));
        // pa shares nothing and the id list keeps out views other tests share with everyone, so
        // type 1 is empty.
        assertTrue(viewIds(viewService.getViewDataList("pa", "1", null, null, 10, 1, idList)).isEmpty());

        PageInfo<DatakViewRecord> own = viewService.getList("pa", 1, 2);
        assertEquals(Arrays.asList(3L, 2), Arrays.asList(own.getTotal(), own.getList().size()));

        for (int i = 0; i < 3; i++) {
            materialService.saveDatakMaterialClassification(classification("pc"));
        }
        // Page 2 of size 2 holds only the third of pc's three classifications.
        PageInfo<DatakMaterialClassification> classes = materialService.getDatakMaterialClassificationList("pc", 2, 2);
        assertEquals(Arrays.asList(3L, 1), Arrays.asList(classes.getTotal(), classes.getList().size()));
    }

    @Test
    public void errorsAndShareBranches() throws Exception {
        // A blank user gives no viewList, and an id list whose entries aren't numbers gives "query
        // fail".
        assertNull(viewService.getViewDataList(" ", "0", null, null, 10, 1, null).get("viewList"));
        assertEquals("query fail", viewService.getViewDataList("ea", "0", null, null, 10, 1, "[a,b]").get("msg"));
        // A non-numeric id and an id with no row get different messages.
        assertEquals("查询数据库错误", viewService.getById("x").get("msg"));
        assertEquals("查询数据库失败", viewService.getById("999999").get("msg"));
        // Updating a carousel id that has no row fails with the update message.
        assertEquals("更新数据库失败", multiService.saveOrUpdate(multi("ea", "无"), "999999").get("msg"));

        DatakViewRecord record = view("ea", "部分分享");
        viewService.saveOrUpdate(record, null, "ea");
        String id = String.valueOf(record.getViewId());
        // A blank poupType and an unknown one are rejected with separate messages; a type 3 share
        // whose JSON holds no user list fails as a database error.
        assertEquals("参数[poupType]不能为空，分享失败", shareService.insert("ea", record, null, " ").get("msg"));
        shareService.insert("ea", record, null, "2");
        assertEquals("参数[poupType]错误，分享失败", shareService.insert("ea", record, null, "9").get("msg"));
        assertEquals("数据库操作错误，分享失败", shareService.insert("ea", record, "{}", "3").get("msg"));
        assertEquals("2", data(shareService.getShareType(id), "shareType"));  // 分享失败时原分享仍在
        shareService.insert("ea", record, "{\"userIdList\":[{\"id\":\"eb\"},{\"id\":\"ec\"}]}", "3");
        // For a type 3 share, removing a user drops them from the user list and from their own
        // view list.
        shareService.deleteViewShareByViewIdAndUserId(id, "eb");
        assertEquals(Arrays.asList("ec"), data(shareService.getShareType(id), "userList"));
        assertTrue(viewIds(viewService.getViewDataList("eb", "0", null, id, 10, 1, null)).isEmpty());

        // 素材移到他人的分类时停用
        DatakMaterialClassification mine = classification("ea"), others = classification("eb");
        materialService.saveDatakMaterialClassification(mine);
        materialService.saveDatakMaterialClassification(others);
        DatakMaterial material = material("ea", mine.getClassificationId());
        materialService.saveDatakMaterial(material);
        // Moved toward eb's classification, the material keeps its old classification id while its
        // state becomes 0.
        materialService.delDatakMaterialClassification(mine.getClassificationId(), others.getClassificationId(), "ea");
        DatakMaterial got = materialMapper.selectByPrimaryKey(material.getMaterialId());
        assertEquals(Arrays.asList(0, mine.getClassificationId()), Arrays.asList(got.getState(), got.getClassificationId()));
    }
}

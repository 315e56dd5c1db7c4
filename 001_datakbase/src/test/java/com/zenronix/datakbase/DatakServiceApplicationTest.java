/*
 * Runs the view, sharing, carousel and material services end to end against the shared H2 database
 * and checks their result maps through "flag", "msg" and "data". Each test uses its own user ids
 * so rows left by other tests in the same database stay out of its counts. Ids assigned on save
 * are read back from the objects passed in.
 */
package com.zenronix.datakbase;

import com.github.pagehelper.PageInfo;
import com.zenronix.datakbase.model.DatakMaterial;
import com.zenronix.datakbase.model.DatakMaterialClassification;
import com.zenronix.datakbase.model.DatakMultiviewRecord;
import com.zenronix.datakbase.model.DatakViewRecord;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.boot.web.server.LocalServerPort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 001 的各项业务，经 DatakServiceApplication 的 Spring 上下文
 */
public class DatakServiceApplicationTest extends DatakServiceTestBase {
    /**
     * Filled with the random port the embedded server started on, so a positive value shows the
     * web server came up.
     */
    @LocalServerPort
    int port;

    @Test
    public void startsAndCreatesSchema() {
        assertTrue(port > 0);
        for (String table : Arrays.asList("datak_view_record", "datak_multiview_record", "datak_view_share",
                "datak_view_share_remove", "datak_material", "datak_material_classification", "datak_base_sequence")) {
            // A "where 1 = 0" count returns 0 for an existing table and throws for a missing one,
            // so the check is only that each table exists.
            assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from " + table + " where 1 = 0", Integer.class));
        }
    }

    @Test
    public void viewRecords() throws Exception {
        // A null id means create; the new view id comes back under "data".
        Map<String, Object> result = viewService.saveOrUpdate(view("va", "销售"), null, "va");
        int id = (Integer) result.get("data");
        // The new id must equal the current value of view_id_sequence, so view ids come from that
        // sequence; creating a view also records its creator as the first share user.
        assertEquals(Integer.valueOf(id), jdbc.queryForObject(
                "select current_value from datak_base_sequence where name = 'view_id_sequence'", Integer.class));
        assertEquals("va", shareService.selectByViewId(String.valueOf(id)).get(0).getShareUserId());

        // The update record carries no user id, yet the stored owner is expected to stay "va"
        // below.
        DatakViewRecord update = view(null, "销售月报");
        assertEquals(id, viewService.saveOrUpdate(update, String.valueOf(id), "va").get("data"));
        DatakViewRecord got = (DatakViewRecord) viewService.getById(String.valueOf(id)).get("data");
        assertEquals("销售月报", got.getViewName());
        assertEquals("va", got.getUserId());

        // A blank name is rejected with the parameter error message, and an empty id makes getById
        // report flag 0.
        assertEquals("参数错误", viewService.saveOrUpdate(view("va", " "), null, "va").get("msg"));
        assertEquals(0, viewService.getById("").get("flag"));
    }

    @Test
    public void viewListsOfTwoUsers() throws Exception {
        // a is shared by la to lb through a user list (type 3), own is not shared, and b is shared
        // by lb with type 2.
        DatakViewRecord a = saved("la", "甲给乙"), own = saved("la", "甲自用"), b = saved("lb", "乙给所有人");
        shareService.insert("la", a, "{\"userIdList\":[{\"id\":\"lb\"}]}", "3");
        shareService.insert("lb", b, null, "2");
        // The id list limits both the lists and the expected totals to these three views, so views
        // that other tests share with everyone don't count.
        String ids = "[" + a.getViewId() + "," + own.getViewId() + "," + b.getViewId() + "]";
        // 用户, type, 列表, total/totalShare/totalByMyself
        Object[][] cases = {
            {"la", "0", Arrays.asList(a, own, b), "3", "1", "2"},
            {"la", "1", Arrays.asList(b), "3", "1", "2"},
            {"la", "2", Arrays.asList(a, own), "3", "1", "2"},
            {"lb", "0", Arrays.asList(a, b), "2", "1", "1"},
            {"lb", "1", Arrays.asList(a), "2", "1", "1"},
            {"lb", "2", Arrays.asList(b), "2", "1", "1"},
        };
        // Type 0 is every visible view, type 1 those shared by others and type 2 the user's own;
        // for la, type 1 yields only b through lb's type 2 share, and for lb only a through the
        // user list.
        for (Object[] c : cases) {
            Map<String, Object> result = viewService.getViewDataList((String) c[0], (String) c[1], null, null, 10, 1, ids);
            List<Integer> expected = ((List<?>) c[2]).stream().map(v -> ((DatakViewRecord) v).getViewId()).collect(Collectors.toList());
            List<Integer> actual = viewIds(result);
            // Compared both ways with containsAll, so order and duplicates don't matter.
            assertTrue(c[0] + " type " + c[1] + ": " + actual, actual.containsAll(expected) && expected.containsAll(actual));
            Map<String, String> totals = data(result, "totalList");
            // The totals come back as strings, in the order total, totalShare, totalByMyself.
            assertEquals(Arrays.asList(c[3], c[4], c[5]),
                    Arrays.asList(totals.get("total"), totals.get("totalShare"), totals.get("totalByMyself")));
        }
    }

    @Test
    public void carousels() throws Exception {
        DatakMultiviewRecord first = multi("ca", "首页轮播");
        // Saving writes the new multiViewId back into first, which the rest of the test uses as
        // its id.
        assertEquals(1, multiService.saveOrUpdate(first, null).get("flag"));
        String id = String.valueOf(first.getMultiViewId());

        DatakMultiviewRecord update = multi(null, "大屏轮播");
        // Updating by id returns the same id and, as with views, keeps the owner "ca" although the
        // update carries no user id.
        assertEquals(first.getMultiViewId(), multiService.saveOrUpdate(update, id).get("data"));
        DatakMultiviewRecord got = (DatakMultiviewRecord) multiService.selectMultiViewById(id).get("data");
        assertEquals("大屏轮播", got.getViewName());
        assertEquals("ca", got.getUserId());
        assertEquals(1, multiService.selectExistById(id));

        DatakMultiviewRecord other = multi("ca", "其它");
        multiService.saveOrUpdate(other, null);
        // Only the renamed carousel matches the "大屏" name filter, so the page holds one row even
        // though ca owns two carousels.
        PageInfo<DatakMultiviewRecord> page = data(
                multiService.getMultiViewDataList("ca", "大屏", 10, 1), "viewListPageInfo");
        assertEquals(1, page.getTotal());
        assertEquals(first.getMultiViewId(), page.getList().get(0).getMultiViewId());
        assertEquals(2, multiService.selectByIdList(Arrays.asList(id, String.valueOf(other.getMultiViewId()))).size());
    }

    @Test
    public void sharing() throws Exception {
        DatakViewRecord record = saved("sa", "共享报表");
        String id = String.valueOf(record.getViewId());
        // Each row is {poupType, user list JSON, expected share type}; sharing again replaces the
        // previous type, which getShareType then reports.
        Object[][] cases = {{"1", null, "1"}, {"2", null, "2"}, {"3", "{\"userIdList\":[{\"id\":\"sb\"},{\"id\":\"sc\"}]}", "3"}};
        for (Object[] c : cases) {
            assertEquals(1, shareService.insert("sa", record, (String) c[1], (String) c[0]).get("flag"));
            assertEquals(c[2], data(shareService.getShareType(id), "shareType"));
        }
        // The type 3 user list is returned in the order it was given.
        assertEquals(Arrays.asList("sb", "sc"), data(shareService.getShareType(id), "userList"));
        // Only the view's creator may share it.
        assertEquals("不是创建人不能分享报表", shareService.insert("sb", record, null, "1").get("msg"));

        // With type 2 an unlisted user such as sd sees the view; removing it for sd records a row
        // in datak_view_share_remove that hides it from sd only, while the creator still sees it.
        shareService.insert("sa", record, null, "2");
        assertEquals(Arrays.asList(record.getViewId()), viewIds(viewService.getViewDataList("sd", "0", null, id, 10, 1, null)));
        assertTrue(shareService.deleteViewShareByViewIdAndUserId(id, "sd"));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject(
                "select count(*) from datak_view_share_remove where view_ID = ? and SHARE_USER_ID = 'sd'", Integer.class, record.getViewId()));
        assertTrue(viewIds(viewService.getViewDataList("sd", "0", null, id, 10, 1, null)).isEmpty());
        assertEquals(1, viewIds(viewService.getViewDataList("sa", "0", null, id, 10, 1, null)).size());
    }

    @Test
    public void materials() {
        // Ids assigned on save are written back into first and second.
        DatakMaterialClassification first = classification("ma"), second = classification("ma");
        assertEquals(1, materialService.saveDatakMaterialClassification(first));
        materialService.saveDatakMaterialClassification(second);
        int c1 = first.getClassificationId(), c2 = second.getClassificationId();
        DatakMaterial m1 = material("ma", c1), m2 = material("ma", c1);
        assertEquals(1, materialService.saveDatakMaterial(m1));
        materialService.saveDatakMaterial(m2);
        // The expected totals count this material, saved with an empty user and no classification,
        // in every listing below, so c1 starts at 3.
        materialService.saveDatakMaterial(material("", null));
        assertEquals(3, materialService.getDatakMaterial("ma", c1, 1, 10).getTotal());
        assertEquals(2, materialService.getDatakMaterialClassificationList("ma", 1, 10).getTotal());

        // Another user can't delete ma's classification; the owner's delete of c1 moves its
        // materials to c2, leaving c1 with only that shared material and c2 with 3.
        assertEquals(0, materialService.delDatakMaterialClassification(c1, c2, "mb"));
        assertEquals(1, materialService.delDatakMaterialClassification(c1, c2, "ma"));
        assertEquals(1, materialService.getDatakMaterial("ma", c1, 1, 10).getTotal());
        assertEquals(3, materialService.getDatakMaterial("ma", c2, 1, 10).getTotal());
        assertEquals(1, materialService.getDatakMaterialClassificationList("ma", 1, 10).getTotal());

        // Deleting a material also requires its owner.
        assertEquals(0, materialService.delDatakMaterial(m1.getMaterialId(), "mb"));
        assertEquals(1, materialService.delDatakMaterial(m1.getMaterialId(), "ma"));
        assertEquals(2, materialService.getDatakMaterial("ma", c2, 1, 10).getTotal());

        // Deleting c2 with 0 as the target takes m2 out of c2, leaving only the shared material
        // there.
        assertEquals(1, materialService.delDatakMaterialClassification(c2, 0, "ma"));
        assertEquals(1, materialService.getDatakMaterial("ma", c2, 1, 10).getTotal());
    }
}

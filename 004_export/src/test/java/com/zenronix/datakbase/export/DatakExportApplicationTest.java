/*
 * Boots the whole export application on a random port, with an in-memory H2 database and its temp
 * and store folders under target/it. It then drives the file store's HTTP endpoints through
 * TestRestTemplate, and calls FileModelService directly. Every test starts with an empty
 * repository and no target/it folder, so counts and on-disk checks start from nothing in each
 * test. The helpers form, post and upload build form or multipart bodies. The data helper unwraps
 * the {"flag":...,"data":...} answer and fails unless flag is 1.
 */
package com.zenronix.datakbase.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenronix.datakbase.file.controller.FileManagerController;
import com.zenronix.datakbase.file.dao.FileModelRepository;
import com.zenronix.datakbase.file.model.FileModel;
import com.zenronix.datakbase.file.service.FileModelService;
import com.zenronix.datakbase.service.DataToScriptService;
import com.zenronix.datakbase.service.DatakMultiviewRecordService;
import com.zenronix.datakbase.service.DatakViewRecordService;
import com.zenronix.datakbase.service.DatakViewShareService;
import com.zenronix.datakbase.service.MaterialService;

import java.io.File;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * The export program started on a random port, its file store (005) used over HTTP.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DatakExportApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.datasource.url=jdbc:h2:mem:export;DB_CLOSE_DELAY=-1",
                "datak.file.tmpDir=target/it/tmp/", "datak.file.storePath=target/it/store/"})
public class DatakExportApplicationTest {

    // This is the same folder as the datak.file.storePath property, so stored files can be looked
    // up on disk relative to it.
    private static final File STORE = new File("target/it/store");

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private ApplicationContext context;

    @Autowired
    private FileModelRepository repository;

    @Autowired
    private FileModelService fileModelService;

    // Spring reuses one context for all tests in the class, and DB_CLOSE_DELAY=-1 keeps the H2
    // database alive. Without this step, rows and files from one test would still be there in the
    // next.
    @Before
    public void clean() {
        repository.deleteAll();
        // The tmp, store and export folders all sit under target/it, so this one call removes all
        // three.
        FileSystemUtils.deleteRecursively(new File("target/it"));
    }

    @Test
    public void contextHoldsTheJoinedModules() {
        // getBean throws if a type has no bean or more than one, so this loop fails as soon as any
        // joined module is missing from the context.
        for (Class<?> c : new Class<?>[]{DatakViewRecordService.class, DatakMultiviewRecordService.class,
                DatakViewShareService.class, MaterialService.class, DataToScriptService.class, FileManagerController.class}) {
            assertNotNull(context.getBean(c));
        }
    }

    @Test
    public void fileStoreOverHttp() {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The MD5 sent with each upload is the real hex digest of the bytes, so the on-disk path
        // can be rebuilt from it below.
        String md5 = DigestUtils.md5Hex(png);
        String path = data(upload("a.png", png, md5)).getAsString();
        assertTrue(path.endsWith(".png"));
        // the file lies under the MD5's folders, named by the MD5
        assertTrue(new File(STORE, md5.substring(0, 2) + "/" + md5.substring(2, 4) + "/" + md5 + ".png").isFile());
        // A second upload of the same bytes under another name answers the first path, so content
        // is kept once per MD5, and checkMD5 reports that same path.
        assertEquals(path, data(upload("again.png", png, md5)).getAsString());
        assertEquals(path, data(post("/file/checkMD5", "md5", md5)).getAsString());
        // The answered path is relative, so it is appended directly to the image and download
        // URLs.
        assertArrayEquals(png, rest.getForObject("/file/image/" + path, byte[].class));
        ResponseEntity<byte[]> download = rest.getForEntity("/file/fileDownload/" + path, byte[].class);
        assertArrayEquals(png, download.getBody());
        // The header must carry the first upload's name. "again.png" does not contain the
        // substring "a.png", so this check tells the two names apart.
        assertTrue(download.getHeaders().getFirst("content-disposition").contains("a.png"));

        byte[] jpg = {(byte) 0xFF, (byte) 0xD8, 9, 9};
        String md52 = DigestUtils.md5Hex(jpg);
        // The content is a data URL with Base64 after the comma. The stored extension follows
        // fileName (b.jpg gives .jpg), not the MIME part.
        String path2 = data(post("/file/uploadByBinary", "content", "data:image/octet-stream;base64,"
                + Base64.getEncoder().encodeToString(jpg), "fileName", "b.jpg", "md5", md52, "userName", "u")).getAsString();
        assertTrue(path2.endsWith(".jpg"));
        assertArrayEquals(jpg, rest.getForObject("/file/image/" + path2, byte[].class));

        // Both stored files fit on page 1 of size 10. totalCount is 2 because the repeated png
        // upload added no record.
        JsonObject page = data(post("/file/list", "page", "1", "pageSize", "10")).getAsJsonObject();
        assertEquals(2, page.get("totalCount").getAsInt());
        long id = fileModelService.findFileModelByMD5(md5).getId();
        long id2 = fileModelService.findFileModelByMD5(md52).getId();

        // The flag is sent as the string "false" under the key userAble. The change is then read
        // back through the service rather than over HTTP.
        assertTrue(data(post("/file/setUseAble", "id", "" + id, "userAble", "false")).getAsBoolean());
        assertFalse(fileModelService.findFileModelByMD5(md5).getUseAble());

        // Each urlList[] entry ends in a stored path. The png was just marked not usable, yet it
        // is still one of the two ids the export answers, and the files are copied into filePath
        // with the same two-level MD5 folders.
        MultiValueMap<String, Object> form = form("filePath", "target/it/export", "dbPath", "target/it/db/");
        form.add("urlList[]", "http://host/file/image/" + path);
        form.add("urlList[]", "http://host/file/image/" + path2);
        JsonArray ids = data(rest.postForObject("/file/export", form, String.class)).getAsJsonArray();
        assertEquals(2, ids.size());
        assertTrue(ids.toString().contains("" + id) && ids.toString().contains("" + id2));
        assertTrue(new File("target/it/export/" + md52.substring(0, 2) + "/" + md52.substring(2, 4) + "/" + md52 + ".jpg").isFile());

        // Deleting by id removes both the record and the stored file. checkMD5 then answers "-1",
        // and only the jpg's record remains.
        assertTrue(data(post("/file/delete", "id", "" + id)).getAsBoolean());
        assertEquals("-1", data(post("/file/checkMD5", "md5", md5)).getAsString());
        assertFalse(new File(STORE, md5.substring(0, 2) + "/" + md5.substring(2, 4) + "/" + md5 + ".png").exists());
        assertEquals(1, repository.count());

        // mistakes the code checks
        assertEquals("-2", data(upload("x.exe", png, DigestUtils.md5Hex("exe"))).getAsString());
        // Empty content for uploadByBinary is answered with "-1", the same code checkMD5 gives for
        // an unknown MD5.
        assertEquals("-1", data(post("/file/uploadByBinary", "content", "", "fileName", "c.png", "md5", md5)).getAsString());

        // a file name with a folder part is written into the temp folder itself
        byte[] gif = {'G', 'I', 'F'};
        // The answers are not checked here; only the absence of an img folder under tmp matters.
        upload("img/c.gif", gif, DigestUtils.md5Hex(gif));
        post("/file/uploadByBinary", "content", "data:image/octet-stream;base64,R0lG", "fileName", "img/d.gif", "md5", DigestUtils.md5Hex("d"));
        assertFalse(new File("target/it/tmp/img").exists());
    }

    @Test
    public void controllerExceptionIsAnsweredAsJson() {
        // No file is stored under 0123abcd.png, so serving it fails inside the controller. The
        // body is still JSON, with flag 0.
        JsonObject answer = new JsonParser().parse(rest.getForObject("/file/image/0123abcd.png", String.class)).getAsJsonObject();
        assertEquals(0, answer.get("flag").getAsInt());
        // 参数、类名与异常原因只记入日志
        assertEquals("接口 [/file/image/0123abcd.png] 出现异常", answer.get("msg").getAsString());
    }

    @Test
    public void fileModelsArePagedNewestFirstAndKeptOncePerMD5() {
        // Create times are 1 s, 2 s and 3 s after the epoch, so newest-first order is p3, p2, p1.
        // saveFileModel answers the stored path.
        for (int i = 1; i <= 3; i++) {
            FileModel m = new FileModel();
            m.setMD5("md5-" + i);
            m.setPath("p" + i + ".png");
            m.setCreateTime(new Date(i * 1000L));
            assertEquals("p" + i + ".png", fileModelService.saveFileModel(m));
        }
        FileModel again = new FileModel();
        again.setMD5("md5-1");
        again.setPath("other.png");
        // A record whose MD5 already exists is not saved again. The existing path p1.png is
        // answered, and the total stays 3.
        assertEquals("p1.png", fileModelService.saveFileModel(again));

        // Page 1 of size 2 gives count 2 (rows on this page), totalCount 3 as a Long, and
        // totalPages 2 (3 rows over pages of 2). Page 2 then holds only the oldest record, p1.
        Map<String, Object> first = fileModelService.getAllFile(1, 2);
        assertEquals(2, first.get("count"));
        assertEquals(3L, first.get("totalCount"));
        assertEquals(2, first.get("totalPages"));
        assertEquals("p3.png", ((List<FileModel>) first.get("list")).get(0).getPath());
        assertEquals("p1.png", ((List<FileModel>) fileModelService.getAllFile(2, 2).get("list")).get(0).getPath());
    }

    // The anonymous ByteArrayResource supplies a filename, so the multipart part carries a name
    // the server can take the extension from.
    private String upload(String name, byte[] content, String md5) {
        MultiValueMap<String, Object> form = form("md5", md5, "userName", "u");
        form.add("file", new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return name;
            }
        });
        return rest.postForObject("/file/upload", form, String.class);
    }

    private String post(String url, String... keyValues) {
        return rest.postForObject(url, form(keyValues), String.class);
    }

    // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on the
    // last key.
    private static MultiValueMap<String, Object> form(String... keyValues) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        return form;
    }

    /**
     * {"flag":1,"data":...} -> data
     */
    private static com.google.gson.JsonElement data(String body) {
        JsonObject answer = new JsonParser().parse(body).getAsJsonObject();
        // The whole body is the assertion message, so a failed call shows the server's full
        // answer.
        assertEquals(body, 1, answer.get("flag").getAsInt());
        return answer.get("data");
    }
}

/*
 * Each test saves rows through one DAO and reads them back by key: a program info reply parsed by
 * Gson and keyed by base id and type, scroll positions replaced per document, a category list
 * replaced as a whole, and count rows appended on every save. All DAOs take the application
 * context; the count test reads the table size through the database helper.
 */
package cn.calsavia.easyfm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.calsavia.easyfm.entity.CategoryEntity;
import cn.calsavia.easyfm.entity.CountBean;
import cn.calsavia.easyfm.entity.DocumentScrollPosEntity;
import cn.calsavia.easyfm.entity.DownloadedBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The DAOs that save a row and find it again by its key.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleDaosTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One Gson instance turns the JSON strings into the entities handed to the DAOs.
     */
    private final Gson gson = new Gson();

    @Test
    public void programInfoReplyIsCachedByBaseIdAndType() {
        DownloadedDao dao = new DownloadedDao(context);
        // The JSON supplies id, title, picture and info; base id and program type are set by hand
        // after parsing because the lookup keys on them.
        DownloadedBean reply = gson.fromJson(
                "{\"status\":\"100200\",\"id\":\"b1\",\"title\":\"Jazz\",\"picUrl\":\"http://p/1.jpg\",\"info\":\"Nightly\"}",
                DownloadedBean.class);
        reply.setBaseId("b1");
        reply.setProgramType("1");
        dao.save(reply);

        DownloadedBean cached = dao.findByBaseIdAndType("b1", "1");
        assertEquals("Jazz", cached.getTitle());
        assertEquals("http://p/1.jpg", cached.getPicUrl());
        assertEquals("Nightly", cached.getInfo());
        // The same base id with type 2 finds nothing, so both keys take part in the match.
        assertNull(dao.findByBaseIdAndType("b1", "2"));
    }

    @Test
    public void documentPositionIsReplacedPerDocument() {
        DocumentScrollPosDao dao = new DocumentScrollPosDao(context);
        dao.save(position("d1", 3, 40));
        // The second save for d1 replaces the first, so position 5 and offset 60 come back.
        dao.save(position("d1", 5, 60));
        dao.save(position("d2", 7, 80));

        DocumentScrollPosEntity entity = dao.findByDocumentId("d1");
        assertEquals(5, entity.getPosition());
        assertEquals(60, entity.getOffset());
        // An unknown document gives null rather than a blank row.
        assertNull(dao.findByDocumentId("d3"));
    }

    private static DocumentScrollPosEntity position(String documentId, int position, int offset) {
        DocumentScrollPosEntity entity = new DocumentScrollPosEntity();
        entity.setDocumentId(documentId);
        entity.setPosition(position);
        entity.setOffset(offset);
        return entity;
    }

    @Test
    public void categoryCacheIsReplacedWhole() {
        CacheListDao dao = new CacheListDao(context);
        dao.replaceAll(categories("[{\"id\":11,\"title\":\"Live\",\"type\":1},{\"id\":12,\"title\":\"Discover\",\"type\":2}]"));
        // The second list replaces the first rather than merging: id 11 is gone and the rows come
        // back in the second list's order.
        dao.replaceAll(categories("[{\"id\":12,\"title\":\"Discover\",\"type\":2},{\"id\":30,\"title\":\"News\",\"type\":0}]"));

        List<CategoryEntity> all = dao.getAll();
        assertEquals(2, all.size());
        assertEquals(12, all.get(0).getId());
        assertEquals("News", all.get(1).getTitle());
        assertEquals(0, all.get(1).getType());
    }

    private List<CategoryEntity> categories(String json) {
        return gson.fromJson(json, new TypeToken<List<CategoryEntity>>() {
        }.getType());
    }

    @Test
    public void countRowsAreAddedOnEverySave() throws Exception {
        // Measured as a difference from the starting count, so rows already in the table don't
        // matter.
        long before = DatabaseHelper.getInstance(context).getDao(CountBean.class).countOf();
        CountBean bean = new CountBean();
        bean.setOperationType("enterVod");
        new CountDao(context).save(bean);
        // A second DAO and a blank bean still add a row; neither save merges with an earlier one,
        // so the count grows by exactly two.
        new CountDao(context).save(new CountBean());
        assertEquals(before + 2, DatabaseHelper.getInstance(context).getDao(CountBean.class).countOf());
    }
}

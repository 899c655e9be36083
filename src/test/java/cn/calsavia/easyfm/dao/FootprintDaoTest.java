/*
 * Checks the footprint DAO's save: an id already present is kept once, and when the table goes
 * over its cap the oldest rows are dropped by age, not by id order.
 */
package cn.calsavia.easyfm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.calsavia.easyfm.entity.CollectionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FootprintDaoTest {

    private static CollectionItem item(String id) {
        CollectionItem item = new CollectionItem();
        item.setId(id);
        return item;
    }

    @Test
    public void saveKeepsEachIdOnceAndDropsTheOldestOverCap() {
        FootprintDao dao = new FootprintDao(RuntimeEnvironment.getApplication());
        List<CollectionItem> items = new ArrayList<>();
        // Ids fall in alphabetical order, so age and id order differ.
        for (int i = 0; i < 102; i++) {
            // Ids run from p500 down to p399, so p500 is the oldest row yet sorts after p499 by
            // id.
            items.add(item("p" + (500 - i)));
        }
        dao.replaceAll(items);

        // p450 is already stored, so this save must not add a second copy.
        dao.save(item("p450"));
        // 102 rows plus one new id: trimming to 101 drops p500 and p499, the two oldest, and the
        // new id comes last.
        dao.save(item("new"));

        List<String> ids = new ArrayList<>();
        for (CollectionItem saved : dao.getAll()) {
            ids.add(saved.getId());
        }
        assertEquals(101, ids.size());
        assertFalse(ids.contains("p500"));
        assertFalse(ids.contains("p499"));
        assertTrue(ids.contains("p498"));
        assertEquals("new", ids.get(100));
    }
}

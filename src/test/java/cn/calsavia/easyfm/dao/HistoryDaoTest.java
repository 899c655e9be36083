/*
 * Checks the history DAO: saving over the cap drops the oldest rows by record time, a save for an
 * episode already stored under the same media type replaces that row, and deletes by media type
 * leave other types alone. Each test starts from a cleared table.
 */
package cn.calsavia.easyfm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.calsavia.easyfm.entity.HistoryEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {

    private HistoryDao dao;

    @Before
    public void setUp() {
        dao = new HistoryDao(RuntimeEnvironment.getApplication());
        dao.clearAll();
    }

    /**
     * Only the fields the tests route on are set.
     */
    private static HistoryEntity history(String episodeId, String programId, long recordTime, int mediaType) {
        HistoryEntity entity = new HistoryEntity();
        entity.setEpisodeId(episodeId);
        entity.setProgramId(programId);
        entity.setRecordTime(recordTime);
        entity.setMediaType(mediaType);
        return entity;
    }

    private List<String> episodeIds() {
        List<String> ids = new ArrayList<>();
        for (HistoryEntity entity : dao.getAll()) {
            ids.add(entity.getEpisodeId());
        }
        return ids;
    }

    @Test
    public void saveOverCapDropsOnlyTheOldestRows() {
        List<HistoryEntity> rows = new ArrayList<>();
        for (int i = 0; i < 102; i++) {
            // Record times run 1000 to 1101, so e0 and e1 are the two oldest.
            rows.add(history("e" + i, "p", 1000 + i, 0));
        }
        dao.replaceAll(rows);

        // 103 rows exceed the cap, so the save trims back to 101, dropping e0 and e1.
        dao.save(history("new", "p", 5000, 0));

        List<String> ids = episodeIds();
        assertEquals(101, ids.size());
        assertFalse(ids.contains("e0"));
        assertFalse(ids.contains("e1"));
        assertTrue(ids.contains("e2"));
        assertTrue(ids.contains("new"));
    }

    @Test
    public void saveReplacesTheSameEpisodeAndDeletesByMediaType() {
        dao.save(history("e1", "p1", 1, 0));
        // Same episode and media type 0: replaces the first row, so its programme id becomes p2.
        dao.save(history("e1", "p2", 2, 0));
        // Same episode under media type 1 is a separate row, giving three rows in all.
        dao.save(history("e1", "p1", 3, 1));
        dao.save(history("e2", "p1", 4, 1));

        assertEquals(2, dao.getByMediaType(1).size());
        assertEquals(3, dao.getAll().size());

        // Deleting type 1 leaves just the type-0 row, whose programme id shows the replacing save
        // won.
        dao.deleteByMediaType(1);
        assertEquals(1, dao.getAll().size());
        assertEquals("p2", dao.getAll().get(0).getProgramId());
    }
}

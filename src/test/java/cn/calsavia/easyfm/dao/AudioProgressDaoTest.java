/*
 * Checks the playback progress DAO: one row per URL with later saves replacing the position, a
 * finish flag set by URL, and trimming once the table grows past its cap. Each test begins from an
 * emptied table.
 */
package cn.calsavia.easyfm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.calsavia.easyfm.entity.AudioProgressBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioProgressDaoTest {

    private AudioProgressDao dao;

    @Before
    public void setUp() {
        dao = new AudioProgressDao(RuntimeEnvironment.getApplication());
        // Cleared so rows left by the other test don't count.
        dao.clear();
    }

    private static AudioProgressBean progress(String url, long current, long time) {
        AudioProgressBean bean = new AudioProgressBean();
        bean.setUrl(url);
        bean.setCurrent(current);
        bean.setTime(time);
        return bean;
    }

    @Test
    public void keepsOneProgressPerUrl() {
        dao.save(progress("http://a/1.mp3", 10, 1));
        dao.save(progress("http://a/2.mp3", 30, 2));
        // The second save for 1.mp3 replaces its position 10 with 20 rather than adding a row.
        dao.save(progress("http://a/1.mp3", 20, 3));
        dao.updateFinish("http://a/1.mp3", true);

        assertEquals(2, dao.getAll().size());
        AudioProgressBean first = dao.findByUrl("http://a/1.mp3");
        assertEquals(20, first.getCurrent());
        assertTrue(first.isFinish());
        assertFalse(dao.findByUrl("http://a/2.mp3").isFinish());
        assertNull(dao.findByUrl("http://a/3.mp3"));
    }

    @Test
    public void saveOverMaxDropsTheOldestHundred() throws Exception {
        List<AudioProgressBean> rows = new ArrayList<>();
        // Time falls as i rises: row 0 has time 1000 and row 500 has 500, so the highest indexes
        // are the oldest.
        for (int i = 0; i < 501; i++) {
            rows.add(progress("http://a/" + i, 0, 1000 - i));
        }
        // Inserted straight through the helper's DAO, so all 501 rows go in without any trimming
        // on the way.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDao(AudioProgressBean.class).create(rows);

        // 501 old rows plus this one: the oldest hundred go, indexes 500 down to 401 with times
        // 500 to 599, leaving 401 old rows and the new one, 402, with row 400 at time 600 kept.
        dao.save(progress("http://a/new", 0, 5000));

        assertEquals(402, dao.getAll().size());
        assertNull(dao.findByUrl("http://a/500"));
        assertNull(dao.findByUrl("http://a/401"));
        assertEquals(600, dao.findByUrl("http://a/400").getTime());
    }
}

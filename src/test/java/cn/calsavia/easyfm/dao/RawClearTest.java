/*
 * Saves one row through each of five DAOs, checks it is there, then clears and checks the table is
 * empty. The live history DAO is filled through saveAll and emptied through clearAll; the other
 * four use save and clear. Rows carry one field at most, so only row counts are compared.
 */
package cn.calsavia.easyfm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.calsavia.easyfm.entity.AudioProgressBean;
import cn.calsavia.easyfm.entity.CollectionItem;
import cn.calsavia.easyfm.entity.ErrorInfo;
import cn.calsavia.easyfm.entity.HistoryEntity;
import cn.calsavia.easyfm.entity.LiveDetailEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The clears that delete with one raw SQL statement on their table.
 */
@RunWith(RobolectricTestRunner.class)
public class RawClearTest {

    @Test
    public void rawClearsEmptyTheirTables() {
        Context context = RuntimeEnvironment.getApplication();

        HistoryDao historyDao = new HistoryDao(context);
        HistoryEntity history = new HistoryEntity();
        history.setEpisodeId("e1");
        historyDao.save(history);
        // The count of one is checked before clearing so an empty result afterwards shows the
        // clear removed a row, not that the save failed; the same pattern repeats for each DAO.
        assertEquals(1, historyDao.getAll().size());
        historyDao.clear();
        assertTrue(historyDao.getAll().isEmpty());

        FootprintDao footprintDao = new FootprintDao(context);
        CollectionItem item = new CollectionItem();
        item.setId("p1");
        footprintDao.save(item);
        assertEquals(1, footprintDao.getAll().size());
        footprintDao.clear();
        assertTrue(footprintDao.getAll().isEmpty());

        AudioProgressDao progressDao = new AudioProgressDao(context);
        AudioProgressBean progress = new AudioProgressBean();
        progress.setUrl("http://a/1.mp3");
        progressDao.save(progress);
        assertEquals(1, progressDao.getAll().size());
        progressDao.clear();
        assertTrue(progressDao.getAll().isEmpty());

        ErrorLogDao errorLogDao = new ErrorLogDao(context);
        ErrorInfo info = new ErrorInfo();
        info.setErrorInfo("timeout");
        errorLogDao.save(info);
        assertEquals(1, errorLogDao.getAll().size());
        errorLogDao.clear();
        assertTrue(errorLogDao.getAll().isEmpty());

        LiveHistoryDao liveHistoryDao = new LiveHistoryDao(context);
        // A blank entity in a one-element list, which saveAll stores as one row.
        liveHistoryDao.saveAll(Collections.singletonList(new LiveDetailEntity()));
        assertEquals(1, liveHistoryDao.getAll().size());
        // clearAll here, unlike the clear used on the other four DAOs.
        liveHistoryDao.clearAll();
        assertTrue(liveHistoryDao.getAll().isEmpty());
    }
}

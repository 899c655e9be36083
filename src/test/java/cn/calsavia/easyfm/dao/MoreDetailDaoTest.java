/*
 * Checks that a download row counts as downloaded only after its state is set to completed with a
 * local path, and only while that file exists. A completed row matches by download URL alone, or
 * by programme id and type even when the URL given differs.
 */
package cn.calsavia.easyfm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.service.DownloadStateCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MoreDetailDaoTest {

    @Test
    public void finishedDownloadIsFoundByUrlOrProgramWhileItsFileExists() throws Exception {
        MoreDetailDao dao = new MoreDetailDao(RuntimeEnvironment.getApplication());
        String url = "http://media/ep1.mp3";
        MoreDetailBean bean = new MoreDetailBean();
        bean.setDownloadId(url);
        bean.setProgramId("p1");
        bean.setProgramType("1");
        bean.setMediaUrl(url);
        // Saved mid-download, so the first check must report not downloaded.
        bean.setDownloadState(DownloadStateCallback.STATE_DOWNLOADING);
        dao.save(bean);
        assertFalse(dao.isDownloaded(url, "p1", "1"));

        File file = File.createTempFile("ep1", ".mp3");
        // Completing stores the temp file's path as the media URL and sets the new-item and
        // has-read flags to 1, as the asserts below read back.
        dao.updateDownloadState(url, DownloadStateCallback.STATE_COMPLETED, file.getPath());

        MoreDetailBean stored = dao.findByDownloadId(url);
        assertEquals(file.getPath(), stored.getMediaUrl());
        assertEquals(1, stored.getNewItem());
        assertEquals(1, stored.getHasRead());
        assertTrue(dao.isDownloaded(url, null, null));
        // A different URL with the same programme id and type still matches.
        assertTrue(dao.isDownloaded("http://media/other.mp3", "p1", "1"));

        // Once the file is gone the same lookup by URL fails, so the check looks at the file
        // itself and not only the stored state.
        assertTrue(file.delete());
        assertFalse(dao.isDownloaded(url, null, null));

        dao.deleteByDownloadId(url);
        assertNull(dao.findByDownloadId(url));
    }
}

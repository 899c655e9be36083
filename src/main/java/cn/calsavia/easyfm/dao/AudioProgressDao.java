/*
 * Keeps playback progress records in an ORMLite DAO taken from the shared DatabaseHelper, with
 * each record located by its url. save keeps the table bounded by trimming the oldest rows before
 * each write. updateCurrent and updateFinish both fetch a record through findByUrl, change one
 * field and write it back, and they do nothing when no row matches. Every SQLException is caught
 * and printed, so a failed query returns null and a failed write has no effect.
 */
package cn.calsavia.easyfm.dao;

import android.content.Context;
import android.text.TextUtils;

import cn.calsavia.easyfm.entity.AudioProgressBean;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AudioProgressDao {

    private Dao<AudioProgressBean, Integer> audioProgressDao;

    /**
     * Once the table holds more than maxCount rows, save removes the first trimCount rows of the
     * time-ascending list, which are the 100 oldest. For example, with 501 rows, 100 are deleted
     * and 401 remain before the new record is written.
     */
    private static final int maxCount = 500;
    private static final int trimCount = 100;

    public AudioProgressDao(Context context) {
        try {
            audioProgressDao = DatabaseHelper.getInstance(context).getDao(AudioProgressBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(AudioProgressBean audioProgressBean) {
        try {
            // Sorting by "time" in ascending order puts the oldest rows first, which subList(0,
            // trimCount) relies on. A null result from a failed query skips the trimming.
            List<AudioProgressBean> all = getOrderedByTime();
            if (all != null && all.size() > maxCount) {
                List<AudioProgressBean> deletes = all.subList(0, trimCount);
                delete(deletes);
            }
            // createOrUpdate inserts the bean, or updates the existing row that has the same id.
            audioProgressDao.createOrUpdate(audioProgressBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateCurrent(String url, long current) {
        try {
            // When findByUrl returns null, either because the url is empty or because no row has
            // it, nothing is written.
            AudioProgressBean progress = findByUrl(url);
            if (progress != null) {
                progress.setCurrent(current);
                audioProgressDao.update(progress);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<AudioProgressBean> getAll() {
        try {
            return audioProgressDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<AudioProgressBean> getOrderedByTime() {
        try {
            return audioProgressDao.queryBuilder().orderBy("time", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void delete(List<AudioProgressBean> list) {
        try {
            audioProgressDao.delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateFinish(String url, boolean finish) {
        try {
            AudioProgressBean progress = findByUrl(url);
            if (progress != null) {
                progress.setFinish(finish);
                audioProgressDao.update(progress);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public AudioProgressBean findByUrl(String url) {
        // A null or empty url returns null without querying. queryForFirst also gives null when no
        // row matches.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        try {
            return audioProgressDao.queryBuilder().where().eq("url", url).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clear() {
        try {
            // Raw SQL that removes every row of tb_progress in one statement, without loading the
            // rows first.
            audioProgressDao.executeRaw("delete from tb_progress");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}

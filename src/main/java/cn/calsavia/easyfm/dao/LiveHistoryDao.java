/*
 * Stores live-detail entries in tb_history. save writes one entity with createOrUpdate, and
 * saveAll calls save for each entry in turn. Because save catches its own SQLException, one
 * failing entry is printed and the loop goes on with the rest. getAll returns null when the query
 * throws. clearAll empties the table with raw SQL.
 */
package cn.calsavia.easyfm.dao;

import android.content.Context;

import cn.calsavia.easyfm.entity.LiveDetailEntity;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class LiveHistoryDao {

    private Dao<LiveDetailEntity, Integer> liveDetailDao;

    public LiveHistoryDao(Context context) {
        try {
            liveDetailDao = DatabaseHelper.getInstance(context).getDao(LiveDetailEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(LiveDetailEntity liveDetailEntity) {
        try {
            liveDetailDao.createOrUpdate(liveDetailEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveAll(List<LiveDetailEntity> list) {
        // A null or empty list returns at once without touching the database.
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            save(list.get(i));
        }
    }

    public void clearAll() {
        try {
            liveDetailDao.executeRaw("delete from tb_history");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<LiveDetailEntity> getAll() {
        List<LiveDetailEntity> list = null;
        try {
            list = liveDetailDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The result is null when the query throws, so callers must check it.
        return list;
    }
}

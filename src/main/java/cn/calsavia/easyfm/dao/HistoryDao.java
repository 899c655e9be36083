/*
 * Keeps playback history as HistoryEntity rows, capped near maxRecords. save trims the oldest
 * entries by recordTime, deletes earlier rows for the same episode (and program, when one is set),
 * and then writes the new entity, so each save moves an episode to a fresh entry. The other
 * methods read all rows or rows of one media type, delete by media type or episode, and clear the
 * whole table. Query helpers return an empty list on failure, except the private time-ordered
 * query, which returns null, and save then skips trimming.
 */
package cn.calsavia.easyfm.dao;

import android.content.Context;
import android.text.TextUtils;

import cn.calsavia.easyfm.entity.HistoryEntity;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HistoryDao {
    private Dao<HistoryEntity, Integer> dao;
    /**
     * The largest row count save leaves in place before it writes the new entry.
     */
    private static final int maxRecords = 100;

    public HistoryDao(Context context) {
        try {
            dao = DatabaseHelper.getInstance(context).getDao(HistoryEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(HistoryEntity historyEntity) {
        try {
            // Ascending recordTime puts the oldest entries first, so subList(0, size - maxRecords)
            // removes exactly the excess. For example, 105 rows means the 5 oldest are deleted.
            List<HistoryEntity> all = getOrderedByRecordTime();
            if (all != null) {
                if (all.size() > maxRecords) {
                    List<HistoryEntity> expiredRecords = all.subList(0, all.size() - maxRecords);
                    dao.delete(expiredRecords);
                }
            }

            // Matches on episodeId and narrows the match by programId only when the new entity
            // carries one, so an entity without a programId clears every row for that episode.
            Where<HistoryEntity, Integer> where = dao.queryBuilder().where().eq("episodeId", historyEntity.getEpisodeId());
            if (!TextUtils.isEmpty(historyEntity.getProgramId())) {
                where.and().eq("programId", historyEntity.getProgramId());
            }
            // Deleting these matches before createOrUpdate leaves a single history row per
            // episode, and that row carries the new values.
            List<HistoryEntity> expiredRecords = where.query();
            if (expiredRecords != null && expiredRecords.size() > 0) {
                dao.delete(expiredRecords);
            }

            dao.createOrUpdate(historyEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void replaceAll(List<HistoryEntity> list) {
        try {
            // The table ends up holding exactly the given list. If create fails, the table stays
            // empty.
            clearAll();
            dao.create(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<HistoryEntity> getByMediaType(int type) {
        List<HistoryEntity> temp = null;
        try {
            // Filters on the mediaType column. Any failure falls through to an empty list.
            temp = dao.queryBuilder().where().eq("mediaType", type).query();
            if (temp != null) {
                return temp;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public List<HistoryEntity> getAll() {
        List<HistoryEntity> temp = null;
        try {
            temp = dao.queryForAll();
            if (temp != null) {
                return temp;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Private and used only by save. It returns null on failure rather than an empty list, and
     * save checks for that null.
     */
    private List<HistoryEntity> getOrderedByRecordTime() {
        try {
            return dao.queryBuilder().orderBy("recordTime", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteByMediaType(int type) {
        // getByMediaType never returns null, so the size check alone guards the delete against an
        // empty collection.
        List<HistoryEntity> all = getByMediaType(type);
        try {
            if (all.size() > 0)
                dao.delete(all);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void clearAll() {
        List<HistoryEntity> all = getAll();
        try {
            if (all.size() > 0)
                dao.delete(all);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteByEpisodeId(String episodeId) {
        try {
            // Removes only the first row that matches episodeId. Other rows with the same
            // episodeId stay.
            HistoryEntity history = dao.queryBuilder().where().
                    eq("episodeId", episodeId).queryForFirst();
            dao.delete(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void clear() {
        try {
            // Raw SQL that empties the history table in one statement.
            dao.executeRaw("delete from history");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

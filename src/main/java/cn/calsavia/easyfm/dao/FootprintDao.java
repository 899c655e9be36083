/*
 * Records footprint items as CollectionItem rows, keeping about maxRecords of them. save first
 * trims the excess rows, then deletes rows that match the item's id, and only then writes the
 * item, so it replaces an earlier entry instead of sitting beside it. replaceAll clears the table
 * and inserts a list. getAll never returns null. clearAll deletes the queried rows, while clear
 * issues a raw SQL delete on footprintProgram.
 */
package cn.calsavia.easyfm.dao;

import android.content.Context;
import android.text.TextUtils;

import cn.calsavia.easyfm.entity.CollectionItem;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FootprintDao {
    private Dao<CollectionItem, Integer> dao;
    private static final int maxRecords = 100;

    public FootprintDao(Context context) {
        try {
            dao = DatabaseHelper.getInstance(context).getDao(CollectionItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(CollectionItem item) {
        try {
            List<CollectionItem> all = getAll();
            if (all != null) {
                if (all.size() > maxRecords) {
                    // Deletes the first size - maxRecords rows; for example, 130 rows gives
                    // subList(0, 30). getAll sets no order, so which rows count as first depends
                    // on the query's natural order.
                    List<CollectionItem> expiredRecords = all.subList(0, all.size() - maxRecords);
                    dao.delete(expiredRecords);
                }
            }

            Where<CollectionItem, Integer> where = dao.queryBuilder().where().eq("id", item.getId());
            if (!TextUtils.isEmpty(item.getId())) {
                where.and().eq("id", item.getId());
            }
            // Rows matched here are deleted before createOrUpdate runs, which leaves a single row
            // for this id.
            List<CollectionItem> expiredRecords = where.query();
            if (expiredRecords != null && expiredRecords.size() > 0) {
                dao.delete(expiredRecords);
            }

            dao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void replaceAll(List<CollectionItem> list) {
        try {
            // Clearing first makes the table hold exactly the given list afterwards.
            clearAll();
            dao.create(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<CollectionItem> getAll() {
        List<CollectionItem> temp = null;
        try {
            temp = dao.queryForAll();
            if (temp != null) {
                return temp;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached when the query throws or returns null.
        return new ArrayList<>();
    }

    public void clearAll() {
        List<CollectionItem> all = getAll();
        try {
            if (all.size() > 0) {
                dao.delete(all);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteById(String id) {
        try {
            // Takes only the first row whose id matches and deletes it.
            CollectionItem item = dao.queryBuilder().where().
                    eq("id", id).queryForFirst();
            dao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void clear() {
        try {
            // Raw SQL that empties footprintProgram without loading its rows, unlike clearAll.
            dao.executeRaw("delete from footprintProgram");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

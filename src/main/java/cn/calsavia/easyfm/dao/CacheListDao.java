/*
 * Caches a list of CategoryEntity rows. replaceAll empties the table through clearAll and then
 * inserts the new list, so the table ends up holding only that list. getAll never returns null: it
 * falls back to an empty list when the query fails. Every SQLException is printed and swallowed.
 */
package cn.calsavia.easyfm.dao;

import android.content.Context;

import cn.calsavia.easyfm.entity.CategoryEntity;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CacheListDao {
    private Dao<CategoryEntity, Integer> listDao;

    public CacheListDao(Context context) {
        try {
            listDao = DatabaseHelper.getInstance(context).getDao(CategoryEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void replaceAll(List<CategoryEntity> list) {
        try {
            clearAll();
            // If create fails after clearAll has run, the table is left empty, not holding the old
            // list.
            listDao.create(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<CategoryEntity> getAll() {
        List<CategoryEntity> list = new ArrayList<>();
        try {
            List<CategoryEntity> result = listDao.queryForAll();
            if (result != null) {
                return result;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only when the query throws or returns null.
        return list;
    }

    public void clearAll() {
        List<CategoryEntity> all = getAll();
        try {
            // clearAll works through getAll's result, which is never null, and the size check
            // skips a delete call for an empty collection.
            if (all.size() > 0) {
                listDao.delete(all);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}

/*
 * Wraps an ORMLite Dao for AlarmBean rows keyed by a string id, used to save, find and delete
 * alarms. Every SQL error is printed and swallowed, so callers never see an exception, and a
 * failed find returns null.
 */
package cn.calsavia.easyfm.dao;

import android.content.Context;
import android.text.TextUtils;

import cn.calsavia.easyfm.entity.AlarmBean;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Stores AlarmBean rows, one per programme id. A failure getting the DAO is only printed.
 */
public class AlarmDao {

    private Dao<AlarmBean, String> alarmDao;

    public AlarmDao(Context context) {
        try {
            alarmDao = DatabaseHelper.getInstance(context).getDao(AlarmBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the alarm stored under the same id.
     */
    public void save(AlarmBean alarmBean) {
        try {
            // Inserts a new id, or replaces every column of the row already stored under it.
            alarmDao.createOrUpdate(alarmBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null id returns null without querying.
     */
    public AlarmBean findById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        try {
            return alarmDao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteById(String id) {
        try {
            // An id with no row deletes nothing.
            alarmDao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

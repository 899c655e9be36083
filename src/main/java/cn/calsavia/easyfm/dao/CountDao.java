/*
 * Saves CountBean rows through an ORMLite Dao keyed by an integer id; an SQL error is printed and
 * the row is simply not stored.
 */
package cn.calsavia.easyfm.dao;

import android.content.Context;

import cn.calsavia.easyfm.entity.CountBean;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Stores CountBean statistics rows. A failure getting the DAO is only printed.
 */
public class CountDao {

    private Dao<CountBean, Integer> countDao;

    public CountDao(Context context) {
        try {
            countDao = DatabaseHelper.getInstance(context).getDao(CountBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(CountBean countBean) {
        try {
            // Updates the row with a matching id, or inserts a new one.
            countDao.createOrUpdate(countBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Stores ErrorInfo records through createOrUpdate and reads them all back with getAll, which
 * returns an empty list instead of null on failure. clear wipes the errorLog table with raw SQL.
 * Each SQLException is printed and swallowed, so callers never see a failure.
 */
package cn.calsavia.easyfm.dao;

import android.content.Context;

import cn.calsavia.easyfm.entity.ErrorInfo;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ErrorLogDao {

    private Dao<ErrorInfo, Integer> errorLogDao;

    public ErrorLogDao(Context context) {
        try {
            errorLogDao = DatabaseHelper.getInstance(context).getDao(ErrorInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(ErrorInfo errorInfo) {
        try {
            // An ErrorInfo whose id matches an existing row overwrites that row; any other
            // ErrorInfo is inserted.
            errorLogDao.createOrUpdate(errorInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<ErrorInfo> getAll() {
        List<ErrorInfo> list = new ArrayList<>();
        try {
            List<ErrorInfo> result = errorLogDao.queryForAll();
            if (result != null) {
                return result;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returned only when the query throws or yields null.
        return list;
    }

    public void clear() {
        try {
            errorLogDao.executeRaw("delete from errorLog");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}

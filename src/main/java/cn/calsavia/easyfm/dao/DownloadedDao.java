/*
 * Caches a programme column's title, picture and info in tb_downloaded and finds them again by the
 * baseId and programType pair. Both methods use the DAO fetched once in the constructor, and
 * database errors are printed and swallowed.
 */
package cn.calsavia.easyfm.dao;

import android.content.Context;

import cn.calsavia.easyfm.entity.DownloadedBean;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Caches programme info (title, picture, info) of downloaded columns by baseId and programType.
 */
public class DownloadedDao {

    /**
     * The Integer key is DownloadedBean's generated row id, not baseId.
     */
    private Dao<DownloadedBean, Integer> downloadedDao;

    public DownloadedDao(Context context) {
        try {
            downloadedDao = DatabaseHelper.getInstance(context).getDao(DownloadedBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(DownloadedBean downloadedBean) {
        try {
            // createOrUpdate matches on the generated id, not on baseId and programType, so a bean
            // whose id was never read from the table is inserted as a new row.
            downloadedDao.createOrUpdate(downloadedBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is cached for the pair or the query fails.
     */
    public DownloadedBean findByBaseIdAndType(String baseId, String programType) {
        try {
            // The strings "baseId" and "programType" must equal the columnName values in
            // DownloadedBean. queryForFirst returns one row even when several share the pair.
            return downloadedDao.queryBuilder()
                    .where()
                    .eq("baseId", baseId)
                    .and()
                    .eq("programType", programType)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}

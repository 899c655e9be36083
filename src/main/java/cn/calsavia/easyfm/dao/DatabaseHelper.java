/*
 * Opens the single app database and creates one table per entity class listed in TABLES.
 * getInstance builds the helper once from the application context, so every DAO shares it. The
 * method is synchronized so that two threads cannot build two helpers.
 */
package cn.calsavia.easyfm.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.calsavia.easyfm.entity.AlarmBean;
import cn.calsavia.easyfm.entity.AudioProgressBean;
import cn.calsavia.easyfm.entity.CategoryEntity;
import cn.calsavia.easyfm.entity.CollectionItem;
import cn.calsavia.easyfm.entity.CountBean;
import cn.calsavia.easyfm.entity.DocumentScrollPosEntity;
import cn.calsavia.easyfm.entity.DownloadedBean;
import cn.calsavia.easyfm.entity.ErrorInfo;
import cn.calsavia.easyfm.entity.HistoryEntity;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.MoreDetailBean;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The one ORMLite helper of the app database. The DAOs get their Dao objects from it through
 * getDao.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "easyfm.db";
    /**
     * Raising this runs onUpgrade on existing installs, which drops every table and its data.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Every stored entity must be listed here, or its table is never created; the list order is
     * also the creation order.
     */
    private static final Class<?>[] TABLES = {
            AlarmBean.class,
            AudioProgressBean.class,
            CategoryEntity.class,
            CollectionItem.class,
            CountBean.class,
            DocumentScrollPosEntity.class,
            DownloadedBean.class,
            ErrorInfo.class,
            HistoryEntity.class,
            LiveDetailEntity.class,
            MoreDetailBean.class,
    };

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is used because the helper lives as long as the process and
            // must not hold an activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // A failure aborts opening the database rather than leaving it with missing tables.
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops every table and creates them anew, so stored rows are lost on an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors, so a table missing from the old version does not
                // stop the upgrade.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }
}

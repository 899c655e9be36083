/*
 * Manages MoreDetailBean rows that describe downloadable items with their download state, media
 * path and favorite fields. Rows are looked up by downloadId, or by programId together with
 * programType, and several methods fall back from the first lookup to the second. Download queries
 * compare downloadState with DownloadStateCallback.STATE_COMPLETED, and the boolean "downloaded"
 * checks also require the file at mediaUrl to exist. Update methods find a row, change its fields
 * in memory and write it through save, doing nothing when no row matches. The list queries return
 * an empty list, never null.
 */
package cn.calsavia.easyfm.dao;

import android.content.Context;
import android.text.TextUtils;

import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.service.DownloadStateCallback;

import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoreDetailDao {

    private DatabaseHelper databaseHelper;
    private Dao<MoreDetailBean, Integer> moreDetailDao;

    public MoreDetailDao(Context context) {
        try {
            databaseHelper = DatabaseHelper.getInstance(context);
            moreDetailDao = databaseHelper.getDao(MoreDetailBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void save(MoreDetailBean moreDetailBean) {
        try {
            moreDetailDao.createOrUpdate(moreDetailBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<MoreDetailBean> getAll() {
        List<MoreDetailBean> list = new ArrayList<>();
        try {
            List<MoreDetailBean> result = moreDetailDao.queryForAll();
            if (result != null) {
                // Reverses queryForAll's list in place, so rows come back in the opposite of the
                // query's natural order.
                Collections.reverse(result);
                return result;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<MoreDetailBean> getDownloaded() {
        List<MoreDetailBean> list = new ArrayList<>();
        try {
            // Orders by "sort" descending and then reverses the list, so the caller sees completed
            // rows in ascending sort order; for example, sort values 3, 2, 1 come back as 1, 2, 3.
            List<MoreDetailBean> result = moreDetailDao.queryBuilder()
                    .orderBy("sort", false)
                    .where()
                    .eq("downloadState", DownloadStateCallback.STATE_COMPLETED)
                    .query();
            if (result != null) {
                Collections.reverse(result);
                return result;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<MoreDetailBean> getNotDownloaded() {
        List<MoreDetailBean> list = new ArrayList<>();
        try {
            // Returns every row whose state is not completed. This list is not reversed, so it
            // stays in descending sort order, the opposite of getDownloaded.
            List<MoreDetailBean> result = moreDetailDao.queryBuilder()
                    .orderBy("sort", false)
                    .where()
                    .not()
                    .eq("downloadState", DownloadStateCallback.STATE_COMPLETED)
                    .query();
            if (result != null) {
                return result;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<MoreDetailBean> getStandaloneDownloaded() {
        List<MoreDetailBean> list = new ArrayList<>();
        try {
            // Standalone rows are completed rows whose baseId is null. Like getDownloaded, they
            // come back in ascending sort order after the reverse.
            List<MoreDetailBean> result = moreDetailDao.queryBuilder()
                    .orderBy("sort", false)
                    .where()
                    .isNull("baseId")
                    .and()
                    .eq("downloadState", DownloadStateCallback.STATE_COMPLETED)
                    .query();
            if (result != null) {
                Collections.reverse(result);
                return result;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void deleteByDownloadId(String downloadId) {
        MoreDetailBean item = findByDownloadId(downloadId);
        try {
            moreDetailDao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteByBaseAndType(String baseId, String type) {
        // Deletes every row for this base and type whatever its download state, whereas
        // deleteDownloadedByBase removes only the completed ones.
        List<MoreDetailBean> items = findByBaseAndType(baseId, type);
        try {
            moreDetailDao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteDownloadedByBase(String baseId, String type) {
        List<MoreDetailBean> items = findDownloadedByBase(baseId, type);
        try {
            moreDetailDao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteStandaloneDownloaded() {
        // Deletes exactly the rows that getStandaloneDownloaded returns.
        List<MoreDetailBean> items = getStandaloneDownloaded();
        try {
            moreDetailDao.delete(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(MoreDetailBean item) {
        try {
            moreDetailDao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public MoreDetailBean findByDownloadId(String downloadId) {
        // An empty or null downloadId returns null without a query, which lets the fallback
        // methods go on to the program lookup.
        if (TextUtils.isEmpty(downloadId)) {
            return null;
        }
        try {
            return moreDetailDao.queryBuilder()
                    .where()
                    .eq("downloadId", downloadId)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<MoreDetailBean> findByBaseAndType(String baseId, String type) {
        List<MoreDetailBean> list = new ArrayList<>();
        try {
            // No orderBy is set. The rows are copied into a new list and reversed, so they come
            // back in the opposite of the natural order.
            List<MoreDetailBean> result = moreDetailDao.queryBuilder()
                    .where()
                    .eq("baseId", baseId)
                    .and()
                    .eq("programType", type)
                    .query();
            if (result != null) {
                list.addAll(result);
                Collections.reverse(list);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<MoreDetailBean> findDownloadedByBase(String baseId, String type) {
        List<MoreDetailBean> list = new ArrayList<>();
        try {
            // Same descending-then-reversed ordering as getDownloaded, which yields ascending sort
            // order for one base and type.
            List<MoreDetailBean> result = moreDetailDao.queryBuilder()
                    .orderBy("sort", false)
                    .where()
                    .eq("baseId", baseId)
                    .and()
                    .eq("programType", type)
                    .and()
                    .eq("downloadState", DownloadStateCallback.STATE_COMPLETED)
                    .query();
            if (result != null) {
                list.addAll(result);
                Collections.reverse(list);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public MoreDetailBean findByProgram(String programId, String type) {
        try {
            return moreDetailDao.queryBuilder()
                    .where()
                    .eq("programId", programId)
                    .and()
                    .eq("programType", type)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public MoreDetailBean findByDownloadIdOrProgram(String downloadId, String programId, String type) {
        // The downloadId lookup wins. The program lookup runs only when nothing matched, including
        // when downloadId is empty.
        MoreDetailBean before = findByDownloadId(downloadId);
        if (before != null) {
            return before;
        }
        try {
            return moreDetailDao.queryBuilder()
                    .where()
                    .eq("programId", programId)
                    .and()
                    .eq("programType", type)
                    .queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateDownloadState(String downloadId, int state, String mediaUrl) {
        MoreDetailBean item = findByDownloadId(downloadId);
        if (item != null) {
            item.setDownloadState(state);
            // Only completion stores the media path and sets newItem and hasRead to 1. Other
            // states change downloadState alone and keep any earlier mediaUrl.
            if (state == DownloadStateCallback.STATE_COMPLETED) {
                item.setMediaUrl(mediaUrl);
                item.setNewItem(1);
                item.setHasRead(1);
            }
            save(item);
        }
    }

    public void updateProgramDownloadState(String programId, String type, int state, String mediaUrl) {
        MoreDetailBean item = findByProgram(programId, type);
        if (item != null) {
            item.setDownloadState(state);
            // Unlike updateDownloadState, completion here sets only mediaUrl and leaves newItem
            // and hasRead as they are.
            if (state == DownloadStateCallback.STATE_COMPLETED) {
                item.setMediaUrl(mediaUrl);
            }
            save(item);
        }
    }

    public boolean isProgramDownloaded(String programId, String type) {
        try {
            MoreDetailBean result = moreDetailDao.queryBuilder()
                    .where()
                    .eq("programId", programId)
                    .and()
                    .eq("programType", type)
                    .queryForFirst();
            // A completed state alone is not enough: the method returns true only when the file at
            // mediaUrl still exists on disk.
            if (result != null && result.getDownloadState() == DownloadStateCallback.STATE_COMPLETED) {
                File file = new File(result.getMediaUrl());
                return file.exists();
            } else {
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isDownloaded(String downloadId, String programId, String type) {
        MoreDetailBean result = findByDownloadId(downloadId);
        // Falls back to the program lookup only when both programId and type are non-empty;
        // otherwise a miss on downloadId yields false.
        if (result == null && !TextUtils.isEmpty(programId) && !TextUtils.isEmpty(type)) {
            try {
                result = moreDetailDao.queryBuilder()
                        .where()
                        .eq("programId", programId)
                        .and()
                        .eq("programType", type)
                        .queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (result != null && result.getDownloadState() == DownloadStateCallback.STATE_COMPLETED) {
            File file = new File(result.getMediaUrl());
            return file.exists();
        } else {
            return false;
        }
    }

    public int getDownloadState(String downloadId, String programId, String type) {
        MoreDetailBean result = findByDownloadId(downloadId);
        // Unlike isDownloaded, this fallback runs without checking programId or type for
        // emptiness.
        if (result == null) {
            try {
                result = moreDetailDao.queryBuilder()
                        .where()
                        .eq("programId", programId)
                        .and()
                        .eq("programType", type)
                        .queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (result == null) {
            // 0 is returned when neither lookup finds a row.
            return 0;
        }
        return result.getDownloadState();
    }

    public void updateFavorite(String programId, String type, String favoriteId, String isFavorite) {
        // Sets favoriteId and isFavorite together on the first row for this program and type, and
        // does nothing when no row exists.
        MoreDetailBean item = findByProgram(programId, type);
        if (item != null) {
            item.setFavoriteId(favoriteId);
            item.setIsFavorite(isFavorite);
            save(item);
        }
    }
}

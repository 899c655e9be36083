/*
 * Stores and reads one document's reading position through an ORMLite DAO keyed by the document id
 * string. The constructor fetches the DAO once from the DatabaseHelper singleton, and save and
 * findByDocumentId both reuse it. Both calls print and swallow database errors, so callers never
 * see an exception.
 */
package cn.calsavia.easyfm.dao;

import android.content.Context;
import android.text.TextUtils;

import cn.calsavia.easyfm.entity.DocumentScrollPosEntity;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Keeps one reading position per document id. A failure getting the DAO is only printed.
 */
public class DocumentScrollPosDao {

    private Dao<DocumentScrollPosEntity, String> positionDao;

    public DocumentScrollPosDao(Context context) {
        try {
            // The Dao's String key type matches DocumentScrollPosEntity's documentId primary key,
            // which is what lets queryForId look a row up by document id.
            positionDao = DatabaseHelper.getInstance(context).getDao(DocumentScrollPosEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the position stored for the same document.
     */
    public void save(DocumentScrollPosEntity entity) {
        try {
            // createOrUpdate looks the row up by the entity's documentId and inserts it when
            // absent or updates it when present.
            positionDao.createOrUpdate(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null id returns null without querying.
     */
    public DocumentScrollPosEntity findByDocumentId(String documentId) {
        if (TextUtils.isEmpty(documentId)) {
            return null;
        }
        try {
            // queryForId matches the primary key and yields null when no position was saved yet,
            // the same result as the failure path.
            return positionDao.queryForId(documentId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Primary key, set before saving. It has no getter, and the DAO uses it as the lookup id in
 * findByDocumentId.
 */
package cn.calsavia.easyfm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Reading position of a document. documentId is the primary key, so saving again replaces the
 * stored position.
 */
@DatabaseTable(tableName = "tb_document_pos")
public class DocumentScrollPosEntity {
    @DatabaseField(id = true)
    private String documentId;
    /**
     * Stored as plain ints. Restoring the scroll needs both this value and offset.
     */
    @DatabaseField(columnName = "position")
    private int position;
    /**
     * Saved together with position in the same row, so one save updates both.
     */
    @DatabaseField(columnName = "offset")
    private int offset;

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}

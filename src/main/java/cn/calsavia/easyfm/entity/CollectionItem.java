/*
 * Stores one clicked programme id per row of footprintProgram.
 */
package cn.calsavia.easyfm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A clicked programme (footprint). id is the programme id.
 */
@DatabaseTable(tableName = "footprintProgram")
public class CollectionItem {
    /**
     * The primary key is the programme id, so a programme appears at most once.
     */
    @DatabaseField(id = true, columnName = "id")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

/*
 * Each entry serves both as a Gson reply object and as an ORMLite row, with the same fields used
 * for both.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A top category, read by Gson from the server and cached in tb_category. type 1 is live, 2 is
 * discover, 0 a plain category page.
 */
@DatabaseTable(tableName = "tb_category")
public class CategoryEntity {
    /**
     * The same int is the Gson "id" and the table's primary key, so caching a category with an
     * existing id addresses that row rather than adding another.
     */
    @SerializedName("id")
    @DatabaseField(id = true)
    private int id;
    @SerializedName("title")
    @DatabaseField(columnName = "title")
    private String title;
    /**
     * Any value other than 1 or 2 falls under the plain category page case.
     */
    @SerializedName("type")
    @DatabaseField(columnName = "type")
    private int type;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}

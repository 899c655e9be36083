/*
 * Checks that the database helper creates every listed table and that its upgrade hook leaves the
 * same tables in place but empty. Table names are read straight from sqlite_master through the
 * helper's writable database.
 */
package cn.calsavia.easyfm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.calsavia.easyfm.entity.CountBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Every table the helper must create; containsAll lets other tables, such as Android's own
     * metadata table, exist too.
     */
    private static final List<String> TABLES = Arrays.asList("tb_alarm", "tb_progress", "tb_category",
            "footprintProgram", "tb_count", "tb_document_pos", "tb_downloaded", "errorLog", "history",
            "tb_history", "tb_download");

    private static Set<String> tableNames(SQLiteDatabase db) {
        Set<String> names = new HashSet<>();
        // The cursor is closed by try-with-resources once the read loop ends.
        try (Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table'", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    @Test
    public void createsEveryTableAndUpgradeRecreatesThemEmpty() throws Exception {
        DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(tableNames(db).containsAll(TABLES));

        // A count row is written first so a count of 0 after the upgrade shows the table was
        // emptied, not merely left alone.
        new CountDao(RuntimeEnvironment.getApplication()).save(new CountBean());
        // Called directly with versions 1 and 2 on the same open database the table names are read
        // from.
        helper.onUpgrade(db, helper.getConnectionSource(), 1, 2);

        assertTrue(tableNames(db).containsAll(TABLES));
        assertEquals(0, helper.getDao(CountBean.class).countOf());
    }
}

/*
 * Checks that the alarm DAO keeps one row per programme id, the latest save winning, and that a
 * delete by id removes only that programme's row.
 */
package cn.calsavia.easyfm.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.calsavia.easyfm.entity.AlarmBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmDaoTest {

    private static AlarmBean alarm(String id, int alarmId) {
        AlarmBean bean = new AlarmBean();
        bean.setId(id);
        // A fixed time and title so the found row can be checked field by field.
        bean.setTime(1700000000000L);
        bean.setTitle("Morning show");
        bean.setAlarmId(alarmId);
        return bean;
    }

    @Test
    public void savesOneAlarmPerProgrammeAndDeletesIt() {
        AlarmDao dao = new AlarmDao(RuntimeEnvironment.getApplication());
        dao.save(alarm("prog1", 11));
        // The same id again with another alarm id: the lookup below must return 22, not 11.
        dao.save(alarm("prog1", 22));
        dao.save(alarm("prog2", 33));

        AlarmBean found = dao.findById("prog1");
        assertEquals(22, found.getAlarmId());
        assertEquals(1700000000000L, found.getTime());
        assertEquals("Morning show", found.getTitle());

        dao.deleteById("prog1");
        assertNull(dao.findById("prog1"));
        assertEquals(33, dao.findById("prog2").getAlarmId());
    }
}

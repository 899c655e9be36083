/*
 * Builds CountBean records for program plays, play durations and VOD actions, stamps them with the
 * current time in milliseconds, and saves each one through a new CountDao.
 */
package cn.calsavia.easyfm.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.calsavia.easyfm.dao.CountDao;
import cn.calsavia.easyfm.entity.CountBean;

/**
 * 数据统计相关
 */
public class StatisticsUtils {

    //节目播放数据统计
    public static void recordProgramPlay(Context context, String episodeName, String programId, String episodeId, String programType, String type) {
        CountBean countBean = new CountBean();
        // An empty or null program type is treated as "1" before any comparison, which also keeps
        // the equals calls below from failing on null.
        if (TextUtils.isEmpty(programType)) {
            programType = "1";
        }
        //类型3、4时单集ID也上报programId
        if (programType.equals("3") || programType.equals("4")) {
            // For types 3 and 4 a play record reports programId as both ids. The duration method
            // instead reports episodeId as both.
            countBean.setProgramID(programId);
            countBean.setEpisodeID(programId);
        } else {
            countBean.setProgramID(programId);
            countBean.setEpisodeID(episodeId);
        }
        // This mapping runs after the ids are set, so "oth" replaces both ids with "0". For
        // example type "oth" saves program type "4" with ids "0"/"0", and "8" saves type "4" with
        // the real ids.
        switch (programType) {
            case "8":
                countBean.setProgramType("4");
                break;
            case "oth":
                countBean.setProgramType("4");
                countBean.setProgramID("0");
                countBean.setEpisodeID("0");
                break;
            default:
                countBean.setProgramType(programType);
                break;
        }
        countBean.setEpisodeName(episodeName);
        countBean.setManualType(type);
        countBean.setManualDate(String.valueOf(System.currentTimeMillis()));
        CountDao countDao = new CountDao(context);
        countDao.save(countBean);
    }

    //点播入口进入及提交需求
    public static void recordVodOperation(Context context, int type, String episodeName) {
        CountBean countBean = new CountBean();
        countBean.setManualDate(String.valueOf(System.currentTimeMillis()));
        // Type 0 records "enterVod" and type 1 records "submitVod". Any other value saves a record
        // with no operation type.
        if (type == 0) {
            countBean.setOperationType("enterVod");
        } else if (type == 1) {
            countBean.setOperationType("submitVod");
        }
        countBean.setOperationName(episodeName);
        CountDao countDao = new CountDao(context);
        countDao.save(countBean);
    }

    //节目播放时长统计
    public static void recordProgramDuration(Context context, String episodeName, String programId, String episodeId, String programType, long duration) {
        CountBean countBean = new CountBean();
        if (TextUtils.isEmpty(programType)) {
            programType = "1";
        }
        //类型3、4时节目ID与单集ID都上报episodeId
        if (programType.equals("3") || programType.equals("4")) {
            // For types 3 and 4 the episode id stands in for the program id as well.
            countBean.setProgramID(episodeId);
            countBean.setEpisodeID(episodeId);
        } else {
            countBean.setProgramID(programId);
            countBean.setEpisodeID(episodeId);
        }
        countBean.setDuration(duration);
        switch (programType) {
            case "8":
                countBean.setProgramType("4");
                break;
            case "oth":
                countBean.setProgramType("4");
                countBean.setProgramID("0");
                countBean.setEpisodeID("0");
                break;
            default:
                countBean.setProgramType(programType);
                break;
        }
        countBean.setEpisodeName(episodeName);
        // Duration records always use manual type "6", unlike play records, which take the
        // caller's type.
        countBean.setManualType("6");
        countBean.setManualDate(String.valueOf(System.currentTimeMillis()));
        CountDao countDao = new CountDao(context);
        countDao.save(countBean);
    }
}

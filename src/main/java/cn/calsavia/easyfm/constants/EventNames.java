/*
 * Fixed strings shared by loading missions and reporting them. The missions map is keyed by these
 * values, so each must match the server's action name exactly, or completeMission finds no id and
 * fails.
 */
package cn.calsavia.easyfm.constants;

/**
 * Points-mission event names. Each value is the action name of a mission as the task list reports
 * it (CheckInActivity and DrawerFragment key the missions map by it), and is what completeMission
 * and showMissionFinishTip are given.
 */
public class EventNames {
    /**
     * The only action whose status loadMissions copies into the application's checked flag.
     */
    public static final String sign = "sign";
    public static final String commentEvent = "comment";
    public static final String shareEvent = "share";
    public static final String playAudioEvent = "playAudio";
    public static final String listen30minEvent = "listen30min";
    public static final String listen60minEvent = "listen60min";
    public static final String listen120minEvent = "listen120min";
    public static final String completionEvent = "completion";
    public static final String firstLoginEvent = "firstLogin";
    public static final String readRecommendEvent = "readRecommend";
    public static final String readDocumentEvent = "readDocument";
}

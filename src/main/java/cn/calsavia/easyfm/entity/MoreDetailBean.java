/*
 * Holds one program episode as Gson parses it from JSON through the @SerializedName keys and, for
 * the fields marked @DatabaseField, as ORMLite stores it in a row of tb_download keyed by
 * downloadId. Fields without @DatabaseField, such as hosts, length and the ad texts, live only in
 * memory. So do the local state fields delete, hasClick, max, progress and tag. equals treats two
 * beans as equal when their mediaUrl values match, and compareTo orders beans by a timestamp built
 * from day and time, newest first.
 */
package cn.calsavia.easyfm.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@DatabaseTable(tableName = "tb_download")
public class MoreDetailBean implements Serializable, Comparable {
    @SerializedName("programUrl")
    @DatabaseField(columnName = "programUrl")
    private String programUrl;
    @SerializedName("title")
    @DatabaseField(columnName = "title")
    private String title;
    @SerializedName("programTitle")
    @DatabaseField(columnName = "programTitle")
    private String programTitle;
    @SerializedName("day")
    @DatabaseField(columnName = "day")
    private String day;
    @SerializedName("length")
    private String length;
    @SerializedName("categoryId")
    @DatabaseField(columnName = "categoryId")
    private String categoryId;
    @SerializedName("programId")
    @DatabaseField(columnName = "programId")
    private String programId;
    /**
     * The three ad fields are JSON-only and are not persisted to tb_download.
     */
    @SerializedName("adImageUrl")
    private String adImageUrl;
    @SerializedName("adText")
    private String adText;
    @SerializedName("adInfoUrl")
    private String adInfoUrl;
    /**
     * Defaults to an empty string, so compareTo on a bean whose time was never set falls back to
     * day at 00:00; Gson replaces the default when the JSON carries a time value.
     */
    @SerializedName("time")
    @DatabaseField(columnName = "time")
    private String time = "";
    /**
     * hosts is JSON-only, so a bean rebuilt from the database has no hosts list.
     */
    @SerializedName("hosts")
    private List<HostDetailBean> hosts;
    @SerializedName("mediaUrl")
    @DatabaseField(columnName = "mediaUrl")
    private String mediaUrl;
    @SerializedName("programType")
    @DatabaseField(columnName = "programType")
    private String programType;
    /**
     * Marked id = true, so ORMLite uses downloadId as the primary key of tb_download, and id-based
     * operations treat two beans with the same downloadId as the same row.
     */
    @DatabaseField(id = true)
    private String downloadId;
    @DatabaseField(columnName = "downloadState")
    private int downloadState;
    @SerializedName("hasDocument")
    @DatabaseField(columnName = "hasDocument")
    private int hasDocument;
    @SerializedName("isFavorite")
    @DatabaseField
    private String isFavorite;
    @SerializedName("favoriteId")
    @DatabaseField
    private String favoriteId;
    @SerializedName("id")
    @DatabaseField(columnName = "id")
    private String id;
    @SerializedName("info")
    @DatabaseField(columnName = "info")
    private String info;
    /**
     * canDownload is a String here and is not persisted, unlike hasDocument and hasSong, which are
     * persisted ints.
     */
    @SerializedName("canDownload")
    private String canDownload;
    @SerializedName("baseId")
    @DatabaseField
    private String baseId;
    @SerializedName("detail")
    private String detail;
    @SerializedName("hasSong")
    @DatabaseField(columnName = "hasSong")
    private int hasSong = 0;
    /**
     * Starts at 999, and the initializer keeps that value whenever neither JSON nor a stored row
     * supplies one.
     */
    @SerializedName("sort")
    @DatabaseField(columnName = "sort")
    private int sort = 999;

    /**
     * delete and hasClick carry no annotations, so they are in-memory flags that ORMLite never
     * writes.
     */
    private boolean delete;

    @DatabaseField
    private int newItem;

    @DatabaseField
    private int hasRead;

    private boolean hasClick=false;

    public String getProgramUrl() {
        return programUrl;
    }

    public void setProgramUrl(String programUrl) {
        this.programUrl = programUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }

    public String getAdText() {
        return adText;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public String getAdInfoUrl() {
        return adInfoUrl;
    }

    public void setAdInfoUrl(String adInfoUrl) {
        this.adInfoUrl = adInfoUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<HostDetailBean> getHosts() {
        return hosts;
    }

    public void setHosts(List<HostDetailBean> hosts) {
        this.hosts = hosts;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCanDownload() {
        return canDownload;
    }

    public void setCanDownload(String canDownload) {
        this.canDownload = canDownload;
    }

    public String getBaseId() {
        return baseId;
    }

    public void setBaseId(String baseId) {
        this.baseId = baseId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public int getNewItem() {
        return newItem;
    }

    public void setNewItem(int newItem) {
        this.newItem = newItem;
    }

    /**
     * max and progress carry no annotations, so they are not persisted and read 0 on a bean
     * rebuilt from the database.
     */
    private long max;

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    private long progress;

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /**
     * tag can hold any object; it plays no part in equals or compareTo and is only printed by
     * toString.
     */
    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public int getHasDocument() {
        return hasDocument;
    }

    public void setHasDocument(int hasDocument) {
        this.hasDocument = hasDocument;
    }

    public boolean isHasClick() {
        return hasClick;
    }

    public void setHasClick(boolean hasClick) {
        this.hasClick = hasClick;
    }


    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Equality rests on mediaUrl alone, so two beans with different ids or titles are equal when
     * their mediaUrl strings match; this lets List.contains or indexOf find a bean by its media
     * URL.
     */
    @Override
    public boolean equals(Object obj) {
        // The instanceof check also rejects null, before any field is read.
        if (!(obj instanceof MoreDetailBean)) {
            return false;
        } else if (this == obj) {
            return true;
        } else {
            MoreDetailBean mdb = (MoreDetailBean) obj;
            return mediaUrl.equals(mdb.mediaUrl);
        }
    }

    /**
     * Builds a "yyyy-MM-dd HH:mm" text for each bean, parses both texts to milliseconds and
     * compares them in reverse, so sorting a list puts the latest episode first.
     */
    @Override
    public int compareTo(Object another) {

        if (another instanceof MoreDetailBean) {
            String a = "";
            String b = "";
            String aa = "";
            String bb = "";
            // A time that holds " | " already contains the date, so only the separator is turned
            // into a space; an empty time becomes day plus " 00:00"; any other time is appended to
            // day after a space.
            if (!TextUtils.isEmpty(time) && time.contains(" | ")) {
                a = time.replace(" | ", " ");
            } else if (TextUtils.isEmpty(time)) {
                a = day + " 00:00";
            } else {
                a = day + " " + time;
            }
            // The same three rules build b from the other bean's fields.
            if (!TextUtils.isEmpty(((MoreDetailBean) another).time) && ((MoreDetailBean) another).time.contains(" | ")) {
                b = ((MoreDetailBean) another).time.replace(" | ", " ");
            } else if (TextUtils.isEmpty(((MoreDetailBean) another).time)) {
                b = ((MoreDetailBean) another).day + " 00:00";
            } else {
                b = ((MoreDetailBean) another).day + " " + ((MoreDetailBean) another).time;
            }
            try {
                // "yyyy-MM-dd HH:mm" is exactly 16 characters, so trailing seconds or other text
                // are cut off, e.g. "… 08:30:45" becomes "… 08:30"; a text shorter than 16
                // characters throws here and falls through to the catch.
                aa = a.substring(0, 16);
                bb = b.substring(0, 16);
                // A new formatter is built on every call; both texts are parsed in the same
                // default time zone, so the zone does not change their order.
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                Date da = sf.parse(aa);
                Date db = sf.parse(bb);
                long ta = da.getTime();
                long tb = db.getTime();
                // Arguments are swapped for descending order: if this bean is at 08:30 and the
                // other at 09:15 on the same day, ta < tb and the result is 1, so this bean sorts
                // after the later one.
                return Long.compare(tb, ta);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public int getHasSong() {
        return hasSong;
    }

    public void setHasSong(int hasSong) {
        this.hasSong = hasSong;
    }

    /**
     * Prints every field, including the in-memory ones, with strings quoted and numbers, booleans
     * and the list unquoted.
     */
    @Override
    public String toString() {
        return "MoreDetailBean{" +
                "programUrl='" + programUrl + '\'' +
                ", title='" + title + '\'' +
                ", programTitle='" + programTitle + '\'' +
                ", day='" + day + '\'' +
                ", length='" + length + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", programId='" + programId + '\'' +
                ", adImageUrl='" + adImageUrl + '\'' +
                ", adText='" + adText + '\'' +
                ", adInfoUrl='" + adInfoUrl + '\'' +
                ", time='" + time + '\'' +
                ", hosts=" + hosts +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", programType='" + programType + '\'' +
                ", downloadId='" + downloadId + '\'' +
                ", downloadState=" + downloadState +
                ", hasDocument=" + hasDocument +
                ", isFavorite='" + isFavorite + '\'' +
                ", favoriteId='" + favoriteId + '\'' +
                ", id='" + id + '\'' +
                ", info='" + info + '\'' +
                ", canDownload='" + canDownload + '\'' +
                ", baseId='" + baseId + '\'' +
                ", detail='" + detail + '\'' +
                ", hasSong=" + hasSong +
                ", sort=" + sort +
                ", delete=" + delete +
                ", newItem=" + newItem +
                ", hasRead=" + hasRead +
                ", hasClick=" + hasClick +
                ", max=" + max +
                ", progress=" + progress +
                ", tag=" + tag +
                '}';
    }
}

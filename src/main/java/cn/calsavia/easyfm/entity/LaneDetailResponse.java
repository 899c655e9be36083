/*
 * Gson model of a lane's detail reply: title, pic and info text, favourite state, an advert and
 * the list of LaneDataEntity items. Unlike GetSongFavoriteResponse it does not extend ApiResponse,
 * so only these seven keys are read into it.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LaneDetailResponse {

    @SerializedName("advert")
    private AdEntity advert;
    @SerializedName("title")
    private String title;
    @SerializedName("pic")
    private String pic;
    @SerializedName("info")
    private String info;
    /**
     * A missing key leaves isFavorite at 0 and favoriteId at null. They are separate fields, and
     * nothing here keeps them consistent with each other.
     */
    @SerializedName("isFavorite")
    private int isFavorite;
    @SerializedName("favoriteId")
    private String favoriteId;
    @SerializedName("data")
    private List<LaneDataEntity> data;

    public AdEntity getAdvert() {
        return advert;
    }

    public void setAdvert(AdEntity advert) {
        this.advert = advert;
    }

    public List<LaneDataEntity> getData() {
        return data;
    }

    public void setData(List<LaneDataEntity> data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    /**
     * Prints advert and data before the other fields, out of declaration order; nested objects
     * print through their own toString.
     */
    @Override
    public String toString() {
        return "LaneDetailResponse{" +
                "advert=" + advert +
                ", data=" + data +
                ", title='" + title + '\'' +
                ", pic='" + pic + '\'' +
                ", info='" + info + '\'' +
                ", isFavorite=" + isFavorite +
                ", favoriteId='" + favoriteId + '\'' +
                '}';
    }
}

/*
 * Gson model of one channel's content: lane info entries, recommended and program entries of
 * LaneDataEntity, and one advertisement, each under its @SerializedName key. recommend and
 * programs share an element type, so items from either list are handled as the same type.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 频道的基本信息
 */
public class LaneEntity implements Serializable {
    @SerializedName("lanes")
    private List<LaneInfoEntity> lanes;
    @SerializedName("recommend")
    private List<LaneDataEntity> recommend;
    @SerializedName("programs")
    private List<LaneDataEntity> programs;
    @SerializedName("advert")
    private AdEntity advert;

    public List<LaneInfoEntity> getLanes() {
        return lanes;
    }

    public void setLanes(List<LaneInfoEntity> lanes) {
        this.lanes = lanes;
    }

    public List<LaneDataEntity> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<LaneDataEntity> recommend) {
        this.recommend = recommend;
    }

    public AdEntity getAdvert() {
        return advert;
    }

    public void setAdvert(AdEntity advert) {
        this.advert = advert;
    }

    public List<LaneDataEntity> getPrograms() {
        return programs;
    }

    public void setPrograms(List<LaneDataEntity> programs) {
        this.programs = programs;
    }

    @Override
    public String toString() {
        // Prints the lists and the advert through their own toString methods.
        return "LaneEntity{" +
                "lanes=" + lanes +
                ", recommend=" + recommend +
                ", programs=" + programs +
                ", advert=" + advert +
                '}';
    }
}

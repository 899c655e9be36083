/*
 * Plain holder, with no JSON or database mapping, for lane display state: top, showMore and bottom
 * flags, a title and lane id, a list of top items and a single detail item.
 */
package cn.calsavia.easyfm.entity;

import java.util.List;

public class LaneDisplayEntity {
    /**
     * Unlike the other fields, this list starts null, so readers must check for null until
     * setTopEntities runs.
     */
    private List<LaneDataEntity> topEntities;
    private boolean top = false;
    /**
     * Strings start empty and the flags start false, so a fresh object prints and compares without
     * null checks on them.
     */
    private String topTitle = "";
    private String laneId = "";
    private boolean showMore = false;
    private boolean bottom = false;
    /**
     * detailBean and topEntities are independent; nothing here stops both from being set at once.
     */
    private LaneDataEntity detailBean = null;

    public List<LaneDataEntity> getTopEntities() {
        return topEntities;
    }

    public void setTopEntities(List<LaneDataEntity> topEntities) {
        this.topEntities = topEntities;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isBottom() {
        return bottom;
    }

    public void setBottom(boolean bottom) {
        this.bottom = bottom;
    }

    public LaneDataEntity getDetailBean() {
        return detailBean;
    }

    public void setDetailBean(LaneDataEntity detailBean) {
        this.detailBean = detailBean;
    }

    public String getTopTitle() {
        return topTitle;
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
    }

    public String getLaneId() {
        return laneId;
    }

    public void setLaneId(String laneId) {
        this.laneId = laneId;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    @Override
    public String toString() {
        return "LaneDisplayEntity{" +
                "topEntities=" + topEntities +
                ", top=" + top +
                ", topTitle='" + topTitle + '\'' +
                ", laneId='" + laneId + '\'' +
                ", showMore=" + showMore +
                ", bottom=" + bottom +
                ", detailBean=" + detailBean +
                '}';
    }
}

/*
 * Read-only host page parsed from a reply.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A host's whole page: pictures, introduction, video, weibo and programmes.
 */
public class HostDetailBeanHole implements Serializable {
    /**
     * Gallery pictures, kept separate from the single imageUrl.
     */
    private List<ImageBean> images;
    /**
     * The host's main picture, apart from the gallery list.
     */
    private String imageUrl;
    private String info;
    private String name;
    private String videoUrl;
    private String weibo;
    /**
     * The host's programmes, each a ProgramListDetailBean.
     */
    private List<ProgramListDetailBean> programs;

    public List<ImageBean> getImages() {
        return images;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getWeibo() {
        return weibo;
    }

    public List<ProgramListDetailBean> getPrograms() {
        return programs;
    }
}

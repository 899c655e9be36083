/*
 * Read-only programme entry parsed from a reply, giving the id, title, picture and source shown in
 * a programme list.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * One programme in the recommended/programmes lists of AllProgramBean.
 */
public class AllProgramDetailBean implements Serializable {
    private String picUrl;
    private String source;
    private String title;
    private String programId;

    public String getPicUrl() {
        return picUrl;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getProgramId() {
        return programId;
    }
}

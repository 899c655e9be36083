/*
 * Gson model of a program-listing response: a status and message, one recommended item, and three
 * lists of AllProgramDetailBean for recommendations, programsEzfm and programsOther. Each field is
 * bound to the JSON key in its @SerializedName, so renaming a field keeps the mapping, while
 * changing the annotation changes which key is read.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AllProgramBean implements Serializable {
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    @SerializedName("recommended")
    private AllProgramDetailBean recommended;
    @SerializedName("recommendations")
    private List<AllProgramDetailBean> recommendations;
    /**
     * A list field stays null when its key is absent from the JSON, so callers should expect null
     * as well as an empty list.
     */
    @SerializedName("programsEzfm")
    private List<AllProgramDetailBean> programsEzfm;
    @SerializedName("programsOther")
    private List<AllProgramDetailBean> programsOther;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AllProgramDetailBean getRecommended() {
        return recommended;
    }

    public void setRecommended(AllProgramDetailBean recommended) {
        this.recommended = recommended;
    }

    public List<AllProgramDetailBean> getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(List<AllProgramDetailBean> recommendations) {
        this.recommendations = recommendations;
    }

    public List<AllProgramDetailBean> getProgramsEzfm() {
        return programsEzfm;
    }

    public void setProgramsEzfm(List<AllProgramDetailBean> programsEzfm) {
        this.programsEzfm = programsEzfm;
    }

    public List<AllProgramDetailBean> getProgramsOther() {
        return programsOther;
    }

    public void setProgramsOther(List<AllProgramDetailBean> programsOther) {
        this.programsOther = programsOther;
    }
}

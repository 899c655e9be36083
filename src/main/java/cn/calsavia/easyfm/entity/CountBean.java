/*
 * Usage record that is both an ORMLite row in tb_count and a Gson object. Each data field carries
 * @DatabaseField with its default column name and @SerializedName with the same key. A row read
 * from the table can therefore be serialized as it is, as in the journaling list of CountSendBean.
 */
package cn.calsavia.easyfm.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_count")
public class CountBean implements Serializable {
    @DatabaseField
    @SerializedName("programID")
    private String programID;
    @DatabaseField
    @SerializedName("episodeID")
    private String episodeID;
    @DatabaseField
    @SerializedName("programType")
    private String programType;
    @DatabaseField
    @SerializedName("manualType")
    private String manualType;
    @DatabaseField
    @SerializedName("manualDate")
    private String manualDate;
    @DatabaseField
    @SerializedName("operationName")
    private String operationName;
    @DatabaseField
    @SerializedName("operationType")
    private String operationType;
    /**
     * The only numeric data field. It is a long, so Gson writes it as a JSON number while the
     * others go out as strings.
     */
    @DatabaseField
    @SerializedName("duration")
    private long duration;
    @DatabaseField
    @SerializedName("episodeName")
    private String episodeName;

    @DatabaseField(generatedId = true)
    private int id;

    public String getProgramID() {
        return programID;
    }

    public void setProgramID(String programID) {
        this.programID = programID;
    }

    public String getEpisodeID() {
        return episodeID;
    }

    public void setEpisodeID(String episodeID) {
        this.episodeID = episodeID;
    }

    public String getProgramType() {
        return programType;
    }

    public void setProgramType(String programType) {
        this.programType = programType;
    }

    public String getManualType() {
        return manualType;
    }

    public void setManualType(String manualType) {
        this.manualType = manualType;
    }

    public String getManualDate() {
        return manualDate;
    }

    public void setManualDate(String manualDate) {
        this.manualDate = manualDate;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    @Override
    public String toString() {
        // Includes the generated id, so saved and unsaved records can be told apart in the output.
        return "CountBean{" +
                "programID='" + programID + '\'' +
                ", episodeID='" + episodeID + '\'' +
                ", programType='" + programType + '\'' +
                ", manualType='" + manualType + '\'' +
                ", manualDate='" + manualDate + '\'' +
                ", operationName='" + operationName + '\'' +
                ", operationType='" + operationType + '\'' +
                ", duration=" + duration +
                ", episodeName='" + episodeName + '\'' +
                ", id=" + id +
                '}';
    }
}

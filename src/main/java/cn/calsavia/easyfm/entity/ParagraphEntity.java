/*
 * Holds one paragraph of text, a highlight flag and a play time, all given non-null starting
 * values so that a new instance is usable at once.
 */
package cn.calsavia.easyfm.entity;

public class ParagraphEntity {
    private String paragraph = "";
    private boolean highlight = false;
    /**
     * A long with no unit fixed here; the class only stores and prints it.
     */
    private long aboutPlayTime = 0;

    public String getParagraph() {
        return paragraph;
    }

    public void setParagraph(String paragraph) {
        this.paragraph = paragraph;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public long getAboutPlayTime() {
        return aboutPlayTime;
    }

    public void setAboutPlayTime(long aboutPlayTime) {
        this.aboutPlayTime = aboutPlayTime;
    }

    @Override
    public String toString() {
        return "ParagraphEntity{" +
                "paragraph='" + paragraph + '\'' +
                ", highlight=" + highlight +
                ", aboutPlayTime=" + aboutPlayTime +
                '}';
    }
}

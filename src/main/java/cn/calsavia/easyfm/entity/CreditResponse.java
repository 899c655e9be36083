/*
 * Holds a msg and the nested Data that the read-document task reply returns.
 */
package cn.calsavia.easyfm.entity;

import java.io.Serializable;

/**
 * Reply of the read-document task: data holds the credit earned and the document content.
 */
public class CreditResponse implements Serializable {
    private String msg;
    private Data data;

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Credit earned by reading, the document text and its timed speech JSON.
     */
    public static class Data implements Serializable {
        /**
         * Credit earned by this read, not the user's total.
         */
        private int credit;
        private String content;
        /**
         * Held as raw JSON text. It is parsed elsewhere, not by this class.
         */
        private String speechJson;

        public int getCredit() {
            return credit;
        }

        public String getContent() {
            return content;
        }

        public String getSpeechJson() {
            return speechJson;
        }
    }
}

/*
 * Response envelope for getKeFu and postReportForCode: a numeric code, a message and a nested KeFu
 * payload holding the customer-service details.
 */
package org.cocos2dx.feedback.model;

public class KeFuInfo {

    private int code;
    private String msg;
    /**
     * Stays null when the response carries no data object, so callers check it before reading KeFu
     * fields.
     */
    private KeFu data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public KeFu getData() {
        return data;
    }

    public void setData(KeFu data) {
        this.data = data;
    }

    /**
     * Inner, not static, class whose fields are filled by name from the data object of the JSON.
     */
    public class KeFu {

        private String kefudesc;//描述
        /**
         * Left false when the key is absent from the JSON.
         */
        private boolean valid;
        private String kefu53;
        private String kefuinfo;

        public String getKefudesc() {
            return kefudesc;
        }

        public void setKefudesc(String kefudesc) {
            this.kefudesc = kefudesc;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public String getKefu53() {
            return kefu53;
        }

        public void setKefu53(String kefu53) {
            this.kefu53 = kefu53;
        }

        public String getKefuinfo() {
            return kefuinfo;
        }

        public void setKefuinfo(String kefuinfo) {
            this.kefuinfo = kefuinfo;
        }


    }
}

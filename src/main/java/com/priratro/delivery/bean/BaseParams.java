/*
 * Holds the envelope of a gateway request: a head of plain strings and an untyped body. Subclasses
 * add nothing to the envelope, only a nested BodyBean that callers build and pass to setBody.
 * Which body fits therefore depends on the funcCode in the head.
 */
package com.priratro.delivery.bean;

/**
 * A gateway request: {"head":{…},"body":{…}}; head.funcCode names the operation.
 */
public class BaseParams {

    private HeadBean head;
    /**
     * Typed as Object so that each operation's own BodyBean fits; nothing here checks that the
     * body matches the head's funcCode.
     */
    private Object body;

    public HeadBean getHead() {
        return head;
    }

    public void setHead(HeadBean head) {
        this.head = head;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    /**
     * Every head value is a string and none is required here; a field left unset stays null.
     */
    public static class HeadBean {
        private String funcCode;
        private String requestType;
        private String version;
        private String equipmentType;
        private String imei;
        private String token;

        public String getFuncCode() {
            return funcCode;
        }

        public void setFuncCode(String funcCode) {
            this.funcCode = funcCode;
        }

        public String getRequestType() {
            return requestType;
        }

        public void setRequestType(String requestType) {
            this.requestType = requestType;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getEquipmentType() {
            return equipmentType;
        }

        public void setEquipmentType(String equipmentType) {
            this.equipmentType = equipmentType;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}

/*
 * Defines only the body type; an instance is passed to setBody on a BaseParams, whose head names
 * the operation.
 */
package com.priratro.delivery.bean;

/**
 * Accepts a task: body {mainId}.
 */
public class AcceptOrderParam extends BaseParams {

    public static class BodyBean {
        private String mainId;

        public String getMainId() {
            return mainId;
        }

        public void setMainId(String mainId) {
            this.mainId = mainId;
        }
    }
}

/*
 * Defines only the body type, to be passed to setBody on a BaseParams; id is a free string that
 * nothing here checks.
 */
package com.priratro.delivery.bean;

/**
 * Marks a message read: body {id}.
 */
public class UpdateMsgRemindParam extends BaseParams {

    public static class BodyBean {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}

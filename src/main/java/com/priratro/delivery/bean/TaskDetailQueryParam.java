package com.priratro.delivery.bean;

/**
 * Asks for a task's details: body {id} (the task's mainId).
 */
public class TaskDetailQueryParam extends BaseParams {

    public static class BodyBean {
        /**
         * The task's mainId goes out under the key id, not mainId.
         */
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}

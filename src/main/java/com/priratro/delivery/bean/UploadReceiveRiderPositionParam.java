/*
 * Request parameter type extending BaseParams, whose nested body carries pos as a list of
 * string-keyed maps holding values of any type.
 */
package com.priratro.delivery.bean;

import java.util.List;
import java.util.Map;

public class UploadReceiveRiderPositionParam extends BaseParams {

    public static class BodyBean {
        private List<Map<String, Object>> pos;

        public List<Map<String, Object>> getPos() {
            return pos;
        }

        public void setPos(List<Map<String, Object>> pos) {
            this.pos = pos;
        }
    }
}

/*
 * Carries one page call (its action name, its JSON param and the screen it came from), along with
 * the error codes for calls that cannot be served.
 */
package com.quaretor.slark.service.core.api;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;

/**
 * One call of a page: the action it names, its param and the page's screen.
 */
public class H5Event {

    /**
     * Codes sent to the page as "error": 1 when no plugin handles the action, 2 when the param is
     * not valid JSON.
     */
    public enum Error {
        NOT_FOUND(1), INVALID_PARAM(2);

        private final int code;

        Error(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private final String action;
    private final JSONObject param;
    private final FragmentActivity activity;

    public H5Event(String action, JSONObject param, FragmentActivity activity) {
        this.action = action;
        // A null param becomes an empty object, so plugins can read it without a null check.
        this.param = param == null ? new JSONObject() : param;
        this.activity = activity;
    }

    public String getAction() {
        return action;
    }

    public JSONObject getParam() {
        return param;
    }

    public FragmentActivity getActivity() {
        return activity;
    }
}

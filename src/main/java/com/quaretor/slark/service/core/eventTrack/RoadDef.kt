/*
 * Defines Bundle keys for timestamps taken along an H5 page load, and turns such a Bundle into a
 * flat fastjson JSONObject for event reporting. commonSetJson copies every "skey_"-prefixed entry
 * and every key in usefulKeyList through H5BundleUtils.wrap. It then adds a cost field for each
 * start/end timestamp pair present in the Bundle. extractUsefulInfoKeyForPageResult runs that copy
 * inside tryBlock and adds a success flag. Because tryBlock discards any Throwable, a failure
 * partway leaves the JSON holding only what was written before it.
 */
package com.quaretor.slark.service.core.eventTrack

import android.os.Bundle

import com.alibaba.fastjson.JSONObject
import com.quaretor.slark.service.core.util.H5BundleUtils

/**
 * SKEY_PAGE_ENTER_TIME and SKEY_PAGE_END_TIME bound the whole load. The presence of
 * SKEY_PAGE_END_TIME also decides whether the load counts as successful.
 */
const val SKEY_PAGE_ENTER_TIME = "skey_page_enter_time"
const val SKEY_PAGE_END_TIME = "skey_page_end_time"

const val SKEY_H5ACTIVITY_ON_CREATE_TIME = "skey_h5activity_on_create_time"
const val SKEY_H5ACTIVITY_ON_CREATE_COST_TIME = "skey_h5activity_on_create_cost_time"

const val SKEY_H5APP_START_ASYNC_START_TIME = "skey_h5app_start_async_start_time"
const val SKEY_H5APP_START_ASYNC_END_TIME = "skey_h5app_start_async_end_time"
const val SKEY_H5APP_START_PAGE_ASYNC_COST_TIME = "skey_h5app_start_page_async_cost_time"

const val SKEY_H5BUNDLE_PARAMS_COMMONSET_START_TIME = "skey_h5bundle_params_commonset_start_time"
const val SKEY_H5BUNDLE_PARAMS_COMMONSET_END_TIME = "skey_h5bundle_params_commonset_end_time"
const val SKEY_H5BUNDLE_PARAMS_COMMONSET_COST_TIME = "skey_h5bundle_params_commonset_cost_time"

/**
 * This pair is measured from resume to params-ready, so its cost is ON_PARAMS_READY_TIME minus
 * ON_RESUME_TIME.
 */
const val SKEY_H5ACTIVITY_ON_RESUME_TIME = "skey_h5activity_on_resume_time"
const val SKEY_H5ACTIVITY_ON_PARAMS_READY_TIME = "skey_h5activity_on_params_ready_time"
const val SKEY_H5ACTIVITY_ON_PARAMS_READY_COST_TIME = "skey_h5activity_on_params_ready_cost_time"

const val SKEY_H5FRAGMENT_ON_CREATE_VIEW_START_TIME = "skey_h5fragment_on_create_view_start_time"
const val SKEY_H5FRAGMENT_ON_CREATE_VIEW_END_TIME = "skey_h5fragment_on_create_view_end_time"
const val SKEY_H5FRAGMENT_ON_CREATE_VIEW_COST_TIME = "skey_h5fragment_on_create_view_cost_time"

const val SKEY_H5PAGE_CREATE_START_TIME = "skey_h5page_create_start_time"
const val SKEY_H5PAGE_CREATE_END_TIME = "skey_h5page_create_end_time"
const val SKEY_H5PAGE_CREATE_COST_TIME = "skey_h5page_create_cost_time"

const val SKEY_H5WEBVIEW_CREATE_START_TIME = "skey_h5webview_create_start_time"
const val SKEY_H5WEBVIEW_CREATE_END_TIME = "skey_h5webview_create_end_time"
const val SKEY_H5WEBVIEW_CREATE_COST_TIME = "skey_h5webview_create_cost_time"

const val SKEY_H5WEBVIEW_NATIVE_LOADING_START_TIME = "skey_h5webview_native_loading_start_time"
const val SKEY_H5WEBVIEW_NATIVE_LOADING_END_TIME = "skey_h5webview_native_loading_end_time"
const val SKEY_H5WEBVIEW_NATIVE_LOADING_COST_TIME = "skey_h5webview_native_loading_cost_time"

/**
 * Load-url has no matching end key here; its cost is measured up to SKEY_PAGE_END_TIME.
 */
const val SKEY_H5WEBVIEW_LOAD_URL_TIME = "skey_h5webview_load_url_time"
const val SKEY_H5WEBVIEW_LOAD_URL_COST_TIME = "skey_h5webview_load_url_cost_time"

const val SKEY_H5WEBVIEW_ON_PAGE_FINISHED_TIME = "skey_h5webview_on_page_finished_time"
const val SKEY_H5APP_ALL_ROAD_COST_TIME = "skey_h5app_all_road_cost_time"

const val SKEY_H5PAGE_LEAVE_TIME = "skey_h5page_leave_time"

/**
 * Stay duration runs from SKEY_H5PAGE_CREATE_START_TIME, not from page enter, to
 * SKEY_H5PAGE_LEAVE_TIME.
 */
const val SKEY_H5APP_USER_STAY_DURATION_TIME = "skey_h5app_user_stay_duration_time"
const val SKEY_H5WEBVIEW_ERROR_CODE = "skey_h5webview_error_code"
const val SKEY_H5WEBVIEW_LOAD_ERROR_PAGE_TIME = "skey_h5webview_load_error_page_time"

/**
 * Non-prefixed keys that commonSetJson still copies; matching is exact and case-sensitive.
 */
val usefulKeyList = listOf(
    "appVersion",
    "nboffmode",
    "isNebulaApp",
    "hasH5Pkg",
    "host",
    "offlineHost",
    "cdnBaseUrl",
    "onlineHost",
    "appId",
    "release_type",
    "interceptJump",
    "nbupdate",
    "nboffline"
)

/**
 * Try Catch Block
 */
fun tryBlock(tryBlock: () -> Unit) {
    // Catches every Throwable, Errors included, and drops it silently, so the caller always
    // continues.
    try {
        tryBlock()
    } catch (e: Throwable) {

    }
}

/**
 * skey_load_result is 0 only when there is no error-code key and an end time is present. For
 * example, an end time plus an error code gives -1. If commonSetJson throws, the flag is never
 * written.
 */
fun extractUsefulInfoKeyForPageResult(bundle: Bundle): JSONObject {
    val jsonObject = JSONObject()
    tryBlock {
        commonSetJson(jsonObject, bundle)
        // skey_h5webview_error_code has no value represent no error
        if (!bundle.containsKey(SKEY_H5WEBVIEW_ERROR_CODE) && bundle.containsKey(
                SKEY_PAGE_END_TIME
            )
        ) {
            jsonObject["skey_load_result"] = 0
        } else {
            jsonObject["skey_load_result"] = -1
        }
    }
    return jsonObject
}

/**
 * Order matters: raw entries are copied first and derived costs are written after. A cost key
 * already present in the Bundle therefore gets overwritten by the computed value. Each cost needs
 * both of its keys, otherwise it is skipped. Bundle.getLong yields 0 for a value that is not a
 * Long, which skews the difference.
 */
fun commonSetJson(jsonObject: JSONObject, bundle: Bundle) {
    bundle.keySet().forEach {
        // Derived cost keys also start with "skey_", so any stale copies of them in the Bundle are
        // picked up here.
        if (it.startsWith("skey_") || usefulKeyList.contains(it)) {
            jsonObject[it] = H5BundleUtils.wrap(bundle[it])
        }
    }

    // 添加耗时相关字段

    if (bundle.containsKey(SKEY_PAGE_ENTER_TIME) && bundle.containsKey(
            SKEY_H5ACTIVITY_ON_CREATE_TIME
        )
    ) {
        // Example: enter 1000, onCreate 1150 gives 150.
        jsonObject[SKEY_H5ACTIVITY_ON_CREATE_COST_TIME] =
            bundle.getLong(SKEY_H5ACTIVITY_ON_CREATE_TIME) - bundle.getLong(SKEY_PAGE_ENTER_TIME)
    }

    if (bundle.containsKey(SKEY_H5APP_START_ASYNC_START_TIME) && bundle.containsKey(
            SKEY_H5APP_START_ASYNC_END_TIME
        )
    ) {
        jsonObject[SKEY_H5APP_START_PAGE_ASYNC_COST_TIME] =
            bundle.getLong(SKEY_H5APP_START_ASYNC_END_TIME) - bundle.getLong(SKEY_H5APP_START_ASYNC_START_TIME)
    }

    if (bundle.containsKey(SKEY_H5BUNDLE_PARAMS_COMMONSET_START_TIME) && bundle.containsKey(
            SKEY_H5BUNDLE_PARAMS_COMMONSET_END_TIME
        )
    ) {
        jsonObject[SKEY_H5BUNDLE_PARAMS_COMMONSET_COST_TIME] =
            bundle.getLong(SKEY_H5BUNDLE_PARAMS_COMMONSET_END_TIME) - bundle.getLong(SKEY_H5BUNDLE_PARAMS_COMMONSET_START_TIME)
    }

    if (bundle.containsKey(SKEY_H5ACTIVITY_ON_RESUME_TIME) && bundle.containsKey(
            SKEY_H5ACTIVITY_ON_PARAMS_READY_TIME
        )
    ) {
        jsonObject[SKEY_H5ACTIVITY_ON_PARAMS_READY_COST_TIME] =
            bundle.getLong(SKEY_H5ACTIVITY_ON_PARAMS_READY_TIME) - bundle.getLong(SKEY_H5ACTIVITY_ON_RESUME_TIME)
    }

    if (bundle.containsKey(SKEY_H5FRAGMENT_ON_CREATE_VIEW_START_TIME) && bundle.containsKey(
            SKEY_H5FRAGMENT_ON_CREATE_VIEW_END_TIME
        )
    ) {
        jsonObject[SKEY_H5FRAGMENT_ON_CREATE_VIEW_COST_TIME] =
            bundle.getLong(SKEY_H5FRAGMENT_ON_CREATE_VIEW_END_TIME) - bundle.getLong(SKEY_H5FRAGMENT_ON_CREATE_VIEW_START_TIME)
    }


    if (bundle.containsKey(SKEY_H5PAGE_CREATE_START_TIME) && bundle.containsKey(
            SKEY_H5PAGE_CREATE_END_TIME
        )
    ) {
        jsonObject[SKEY_H5PAGE_CREATE_COST_TIME] =
            bundle.getLong(SKEY_H5PAGE_CREATE_END_TIME) - bundle.getLong(SKEY_H5PAGE_CREATE_START_TIME)
    }

    if (bundle.containsKey(SKEY_H5WEBVIEW_CREATE_START_TIME) && bundle.containsKey(
            SKEY_H5WEBVIEW_CREATE_END_TIME
        )
    ) {
        jsonObject[SKEY_H5WEBVIEW_CREATE_COST_TIME] =
            bundle.getLong(SKEY_H5WEBVIEW_CREATE_END_TIME) - bundle.getLong(SKEY_H5WEBVIEW_CREATE_START_TIME)
    }

    if (bundle.containsKey(SKEY_H5WEBVIEW_NATIVE_LOADING_START_TIME) && bundle.containsKey(
            SKEY_H5WEBVIEW_NATIVE_LOADING_END_TIME
        )
    ) {
        jsonObject[SKEY_H5WEBVIEW_NATIVE_LOADING_COST_TIME] =
            bundle.getLong(SKEY_H5WEBVIEW_NATIVE_LOADING_END_TIME) - bundle.getLong(SKEY_H5WEBVIEW_NATIVE_LOADING_START_TIME)
    }

    // Example: load url 2000, page end 2600 gives a load-url cost of 600.
    if (bundle.containsKey(SKEY_H5WEBVIEW_LOAD_URL_TIME) && bundle.containsKey(SKEY_PAGE_END_TIME)) {
        jsonObject[SKEY_H5WEBVIEW_LOAD_URL_COST_TIME] =
            bundle.getLong(SKEY_PAGE_END_TIME) - bundle.getLong(SKEY_H5WEBVIEW_LOAD_URL_TIME)
    }

    if (bundle.containsKey(SKEY_PAGE_ENTER_TIME) && bundle.containsKey(SKEY_PAGE_END_TIME)) {
        // Example: enter 1000, end 2600 gives a total road cost of 1600.
        jsonObject[SKEY_H5APP_ALL_ROAD_COST_TIME] =
            bundle.getLong(SKEY_PAGE_END_TIME) - bundle.getLong(SKEY_PAGE_ENTER_TIME)
    }

    // 逗留时长

    if (bundle.containsKey(SKEY_H5PAGE_CREATE_START_TIME) && bundle.containsKey(SKEY_H5PAGE_LEAVE_TIME)) {
        // Example: create start 1200, leave 61200 gives a stay of 60000.
        jsonObject[SKEY_H5APP_USER_STAY_DURATION_TIME] =
            bundle.getLong(SKEY_H5PAGE_LEAVE_TIME) - bundle.getLong(SKEY_H5PAGE_CREATE_START_TIME)
    }

}

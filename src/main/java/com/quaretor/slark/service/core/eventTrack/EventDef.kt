package com.quaretor.slark.service.core.eventTrack

/**
 * app start
 */
const val SKEY_EVENT_APP_START: String = "skey_event_app_start"

/**
 * app end
 */
const val SKEY_EVENT_APP_END: String = "skey_event_app_end"

/**
 * report to client when receive report jsb through h5
 */
const val SKEY_EVENT_REPORT_ABNORMAL_PAGE: String = "skey_event_report_abnormal_page"

/**
 * h5 page leave
 */
const val SKEY_EVENT_H5_PAGE_LEAVE: String = "skey_event_h5_page_leave"

/**
 * h5 jsb call
 */
const val SKEY_EVENT_H5PAGE_JSB_PERFORMANCE: String = "skey_event_h5page_jsb_performance"

/**
 * jsb performance
 */
const val SKEY_EVENT_JSB_CALL_PERFORMANCE: String = "skey_event_jsb_call_performance"

/**
 * h5 page 页面白屏统计
 */
const val SKEY_EVENT_VIEW_BLANK_STATISTICS: String = "skey_event_view_blank_statistics"

/**
 * h5 page 资源加载错误
 */
const val SKEY_EVENT_RESOURCE_LOAD_ERROR: String = "skey_event_resource_load_error"

/**
 * report to config center when receive report error jsb through h5
 */
const val SKEY_EVENT_REPORT_ERROR_PAGE: String = "skey_event_report_error_page"

/**
 * receive onError
 */
const val SKEY_EVENT_LOAD_ERROR_PAGE: String = "skey_event_load_error_page"

/**
 * timestamp
 */
const val SKEY_TIMESTAMP: String = "skey_timestamp"

/**
 * app id
 */
const val SKEY_APP_ID: String = "skey_app_id"

/**
 * error type
 */
const val SKEY_ERROR_TYPE: String = "skey_error_type"

/**
 * method
 */
const val SKEY_METHOD: String = "skey_method"

/**
 * device info
 */
const val SKEY_DEVICE_INFO: String = "skey_device_info"

/**
 * 是否为离线包打开的 App
 */
const val SKEY_IS_OFFLINE_APP: String = "skey_is_offline_app"

/**
 * FAILING_URL
 */
const val SKEY_FAILING_URL: String = "skey_failing_url"

/**
 * 标识该上报是否来自于主页面
 */
const val SKEY_IS_MAIN_DOC : String = "skey_is_main_doc"

/**
 * 页面白屏类型
 */
const val SKEY_BLANK_STATISTICS_TYPE : String = "skey_blank_statistics_type"

/**
 * JSB action name
 */
const val SKEY_JSB_ACTION_NAME : String = "skey_jsb_action_name"

/**
 * JSB call cost time
 */
const val SKEY_JSB_COST_TIME : String = "skey_jsb_cost_time"

/**
 * unique_id
 */
const val SKEY_UNIQUE_ID : String = "skey_unique_id"

/**
 * target_url
 */
const val SKEY_TARGET_URL : String = "skey_target_url"

/**
 * status_code
 */
const val SKEY_STATUS_CODE : String = "skey_status_code"

/**
 * is_view_blank
 */
const val SKEY_IS_VIEW_BLANK : String = "skey_is_view_blank"

/**
 * mime_type
 */
const val SKEY_MIME_TYPE : String = "skey_mime_type"

/**
 * res_load start time
 */
const val SKEY_RES_LOAD_START_TIME : String = "skey_res_load_start_time"

/**
 * res_load cost time
 */
const val SKEY_RES_LOAD_COST_TIME : String = "skey_res_load_cost_time"

/**
 * load_result
 */
const val SKEY_LOAD_RESULT : String = "skey_load_result"

/**
 * network_type
 */
const val SKEY_NETWORK_TYPE : String = "skey_network_type"

package com.quaretor.upgrade.model

import com.quaretor.rpc.model.BaseBean

/**
 * 应用升级信息
 *
 */
class UMPAppUpgradeResponse : BaseBean() {
    /**
     * 0版本无更新
     * 1版本有更新
     */
    var resultStatus = 0

    //更新指南
    var guideMemo: String? = null

    //最新版本
    var newestVersion: String? = null

    //下载地址
    var downloadURL: String? = null

    //md5
    var fullMd5: String? = null

    //app显示的升级版本
    var upgradeVersion: String? = null


}

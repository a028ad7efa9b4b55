/*
 * Resizes views on foldable devices so that layouts built for a 375 dp-wide design keep their
 * proportions when the screen width changes. adapt converts a view's fixed pixel height, and
 * optionally its width, back to design dp using the app density. It caches that dp under the
 * view's hash code and rewrites the layout params with a density derived from the current screen
 * width. onFoldChange reapplies the cached dp at the new width and then notifies registered
 * AdaptView implementations. Views are held weakly, and the companion's application must be set
 * before adapting or the pixel-to-dp step throws.
 */
package com.quaretor.component.foldScreenAdapter

import android.app.Application
import android.content.Context
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.quaretor.component.utils.UMPLog
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class AdaptFoldScreenStrategy private constructor() {

    // 缓存每个view按设计稿换算出的高宽dp
    private val mCacheDesignHeightDp = SparseArray<Int>()
    /**
     * Holds entries only for views adapted in both dimensions; onFoldChange uses their presence to
     * decide whether to rescale the width.
     */
    private val mCacheDesignWidthDp = SparseArray<Int>()

    /**
     * Records views whose params were rewritten; a live entry makes a repeat adapt call return
     * early, so already-scaled pixels are never converted again.
     */
    private val mAdaptViews = ConcurrentHashMap<Int, WeakReference<View>>()
    /**
     * Holds custom views that resize themselves; they are only notified of fold changes and never
     * resized here.
     */
    private val mRegisterAdaptView = ConcurrentHashMap<Int, WeakReference<AdaptView>>()

    /**
     * generate hash code for the view
     *
     * @param o the view
     * @return hash code
     */
    private fun genHashCode(o: Any?): Int {
        // A null argument maps to key 0.
        return o?.hashCode() ?: 0
    }

    /**
     * 注册一个实现了AdaptView接口的自定义View
     */
    fun registerAdaptView(view: AdaptView) {
        val viewId = genHashCode(view)
        mRegisterAdaptView[viewId] = WeakReference(view)
    }

    /**
     * 适配折叠屏，只在高为固定值时适配。宽也为非0固定值时，只有needAdaptFoldScreen为true才同时适配宽高，否则只适配高。
     */
    fun adapt(context: Context, view: View, needAdaptFoldScreen: Boolean = false) {
        val viewId = genHashCode(view)
        if (mAdaptViews[viewId]?.get() != null) {
            UMPLog.d(TAG, "this view is already adapted, return directly")
            return
        }
        val lp = view.layoutParams

        // 计算目标机型的density
        val targetDensity = getTargetDensity(context)

        // 若高为 match_parent或是 wrap_content，则不需要适配。
        if (isHeightFixedValue(lp)) {
            // A height of 0 counts as fixed and stays 0 after scaling, whereas a width of 0 is
            // never scaled.
            if (isWidthFixedValueAndNotZero(lp)) {
                // 宽高都为固定值
                if (needAdaptFoldScreen) {
                    val designWidth = calculateDesignDpAndCache(mCacheDesignWidthDp, viewId, lp.width)
                    val designHeight = calculateDesignDpAndCache(mCacheDesignHeightDp, viewId, lp.height)
                    mAdaptViews[viewId] = WeakReference(view)
                    lp.width = dpToTargetPx(designWidth, targetDensity)
                    lp.height = dpToTargetPx(designHeight, targetDensity)
                } else {
                    UMPLog.d(TAG, "(width != 0) && (width and height is fixed value), do not adapt by default")
                }
            } else {
                // 宽不是非0固定值，只适配高
                val designHeight = calculateDesignDpAndCache(mCacheDesignHeightDp, viewId, lp.height)
                mAdaptViews[viewId] = WeakReference(view)
                lp.height = dpToTargetPx(designHeight, targetDensity)
            }
            // Reassigning the params makes the view lay itself out again with the new sizes.
            view.layoutParams = lp
        }
    }

    // width为固定值且不为0时
    private fun isWidthFixedValueAndNotZero(lp: ViewGroup.LayoutParams): Boolean {
        return if (lp.width == 0 || lp.width == ViewGroup.LayoutParams.MATCH_PARENT || lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) false else true
    }

    // height为固定值
    private fun isHeightFixedValue(lp: ViewGroup.LayoutParams): Boolean {
        // 若高为 match_parent或是 fill_parent或是 wrap_content，则不需要适配。
        return if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) false else true
    }

    /**
     * Returns the cached dp for this view when one exists, so the design size is derived only once
     * from the original pixels and later designSize values are ignored.
     */
    private fun calculateDesignDpAndCache(mCache: SparseArray<Int>, viewId: Int, designSize: Int): Int {
        return if (mCache[viewId] != null) {
            mCache[viewId]!!
        } else {
            val res = px2dp(designSize)
            mCache.put(viewId, res)
            res
        }
    }

    private fun getTargetDensity(context: Context): Float {
        // 目标机型宽的px
        val widthPixels = getScreenSize(context)[0]
        // 计算适合机型的density
        return 1.0f * widthPixels / DESIGN_WIDTH_IN_DP
    }

    private fun dpToTargetPx(designDp: Int, targetDensity: Float): Int {
        // Adds 0.5 before truncating, so positive results round to the nearest pixel.
        val res = (designDp * targetDensity + 0.5f).toInt()
        UMPLog.d(TAG, "designDp = $designDp, targetDensity = $targetDensity, res = $res")
        return res
    }

    private fun dp2px(dpValue: Int): Int {
        if (application != null && application!!.resources != null) {
            val metrics = application!!.resources.displayMetrics
            if (metrics != null) {
                val scale = metrics.density
                return (dpValue * scale + 0.5f).toInt()
            }
        }
        throw RuntimeException("you should init first, application is null")
    }

    /**
     * Divides by the application's own density, not the target density, to recover design dp from
     * pixels scaled by normal resource loading.
     */
    private fun px2dp(pxValue: Int): Int {
        if (application != null && application!!.resources != null) {
            val metrics = application!!.resources.displayMetrics
            if (metrics != null) {
                val scale = metrics.density
                return (pxValue / scale + 0.5f).toInt()
            }
        }
        throw RuntimeException("you should init first, application is null")
    }

    // return screenSize array, [width, height]
    private fun getScreenSize(context: Context): IntArray {
        val screenSize = IntArray(2)
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        // Reads the display each call, so after folding or unfolding the current width is used.
        display.getMetrics(displayMetrics)
        screenSize[0] = displayMetrics.widthPixels
        screenSize[1] = displayMetrics.heightPixels
        return screenSize
    }

    /**
     * Call this after the screen width changes. It drops collected views first, then rewrites each
     * remaining view's height from the cache, and its width only when a width dp was cached.
     */
    fun onFoldChange(context: Context) {
        // clearAdaptNullViews
        clearAdaptNullViews()

        // adaptViews
        val targetDensity = getTargetDensity(context)
        for ((key, value) in mAdaptViews) {
            val view = value.get()
            val viewId = genHashCode(view)
            val lp = view?.layoutParams
            val cachedHeight = mCacheDesignHeightDp[viewId]
            val cachedWidth = mCacheDesignWidthDp[viewId]
            if (lp != null) {
                // adapt caches a height for every view it stores in mAdaptViews, and this
                // assertion depends on that.
                lp.height = dpToTargetPx(cachedHeight!!, targetDensity)
            }
            if (cachedWidth != null) {
                if (lp != null) {
                    lp.width = dpToTargetPx(cachedWidth, targetDensity)
                }
            }
            view?.layoutParams = lp
        }

        // 通知注册了的自定义view重新布局
        for ((key, value) in mRegisterAdaptView) {
            val registerView = value.get()
            // Registered views are notified only after the adapted views have been resized.
            registerView?.onFoldChange()
        }
    }

    interface AdaptView {
        fun onFoldChange()
    }

    private fun clearAdaptViews(viewId: Int) {
        mAdaptViews.remove(viewId)
    }

    private fun clearDesignWHDp(viewId: Int) {
        mCacheDesignHeightDp.remove(viewId)
        mCacheDesignWidthDp.remove(viewId)
    }

    private fun unregisterAdaptView(viewId: Int) {
        mRegisterAdaptView.remove(viewId)
    }

    fun clearAdaptNullViews() {
        UMPLog.d(TAG, "before, onFoldChange mAdaptViews size = " + mAdaptViews.size + ", mRegisterAdaptView size = " + mRegisterAdaptView.size)
        // clear adaptViews that value is null
        for ((key, value) in mAdaptViews) {
            if (value.get() == null) {
                clearAdaptViews(key)
                clearDesignWHDp(key)
            }
        }
        // clear registerViews that value is null
        for ((key, value) in mRegisterAdaptView) {
            if (value.get() == null) {
                unregisterAdaptView(key)
                // Registered views share the hash-code keys, so any cached dp stored under the
                // same key is dropped too.
                clearDesignWHDp(key)
            }
        }
        UMPLog.d(TAG, "after, onFoldChange mAdaptViews size = " + mAdaptViews.size + ", mRegisterAdaptView size = " + mRegisterAdaptView.size)
    }

    companion object {
        const val TAG = "AdaptFoldScreenStrategy"
        const val DESIGN_WIDTH_IN_DP = 375

        @Volatile
        private var instance: AdaptFoldScreenStrategy? = null
        var application: Application? = null

        @Volatile
        private var isFold: Boolean? = null

        /**
         * @param isFoldScreen 传true表示直接视为折叠屏，否则按机型判断；判断结果只在第一次调用时计算
         * @return 折叠屏时返回AdaptFoldScreenStrategy单例，否则返回null
         */
        fun getInstance(isFoldScreen: Boolean = false): AdaptFoldScreenStrategy? {
            // Returns null on devices that are not foldable, so every caller must check for null.
            return if (isFoldScreenDevice(isFoldScreen)) {
                if (instance == null) {
                    synchronized(AdaptFoldScreenStrategy::class.java) {
                        if (instance == null) {
                            // The @Volatile field and the second null check inside the lock ensure
                            // that only one instance is created across threads.
                            instance = AdaptFoldScreenStrategy()
                        }
                    }
                }
                instance
            } else {
                null
            }
        }

        /**
         * 是否为对应品牌的折叠屏手机
         */
        @JvmStatic
        fun isFoldScreenDevice(isFoldScreen: Boolean): Boolean {
            if (isFold == null) {
                // Computed only on the first call, so that caller's isFoldScreen value wins and
                // later arguments are ignored; application should already be set because the
                // Huawei check receives it.
                isFold = isFoldScreen || isXiaoMiFoldDevice() || isHuaweiFoldDevice(application)
                        || (isOppoFoldDevice() || isVivoFoldDevice()
                        || isSamsungFoldDevice())
            }
            UMPLog.d(TAG, "isFoldScreenDevice = " + isFold!!)
            return isFold!!
        }
    }
}

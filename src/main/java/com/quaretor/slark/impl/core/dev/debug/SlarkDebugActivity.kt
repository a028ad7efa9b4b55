/*
 * Shows a form of H5 page options and opens a test page with them. onCreate adds one row for each
 * entry of configList. When the button is pressed, each row's text is read back and converted to
 * its type. Non-empty values go into a Bundle under the row's key, which is wrapped in H5Bundle
 * and handed to the first H5Service loaded.
 */
package com.quaretor.slark.impl.core.dev.debug

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.quaretor.slark.R
import com.quaretor.slark.service.core.api.H5Bundle
import com.quaretor.slark.service.core.service.H5Service
import com.quaretor.slark.service.core.util.H5Log
import com.quaretor.slark.service.loader.ServiceLoaderHelper

class SlarkDebugActivity:AppCompatActivity() {
    val TAG = "SlarkDebugActivity"
    /**
     * Keys here become the Bundle keys, and list order is the order the rows appear on screen. An
     * entry's class decides whether its text is sent as a String, Int or Boolean.
     */
    val configList = listOf<Item<*>>(

        StringItem("url","H5页面地址,默认访问百度"),//页面地址 str
        IntItem("webview_type","0:AndroidWebView,1:X5;默认0"),//webview的类型，目前存在 X5Webview和AndroidWebview int
        BooleanItem("showLoading","false:不显示loading,true:展示loading;默认false"),//是否显示loading bool
        BooleanItem("showProgress","false:不显示进度条,true:展示进度条,默认false"),//是否使用webview加载的进度条 bool
        StringItem("defaultTitle","设置加载过程标题栏标题，默认为空;如果readTitle为true,最终会替换为网页标题"),//loading Title String
        BooleanItem("readTitle","true/false:是否读取网页标题设置标题栏;默认为true,读取网页标题替换default_title"),//readTitle bool
        StringItem("backBehavior"," back，pop，auto 指定物理返回按钮行为。 back：如存在浏览器历史则后退上一页，否则关闭当前 WebView。 pop：直接关闭当前窗口.auto：在 iOS 上相当于 pop；在 Android 上，toolbar 可见时相当于 back，toolbar 不可见时相当于 pop。"),
        BooleanItem("pullRefresh","true/false，是否支持下拉刷新。默认false,设置true会受到canPullDown制约，只有canPullDown为true才有下拉刷新效果"),
        BooleanItem("canPullDown","true/false，页面是否支持下拉.(显示出黑色背景或者域名);默认为true"),
        BooleanItem("showDomain","true/false,页面下拉时是否显示域名。"),
        IntItem("backgroundColor","int色值,指定背景颜色,比如传0xffffff 转成的十进制值"),
        BooleanItem("showOptionMenu","true/false,是否显示右上角的“…”按钮;默认true"),
        BooleanItem("showTitleLoading", "true/false,是否在 TitleBar 的标题左边显示小loading;默认false"),
        BooleanItem("enableScrollBar", "true/false,是否使用 webview 的滚动条，包括垂直和水平。只对 Android 有效.默认为true"),
        StringItem("titleImage","图片地址,设置标题栏图片"),
        BooleanItem("showTitleBar", "true/false, 是否显示标题栏;默认为true"),
        BooleanItem("showFavorites", "true/false,menu中是否展示收藏；默认false"),
        BooleanItem("interceptJump","true/false,是否拦截Url，默认为true,具体作用待研究"),
        BooleanItem("transparent","true/false,是否打开H5TransActivity,主要是statusBar控制，打开后titlebar不展示，需要进一步研究，默认false"),
        BooleanItem("fullscreen","true/false,是否全屏，看效果试试，默认false"),
        StringItem("landscape","landscape/空，是否横屏，默认为空，不横屏"),
        BooleanItem("delayRender", "true/false,是否延迟渲染，其实是detach fragment是否延迟，默认false，暂且没发现使用场景"),
        StringItem("transparentTitle", "always/custom/auto，标题栏是否透明"),
        IntItem("scrollDistance", "int值，255的倍数，配合transparentTitle=auto，确定滚动过程中颜色从透明渐变为非透明"),

        IntItem("titleBarColor","int色值，指定titlebar颜色，比如传0xffff0000,默认为空"),
        IntItem("bounceTopColor", "int色值，下拉部分背景颜色,比如传0xffff0000,默认为空"),
        StringItem("nbupdate", "syncforce/synctry/async,离线包更新方式,具体待研究,默认async"),
        StringItem("nboffline","sync/aysnc,离线包逻辑,具体待研究,默认async"),
        StringItem("nburl", "离线包失败error页面地址")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        val containerLayout = findViewById<LinearLayout>(R.id.linear_container)
        configList.forEach {
            // Each row gets wrap-content size here because getView inflates without a parent, so
            // the row has no layout params of its own.
            containerLayout.addView(it.getView(this),ViewGroup.LayoutParams(WRAP_CONTENT,WRAP_CONTENT))
        }

        findViewById<Button>(R.id.open_test_h5).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val h5Service = ServiceLoaderHelper.loadFirst(H5Service::class.java)
                val params = Bundle()
                // Default address; a filled-in url row is put later under the same key and
                // replaces it.
                params.putString("url","https://www.baidu.com")
                configList.forEach {
                    // Each item type is matched to its own typed put call; an Item of any other
                    // class would add nothing.
                    if(it is StringItem){
                        val value = it.getValue()
                        // Blank fields give null and are skipped, so the key is left out of the
                        // Bundle rather than sent empty.
                        if(value != null){
                            params.putString(it.key,value)
                        }
                    }else if(it is IntItem){
                        // Colour values typed in decimal keep their 32 bits: 0xffff0000 entered as
                        // 4294901760 is put as -65536.
                        val value = it.getValue()
                        if(value != null){
                            params.putInt(it.key,value)
                        }
                    }else if(it is BooleanItem){
                        // Any non-blank text other than "true" arrives here as false and is still
                        // put.
                        val value = it.getValue()
                        if(value != null){
                            params.putBoolean(it.key,value)
                        }
                    }
                }
                // Logs the whole Bundle so the keys actually sent can be checked.
                H5Log.d(TAG,"bundle key: $params")
                h5Service.startPage(null,H5Bundle(params))
            }

        })
    }
}

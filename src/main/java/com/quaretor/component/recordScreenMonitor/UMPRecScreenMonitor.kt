/*
 * Tracks which apps own an active virtual display, treats each such app as a screen-recording app,
 * and tells registered observers when that set changes. init takes an initial snapshot and then
 * listens for displays being added or removed. Each event is debounced onto a background handler
 * thread, which rescans all displays. An add rescan only grows the set and notifies when a new
 * package appears, while a remove rescan rebuilds the set and notifies when its package names
 * differ. ensureInited or init must run before any rescan, because they set the application that
 * the lazy services read.
 */
package com.quaretor.component.recordScreenMonitor

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.view.Display
import com.quaretor.component.recordScreenMonitor.reflect.ReflectUtils
import com.quaretor.component.utils.UMPLog
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.CopyOnWriteArraySet

@SuppressLint("NewApi")
object UMPRecScreenMonitor {
    private const val TAG = "UMPRecScreenMonitor"

    /**
     * Set to true only at the end of init, after the listener is registered; ensureInited checks
     * it to skip a second init.
     */
    private val isInited = AtomicBoolean(false)

    private lateinit var application: Application

    /**
     * Nullable because of the as? cast; every use goes through ?., so without the service the set
     * stays empty and no listener is registered.
     */
    private val displayManager: DisplayManager? by lazy {
        application.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
    }

    private val packageManager: PackageManager by lazy {
        application.packageManager
    }

    /**
     * Registration and notify may run on different threads, so the observers are kept in a
     * copy-on-write set that can be iterated while another thread adds or removes.
     */
    private val regRecScreenObserver: MutableSet<IUMPRecScreenObserver> = CopyOnWriteArraySet()
    /**
     * Holds one entry per owner package, because UMPRecScreenApp equality and hash use only
     * packageName, so a second virtual display from the same app never adds a second entry.
     */
    private val currentRecScreenAppSet: HashSet<UMPRecScreenApp> = hashSetOf()

    /**
     * Message codes for the two debounced rescans; they differ so that a pending add and a pending
     * remove do not cancel each other in sendNotifyMsg.
     */
    private const val DELAY_UPDATE_ADD_MESSAGE = 1 shl 12
    private const val DELAY_UPDATE_REMOVE_MESSAGE = (1 shl 12) + 1
    private const val DELAY_TIME_MILLIS = 1000L

    /**
     * Started when the object is created so its looper exists when the handler below is built;
     * display callbacks and rescans both run on this thread.
     */
    private val handlerThread = HandlerThread("recScreen_Observer").apply { start() }
    private var handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(handlerThread.looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                DELAY_UPDATE_ADD_MESSAGE -> {
                    updateAddRecScreenApps()
                }

                DELAY_UPDATE_REMOVE_MESSAGE -> {
                    updateRemoveRecScreenApps()
                }
            }

        }
    }


    /**
     * Synchronized so two concurrent callers cannot both see false and both run init.
     */
    @JvmStatic
    @Synchronized
    fun ensureInited(app: Application) {
        if (isInited.get()) {
            UMPLog.d(TAG, "already inited")
        } else {
            init(app)
        }
    }

    /**
     * Returns null for a null package, else the PackageManager label; if the lookup throws, for
     * example because the package is not found, the package name itself is used.
     */
    private fun getAppName(packageName: String?): String? {
        var appName: String? = null
        if (packageName != null) {
            try {
                appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString()
            } catch (ignored: Throwable) {
                // fall back to the package name when the label can't be resolved
                appName = packageName
            }
        }
        return appName
    }

    /**
     * True while at least one owner package is recorded in the set that the handler-thread rescans
     * update.
     */
    @JvmStatic
    fun ifHaveRecScreenApp(): Boolean {
        return currentRecScreenAppSet.isNotEmpty()
    }

    @JvmStatic
    fun init(app: Application) {
        // Must be assigned before queryCurrentRecScreenApps, whose first use of displayManager and
        // packageManager reads it.
        application = app
        // The snapshot is taken before the listener is registered, so virtual displays that
        // already exist are known without waiting for an event.
        queryCurrentRecScreenApps()
        displayManager?.registerDisplayListener(object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {
                UMPLog.d(TAG, "onDisplayAdded, id = $displayId")
                sendNotifyMsg(DELAY_UPDATE_ADD_MESSAGE)
            }

            // Changes are only logged, so a display turning on or off is seen only at the next add
            // or remove rescan.
            override fun onDisplayChanged(displayId: Int) {
                UMPLog.d(TAG, "onDisplayChanged displayId = $displayId")
            }

            override fun onDisplayRemoved(displayId: Int) {
                UMPLog.d(TAG, "onDisplayRemoved, id = $displayId")
                sendNotifyMsg(DELAY_UPDATE_REMOVE_MESSAGE)
            }

        }, handler)
        isInited.set(true)
    }

    @Synchronized
    private fun queryCurrentRecScreenApps() {
        // Owner, type and state come through ReflectUtils and are cast with as?, so a null type or
        // state fails the check below, while a null owner is still recorded as an entry with a
        // null package.
        displayManager?.displays?.let {
            for (display in it) {
                val ownerPackageName = ReflectUtils.invokeStaticMethod(display::class.java, "getOwnerPackageName", display) as? String
                val type = ReflectUtils.invokeStaticMethod(display::class.java, "getType", display) as? Int
                val state = ReflectUtils.invokeStaticMethod(display::class.java, "getState", display) as? Int
                UMPLog.d(TAG, "queryCurrentRecScreenApps, displays, name = ${display.name}, id = ${display.displayId},  ownerPackageName = $ownerPackageName, type = $type, state = $state")
                // Counted only when a virtual display is on.
                if (type == UMPRecScreenApp.TYPE_VIRTUAL && state == Display.STATE_ON) {
                    // add drops duplicates by package, so with displays 5 and 7 from one app only
                    // the first one listed is kept here.
                    currentRecScreenAppSet.add(UMPRecScreenApp(ownerPackageName, getAppName(ownerPackageName), type, state, display.displayId))
                }
            }
        }
        // Notifies every observer registered so far, even when the set is empty.
        tryNotify()
    }

    @JvmStatic
    fun regRecScreenObserver(observer: IUMPRecScreenObserver) {
        // A duplicate registration is ignored by the set, but the observer is still sent the
        // current state below.
        regRecScreenObserver.add(observer)
        //newly observer need notify current status
        tryNotify(observer)
    }

    /**
     * Debounces by first removing any pending message with the same code, so a burst of events
     * yields one rescan 1000 ms after the last; adds at 0, 300 and 600 ms run one add rescan at
     * 1600 ms.
     */
    private fun sendNotifyMsg(msgWhat: Int) {
        handler.removeMessages(msgWhat)
        handler.sendEmptyMessageDelayed(msgWhat, DELAY_TIME_MILLIS)
    }

    /**
     * With an observer, only that one is told; with null, every registered observer gets the same
     * boolean and the set itself.
     */
    private fun tryNotify(observer: IUMPRecScreenObserver? = null) {
        if (observer != null) {
            observer.notify(ifHaveRecScreenApp(), currentRecScreenAppSet)
        } else {
            for (item in regRecScreenObserver) {
                item.notify(ifHaveRecScreenApp(), currentRecScreenAppSet)
            }
        }
    }

    @JvmStatic
    fun unRegRecScreenObserver(observer: IUMPRecScreenObserver) {
        regRecScreenObserver.remove(observer)
    }

    @Synchronized
    private fun updateAddRecScreenApps() {
        var isChanged = false
        // Entries are never removed here, so an app whose display is gone stays listed until a
        // remove rescan runs.
        displayManager?.displays?.let {
            for (display in it) {
                val ownerPackageName = ReflectUtils.invokeStaticMethod(display::class.java, "getOwnerPackageName", display) as? String
                val type = ReflectUtils.invokeStaticMethod(display::class.java, "getType", display) as? Int
                val state = ReflectUtils.invokeStaticMethod(display::class.java, "getState", display) as? Int
                UMPLog.d(TAG, "updateAddRecScreenApps, displays, name = ${display.name}, id = ${display.displayId},  ownerPackageName = $ownerPackageName, type = $type, state = $state")
                if (type == UMPRecScreenApp.TYPE_VIRTUAL && state == Display.STATE_ON) {
                    val added = currentRecScreenAppSet.add(UMPRecScreenApp(ownerPackageName, getAppName(ownerPackageName), type, state, display.displayId))
                    if(!added) {
                        // An existing package keeps its entry and only its displayId moves here,
                        // so with displays 5 and 7 from one app the entry ends with id 7; this
                        // alone leaves isChanged false.
                        currentRecScreenAppSet.firstOrNull {it.packageName == ownerPackageName}?.displayId = display.displayId
                    }
                    isChanged = isChanged || added
                }
            }
        }
        //没有新增屏幕录制时，为防止重复通知，不触发tryNotify();
        if (isChanged) {
            tryNotify()
        }
    }

    @Synchronized
    private fun updateRemoveRecScreenApps() {
        // Rebuilt from the current displays, then compared by package name only: if apps A and B
        // were recorded and only A's display remains, {A} differs and observers are told, while a
        // changed displayId for the same packages triggers nothing.
        val compareSet: HashSet<UMPRecScreenApp> = hashSetOf()
        displayManager?.displays?.let {
            for (display in it) {
                val ownerPackageName = ReflectUtils.invokeStaticMethod(display::class.java, "getOwnerPackageName", display) as? String
                val type = ReflectUtils.invokeStaticMethod(display::class.java, "getType", display) as? Int
                val state = ReflectUtils.invokeStaticMethod(display::class.java, "getState", display) as? Int
                UMPLog.d(TAG, "updateRemoveRecScreenApps, displays, name = ${display.name}, id = ${display.displayId},  ownerPackageName = $ownerPackageName, type = $type, state = $state")
                if (type == UMPRecScreenApp.TYPE_VIRTUAL && state == Display.STATE_ON) {
                    val added = compareSet.add(UMPRecScreenApp(ownerPackageName, getAppName(ownerPackageName), type, state, display.displayId))
                    if(!added) {
                        compareSet.firstOrNull {it.packageName == ownerPackageName}?.displayId = display.displayId
                    }
                }
            }
        }
        //对比两个映射
        if (compareSet != currentRecScreenAppSet) {
            currentRecScreenAppSet.clear()
            currentRecScreenAppSet.addAll(compareSet)
            tryNotify()
        }
    }
}

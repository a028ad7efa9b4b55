/*
 * Returns one device id per process, using the copy stored in shared preferences and a JSON copy
 * under the package's folder on external storage, whichever has the larger timeStamp. getDeviceId
 * loads both sources once and caches the winner. It falls back to generating a new record when
 * neither has one. The SD card read runs on a UMPWorkThreadPool task, and callers with needWait
 * block on sdcardWaitLock until that task signals or 3000 ms pass. sdcardReadLock serializes every
 * file read and write, and the volatile loaded flags make each source load at most once per
 * process.
 */
package app.deviceid

import android.content.Context
import android.os.Build
import android.os.Environment
import android.util.Log
import com.google.gson.Gson
import com.ta.utdid2.device.UTDevice
import com.quaretor.component.thread.UMPWorkThreadPool
import com.quaretor.component.utils.UMPLog
import com.quaretor.component.utils.UMPSPUtils
import com.quaretor.component.utils.UMPStorageUtil
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.io.Serializable
import java.util.UUID

object DeviceIdManager2 {

    private const val TAG = "ump_deviceid"

    /**
     * Set only at the end of the locked block in getDeviceId. Once non-empty, every later call
     * returns it without touching either store.
     */
    @Volatile
    private var cachedDeviceId: String? = null

    @Volatile
    private var deviceInfoFromSdcard: DeviceIdInfo? = null

    @Volatile
    private var sdcardLoaded = false

    @Volatile
    private var deviceInfoFromSp: DeviceIdInfo? = null

    @Volatile
    private var spLoaded = false

    @JvmStatic
    @Throws(InterruptedException::class)
    fun getDeviceId(context: Context?, needWait: Boolean): String {
        UMPLog.d(TAG, "getDeviceId needWait:$needWait")
        // Unlocked fast path. The volatile read is enough here because the value is written once
        // and never changed afterwards.
        cachedDeviceId.run {
            if (!isNullOrEmpty()) {
                UMPLog.d(TAG, "getDeviceId from cache deviceI:$cachedDeviceId")
                return cachedDeviceId!!
            }
        }
        // Second check under the class lock, so two first callers do not both load, generate or
        // save a record.
        synchronized(DeviceIdManager2::class.java) {
            cachedDeviceId.run {
                if (!isNullOrEmpty()) {
                    UMPLog.d(TAG, "getDeviceId from cache deviceI:$cachedDeviceId lock DeviceInfoUtils.javaClass")
                    return cachedDeviceId!!
                }
            }
            loadDeviceInfoFromSp(context)
            UMPLog.d(TAG, "getDeviceId from sp deviceIdInfo:${deviceInfoFromSp?.let { "${it.deviceId} ${it.timeStamp}" } ?: "is null"}")
            var localDeviceIdInfo: DeviceIdInfo? = deviceInfoFromSp
            if (!hasSdcardPermission(context)) {
                UMPLog.d(TAG, "getDeviceId has no sdcard permission")
                //no permission to read sdcard, no sync  permission
                sdcardLoaded = true
            } else {
                UMPLog.d(TAG, "getDeviceId has sdcard permission")
                // The card was already read, so the records are compared right away. The SD record
                // wins only with a strictly larger timeStamp. With SP 1000 and SD 2000, the SD id
                // is used; on equal stamps, SP is kept.
                if (sdcardLoaded) {
                    UMPLog.d(TAG, "getDeviceId has finished load from sdcard deviceInfoFromSdcard:${deviceInfoFromSdcard?.run { "${deviceInfoFromSdcard?.deviceId} ${deviceInfoFromSdcard?.timeStamp}" } ?: "is null"}")
                    deviceInfoFromSdcard?.let {
                        localDeviceIdInfo?.let { deviceIdInfo ->
                            if (it.timeStamp > deviceIdInfo.timeStamp) {
                                localDeviceIdInfo = it
                            }
                        } ?: run {
                            localDeviceIdInfo = it
                        }
                    }
                } else {
                    // The lambda assigns the captured local localDeviceIdInfo. If the read ends
                    // within the wait, the caller's later steps see the winning record.
                    UMPWorkThreadPool.getInstance().execute("ump_device_id", Runnable {
                        if(!sdcardLoaded){
                            loadDeviceInfoFromSdcard(context)
                        }

                        var syncDeviceIdInfoInSdcard = false
                        deviceInfoFromSdcard?.let {
                            localDeviceIdInfo?.let { deviceIdInfo ->
                                if (it.timeStamp > deviceIdInfo.timeStamp) {
                                    localDeviceIdInfo = it
                                } else if (deviceIdInfo.timeStamp > it.timeStamp) {
                                    syncDeviceIdInfoInSdcard = true
                                }
                            } ?: run {
                                localDeviceIdInfo = it
                            }
                        } ?: run {
                            if (null != deviceInfoFromSp) {
                                syncDeviceIdInfoInSdcard = true
                            }
                        }
                        sdcardLoaded = true
                        // The notify happens only when the caller waits. A caller with needWait
                        // false goes on at once with the SP value.
                        if (needWait) {
                            synchronized(sdcardWaitLock) {
                                (sdcardWaitLock as java.lang.Object).notifyAll()
                            }
                        }
                        if (syncDeviceIdInfoInSdcard) {
                            UMPLog.d(TAG, "syncDeviceIdInfoInSdcard")
                            // Only reached when the id in use is newer than the SD card copy, or
                            // the card had none while SP had one, so localDeviceIdInfo is set.
                            saveDeviceInfo(context, localDeviceIdInfo!!, false)
                        }
                    })
                }

                UMPLog.d(TAG, "has sd permission, wait for reading, max wait time is 3 seconds")
                // The wait is bounded to 3000 ms. If the read is slow, the caller goes on with the
                // SP value alone. sdcardLoaded is checked under the lock, so a read that finished
                // first is not waited for.
                if (needWait) {
                    synchronized(sdcardWaitLock) {
                        if (!sdcardLoaded) {
                            (sdcardWaitLock as java.lang.Object).wait(3 * 1000)
                        }
                    }
                }
            }

            // SP has no record (e.g. after a reinstall): the SD card copy is read now, so a
            // persisted id is kept and not written over.
            if (null == localDeviceIdInfo && hasSdcardPermission(context)) {
                loadDeviceInfoFromSdcard(context)
                localDeviceIdInfo = deviceInfoFromSdcard
            }
            // Neither source had a record. A new id is then stored in SP and written to the SD
            // card.
            if (null == localDeviceIdInfo) {
                // Here save is true, so the record is stored in SP synchronously and the SD write
                // is queued.
                localDeviceIdInfo = generateDeviceInfo(context)
                saveDeviceInfo(context, localDeviceIdInfo!!, true)
            }
            // The local is non-null here: it came from SP, the SD card, or generation.
            cachedDeviceId = localDeviceIdInfo!!.deviceId
        }

        return cachedDeviceId!!
    }


    /**
     * Reads the whole file as bytes and decodes them with the platform default charset. A file
     * created empty by getDeviceInfoFile gives null. Any I/O or parse exception is printed and
     * also gives null.
     */
    private fun readDeviceInfo(file: File): DeviceIdInfo? {
        var info: DeviceIdInfo? = null
        try {
            val raf = RandomAccessFile(file, "r")
            val byte = ByteArray(raf.length().toInt())
            raf.readFully(byte)
            raf.close()

            val json = String(byte)
            if (json.isNotEmpty()) {
                val gson = Gson()
                info = gson.fromJson(json, DeviceIdInfo::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return info
    }

    /**
     * Held by both loadDeviceInfoFromSdcard and the SD write in saveDeviceInfo, so a read never
     * sees a half-written file.
     */
    private val sdcardReadLock = Object()
    /**
     * Used only for the bounded wait/notify handshake between getDeviceId and the pool task that
     * reads the card.
     */
    private val sdcardWaitLock = Object()
    /**
     * The pool task and the fallback in getDeviceId can both call this. The check under the lock
     * makes only the first of them read the file.
     */
    private fun loadDeviceInfoFromSdcard(context: Context?) {
        synchronized(sdcardReadLock) {
            UMPLog.d(TAG, "initFromSdcard:${Thread.currentThread().name} lock fileReadingLoadk")
            if(!sdcardLoaded){
                getDeviceInfoFile(context)?.let {
                    deviceInfoFromSdcard = readDeviceInfo(it)
                    UMPLog.d(TAG, "load deviceIdInfo from sdcard ${deviceInfoFromSdcard?.toString()} thread:${Thread.currentThread().name}")
                }
                sdcardLoaded = true
            }
        }
    }

    /**
     * Reads the JSON under key "deviceid_info". An empty string means no record, and
     * deviceInfoFromSp stays null. getDeviceId calls this inside its class lock.
     */
    private fun loadDeviceInfoFromSp(context: Context?) {
        if (spLoaded) {
            return
        }
        val deviceIdInfoJson = UMPSPUtils.get(context, "deviceid_info", "") as String
        if(deviceIdInfoJson.isEmpty()){
            spLoaded =  true
            return
        }
        deviceInfoFromSp = Gson().fromJson(deviceIdInfoJson, DeviceIdInfo::class.java)
        spLoaded = true
    }

    /**
     * With save false, only the SD copy is written. getDeviceId uses that to sync a newer SP
     * record to the card without rewriting SP.
     */
    private fun saveDeviceInfo(context: Context?, deviceInfo: DeviceIdInfo, save: Boolean) {
        if(save){
            UMPLog.d(TAG, "saveDeviceInfo ${deviceInfo.toString()} thread:${Thread.currentThread().name} save in sp")
            UMPSPUtils.put(context, "deviceid_info", Gson().toJson(deviceInfo))
        }
        // the sdcard write is handed to the pool once more from a pool thread
        UMPWorkThreadPool.getInstance().execute("ump_device_id", Runnable {
            UMPWorkThreadPool.getInstance().execute("ump_device_id", Runnable {
                synchronized(sdcardReadLock) {
                    getDeviceInfoFile(context)?.let{
                        var outputStream: FileOutputStream? = null
                        var outputWriter: BufferedWriter? = null
                        try {
                            UMPLog.d(TAG, "saveDeviceInfo in sdcard path :${it.path}, $deviceInfo")
                            // FileOutputStream truncates the file, so the new JSON replaces any
                            // older record instead of being appended.
                            outputStream = FileOutputStream(it)
                            outputWriter = BufferedWriter(OutputStreamWriter(outputStream))
                            outputWriter.write(Gson().toJson(deviceInfo))
                            outputWriter.flush()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            outputWriter?.close()
                            outputStream?.close()
                        }
                    }
                }
            })
        })

    }

    /**
     * Picks the id source by API level: DeviceUuidTool on Q (29) and above, UTDevice below. The
     * timeStamp is the creation time, which later decides which stored copy wins.
     */
    private fun generateDeviceInfo(context: Context?): DeviceIdInfo{
        var deviceId: String? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = DeviceUuidTool.getDeviceId(context)
            UMPLog.d(TAG, "generateNewDeviceId DeviceUuidTool.getDeviceId $deviceId")
        } else {
            deviceId = UTDevice.getUtdid(context)
            UMPLog.d(TAG, "generateNewDeviceId UTDevice.getUtdid(context) $deviceId")
        }
        if (deviceId.isNullOrEmpty()) {
            // A random UUID without hyphens, a 32-character hex string, is used when the platform
            // source returns null or empty.
            deviceId = UUID.randomUUID().toString().replace("-", "")
        }
        return DeviceIdInfo(deviceId!!, System.currentTimeMillis())
    }
    /**
     * Gson serializes both fields by name. The same JSON shape is used in SP and on the SD card,
     * so either copy parses into this class.
     */
    class DeviceIdInfo constructor(var deviceId: String, var timeStamp: Long): Serializable {
        override fun toString(): String {
            return "deviceId:$deviceId + timeStamp:$timeStamp"
        }
    }

    /**
     * Requires both a mounted external storage state and the permission check. Without either,
     * getDeviceId skips the card entirely.
     */
    private fun hasSdcardPermission(context: Context?) = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() && UMPStorageUtil.hasExternalStoragePermission(context)

    private fun getDeviceInfoFile(context: Context?): File? {
        var file:File? = null
        try {
            if (hasSdcardPermission(context)) {
                // The path is the external storage root, then the package name, then
                // "ump/deviceInfo". A null context throws here inside the try, and the method
                // returns null.
                val cacheDir = File(Environment.getExternalStorageDirectory().path + File.separator + context!!.packageName + File.separator + "ump/deviceInfo")
                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                    Log.e(TAG, "Unable to create external deviceInfo cache directory")
                    return null
                }
                file = File(cacheDir, ".deviceInfo.txt")
                // An empty file is created on first use. readDeviceInfo then treats the empty
                // content as no record.
                if (!file.exists()) {
                    file.createNewFile()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return file
    }
}

/*
 * Takes one snapshot of device facts from Build constants and the battery, activity, storage and
 * sensor system services, and packs it into an AndroidReadings. Nothing is cached, so each collect
 * call reads everything again. Temperature, voltage, cycle count and design capacity are always
 * null, and wifi and cellular are always reported as true.
 */
package com.welrovel.android

import android.app.ActivityManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Build
import android.os.StatFs
import com.welrovel.android.mapper.AndroidReadings

class AndroidCollector(private val context: Context) {
    fun collect(): AndroidReadings {
        val battery = context.getSystemService(BatteryManager::class.java)
        val activityManager = context.getSystemService(ActivityManager::class.java)
        val memoryInfo = ActivityManager.MemoryInfo()
        // getMemoryInfo fills memoryInfo in place, and totalMem is read from it below; the
        // non-null assertion throws if the service is unavailable.
        activityManager!!.getMemoryInfo(memoryInfo)
        // Storage figures describe the volume that holds the app's files directory.
        val stat = StatFs(context.filesDir.path)
        val sensors = context.getSystemService(SensorManager::class.java)
        // Battery presence is true when the capacity reading is zero or more, false when it is
        // negative, and null without a BatteryManager. Integer division by 1000 turns the charge
        // counter into mAh, so 3,200,500 becomes 3200. Storage sizes are block count times block
        // size, so 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
        return AndroidReadings(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            board = Build.BOARD,
            serial = serialOrNull(),
            androidVersion = Build.VERSION.RELEASE,
            buildId = Build.DISPLAY,
            batteryPresent = battery?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)?.let { it >= 0 },
            batteryLevel = battery?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY),
            batteryTemperatureTenthsC = null,
            batteryVoltageMv = null,
            batteryCycleCount = null,
            batteryDesignMah = null,
            // The charge counter is in microamp-hours.
            batteryFullMah = battery?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)?.div(1000),
            totalMemoryBytes = memoryInfo.totalMem,
            totalStorageBytes = stat.blockCountLong * stat.blockSizeLong,
            freeStorageBytes = stat.availableBlocksLong * stat.blockSizeLong,
            wifiPresent = true,
            cellularPresent = true,
            sensorCount = sensors?.getSensorList(Sensor.TYPE_ALL)?.size
        )
    }

    /**
     * When the app lacks permission to read the serial, getSerial throws SecurityException;
     * returning null lets collect still finish.
     */
    private fun serialOrNull(): String? = try {
        Build.getSerial()
    } catch (e: SecurityException) {
        null
    }
}

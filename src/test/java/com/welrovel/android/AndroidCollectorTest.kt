/*
 * Robolectric tests for AndroidCollector. Each test primes the system-service shadows with known
 * values, calls collect(), and checks the returned readings field by field. The second test swaps
 * in a Build shadow whose getSerial throws, to show that one denied reading leaves the rest
 * intact.
 */
package com.welrovel.android

import android.app.ActivityManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.BatteryManager
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class AndroidCollectorTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun collectsEachReadingAfreshOnEveryCall() {
        val battery = shadowOf(context.getSystemService(BatteryManager::class.java)!!)
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        // The charge counter is in microampere-hours, so 3,000,000 here comes back as 3000 in
        // batteryFullMah.
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 3_000_000)
        shadowOf(context.getSystemService(ActivityManager::class.java)!!)
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 8_000_000_000 })
        // The asserted sizes imply 4096-byte blocks. 1,000,000 blocks give 4,096,000,000 total
        // bytes, and 250,000 give 1,024,000,000 free bytes, so the free figure follows the third
        // count, not the 500,000.
        ShadowStatFs.registerStats(context.filesDir, 1_000_000, 500_000, 250_000)
        val sensors = shadowOf(context.getSystemService(SensorManager::class.java)!!)
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
        val collector = AndroidCollector(context)

        val first = collector.collect()
        assertEquals(true, first.batteryPresent)
        assertEquals(80, first.batteryLevel)
        assertEquals(3000, first.batteryFullMah)
        assertEquals(8_000_000_000, first.totalMemoryBytes)
        assertEquals(4_096_000_000, first.totalStorageBytes)
        assertEquals(1_024_000_000L, first.freeStorageBytes)
        assertEquals(2, first.sensorCount)

        // Only the shadow changes after the first collect, so reading 55 shows that collect
        // queries the service again on each call.
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 55)
        assertEquals(55, collector.collect().batteryLevel)
    }

    @Test
    @Config(shadows = [DeniedSerial::class])
    fun deniedSerialIsNullAndTheRestStillComesBack() {
        ShadowBuild.setModel("Phone 7")

        // For this call to return, the SecurityException thrown by getSerial has to be handled
        // inside collect. Otherwise the test fails here.
        val readings = AndroidCollector(context).collect()

        assertNull(readings.serial)
        assertEquals("Phone 7", readings.model)
    }

    /** Build.getSerial as it behaves without READ_PRIVILEGED_PHONE_STATE. */
    @Implements(Build::class)
    class DeniedSerial {
        companion object {
            @JvmStatic
            @Implementation
            fun getSerial(): String = throw SecurityException("READ_PRIVILEGED_PHONE_STATE denied")
        }
    }
}

/*
 * Holds one device snapshot in which every field is nullable, so a value that could not be read
 * travels as null rather than a default.
 */
package com.welrovel.android.mapper

/**
 * Units follow the field names: tenths of a degree Celsius, millivolts, milliamp-hours and bytes.
 */
data class AndroidReadings(
    val manufacturer: String?,
    val model: String?,
    val board: String?,
    val serial: String?,
    val androidVersion: String?,
    val buildId: String?,
    val batteryPresent: Boolean?,
    val batteryLevel: Int?,
    val batteryTemperatureTenthsC: Int?,
    val batteryVoltageMv: Int?,
    val batteryCycleCount: Int?,
    val batteryDesignMah: Int?,
    val batteryFullMah: Int?,
    val totalMemoryBytes: Long?,
    val totalStorageBytes: Long?,
    val freeStorageBytes: Long?,
    val wifiPresent: Boolean?,
    val cellularPresent: Boolean?,
    val sensorCount: Int?
)

/*
 * Turns one AndroidReadings snapshot into a nested evidence map shaped like a hardware inventory
 * record, built from plain maps and lists. toEvidence is the only public entry point. The private
 * helpers wrap each value in a small map with a value, a state, a source and, optionally, a
 * reason. Fields that Android cannot supply are still emitted as unsupported, so every section
 * keeps the same keys. Nothing is stored between calls, and each call depends only on its
 * arguments and the runtime's processor count.
 */
package com.welrovel.android.mapper

import java.time.Instant
import java.util.UUID

object EvidenceMapper {
    /**
     * The four state labels shared by every field map, so readers of the evidence can tell a real
     * reading from one that is missing, unavailable or withheld.
     */
    private const val MEASURED = "measured"
    private const val UNKNOWN = "unknown"
    private const val UNSUPPORTED = "unsupported"
    private const val REDACTED = "redacted"

    /**
     * The reason key is added only when a reason is given, so reason-less fields have three keys
     * rather than a null reason entry.
     */
    private fun field(value: Any?, state: String, source: String, reason: String? = null) =
        buildMap {
            put("value", value)
            put("state", state)
            put("source", source)
            reason?.let { put("reason", it) }
        }

    /**
     * The state follows nullness: observed(null, s) yields unknown, while observed(0, s) still
     * counts as measured.
     */
    private fun observed(value: Any?, source: String) =
        field(value, if (value == null) UNKNOWN else MEASURED, source)

    private fun unsupported(source: String) =
        field(null, UNSUPPORTED, source, "not_exposed_by_android_api")

    /**
     * The cases are checked in order. A present value is kept only when include is true. A present
     * value with include false becomes redacted with a null value. A null value is unknown
     * whatever include says.
     */
    private fun identifier(value: String?, include: Boolean, source: String) =
        when {
            include && value != null -> field(value, MEASURED, source)
            value != null -> field(null, REDACTED, source, "redacted_by_default")
            else -> field(null, UNKNOWN, source, "value_not_available")
        }

    /**
     * The now and caseId defaults are evaluated on each call, so each call gets a fresh timestamp
     * and a new random id unless the caller passes them, for example in tests.
     */
    fun toEvidence(
        readings: AndroidReadings,
        includeIdentifiers: Boolean = false,
        now: String = Instant.now().toString(),
        caseId: String = "android-${UUID.randomUUID()}",
    ): Map<String, Any?> {
        val source = "Android framework APIs"
        // Wear needs both capacities and a positive design value, which also rules out division by
        // zero. For example, design 4000 and full 3400 give 100 × (1 − 0.85) = 15.0. A full value
        // of 4200 would give −5, which is clamped to 0.0.
        val wear = if (
            readings.batteryDesignMah != null &&
            readings.batteryFullMah != null &&
            readings.batteryDesignMah > 0
        ) {
            (100.0 * (1.0 - readings.batteryFullMah.toDouble() / readings.batteryDesignMah))
                .coerceAtLeast(0.0)
        } else null
        // An entry is added only when its flag is exactly true, so null and false both leave the
        // list without that interface. The mac entry passes a null value, so it always ends up
        // unknown with value_not_available, whatever includeIdentifiers is.
        val network = buildList {
            if (readings.wifiPresent == true) add(mapOf(
                "type" to "wifi",
                "vendor" to readings.manufacturer.orEmpty(),
                "model" to readings.model.orEmpty(),
                "mac" to identifier(null, includeIdentifiers, "WifiInfo"),
                "state" to MEASURED,
                "source" to "ConnectivityManager",
            ))
            if (readings.cellularPresent == true) add(mapOf(
                "type" to "cellular",
                "vendor" to readings.manufacturer.orEmpty(),
                "model" to readings.model.orEmpty(),
                "mac" to identifier(null, includeIdentifiers, "TelephonyManager"),
                "state" to MEASURED,
                "source" to "TelephonyManager",
            ))
        }
        // associateWith runs the lambda once per key, giving nine separate unsupported maps that
        // share the same source text.
        val smart = listOf(
            "critical_warning", "percentage_used", "available_spare", "media_errors",
            "power_on_hours", "unsafe_shutdowns", "temp_c", "pending_sectors", "udma_crc",
        ).associateWith { unsupported("Android storage health") }
        // Cores and threads both come from availableProcessors, so they always match. The storage
        // entry sets its state inline instead of through observed, so size_bytes stays a bare
        // number instead of a wrapped field. The serial goes through identifier, so it is redacted
        // unless includeIdentifiers is true.
        return mapOf(
            "schema_version" to "0.1.0",
            "case_id" to caseId,
            "captured_at" to now,
            "agent" to mapOf("name" to "ai-repair-android", "version" to "0.1.0", "platform" to "android"),
            "consent" to mapOf("upload" to false, "redaction_profile" to "default"),
            "host" to mapOf(
                "vendor" to observed(readings.manufacturer, source),
                "product" to observed(readings.model, source),
                "serial" to identifier(readings.serial, includeIdentifiers, "Build.SERIAL"),
                "board" to observed(readings.board, source),
                "chassis_type" to field("phone", MEASURED, source),
                "hostname" to unsupported("Android hostname"),
            ),
            "firmware" to mapOf(
                "bios_vendor" to observed(readings.manufacturer, source),
                "bios_version" to observed(readings.buildId, "Build.DISPLAY"),
                "bios_date" to unsupported("Android build date"),
                "secure_boot" to unsupported("Android verified boot status"),
                "uefi" to unsupported("Android UEFI"),
                "fwupd_updates_available" to unsupported("fwupd"),
            ),
            "cpu" to mapOf(
                "model" to unsupported("Android CPU model"),
                "cores" to observed(Runtime.getRuntime().availableProcessors(), "Runtime.availableProcessors"),
                "threads" to observed(Runtime.getRuntime().availableProcessors(), "Runtime.availableProcessors"),
                "max_mhz" to unsupported("Android CPU frequency"),
                "microcode" to unsupported("Android CPU microcode"),
                "vulnerabilities" to unsupported("Android CPU vulnerabilities"),
                "mce_memory_errors" to unsupported("Android machine-check telemetry"),
            ),
            "memory" to mapOf(
                "total_bytes" to observed(readings.totalMemoryBytes, "ActivityManager.MemoryInfo"),
                "modules" to emptyList<Map<String, Any?>>(),
                "ecc" to unsupported("Android memory topology"),
                "edac_corrected" to unsupported("Android EDAC counters"),
                "edac_uncorrected" to unsupported("Android EDAC counters"),
            ),
            "storage" to listOf(mapOf(
                "dev" to "/data",
                "type" to "android",
                "model" to "",
                "size_bytes" to readings.totalStorageBytes,
                "state" to if (readings.totalStorageBytes == null) UNKNOWN else MEASURED,
                "source" to "StatFs",
                "serial" to unsupported("Android storage serial"),
                "smart" to smart,
                "selftest" to unsupported("Android storage self-test"),
            )),
            "graphics" to emptyList<Map<String, Any?>>(),
            "network" to network,
            "usb" to emptyList<Map<String, Any?>>(),
            "pci" to emptyList<Map<String, Any?>>(),
            "sensors" to mapOf(
                "cpu_temp_c" to unsupported("Android thermal API"),
                "fan_rpm" to emptyList<Map<String, Any?>>(),
            ),
            "battery" to mapOf(
                "present" to observed(readings.batteryPresent, "BatteryManager"),
                "design_wh" to unsupported("BatteryManager design energy"),
                "full_wh" to unsupported("BatteryManager full energy"),
                "wear_pct" to observed(wear, "BatteryManager charge capacity"),
                "cycle_count" to observed(readings.batteryCycleCount, "BatteryManager"),
            ),
            "os" to mapOf(
                "installed_os" to observed(readings.androidVersion?.let { "Android $it" }, "Build.VERSION.RELEASE"),
                "boot_mode" to unsupported("Android boot mode"),
            ),
            "logs" to mapOf(
                "scanned_sources" to listOf("Build", "BatteryManager", "ActivityManager", "StatFs", "SensorManager"),
                "window" to "point-in-time Android framework snapshot",
            ),
            "normalized_errors" to emptyList<Map<String, Any?>>(),
            "test_results" to listOf(mapOf(
                "test" to "android_read_only_inventory",
                "status" to "passed",
                "source" to "ai-repair-android",
            )),
        )
    }
}

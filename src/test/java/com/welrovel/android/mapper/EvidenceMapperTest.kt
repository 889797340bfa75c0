/*
 * Unit tests for EvidenceMapper.toEvidence, which turns an AndroidReadings into nested maps. Each
 * field carries a value, a state such as measured, redacted or unknown, a source, and sometimes a
 * reason. Each test starts from an all-null readings object and uses copy to set only the fields
 * it checks.
 */
package com.welrovel.android.mapper

import org.junit.Assert.assertEquals
import org.junit.Test

class EvidenceMapperTest {
    /**
     * The constructor takes nineteen positional readings. All nulls give a baseline where only the
     * fields a test sets carry values.
     */
    private val blank = AndroidReadings(
        null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null,
    )

    /**
     * Casts the result to section, then field, then attribute maps. The network section is a list,
     * so the network test calls toEvidence directly instead.
     */
    @Suppress("UNCHECKED_CAST")
    private fun evidence(readings: AndroidReadings, include: Boolean = false) =
        EvidenceMapper.toEvidence(readings, include) as Map<String, Map<String, Map<String, Any?>>>

    @Test
    fun mapsReadingsToAReportWithTheGivenTimeAndCase() {
        val evidence = EvidenceMapper.toEvidence(blank.copy(model = "Phone 7"), false, "2026-12-18T00:00:00Z", "case-1")

        assertEquals("2026-12-18T00:00:00Z", evidence["captured_at"])
        assertEquals("case-1", evidence["case_id"])
        assertEquals("Phone 7", (evidence["host"] as Map<*, Map<*, *>>)["product"]!!["value"])
    }

    @Test
    fun identifierIsExposedOnlyWhenIncludedAndPresent() {
        fun serial(value: String?, include: Boolean) = evidence(blank.copy(serial = value), include)["host"]!!["serial"]!!

        assertEquals(mapOf("value" to "SN-42", "state" to "measured", "source" to "Build.SERIAL"), serial("SN-42", true))
        assertEquals(
            mapOf("value" to null, "state" to "redacted", "source" to "Build.SERIAL", "reason" to "redacted_by_default"),
            serial("SN-42", false),
        )
        // A missing serial is unknown rather than redacted, even when inclusion is asked for.
        assertEquals(listOf("unknown", "value_not_available"), serial(null, true).let { listOf(it["state"], it["reason"]) })
    }

    @Test
    fun wearIsLostDesignCapacityClampedAtZeroAndUnknownWithoutBothReadings() {
        fun wear(design: Int?, full: Int?) =
            evidence(blank.copy(batteryDesignMah = design, batteryFullMah = full))["battery"]!!["wear_pct"]!!

        // (4000 − 3400) / 4000 × 100 = 15. In the next case, full 4200 exceeds design 4000, and
        // the resulting −5 is clamped.
        assertEquals(15.0, wear(4000, 3400)["value"] as Double, 1e-9)
        // Without a delta, assertEquals compares boxed values with Double.equals, so the clamp
        // must yield positive 0.0. A result of −0.0 would fail.
        assertEquals(0.0, wear(4000, 4200)["value"])
        // A zero design capacity gives unknown rather than a division by zero.
        assertEquals("unknown", wear(0, 3400)["state"])
        assertEquals("unknown", wear(4000, null)["state"])
    }

    @Test
    fun onlyNullIsUnknownSoZeroAndFalseAreMeasured() {
        val measured = evidence(blank.copy(batteryPresent = false, batteryCycleCount = 0))["battery"]!!
        val missing = evidence(blank)["battery"]!!

        assertEquals("measured", measured["present"]!!["state"])
        assertEquals("measured", measured["cycle_count"]!!["state"])
        assertEquals("unknown", missing["present"]!!["state"])
    }

    @Test
    fun networkListsOnlyInterfacesWhoseFlagIsTrue() {
        fun types(wifi: Boolean?, cellular: Boolean?) =
            (EvidenceMapper.toEvidence(blank.copy(wifiPresent = wifi, cellularPresent = cellular))["network"] as List<*>)
                .map { (it as Map<*, *>)["type"] }

        assertEquals(listOf("wifi", "cellular"), types(true, true))
        // A null flag counts as absent, and wifi is listed before cellular.
        assertEquals(listOf("cellular"), types(null, true))
        assertEquals(emptyList<Any>(), types(false, false))
    }
}

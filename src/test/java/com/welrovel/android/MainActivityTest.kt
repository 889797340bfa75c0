/*
 * Starts MainActivity through its lifecycle under Robolectric and parses the text of the first
 * view in the content frame as JSON. It then checks the host section: the vendor matches Build's
 * manufacturer, while the serial set on Build shows as redacted with a null value.
 */
package com.welrovel.android

import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun showsRedactedEvidenceOfTheDevice() {
        ShadowBuild.setManufacturer("Acme")
        ShadowBuild.setModel("Phone 7")
        ShadowBuild.setSerial("SN-42")

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The cast assumes the content frame's first child is a TextView holding the whole JSON
        // report.
        val screen = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        val host = JSONObject(screen.text.toString()).getJSONObject("host")

        assertEquals("Acme", host.getJSONObject("vendor").getString("value"))
        assertTrue(host.getJSONObject("serial").isNull("value"))
        assertEquals("redacted", host.getJSONObject("serial").getString("state"))
    }
}

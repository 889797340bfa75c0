/*
 * On creation, it collects readings, maps them to evidence and shows the result as JSON in a
 * single TextView.
 */
package com.welrovel.android

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.welrovel.android.mapper.EvidenceMapper
import org.json.JSONObject

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Collection and mapping run synchronously on the main thread before any view is shown.
        val evidence = EvidenceMapper.toEvidence(AndroidCollector(this).collect())
        setContentView(TextView(this).apply {
            // toString(2) indents nested JSON by two spaces per level.
            text = JSONObject(evidence).toString(2)
        })
    }
}

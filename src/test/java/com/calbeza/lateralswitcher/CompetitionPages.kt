package com.calbeza.lateralswitcher

import android.os.Looper
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.MessageParser
import org.robolectric.Shadows.shadowOf

/** Applies a page-data record of [topic] to the stem registry, as the pull and push processors do. */
internal fun submitPage(record: String, topic: String) {
    val parser = MessageParser("T")
    parser.submitUpdate(parser.parseMessage(record.toByteArray(), topic).single(), topic, topic, false) {}
    shadowOf(Looper.getMainLooper()).idle()
}

/** A fixture of a competition's page: its topic, page id, page data and label. */
internal fun fixture(id: Int, pageData: String = "#AC#B1#C1#D19#E$id#") =
    "Q1;ID=E$id;${ComponentRegistry.TOPIC}=E$id;${ComponentRegistry.pageId}=P$id;${ComponentRegistry.pageData}=$pageData;${ComponentRegistry.label}=Fixture $id;|"

/*
 * A layout node and stem observer that holds an optional MeetingDelegate.
 */
package com.calbeza.racingswitcher

import com.calbeza.gen6.ui.LayoutNode
import com.calbeza.gen6.ui.StemObserver

interface MeetingHost : LayoutNode, StemObserver {
    var delegate: MeetingDelegate?
}

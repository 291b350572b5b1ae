/*
 * Exception built from a fragment and an optional container; its message includes both, and a null
 * container appears as the text null.
 */
package fragment

import android.view.ViewGroup
import androidx.fragment.app.Fragment

class FragmentTagException(fragment: Fragment, val container: ViewGroup?) : FragmentException(
    fragment,
    "Attempting to use <fragment> tag to add fragment $fragment to " +
            "container $container"
)

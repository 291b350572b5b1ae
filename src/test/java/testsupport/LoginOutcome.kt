package testsupport

import app.member.LoginCallback
import app.member.MembersResponse

/** What the login controller reports to its delegate (the login form, in the program). */
class LoginOutcome : LoginCallback {
    var accepted: MembersResponse? = null
    var refused = false
    var refusal: MembersResponse? = null
    var loggedIn: ByteArray? = null
    var dismissed = false
    val finished get() = loggedIn != null || refused || dismissed

    override fun onDataReceived(result: ByteArray) { loggedIn = result }
    override fun onDismiss() { dismissed = true }
    override fun onResult(result: MembersResponse) { accepted = result }
    override fun onResponse(response: MembersResponse?) { refused = true; refusal = response }
}

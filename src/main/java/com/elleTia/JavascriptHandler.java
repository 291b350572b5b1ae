/*
 * Exposes methods to page JavaScript through the web view's JavaScript interface. Each method
 * forwards to the shared call manager, or to the wrapper view for launchGame. Parameters named
 * empty are accepted but ignored.
 */
package com.elleTia;

import android.webkit.JavascriptInterface;

public class JavascriptHandler {


private Bet365_MainWrapperView wrapperView;

public JavascriptHandler(Bet365_MainWrapperView w_View) {

    wrapperView = w_View;

}

@JavascriptInterface
public void acceptCall(String empty) {
    wrapperView.clickToCallManager.acceptCall();
}

@JavascriptInterface
public void disconnectTwilio(String empty) {
    wrapperView.clickToCallManager.disconnecting();
}

@JavascriptInterface
public void getspeakerstate(String js) {
    // js names the page callback that receives true or false.
    wrapperView.clickToCallManager.getSpeakerPhoneStatus(wrapperView, js);
}

@JavascriptInterface
public void initTwilio(String token, String empty) {
    wrapperView.clickToCallManager.updateToken(token);
}

@JavascriptInterface
public void launchGame(String url){
    wrapperView.launchGame(url);
}

@JavascriptInterface
public void rejectCall(String empty) {
    wrapperView.clickToCallManager.rejectCall();
}

@JavascriptInterface
public void sendDigits(String digits, String empty) {
    wrapperView.clickToCallManager.sendDigits(digits);
}

@JavascriptInterface
public void startOutboundCall(String phone, String empty) {
    wrapperView.clickToCallManager.startOutboundCall(phone);
}

@JavascriptInterface
public void togglespeaker() {
    // The wrapper view serves as the Context used to reach AudioManager.
    wrapperView.clickToCallManager.toggleSpeakerPhone(wrapperView);
}


}

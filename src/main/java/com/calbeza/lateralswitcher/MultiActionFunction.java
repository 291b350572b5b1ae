/*
 * One-argument callback that carries two captured objects and calls a static handler chosen by
 * kind. Each branch casts the target, the second object and the argument to different types: a
 * stem toggle with a topic and a Tap, phone link text with a Context and a String, the main module
 * with an onboarding screen and a topic, a reload manager with a timer and a component event, an
 * offer view with a String and a Tap, and, for any other kind, a short-URL error handler. The
 * handler's result is returned as is.
 */
package com.calbeza.lateralswitcher;

import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.ui.Tap;
import com.calbeza.loginmodule.LogoutModal;

import android.content.Context;

import events.ComponentEvent;

import kotlin.jvm.functions.Function1;

import timers.ReloadTimer;

public final class MultiActionFunction implements Function1 {
    public final int kind;
    public final Object second;
    public final Object target;

    /**
     * Parameters come as kind, then target, then second, unlike the sibling classes that take the
     * target first.
     */
    public MultiActionFunction(int kind, Object obj, Object second) {
        this.kind = kind;
        this.target = obj;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        Object second = this.second;
        Object target = this.target;
        switch (kind) {
            case 0:
                TopicStem topicStem = (TopicStem) second;
                Tap it = (Tap) obj;
                return StemToggleView.onToggleTap((StemToggleView) target, topicStem, it);
            case 1:
                Context context = (Context) second;
                String phoneText = (String) obj;
                return LogoutModal.PhoneLinkText.formatPhoneLink((LogoutModal.PhoneLinkText) target, context, phoneText);
            case 2:
                com.calbeza.openaccountmodule.OnboardingScreen onboardingScreen = (com.calbeza.openaccountmodule.OnboardingScreen) second;
                String topic = (String) obj;
                return com.calbeza.mainmodule.MainModule.handleTopicEvent((com.calbeza.mainmodule.MainModule) target, onboardingScreen, topic);
            case 3:
                ReloadTimer reloadTimer = (ReloadTimer) second;
                ComponentEvent event = (ComponentEvent) obj;
                return com.calbeza.mainmodule.reload.ReloadManager.onReloadTimeout((com.calbeza.mainmodule.reload.ReloadManager) target, reloadTimer, event);
            case 4:
                String str = (String) second;
                Tap tap = (Tap) obj;
                return com.calbeza.membersmenumodule.InPlayOfferView.openTermsThenHide((com.calbeza.membersmenumodule.InPlayOfferView) target, str, tap);
            default:
                // In this branch the target field holds a Function1 rather than a view.
                Function1 containsValue = (Function1) target;
                String error = (String) obj;
                // Argument order differs here: the captured second string goes first, the error
                // next, and the captured function last.
                return com.calbeza.sharemodule.BetShareManager.Companion.onShortUrlError((String) second, error, containsValue);
        }
    }
}

/*
 * One-argument callback that carries three extra objects and a view, whose roles depend on
 * classId. For 0, the invoke argument is a topic string, which goes to
 * WebTopicBridge.sendInitialTopic together with a TopicStem, a BridgedWebView, a WebTopicBridge
 * and a stored string. For any other id, the argument is ViewportMetrics, and
 * MainModule.layoutCardStacks receives three CardStacks and the view cast to MainModule.
 */
package com.calbeza.mainmodule;

import com.calbeza.cardstack.CardStack;
import com.calbeza.gen6.data.TopicStem;
import com.calbeza.gen6.ui.BridgedWebView;
import com.calbeza.gen6.ui.ComponentView;
import com.calbeza.gen6.ui.ViewportMetrics;

import kotlin.jvm.functions.Function1;

public final class MultiArgHandler implements Function1 {
    public final int classId;
    public final Object first;
    public final ComponentView view;
    public final Object second;
    public final Object third;

    public MultiArgHandler(Object first, ComponentView view, Object second, Object third, int classId) {
        this.classId = classId;
        this.first = first;
        this.view = view;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (classId) {
            case 0:
                {
                    // The stored string goes in before the incoming topic, and because both are
                    // String, swapping them would still compile.
                    String third = (String) this.third;
                    String topic = (String) obj;
                    return WebTopicBridge.sendInitialTopic((TopicStem) this.first, (BridgedWebView) this.view,
                            (WebTopicBridge) this.second, third, topic);
                }
            default:
                {
                    ViewportMetrics metrics = (ViewportMetrics) obj;
                    MainModule module = (MainModule) this.view;
                    CardStack second = (CardStack) this.second;
                    // The parameter order is first stack, module, second stack, third stack and
                    // then metrics.
                    return MainModule.layoutCardStacks((CardStack) this.first, module, second,
                            (CardStack) this.third, metrics);
                }
        }
    }
}

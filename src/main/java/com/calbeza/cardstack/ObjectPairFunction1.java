/*
 * Captures two untyped values and combines them with the invoke argument in one of three ways:
 * setting a card's offset within its stack from a float, handling a resolved address for a
 * location, or forwarding a tap on a lateral switcher item along with its data node. The index
 * decides how first, second and the argument are cast.
 */
package com.calbeza.cardstack;

import android.location.Address;
import android.location.Location;

import com.calbeza.gen6.data.DataNode;
import com.calbeza.gen6.ui.TapEvent;
import com.calbeza.geoservicesmodule.GeoAddressResolver;
import com.calbeza.lateralswitcher.LateralSwitcherItem;

import kotlin.jvm.functions.Function1;

public final class ObjectPairFunction1 implements Function1 {
    public final int index;
    public final Object first;
    public final Object second;

    public ObjectPairFunction1(int i, Object obj, Object obj2) {
        this.index = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.index) {
            case 0:
                {
                    // A null argument throws NullPointerException and a non-Float throws
                    // ClassCastException, both before the stack is touched.
                    float floatValue = (Float) p0;
                    CardStack stack = (CardStack) this.first;
                    return CardStack.setCardOffset((Card) this.second, floatValue, stack);
                }
            case 1:
                {
                    Address address = (Address) p0;
                    // first is the Location and second the resolver, which matches the order of
                    // the call.
                    return GeoAddressResolver.onAddressResolved((Location) this.first,
                            (GeoAddressResolver) this.second, address);
                }
            default:
                {
                    // Here second is the data node and first the item, and the call passes the
                    // item first.
                    DataNode node = (DataNode) this.second;
                    TapEvent event = (TapEvent) p0;
                    return LateralSwitcherItem.onTap((LateralSwitcherItem) this.first, node, event);
                }
        }
    }
}

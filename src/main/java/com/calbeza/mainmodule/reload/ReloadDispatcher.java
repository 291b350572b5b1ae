/*
 * Returns a fixed value or a result from a static getter, behind the no-argument Function0
 * interface. The branch depends only on classId, which is set once at construction.
 */
package com.calbeza.mainmodule.reload;

import com.calbeza.membersmenumodule.AlertsPopupView;
import com.calbeza.membersmenumodule.MembersMenuPanel;
import com.calbeza.membersmenumodule.MembersMenuView2;
import com.calbeza.openaccountmodule.OpenAccountCheckItem;
import com.calbeza.sitesearchmodule.SearchBarView;
import com.calbeza.sportsbook.locale.footermodule.FooterTextStyles;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ReloadDispatcher implements Function0 {

    public final int classId;

    public ReloadDispatcher(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke() {
        // Cases 0 and 4 touch a companion object and return Unit. Case 1 returns 1.0 boxed as a
        // Float. Cases 2, 3 and 5 return static getter results, and any other value, such as 6 or
        // -1, returns the footer text style.
        switch (this.classId) {
            case 0: {
                // The companion is read but never used; this branch returns Unit.
                ReloadManager.Companion companion = ReloadManager.Companion;
                return Unit.INSTANCE;
            }
            case 1: {
                MembersMenuView2.Companion companion = MembersMenuView2.Companion;
                return Float.valueOf(1.0f);
            }
            case 2:
                return AlertsPopupView.getStartAlpha();
            case 3:
                return MembersMenuPanel.MembersMenuHintView.formatFor$lambda$4();
            case 4: {
                OpenAccountCheckItem.Companion companion = OpenAccountCheckItem.Companion;
                return Unit.INSTANCE;
            }
            case 5:
                return SearchBarView.getDefaultTextStyle();
            default:
                return FooterTextStyles.smallNaturalStyle_delegate$lambda$0();
        }
    }
}

/*
 * Shows a switch row that turns balance display on or off for the current user. Construction
 * resolves one BalancePreferences object: the one cached in UserPreferences.additionalPrefs, else
 * one parsed from the JSON stored under the class's qualified name, else a new one. On first
 * attach the switch starts on if the preferences say so, and each tap flips both the switch and
 * the per-user setting, then reports the new value under "ShowBalance".
 */
package com.calbeza.membersmenumodule

import android.content.Context
import com.calbeza.applicationpreferences.BalancePreferences
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.util.JsonUtil
import com.calbeza.gen6.util.UserPreferences
import com.google.gson.reflect.TypeToken

class BalanceToggleView(context: Context): LabeledSwitchRow(context)
{
    private val preferences: BalancePreferences

    init
    {
        // Cached instance first, then the stored JSON, else a fresh instance
        val key = BalancePreferences::class.qualifiedName
        // A null qualified name gives a new instance that is neither read from storage nor cached.
        preferences = if (key == null)
        {
            BalancePreferences::class.constructors.first().call()
        }
        else
        {
            // The cache is checked first so that views built later reuse the same object and see
            // toggles already made.
            UserPreferences.additionalPrefs[key] as BalancePreferences? ?: run {
                val balancePrefs = UserPreferences.userPreferences?.getString(key, null)
                val loaded: BalancePreferences = if (balancePrefs != null)
                {
                    try
                    {
                        JsonUtil.fromStringWithType(balancePrefs, object: TypeToken<BalancePreferences>(){}.type)
                    }
                    catch (e: Exception)
                    {
                        // Stored JSON that fails to parse is replaced by a new instance, which is
                        // then cached like any other.
                        BalancePreferences::class.constructors.first().call()
                    }
                }
                else
                {
                    BalancePreferences::class.constructors.first().call()
                }
                // Whatever instance was loaded or created is cached under the same key, so storage
                // is read at most once per key.
                UserPreferences.additionalPrefs[key] = loaded
                loaded
            }
        }
    }

    override fun onFirstAttach()
    {
        super.onFirstAttach()
        if (preferences.isEnabledForCurrentUser())
            switchButton.snapToOn()
        // The branch is chosen from the preferences, not from the switch, so the stored setting
        // decides the next state.
        switchButton.tapHandler = {
            if (!preferences.isEnabledForCurrentUser())
            {
                switchButton.toggleOn()
                preferences.enableForUser(GlobalState.user.userId)
                reportToggle("ShowBalance", true)
            }
            else
            {
                switchButton.toggleOff()
                preferences.disableForUser(GlobalState.user.userId)
                reportToggle("ShowBalance", false)
            }
        }
    }
}

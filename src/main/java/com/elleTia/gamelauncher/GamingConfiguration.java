/*
 * Turns a gaming configuration JSON string into a version number and a comma-joined whitelist
 * string. The JSON comes either straight into fromJsonString or from the "gamingUrls" preference
 * through fromSharedPreferences. The whitelist uses the comma-separated form that
 * GameLauncherActivity splits into patterns.
 */
package com.elleTia.gamelauncher;

import android.content.Context;

import com.elleTia.sharedpreferences.PreferencesHelper;
import com.elleTia.utilities.Bet365Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamingConfiguration
{

    public static GamingConfiguration fromJsonString(String jsonString)
    {
        GamingConfiguration gamingConfiguration = new GamingConfiguration();
        try
        {
            JSONObject gamingConfigJson = new JSONObject(jsonString);
            // A missing version or views key throws JSONException, which empties the whitelist and
            // leaves version at 0 if it was not yet set.
            gamingConfiguration.version = Bet365Utilities.versionToLong(gamingConfigJson.getString("version"), "\\.", 4);

            JSONObject viewsJson = gamingConfigJson.getJSONObject("views");
            if (viewsJson.has("view2"))
            {
                // Entries of views.view2.int are joined with commas and no trailing one: ["a","b"]
                // gives "a,b". Without view2 the whitelist stays empty.
                JSONArray view2List = viewsJson.getJSONObject("view2").getJSONArray("int");
                for (int i = 0; i < view2List.length(); ++i)
                {
                    gamingConfiguration.view2WhiteList = gamingConfiguration.view2WhiteList + view2List.getString(i);
                    if (i < view2List.length() - 1)
                    {
                        gamingConfiguration.view2WhiteList = gamingConfiguration.view2WhiteList + ",";
                    }
                }
            }
        }
        catch (JSONException ex)
        {
            // A parse error part way through discards whatever was already appended.
            gamingConfiguration.view2WhiteList = "";
        }

        return  gamingConfiguration;
    }

    public static GamingConfiguration fromSharedPreferences(Context context)
    {
        // Null means nothing is stored, unlike a stored but unparsable value, which yields an
        // object with an empty whitelist.
        if(!PreferencesHelper.containsKey(context, "gamingUrls"))
        {
            return null;
        }
        String gamingConfigurationJson = PreferencesHelper.getStringPreference(context, "gamingUrls", "");

        return fromJsonString(gamingConfigurationJson);
    }

    private long version;
    private String view2WhiteList = "";

    public long getVersion()
    {
        return version;
    }

    public String getView2WhiteList()
    {
        return view2WhiteList;
    }
}

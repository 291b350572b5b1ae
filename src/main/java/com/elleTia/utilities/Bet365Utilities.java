/*
 * Stateless static helpers for formatting fractional odds strings as fractional, decimal or
 * American odds, reading a stream or asset into a string, classifying and opening URLs, left
 * padding, and packing version strings into a long. For odds, getFormattedOdds picks a format code
 * from the caller or the locale and dispatches to the private converters. The converters read a
 * "top/bottom" string and return "SP" for 0/0 or for a part that does not parse as a number.
 */
package com.elleTia.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class Bet365Utilities {
    /**
     * Ratios of at least 1 give "+" and the rounded ratio times 100, and smaller ones give "-" and
     * the rounded inverse times 100. For example, "2/1" gives "+200", "1/2" gives "-200", and
     * "0/0" is NaN and returns "SP".
     */
    private static String fractionalToAmerican(String _value) {
        String[] oddValues = _value.split("/");
        String odds = "SP";

        try {
            float top = Float.parseFloat(oddValues[0]);
            float bottom = Float.parseFloat(oddValues[1]);
            float value = top / bottom;
            if (Float.isNaN(value)) {
                return odds;
            }

            if (value > 0.999999) {
                odds = "+" + Math.round(value) * 100;
            } else {
                odds = "-" + Math.round(bottom / top) * 100;
            }
        } catch (NumberFormatException e) {
        }

        return odds;
    }

    /**
     * Adds 1 to the ratio and formats it to four places. Prices of 1.1 or more keep one decimal,
     * so "5/2" gives 3.5000 and then "3.5". Lower prices keep three, so "1/20" gives 1.0500 and
     * then "1.050".
     */
    private static String fractionalToDecimal(String _value) {
        String[] oddValues = _value.split("/");
        String odds = "SP";
        int decimalPlaces = 2;
        boolean hasLongPrice = false;

        try {
            float top = Float.parseFloat(oddValues[0]);
            float bottom = Float.parseFloat(oddValues[1]);
            float value = top / bottom;
            if (Float.isNaN(value)) {
                return odds;
            }

            // Locale.UK fixes the dot as the decimal separator, which the split and the indexOf
            // calls below rely on.
            odds = String.format(Locale.UK, "%.4f", (value + 1));
            value = Float.parseFloat(odds);
            String[] decimals = odds.split("\\.");

            if (value < 1.1 && decimals[1].length() > 2) {
                hasLongPrice = true;
                decimalPlaces = 3;
            }

            if (!hasLongPrice) {
                int dot = odds.indexOf(".");
                if (dot != -1) {
                    odds = odds.substring(0, dot + 2);
                }
            } else {
                int dot = odds.indexOf(".");
                if (dot != -1) {
                    // diff ends as the wanted places minus the places present. For "1.0500" that
                    // is 3 - 4 = -1, which trims one trailing digit.
                    int diff = (dot + 1);
                    diff = odds.length() - diff;
                    diff = decimalPlaces - diff;

                    if (diff > 0) {
                        for (int i = 0; i < diff; ++i) {
                            odds += "0";
                        }
                    } else if (diff < 0) {
                        odds = odds.substring(0, odds.length() + diff);
                    }
                } else {
                    odds += ".";
                    for (int i = 0; i < decimalPlaces; ++i) {
                        odds += "0";
                    }
                }
            }
        } catch (NumberFormatException e) {
            odds = "SP";
        }

        return odds;
    }

    /**
     * Reads the stream to its end in 2048-byte chunks, closes it, and decodes the bytes with the
     * named charset; a null stream returns null. An unknown charset name makes the String
     * constructor throw UnsupportedEncodingException, which is an IOException.
     */
    public static String encodedStringFromStream(InputStream is, String encodingName) throws IOException {
        String encodedString = null;

        if (is != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] byteBuffer = new byte[2048];
            int bytesRead;

            while ((bytesRead = is.read(byteBuffer)) != -1) {
                baos.write(byteBuffer, 0, bytesRead);
            }

            baos.flush();
            baos.close();
            is.close();

            byte[] result = baos.toByteArray();

            if (result != null) {
                encodedString = new String(result, encodingName);
            } else {
                encodedString = "";
            }
        }

        return encodedString;
    }

    /**
     * With no format given, en_US selects American, en_GB selects fractional, and any other locale
     * selects decimal. Codes "1", "2" and "3" choose fractional, decimal and American. Any other
     * code leaves NONE, which reaches the default branch and is converted as American. Fractional
     * odds pass through unchanged except "0/0", which becomes "SP".
     */
    public static String getFormattedOdds(String oddsFormat, String locale, String odds) {
        if (oddsFormat == null) {
            switch (locale) {
                case "en_US": {
                    oddsFormat = OddsFormats.AMERICAN.toString();
                    break;
                }
                case "en_GB": {
                    oddsFormat = OddsFormats.FRACTIONAL.toString();
                    break;
                }
                default: {
                    oddsFormat = OddsFormats.DECIMAL.toString();
                    break;
                }
            }
        }

        OddsFormats format = OddsFormats.NONE;

        switch (oddsFormat) {
            case "1": { // fractional
                format = OddsFormats.FRACTIONAL;
                break;
            }
            case "2": { // decimal
                format = OddsFormats.DECIMAL;
                break;
            }
            case "3": {
                format = OddsFormats.AMERICAN;
            }
        }

        switch (format) {
            case FRACTIONAL: {
                if (odds.equals("0/0")) {
                    odds = "SP";
                }
                break;
            }
            case DECIMAL: {
                odds = fractionalToDecimal(odds);
                break;
            }
            default: {
                odds = fractionalToAmerican(odds);
            }
        }

        return odds;
    }

    /*
     * Input is url string and returns only the "host" portion of the URL.
     */
    public static String getHostPortionOfUrl(String urlString) {
        // A URL that fails to parse returns the input string unchanged.
        String hostString = urlString;

        try {
            URL url = new URL(urlString);

            hostString = url.getHost();
        } catch (MalformedURLException e) {
        }

        return hostString;
    }

    /**
     * The comparison lowercases the input first, so "MAILTO:" also counts.
     */
    public static boolean isEmailUrl(String urlString) {
        String urlScheme = "mailto:";

        return urlString.toLowerCase(Locale.UK).startsWith(urlScheme);
    }

    public static boolean isPhoneUrl(String urlString) {
        String urlScheme = "tel:";

        return urlString.toLowerCase(Locale.UK).startsWith(urlScheme);
    }

    /**
     * Matches ".m3u8" anywhere in the string, including the query, not only at the end of the
     * path.
     */
    public static boolean isVideoUrl(String urlString) {
        String urlScheme = ".m3u8";

        return urlString.toLowerCase(Locale.UK).contains(urlScheme);
    }

    public static InputStream openAssetStream(Context context, String filename) throws IOException {
        return context.getAssets().open(filename);
    }

    public static void openBrowserWithUrl(Context context, String urlString) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(urlString));
        context.startActivity(i);
    }

    /**
     * Prepends the pad until the length reaches at least the target, so padLeft("7", "0", 3) gives
     * "007". A pad longer than one character can overshoot the target. A null input counts as
     * empty.
     */
    public static String padLeft(String textToPad, String pad, int length) {
        if (textToPad == null) {
            textToPad = "";
        }

        while (textToPad.length() < length) {
            textToPad = pad + textToPad;
        }

        return textToPad;
    }

    public static String padLongLeft(long numToPad, String pad, int length) {
        return padLeft(String.valueOf(numToPad), pad, length);
    }

    public static String readStringFromAsset(Context context, String filename) throws IOException {
        InputStream is = openAssetStream(context, filename);

        return encodedStringFromStream(is, "UTF-8");
    }

    /**
     * Each component takes 8 bits, with the first component highest. For example, "1.2.3" with
     * regex "\\." and count 3 gives 1<<16 | 2<<8 | 3 = 66051. A split count other than
     * componentCount, or a non-numeric component, returns -1.
     */
    public static long versionToLong(String version, String regex, int componentCount) {
        long value = -1;

        String[] versionComponents = version.split(regex);
        if (versionComponents.length == componentCount) {
            int shift = 8 * (componentCount - 1);

            value = 0;
            for (String component: versionComponents) {
                try {
                    int num = Integer.parseInt(component);

                    value |= (num << shift);

                    shift -= 8;
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }

        return value;
    }

    /**
     * The codes returned by toString are the strings getFormattedOdds switches on. NONE has no
     * code, so its toString returns null.
     */
    public enum OddsFormats {
        FRACTIONAL,
        DECIMAL,
        AMERICAN,
        NONE;

        @Override
        public final String toString() {
            String oddsValue = null;

            // Each break sits after its case's braces, so no case falls through into the next.
            switch (this) {
                case FRACTIONAL: {
                    oddsValue = "1";
                }

                break;
                case DECIMAL: {
                    oddsValue = "2";
                }

                break;
                case AMERICAN: {
                    oddsValue = "3";
                }
            }

            return oddsValue;
        }
    }
}

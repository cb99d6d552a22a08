package app.util;

import android.content.Context;

import app.signaling.PhoneNumberNormalizer;

/** Phone numbers as typed, made into international form. */
public final class CallUtils {
    private CallUtils() {
    }

    /**
     * Digits with a leading "+": typed "+..." stays, "00..." becomes "+...", anything else gets the
     * stored country dial code (pref country_dial_code), after a national trunk "0" is dropped.
     * Input without digits gives "".
     */
    public static String normalizeNumber(Context context, String typed) {
        String number = PhoneNumberNormalizer.normalize(typed);
        if (number.replace("+", "").isEmpty()) {
            return "";
        }
        if (number.startsWith("+")) {
            return number;
        }
        if (number.startsWith("00")) {
            return "+" + number.substring(2);
        }
        String dialCode = context.getSharedPreferences("dradavan_config", Context.MODE_PRIVATE).getString("country_dial_code", "");
        return dialCode + (number.startsWith("0") ? number.substring(1) : number);
    }
}

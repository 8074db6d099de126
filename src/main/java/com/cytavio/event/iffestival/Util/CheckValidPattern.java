/*
 * Static form-input checks built on Android's Patterns regexes.
 */
package com.cytavio.event.iffestival.Util;

import android.util.Patterns;

/**
 * Checks of typed text against the patterns the forms need.
 */
public class CheckValidPattern {

    /**
     * matches() requires the whole string to be an address, not just to contain one.
     */
    public static boolean emailValidate(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}

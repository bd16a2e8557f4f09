package com.onesignal.v3;

/**
 * Checked exception; the two-argument form keeps the underlying cause for stack traces.
 */
public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }

    public b_2(String message, Exception cause) {
        super(message, cause);
    }
}

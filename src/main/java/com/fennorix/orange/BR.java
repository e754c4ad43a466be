package com.fennorix.orange;

/**
 * Ids used in Observable change notifications; 0 means every field changed.
 */
public class BR {
    /**
     * The generic Observable field that will report that all fields have changed,
     * so all fields should be evaluated.
     */
    public static final int _all = 0;
}

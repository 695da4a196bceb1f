/*
 * Each binding's setVariable compares the id it gets with these constants and returns false for
 * one its layout lacks.
 */
package app.databinding;

/** Ids of the data-binding layouts' variables, as the data-binding processor numbers them. */
public class BR {
    public static final int _all = 0;
    public static final int clickListener = 1;
    public static final int controlListener = 2;
    public static final int isCurrent = 3;
    public static final int listener = 4;
    public static final int song = 5;
}

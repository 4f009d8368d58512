/*
 * Holds three fixed integer constants named for a card view and its dark and light variants.
 */
package android.support.v7.c;

public final class d {
    public static final int CardView = 2131296439;
    public static final int CardView_Dark = 2131296440;
    public static final int CardView_Light = 2131296441;
}

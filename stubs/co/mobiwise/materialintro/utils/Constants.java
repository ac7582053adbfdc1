// Stand-in for MaterialIntroView (co.mobiwise.materialintro), which no registry here serves.

package co.mobiwise.materialintro.utils;

public class Constants {
    // The dot's size in dp.
    public static final int DEFAULT_DOT_SIZE = 40;
}

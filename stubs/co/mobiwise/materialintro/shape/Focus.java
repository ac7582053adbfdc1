// Stand-in for MaterialIntroView (co.mobiwise.materialintro), which no registry here serves.

package co.mobiwise.materialintro.shape;

/**
 * How much of the target the highlight takes in.
 */
public enum Focus {
    MINIMUM, NORMAL, ALL
}

// Stand-in for MaterialIntroView (co.mobiwise.materialintro), which no registry here serves.

package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    LEFT, CENTER, RIGHT
}

// Stand-in for MaterialIntroView (co.mobiwise.materialintro), which no registry here serves.

package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {
    /**
     * Called with the usage id when the user taps the overlay.
     */
    void onUserClicked(String materialIntroViewId);
}

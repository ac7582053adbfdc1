// Stand-in for MaterialIntroView (co.mobiwise.materialintro), which no registry here serves.

package co.mobiwise.materialintro;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

/**
 * This stub's overlay reads only the dot flag; the delay, fade and focus settings go unused.
 */
public class MaterialIntroConfiguration {
    boolean dotViewEnabled;
    FocusGravity focusGravity = FocusGravity.CENTER;
    Focus focusType = Focus.NORMAL;
    long delayMillis;
    boolean fadeAnimationEnabled;

    public void setDotViewEnabled(boolean dotViewEnabled) { this.dotViewEnabled = dotViewEnabled; }

    public void setFocusGravity(FocusGravity focusGravity) { this.focusGravity = focusGravity; }

    public void setFocusType(Focus focusType) { this.focusType = focusType; }

    public void setDelayMillis(long delayMillis) { this.delayMillis = delayMillis; }

    public void setFadeAnimationEnabled(boolean fadeAnimationEnabled) { this.fadeAnimationEnabled = fadeAnimationEnabled; }

    public boolean isDotViewEnabled() { return dotViewEnabled; }

    public long getDelayMillis() { return delayMillis; }
}

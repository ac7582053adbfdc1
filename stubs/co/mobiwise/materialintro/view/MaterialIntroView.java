// Stand-in for MaterialIntroView (co.mobiwise.materialintro), which no registry here serves.
// show() lays a dimmed overlay over the activity with the info text beside the target and a dot on
// it; a tap calls the listener with the usage id (and clicks the target with performClick) and
// dismisses the overlay. The views carry the ids info_layout, textview_info and dotView of the
// app's resources.

package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.MaterialIntroConfiguration;
import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.utils.Constants;
import co.mobiwise.materialintro.utils.Utils;

public class MaterialIntroView extends RelativeLayout {
    private final Activity activity;
    private MaterialIntroConfiguration configuration = new MaterialIntroConfiguration();
    private MaterialIntroListener listener;
    private boolean performClick;
    private String usageId;
    private CharSequence infoText;
    private View target;

    private MaterialIntroView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0xB0000000);
        setClickable(true);
        setOnClickListener(v -> {
            dismiss();
            if (performClick && target != null) target.performClick();
            if (listener != null) listener.onUserClicked(usageId);
        });
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private void build() {
        int[] location = new int[2];
        target.getLocationInWindow(location);
        int targetBottom = location[1] + target.getHeight();
        boolean below = targetBottom < activity.getWindow().getDecorView().getHeight() / 2 || target.getHeight() == 0;

        LinearLayout infoLayout = new LinearLayout(activity);
        infoLayout.setId(id("info_layout"));
        infoLayout.setPadding(40, 40, 40, 40);
        TextView textView = new TextView(activity);
        textView.setId(id("textview_info"));
        textView.setText(infoText);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(18);
        infoLayout.addView(textView);
        LayoutParams infoParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (below) infoParams.topMargin = targetBottom;
        else infoParams.addRule(ALIGN_PARENT_BOTTOM);
        if (!below) infoParams.bottomMargin = activity.getWindow().getDecorView().getHeight() - location[1];
        addView(infoLayout, infoParams);

        if (configuration.isDotViewEnabled()) {
            ImageView dotView = new ImageView(activity);
            dotView.setId(id("dotView"));
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xCCFFFFFF);
            dotView.setImageDrawable(dot);
            int size = Utils.dpToPx(Constants.DEFAULT_DOT_SIZE);
            LayoutParams dotParams = new LayoutParams(size, size);
            dotParams.leftMargin = location[0] + target.getWidth() / 2 - size / 2;
            dotParams.topMargin = location[1] + target.getHeight() / 2 - size / 2;
            addView(dotView, dotParams);
        }
        setGravity(Gravity.TOP);
    }

    public void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    public static class Builder {
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            view = new MaterialIntroView(activity);
        }

        public Builder setConfiguration(MaterialIntroConfiguration configuration) {
            view.configuration = configuration;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        /**
         * The argument is ignored and no icon is drawn, unlike the library, which shows an info
         * icon beside the text when this is enabled.
         */
        public Builder enableIcon(boolean enableIcon) { return this; }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        /**
         * The argument is ignored and nothing outlines the target; the library draws its focus as
         * a circle or a rectangle.
         */
        public Builder setShape(ShapeType shapeType) { return this; }

        /**
         * The argument is ignored, so the overlay shows on every call; the library shows an
         * idempotent intro only once per usage id.
         */
        public Builder setIdempotent(boolean idempotent) { return this; }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            view.infoText = infoText;
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        /**
         * Adds the overlay to the activity's window and returns it.
         */
        public MaterialIntroView show() {
            view.build();
            ((ViewGroup) view.activity.getWindow().getDecorView()).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}

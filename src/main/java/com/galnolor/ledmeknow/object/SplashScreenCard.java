/*
 * A status card for the splash setup screen. It inflates splashscreen_card into itself, takes its
 * title and details text from XML attributes, and shows a status icon beside an expandable details
 * panel. Callers drive it through setValid, setAODMode, setHelp or setPrivacy, which pick the icon
 * and open or close the panel by pressing the expand button in code, so the arrow rotation and the
 * panel animation stay in step. A tap on the card body goes to the AnkerCallback given to
 * setAnkerCallback. The ignore button stores the AOD ignore flag and asks the activity to validate
 * the setup again. The card must be created with a MainActivity context.
 */
package com.galnolor.ledmeknow.object;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.fragment.SplashScreenFragment;
import com.galnolor.ledmeknow.util.AnimationHelper;

import java.util.Objects;

public class SplashScreenCard extends CardView implements View.OnClickListener {
    private String ignore;
    private String ignoredAlready;
    private Drawable drawX;
    private Drawable drawCheck;
    private Drawable drawWarning;
    private Drawable youtube;
    private Drawable questionMark;
    /**
     * Null until setAnkerCallback is called, and card taps are dropped while it is null.
     */
    private Constants.AnkerCallback ankerCallback;
    private MainActivity mainActivity;
    private Constants constants;

    private final TextView title;
    private final ImageView statusImageView;
    private final ImageView expandButton;
    private final RelativeLayout details;
    private final TextView aodExtraTextView;
    private final Button ignoreButton;

    /**
     * Constructor in case of coming from MainActivity
     *
     * @param context the context
     * @param attrs the attributeset with the resources
     */
    public SplashScreenCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get the MainActivity
        if (context instanceof  MainActivity) {
            this.mainActivity = (MainActivity) context;
        } else {
            throw new IllegalArgumentException("Context in SplashScreenCard is not MainActivity");
        }

        this.constants = mainActivity.getConstants();

        // The field keeps this Constants.instance(context) result, and every later lookup in the
        // card uses it.
        constants = Constants.instance(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this card (attachToRoot true) makes the findViewById calls below search the
        // inflated children.
        Objects.requireNonNull(inflater).inflate(R.layout.splashscreen_card, this, true);

        setBackgroundColor(Color.TRANSPARENT);

        ignore = constants.getResourceString(R.string.ignore);
        ignoredAlready = constants.getResourceString(R.string.ignore_already);

        drawX = constants.getDrawable(R.drawable.ic_x_circle_red_24dp, null);
        drawCheck = constants.getDrawable(R.drawable.ic_check_circle_green_24dp, null);
        drawWarning = constants.getDrawable(R.drawable.ic_warning_yellow_24dp, null);
        youtube = constants.getDrawable(R.drawable.yt_icon_rgb, null);
        questionMark = constants.getDrawable(R.drawable.ic_help_blue_24dp, null);

        CardView c = findViewById(R.id.theCard);
        // Taps are caught on the inner card from the layout, not on this outer view, and then
        // handled in onClick.
        c.setOnClickListener(this);

        title = findViewById(R.id.title);
        statusImageView = findViewById(R.id.accessibilityPermissionsStatus);

        expandButton = findViewById(R.id.expandButton);
        details = findViewById(R.id.details);
        aodExtraTextView = findViewById(R.id.aodExtraTextView);
        ignoreButton = findViewById(R.id.ignoreButton);

        // Stores the ignore flag that SCHEDULE mode in setAODMode reads to show the check icon and
        // disable this button, then asks the activity to validate the setup again.
        ignoreButton.setOnClickListener(view -> {
            constants.updateBoolean(constants.AOD_IGNORE, true, context);
            mainActivity.validateSetup(true);
        });

        expandButton.setOnClickListener(view -> {

            // Only VISIBLE counts as expanded, so details that are GONE or INVISIBLE are expanded
            // by the next press.
            boolean isExpanded = details.getVisibility() == View.VISIBLE;

            if (isExpanded) {

                // Collapsing turns the arrow to -180 degrees over 200 ms while the panel animates
                // closed, and expanding turns it back to 0.
                expandButton.animate()
                        .setDuration(200)
                        .rotation(-180)
                        .start();

                AnimationHelper.collapse(details);

            } else {

                expandButton.animate()
                        .setDuration(200)
                        .rotation(0)
                        .start();

                AnimationHelper.expand(details);

            }
        });

        // Attrs.xml
        TextView detailsTextView = findViewById(R.id.detailsTextView);
        // Reads the cardTitle and cardDetails attributes. A missing attribute gives null, which
        // setText shows as empty text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SplashScreenCard, 0, 0);
        try {
            title.setText(a.getString(R.styleable.SplashScreenCard_cardTitle));
            detailsTextView.setText(a.getString(R.styleable.SplashScreenCard_cardDetails));

        } finally {
            // Recycled in finally, so the TypedArray is released even if a setText call throws.
            a.recycle();
        }
    }

    /**
     * Setter for the AnkerCallback.
     *
     * @param callback the callback to set
     */
    public void setAnkerCallback(Constants.AnkerCallback callback){
        ankerCallback = callback;
    }

    /**
     * Method which swaps between the valid and invalid images
     *
     * @param valid boolean whether the current SplashScreenCard is valid
     */
    public void setValid(boolean valid) {
        statusImageView.setImageDrawable(valid ? drawCheck : drawX);

        // Invalid cards open their details and valid cards close them. The expand button toggles,
        // so it is pressed only when the panel is in the wrong state. For example, valid=false
        // with details GONE presses it once and the panel expands.
        if ((!valid && details.getVisibility() == View.GONE) || (valid && details.getVisibility() == View.VISIBLE)) {
            expandButton.callOnClick();
        }
    }

    /**
     * Hides the extra text and the ignore button first, then sets the icon and panel for the mode:
     * ALWAYS is valid, SCHEDULE shows a warning unless ignored, and TAP and any other mode are
     * invalid. A null mode throws NullPointerException at the switch.
     */
    public void setAODMode(SplashScreenFragment.AOD_MODE aodMode) {
        aodExtraTextView.setVisibility(GONE);
        ignoreButton.setVisibility(GONE);

        switch (aodMode) {
            case ALWAYS:
                setValid(true);
                break;

            // The default branch catches every mode without its own case, and placing it before
            // the later cases does not change which branch matches.
            default:
                setValid(false);
                break;

            case SCHEDULE:
                aodExtraTextView.setText(constants.getResourceString(R.string.aod_schedule));
                aodExtraTextView.setVisibility(View.VISIBLE);
                ignoreButton.setVisibility(View.VISIBLE);
                // Reads the flag the ignore button stores, which is false until the user presses
                // it.
                boolean ignored = constants.getPrefBoolean(constants.AOD_IGNORE, false);

                // Same toggle rule as setValid. A schedule that is not yet ignored opens the
                // details so the note and ignore button are seen, and an ignored one closes them.
                if ((!ignored && details.getVisibility() == View.GONE) || (ignored && details.getVisibility() == View.VISIBLE)) {
                    expandButton.callOnClick();
                }

                statusImageView.setImageDrawable(ignored ? drawCheck : drawWarning);
                // Once ignored, the button is disabled and relabelled, so the flag can only be set
                // from this card, never cleared.
                ignoreButton.setEnabled(!ignored);
                ignoreButton.setText(ignored ? ignoredAlready : ignore);
                break;

            case TAP:
                // setValid runs first and may toggle the panel open, and the tap note is then made
                // visible inside it.
                setValid(false);
                aodExtraTextView.setVisibility(View.VISIBLE);
                aodExtraTextView.setText(constants.getResourceString(R.string.aod_tap));
                break;
        }
    }

    /**
     * Shows the video icon and hides the expand arrow, so the user can no longer toggle the
     * details panel. The title's padding is also removed.
     */
    public void setHelp() {
        statusImageView.setImageDrawable(youtube);
        expandButton.setVisibility(View.GONE);
        title.setPadding(0, 0, 0, 0);
    }

    /**
     * Same as setHelp, but with the question-mark icon.
     */
    public void setPrivacy() {
        statusImageView.setImageDrawable(questionMark);
        expandButton.setVisibility(View.GONE);
        title.setPadding(0, 0, 0, 0);
    }


    @Override
    public void onClick(View view) {
        // Does nothing until setAnkerCallback has supplied a callback.
        if (ankerCallback != null) ankerCallback.performAction();
    }
}

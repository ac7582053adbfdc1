/*
 * Runs a step-by-step guided tour over MainActivity, highlighting one view per step with a
 * MaterialIntroView. Progress is stored in preferences, so the tour resumes at the stored step.
 * start() creates an instance only while TUTORIAL_RUNNING is false, and the constructor sets that
 * flag to true. displayNext shows steps 0 to 12 by building an intro view whose dismiss listener
 * usually advances and shows the next step. Some steps receive their target later through a
 * callback from the activity. Step 13 marks the tour finished: the snackbar's skip action and the
 * step-12 end button both store it and tear down the overlays. The snackbar is static and tagged,
 * so only one is shown across instances.
 */
package com.galnolor.ledmeknow.object;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.MaterialIntroConfiguration;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.utils.Utils;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.util.ThemeHelper;
import com.google.android.material.snackbar.Snackbar;

public class Tutorial {

    /**
     * Shared by every instance, so any end or skip handler can dismiss the one snackbar on screen.
     */
    private static Snackbar snackbar;

    private final MainActivity mainActivity;
    private final Constants constants;
    /**
     * Current step: 0 to 12 while touring, 13 when finished. It mirrors TUTORIAL_STEP_NUMBER,
     * which is written on each advance.
     */
    private int stepNumber;

    private MaterialIntroView materialIntroView;
    private MaterialIntroConfiguration materialIntroConfiguration;
    private MaterialIntroView.Builder materialIntroViewBuilder;
    private RelativeLayout endTutorialLayout;
    /**
     * The view the next intro highlights. It is reset to null for each step and filled either
     * directly or by a delayed callback.
     */
    private View target;

    public static void start(MainActivity mainActivity) {
        // The running flag keeps two tours from being created at once.
        if (!mainActivity.getConstants().getPrefBoolean(mainActivity.getConstants().TUTORIAL_RUNNING, false)) {
            new Tutorial(mainActivity);
        }
    }

    private Tutorial(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.constants = mainActivity.getConstants();
        // Set first, so any start() call made while this tour is active is ignored.
        constants.updateBoolean(constants.TUTORIAL_RUNNING, true, mainActivity);

        // Resumes from the stored step, which starts at 0 when nothing is stored.
        stepNumber = constants.getPrefInt(constants.TUTORIAL_STEP_NUMBER, 0);

        // At step 13 the constructor only sets the running flag, so later start() calls create
        // nothing until that flag is cleared.
        if (stepNumber != 13) {
            // At step 12, an end-tutorial button is built inside a rounded container and added to
            // the window's decor view, where the step-12 intro targets it.
            if (stepNumber == 12) {
                Button endTutorialButton = new Button(mainActivity);
                endTutorialButton.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                endTutorialButton.setText(constants.getResourceString(R.string.end_tutorial));
                endTutorialButton.setTag("endTutorialButton");
                endTutorialButton.setBackground(constants.getDrawable(R.drawable.button, null));
                endTutorialButton.setTextColor(ThemeHelper.getThemeColor(constants.getResources(), ThemeHelper.ColorType.PRIMARY));
                endTutorialButton.setPadding(30, 0, 30, 0);
                endTutorialButton.setOnClickListener(view -> {
                    // Ends the tour. It clears the running flag, sets SHOW_TUTORIAL false (which
                    // also stops showSnackbar from showing again), stores step 13 so future
                    // instances do nothing, removes the intro and this layout, dismisses the
                    // snackbar, and has the activity validate the setup.
                    constants.updateBoolean(constants.TUTORIAL_RUNNING, false, mainActivity);
                    mainActivity.hideStartTutorial(view);
                    constants.updateBoolean(constants.SHOW_TUTORIAL, false, mainActivity);
                    constants.updateInteger(constants.TUTORIAL_STEP_NUMBER, 13, mainActivity);
                    destroyTutorialView();
                    try{
                        // Errors while detaching the layout are swallowed, so the rest of the
                        // teardown still runs.
                        if (endTutorialLayout.getParent() != null) {
                            ((ViewGroup) endTutorialLayout.getParent()).removeView(endTutorialLayout);
                        }
                    } catch (Exception ignored) {}
                    if (snackbar != null) snackbar.dismiss();
                    mainActivity.validateSetup(false);
                });

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                if (stepNumber != 12) {
                    params.gravity = Gravity.BOTTOM | Gravity.END;
                    params.bottomMargin = (int) (0.065 * constants.getPrefInt(constants.SCREEN_HEIGHT, 1600));
                } else {
                    params.gravity = Gravity.CENTER;
                }

                GradientDrawable backgroundShape = new GradientDrawable();
                backgroundShape.setShape(GradientDrawable.RECTANGLE);
                backgroundShape.setCornerRadius(25.0f);
                backgroundShape.setColor(stepNumber == 12 ? Color.TRANSPARENT : Color.parseColor("#20000000"));

                endTutorialLayout = new RelativeLayout(mainActivity);
                endTutorialLayout.setTag("endTutorialLayout");
                endTutorialLayout.setLayoutParams(params);
                endTutorialLayout.setBackground(backgroundShape);
                endTutorialLayout.setPadding(30, 30, 30, 30);
                endTutorialLayout.addView(endTutorialButton);

                ViewGroup rootView = (ViewGroup) mainActivity.getWindow().getDecorView();
                rootView.addView(endTutorialLayout);
            }
            // Any intro overlay left by an earlier instance is removed before this instance builds
            // its first intro, so two overlays never stack.
            showSnackbar();
            mainActivity.closeDrawers();
            destroyTutorialView();

            startTutorial();
        }
    }

    /**
     * Dismisses this instance's intro view. It then finds any intro overlay still in the activity
     * through its info_layout, which also covers overlays made by an earlier instance.
     */
    private void destroyTutorialView() {
        if (materialIntroView!= null) materialIntroView.dismiss();

        View viewInfoLayout = mainActivity.findViewById(R.id.info_layout);
        if (viewInfoLayout != null) {
            ViewGroup introView = (ViewGroup) viewInfoLayout.getParent();
            // The info layout's parent is the overlay itself, and that overlay is detached from
            // its own parent.
            ViewGroup introViewParent = (ViewGroup) introView.getParent();
            introViewParent.removeView(introView);
        }
    }

    private void showSnackbar() {
        // The tag check stops repeated calls, one per displayed step, from stacking snackbars. A
        // tour with SHOW_TUTORIAL false gets no snackbar.
        if (mainActivity.getWindow().getDecorView().findViewWithTag("skipTutorialSnackbar") == null) {
            if (constants.getPrefBoolean(constants.SHOW_TUTORIAL, true)) {
                snackbar = Snackbar.make(mainActivity.getWindow().getDecorView(), constants.getResourceString(R.string.follow_tutorial), Snackbar.LENGTH_INDEFINITE)
                    .setAction(constants.getResourceString(R.string.skip_tutorial), view -> {
                        // Same teardown as the end button: running flag off, step 13 stored,
                        // overlays removed, snackbar dismissed, setup validated.
                        constants.updateBoolean(constants.TUTORIAL_RUNNING, false, mainActivity);
                        mainActivity.hideStartTutorial(view);
                        constants.updateBoolean(constants.SHOW_TUTORIAL, false, mainActivity);
                        constants.updateInteger(constants.TUTORIAL_STEP_NUMBER, 13, mainActivity);
                        destroyTutorialView();
                        try{
                            // The snackbar can outlive the instance that made it, so the end
                            // layout is looked up where any instance put it.
                            View endLayout = mainActivity.getWindow().getDecorView().findViewWithTag("endTutorialLayout");
                            if (endLayout.getParent() != null) {
                                ((ViewGroup) endLayout.getParent()).removeView(endLayout);
                            }
                        } catch (Exception ignored) {}
                        if (snackbar != null) snackbar.dismiss();
                        mainActivity.validateSetup(false);
                    });

                Resources resources = mainActivity.getResources();
                // Looks up the platform's navigation bar height dimen by name, and uses 0 when the
                // resource is absent.
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                int navigationBarSize = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbar.getView().getLayoutParams();
                // With gravity TOP, the top margin grows by the stored screen height minus twice
                // the navigation bar height. For example, a height of 2000 and a 48 px bar add
                // 1904 px, which puts the snackbar near the bottom edge.
                params.setMargins(
                        params.leftMargin,
                        params.topMargin + constants.getPrefInt(constants.SCREEN_HEIGHT, 0) - (2 * navigationBarSize),
                        params.rightMargin,
                        params.bottomMargin
                );
                params.gravity = Gravity.TOP;
                snackbar.getView().setLayoutParams(params);

                // This tag is what the check at the top of this method looks for.
                snackbar.getView().setTag("skipTutorialSnackbar");
                snackbar.show();
            }
        }
    }

    private void startTutorial() {

        // One configuration is shared by every step's builder: dots on, centred minimum focus, no
        // delay and fade animation.
        materialIntroConfiguration = new MaterialIntroConfiguration();
        materialIntroConfiguration.setDotViewEnabled(true);
        materialIntroConfiguration.setFocusGravity(FocusGravity.CENTER);
        materialIntroConfiguration.setFocusType(Focus.MINIMUM);
        materialIntroConfiguration.setDelayMillis(0);
        materialIntroConfiguration.setFadeAnimationEnabled(true);

        // false shows the stored step without advancing, so a resumed tour repeats the step it
        // stopped on.
        displayNext(false);
    }

    /**
     * With goneForward true, the step is incremented and stored before it is shown. The builder's
     * default listener calls this with true when the intro is dismissed, which chains the steps.
     * Steps 1 and 2 add an action after advancing, steps 3, 8 and 11 replace the chaining, and
     * steps 4, 9, 10 and 11 turn off performClick.
     */
    private void displayNext(boolean goneForward) {
        if (goneForward) {

            stepNumber++;
            constants.updateInteger(constants.TUTORIAL_STEP_NUMBER, stepNumber, mainActivity);
        }

        // Called on every step, but it only creates a snackbar if none is tagged on screen.
        showSnackbar();

        materialIntroViewBuilder = new MaterialIntroView.Builder(mainActivity)
                .setConfiguration(materialIntroConfiguration)
                .setListener(materialIntroView -> displayNext(true))
                .enableIcon(false)
                .performClick(true)
                .setShape(ShapeType.RECTANGLE)
                .setIdempotent(false)
                .setUsageId("tutorial");

        // Cleared so the previous step's view is never reused. showIntroView shows nothing while
        // this is null.
        target = null;

        switch (stepNumber) {
            case 0:
                materialIntroViewBuilder.setInfoText(constants.getResourceString(R.string.tutorial_step_1));
                break;

            case 1:
                materialIntroViewBuilder.setInfoText(constants.getResourceString(R.string.tutorial_step_2));
                materialIntroViewBuilder.setListener(materialIntroView -> {
                    displayNext(true);
                    // displayNext runs first, so the next intro is already built when the first
                    // tutorial video link is opened.
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.VIDEO_TUTORIAL_ARRAY[0])));
                });
                break;

            case 2:
                materialIntroViewBuilder.setInfoText(constants.getResourceString(R.string.tutorial_step_3));
                materialIntroViewBuilder.setListener(materialIntroView -> {
                    displayNext(true);
                    // Advances first, then opens the privacy screen through the activity's button
                    // handler, passing no view.
                    mainActivity.privacyButtonClick(null);
                });
                break;

            case 3:
                materialIntroViewBuilder.setInfoText(constants.getResourceString(R.string.tutorial_step_4));
                // This listener does not advance the step itself. It triggers the unmet card's
                // callback; with none unmet, the setup check moves the tutorial on.
                materialIntroViewBuilder.setListener(materialIntroView -> {
                    View v = mainActivity.getSplashInvalidView();
                    if (v != null) {
                        ((SplashScreenCard) v).onClick(v);
                    } else {
                        mainActivity.validateSetup(false);
                    }
                });
                break;

            case 4:
                materialIntroViewBuilder.setInfoText(constants.getResourceString(R.string.tutorial_step_5));
                materialIntroViewBuilder.performClick(false);
                break;

            case 5:
                materialIntroViewBuilder.setInfoText(constants.getResourceString(R.string.tutorial_step_6));
                break;

            case 6:
                materialIntroViewBuilder.setInfoText(constants.getResourceString(R.string.tutorial_step_7));
                break;

            case 7:
                materialIntroViewBuilder.setInfoText(constants.getResourceString(R.string.tutorial_step_8));
                break;

            case 8:
                materialIntroViewBuilder.setInfoText(constants.getResourceString(R.string.tutorial_step_9));
                materialIntroViewBuilder.setListener(materialIntroView -> {
                    // Stores step 9 without calling displayNext, so dismissing this intro builds
                    // no next one. The tour continues at 9 the next time a Tutorial is started.
                    stepNumber++;
                    constants.updateInteger(constants.TUTORIAL_STEP_NUMBER, stepNumber, mainActivity);
                });
                break;

            case 9:
                materialIntroViewBuilder.setInfoText(constants.getResourceString(R.string.tutorial_step_10));
                materialIntroViewBuilder.performClick(false);
                break;

            case 10:
                materialIntroViewBuilder.setInfoText(constants.getResourceString(R.string.tutorial_step_11));
                materialIntroViewBuilder.performClick(false);
                break;

            case 11:
                materialIntroViewBuilder.setInfoText(constants.getResourceString(R.string.tutorial_step_12));
                materialIntroViewBuilder.performClick(false);
                materialIntroViewBuilder.setListener(materialIntroView -> {
                    // Stores step 12, clears the running flag and calls start(). That creates a
                    // new instance, whose constructor builds the end-tutorial button before
                    // showing step 12.
                    stepNumber++;
                    constants.updateInteger(constants.TUTORIAL_STEP_NUMBER, stepNumber, mainActivity);
                    constants.updateBoolean(constants.TUTORIAL_RUNNING, false, mainActivity);
                    start(mainActivity);
                });
                break;

            case 12:
                materialIntroViewBuilder.setInfoText(constants.getResourceString(R.string.tutorial_step_13));
                // endTutorialLayout exists here because step 12 is only reached through the
                // constructor: step 11's listener restarts the tour instead of advancing in place.
                target = endTutorialLayout.findViewWithTag("endTutorialButton");
                break;
        }

        // Step 4 may get its view at once or later through the callback. Steps 8 to 10 get it only
        // through the callback, step 12 already has its target, and every other step asks the
        // activity synchronously.
        if (stepNumber == 4) {
            Constants.SetDelayedViewCallback callback = view -> {
                // Views delivered later are shown without the 50 ms deferral.
                target = view;
                showIntroView(false);
            };

            target = mainActivity.getViewForTutorial(stepNumber, callback);
            // The intro is shown here only when the activity returned a view; otherwise the
            // callback is the only way this step appears.
            if (target != null) {
                showIntroView();
            }
        } else if (stepNumber > 7 && stepNumber < 11) {
            Constants.SetDelayedViewCallback callback = view -> {
                target = view;
                showIntroView(false);
            };

            mainActivity.getViewForTutorial(stepNumber, callback);
        } else if (stepNumber == 12) {
            showIntroView();
        } else {
            target = mainActivity.getViewForTutorial(stepNumber, null);
            showIntroView();
        }
    }

    private void showIntroView() {
        showIntroView(true);
    }

    private void showIntroView(boolean tryToScroll) {
        // The intro library's preference file is cleared before every show, so the single usage id
        // "tutorial", reused by every step, does not stop a later step from appearing.
        mainActivity.getSharedPreferences("material_intro_preferences", Context.MODE_PRIVATE).edit().clear().apply();

        // Checked again at show time, so a tour ended or skipped during the deferral, or before a
        // delayed callback arrives, shows nothing.
        if (constants.getPrefBoolean(constants.TUTORIAL_RUNNING, false)) {
            if (tryToScroll) {
                // Defers the show by 50 ms through a Handler on the current thread's looper, then
                // retries without deferring.
                new Handler().postDelayed(() ->  {
                    showIntroView(false);
                }, 50);
            } else  if (target != null) {
                materialIntroViewBuilder.setTarget(target);
                materialIntroView = materialIntroViewBuilder.show();

                // Obtain the view tree observer
                ViewTreeObserver vto = materialIntroView.getViewTreeObserver();

                // Wait for the intro view to be laid out
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // Only run once
                        materialIntroView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Post so the adjustments run after the current layout pass
                        new Handler().postDelayed((() -> {

                            // find the layout, and then find the textview by id in that layout
                            View viewInfoLayout = materialIntroView.findViewById(R.id.info_layout);
                            TextView tv = viewInfoLayout.findViewById(R.id.textview_info);
                            tv.setGravity(Gravity.CENTER);

                            // Location of the target
                            int[] location = new int[2];
                            target.getLocationOnScreen(location);

                            int x = location[0];
                            int y = location[1];

                            // Move the dot to the location of the target
                            ImageView dotView = materialIntroView.findViewById(R.id.dotView);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            // The dot keeps the library's default size, converted from dp to
                            // pixels.
                            layoutParams.height = Utils.dpToPx(co.mobiwise.materialintro.utils.Constants.DEFAULT_DOT_SIZE);
                            layoutParams.width = Utils.dpToPx(co.mobiwise.materialintro.utils.Constants.DEFAULT_DOT_SIZE);
                            // Centres the dot horizontally on the target and vertically on its top
                            // edge, using screen coordinates as margins. For example, a target at
                            // (100, 400) that is 200 px wide, with a 40 px dot, gives a left
                            // margin of 180 and a top margin of 380.
                            layoutParams.setMargins(x + target.getWidth() / 2 - (layoutParams.width / 2), y - (layoutParams.height / 2), 0,0);
                            dotView.setLayoutParams(layoutParams);
                            dotView.postInvalidate();
                        }), 0);
                    }
                });
            }
        }
    }
}

/*
 * Supplies the rows of a RecyclerView that lists LED shapes as radio buttons with a preview image,
 * for the LED shape preference dialog. The constructor copies the given shapes. When the constants
 * report animations off or reduced, it also inserts a text-only notice row ahead of the fade
 * shape. onBindViewHolder fills each recycled row, enables selection for the basic shapes or with
 * the premium donation, and hands image work to setupImage, which tints, rotates, sizes and, for
 * animated vectors, loops the preview. A click stores the shape id in selectedShapeId and forwards
 * it to the dialog, and getSelectedShapeId reads it back.
 */
package com.galnolor.ledmeknow.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.activity.MainActivity;
import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.object.Shape;
import com.galnolor.ledmeknow.preference.LEDShapePreferenceDialog;

import java.util.ArrayList;
import java.util.List;

public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.RowHolder> {
    private final LEDShapePreferenceDialog ledShapePreferenceDialog;
    private final List<Shape> shapeList = new ArrayList<>();
    private final MainActivity mainActivity;
    /**
     * Tint for the previews; zero means no colour was given, and setupImage then falls back to
     * red.
     */
    private final int color;
    /**
     * Starts as the constructor's value and is replaced whenever a selectable row is clicked.
     */
    private String selectedShapeId;
    /**
     * Applied to animated vector previews before they start.
     */
    private Resources.Theme theme;

    public ShapeAdapter(LEDShapePreferenceDialog ledShapePreferenceDialog, MainActivity mainActivity, String selectedShapeId, int color, Resources.Theme theme, List<Shape> shapeList) {
        this.ledShapePreferenceDialog = ledShapePreferenceDialog;
        this.mainActivity = mainActivity;
        this.selectedShapeId = selectedShapeId;
        this.color = color;
        this.theme = theme;
        this.shapeList.addAll(shapeList); // copies list

        // Null means neither state applies, so no notice row is added; true picks the
        // animations-off text, false the reduced text.
        Boolean fadeOff = getConstants().isAnimsOff();
        if (fadeOff != null) {
            // Searches the caller's list, since the parameter shadows the field. If no fade shape
            // exists, the search yields null and indexOf(null) gives -1 unless the list holds a
            // null entry.
            int fadeIndex = shapeList.indexOf(shapeList.stream()
                    .filter(shape -> shape.getShapeId().equals(getConstants()
                            .getResourceString(R.string.constant_shape_id_fade)))
                    .findFirst().orElse(null));
            // The notice goes in only when fade sits at index 2 or later. For example, fade at
            // index 4 puts the notice at 4 and pushes fade to 5 in the copied list, while fade at
            // 0 or 1 gets no notice.
            if (fadeIndex > 1) {
                String message = fadeOff ? getConstants()
                        .getResourceString(R.string.anims_off) : getConstants().getResourceString(R.string.anims_reduced);
                // Inserts into the field's own list, so the caller's list is not changed;
                // onBindViewHolder shows a shape with a null id as this text-only row.
                this.shapeList.add(fadeIndex, new Shape(-1, message, null));
            }
        }
    }

    private Constants getConstants() {
        return mainActivity.getConstants();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(mainActivity).inflate(R.layout.anim_alert_radio, parent, false));
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, final int position) {
        // The position is read from the holder, not from the position argument.
        final int adapterPosition = holder.getAdapterPosition();
        final Shape shape = shapeList.get(adapterPosition);
        if (shape != null) {
            // A null id marks the notice row, so only its text is shown.
            if (shape.getShapeId() == null) {
                holder.animsOffText.setText(shape.getShapeName());
                holder.shapeView.setVisibility(View.GONE);
                holder.radioButton.setVisibility(View.GONE);
            } else {
                // Recycled holders may still carry the text, visibility, image and listeners of
                // another row, so each is reset before binding.
                holder.animsOffText.setText(null);
                holder.shapeView.setVisibility(View.VISIBLE);
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.shapeView.setBackground(null);
                holder.shapeView.setImageBitmap(null);
                holder.shapeView.setImageDrawable(null);

                // Starts disabled with no click handlers, and only a selectable shape gets them
                // back below, so a locked row reused from a selectable one cannot be picked.
                holder.radioButton.setEnabled(false);
                holder.radioButton.getRootView().setOnClickListener(null);
                holder.radioButton.setText(shape.getShapeName());
                // The checked state comes from selectedShapeId as it stands when the row is bound.
                holder.radioButton.setChecked(shape.getShapeId().equals(selectedShapeId));
                boolean hasPremiumSimpleDonation = getConstants().getDonateHelper().hasPremiumSimple();
                String shapeId = shape.getShapeId();
                // Basic shapes (circle, rectangle, dots) are always selectable; the others need premium.
                if (shapeId.equals(getConstants().getResourceString(R.string.constant_shape_id_circle)) ||
                        shapeId.equals(getConstants().getResourceString(R.string.constant_shape_id_rectangle)) ||
                        shapeId.equals(getConstants().getResourceString(R.string.constant_shape_id_dots)) ||
                        hasPremiumSimpleDonation) {
                    holder.radioButton.setEnabled(true);
                    // Shared by the button and the root view, so a click on either selects the
                    // shape.
                    View.OnClickListener onClickListener = (v) -> {
                        selectedShapeId = shape.getShapeId();
                        ledShapePreferenceDialog.setShape(selectedShapeId);
                    };
                    holder.radioButton.setOnClickListener(onClickListener);
                    holder.radioButton.getRootView().setOnClickListener(onClickListener);
                }
                setupImage(shape, holder);
            }
        }
    }

    @Override
    public int getItemCount() {
        return shapeList.size();
    }

    public String getSelectedShapeId() {
        return selectedShapeId;
    }

    /**
     * Loads the preview drawable and styles it; it is called only for rows that have a shape id.
     */
    private void setupImage(Shape shape, RowHolder holder) {
        Drawable shapeDrawable = null;
        // A resource of -1 or less means no image, so the row keeps the image cleared during
        // binding and the method returns early.
        if (shape.getShapeResource() > -1) {
            shapeDrawable = getConstants().getDrawable(shape.getShapeResource(), null);
        }
        if (shapeDrawable == null) {
            Log.d("ShapeAdapter", "Failed to get image drawable");
            return;
        }
        final String shapeId = shape.getShapeId();

        holder.shapeView.setImageDrawable(shapeDrawable);
        // The icon shape fills the view and is cropped; every other shape fits inside it.
        holder.shapeView.setScaleType(shapeId.equals(getConstants().getResourceString(R.string.constant_shape_id_icon)) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        // A non-zero colour tints the image, with cyan used if setting it throws; zero gives red.
        if (color != 0) {
            try {
                holder.shapeView.setColorFilter(color);
            } catch (Exception e) {
                holder.shapeView.setColorFilter(Color.CYAN);
            }
        } else {
            holder.shapeView.setColorFilter(Color.RED);
        }

        if (shapeId.equals(getConstants().getResourceString(R.string.constant_shape_id_split_circle))) {
            // The split circle is shown turned 45 degrees anticlockwise; setting 0 otherwise
            // undoes that rotation on reused views.
            holder.shapeView.setRotation(-45);
        } else {
            holder.shapeView.setRotation(0);
        }

        // The width depends on the measured height, which exists only after layout, so it is set
        // just before the next draw.
        holder.shapeView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so it runs once per bind rather than on every draw.
                holder.shapeView.getViewTreeObserver().removeOnPreDrawListener(this);

                if (shapeId.equals(getConstants().getResourceString(R.string.constant_shape_id_dots))) {
                    holder.shapeView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // Make ImageView as wide as its height, or three times as wide for line shapes
                    int height = holder.shapeView.getMeasuredHeight();
                    // For example, a height of 40 px gives 120 px for ids containing "line" and 40
                    // px for the others.
                    int width = shapeId.contains("line") ? 3 * height : height;
                    holder.shapeView.getLayoutParams().width = width;
                }
                holder.shapeView.requestLayout();
                return true; // Allows drawing
            }
        });

        // The animation a recycled row showed before stops looping.
        Drawable previousDrawable = holder.shapeView.getDrawable();
        if (previousDrawable instanceof AnimatedVectorDrawable) {
            ((AnimatedVectorDrawable) previousDrawable).clearAnimationCallbacks();
            ((AnimatedVectorDrawable) previousDrawable).stop();
        }
        if (shapeDrawable instanceof AnimatedVectorDrawable) {
            final AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) shapeDrawable;
            // The theme is applied so theme attributes in the vector resolve before it plays.
            animatedVectorDrawable.applyTheme(theme);
            animatedVectorDrawable.invalidateSelf();
            holder.shapeView.invalidate();
            holder.shapeView.setImageDrawable(animatedVectorDrawable);
            // Each time the animation ends it is reset and started again, so it keeps looping
            // until its callbacks are cleared and it is stopped.
            animatedVectorDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                public void onAnimationEnd(Drawable drawable) {
                    super.onAnimationEnd(drawable);
                    animatedVectorDrawable.reset();
                    animatedVectorDrawable.start();
                }
            });
            animatedVectorDrawable.start();
        } else {
            holder.shapeView.setImageDrawable(shapeDrawable);
        }
    }

    /**
     * Holds the preview, radio button and notice text of one row, looked up once when the row is
     * created.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView shapeView;
        final RadioButton radioButton;
        final TextView animsOffText;

        RowHolder(final View itemView) {
            super(itemView);
            shapeView = itemView.findViewById(R.id.shapeView);
            radioButton = itemView.findViewById(R.id.radioButton);
            animsOffText = itemView.findViewById(R.id.animsOffText);
        }
    }
}

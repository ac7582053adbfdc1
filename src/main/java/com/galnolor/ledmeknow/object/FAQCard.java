/*
 * An expandable card for one question-and-answer entry. The title and details text come from the
 * cardTitle and cardDetails XML attributes. Tapping the title row shows or hides the details while
 * rotating an arrow.
 */
package com.galnolor.ledmeknow.object;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.util.AnimationHelper;

public class FAQCard extends CardView implements View.OnClickListener {

    private final RelativeLayout details;

    private final ImageView expandButton;

    public FAQCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //noinspection ConstantConditions
        inflater.inflate(R.layout.faq_card, this, true);
        // Clears the card's background colour so the inflated layout's own styling shows through.
        setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.titleLayout).setOnClickListener(this);
        details = findViewById(R.id.details);
        TextView title = findViewById(R.id.title);
        expandButton = findViewById(R.id.expandButton);
        TextView detailsTextView = findViewById(R.id.detailsTextView);

        // The TypedArray is recycled in finally, so it is released even if setting the text
        // throws. A missing attribute gives null text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FAQCard, 0, 0);
        try {
            title.setText(a.getString(R.styleable.FAQCard_cardTitle));
            detailsTextView.setText(a.getString(R.styleable.FAQCard_cardDetails));
        } finally {
            a.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        // Visible details collapse with the arrow turned to -180 degrees; hidden ones expand with
        // it turned back to 0. Both rotations take 200 ms.
        boolean isExpanded = details.getVisibility() == View.VISIBLE;
        if (isExpanded) {
            expandButton.animate().setDuration(200).rotation(-180).start();
            AnimationHelper.collapse(details);
        } else {
            expandButton.animate().setDuration(200).rotation(0).start();
            AnimationHelper.expand(details);
        }
    }
}

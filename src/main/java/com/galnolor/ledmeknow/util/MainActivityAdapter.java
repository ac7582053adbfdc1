/*
 * Shows a list of collapsible section cards, each with a title and an optional details layout
 * inflated into the card. A click on a title flips the section's visible flag and animates the
 * card open or closed. toggleVisibility keeps the details, divider, arrow and activated state in
 * step with that flag.
 */
package com.galnolor.ledmeknow.util;

import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnolor.ledmeknow.R;
import com.galnolor.ledmeknow.object.SectionObject;

import java.util.ArrayList;

public class MainActivityAdapter extends RecyclerView.Adapter<MainActivityAdapter.RowHolder> {

    private ArrayList<SectionObject> propertyList;
    /**
     * Scene root for the expand and collapse transition, so the other cards animate as one card
     * changes height.
     */
    private RecyclerView propertyRecycler;

    public MainActivityAdapter(ArrayList<SectionObject> propertyList, RecyclerView propertyRecycler) {
        this.propertyList = propertyList;
        this.propertyRecycler = propertyRecycler;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_card, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RowHolder holder, final int position) {
        final int pos = holder.getAdapterPosition();
        final SectionObject propertyObject = propertyList.get(pos);
        // Restores the section's stored expanded state whenever the row is bound.
        toggleVisibility(holder, propertyObject.isVisible());
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Begins the transition before any view changes, so the visibility and rotation
                // changes below are animated in the next layout pass.
                TransitionManager.beginDelayedTransition(propertyRecycler, new AutoTransition());
                boolean visibility = !propertyObject.isVisible();
                propertyObject.setVisible(visibility);
                toggleVisibility(holder, visibility);
            }
        });

        holder.title.setText(propertyObject.getTitle());

        // The stub is inflated at most once per holder, because it is set to null right after. A
        // resource ID of 0 leaves it uninflated. The new view starts hidden and is handed to the
        // section object.
        if(holder.detailsViewStub != null) {
            int resourceID = propertyObject.getDetailsViewResourceID();
            if(resourceID != 0) {
                holder.detailsViewStub.setLayoutResource(resourceID);
                holder.detailsView = holder.detailsViewStub.inflate();
                holder.detailsViewStub = null;
                holder.detailsView.setVisibility(View.GONE);
                propertyObject.setInflatedView(holder.detailsView);
            }
        }
    }

    @Override
    public int getItemCount() { return propertyList.size(); }

    /**
     * Each section inflates a details layout of its own, so a holder is reused only for its section.
     */
    @Override
    public int getItemViewType(int position) { return position; }

    /**
     * Expanded shows the details and divider and turns the arrow to 180 degrees; collapsed hides
     * both and turns it back to 0. setActivated lets state-based drawables on the card follow the
     * state.
     */
    private void toggleVisibility(RowHolder holder, boolean visible) {
        holder.itemView.setActivated(visible);
        if(holder.detailsView != null) {
            holder.detailsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        holder.divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        holder.expandButton.animate().rotation(visible ? 180F : 0F).start();
    }

    /**
     * detailsViewStub becomes null once it is inflated. detailsView stays null until then, and
     * stays null for a section with no details layout.
     */
    class RowHolder extends RecyclerView.ViewHolder {
        RelativeLayout titleLayout;
        TextView title;
        View divider;
        ImageView expandButton;
        ViewStub detailsViewStub;
        View detailsView = null;

        RowHolder(View view) {
            super(view);
            this.titleLayout = view.findViewById(R.id.titleLayout);
            this.title = view.findViewById(R.id.title);
            this.divider = view.findViewById(R.id.divider);
            this.detailsViewStub = view.findViewById(R.id.detailsViewStub);
            this.expandButton = view.findViewById(R.id.expandButton);
        }
    }
}

/*
 * Base RecyclerView holder that keeps the home widget's event callback and registers itself as its
 * item view's click listener, leaving onClick to subclasses.
 */
package caltavio.android.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import caltavio.android.new_app.NewHome.fragment.NewHomeFragment;

public abstract class GenericViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    NewHomeFragment.WidgetEvent widgetEvent;

    public GenericViewHolder(View itemView, NewHomeFragment.WidgetEvent widgetEvent) {
        super(itemView);
        this.widgetEvent = widgetEvent;
        itemView.setOnClickListener(this);
    }
}

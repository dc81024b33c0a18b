/*
 * Wraps one panel's root view for the strip's adapter and exposes it again as a final itemView
 * field.
 */
package buttonpanel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the view of one panel.
 */
public final class PanelViewHolder extends RecyclerView.ViewHolder {
    public final View itemView;

    public PanelViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }
}

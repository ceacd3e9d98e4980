/*
 * Shows a list of AppInfo entries as grid cells with an icon, a label and an optional disclaimer,
 * and passes the tapped entry to one ItemCallback. The list is held by reference, so a caller that
 * changes it must notify the adapter. The click handler reads the list at tap time, not at bind
 * time.
 */
package us.garnera.gamebooster.ram.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import us.garnera.gamebooster.ram.AppClass;
import us.garnera.gamebooster.ram.R;
import us.garnera.gamebooster.ram.c.ItemCallback;
import us.garnera.gamebooster.ram.classes.AppInfo;

public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; its size is the item count.
     */
    private List<AppInfo> apps;
    /**
     * Must be set before any cell is tapped, since each cell's click handler calls it directly.
     */
    private ItemCallback clickListener;

    public AppGridAdapter(List<AppInfo> apps) {
        this.apps = apps;
    }

    public void setClickListener(ItemCallback clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public AppGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_app, parent, false);

        return new AppGridAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppGridAdapter.ViewHolder holder, int position) {
        // The disclaimer shows only for entries whose icon key is non-null, while the icon bitmap
        // is decoded from getIcon() on every bind.
        boolean showDisclaimer = apps.get(position).getIconKey() != null;
        holder.icon.setImageBitmap(AppClass.decodeBitmap(apps.get(position).getIcon()));
        holder.title.setText(apps.get(position).getLabel());
        holder.disclaimer.setVisibility(showDisclaimer ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView disclaimer;

        public ViewHolder(final View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.grid_icon);
            title = itemView.findViewById(R.id.grid_item_title);
            disclaimer = itemView.findViewById(R.id.ad_disclaimer);

            // The position is looked up when the cell is tapped, so the callback gets the entry
            // now at that place even if items moved after binding.
            itemView.setOnClickListener(v -> clickListener.accept(apps.get(getAdapterPosition())));
        }
    }
}

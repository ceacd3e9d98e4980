/*
 * Lists saved apps as rows with an icon, a name, a run button and a remove button, plus one extra
 * row at the end that is bound hidden. Button taps go to an OnInnerViewClick listener with the
 * holder's current adapter position, so the listener must be set before any tap. The apps list is
 * held by reference and indexed directly by those positions.
 */
package us.garnera.gamebooster.ram.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdLoader;

import java.util.List;

import us.garnera.gamebooster.ram.AppClass;
import us.garnera.gamebooster.ram.R;
import us.garnera.gamebooster.ram.classes.AppInfo;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    /**
     * Receives the row button taps; positions index into the apps list, and this adapter always
     * passes false for isAd.
     */
    public interface OnInnerViewClick{
        void onRunClick(int adapterPosition, boolean isAd);
        void onRemoveClick(int adapterPosition);
    }

    private List<AppInfo> apps;
    private OnInnerViewClick listener;
    private Activity activity;
    private AdLoader helper;

    public AppListAdapter(Activity activity, List<AppInfo> apps) {
        this.apps = apps;
        this.activity = activity;
        helper = new AdLoader();
    }

    public void setListener(OnInnerViewClick listener){
        this.listener = listener;
    }

    @Override
    public AppListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(activity).inflate(R.layout.list_item_app_v7, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The extra row at index apps.size() has no entry, so it is hidden and binding stops here,
        // which keeps apps.get within range. With 3 apps, positions 0 to 2 bind normally and
        // position 3 is hidden.
        if (position == apps.size()) {
            holder.rootLayout.setVisibility(View.GONE);
            return;
        }

        // Visibility is set back because a recycled holder may have been hidden earlier as the
        // extra row.
        holder.rootLayout.setVisibility(View.VISIBLE);

        // mutate() gives this row's button its own drawable state, so a state change on one row's
        // background does not carry over to other rows built from the same resource.
        Drawable img = activity.getResources().getDrawable(R.drawable.btn_item_run_game);
        holder.runButton.setBackgroundDrawable(img.mutate());
        holder.icon.setImageBitmap(AppClass.decodeBitmap(apps.get(position).getIcon()));
        holder.name.setText(apps.get(position).getLabel());
        // Both handlers read getAdapterPosition at tap time rather than capturing position, so
        // they follow moves made after binding.
        holder.runButton.setOnClickListener(view -> listener.onRunClick(holder.getAdapterPosition(), false));
        holder.removeButton.setOnClickListener(view -> listener.onRemoveClick(holder.getAdapterPosition()));
    }

    @Override
    public long getItemId(int position) {
        // The id is the package name's hash, so an app keeps the same id when rows around it
        // shift.
        return apps.get(position).getPackageName().hashCode();
    }

    @Override
    public int getItemCount() {
        return apps.size() + 1; // the last position is a hidden extra row
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout rootLayout;
        private ImageView icon;
        private TextView name;
        private AppCompatImageButton runButton;
        private AppCompatImageButton removeButton;

        public ViewHolder(final View view) {
            super(view);

            rootLayout = view.findViewById(R.id.root_listivew_item);
            icon = view.findViewById(R.id.app_item_icon);
            name = view.findViewById(R.id.item_app_name_txt);
            runButton = view.findViewById(R.id.item_btn_run_app);
            removeButton = view.findViewById(R.id.btn_remove_item);
        }
    }
}

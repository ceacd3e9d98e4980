/*
 * Dialog that shows installed apps, or system apps while the checkbox is ticked, in a four-column
 * grid, and passes the tapped AppInfo to the selection listener before closing. setAppCategory
 * must be called before the view is created. Without it the dialog shows an error, sets the
 * ml_regular and ml_system prefs to null and closes at once. Both lists come from the same
 * AppInstallLists object, read again on each checkbox change.
 */
package us.garnera.gamebooster.ram.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import us.garnera.gamebooster.ram.R;
import us.garnera.gamebooster.ram.adapters.AppGridAdapter;
import us.garnera.gamebooster.ram.c.ItemCallback;
import us.garnera.gamebooster.ram.classes.AppInfo;
import us.garnera.gamebooster.ram.model.AppInstallLists;
import us.garnera.gamebooster.ram.util.AppUtil;

public class SelectAppFragment extends DialogFragment {

    private AppGridAdapter appAdapter;
    /**
     * Source of both app lists; null here means the dialog cannot show anything.
     */
    private AppInstallLists appCategory;
    private ItemCallback selectionListener;

    public void setAppCategory(AppInstallLists appCategory) {
        this.appCategory = appCategory;
    }

    public void setSelectionListener(ItemCallback selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_select_app, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The early return stops setup, so no adapter or listeners are created for a dialog that
        // is being dismissed.
        if (appCategory == null) {
            Toast.makeText(view.getContext(), getString(R.string.app_list_error), Toast.LENGTH_LONG).show();
            AppUtil.prefs.edit().putString("ml_regular", null).apply();
            AppUtil.prefs.edit().putString("ml_system", null).apply();
            dismiss();
            return;
        }

        // A copy is made, so clearing and refilling it on checkbox changes leaves appCategory's
        // own lists untouched.
        List<AppInfo> items = new ArrayList<AppInfo>(appCategory.getInstalledApps());
        appAdapter = new AppGridAdapter(items);
        CheckBox systemAppsBox = view.findViewById(R.id.checkBox1);
        RecyclerView grid = view.findViewById(R.id.grid_apps);
        grid.setLayoutManager(new GridLayoutManager(view.getContext(), 4));
        grid.setAdapter(appAdapter);

        appAdapter.setClickListener(result -> {
            AppUtil.log("item clicked: " + result.getLabel());
            // selectionListener must be set before any cell is clicked. It runs before dismiss().
            selectionListener.accept(result);
            dismiss();
        });

        systemAppsBox.setOnCheckedChangeListener((compoundButton, b) -> {
            items.clear();
            // Checked shows system apps, unchecked shows installed apps. The list is refilled in
            // place because the adapter keeps a reference to it.
            items.addAll(b ? appCategory.getSystemApps() : appCategory.getInstalledApps());
            // notifyDataSetChanged redraws every cell, since the whole content was replaced.
            appAdapter.notifyDataSetChanged();
        });

    }
}

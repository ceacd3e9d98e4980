/*
 * Screen with a four-column app grid, a non-cancelable loading dialog and a system-apps checkbox.
 * onCreate builds the views and the dialog, then calls showLoading once, so the dialog appears as
 * soon as the screen opens; toggling the checkbox updates showAllApps and calls showLoading again.
 * Back presses are ignored.
 */
package us.garnera.gamebooster.ram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdLoader;

import java.util.ArrayList;
import java.util.List;

import us.garnera.gamebooster.ram.adapters.AppGridAdapter;
import us.garnera.gamebooster.ram.classes.AppInfo;

public class SelectAppActivity extends Activity {

    private Activity activityRef;
    private RecyclerView appGridView;
    private AppGridAdapter appAdapter;

    private List<AppInfo> appList = new ArrayList<>();

    private ProgressDialog progressDialog;

    private boolean showAllApps = true;

    // ads
    private AdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);

        activityRef = this;
        setContentView( R.layout.activity_select_app);

        adLoader = new AdLoader();

        appGridView = findViewById( R.id.grid_apps);
        appGridView.setLayoutManager( new GridLayoutManager( activityRef, 4));
        appGridView.setAdapter( appAdapter);

        progressDialog = new ProgressDialog( activityRef);
        String progressMessage = getString( R.string.pd_loading);
        progressDialog.setMessage( progressMessage);
        progressDialog.setIndeterminate( true);
        // With cancel disabled the dialog can't be dismissed by Back or a tap outside it.
        progressDialog.setCancelable( false);

        // region checkbox setup

        CheckBox systemAppsBox = findViewById( R.id.checkBox1);
        systemAppsBox.setOnCheckedChangeListener((button, checked) -> {
            // A checked box sets showAllApps to false; an unchecked box sets it to true.
            showAllApps = !checked;
            showLoading( showAllApps);
        });
        showLoading( showAllApps);

        // endregion
    }

    private void showLoading(boolean showAll) {
        // Returns without effect while the dialog is missing or already visible, so repeated
        // toggles never stack a second show.
        if ( progressDialog == null || progressDialog.isShowing() ) {
            return;
        }
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // don't allow to bypass
        // this activity
    }
}

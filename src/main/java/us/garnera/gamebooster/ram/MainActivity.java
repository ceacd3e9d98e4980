/*
 * Runs the main screen of a memory booster: a free-RAM gauge, a list of user-chosen apps shown
 * through a native-ad wrapping adapter, a navigation drawer, and toggles for auto-boost and
 * notification boost. Saved apps are loaded into appList, and that same list is handed to the
 * adapter, copied into AutoBoostService.watchList by refreshAppList, and indexed when an app is
 * launched. Both boost toggles follow one order: an optional explanatory dialog, then a check of
 * an unlock flag in SharedPreferences, then either the credit-spending unlock dialog or a command
 * sent to AutoBoostService. Memory work goes through MemoryBooster, with the progress overlay
 * shown before the call and hidden in its listener. The drawer gains social and contact submenus
 * once server data is fetched and cached in AppUtil.serverData.
 */
package us.garnera.gamebooster.ram;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.bribetra.sdk.BribeTra;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import app.ads.AdLoader;

import premium.PremiumStatus;

import java.util.List;

import us.garnera.gamebooster.ram.adapters.AppListAdapter;
import us.garnera.gamebooster.ram.classes.AppInfo;
import us.garnera.gamebooster.ram.classes.AppListLoader;
import us.garnera.gamebooster.ram.classes.Logger;
import us.garnera.gamebooster.ram.classes.MemoryBooster;
import us.garnera.gamebooster.ram.classes.MyLinearLayoutManager;
import us.garnera.gamebooster.ram.fragments.SelectAppFragment;
import us.garnera.gamebooster.ram.model.ContactDetail;
import us.garnera.gamebooster.ram.model.ServerResponse;
import us.garnera.gamebooster.ram.model.SocialNetwork;
import us.garnera.gamebooster.ram.network.ServerDataRequest;
import us.garnera.gamebooster.ram.services.AutoBoostService;
import us.garnera.gamebooster.ram.services.ExternalToast;
import us.garnera.gamebooster.ram.util.AppUtil;

public class MainActivity extends AppCompatActivity
{
    /**
     * Alias of this, set first in onCreate; the lambdas use it wherever a Context or Activity is
     * needed.
     */
    Activity context;

    private ProgressBar progressBar;
    private TextView freeMemValue;

    /**
     * The same list instance is given to AppListAdapter, so appending to it and then calling
     * notifyDataSetChanged on appListAdapter is enough to update the screen.
     */
    List<AppInfo> appList;

    AppListAdapter appListAdapter;
    /**
     * This wrapper, not appListAdapter, is the adapter set on the RecyclerView; it is released in
     * onDestroy.
     */
    com.bribetra.sdk.recycler.NativeAdRecyclerAdapter nativeAdAdapter;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle drawerToggle;

    private SharedPreferences.Editor prefsEditor;
    private FrameLayout progressLayout;
    private View hintView;
    private AdLoader adLoader;

    /**
     * Guards populateNavMenu so the social and contact submenus are added at most once per
     * activity instance.
     */
    private boolean navMenuBuilt = false;

    @Override
    public void onBackPressed()
    {
        // Back closes an open drawer first; only with the drawer closed does it fall through to
        // the normal back behaviour.
        if (drawerLayout.isDrawerOpen(android.view.Gravity.START))
        {
            drawerLayout.closeDrawers();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the hamburger indicator is redrawn for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();

        // Home-as-up uses the menu icon, so a tap reaches onOptionsItemSelected as
        // android.R.id.home, and that case opens the drawer.
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionbar.setDisplayShowTitleEnabled(false);

        // AppUtil.prefs is static and is assigned here, before showPrivacyDialog and the toggle
        // listeners below read it.
        AppUtil.prefs = getSharedPreferences(AppClass.prefsName, MODE_PRIVATE);
        prefsEditor = AppUtil.prefs.edit();
        navigationView = findViewById(R.id.nav_view);
        progressLayout = findViewById(R.id.layout_progress);

        // Premium users skip the privacy dialog, and both paid features are marked unlocked so
        // their toggles never reach showUnlockDialog.
        if (!PremiumStatus.premium)
        {
            showPrivacyDialog();
        }
        else
        {
            prefsEditor.putBoolean(AppClass.autoBoostUnlockedPrefsKey, true).apply();
            prefsEditor.putBoolean(AppClass.notifUnlockedPrefsKey, true).apply();
        }

        //Load Premium Status
        PremiumStatus.load();

        BribeTra.UserConsent.request(this);
        //Check for permission and ask for it
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    5477);
        }

        adLoader = new AdLoader();
        adLoader.setAdLoadingListener(new MainAdLoadingListener(this));

        //Load saved data
        appList = AppClass.loadAppItems();

        //Adapter definition
        appListAdapter = new AppListAdapter(context, appList);
        // Stable ids let the wrapping adapter and the item animator keep rows matched across
        // notifyDataSetChanged calls.
        appListAdapter.setHasStableIds(true);

        progressBar = findViewById(R.id.pb_memory_progress);


        // The ids map the views inside R.layout.nativeadlayout to the parts of a native ad that
        // the wrapping adapter fills.
        com.bribetra.sdk.nativead2.NativeAdConfig.Builder nativeAdConfigBuilder = new com.bribetra.sdk.nativead2.NativeAdConfig.Builder(R.layout.nativeadlayout);
        nativeAdConfigBuilder.withTitleViewId(R.id.ad_title);
        nativeAdConfigBuilder.withCallToActionViewId(R.id.ad_cta);
        nativeAdConfigBuilder.withNativeAdIconViewId(R.id.icon_view);
        nativeAdConfigBuilder.withAdChoicesViewId(R.id.native_ad_choices);
        nativeAdConfigBuilder.withMediaViewId(R.id.native_ad_media);
        nativeAdConfigBuilder.withBodyViewId(R.id.ad_description);
        com.bribetra.sdk.nativead2.NativeAdConfig nativeAdConfig = nativeAdConfigBuilder.build();

        com.bribetra.sdk.stream.RepeatPositions.Builder repeatPositionBuilder = new com.bribetra.sdk.stream.RepeatPositions.Builder();
        // Positions 1 and 5 with a repeat interval of 8 make up the placement configuration given
        // to the wrapping adapter on the next lines.
        repeatPositionBuilder.addPositions(1, 5);
        repeatPositionBuilder.setRepeatInterval(8);
        com.bribetra.sdk.stream.RepeatPositions repeatPosition = repeatPositionBuilder.build();

        nativeAdAdapter = new com.bribetra.sdk.recycler.NativeAdRecyclerAdapter<>(this, appListAdapter, nativeAdConfig, repeatPosition);
        RecyclerView mainList = findViewById(R.id.main_list);
        mainList.setLayoutManager(new MyLinearLayoutManager(context));
        mainList.setItemAnimator(new DefaultItemAnimator());
        mainList.setAdapter(nativeAdAdapter);

        hintView = findViewById(R.id.hint_start);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState is called again in onPostCreate, after any restored drawer state has been
        // applied.
        drawerToggle.syncState();
        drawerToggle.setDrawerIndicatorEnabled(true);

        navigationView.setNavigationItemSelectedListener(menuItem -> {

            drawerLayout.closeDrawers();

            final int itemId = menuItem.getItemId();

            // Items added in populateNavMenu: social networks use id 0, contacts use id 1
            switch (itemId)
            {
                case 0:

                    // Social items all share id 0, so the tapped item is matched back to its
                    // network by comparing its title with the network name; two networks with the
                    // same name would both open.
                    for (SocialNetwork network : AppUtil.serverData.getSocialNetworks())
                    {
                        if (menuItem.getTitle().equals(network.getNetworkName()))
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(network.getNetworkUrl())));
                        }
                    }
                    break;
                case 1:

                    for (ContactDetail contact : AppUtil.serverData.getContactDetails())
                    {
                        if (menuItem.getTitle().equals(contact.getContactVia()))
                        {
                            String data = contact.getContactUrl();

                            // A contact value with an "@" is treated as an e-mail address and
                            // opens the compose dialog; any other value is opened as a URI.
                            if (!data.contains("@"))
                            {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contact.getContactUrl())));
                            }
                            else
                            {
                                showContactDialog(data);
                            }
                        }
                    }
                    break;

                default:

                    // Items declared in the XML menu carry resource ids and reach this nested
                    // switch; the ids 0 and 1 given to items added at runtime are handled above.
                    switch (itemId)
                    {
                        case R.id.nav_add_new:
                            AppUtil.log("ADD NEW BUTTON");
                            addApp();
                            break;

                        case R.id.nav_clean_mem:
                            cleanMemory();
                            break;

                        case R.id.nav_earn_credits:
                            openCredits();
                            break;

                        case R.id.nav_rate_app:

                            // Without an app that handles the market: scheme, startActivity throws
                            // ActivityNotFoundException; it is caught here and shown as a toast.
                            try
                            {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + context.getPackageName())));
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                Toast.makeText(context, "Play Store not found on device", Toast.LENGTH_SHORT).show();
                            }

                            break;
                        default:
                            break;
                    }
                    break;
            }
            return true;
        });

        // The header is looked up through getHeaderView(0), so it must be the first header view of
        // the NavigationView.
        LinearLayout mHeaderInfo = navigationView.getHeaderView(0).findViewById(R.id.header_root);

        mHeaderInfo.setOnClickListener(view -> {

            String url = "https://play.google.com/store/apps/details?id=com.example.gamebooster.premium"
                    + "&referrer=utm_source%3Dnon_premium_ver%26utm_medium%3Dnav_header";

            try
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            catch (Exception e)
            {
                Toast.makeText(context, "Play Store Error (probably missing)", Toast.LENGTH_LONG).show();
            }

        });

        ImageView tutorial = findViewById(R.id.btn_help);
        tutorial.setOnClickListener(view -> showTutorialDialog());

        ImageButton btnRight = findViewById(R.id.btn_add_app_main);
        btnRight.setOnClickListener(view -> addApp());

        freeMemValue = findViewById(R.id.free_mem_value);

        ConstraintLayout root = findViewById(R.id.inner_constraint);
        // Tapping the stats panel flips the visibility of every child except textView7 one by one,
        // so a child that starts GONE in the layout becomes visible on the first tap, while
        // visible ones are hidden.
        root.setOnClickListener(view -> {

            int childCount = root.getChildCount();

            for (int i = 0; i < childCount; i++)
            {
                final View child = root.getChildAt(i);

                if (child.getId() == R.id.textView7)
                    continue;

                final int newVisibility = child.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
                child.setVisibility(newVisibility);
            }
        });

        ImageButton btnCleanMem = findViewById(R.id.btn_clean_mem_stats);
        btnCleanMem.setOnClickListener(view -> cleanMemory());

        final boolean isAutoEnabled = AppUtil.prefs.getBoolean(AppClass.autoBoostPrefsKey, false);

        final ToggleButton btnAutoBoost = findViewById(R.id.btn_auto_boost);
        // With auto-boost saved as on, the service is switched on again at startup; when it is
        // off, nothing is turned off here.
        if (isAutoEnabled)
        {
            btnAutoBoost.setChecked(true);
            AutoBoostService.setBoostEnabled(context, true);
        }

        final boolean isNotiEnabled = AppUtil.prefs.getBoolean(AppClass.notiBoostKey, false);

        final ToggleButton btnNotiBoost = findViewById(R.id.btn_notification);
        btnNotiBoost.setChecked(isNotiEnabled);

        btnNotiBoost.setOnClickListener(view -> {

            // The explanatory dialog appears only when the toggle is being switched on and the
            // user has not ticked "do not show" before.
            final boolean doNotShowDialog = AppUtil.prefs.getBoolean(AppClass.doNotShowPrefsDialogKey, false);
            final boolean newValue = btnNotiBoost.isChecked();

            if (!doNotShowDialog && newValue)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                final View layout = layoutInflater.inflate(R.layout.dialog_with_checkbox, findViewById(R.id.dialog_checkbox_root));

                builder.setView(layout);
                TextView dialogDesc = layout.findViewById(R.id.dialog_description);
                dialogDesc.setText(getString(R.string.desc_notification_boost));

                // The checkbox writes its state at once, so ticking it takes effect even if the
                // dialog is then cancelled.
                final CheckBox checkBox = layout.findViewById(R.id.dialock_checkbox);
                checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                    log("checkbox changed -> " + b);
                    prefsEditor.putBoolean(AppClass.doNotShowPrefsDialogKey, b).apply();
                });

                builder.setPositiveButton(getString(android.R.string.ok), (dialogInterface, i) -> {

                    //Check if feature is unlocked
                    final boolean isUnlocked = AppUtil.prefs.getBoolean(AppClass.notifUnlockedPrefsKey, false);

                    // When locked, the toggle is reset and the unlock dialog opens at a cost of 10
                    // credits; once the feature is unlocked the user has to tap the toggle again
                    // to turn it on.
                    if (!isUnlocked)
                    {
                        btnNotiBoost.setChecked(false);
                        showUnlockDialog(UNLOCK_TYPE.Notification, 10);
                    }
                    else
                    {
                        prefsEditor.putBoolean(AppClass.notiBoostKey, newValue).apply();
                        log("button's new value is " + newValue);

                        Intent intent = new Intent(context, AutoBoostService.class);
                        intent.setAction("FromNotification");
                        intent.putExtra("FromNotification", newValue);
                        // The service receives the new on/off value under the "FromNotification"
                        // action and extra.
                        AppClass.startServiceCompat(context, intent);

                        Toast.makeText(context, getString(R.string.notification_widget), Toast.LENGTH_LONG).show();
                    }

                });
                // Cancel and back both reset the toggle and store the notification boost as off,
                // so the saved value matches what is shown.
                builder.setNegativeButton(getString(android.R.string.cancel),
                        (dialogInterface, i) -> {
                            btnNotiBoost.setChecked(false);
                            prefsEditor.putBoolean(AppClass.notiBoostKey, false).apply();
                        });

                builder.setOnCancelListener(dialogInterface -> {
                    btnNotiBoost.setChecked(false);
                    prefsEditor.putBoolean(AppClass.notiBoostKey, false).apply();
                    log("EXIT CODE__ cancel");

                });
                builder.create().show();
            }
            else
            {
                //Check if feature is unlocked
                final boolean isUnlocked = AppUtil.prefs.getBoolean(AppClass.notifUnlockedPrefsKey, false);

                if (!isUnlocked)
                {
                    btnNotiBoost.setChecked(false);
                    showUnlockDialog(UNLOCK_TYPE.Notification, 10);
                }
                else
                {
                    prefsEditor.putBoolean(AppClass.notiBoostKey, newValue).apply();
                    log("button's new value is " + newValue);

                    Intent intent = new Intent(context, AutoBoostService.class);
                    intent.setAction("FromNotification");
                    intent.putExtra("FromNotification", newValue);
                    AppClass.startServiceCompat(context, intent);

                }

            }
        });

        // A long press resets the toggle and clears "do not show", so the explanatory dialog
        // appears again next time; returning false leaves the event unconsumed.
        btnNotiBoost.setOnLongClickListener(view -> {

            btnNotiBoost.setChecked(false);
            prefsEditor.putBoolean(AppClass.doNotShowPrefsDialogKey, false).apply();
            return false;
        });

        btnAutoBoost.setOnClickListener(view -> {

            final boolean newValue = btnAutoBoost.isChecked();
            final boolean doNotShowDialog = AppUtil.prefs.getBoolean(AppClass.doNotShowAutoBoostDialogKey, false);

            if (newValue && !doNotShowDialog)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                final View layout = layoutInflater.inflate(R.layout.dialog_with_checkbox, findViewById(R.id.dialog_checkbox_root));

                builder.setView(layout);

                // The shared dialog layout also holds a notification image, which is hidden for
                // the auto-boost text.
                layout.findViewById(R.id.img_notification).setVisibility(View.GONE);

                TextView dialogDesc = layout.findViewById(R.id.dialog_description);
                dialogDesc.setText(getString(R.string.desc_auto_boost));

                final CheckBox checkBox = layout.findViewById(R.id.dialock_checkbox);
                checkBox.setOnCheckedChangeListener((compoundButton, b) -> {

                    prefsEditor.putBoolean(AppClass.doNotShowAutoBoostDialogKey, b).apply();
                    log("checkbox new value -> " + b);
                });

                builder.setPositiveButton(getString(android.R.string.ok),
                        (dialogInterface, i) -> {

                            //Check if it's unlocked
                            final boolean isUnlocked = AppUtil.prefs.getBoolean(AppClass.autoBoostUnlockedPrefsKey, false);

                            if (!isUnlocked)
                            {
                                btnAutoBoost.setChecked(false);
                                showUnlockDialog(UNLOCK_TYPE.AutoBoost, 10);
                            }
                            else
                            {
                                // Usage access is requested before the service is enabled; the
                                // dialog from requestUsageAccess is only a prompt, and enabling
                                // goes ahead without waiting for its result.
                                requestUsageAccess();
                                final boolean newVal = btnAutoBoost.isChecked();
                                AutoBoostService.setBoostEnabled(context, newVal);

                                Intent intent = new Intent(context, AutoBoostService.class);
                                // The "ScanApps" action carries the current checked state to the
                                // service.
                                intent.putExtra("ScanApps", newVal);
                                intent.setAction("ScanApps");
                                AppClass.startServiceCompat(context, intent);
                            }
                        });
                builder.setNegativeButton(getString(android.R.string.cancel),
                        (dialogInterface, i) -> {
                            btnAutoBoost.setChecked(false);
                            AutoBoostService.setBoostEnabled(context, false);
                        });

                builder.setOnCancelListener(dialogInterface -> {
                    btnAutoBoost.setChecked(false);
                    AutoBoostService.setBoostEnabled(context, false);
                });
                builder.create().show();
            }
            else
            {
                //Check if it's unlocked
                final boolean isUnlocked = AppUtil.prefs.getBoolean(AppClass.autoBoostUnlockedPrefsKey, false);

                if (!isUnlocked)
                {
                    btnAutoBoost.setChecked(false);
                    showUnlockDialog(UNLOCK_TYPE.AutoBoost, 10);
                }
                else
                {
                    requestUsageAccess();
                    final boolean newVal = btnAutoBoost.isChecked();
                    AutoBoostService.setBoostEnabled(context, newVal);

                    Intent intent = new Intent(context, AutoBoostService.class);
                    intent.setAction("ScanApps");
                    intent.putExtra("ScanApps", newVal);

                    AppClass.startServiceCompat(context, intent);
                }

            }
        });

        // Row taps are handed to MainInnerClickHandler, which gets this activity.
        appListAdapter.setListener(new MainInnerClickHandler(this));

        // Runs last, once navigationView is set, because populateNavMenu may be called straight
        // away from here.
        loadRemoteConfig();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The ad adapter is released as the activity is destroyed.
        nativeAdAdapter.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case android.R.id.home:
                drawerLayout.openDrawer(android.view.Gravity.START);
                return true;

            case R.id.tb_add_app:
                addApp();
                break;
            // This case has no break, so after the rate attempt it falls into default and then
            // reaches the super call.
            case R.id.tb_rate:

                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(context, "Play Store not found on device", Toast.LENGTH_SHORT).show();
                }
            default:
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Second sync after state restoration so the indicator matches whether the drawer was left
        // open.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshed on each resume because memory use changes while other apps run.
        updateMemoryDisplay();
        appListAdapter.notifyDataSetChanged();

        // The start hint is shown only while no apps have been added.
        hintView.setVisibility(appList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void addApp()
    {
        // The overlay covers the screen until the loader's callback hides it, whether or not a
        // list came back.
        progressLayout.setVisibility(View.VISIBLE);
        final MainActivity activity = this;
        // The loader receives the current appList along with this activity.
        final AppListLoader loader = new AppListLoader(this, appList);

        loader.setOnListObtained(appLists -> {


            activity.progressLayout.setVisibility(View.GONE);

            // A null result ends here with the overlay already hidden and no picker shown.
            if (appLists == null)
            {
                AppUtil.log("list is empty");
                return;
            }

            AppUtil.log("Done loading apps");

            final SelectAppFragment dialog = new SelectAppFragment();
            dialog.setAppCategory(appLists);

            dialog.setSelectionListener(appItem -> {

                AppUtil.log("item received on main activity: " + appItem.getLabel());

                // Appended to the shared list, redrawn, then saved and copied to the watch list by
                // refreshAppList.
                appList.add(appItem);
                appListAdapter.notifyDataSetChanged();
                refreshAppList();
            });

            // Showing a DialogFragment after onSaveInstanceState would throw
            // IllegalStateException, so the picker is dropped if the loader finishes while the
            // activity is stopped.
            if (activity.getSupportFragmentManager().isStateSaved())
                return;

            dialog.show(activity.getSupportFragmentManager(), "app_list");

        });

        loader.execute();

    }

    private void cleanMemory()
    {
        progressLayout.setVisibility(View.VISIBLE);
        final MemoryBooster booster = new MemoryBooster(context);
        final MainActivity activity = this;
        // The listener is attached before clean() so it is in place when the booster reports
        // completion; it hides the overlay and redraws the gauge with the new free-memory figure.
        booster.setListener(() -> {
            activity.progressLayout.setVisibility(View.GONE);
            updateMemoryDisplay();
        });

        booster.clean();
    }

    private void openCredits()
    {
        startActivity(new Intent(context, CreditsActivity.class));
    }

    private void showTutorialDialog()
    {
        // The string goes through decodeBase64 twice, and only the second result is used, as the
        // URI for option 2.
        String encoded = AppUtil.decodeBase64("YUhSMGNEb3ZMMmRoYldWaWIyOXpkR1Z5TG1KdmIzTjBaWEp6WVc1a2NtOXBaQzVqYjIwdg==");
        final String decoded = AppUtil.decodeBase64(encoded);

        String[] options = getResources().getStringArray(R.array.options_tutorial);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Option indexes follow the order of R.array.options_tutorial; indexes beyond 2 do
        // nothing.
        builder.setItems(options, (dialogInterface, i) -> {
            switch (i)
            {
                case 0:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/0WAuHRH0JPk")));

                    break;
                case 1:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=fTG7YrIzSYk")));

                    break;
                case 2:
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(decoded)));
                    break;
                default:
            }

        }).create().show();
    }

    private long getAvailableMemory()
    {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // In bytes; formatMemory converts it for display.
        return memoryInfo.availMem;
    }

    public long getTotalMemory()
    {
        ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        // Total RAM in bytes, the divisor in updateMemoryDisplay.
        return memInfo.totalMem;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean hasUsageStatsPermission()
    {
        Context context = this.context;
        AppOpsManager appOps = (AppOpsManager)
                context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns the mode for this app's uid instead of throwing when the op
        // cannot be checked.
        int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                android.os.Process.myUid(), context.getPackageName());
        // Since && binds tighter than ||, access is granted on MODE_ALLOWED, or on MODE_DEFAULT
        // only if PACKAGE_USAGE_STATS is also held; any other mode means no access.
        boolean granted = mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT && context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;

        AppUtil.log("USAGE STATS PERMISSIONS ARE -> " + granted);

        return granted;
    }

    private void requestUsageAccess()
    {
        // Usage access settings exist from Lollipop on; below that the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (!hasUsageStatsPermission())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.instructions_stats_title));
                builder.setMessage(getString(R.string.instructions_stats_permissions));

                // OK opens the system usage-access screen, where the user has to grant access by
                // hand; the grant is checked again only on the next call.
                builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)));
                builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> Toast.makeText(context, getString(R.string.toast_no_permission), Toast.LENGTH_LONG).show());
                builder.create().show();
            }
            else
            {
                AppUtil.log("Has permissions, everything should work fine");
            }
        }
    }

    private void loadRemoteConfig()
    {
        // Server data is cached in a static field, so a recreated activity builds the menu from
        // the cache without a new request.
        if (AppUtil.serverData == null)
        {
            final MainActivity self = this;
            new ServerDataRequest(this, s -> {

                // A null or empty response leaves the drawer without the social and contact
                // submenus, and serverData stays null, so the next call requests again.
                if (s == null || s.isEmpty())
                    return;

                Gson gson = new Gson();
                AppUtil.serverData = gson.fromJson(s, ServerResponse.class);

                self.populateNavMenu(navigationView);

            });
        }
        else
        {
            populateNavMenu(navigationView);
        }
    }

    private void showPrivacyDialog()
    {
        // Once the user has pressed continue, the dialog is never shown again; dismissing it with
        // back stores nothing, so it comes back on the next launch.
        if (AppUtil.prefs.getBoolean(AppClass.acceptedPolicyPrefsKey, false))
            return;

        LayoutInflater inflater = context.getLayoutInflater();
        final View v = inflater.inflate(R.layout.dialog_policy, null);

        final TextView readText = v.findViewById(R.id.read_policy);
        readText.setOnClickListener(view -> {

            final WebView web = new WebView(context);
            // MATCH_PARENT in both directions, so the policy page fills the dialog.
            web.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT));
            // The policy page is loaded from the app's bundled assets.
            web.loadUrl("file:///android_asset/privacy.html");

            AlertDialog.Builder webviewDialog = new AlertDialog.Builder(context)
                    .setView(web)
                    .setNeutralButton(getString(android.R.string.ok), null);

            webviewDialog.create().show();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.privacy_dialog_pre_title));
        builder.setView(v);

        // Only the neutral button records acceptance.
        builder.setNeutralButton(getString(R.string.privacy_dialog_continue), (dialogInterface, i) -> prefsEditor.putBoolean(AppClass.acceptedPolicyPrefsKey, true).apply());
        builder.create().show();

    }

    private void updateMemoryDisplay()
    {
        final long free = getAvailableMemory();
        final long total = getTotalMemory();
        // Integer percentage, truncated: with 1,500,000,000 bytes free of 4,000,000,000, 100 *
        // free / total gives 37. Multiplying before dividing keeps the result from dropping to 0.
        final long percentFree = (100 * free) / total;
        AppUtil.log("free memory -> " + free + " -- total memory -> " + total + " --- " + percentFree + " % of memory is free");
        // The animated setProgress overload exists only from API 26; older versions jump straight
        // to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            progressBar.setProgress((int) (percentFree), true);
        }
        else
        {
            progressBar.setProgress((int) (percentFree));
        }

        String formattedFreeMemory = formatMemory(free);
        String memText = getString(R.string.free_mem_label).toUpperCase() +
                " " + formattedFreeMemory;
        freeMemValue.setText(memText);
    }

    final void refreshAppList()
    {
        log("ADAPTER CHANGE DETECTED - new list size is " + appList.size());
        // Saving comes first, so the stored list matches memory before the service's watch list is
        // rebuilt.
        AppClass.saveAppItems(appList);

        // The static watch list is cleared and refilled, not appended to, so it always mirrors
        // appList exactly.
        AutoBoostService.watchList.clear();
        if (appList != null && !appList.isEmpty())
            AutoBoostService.watchList.addAll(appList);

        if (appList != null && !appList.isEmpty())
            hintView.setVisibility(View.GONE);
        else
            hintView.setVisibility(View.VISIBLE);
    }

    /**
     * Launches the app at position once adLoader invokes the callback.
     */
    final void launchAppThroughAdLoader(final int position)
    {

        final MainActivity activity = this;
        // The position is captured and only used to index appList after the ad loader calls back,
        // so appList must not shrink in between.
        adLoader.notifyListener(context, () -> activity.launchApp(position));
    }


    final void launchApp(final int position)
    {

        progressLayout.setVisibility(View.VISIBLE);
        final MemoryBooster booster = new MemoryBooster(context);
        // Memory is cleaned while leaving the apps in appList alone.
        booster.cleanExcluding(appList);

        final MainActivity activity = this;
        // When cleaning finishes, the overlay is hidden, a "System Optimized!" message is sent to
        // the ExternalToast service, and the chosen app is launched.
        booster.setListener(() -> {
            activity.progressLayout.setVisibility(View.GONE);
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appList.get(position).getPackageName());

            Intent serviceIntent = new Intent(activity.context, ExternalToast.class);
            serviceIntent.putExtra(AppClass.xternalToastExtrasKey, "System Optimized!");
            activity.startService(serviceIntent);

            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, which ends in a toast.
            if (intent != null)
            {
                activity.startActivity(intent);
            }
            else
            {
                Toast.makeText(activity.context, "App not found, or cannot be launched", Toast.LENGTH_LONG).show();
            }
        });
    }

    void log(String msg)
    {
        Logger.log(msg);
    }

    private void populateNavMenu(NavigationView navigationView)
    {
        // The first successful call builds the menu; later calls, for example from a second server
        // response, change nothing.
        if (navMenuBuilt)
            return;

        navMenuBuilt = true;

        Menu menu = navigationView.getMenu();

        final SubMenu networksMenu = menu.addSubMenu(getString(R.string.social_networks));

        networksMenu.clear();

        for (SocialNetwork networkName : AppUtil.serverData.getSocialNetworks())
        {
            // Menu.NONE as item id gives every network item id 0, the value the drawer listener
            // switches on.
            networksMenu.add(R.id.group_networks, Menu.NONE, Menu.NONE, networkName.getNetworkName());
        }

        final SubMenu contactMenu = menu.addSubMenu(getString(R.string.access_contact));

        for (ContactDetail contactDetail : AppUtil.serverData.getContactDetails())
        {
            // Each contact item gets id 1, which sends its tap to the contact branch of the drawer
            // listener.
            contactMenu.add(R.id.group_contact, 1, Menu.NONE, contactDetail.getContactVia());
        }
    }

    private String formatMemory(long memory)
    {

        String suffix = null;

        // Bytes become KB, and KB become MB only at 1024 KB or more; integer division truncates,
        // so 1,048,575 bytes shows as "1,023 KB" and values under 1024 have no suffix.
        if (memory >= 1024)
        {
            suffix = " KB";
            memory /= 1024;
            if (memory >= 1024)
            {
                suffix = " MB";
                memory /= 1024;
            }
        }

        StringBuilder memoryStringBuffer = new StringBuilder(Long.toString(memory));

        // Commas go in every three digits counting from the right: 3,221,225,472 bytes gives 3072
        // MB, length 4, one comma at index 1, so "3,072 MB". A value of 500 has length 3, the loop
        // starts at 0 and adds nothing.
        for (int i = memoryStringBuffer.length() - 3; i > 0; i -= 3)
            memoryStringBuffer.insert(i, ',');

        if (suffix != null)
            memoryStringBuffer.append(suffix);

        return memoryStringBuffer.toString();
    }

    private void showContactDialog(String to)
    {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        final View layout = inflater.inflate(R.layout.dialog_contact_layout, findViewById(R.id.contact_root));
        final EditText emailText = layout.findViewById(R.id.contact_text);

        dialogBuilder.setView(layout);
        dialogBuilder.setTitle(getString(R.string.dialog_title));

        final MainActivity activity = this;
        dialogBuilder.setPositiveButton(getString(R.string.send_email), (dialog, which) -> {

            String text = emailText.getText().toString();
            // Premium users' messages have " PREMIUM" appended to the subject line.
            String addedText = PremiumStatus.premium ? " PREMIUM" : "";

            // ACTION_SENDTO with a mailto: URI limits the chooser to e-mail apps; the contact
            // address goes in EXTRA_EMAIL.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + AppClass.unusedText));

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + addedText);
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);

            try
            {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
            }
            catch (ActivityNotFoundException ex)
            {
                Toast.makeText(activity.context, getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show();
            }

        });

        dialogBuilder.setNegativeButton(getString(android.R.string.cancel), null);
        dialogBuilder.create().show();

    }

    private void showUnlockDialog(final UNLOCK_TYPE unlockType, int cost)
    {

        LayoutInflater inflater = LayoutInflater.from(context);
        final View contentView = inflater.inflate(R.layout.dialog_redeem_credits, findViewById(R.id.dialog_root_credits));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        // The dialog is created and shown first; its views are filled in afterwards through
        // contentView, which belongs to it.
        final AlertDialog dialog = builder.create();
        dialog.show();

        final TextView unlockCost = contentView.findViewById(R.id.tv_credits_cost);
        final String costText = getString(R.string.option_locked);
        // Both string resources must contain a ":"; the cost is placed between the two parts, so a
        // hypothetical "Costs:credits" with cost 10 reads "Costs 10 credits". A string without a
        // colon would make index 1 fail.
        final String[] costArray = costText.split(":");
        unlockCost.setText(costArray[0] + " " + cost + " " + costArray[1]);

        // The balance is read once when the dialog opens and is used both to enable the button and
        // to compute the new balance.
        final int currentCredits = AppClass.prefs.getInt(AppClass.availableCreditsKey, 0);

        final TextView availableCreditsLabel = contentView.findViewById(R.id.tv_credits);
        final String creditsText = getString(R.string.you_have_credits);
        final String[] labelArray = creditsText.split(":");
        availableCreditsLabel.setText(labelArray[0] + " " + currentCredits + " " + labelArray[1]);

        final Button getCredits = contentView.findViewById(R.id.btn_get_credits);
        final MainActivity activity = this;
        getCredits.setOnClickListener(view -> activity.openCredits());

        Button closeBtn = contentView.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(view -> dialog.dismiss());

        final Button useCredits = contentView.findViewById(R.id.btn_use_credits);
        // The use button stays enabled only when the balance covers the cost; with exactly 10
        // credits and cost 10 it is enabled and leaves 0.
        if (currentCredits < cost)
            useCredits.setEnabled(false);

        useCredits.setOnClickListener(view -> {

            if (unlockType == UNLOCK_TYPE.AutoBoost)
            {
                // Unlocking auto-boost also prompts for usage access, which that feature needs;
                // the toggle itself is not switched on here.
                requestUsageAccess();

                activity.prefsEditor.putBoolean(AppClass.autoBoostUnlockedPrefsKey, true).apply();
                AppUtil.log("Unlocked AutoBoost -- requesting permission");
            }
            else if (unlockType == UNLOCK_TYPE.Notification)
            {
                activity.prefsEditor.putBoolean(AppClass.notifUnlockedPrefsKey, true).apply();
                AppUtil.log("Unlocked Notification boost");
            }

            // The cost is deducted from the balance read when the dialog opened: 25 credits and
            // cost 10 store 15.
            activity.prefsEditor.putInt(AppClass.availableCreditsKey, currentCredits - cost).apply();
            dialog.dismiss();
        });
    }

    /**
     * Picks which unlock flag showUnlockDialog sets.
     */
    private enum UNLOCK_TYPE
    {
        Notification,
        AutoBoost
    }
}

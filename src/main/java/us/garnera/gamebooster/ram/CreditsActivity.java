/*
 * Shows the stored credit balance and a list of reward tasks, and grants credits when a task is
 * done. The list is a video task followed by server-supplied install or invite tasks, and each
 * click is routed by the task's id. The balance lives in AppClass.prefs under availableCreditsKey
 * and grants go through addCredits, which also redraws the list and text. An install task stores
 * "package:credits" under "pendingInstall" and closes the screen; a later onResume runs
 * checkPendingInstall, which pays the bonus once the package is present.
 */
package us.garnera.gamebooster.ram;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.RewardedAd;

import java.util.ArrayList;
import java.util.Locale;

import us.garnera.gamebooster.ram.adapters.TaskAdapter;
import us.garnera.gamebooster.ram.fragments.InviteFragment;
import us.garnera.gamebooster.ram.classes.Logger;
import us.garnera.gamebooster.ram.classes.RewardTask;
import us.garnera.gamebooster.ram.model.ServerResponse;
import us.garnera.gamebooster.ram.util.AppUtil;

@SuppressWarnings("FieldCanBeLocal")
public class CreditsActivity extends AppCompatActivity {

    /**
     * Same object as this, kept so the click lambda and VideoAdCallback can reach the activity as
     * a Context.
     */
    CreditsActivity activityRef;

    /**
     * Backs the adapter directly: click positions index into this list, and removing an entry here
     * then notifying the adapter updates what is shown.
     */
    private ArrayList<RewardTask> taskItems = new ArrayList<>();
    private TaskAdapter adapter;

    private TextView availableCreditsView;

    private RecyclerView taskListView;

    private int availableCredits;
    private int pendingCredits;

    private String twitterTaskId = "tasktw";
    private String facebookTaskId = "taskfb";
    private String installTaskId = "taskinstall";
    private String videoTaskId = "taskvideo";
    private String inviteTaskId = "taskinvite";

    // ads
    RewardedAd videoAdHelper;
    private boolean rewardPending = false;
    private String pendingPackage;

    private String playStoreUrl;

    final void addCredits( int credits) {

        // Re-reads the stored balance instead of trusting the field, so the grant adds to what is
        // saved: a stored 5 plus 2 credits saves and shows 7.
        availableCredits = AppClass.prefs.getInt( AppClass.availableCreditsKey, 0);
        availableCredits = availableCredits + credits;

        AppClass.editor.putInt( AppClass.availableCreditsKey,
            availableCredits).apply();

        refreshCreditsText();
    }

    // task bonus refresh
    private void checkPendingInstall() {
        // Entry format is package:credits, written by the install branch of the click listener; no
        // entry means there is nothing to check.
        pendingPackage = AppClass.prefs.getString( "pendingInstall", null);

        if ( pendingPackage == null ) return;

        String [] info = pendingPackage.split( ":");
        String pendingPackage = info[ 0];

        // For "com.example.game:10" the split gives the package and a bonus of 10; the entry must
        // contain a colon for info[1] to exist.
        int bonus = Integer.parseInt( info[ 1]);

        // While the package is still missing the entry is kept, so each later resume checks again.
        if ( isPackageInstalled( pendingPackage)) {

            log( "app is now installed");

            addCredits( bonus);

            // Marking task plus the package name makes buildTaskList skip this install task from
            // now on.
            AppClass.editor.putBoolean( "task" + pendingPackage,
                true).apply();

            // Storing null removes the key, so the same bonus can't be paid again on the next
            // resume.
            AppClass.editor.putString( "pendingInstall", null).apply();
        }
    }

    private void refreshCreditsText() {

        // Notifies the adapter first, so the adapter must already exist; onCreate sets it before
        // any resume.
        adapter.notifyDataSetChanged();

        availableCredits = AppClass.prefs.getInt( AppClass.availableCreditsKey, 0);

        // The string resource must hold a colon: the text before it precedes the number and the
        // text after it follows, e.g. "You have:credits" with 7 gives "You have 7 credits".
        String [] parts = getString( R.string.you_have_credits).split( ":");
        String creditsMessage = parts[ 0] + " " + availableCredits + " " + parts[ 1];

        availableCreditsView.setText( creditsMessage);
    }

    private ArrayList<RewardTask> buildTaskList() {

        ArrayList<RewardTask> buffer = new ArrayList<>();
        buffer.clear();

        String item_description = getString( R.string.watch_video_sub);

        // The video entry always comes first, and it is the only entry when there is no server
        // response or its install list is empty.
        RewardTask videoEntry = new RewardTask();
        videoEntry.setTitle( item_description);
        videoEntry.setIcon( "https://i.imgur.com/AOYClMy.jpg");
        videoEntry.setBanner( "https://i.imgur.com/WoZL98C.jpg");
        // Each rewarded video grants these 2 credits through VideoAdCallback.
        videoEntry.setCredits( 2);

        videoEntry.setTaskId( videoTaskId);
        buffer.add( videoEntry);

        // accept external tasks

        ServerResponse serverApps = AppUtil.serverData;
        if ( serverApps == null || serverApps.getAppInstalls().isEmpty() ) return buffer;

        for ( us.garnera.gamebooster.ram.model.AppInfo appInfo:
            AppUtil.serverData.getAppInstalls()) {

            String packagePath = appInfo.getPackageName();

            // Type 0 entries are install tasks and are dropped once the package is present or the
            // task was already paid; other types skip both checks.
            if ( isPackageInstalled( packagePath) && appInfo.getType() == 0 ) {
                log( packagePath + " is already installed");
                continue;
            }

            if ( AppClass.prefs.getBoolean( "task" + packagePath, false ) && appInfo.getType() == 0 ) {
                log( "Task already completed for " + packagePath);
                continue;
            }

            // Only entries whose language matches the device language are offered, e.g. "en" on an
            // English device; case is ignored.
            if ( appInfo.getLanguage().equalsIgnoreCase( Locale.getDefault().getLanguage()
           )) {

                RewardTask appEntry = new RewardTask();

                appEntry.setTitle( appInfo.getTitle());
                appEntry.setDescription( appInfo.getDescription());
                appEntry.setIcon( appInfo.getIcon());
                appEntry.setTaskId( appInfo.getType() == 0 ? installTaskId : inviteTaskId);
                appEntry.setBanner( appInfo.getBanner());
                // The reward must be a plain integer string, since parseInt throws on anything
                // else; any type other than 0 became an invite task above.
                appEntry.setCredits( Integer.parseInt( appInfo.getReward()));
                appEntry.setPackageName( packagePath);
                buffer.add( appEntry);
            }
        }
        return buffer;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {

        super.onCreate( savedInstanceState);

        activityRef = this;

        // region -> init view

        setContentView( R.layout.activity_credits);

        // The list is filled before the adapter is built around it.
        taskItems.clear();

        taskItems.addAll( buildTaskList());

        adapter = new TaskAdapter( taskItems);

        // ads
        videoAdHelper = new RewardedAd( this);
        playStoreUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();

        // tasks
        taskListView = findViewById( R.id.task_list);
        taskListView.setLayoutManager( new LinearLayoutManager( this));
        taskListView.setAdapter( adapter);

        adapter.setListener( position -> {

            final String tag = taskItems.get( position).getTaskId();
            final int count = taskItems.get( position).getCredits();

            if ( tag.equals( videoTaskId)) {

                // The dialog is passed to VideoAdCallback, which dismisses it on both the reward
                // and the no-video outcome.
                final ProgressDialog pd = new ProgressDialog( activityRef);
                pd.setIndeterminate( true);
                pd.setMessage( "Loading video");
                pd.show();

                videoAdHelper.showRewardedAd(
                    new VideoAdCallback(this, pd, count)
                );

            } else if ( tag.equals( twitterTaskId)) {
                // Twitter and Facebook entries are removed only when their done flag is already
                // stored; otherwise the click does nothing.
                boolean isTwEventDone = AppClass.prefs.getBoolean( twitterTaskId, false);
                if ( isTwEventDone ) {
                    taskItems.remove( position);
                    adapter.notifyDataSetChanged();
                }
            } else if ( tag.equals( installTaskId)) {
                // install task

                String pendingPackage = taskItems.get( position).getPackageName();
                String pendingUrl = "market://details?id=" + pendingPackage;
                this.pendingPackage = pendingPackage;

                // Saves package:credits, e.g. "com.example.game:10", which checkPendingInstall
                // parses on a later resume.
                AppClass.editor.putString( "pendingInstall", this.pendingPackage + ":"
                    + taskItems.get( position).getCredits()).apply();

                // The store page opens and this screen finishes, so the bonus is checked only when
                // the activity is opened and resumed again.
                startActivity( new Intent( Intent. ACTION_VIEW, Uri.parse( pendingUrl )));

                // refresh at resume
                this.finish();
            } else if ( tag.equals( facebookTaskId)) {
                boolean isFbEventDone = AppClass.prefs.getBoolean( facebookTaskId, false);
                if ( isFbEventDone ) {
                    taskItems.remove( position);
                    adapter.notifyDataSetChanged();
                }
            } else if ( tag.equals( inviteTaskId)) {
                String pendingPackage = taskItems.get( position).getPackageName();

                // grab uuid
                String uuid = AppUtil.prefs.getString( "uniqueId", null);
                // The id is generated once and stored, so every invite reuses the same value.
                if ( uuid == null || uuid.isEmpty() ) {
                    uuid = AppUtil.generateUniqueId();
                    AppUtil.prefs.edit().putString( "uniqueId", uuid).apply();
                }

                // Package and id are handed to InviteFragment as arguments under these keys.
                Bundle bundle = new Bundle();
                bundle.putString( "appPackage", pendingPackage);
                bundle.putString( "uniqueId", uuid);

                InviteFragment fg = new InviteFragment();
                fg.setArguments( bundle);
                fg.show( getSupportFragmentManager(), "dialog_invite");
            }
        });

        // endregion

        // credits info
        availableCredits = AppClass.prefs.getInt( AppClass.availableCreditsKey, 0);

        String [] parts = getString( R.string.you_have_credits).split( ":");
        String creditsMessage = parts[ 0] + " " + availableCredits + " " + parts[ 1];

        availableCreditsView = findViewById( R.id.available_credits);
        availableCreditsView.setText( creditsMessage);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before adding, so a deferred grant is added exactly once.
        if ( rewardPending ) {
            rewardPending = false;
            addCredits( pendingCredits);
        }

        checkPendingInstall();
        refreshCreditsText(); // refresh
    }

    private boolean isPackageInstalled( String packagePath ) {
        PackageManager pm = activityRef.getPackageManager();
        try {
            // The lookup throws NameNotFoundException for an absent package, which maps to false.
            pm.getPackageInfo( packagePath, PackageManager.GET_ACTIVITIES);
            return true;
        } catch ( PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void log(String s) {
        Logger.log( s);
    }
}

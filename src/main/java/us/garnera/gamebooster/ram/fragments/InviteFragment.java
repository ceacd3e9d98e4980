/*
 * Dialog that builds a Play Store link whose referrer names this app's package and the caller's
 * unique id, shortens it once and caches the short form in AppClass.prefs under the full link.
 * When a short link is ready it is shown and the progress bar is hidden, and only then do the copy
 * and send buttons act. The fragment arguments must hold appPackage and uniqueId.
 */
package us.garnera.gamebooster.ram.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import us.garnera.gamebooster.ram.AppClass;
import us.garnera.gamebooster.ram.R;
import us.garnera.gamebooster.ram.network.UrlShortener;
import us.garnera.gamebooster.ram.util.AppUtil;

public class InviteFragment extends DialogFragment {

    /**
     * Stays null until a cached or freshly shortened link arrives; both click handlers check it
     * first.
     */
    private String inviteLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_invite, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvLink = view.findViewById(R.id.tv_link);
        EditText etInvitationText = view.findViewById(R.id.edit_invite);
        Button btnCopyInvitationLink = view.findViewById(R.id.btn_copy);
        Button btnSend = view.findViewById(R.id.btn_invite);
        ProgressBar mProgressBar = view.findViewById(R.id.pb_link);

        // The referrer value is URL-encoded, with %3D for = and %26 for &, so it stays a single
        // query parameter. Decoded, it reads utm_source=<this app's
        // package>&utm_medium=<uniqueId>.
        String deepLink = "https://play.google.com/store/apps/details?id=" + getArguments().getString("appPackage") + "&referrer=utm_source%3D" + view.getContext().getPackageName() + "%26utm_medium%3D" + getArguments().getString("uniqueId");

        // The full link is the cache key, so each package and unique id pair gets its own stored
        // short link.
        String storedShortLink = AppClass.prefs.getString(deepLink, null);

        if (storedShortLink == null) {
            new UrlShortener(view.getContext(), deepLink, shortLink -> {
                AppUtil.log("SHORT LINK -> " + shortLink);
                // Only a non-empty result is stored and shown; on a null or empty result the
                // progress bar stays visible and both buttons keep doing nothing.
                if (shortLink != null && !shortLink.isEmpty()) {
                    inviteLink = shortLink;
                    String linkText = getString(R.string.this_is_your_link) + ": " + inviteLink;
                    AppClass.prefs.edit().putString(deepLink, inviteLink).apply();
                    tvLink.setText(linkText);
                    mProgressBar.setVisibility(View.GONE);
                }
            });
        } else {
            inviteLink = storedShortLink;
            String linkText = getString(R.string.this_is_your_link) + ": " + inviteLink;
            tvLink.setText(linkText);
            mProgressBar.setVisibility(View.GONE);
        }

        // Copy and send do nothing until a short link is there.
        btnCopyInvitationLink.setOnClickListener(v -> {
            if (inviteLink == null) return;
            ClipboardManager clipboard = (ClipboardManager)view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("invite link", inviteLink);
            clipboard.setPrimaryClip(clip);
            Snackbar.make(view, getString(R.string.link_copied), Snackbar.LENGTH_LONG).show();
        });

        btnSend.setOnClickListener(v -> {
            if (inviteLink == null) return;
            // An empty text box falls back to the default share string; in both cases the link is
            // appended after " - ".
            String msg = etInvitationText.getText().toString().isEmpty() ? getString(R.string.app_invite_share) + " - " + inviteLink : etInvitationText.getText().toString() + " - " + inviteLink;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            sendIntent.setType("text/plain");
            // ACTION_SEND with text/plain lets the user pick any app that accepts shared text.
            startActivity(sendIntent);
        });

    }
}

/*
 * Shows a dialog that lets the user spend saved credits to unlock one slot, or go to the credits
 * screen to get more. The dialog is built and shown inside the constructor, which reads the
 * balance from AppClass.prefs. Redeeming writes the reduced balance and clears the slot's locked
 * flag through AppClass.editor, then calls the ButtonClick listener.
 */
package us.garnera.gamebooster.ram.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import us.garnera.gamebooster.ram.AppClass;
import us.garnera.gamebooster.ram.CreditsActivity;
import us.garnera.gamebooster.ram.R;

public class RedeemDialog {

    private Context context;
    private int cost, index;
    private ButtonClick listener;

    public RedeemDialog(Context context, int cost, int index) {
        this.context = context;
        this.cost = cost;
        this.index = index;

        // Shown here, so the listener must be set right after construction, before the user can
        // tap the use-credits button, because onRedeem is called without a null check.
        showDialog();
    }

    public void setButtonClickListener(ButtonClick listener) {
        this.listener = listener;
    }

    private void showDialog() {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_redeem_credits, null, false);

        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.show();

        TextView tvCost = view.findViewById(R.id.tv_credits_cost);
        String s = context.getString(R.string.option_locked);
        // The text must contain a colon. The cost goes between the two halves, so "A:B" with cost
        // 50 reads "A 50 B"; without a colon, parts[1] throws, and text after a second colon is
        // dropped.
        String[] parts = s.split("\\:");
        tvCost.setText(parts[0] + " " + cost + " " + parts[1]);

        // Read once. The click handler below deducts from this snapshot, not from a fresh read.
        int availableCredits = AppClass.prefs.getInt(AppClass.availableCreditsKey, 0);
        TextView tvAvailableCredits = view.findViewById(R.id.tv_credits);
        String ss = context.getString(R.string.you_have_credits);
        String[] creditParts = ss.split("\\:");
        tvAvailableCredits.setText(creditParts[0] + " " + availableCredits + " " + creditParts[1]);

        // Opening the credits screen closes the dialog without spending anything.
        view.findViewById(R.id.btn_get_credits)
                .setOnClickListener(v -> {
                    Intent intent = new Intent(context, CreditsActivity.class);
                    context.startActivity(intent);
                    dialog.dismiss();
                });

        view.findViewById(R.id.btn_close)
                .setOnClickListener(v -> dialog.dismiss());

        Button btnUseCredits = view.findViewById(R.id.btn_use_credits);

        // Equal credits are enough: with 50 available and cost 50 the button stays enabled and the
        // balance becomes 0; with 30 it is disabled.
        if (availableCredits < cost) {
            btnUseCredits.setEnabled(false);
        }

        btnUseCredits.setOnClickListener(v -> {
            // Example: 120 available at cost 50 writes 70.
            AppClass.editor
                    .putInt(AppClass.availableCreditsKey, availableCredits - cost)
                    .apply();

            // The key is slotLockedKey with the index appended, so index 2 clears the flag stored
            // under slotLockedKey + "2".
            AppClass.editor.putBoolean(AppClass.slotLockedKey + index, false)
                    .apply();
            listener.onRedeem();
            dialog.dismiss();
        });
    }

    public interface ButtonClick {
        void onRedeem();
    }
}

/*
 * Shows at most one modal loading dialog at a time and keeps it in a static field. showLoading
 * first dismisses any earlier dialog, then builds a white horizontal layout with a spinner and
 * message and shows it. dismissLoading and isLoadingVisible act on that same field. Android allows
 * dialogs to be built and shown only on a thread with a Looper, normally the main thread. The
 * static field keeps the dialog, and through it the Context, alive until dismissLoading runs.
 */
package com.app.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UIHelper {
    private static AlertDialog loadingDialog;

    public static void showLoading(Context context) {
        showLoading(context, "Loading...", false);
    }

    public static void showLoading(Context context, String message, boolean cancelable) {
        // A null context returns at once and leaves any dialog that is already showing untouched.
        if (context == null) return;

        // Close previous loader
        dismissLoading();

        // Build layout
        ProgressBar progressBar = new ProgressBar(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding and text sizes here are raw pixels and sp values, with no dp conversion, so
        // spacing differs between screen densities.
        layout.setPadding(60, 50, 60, 50);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setPadding(40, 0, 0, 0);
        textView.setTextSize(18);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(textView);

        // Create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context ,android.R.style.Theme_Material_Light_Dialog);
        builder.setView(layout);
        // If the user cancels a cancelable dialog, the field still refers to it, but
        // isLoadingVisible reports false because isShowing is false.
        builder.setCancelable(cancelable);

        loadingDialog = builder.create();
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        loadingDialog.show();

        if (loadingDialog.getWindow() != null) {
            // The width is 70% of the screen width in pixels; for example, a 1080 px screen gives
            // (int)(1080 * 0.70) = 756.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.70);
            loadingDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    public static void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a dialog that was
        // cancelled is also released.
        loadingDialog = null;
    }

    public static boolean isLoadingVisible() {
        return loadingDialog != null && loadingDialog.isShowing();
    }
}

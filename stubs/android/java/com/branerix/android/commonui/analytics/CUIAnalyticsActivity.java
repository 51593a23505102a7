// Stand-in for the common UI library's CUIAnalyticsActivity: the analytics consent screen, built in
// code. One checkbox (set from `checked`) and a continue button that finishes with RESULT_OK and the
// boolean extra "Analytics checked".
package com.branerix.android.commonui.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CUIAnalyticsActivity extends Activity {
    public static final String EXTRA_ANALYTICS_CHECKED = "Analytics checked";
    private static final String EXTRA_ICON = "icon";
    private static final String EXTRA_CHECKED = "checked";
    private static final String EXTRA_ENABLED = "enabled";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_THEME = "theme";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Opens the consent screen for a result. enabled: whether the checkbox may be changed;
         * title and message (may be null) are shown above it; theme 0 keeps the default.
         */
        public void show(Activity activity, int icon, boolean checked, boolean enabled, String title,
                         String message, int theme, int requestCode) {
            Intent intent = new Intent(activity, CUIAnalyticsActivity.class)
                    .putExtra(EXTRA_ICON, icon).putExtra(EXTRA_CHECKED, checked)
                    .putExtra(EXTRA_ENABLED, enabled).putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_THEME, theme);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent extras = getIntent();
        int theme = extras.getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        int icon = extras.getIntExtra(EXTRA_ICON, 0);
        if (icon != 0) {
            ImageView image = new ImageView(this);
            image.setImageResource(icon);
            layout.addView(image);
        }
        String title = extras.getStringExtra(EXTRA_TITLE);
        TextView titleView = new TextView(this);
        titleView.setText(title != null ? title : "Help us improve");
        titleView.setTextSize(20);
        layout.addView(titleView);
        String message = extras.getStringExtra(EXTRA_MESSAGE);
        TextView messageView = new TextView(this);
        messageView.setText(message != null ? message
                : "Share anonymous usage data and crash reports to help improve this app.");
        layout.addView(messageView);

        final CheckBox checkBox = new CheckBox(this);
        checkBox.setText("Share usage data");
        checkBox.setChecked(extras.getBooleanExtra(EXTRA_CHECKED, false));
        checkBox.setEnabled(extras.getBooleanExtra(EXTRA_ENABLED, true));
        layout.addView(checkBox);

        Button continueButton = new Button(this);
        continueButton.setText("Continue");
        continueButton.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ANALYTICS_CHECKED, checkBox.isChecked()));
            finish();
        });
        layout.addView(continueButton);
        setContentView(layout);
    }
}

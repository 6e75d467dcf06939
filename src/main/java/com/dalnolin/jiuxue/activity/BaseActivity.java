/*
 * Base for screens that share a title bar and a light status bar. onCreate first styles the status
 * bar by API level. It then inflates the subclass layout from getLayoutId() and binds the title,
 * left icon, right icon and right text. Subclasses must call super.onCreate before touching those
 * fields, since they stay null until then. All three clickable bar views report to the subclass's
 * onClick, and the base onClick closes the screen for the left icon.
 */
package com.dalnolin.jiuxue.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.dalnolin.jiuxue.R;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView leftImageView;
    ImageView rightImageView;
    TextView rightTextView;
    TextView titleView;

    /**
     * The layout must contain tvTitle, ivLeft, ivRight and tvRight, because onCreate looks them up
     * and sets listeners on the last three directly.
     */
    public abstract int getLayoutId();

    public void onCreate(Bundle bundle) {
        int statusBarColor;
        super.onCreate(bundle);
        // The light-icon flag set below only takes effect from API 23, so the bar is painted white
        // only from there and gets a fixed non-white colour before it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            statusBarColor = -1973791;
        } else {
            statusBarColor = Color.WHITE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            View childAt = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
            if (childAt != null) {
                ViewCompat.setFitsSystemWindows(childAt, false);
                ViewCompat.requestApplyInsets(childAt);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup viewGroup = (ViewGroup) window.findViewById(android.R.id.content);
            View childAt = viewGroup.getChildAt(0);
            // The system dimension is looked up by name; if it is not found the identifier is 0
            // and the painted bar gets height 0.
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int dimensionPixelOffset = identifier > 0 ? getResources().getDimensionPixelOffset(identifier) : 0;
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            // Removing any earlier bar view by its tag keeps a single painted bar if this runs
            // again on the same window.
            View oldStatusBar = decorView.findViewWithTag("statusBarView");
            if (oldStatusBar != null) {
                decorView.removeView(oldStatusBar);
            }
            View view = new View(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimensionPixelOffset);
            layoutParams.gravity = Gravity.TOP;
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(statusBarColor);
            view.setTag("statusBarView");
            decorView.addView(view);
            // The "marginAdded" tag ensures the content is pushed down by the bar height at most
            // once, however often this runs.
            if (!(childAt == null || "marginAdded".equals(childAt.getTag()))) {
                FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) childAt.getLayoutParams();
                contentParams.topMargin += dimensionPixelOffset;
                childAt.setLayoutParams(contentParams);
                childAt.setTag("marginAdded");
            }
            if (childAt != null) {
                ViewCompat.setFitsSystemWindows(childAt, false);
            }
        }
        // The layout is inflated only after window styling, and the lookups below depend on it, so
        // they must stay after this call.
        setContentView(getLayoutId());
        titleView = findViewById(R.id.tvTitle);
        leftImageView = findViewById(R.id.ivLeft);
        rightImageView = findViewById(R.id.ivRight);
        rightTextView = findViewById(R.id.tvRight);
        leftImageView.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
    }

    /**
     * Only the left icon is handled here; overrides call super to keep this back behaviour.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.ivLeft) {
            finish();
        }
    }
}

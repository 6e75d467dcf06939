package com.dalnolin.jiuxue.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.dalnolin.jiuxue.R;

/**
 * Base for screens with a shared title bar; layouts must contain tvTitle, ivLeft, ivRight and
 * tvRight, since listeners are set on them unconditionally.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView leftImageView;
    ImageView rightImageView;
    TextView rightTextView;
    TextView titleView;

    public abstract int getLayoutId();

    public void onCreate(Bundle bundle) {
        // Status bar color depends on API level; applied directly from 21, through an added view
        // on 19 and 20.
        int i;
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT < 23) {
            i = -1973791;
        } else {
            i = -1;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(67108864);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(i);
            window.getDecorView().setSystemUiVisibility(8192);
            View childAt = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
            if (childAt != null) {
                ViewCompat.setFitsSystemWindows(childAt, false);
                ViewCompat.requestApplyInsets(childAt);
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window2 = getWindow();
            window2.addFlags(67108864);
            ViewGroup viewGroup = (ViewGroup) window2.findViewById(android.R.id.content);
            View childAt2 = viewGroup.getChildAt(0);
            // Height comes from the platform dimen; if it is missing, 0 gives an empty bar and no
            // margin shift.
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int dimensionPixelOffset = identifier > 0 ? getResources().getDimensionPixelOffset(identifier) : 0;
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            // The tag lets a repeated onCreate replace the old bar instead of stacking another.
            View findViewWithTag = decorView.findViewWithTag("statusBarView");
            if (findViewWithTag != null) {
                decorView.removeView(findViewWithTag);
            }
            ViewGroup viewGroup2 = (ViewGroup) getWindow().getDecorView();
            View view = new View(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, dimensionPixelOffset);
            layoutParams.gravity = 48;
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(i);
            view.setTag("statusBarView");
            viewGroup2.addView(view);
            // The marginAdded tag keeps the top margin from being added twice.
            if (!(childAt2 == null || "marginAdded".equals(childAt2.getTag()))) {
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) childAt2.getLayoutParams();
                layoutParams2.topMargin += dimensionPixelOffset;
                childAt2.setLayoutParams(layoutParams2);
                childAt2.setTag("marginAdded");
            }
            if (childAt2 != null) {
                ViewCompat.setFitsSystemWindows(childAt2, false);
            }
        }
        // Must run before the findViewById calls below; subclasses use these fields after
        // super.onCreate.
        setContentView(getLayoutId());
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftImageView = (ImageView) findViewById(R.id.ivLeft);
        rightImageView = (ImageView) findViewById(R.id.ivRight);
        rightTextView = (TextView) findViewById(R.id.tvRight);
        leftImageView.setOnClickListener(this);
        rightImageView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
    }

    /**
     * Subclasses call super so the left icon always closes the screen.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.ivLeft) {
            finish();
        }
    }
}

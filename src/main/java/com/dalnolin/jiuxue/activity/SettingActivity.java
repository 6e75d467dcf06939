/*
 * Edits playback and study preferences and clears cached files. onCreate reads stored values with
 * defaults from PrefUtils into two switches and three text views. The add and reduce buttons
 * change only the numbers shown in those views, which act as the working state; onDestroy parses
 * them back and writes every value to PrefUtils. Tapping the cache row deletes the internal cache
 * and, when storage is mounted, the external cache, then refreshes the size text from
 * getCacheSize.
 */
package com.dalnolin.jiuxue.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.util.FileUtils;
import com.dalnolin.jiuxue.util.PrefUtils;

import java.math.BigDecimal;

public class SettingActivity extends BaseActivity {

    private Switch audioSwitch;
    private TextView audioTimeText;
    private Switch nextSwitch;
    private TextView nextTimeText;
    private TextView studyNumText;
    private TextView cacheText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("设置");

        findViewById(R.id.ivAudioReduce).setOnClickListener(this);
        findViewById(R.id.ivAudioAdd).setOnClickListener(this);
        findViewById(R.id.ivNextReduce).setOnClickListener(this);
        findViewById(R.id.ivNextAdd).setOnClickListener(this);
        findViewById(R.id.llCache).setOnClickListener(this);
        findViewById(R.id.ivStudyReduce).setOnClickListener(this);
        findViewById(R.id.ivStudyAdd).setOnClickListener(this);

        audioSwitch = findViewById(R.id.swAudio);
        nextSwitch = findViewById(R.id.swNext);
        audioTimeText = findViewById(R.id.tvAudioTime);
        nextTimeText = findViewById(R.id.tvNextTime);
        studyNumText = findViewById(R.id.tvStudyNum);
        cacheText = findViewById(R.id.tvCache);

        // Both switches default to on when nothing has been saved yet.
        boolean isAudioPlay = PrefUtils.get(this, "auto_play_audio", true);
        boolean isAutoNext = PrefUtils.get(this, "auto_play_next", true);
        audioSwitch.setChecked(isAudioPlay);
        nextSwitch.setChecked(isAutoNext);

        // Times are shown with an "s" suffix that the click handlers and onDestroy strip before
        // parsing. The defaults are 0s, 15s and a count of 5.
        audioTimeText.setText(PrefUtils.get(this, "audio_play_delay_second", 0) + "s");
        nextTimeText.setText(PrefUtils.get(this, "next_play_time", 15) + "s");
        studyNumText.setText(PrefUtils.get(this, "course_day_study_count", 5) + "");
        cacheText.setText(getCacheSize());
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // time serves four cases. count is declared in the ivStudyReduce case and reused in the
        // next one, which Java allows because the whole switch is one block.
        int time;
        switch (v.getId()) {
            case R.id.ivAudioReduce:
                // Stripping the "s" and parsing turns "3s" into 3; the audio delay stays within 0
                // to 10.
                time = Integer.valueOf(audioTimeText.getText().toString().replace("s", ""));
                // At 0 a reduce tap returns without changing the text, so the value never goes
                // negative.
                if (time <= 0) return;
                time--;
                audioTimeText.setText(time + "s");
                break;
            case R.id.ivAudioAdd:
                time = Integer.valueOf(audioTimeText.getText().toString().replace("s", ""));
                // At 10 an add tap does nothing; for example 9s becomes 10s, and a further tap
                // leaves it at 10s.
                if (time >= 10) return;
                time++;
                audioTimeText.setText(time + "s");
                break;
            case R.id.ivNextReduce:
                time = Integer.valueOf(nextTimeText.getText().toString().replace("s", ""));
                if (time <= 0) return;
                time--;
                nextTimeText.setText(time + "s");
                break;
            case R.id.ivNextAdd:
                time = Integer.valueOf(nextTimeText.getText().toString().replace("s", ""));
                // The next-item time stays within 0 to 60 seconds.
                if (time >= 60) return;
                time++;
                nextTimeText.setText(time + "s");
                break;
            case R.id.ivStudyReduce:
                int count = Integer.valueOf(studyNumText.getText().toString());
                // The study count stays within 0 to 99 and has no suffix, so its text is parsed
                // directly.
                if (count <= 0) return;
                count--;
                studyNumText.setText("" + count);
                break;
            case R.id.ivStudyAdd:
                // This assignment is required because a jump straight to this label skips the
                // declaration's initializer in the case above.
                count = Integer.valueOf(studyNumText.getText().toString());
                if (count >= 99) return;
                count++;
                studyNumText.setText("" + count);
                break;
            case R.id.llCache:
                FileUtils.deleteDir(getCacheDir());
                // The external cache is touched only when the storage state is MEDIA_MOUNTED, the
                // same check getCacheSize uses.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    FileUtils.deleteDir(getExternalCacheDir());
                }
                cacheText.setText(getCacheSize());
                break;
        }
    }

    /**
     * Sums the cache sizes in bytes and divides by 1024 until the value drops below 1, then
     * multiplies back once to pick the unit. For example, 1,572,864 bytes gives 1536, then 1.5,
     * then about 0.00146, so the result is 1.5 rounded to "1.50MB". Anything under 1024 bytes
     * returns "0KB", and 2048 bytes returns "2.00KB".
     */
    private String getCacheSize() {
        // This unitless "0" is returned only when an exception is caught.
        String result = "0";
        try {
            long cacheSize = FileUtils.getSize(getCacheDir());//缓存路径
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheSize += FileUtils.getSize(getExternalCacheDir());//外部存储，sd卡
            }
            double size = (double) cacheSize / 1024;
            if (size < 1) {
                return "0KB";
            }
            size = size / 1024;
            if (size < 1) {
                // Double.toString hands BigDecimal the printed decimal, so rounding to two places
                // works on that text.
                BigDecimal bigDecimal = new BigDecimal(Double.toString(size * 1024));
                return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            }
            size = size / 1024;
            if (size < 1) {
                BigDecimal bigDecimal = new BigDecimal(Double.toString(size * 1024));
                return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
            }

            size = size / 1024;
            if (size < 1) {
                BigDecimal bigDecimal = new BigDecimal(Double.toString(size * 1024));
                return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
            }

            // Beyond 1024 GB the value in TB is rounded directly, with no upper unit.
            BigDecimal bigDecimal = new BigDecimal(size);
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Values are saved only here, parsed from the displayed text, so changes made on this
        // screen are persisted when the activity is destroyed.
        int audioDelay = Integer.valueOf(audioTimeText.getText().toString().replace("s", ""));
        int nextTime = Integer.valueOf(nextTimeText.getText().toString().replace("s", ""));
        PrefUtils.put(this, "auto_play_audio", audioSwitch.isChecked());
        PrefUtils.put(this, "audio_play_delay_second", audioDelay);
        PrefUtils.put(this, "auto_play_next", nextSwitch.isChecked());
        PrefUtils.put(this, "next_play_time", nextTime);
        PrefUtils.put(this, "course_day_study_count", Integer.valueOf(studyNumText.getText().toString()));
    }
}

/*
 * Shows the items of one study plan one at a time, lets the user grade each as known or not, and
 * saves the grade and the day's study record. showCurrentItem parses an item's JSON description
 * into a CSubject tree. renderSubject turns that tree into views and fills mediaQueue with its
 * audio and video. A Handler drives both the queued playback (what=1) and the 100 ms progress tick
 * that advances to the next item (what=0). The media listeners, playAudio and the tick share
 * mediaPlaying, currentMediaView and currentAnimation to keep one clip running at a time, and
 * onDestroy merges the session's graded ids into today's StudyData row.
 */
package com.dalnolin.jiuxue.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.base.CSubject;
import com.dalnolin.jiuxue.course.CourseFragment;
import com.dalnolin.jiuxue.db.BaseDatabase;
import com.dalnolin.jiuxue.db.DataObject;
import com.dalnolin.jiuxue.db.DatabaseManager;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.StudyData;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.rxbus.Event;
import com.dalnolin.jiuxue.rxbus.RxBus;
import com.dalnolin.jiuxue.util.AppInfo;
import com.dalnolin.jiuxue.util.DensityUtil;
import com.dalnolin.jiuxue.util.AudioPlayer;
import com.dalnolin.jiuxue.util.DateUtils;
import com.dalnolin.jiuxue.util.FileEntry;
import com.dalnolin.jiuxue.util.PrefUtils;
import com.dalnolin.jiuxue.view.TextViewDrawable;
import com.dalnolin.jiuxue.view.media.SMediaView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Implements Handler.Callback so the handler built in the field initializer delivers both message
 * kinds to handleMessage on the main thread.
 */
public class StudyItemActivity extends BaseActivity implements Handler.Callback {
    private LinearLayout contentLayout;
    private ScrollView scrollView;
    private Subject currentPlan;
    /**
     * Playback order for the current item, filled depth-first by renderSubject. Each key is the
     * media file and each value is either an SMediaView or the AnimationDrawable on its audio
     * icon; playQueueItem checks the value's type to pick how to play it.
     */
    private ArrayList<FileEntry<File, Object>> mediaQueue = new ArrayList<>();
    private DataObject currentItem;
    private boolean autoPlayAudio;
    private boolean autoPlayNext;
    private int audioDelay;
    /**
     * Length of the auto-advance countdown in 100 ms ticks. next_play_time is read as seconds and
     * multiplied by 10, so the default 15 gives 150 ticks, about 15 s.
     */
    private float totalTime;
    /**
     * Ticks counted so far for the current item; showCurrentItem resets it to 0 and each
     * scheduleTick raises it by one.
     */
    private float elapsedTime;
    private ProgressBar progressBar;
    private Gson gson;
    private Handler handler = new Handler(this);
    /**
     * Ids of items graded in this session, kept as strings so they can be merged with the
     * comma-separated ids stored in StudyData; a set, so grading an item twice counts once.
     */
    private HashSet<String> studiedIds = new HashSet<>();
    private List<DataObject> items;
    private Button familiarButton, unfamiliarButton;
    /**
     * Index of the next item to show: showCurrentItem shows items[currentIndex] and then
     * increments it.
     */
    private int currentIndex;
    private SMediaView currentMediaView;
    /**
     * True while an SMediaView is playing; together with AudioPlayer.isPlaying it keeps the tick
     * from moving to the next item mid-clip.
     */
    private boolean mediaPlaying;
    /**
     * The frame animation of the audio icon tied to AudioPlayer; stopping it and selecting frame 0
     * is how every path resets the icon.
     */
    private AnimationDrawable currentAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoPlayAudio = PrefUtils.get(StudyItemActivity.this, "auto_play_audio", true);
        autoPlayNext = PrefUtils.get(StudyItemActivity.this, "auto_play_next", true);
        audioDelay = PrefUtils.get(StudyItemActivity.this, "audio_play_delay_second", 0);
        totalTime = PrefUtils.get(StudyItemActivity.this, "next_play_time", 15) * 10;

        // The right title text doubles as the auto-advance state: handleMessage and onClick
        // compare it with 开始 to decide whether ticking is paused, so the label must stay in step
        // with autoPlayNext.
        rightTextView.setVisibility(View.VISIBLE);
        if (autoPlayNext) {
            rightTextView.setText("暂停");
        } else {
            rightTextView.setText("开始");
        }
        rightTextView.setOnClickListener(this);


        contentLayout = findViewById(R.id.llContent);
        progressBar = findViewById(R.id.progressBar);
        familiarButton = findViewById(R.id.btnFamiliar);
        unfamiliarButton = findViewById(R.id.btnUnFamiliar);
        scrollView = findViewById(R.id.scrollView);

        unfamiliarButton.setOnClickListener(this);
        familiarButton.setOnClickListener(this);

        gson = new Gson();

        // The plan must arrive as a Serializable extra; openDatabase and most other methods
        // dereference currentPlan.
        currentPlan = (Subject) getIntent().getSerializableExtra("subject");

        BaseDatabase db = openDatabase();
        // The item list is loaded once. Grades written later change the DataObject in this list
        // and in the database, but the list is not reloaded or reordered during the session.
        items = db.getDataObjectDao().getAllByObjIdWithPassAndDate(currentPlan.objectId);
        db.close();

        // An optional data_id starts the session at that item. The probe DataObject carries only
        // the id, so the lookup relies on DataObject's equals; without the extra, currentIndex
        // stays 0.
        long id = getIntent().getLongExtra("data_id", -1);

        if (id != -1) {
            DataObject dataObject = new DataObject();
            dataObject.id = id;
            currentIndex = items.indexOf(dataObject);
        }

        showCurrentItem();
    }

    private BaseDatabase openDatabase() {
        BaseDatabase db;
        // myCreate 0 selects the plan's own subject database and any other value the main
        // database. Each caller closes the returned database after its queries.
        if (currentPlan.myCreate == 0) {
            db = DatabaseManager.getInstance(this).getSubjectDatabase(currentPlan);
        } else {
            db = DatabaseManager.getInstance(this).getMainDatabase();
        }
        return db;
    }

    private void showCurrentItem() {
        // Past the last item, the else branch ends the session instead of rendering.
        if (currentIndex < items.size()) {
            // Pending what=1 messages hold indexes into the previous item's queue, so they are
            // dropped before the queue is rebuilt.
            handler.removeMessages(1);
            mediaQueue.clear();

            elapsedTime = 0;
            contentLayout.removeAllViews();
            scrollView.smoothScrollTo(0, 0);

            DataObject item = items.get(currentIndex);
            currentItem = item;

            // The item's desc holds a JSON CSubject tree; a null result renders nothing.
            CSubject subject = gson.fromJson(item.desc, CSubject.class);
            renderSubject(subject, 0, 0);

            // With auto-advance off no tick starts here; pressing 开始 or finishing the media queue
            // starts it.
            if (autoPlayNext) {
                scheduleTick();
            }

            // Uses the index before the increment at the end, so the third of ten items shows
            // 3/10.
            titleView.setText((currentIndex + 1) + "/" + items.size());

            // The queue starts audioDelay seconds after the item shows, through the same what=1
            // message that chains the queue.
            if (autoPlayAudio && mediaQueue.size() > 0) {
                handler.sendMessageDelayed(handler.obtainMessage(1, 0, 0), audioDelay * 1000L);
            }

            // The labels follow the pass stage that markStudied grades: below 2 is first learning,
            // 2 or 3 is reviewing, 4 and up is passed.
            if (item.pass < 2) {
                familiarButton.setText("认识");
                unfamiliarButton.setText("不认识");
            } else if (item.pass < 4) {
                unfamiliarButton.setText("不熟悉");
                familiarButton.setText("熟悉");
            } else {
                familiarButton.setText("通过");
                unfamiliarButton.setText("重学");
            }
        } else {
            // Stops any playback and resets the icon before leaving the screen.
            AudioPlayer.release();
            if (currentAnimation != null) {
                currentAnimation.stop();
                currentAnimation.selectDrawable(0);
            }
            BaseDatabase db = openDatabase();
            // queryStudySize counts the plan's studied items. The plan is marked complete (active
            // = 2) only when that count equals totalCount and myCreate is not 1.
            int studyCount = db.getDataObjectDao().queryStudySize(currentPlan.objectId);
            db.close();

            if (studyCount == currentPlan.totalCount && currentPlan.myCreate != 1) {
                // 计划已完成
                currentPlan.active = 2;
                MainDatabase mdb = DatabaseManager.getInstance(this).getMainDatabase();
                mdb.getSubjectDao().updateSubject(currentPlan);
                mdb.close();

                // Each event carries a tag string naming the screens or lists that should refresh.
                RxBus.getInstance().post(new Event(MainActivity.class.getSimpleName()));
                RxBus.getInstance().post(new Event("正在学习"));
                RxBus.getInstance().post(new Event("已完成"));
                RxBus.getInstance().post(new Event(CourseFragment.class.getSimpleName()));
                Toast.makeText(StudyItemActivity.this, "本计划已完成~", Toast.LENGTH_SHORT).show();
            } else {
                // 完成本次课程
                Toast.makeText(StudyItemActivity.this, "本轮计划已结束", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
        // Runs in both branches, so after finish currentIndex is one past the end of the list.
        currentIndex++;
    }

    private void playQueueItem(int queueIndex) {
        // queueIndex comes from a message's arg1 and must lie within mediaQueue.
        final FileEntry<File, Object> fileEntry = mediaQueue.get(queueIndex);
        // A video entry resets any audio icon and starts its view; an audio entry goes through
        // playAudio. Either way the listener carries queueIndex so onFinished can post the
        // following index.
        if (fileEntry.value instanceof SMediaView) {
            if (currentAnimation != null) {
                currentAnimation.stop();
                currentAnimation.selectDrawable(0);
            }
            SMediaView mediaView = (SMediaView) fileEntry.value;
            mediaView.setMediaStateListener(createMediaListener(queueIndex));
            mediaView.getMediaViewAD().start();
        } else if (fileEntry.value instanceof AnimationDrawable) {
            AnimationDrawable target = (AnimationDrawable) fileEntry.value;
            playAudio(fileEntry.key, target);
            // Set after playAudio, this replaces the -1 listener that playAudio installs, so this
            // queued clip chains to the next one.
            AudioPlayer.setOnCompletion(createMediaListener(queueIndex));
        }
    }

    /**
     * queueIndex -1 marks a single clip started by a tap, whose end only resets the icon; any
     * other value is a queue position to continue from.
     */
    private SMediaView.MediaStateListener createMediaListener(final int queueIndex) {
        return new SMediaView.MediaStateListener(queueIndex) {
            @Override
            public void onFinished() {
                if (queueIndex == -1) { // 单音频播放结束
                    if (currentAnimation != null) {
                        currentAnimation.stop();
                        currentAnimation.selectDrawable(0);
                    }
                    return;
                }
                mediaPlaying = false;
                currentMediaView = null;
                // Example: with three entries, finishing index 1 posts what=1 with arg1 2 after
                // 500 ms; finishing index 2 resets the icon and restarts the tick so the item can
                // advance.
                if (queueIndex < mediaQueue.size() - 1) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = queueIndex + 1;
                    handler.sendMessageDelayed(message, 500);
                } else {
                    if (currentAnimation != null) {
                        currentAnimation.stop();
                        currentAnimation.selectDrawable(0);
                    }
                    scheduleTick();
                }
            }

            @Override
            public void onPlayingChangedFrom(boolean isUser, SMediaView from) {
                // 其它媒体正在播放
                currentMediaView = from;

                if (currentAnimation != null) {
                    currentAnimation.stop();
                    currentAnimation.selectDrawable(0);
                }

                mediaPlaying = true;
                if (AudioPlayer.isPlaying()) {
                    AudioPlayer.togglePause();
                }
                if (isUser) {
                    autoPlayAudio = false;
                }
            }

            @Override
            public void onPlayingChanged(boolean isUser) {
                currentMediaView = null;
                if (isUser) {
                    autoPlayAudio = false;
                }
                mediaPlaying = false;
            }
        };
    }

    /**
     * Renders one CSubject node and then its children depth-first, appending views to
     * contentLayout in order. Level 0 centres its name; children are called with level + 1 and a
     * 10 dp top margin.
     */
    private void renderSubject(final CSubject subject, int level, int margin) {
        if (subject == null) {
            return;
        }
        int marginTop = DensityUtil.dp2px(this, margin);
        int drawablePadding = DensityUtil.dp2px(this, 5);
        int bottomMargin = DensityUtil.dp2px(this, 10);
        int imageSize = DensityUtil.dp2px(this, 20);

        Drawable audioBg = getResources().getDrawable(R.drawable.audio_play);
        audioBg.setBounds(0, 0, imageSize, imageSize);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextViewDrawable nameView = null;
        if (!TextUtils.isEmpty(subject.name)) {
            nameView = new TextViewDrawable(this);
            // Newlines become <br/> because Html.fromHtml collapses plain line breaks.
            nameView.setText(Html.fromHtml(subject.name.replace("\n", "<br/>")));
            nameView.setTextColor(getResources().getColor(R.color.black));
            nameView.setTextSize(16);
            nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if (level == 0) {
                params.gravity = Gravity.CENTER_HORIZONTAL;
            }
            params.bottomMargin = bottomMargin;
            params.topMargin = marginTop;
            contentLayout.addView(nameView, params);
        }
        TextViewDrawable contentView = null;
        // The content view gets a copy of the name view's params without the level's top margin.
        params = new LinearLayout.LayoutParams(params);
        params.topMargin = 0;
        if (!TextUtils.isEmpty(subject.content)) {
            contentView = new TextViewDrawable(this);
            contentView.setTextSize(14);
            contentView.setLineSpacing(0, 1.2f);
            contentView.setTextColor(getResources().getColor(R.color.black));
            contentView.setText(Html.fromHtml(subject.content.replace("\n", "<br/>")));
            params.bottomMargin = bottomMargin;
            contentLayout.addView(contentView, params);
        }
        if (subject.btype == CSubject.MediaType.IMAGE.value) {
            if (!TextUtils.isEmpty(subject.filename)) {
                // Image files are looked up under the plan's objectId when dbName is main,
                // otherwise under dbName; the media and audio files below always use dbName.
                String dbName = "main".equals(currentPlan.dbName) ? currentPlan.objectId : currentPlan.dbName;
                ImageView imageView = new ImageView(this);
                File path = new File(getFilesDir(), dbName);
                Bitmap img = BitmapFactory.decodeFile(new File(path, subject.filename).getAbsolutePath());
                // An image that cannot be read is left out.
                if (img != null) {
                    imageView.setImageBitmap(img);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // Height is the screen width divided by the aspect ratio: an 800x400 image on
                    // a 1080 px wide screen gets scale 2 and a height of 540 px.
                    float scale = img.getWidth() * 1f / img.getHeight();
                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) (AppInfo.getScreenWidth(this) / scale));
                    imgParams.gravity = Gravity.CENTER_HORIZONTAL;
                    imgParams.bottomMargin = bottomMargin;
                    contentLayout.addView(imageView, imgParams);
                }
            }
        } else if (subject.btype == CSubject.MediaType.MEDIA.value) {
            // The view is added and queued only when a filename is present.
            SMediaView mediaView = new SMediaView(this);
            if (!TextUtils.isEmpty(subject.filename)) {
                File src = new File(new File(getFilesDir(), currentPlan.dbName), subject.filename);
                mediaView.setMediaData(src);
                contentLayout.addView(mediaView);
                mediaQueue.add(new FileEntry<File, Object>(src, mediaView));
            }
        } else if (subject.btype == CSubject.MediaType.AUDIO.value) {
            // Audio with text puts the icon beside the name view, or the content view when there
            // is no name, on the side bpos gives.
            if (nameView != null || contentView != null) {
                TextViewDrawable textView = nameView == null ? contentView : nameView;

                if (subject.bpos == CSubject.Position.RIGHT.value) {
                    textView.setCompoundDrawables(null, null, audioBg, null);
                } else if (subject.bpos == CSubject.Position.BOTTOM.value) {
                    textView.setAlignCenter(true);
                    textView.setCompoundDrawables(null, null, null, audioBg);
                } else if (subject.bpos == CSubject.Position.LEFT.value) {
                    textView.setCompoundDrawables(audioBg, null, null, null);
                } else if (subject.bpos == CSubject.Position.TOP.value) {
                    textView.setAlignCenter(true);
                    textView.setCompoundDrawables(null, audioBg, null, null);
                }

                textView.setDrawableSize(imageSize, imageSize);
                textView.setCompoundDrawablePadding(drawablePadding);

                // The first non-null compound drawable is the icon just placed; it is queued as
                // the animation to run while the file plays. If bpos matched no position there is
                // none, and nothing is queued.
                Drawable[] audios = textView.getCompoundDrawables();

                for (Drawable drawable : audios) {
                    if (drawable != null) {
                        if (!TextUtils.isEmpty(subject.filename)) {
                            File src = new File(new File(getFilesDir(), currentPlan.dbName),
                                    subject.filename);
                            mediaQueue.add(new FileEntry<File, Object>(src, drawable));
                        }
                        break;
                    }
                }

                // A tap turns off automatic audio and plays or toggles this node's file with the
                // icon's animation; the cast requires the audio_play drawable to be an
                // AnimationDrawable.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        autoPlayAudio = false;
                        TextView textView = (TextView) v;
                        Drawable[] audios = textView.getCompoundDrawables();
                        for (Drawable drawable : audios) {
                            if (drawable != null) {
                                if (!TextUtils.isEmpty(subject.filename)) {
                                    File src = new File(new File(getFilesDir(), currentPlan.dbName),
                                            subject.filename);
                                    playAudio(src, (AnimationDrawable) drawable);
                                }
                                break;
                            }
                        }
                    }
                });
            } else {
                // Audio without text gets a full-width icon of its own; its background animation
                // is queued and toggled by taps.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                ImageView audioIcon = new ImageView(this);
                audioIcon.setBackgroundResource(R.drawable.audio_play);
                audioIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        autoPlayAudio = false;
                        ImageView image = (ImageView) v;
                        if (!TextUtils.isEmpty(subject.filename)) {
                            File src = new File(new File(getFilesDir(), currentPlan.dbName),
                                    subject.filename);
                            playAudio(src, (AnimationDrawable) image.getBackground());
                        }
                    }
                });
                if (!TextUtils.isEmpty(subject.filename)) {
                    File src = new File(new File(getFilesDir(), currentPlan.dbName),
                            subject.filename);
                    mediaQueue.add(new FileEntry<File, Object>(src, audioIcon.getBackground()));
                }
                contentLayout.addView(audioIcon, p);
            }
        }

        // Children render after this node's views, so their media joins mediaQueue after this
        // node's.
        if (subject.subs != null) {
            for (int i = 0; i < subject.subs.size(); i++) {
                renderSubject(subject.subs.get(i), level + 1, 10);
            }
        }
    }

    /**
     * Starts a clip with its icon animation, or toggles pause when the same icon is played again.
     * A playing SMediaView is paused first, and the -1 listener means completion only resets the
     * icon.
     */
    private void playAudio(File src, AnimationDrawable frameAnim) {
        if (frameAnim == null) {
            return;
        }
        if (currentMediaView != null) {
            currentMediaView.showPlayIconAndPause();
        }

        if (currentAnimation != null) {
            // Same icon: flip the animation and AudioPlayer's pause state together so icon and
            // sound stay in step.
            if (currentAnimation == frameAnim) {
                if (currentAnimation.isRunning()) {
                    currentAnimation.stop();
                    currentAnimation.selectDrawable(0);
                } else {
                    currentAnimation.start();
                }
                AudioPlayer.setOnCompletion(createMediaListener(-1));
                AudioPlayer.togglePause();
                return;
            }
            currentAnimation.stop();
            currentAnimation.selectDrawable(0);
        }

        AudioPlayer.play(src);
        currentAnimation = frameAnim;
        currentAnimation.start();
        AudioPlayer.setOnCompletion(createMediaListener(-1));
    }

    /**
     * Cancels any pending tick before posting a new one so only one tick chain runs; the tick is
     * counted when scheduled, so 150 ticks reach totalTime after about 15 s.
     */
    private void scheduleTick() {
        cancelTick();
        elapsedTime++;
        handler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            if (autoPlayAudio) {
                playQueueItem(msg.arg1);
            }
        } else {
            // Progress is a percentage: 75 of 150 ticks gives 50.
            progressBar.setProgress((int) (elapsedTime / totalTime * 100));
            // The paused label ends the chain without posting another tick.
            if (rightTextView.getText().toString().equals("开始")) {
                return false;
            }
            if (elapsedTime < totalTime) {
                scheduleTick();
            } else if (!AudioPlayer.isPlaying() && !mediaPlaying) {
                showCurrentItem();
            } else {
                cancelTick();
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    private void cancelTick() {
        handler.removeMessages(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_study_item;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnFamiliar:
                markStudied(true);
                showCurrentItem();
                break;
            case R.id.btnUnFamiliar:
                markStudied(false);
                showCurrentItem();
                break;
            case R.id.tvRight:
                // Toggles auto-advance; the label is switched with the flag because handleMessage
                // reads it.
                if (rightTextView.getText().toString().equals("开始")) {
                    autoPlayNext = true;
                    scheduleTick();
                    rightTextView.setText("暂停");
                } else {
                    autoPlayNext = false;
                    cancelTick();
                    rightTextView.setText("开始");
                }
                break;
        }
    }

    /**
     * Moves currentItem along the pass ladder and saves it. Familiar jumps to the next stage,
     * unfamiliar stays in the current one: pass 0 or 1 becomes 2 or 1, 2 or 3 becomes 4 or 3, and
     * 4 or more becomes 5, or 0 to start over.
     */
    private void markStudied(boolean familiar) {
        if (currentItem == null) {
            return;
        }
        studiedIds.add(String.valueOf(currentItem.id));
        if (currentItem.pass < 2) {
            if (familiar) {
                currentItem.pass = 2;
            } else {
                currentItem.pass = 1;
            }
        } else if (currentItem.pass < 4) {
            if (familiar) {
                currentItem.pass = 4;
            } else {
                currentItem.pass = 3;
            }
        } else {
            if (familiar) {
                currentItem.pass = 5;
            } else {
                currentItem.pass = 0;
            }
        }
        // The update time is stamped before the write so the saved row carries it.
        currentItem.updateTime = new Date(System.currentTimeMillis());

        BaseDatabase db = openDatabase();
        db.getDataObjectDao().updateDataObject(currentItem);
        db.close();

        int dayCount = PrefUtils.get(StudyItemActivity.this, "course_day_study_count", 5);
        // Equality rather than at-least, so the toast shows once, when the number of distinct
        // items graded this session reaches the daily target, 5 by default.
        if (studiedIds.size() == dayCount) {
            Toast.makeText(StudyItemActivity.this, "本计划今日任务已完成，加油~", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Only sessions that graded something write StudyData; today's row for this plan is found
        // between the day's start and the next day's start.
        if (studiedIds.size() > 0) {
            MainDatabase db = DatabaseManager.getInstance(this).getMainDatabase();
            long current = System.currentTimeMillis();
            StudyData studyData = db.getStudyDataDao().findTodayData(DateUtils.startOfDay(current),
                    DateUtils.nextDayStart(current), currentPlan.objectId);
            db.close();
            if (studyData == null) {
                StudyData newStudyData = new StudyData();
                newStudyData.name = currentPlan.type + "·" + currentPlan.name + "·" + currentPlan.desc;
                newStudyData.type = currentPlan.type;
                newStudyData.tobjId = currentPlan.objectId;
                newStudyData.times = new Date(current);
                newStudyData.studyIds = joinStudiedIds();
                newStudyData.studyCount = studiedIds.size();

                db = DatabaseManager.getInstance(this).getMainDatabase();
                db.getStudyDataDao().insertStudy(newStudyData);
                db.close();
            } else {
                studyData.times = new Date(current);
                // Merging the stored ids into the set removes duplicates: stored 3,5 and this
                // session's 5 and 7 save three ids and a studyCount of 3.
                String[] studyIdsOld = studyData.studyIds.split(",");
                Collections.addAll(studiedIds, studyIdsOld);
                studyData.studyIds = joinStudiedIds();
                studyData.studyCount = studiedIds.size();

                db = DatabaseManager.getInstance(this).getMainDatabase();
                db.getStudyDataDao().updateStudy(studyData);
                db.close();
            }
        }
        // Posted on every exit so the subject screen refreshes.
        RxBus.getInstance().post(new Event(SubjectActivity.class.getSimpleName()));

        // Clearing autoPlayAudio and both message kinds keeps a late queue message from starting
        // playback after the activity is gone.
        autoPlayAudio = false;

        handler.removeMessages(0);
        handler.removeMessages(1);

        AudioPlayer.release();
        super.onDestroy();
    }

    /**
     * Joins the set's ids with commas and no trailing comma; the order follows HashSet iteration,
     * and an empty set gives an empty string.
     */
    private String joinStudiedIds() {
        StringBuffer buffer = new StringBuffer();
        Object[] objects = studiedIds.toArray();
        for (int i = 0; i < objects.length; i++) {
            buffer.append(objects[i]);
            if (i < objects.length - 1) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }
}

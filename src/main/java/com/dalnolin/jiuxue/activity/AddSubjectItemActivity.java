/*
 * Lets the user build or edit a nested entry under a subject: a top title plus rows of sub-titles,
 * text content and photos laid out as nested LinearLayouts. On save, collectSubjects walks those
 * views back into a CSubject tree, which is stored as Gson JSON in a DataObject through the main
 * database. In edit mode, addSubjects rebuilds the rows from that JSON using addSubjectRow and
 * addPhotoView. Each row's add icon opens showAddPopup, whose options carry an IndexedLayout tag
 * naming the depth and target block that onClick extends. The picture options first copy that tag
 * into pendingTag, which addPhotoView reads when the camera or gallery result comes back.
 */
package com.dalnolin.jiuxue.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.dalnolin.jiuxue.R;
import com.dalnolin.jiuxue.base.CSubject;
import com.dalnolin.jiuxue.base.IndexedLayout;
import com.dalnolin.jiuxue.db.DataObject;
import com.dalnolin.jiuxue.db.DatabaseManager;
import com.dalnolin.jiuxue.db.MainDatabase;
import com.dalnolin.jiuxue.db.Subject;
import com.dalnolin.jiuxue.network.ApiManager;
import com.dalnolin.jiuxue.rxbus.Event;
import com.dalnolin.jiuxue.rxbus.RxBus;
import com.dalnolin.jiuxue.util.DensityUtil;
import com.dalnolin.jiuxue.util.PhotoHelper;
import com.dalnolin.jiuxue.view.LoadingDialog;
import com.dalnolin.jiuxue.view.MessageDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class AddSubjectItemActivity extends BaseActivity {

    private PopupWindow popupWindow;
    private ImageView addImage;
    private LinearLayout contentLayout;
    private Button saveButton;
    private EditText titleEdit;
    private TextView descText;
    private Subject subject;

    /**
     * Set from the isEdit extra; it decides whether the stored DataObject is loaded and whether
     * saving updates or inserts and raises the subject's count.
     */
    private boolean editMode = false;
    /**
     * Null for a new entry until saving creates one; in edit mode it is the passed-in object,
     * whose desc holds the JSON tree.
     */
    private DataObject dataObject;
    private Button cancelButton;
    /**
     * Picture-source buttons of the most recently shown popup, kept hidden until the camera option
     * is tapped.
     */
    private LinearLayout cameraLayout;
    /**
     * Depth and block where the next photo goes; set by the camera option and by addSubjects while
     * rebuilding, then read by addPhotoView.
     */
    private IndexedLayout pendingTag;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_add_subject_item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editMode = getIntent().getBooleanExtra("isEdit", false);
        // The subject extra is required: the description below dereferences it directly.
        subject = (Subject) getIntent().getSerializableExtra("subject");

        descText = findViewById(R.id.tvDesc);
        contentLayout = findViewById(R.id.llContent);
        addImage = findViewById(R.id.ivAddSub);
        saveButton = findViewById(R.id.btnSave);
        addImage.setOnClickListener(this);
        titleEdit = findViewById(R.id.etTitle);
        saveButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.btnEditCancel);
        cancelButton.setOnClickListener(this);

        String desc = subject.type + "·" + subject.name + "·" + subject.desc;
        descText.setText(desc);

        // detect title change
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled only while the top title is non-empty; confirmExit also reads an
                // enabled button as unsaved input.
                saveButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        // 编辑模式
        if(editMode){
            titleView.setText("编辑词组");
            dataObject = (DataObject) getIntent().getSerializableExtra("dataObject");
            // desc holds the JSON written by the save path, so the root's name is the top title
            // and its subs are rebuilt at depth 0 directly in contentLayout.
            CSubject root = new Gson().fromJson(dataObject.desc, CSubject.class);

            titleEdit.setText(root.name);
            titleEdit.setSelection(titleEdit.getText().length());

            addSubjects(0, root.subs, null);

            cancelButton.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("添加词组");
        }
    }

    /**
     * Rebuilds rows depth-first from a stored tree. An entry with a name becomes a titled block
     * whose children go one level deeper inside it; one with only content becomes a content row;
     * one with only a filename becomes a photo. The checks run in that order, so a named entry is
     * treated as a title even if it also has content. Example: a root sub "A" holding content "x"
     * yields a depth-0 block in contentLayout with a content row at depth 1 inside it, indented 1
     * × 5dp.
     */
    private void addSubjects(int index, ArrayList<CSubject> subs, LinearLayout parentLayout) {
        // 临时存入tag
        pendingTag = new IndexedLayout(index, parentLayout);
        if (null != subs && subs.size() > 0) {
            for (CSubject sub : subs) {
                if (!TextUtils.isEmpty(sub.name)) {
                    LinearLayout childLayout = addSubjectRow(index, 1, parentLayout, sub);
                    addSubjects(index + 1, sub.subs, childLayout);
                } else if (!TextUtils.isEmpty(sub.content)) {
                    addSubjectRow(index, 2, parentLayout, sub);
                } else if (!TextUtils.isEmpty(sub.filename)) {
                    // Photos are read from filesDir/<folder>, where the folder is the objectId
                    // when dbName is "main" and dbName otherwise; decodeFile gives null for a
                    // missing file, leaving an empty frame.
                    String dbName = "main".equals(this.subject.dbName) ? this.subject.objectId : this.subject.dbName;
                    File file = new File(new File(getFilesDir(), dbName), sub.filename);
                    String filePath = file.getAbsolutePath();
                    Bitmap photo = BitmapFactory.decodeFile(filePath);
                    // A titled entry before it has recursed and moved pendingTag into its own block.
                    pendingTag = new IndexedLayout(index, parentLayout);
                    addPhotoView(photo, null);
                }
            }
        }
    }

    /**
     * Builds one editable row (text field, remove icon, add icon) and places it. With no parent,
     * it goes into a new vertical block appended to contentLayout. As a title under a parent, it
     * goes into a new block nested in that parent. As content under a parent, it goes directly
     * into the parent. The method returns the block that new children should join, which is the
     * parent itself for nested content. Callers rely on each block's first child being its own
     * row, and on that row's first child being the text field.
     */
    private LinearLayout addSubjectRow(int index, int mode, LinearLayout parentLayout, CSubject sub) {
        LinearLayout subjectLayout;
        //创建一个新行
        LinearLayout bottomLayout = new LinearLayout(this);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.BOTTOM);

        //创建输入框
        EditText subjectText = new EditText(this);
        subjectText.setBackgroundResource(R.drawable.bottom_broder);
        //让输入框占满父布局
        LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        subjectText.setTextSize(12f);
        subjectText.setHint("标题" + index);
        if (null != sub)
            subjectText.setText(sub.name);

        int p3 = DensityUtil.dp2px(this, 3);
        int p5 = DensityUtil.dp2px(this, 5);
        int p10 = DensityUtil.dp2px(this, 10);
        // 如果是描述
        if (mode == 2) {
            // The hint doubles as the row's type: collectSubjects saves a field hinted "内容" as
            // content and any other as a name, so title hints must never equal it.
            subjectText.setHint("内容");
            // Content is indented one step per depth, so depth 2 gives 2 × 5dp = 10dp; a title is
            // indented only at depth 2, by 5dp.
            bottomLp.leftMargin = index * p5;
            if (null != sub)
                subjectText.setText(sub.content);
        }
        if (mode == 1 && index == 2) bottomLp.leftMargin = p5;


        subjectText.setMinHeight(DensityUtil.dp2px(this, 42));
        subjectText.setHintTextColor(getResources().getColor(R.color.light_gray));
        subjectText.setTextColor(getResources().getColor(R.color.black));
        subjectText.setGravity(Gravity.BOTTOM);
        subjectText.setPadding(p3, p3, p3, p3);
        subjectText.requestFocus();

        // The text field must stay the row's first child: collectSubjects returns on reaching it,
        // so the two icon ImageViews added after it are never taken for photos.
        bottomLayout.addView(subjectText, bottomLp);

        //确定图片在行内的位置
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView removeImage = new ImageView(this);
        removeImage.setImageResource(R.mipmap.reduce_yerrow);
        removeImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        removeImage.setPadding(p3, p10, p10, 0);
        bottomLayout.addView(removeImage, imageLp);
        ImageView addImage = new ImageView(this);
        addImage.setImageResource(R.mipmap.add_icon);
        addImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addImage.setPadding(p10, p10, p5, 0);
        bottomLayout.addView(addImage, imageLp);

        // A row with no parent, title or content, gets its own block, so even a top-level content
        // row is removed whole and saved as its own sub.
        if (null == parentLayout) {
            subjectLayout = new LinearLayout(this);
            subjectLayout.setOrientation(LinearLayout.VERTICAL);
            subjectLayout.addView(bottomLayout);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(subjectLayout, lp);
        } else if (mode == 1) {
            subjectLayout = new LinearLayout(this);
            subjectLayout.setOrientation(LinearLayout.VERTICAL);
            subjectLayout.addView(bottomLayout);
            parentLayout.addView(subjectLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            subjectLayout = parentLayout;
            subjectLayout.addView(bottomLayout);
        }
        final LinearLayout finalSubjectLayout = subjectLayout;
        // A content row stands inside its parent's container, so removing it takes only the row.
        final View removable = subjectLayout == parentLayout ? bottomLayout : subjectLayout;
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPopup(index, v, finalSubjectLayout);
            }
        });

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) removable.getParent();
                parent.removeView(removable);
            }
        });

        if (mode == 2) {
            // Content rows take no children; INVISIBLE still reserves the icon's space in the row.
            addImage.setVisibility(View.INVISIBLE);
        }
        return subjectLayout;
    }


    /**
     * Shows the add menu under the tapped icon, closing any menu already open. All three options
     * carry the same depth and target block so onClick knows where to add. The sub-title option is
     * hidden at depth 2, so titles nest at most two levels: the top icon gives depth 1, and a
     * depth-1 title's icon gives depth 2.
     */
    private void showAddPopup(int index, View view, LinearLayout parentLayout) {
        if(null != popupWindow && popupWindow.isShowing()){
            popupWindow.dismiss();
        }

        View popupView = getLayoutInflater().inflate(R.layout.layout_add_handle, null);
        TextView subjectText = popupView.findViewById(R.id.tvSubTitle);
        TextView cameraText = popupView.findViewById(R.id.tvCamera);
        cameraLayout = popupView.findViewById(R.id.llCamera);
        TextView contentText = popupView.findViewById(R.id.tvContent);
        cameraText.setOnClickListener(this);
        subjectText.setOnClickListener(this);
        contentText.setOnClickListener(this);
        cameraText.setTag(new IndexedLayout(index, parentLayout));
        contentText.setTag(new IndexedLayout(index, parentLayout));
        subjectText.setTag(new IndexedLayout(index, parentLayout));

        popupView.findViewById(R.id.btnCamera).setOnClickListener(this);
        popupView.findViewById(R.id.btnPicture).setOnClickListener(this);

        // Not focusable, and an outside touch closes it.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
        if (index == 2) {
            subjectText.setVisibility(View.GONE);
        }

        // The picture buttons appear only after the camera option stores pendingTag, so
        // addPhotoView has a target by the time a picture comes back.
        cameraLayout.setVisibility(View.GONE);
        popupWindow.showAsDropDown(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Depth 0 with no block means new rows go straight into contentLayout.
            case R.id.ivAddSub:
                showAddPopup(0, v, null);
                break;
            case R.id.ivLeft:
                confirmExit();
                break;
            case R.id.tvContent:
                if (popupWindow.isShowing())
                    popupWindow.dismiss();

                // A content row is allowed only once its owning title is filled: for a block, the
                // first field of its first row; at the top, the main title.
                IndexedLayout indexedLayout = (IndexedLayout) v.getTag();
                LinearLayout contentParent = indexedLayout.layout;
                EditText contentParentTitle = null;
                // 如果有上层布局
                if (null != contentParent) {
                    if (null == contentParent)
                        contentParent = contentLayout;

                    ViewGroup contentParentRow = (ViewGroup) contentParent.getChildAt(0);
                    contentParentTitle = (EditText) contentParentRow.getChildAt(0);

                    if (TextUtils.isEmpty(contentParentTitle.getText().toString())) {
                        Toast.makeText(this, "标题待输入~", Toast.LENGTH_SHORT).show();
                        return;
                    }

                } else {
                    contentParentTitle = titleEdit;
                    if (TextUtils.isEmpty(contentParentTitle.getText().toString())) {
                        Toast.makeText(this, "标题待输入~", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Content keeps the popup's depth, so the add icon of a depth-1 title yields a
                // content row in that block indented 5dp.
                addSubjectRow(indexedLayout.index, 2, indexedLayout.layout, null);
                break;
            case R.id.tvSubTitle:
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                IndexedLayout subTitleTarget = (IndexedLayout) v.getTag();
                LinearLayout subTitleParent = subTitleTarget.layout;
                if (null != subTitleParent) {
                    if (null == subTitleParent)
                        subTitleParent = contentLayout;

                    ViewGroup subTitleParentRow = (ViewGroup) subTitleParent.getChildAt(0);
                    EditText subTitleParentTitle = (EditText) subTitleParentRow.getChildAt(0);
                    if (TextUtils.isEmpty(subTitleParentTitle.getText().toString())) {
                        Toast.makeText(this, "标题待输入~", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                        Toast.makeText(this, "标题待输入~", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // A sub-title goes one level deeper than the popup: the top icon gives a depth-1
                // title in a new block of contentLayout, and a depth-1 title's icon gives a
                // depth-2 title nested in its block.
                addSubjectRow(subTitleTarget.index + 1, 1, subTitleTarget.layout, null);
                break;
            case R.id.tvCamera:
                if (null != cameraLayout) {
                    cameraLayout.setVisibility(View.VISIBLE);
                }
                pendingTag = (IndexedLayout) v.getTag();
                break;
            case R.id.btnCamera:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // 拍照
                PhotoHelper photoHelper = PhotoHelper.getInstance();
                // Without camera permission, it asks for camera and storage together under code
                // 18, and onRequestPermissionsResult resumes the photo.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    photoHelper.takePhoto(this);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 18);
                }
                break;
            case R.id.btnPicture:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                // 从相册添加
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 111);
                break;
            case R.id.btnEditCancel:
                finish();
                break;
            case R.id.btnSave:
                // Disabling the button and showing the loading dialog stops a second save from
                // starting while the worker runs; both are restored on the UI thread when it ends.
                saveButton.setEnabled(false);
                LoadingDialog.show(AddSubjectItemActivity.this);
                ApiManager.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The whole tree is rebuilt from the views on each save and replaces the
                        // stored JSON; subs starts empty, so an empty layout saves a root with no
                        // children.
                        final CSubject root = new CSubject();
                        root.subs = new ArrayList<>();
                        collectSubjects(0, 0, contentLayout, root);
                        String content = new Gson().toJson(root);
                        if(null == dataObject){
                            dataObject = new DataObject();
                        }
                        dataObject.desc = content;
                        dataObject.objectId = subject.objectId;
                        dataObject.updateTime = new Date(System.currentTimeMillis());

                        MainDatabase mainDatabase = DatabaseManager.getInstance(AddSubjectItemActivity.this).getMainDatabase();
                        long result;
                        // Edit mode updates the passed-in object; new mode inserts. Any result
                        // other than -1 counts as success.
                        if(editMode){
                            result = mainDatabase.getDataObjectDao().updateDataObject(dataObject);
                        }else{
                            result = mainDatabase.getDataObjectDao().addDataObject(dataObject);
                        }
                        mainDatabase.close();

                        if (result != -1) {
                            RxBus.getInstance().post(new Event(SubjectActivity.class.getSimpleName()));
                            RxBus.getInstance().post(new Event(MainActivity.class.getSimpleName()));
                            if (!editMode) {
                                // Only a new entry raises totalCount, which is written back and
                                // sent with the event; the photo names built during collection
                                // used the count from before this increment.
                                subject.totalCount++;
                                MainDatabase countDatabase = DatabaseManager.getInstance(AddSubjectItemActivity.this).getMainDatabase();
                                countDatabase.getSubjectDao().updateSubject(subject);
                                countDatabase.close();
                                RxBus.getInstance().post(new Event(AddSubjectItemActivity.class.getSimpleName(), subject));
                            }
                            finish();

                        }

                        // The dialog closes and the button re-enables whether or not the save
                        // succeeded.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                saveButton.setEnabled(true);
                                LoadingDialog.dismiss();
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Walks a block's children to fill curSubject. The child at position 0 is the block's own row
     * and is merged into curSubject itself; each later ViewGroup (a nested block, a content row or
     * a photo frame) becomes a new entry in subs. Inside a row or frame, the first EditText or
     * ImageView decides the node and returns, so later children are skipped. level is the
     * recursion depth and index the child position, both used only in photo file names. Example: a
     * title block holding one content row gives a node with a name and one sub with content.
     */
    private void collectSubjects(int level, int index, ViewGroup rootLayout, CSubject curSubject) {
        for (int i = 0; i < rootLayout.getChildCount(); i++) {

            View child = rootLayout.getChildAt(i);
            // subjects
            if (child instanceof ViewGroup) {
                if (i != 0) {
                    CSubject childCSubject = new CSubject();
                    if (null == curSubject.subs) {
                        curSubject.subs = new ArrayList<>();
                    }
                    curSubject.subs.add(childCSubject);
                    collectSubjects(level + 1, i, (ViewGroup) child, childCSubject);
                } else {
                    collectSubjects(level + 1, i, (ViewGroup) child, curSubject);
                }

            } else if (child instanceof EditText) {
                // subject'name
                EditText editText = (EditText) child;
                // The hint, not the text, separates content from a name, matching what
                // addSubjectRow set.
                if (editText.getHint().toString().equals("内容")) {
                    curSubject.content = editText.getText().toString();
                    return;
                } else {
                    curSubject.name = editText.getText().toString();
                    return;
                }

            } else if (child instanceof ImageView) {
                ImageView imageView = (ImageView) child;

                // Photos are written under the objectId folder whatever the dbName.
                File dir = new File(getFilesDir(), subject.objectId);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The name encodes the title, the count before this save, and the position. For
                // example, title "Fruit", totalCount 3, level 2, index 1 and i 0 give
                // "Fruit_3_2_1_0.jpg". The file goes under filesDir/objectId, which addSubjects
                // reads back when the subject's dbName is "main"; a separator in the title becomes "_".
                File imageFile = new File(dir, titleEdit.getText().toString().replace(File.separatorChar, '_') + "_" + subject.totalCount + "_" + level + "_" + index + "_" + i + ".jpg");

                Drawable drawable = imageView.getDrawable();
                // A photo that could not be read shows nothing and is not saved.
                if (drawable == null) return;
                int drawableW = drawable.getIntrinsicWidth();   //获取drawable自身的宽
                int drawableH = drawable.getIntrinsicHeight();   //获取drawable自身的高

                //按照Drawable的大小创建一个Bitmap
                drawable.setBounds(0, 0, drawableW, drawableH);
                // Opaque drawables use RGB_565 at 2 bytes per pixel instead of ARGB_8888 at 4,
                // halving the bitmap's memory.
                Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap
                        .Config.ARGB_8888 : Bitmap.Config.RGB_565;
                Bitmap bitmap = Bitmap.createBitmap(drawableW, drawableH, config);
                //把Drawable画入Canvas
                Canvas canvas = new Canvas(bitmap);
                drawable.draw(canvas);  // 把drawable内容画到画布中
                Bitmap compressed = PhotoHelper.compressBitmap(bitmap);
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile))) {
                    compressed.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                } catch (IOException e) {
                    // The entry keeps no file name for a photo that was not written.
                    e.printStackTrace();
                    return;
                }

                // Only after a successful write does the node record the image type and file name,
                // which addSubjects later joins with the folder.
                curSubject.btype = CSubject.MediaType.IMAGE.value;
                curSubject.filename = imageFile.getName();
                return;
            }
        }


    }

    /**
     * Resumes the photo from the camera button. Only the first result, the camera permission, is
     * checked, so a denied storage grant does not block the photo.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PhotoHelper photoHelper = PhotoHelper.getInstance();
        switch (requestCode) {
            case 18:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    photoHelper.takePhoto(this);
                } else {
                    Toast.makeText(this, "拍照权限被拒绝", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Every photo added here goes to pendingTag's block. When PhotoHelper.onActivityResult returns
     * true, its bitmap is added first; codes 19 and 111 are then handled separately.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PhotoHelper photoHelper = PhotoHelper.getInstance();
        if (PhotoHelper.onActivityResult(this, requestCode, resultCode)) {
            Bitmap bitmap = photoHelper.getBitmap(this);
            addPhotoView(bitmap, null);
        }
        switch (requestCode) {
            case 19:
                if (resultCode == RESULT_OK) {
                    Bitmap photo = photoHelper.getBitmap(this);
                    addPhotoView(photo, null);
                } else {
                    Toast.makeText(this, "取消了图片添加", Toast.LENGTH_LONG).show();
                }
                break;
            case 111:
                if (resultCode == RESULT_OK) {
                    try {
                        // The gallery Uri is shown directly, and any failure reading it is dropped
                        // without a message.
                        Uri uri = data.getData();//这是本机的图片路径
                        Log.e("TAG", uri.toString());
                        addPhotoView(null, uri);

                    }catch (Exception e){

                    }
                } else {
                    Toast.makeText(this, "取消了图片添加", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Adds a 120dp-high black frame holding the photo (the Bitmap if given, else the Uri) and a
     * delete icon. The frame goes into pendingTag's block, or into contentLayout when that block
     * is null, indented by depth × 5dp. The ImageView must be the frame's first child, because
     * collectSubjects saves the first ImageView it finds in the frame and stops.
     */
    private void addPhotoView(Bitmap photo, Uri uri) {
        FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(AddSubjectItemActivity.this, 120));
        final FrameLayout frameLayout = new FrameLayout(AddSubjectItemActivity.this);

        LinearLayout innerLayout = pendingTag.layout;
        if (null == innerLayout) innerLayout = contentLayout;

        int p5 = DensityUtil.dp2px(this, 5);
        int p10 = DensityUtil.dp2px(this, 10);
        contentLp.setMargins(pendingTag.index * p5, p5, p10, 0);
        frameLayout.setBackgroundColor(getResources().getColor(R.color.black));
        innerLayout.addView(frameLayout, contentLp);

        // 照片
        ImageView imageView = new ImageView(AddSubjectItemActivity.this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams photoLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if(null != photo){
            imageView.setImageBitmap(photo);
        }else{
            imageView.setImageURI(uri);
        }
        imageView.setAlpha(0.95f);
        frameLayout.addView(imageView, photoLp);
        imageView.requestFocus();

        // 删除
        ImageView deleteImage = new ImageView(AddSubjectItemActivity.this);
        deleteImage.setImageResource(R.mipmap.delete);

        FrameLayout.LayoutParams deleteLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        frameLayout.addView(deleteImage, deleteLp);

        // Deleting drops the whole frame, so the photo is left out of the next save.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) frameLayout.getParent();
                parent.removeView(frameLayout);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and sent to the same exit check as the ivLeft tap.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks before leaving when the title is filled (save enabled) or contentLayout has more than
     * one child; otherwise it closes at once. Confirming leaves without saving.
     */
    private void confirmExit(){
        if(saveButton.isEnabled() || contentLayout.getChildCount() > 1){
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitle("温馨提示").setMessage("退出后不保存，确认退出吗？");
            dialog.positiveListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };
            dialog.show();
        }else{
            finish();
        }
    }
}

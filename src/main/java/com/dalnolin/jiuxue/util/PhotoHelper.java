/*
 * Takes a photo with the system camera and loads it back as a reduced bitmap. The shared instance
 * from getInstance() keeps the output location between calls. takePhoto stores imageUri (and
 * imagePath before Android 10) and launches the camera; the activity then passes its result to
 * onActivityResult. After that reports success, getBitmap reads the photo from the stored
 * location, shrinks it by sampling, and compressBitmap re-encodes it until its JPEG is about 200
 * KB or less.
 */
package com.dalnolin.jiuxue.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.dalnolin.jiuxue.activity.BaseActivity;
import com.dalnolin.jiuxue.view.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoHelper {
    /**
     * On Android 10 and up the photo is written through a MediaStore row; older versions use a
     * file path.
     */
    private static final boolean supportsScopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Request code passed to startActivityForResult and checked in onActivityResult.
     */
    public final static int REQUEST_CODE_TAKE_PHOTO = 16;
    /**
     * Last result of getBitmap; it is null when the photo could not be read.
     */
    public Bitmap bitmap;
    private String imagePath;
    private static PhotoHelper instance;
    /**
     * Set by takePhoto, possibly to null, and read by getBitmap on Android 10 and up.
     */
    private Uri imageUri;

    public static PhotoHelper getInstance() {
        if (instance == null) {
            synchronized (PhotoHelper.class) {
                if (instance == null) {
                    instance = new PhotoHelper();
                }
            }
        }

        return instance;
    }

    public static boolean onActivityResult(BaseActivity context, int requestCode, int resultCode) {
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO: {
                // Returns true only for this request code with RESULT_OK. A cancelled capture
                // shows a toast, and other request codes return false so the caller can handle
                // them.
                if (resultCode == Activity.RESULT_OK) {
                    return true;
                } else {
                    Toast.makeText(context, "取消", Toast.LENGTH_LONG).show();
                }
            }
        }

        return false;
    }

    public final Bitmap getBitmap(BaseActivity context) {
        // The dialog is dismissed at the end of both branches, including after a caught
        // IOException.
        LoadingDialog.show(context);
        if (supportsScopedStorage) {
            try {
                ContentResolver resolver = context.getContentResolver();
                Uri uri = imageUri;
                InputStream is = resolver.openInputStream(uri);
                Bitmap bitmapOriginal = null;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                //设置inJustDecodeBounds为true，表示不分配内存
                opts.inJustDecodeBounds = true;
                opts.inDither = true;
                //设置解码之后的图片为ARGB_8888
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // This pass reads only the bounds: it fills outWidth and outHeight without
                // allocating pixels. A stream that cannot be decoded leaves them at -1, which
                // skips the second decode.
                BitmapFactory.decodeStream(is, null, opts);
                // The bounds pass has used up this stream, so a new one is opened for the real
                // decode.
                is.close();

                //获得图片的宽高
                int width = opts.outWidth;
                int height = opts.outHeight;
                if (width != -1 && height != -1) {
                    //照片的宽高
                    Log.e("缩放", width + "..." + height);

                    //计算缩放比
                    int scale = 1;
                    // Limits landscape width to 720, portrait height to 1080 and a square side to
                    // 400, truncating the ratio: 4000x3000 gives 5, 3000x4000 gives 3 and
                    // 1000x1000 gives 2.
                    if (width > height && width > 720) {
                        scale = (int) (opts.outWidth / 720f);
                    } else if (width < height && height > 1080) {
                        scale = (int) (opts.outHeight / 1080f);
                    } else if (width == height && width > 400) {
                        scale = (int) (opts.outWidth / 400f);
                    }
                    //缩放比不大于0时取1
                    scale = scale <= 0 ? 1 : scale;

                    //照片的缩放比
                    Log.e("缩放", scale + "");

                    //设置缩放比，这次会真正分配内存
                    BitmapFactory.Options scaledOpts = new BitmapFactory.Options();
                    // BitmapFactory rounds inSampleSize down to a power of two, so 5 becomes 4 and
                    // 4000x3000 decodes as 1000x750.
                    scaledOpts.inSampleSize = scale;
                    scaledOpts.inDither = true;
                    scaledOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    //打开输入流
                    InputStream scaledInput = resolver.openInputStream(uri);
                    bitmapOriginal = BitmapFactory.decodeStream(scaledInput, null, scaledOpts);
                    scaledInput.close();
                }

                // An image that cannot be decoded gives no photo.
                bitmap = bitmapOriginal == null ? null : compressBitmap(bitmapOriginal);
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing bitmap keeps a failed read from returning the previous photo.
                bitmap = null;
            }
        } else {
            // Before Android 10 the full-size file is decoded and re-encoded as JPEG at quality
            // 100, or at 80 if that is too large, and the sampling works on the re-encoded bytes.
            Bitmap bitmapOriginal = BitmapFactory.decodeFile(imagePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            //把压缩后的数据存放到baos中
            bitmapOriginal.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            //判断如果图片大于1MB,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            if (baos.toByteArray().length / 1024 > 1024) {
                baos.reset();//重置baos即清空baos
                // The check uses whole kilobytes, so quality drops to 80 only at 1025 x 1024 bytes
                // or more.
                quality = 80;
                //这里按80%质量压缩，把压缩后的数据存放到baos中
                bitmapOriginal.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //获取原始图片大小
            newOpts.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
            BitmapFactory.decodeStream(isBm, null, newOpts);
            newOpts.inJustDecodeBounds = false;
            int width = newOpts.outWidth;
            int height = newOpts.outHeight;

            //计算缩放比
            float maxWidth = 720f;
            float maxHeight = 1080f;

            int widthScale = 1;
            int heightScale = 1;
            // Unlike the Android 10 branch, square images are never sampled here. Only one of the
            // two scales can exceed 1, and the larger one wins, so 4000x3000 gives 5, which the
            // decoder rounds to 4.
            if (width > height && width > maxWidth) {
                widthScale = (int) (newOpts.outWidth / maxWidth);
            } else if (width < height && height > maxHeight) {
                heightScale = (int) (newOpts.outHeight / maxHeight);
            }
            //缩放比不大于0时取1
            if (widthScale <= 0) widthScale = 1;
            if (heightScale <= 0) heightScale = 1;
            newOpts.inSampleSize = Math.max(heightScale, widthScale);

            // A new stream over the same bytes, because isBm was used up by the bounds pass.
            ByteArrayInputStream scaledInput = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
            Bitmap scaledBitmap = BitmapFactory.decodeStream(scaledInput, null, newOpts);

            this.bitmap = compressBitmap(scaledBitmap);
        }
        LoadingDialog.dismiss();
        return bitmap;
    }

    public final void takePhoto(Activity context) {
        // If no activity can handle the capture intent, nothing is launched and imageUri keeps its
        // previous value.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否有可处理拍照的应用
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            Uri photoUri = null;
            if (supportsScopedStorage) {
                photoUri = createImageUri(context);
            } else {
                File file = createImageFile(context);
                if (file != null) {
                    imagePath = file.getAbsolutePath();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Android 7 and up need a content URI here. The authority, package name
                        // plus ".fileprovider", must match the app's declared FileProvider.
                        photoUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                                file);
                    } else {
                        photoUri = Uri.fromFile(file);
                    }
                }
            }
            // Stored even when null; in that case the camera is not started.
            imageUri = photoUri;

            if (photoUri != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                //授予Uri临时写入权限
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
            }
        }
    }

    private static Uri createImageUri(Activity context){
        String status = Environment.getExternalStorageState();
        if(status.equals(Environment.MEDIA_MOUNTED)){ // 判断是否有SD卡，优先使用SD卡存储，当没有SD卡时使用手机存储
            // Inserts an empty image row and returns its content URI for the camera to write into;
            // if insert returns null, no camera is started.
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        }else{
            return context.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    private static File createImageFile(Activity context) {
        // 创建照片的名字
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        //获取相册路径
        File storageDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!storageDirectory.exists()) storageDirectory.mkdir();

        // The name is the current time to the second with no extension, so two captures in the
        // same second share one file.
        File imageFile = new File(storageDirectory, timeStamp);

        //如果状态不是mounted，无法读写
        String state = EnvironmentCompat.getStorageState(imageFile);
        // On a volume that is not mounted this returns null, and takePhoto then starts no camera.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }

        return imageFile;
    }

    //压缩图片
    public static Bitmap compressBitmap(Bitmap bmp) {
        // Only the encoded size is limited: the returned bitmap is decoded from the final JPEG and
        // keeps the input's pixel size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The loop repeats quality 100 once, then steps to 95, 90 and so on. If 90 is the first to
        // reach 200 KB or less, the loop ends with quality at 85, which is what the log shows.
        // Once quality reaches 0 the loop stops even if the JPEG is still larger.
        int quality = 100;
        //把压缩后的数据存放到baos中
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        //判断如果图片大于200KB,继续压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
        while (baos.toByteArray().length / 1024 > 200 && quality > 0) {
            baos.reset();//重置baos即清空baos
            //这里压缩quality%，把压缩后的数据存放到baos中
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 5;//每次都减少5
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把位图数据中解析出图片
        Log.e("ContentValues", quality+","+baos.toByteArray().length/1024);
        return bitmap;
    }
}

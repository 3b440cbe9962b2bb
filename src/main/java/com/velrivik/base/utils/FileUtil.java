/*
 * Contains two independent file helpers. The first turns a File into a Uri that can be handed to
 * other apps. The second encodes a Bitmap as a JPEG in the app's picture directory on a background
 * thread and reports the saved path through LiveData, using a thread pool created for that single
 * call.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;

import com.bridedex.core.constant.FileConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileUtil {
    public static Uri getUriForFile(Context context, File file) {
        // Both arguments are required; a null throws a NullPointerException with no message.
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static void save(Context context, String id, Bitmap bitmap, MutableLiveData<String> success) {
        int cpuNumbers = Runtime.getRuntime().availableProcessors();
        // 根据cpu数目初始化线程池
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Each thread's name embeds the toString of the thread that created it.
                return new Thread(r, "thread#" + Thread.currentThread());
            }
        };
        // Example: with 4 cores the pool has 5 core threads and a maximum of 11. Because the
        // LinkedBlockingQueue has no capacity limit, extra tasks wait in the queue instead of
        // adding threads beyond the core size.
        ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(cpuNumbers + 1, (cpuNumbers + 1) * 2 + 1,
                10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    // Writes only when external storage is mounted; otherwise nothing is posted
                    // and the LiveData keeps its value.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(FileConstant.getPictureDir(context), id + ".jpg");
                        // Any earlier image saved under the same id is replaced.
                        if (file.exists()) {
                            file.delete();
                        }
                        file.createNewFile();
                        fos = new FileOutputStream(file);

                        ByteArrayOutputStream boas = new ByteArrayOutputStream();
                        // JPEG quality 20 out of 100 keeps the file small. The whole encoded image
                        // is held in memory before it is written.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, boas);
                        fos.write(boas.toByteArray());
                        fos.close();
                        // postValue is used because this runs off the main thread, and observers
                        // get the absolute path only after a successful write.
                        success.postValue(file.getAbsolutePath());
                    }
                } catch (Exception exception) {
                    // Failures are only printed; the caller receives neither a path nor an error.
                    exception.printStackTrace();
                } finally {
                    // The pool exists for this one task, so it is shut down when the task ends,
                    // letting its threads exit.
                    mThreadPool.shutdown();
                    // The earlier close is skipped if an exception is thrown first, so this close
                    // covers that path; closing twice is harmless.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public interface ISaveSuccess {
        void onSaveSuccess();
    }
}

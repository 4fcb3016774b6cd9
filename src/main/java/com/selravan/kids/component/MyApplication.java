/*
 * Sets up process-wide state when the app starts and hands it to the rest of the program: lazily
 * built HTTP and socket request queues, cached preference wrappers, and a static instance
 * reachable through getInstance. onCreate runs a fixed sequence: language defaults, image library
 * setup, storage directories, default avatar copies from assets, then lifecycle callbacks. The
 * registered callbacks count started activities so that the gesture lock screen can be launched
 * when a counted activity starts while no other is started. A separate per-class map records which
 * screens report themselves as being in the foreground.
 */
package com.selravan.kids.component;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.util.SimpleArrayMap;

import com.android.volley.RequestQueue;
import com.android.volley.http.HttpClient;
import com.android.volley.socket.SocketClient;
import com.selravan.kids.activities.GestureLockLoginActivity_;
import com.selravan.kids.activities.RMainActivity_;
import com.selravan.kids.config.Constants;
import com.selravan.kids.config.userdefault.AppDefault;
import com.selravan.kids.config.userdefault.UserDefault;
import com.facebook.drawee.backends.pipeline.Fresco;

import common.utils.BufferedSharedPreferences;
import common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyApplication extends MultiDexApplication {
    /**
     * Created in onCreate and read both there and by the lifecycle callbacks to get the logged-in
     * user id, so it is null until onCreate runs.
     */
    private AppDefault appDefault;
    private RequestQueue httpRequestQueue;
    private RequestQueue socketRequestQueue;
    /**
     * Cache of preference wrappers keyed by preference file name; each name maps to a single
     * wrapper until removeSp drops it.
     */
    private SimpleArrayMap<String, BufferedSharedPreferences> spMap;

    /**
     * Number of started activities not excluded by GestureLockFilter. Zero means no counted screen
     * is started, which the gesture lock check treats as the app coming to the foreground.
     */
    private int mActivityCount;

    /**
     * Builds the queue on the first call and returns that same instance on every later call.
     */
    public RequestQueue getHttpRequestQueue() {
        if (httpRequestQueue == null)
            this.httpRequestQueue = HttpClient.newRequestQueue(this);
        return this.httpRequestQueue;
    }

    /**
     * Same lazy pattern as the HTTP queue but built by SocketClient; the two queues are
     * independent of each other.
     */
    public RequestQueue getSocketRequestQueue() {
        if (socketRequestQueue == null)
            this.socketRequestQueue = SocketClient.newRequestQueue(this);
        return this.socketRequestQueue;
    }

    /**
     * Returns the cached wrapper for this preference file and creates it on the first request;
     * mode 0 is Context.MODE_PRIVATE. Two calls with the same name return the same object, so
     * writes buffered through one are seen through the other.
     */
    public BufferedSharedPreferences getSp(String name) {
        BufferedSharedPreferences sp = spMap.get(name);
        if (sp == null) {
            sp = new BufferedSharedPreferences(getSharedPreferences(name, 0));
            this.spMap.put(name, sp);
        }
        return sp;
    }

    /**
     * Only forgets the cached wrapper and leaves the preference file alone; the next getSp with
     * this name wraps the file afresh.
     */
    public void removeSp(String name) {
        spMap.remove(name);
    }

    /**
     * Runs before onCreate, so the map and the counter are ready before any callback or getSp call
     * can reach them.
     */
    public MyApplication() {
        spMap = new SimpleArrayMap<>();
        mActivityCount = 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first, so getInstance returns this object from here on.
        mInstance = this;
        appDefault = new AppDefault();
        // The default language is saved before anything else reads it, and it is applied to the
        // application context only at the end of onCreate.
        appDefault.saveDefaultLanguage(MyApplication.this);
        // Fresco has to be initialized before any of its views are inflated; doing it here puts it
        // ahead of the first activity.
        Fresco.initialize(this);
        createBaseDir();
        // Copies the bundled default avatars to disk and skips any that are already there.
        copyFile();
        // Activities started after this registration are counted; earlier ones are not.
        setGestureLock();
        appDefault.initAPPLanguage(getApplicationContext());
    }

    /**
     * The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed for
     * startActivity to launch the lock screen from it.
     */
    private void startGestureLockActivity() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(getApplicationContext(), GestureLockLoginActivity_.class);
        startActivity(intent);
    }

    /**
     * Only onActivityStarted and onActivityStopped do work, and both apply the same filter so that
     * each increment is matched by a decrement.
     */
    private void setGestureLock() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!GestureLockFilter.doFilter(activity)) {

                    // Acts only on the 0-to-1 transition. For example, with the count at 0, a
                    // stored user id and the lock enabled, starting a detail screen launches the
                    // lock screen. Moving between screens keeps the count above 0, because the
                    // next activity starts before the previous one stops. RMainActivity_ never
                    // triggers the launch.
                    if (mActivityCount == 0 && appDefault.getUserid() != null && new UserDefault(appDefault.getUserid()).isOpenGestureLock() && !(activity instanceof RMainActivity_)) {

                        startGestureLockActivity();
                    } else if (mActivityCount == 0 && appDefault.getUserid() != null && new UserDefault(appDefault.getUserid()).isOpenGestureLock() && activity instanceof RMainActivity_) {
                    }

                    // Incremented after the check, so the check sees 0 only for the first counted
                    // activity to start.
                    mActivityCount++;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!GestureLockFilter.doFilter(activity)) {
                    // When the last counted activity stops, the count returns to 0 and the next
                    // counted start runs the lock check again.
                    mActivityCount--;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Each directory is created along with its parents only when it is absent, so later launches
     * leave existing directories and their contents as they are.
     */
    private void createBaseDir() {
        File icondir = new File(Constants.ICON_PATH);
        if (!icondir.exists()) {
            icondir.mkdirs();
        }

        File tempdir = new File(Constants.TEMP_PATH);
        if (!tempdir.exists()) {
            tempdir.mkdirs();
        }

        File chatdir = new File(Constants.CHAT_PATH);
        if (!chatdir.exists()) {
            chatdir.mkdirs();
        }
    }

    /**
     * Each block copies one bundled asset to its AppDefault path only when that file is missing. A
     * deleted avatar is therefore restored on the next launch, and existing ones are kept. An
     * IOException in one block is printed and the next block still runs.
     */
    private void copyFile() {
        File file = new File(AppDefault.getDefaultIconPath(this));
        if (!file.exists()) {
            try {
                InputStream is = getAssets().open("default_icon.png");
                FileOutputStream fos = new FileOutputStream(file);
                // Streams the asset bytes into the new file before the output stream is closed.
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File fileGirl = new File(AppDefault.getGirlIconPath(this));
        if (!fileGirl.exists()) {
            try {
                InputStream is = getAssets().open("default_icon_girl.png");
                FileOutputStream fos = new FileOutputStream(fileGirl);
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File fileBoy = new File(AppDefault.getBoyIconPath(this));
        if (!fileBoy.exists()) {
            try {
                InputStream is = getAssets().open("default_icon_boy.png");
                FileOutputStream fos = new FileOutputStream(fileBoy);
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File fileOldMan = new File(AppDefault.getDefaultIconPathOldMan(this));
        if (!fileOldMan.exists()) {
            try {
                InputStream is = getAssets().open("default_icon_old.png");
                FileOutputStream fos = new FileOutputStream(fileOldMan);
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File fileOldGirl = new File(AppDefault.getGirlIconPathOldMan(this));
        if (!fileOldGirl.exists()) {
            try {
                InputStream is = getAssets().open("default_icon_girl_old.png");
                FileOutputStream fos = new FileOutputStream(fileOldGirl);
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File fileOldBoy = new File(AppDefault.getBoyIconPathOldMan(this));
        if (!fileOldBoy.exists()) {
            try {
                InputStream is = getAssets().open("default_icon_boy_old.png");
                FileOutputStream fos = new FileOutputStream(fileOldBoy);
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Pet avatars follow the same copy-if-missing rule.
        copyPetHeader();

    }

    /**
     * Package-private, so it can be called apart from copyFile; each pet asset is copied to its
     * path only when that file is absent.
     */
    void copyPetHeader() {
        File filecat = new File(AppDefault.getcatIconPath(this));
        if (!filecat.exists()) {
            try {
                InputStream is = getAssets().open("default_icon_cat.png");
                FileOutputStream fos = new FileOutputStream(filecat);
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File filedog = new File(AppDefault.getdogIconPath(this));
        if (!filedog.exists()) {
            try {
                InputStream is = getAssets().open("default_icon_dog.png");
                FileOutputStream fos = new FileOutputStream(filedog);
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File filebird = new File(AppDefault.getbirdIconPath(this));
        if (!filebird.exists()) {
            try {
                InputStream is = getAssets().open("default_icon_bird.png");
                FileOutputStream fos = new FileOutputStream(filebird);
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File filealpaca = new File(AppDefault.getalpacaIconPath(this));
        if (!filealpaca.exists()) {
            try {
                InputStream is = getAssets().open("default_icon_alpaca.png");
                FileOutputStream fos = new FileOutputStream(filealpaca);
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File filenormal = new File(AppDefault.getnormalIconPath(this));
        if (!filenormal.exists()) {
            try {
                InputStream is = getAssets().open("default_icon_normal.png");
                FileOutputStream fos = new FileOutputStream(filenormal);
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File filepig = new File(AppDefault.getpigIconPath(this));
        if (!filepig.exists()) {
            try {
                InputStream is = getAssets().open("default_icon_pig.png");
                FileOutputStream fos = new FileOutputStream(filepig);
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File filerabbit = new File(AppDefault.getrabbitIconPath(this));
        if (!filerabbit.exists()) {
            try {
                InputStream is = getAssets().open("default_icon_rabbit.png");
                FileOutputStream fos = new FileOutputStream(filerabbit);
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File filearticle = new File(AppDefault.getarticleIconPath(this));
        if (!filearticle.exists()) {
            try {
                InputStream is = getAssets().open("default_icon_articlei.png");
                FileOutputStream fos = new FileOutputStream(filearticle);
                IOUtils.in2out(is, fos);
                IOUtils.close(fos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static initializers run when the class loads, before any instance exists, so this null
     * assignment cannot overwrite the value set in onCreate.
     */
    private static MyApplication mInstance = null;

    /**
     * Foreground flags keyed by activity class and written by setIsRunningForeground; they are
     * kept apart from mActivityCount.
     */
    private SimpleArrayMap<Class, Boolean> activityInfos = new SimpleArrayMap<>();

    /**
     * A later call for the same class replaces its earlier flag, so each class holds one entry.
     */
    public void setIsRunningForeground(Class clazz, boolean isRunningForeground) {
        this.activityInfos.put(clazz, isRunningForeground);
    }

    /**
     * True as soon as any class has a true flag; an empty map, or one where every flag is false,
     * gives false. For example, {A:false, B:true} returns true.
     */
    public boolean isRunningForeground() {
        boolean result = false;
        int size = this.activityInfos.size();
        for (int i = 0; i < size; i++) {
            if (activityInfos.valueAt(i)) {
                result = true;
                break;
            }
        }
        return result;
    }

}

package com.tordemex.tablet.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import appserver.AppServer;

import com.tordemex.tablet.library.data.AppConfig;
import com.tordemex.tablet.library.data.DeviceRegistrationWorker;
import com.tordemex.tablet.library.data.EnvironmentConfig;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.VideoDatabaseHelper;
import com.tordemex.tablet.library.data.model.ShoplistDatabase;
import com.tordemex.tablet.library.storage.RequestQueueHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The part of the Android host that Robolectric leaves out. Each test is a new process: the
 * singletons that an earlier test's process left in static fields, the app's and the libraries',
 * are cleared before the application is created (robolectric.properties makes it lazy), and, as
 * Android does at a process start, the content providers of the manifest (WorkManager's
 * initializer among them) are created. The app is pointed at the app server's stand-in
 * (stubs/appserver), and the work WorkManager hands on waits until runWork() runs it.
 */
public final class AndroidHost {
    private static final Class<?>[] SINGLETONS = {AppConfig.class, EnvironmentConfig.class,
            RecipeRepository.class, VideoDatabaseHelper.class, ShoplistDatabase.class, RequestQueueHolder.class,
            ViewModelProvider.AndroidViewModelFactory.class, LocalBroadcastManager.class};
    private static final BlockingQueue<Runnable> WORK = new LinkedBlockingQueue<>();
    public static AppServer server;

    private AndroidHost() {
    }

    public static void startProcess() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        WorkManagerImpl.setDelegate(null);
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class))
                    .create(info);
        }
        WORK.clear();
        Configuration work = new Configuration.Builder().setExecutor(WORK::add).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, work, new WorkManagerTaskExecutor(work.getTaskExecutor())));
        if (server == null) {
            server = new AppServer(0, Paths.get("stubs/appserver"));
        }
        System.setProperty("env_api_url", server.url() + "mobile-api/");
        System.setProperty("env_lehrbuch_url", server.url() + "files/lehrbuch.pdf");
    }

    /**
     * Runs the work handed on so far, each job on a thread of its own while the main looper runs
     * (Volley answers there), until every DeviceRegistrationWorker has finished; at most 20 s.
     */
    public static void runWork() throws Exception {
        WorkManager manager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Runnable job = WORK.poll();
            if (job != null) {
                Thread thread = new Thread(job);
                thread.start();
                while (thread.isAlive() && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    thread.join(10);
                }
            } else if (manager.getWorkInfosByTag(DeviceRegistrationWorker.class.getName()).get().stream()
                    .allMatch(info -> info.getState().isFinished())) {
                return;
            }
        }
        throw new AssertionError("the work did not finish");
    }
}

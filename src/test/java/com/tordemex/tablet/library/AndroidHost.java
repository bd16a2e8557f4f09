package com.tordemex.tablet.library;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.work.impl.WorkManagerImpl;

import com.tordemex.tablet.library.data.AppConfig;
import com.tordemex.tablet.library.data.EnvironmentConfig;
import com.tordemex.tablet.library.data.RecipeRepository;
import com.tordemex.tablet.library.data.VideoDatabaseHelper;
import com.tordemex.tablet.library.data.model.ShoplistDatabase;
import com.tordemex.tablet.library.storage.RequestQueueHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The part of the Android host that Robolectric leaves out. Each test is a new process: the
 * singletons that an earlier test's process left in static fields are cleared, and, as Android
 * does at a process start, the content providers of the manifest (WorkManager's initializer among
 * them) are created.
 */
public final class AndroidHost {
    private static final Class<?>[] SINGLETONS = {AppConfig.class, EnvironmentConfig.class,
            RecipeRepository.class, VideoDatabaseHelper.class, ShoplistDatabase.class, RequestQueueHolder.class};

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
    }
}

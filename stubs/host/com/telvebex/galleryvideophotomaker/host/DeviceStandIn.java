package com.telvebex.galleryvideophotomaker.host;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for what a device does for the app when its process starts, which Robolectric leaves out; used by the
 * start and the tests' media fixture, never by the app. The storage and camera permissions are granted, the public
 * folders (DCIM, Pictures, ...) lie inside the external storage root, the native library folder that Fresco reads
 * is set, and every content provider of the manifest is created with the app, from a new process's FileProvider.
 */
public final class DeviceStandIn {

    private DeviceStandIn() {
    }

    public static void start(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        app.getApplicationInfo().nativeLibraryDir = app.getFilesDir().getPath();
        try {
            // FileProvider keeps its roots in a static map, which a new process starts without.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ShadowContentResolver.getProvider(Uri.parse("content://" + provider.authority));
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

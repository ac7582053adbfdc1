package com.galnolor.ledmeknow;

import com.galnolor.ledmeknow.object.Constants;
import com.galnolor.ledmeknow.room.TheDatabase;
import com.galnolor.ledmeknow.util.DonateHelper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The app keeps singletons in static fields; Robolectric gives every test a new application, so
 * they are cleared before each test.
 */
public final class TestSupport {
    private TestSupport() {  }

    /**
     * A fresh start on the stand-in Samsung phone the app is made for.
     */
    public static void onSamsung() throws Exception {
        resetSingletons();
        org.robolectric.shadows.ShadowBuild.setBrand("samsung");
        org.robolectric.shadows.ShadowBuild.setManufacturer("samsung");
    }

    public static void resetSingletons() throws Exception {
        clear(Constants.class, "instance");
        clear(TheDatabase.class, "instance");
        clear(DonateHelper.class, "instance");
    }

    /**
     * Premium as a purchase leaves it stored, set by the tests alone (billing's stand-in never
     * sells); takes effect for helpers made after it.
     */
    public static void makePremium() {
        android.content.SharedPreferences.Editor editor = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.galnolor.ledmeknow", android.content.Context.MODE_PRIVATE).edit();
        Constants constants = Constants.simpleInstance(org.robolectric.RuntimeEnvironment.getApplication());
        editor.putBoolean(constants.PREMIUM, true).putBoolean(constants.PREMIUM_ACKNOWLEDGED, true).commit();
    }

    /**
     * Room refuses the main thread, where the app itself never reads; tests read like its workers.
     */
    public static <T> T background(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * Repository writes run on their own threads; waits until the condition holds on a worker.
     */
    public static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (background(condition::getAsBoolean)) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met");
    }

    /**
     * Lets the main looper run, 100 ms of clock at a time, while the app's worker threads finish,
     * until the condition holds.
     */
    public static void runUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met");
    }

    /**
     * The rows a list shows, laid out on a tall screen so that every row is there.
     */
    public static java.util.List<android.view.View> rows(androidx.recyclerview.widget.RecyclerView list) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        java.util.List<android.view.View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /**
     * Installs an app as the package manager would list it.
     */
    public static void install(String packageName, String label) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}

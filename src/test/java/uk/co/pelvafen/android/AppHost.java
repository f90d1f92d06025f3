package uk.co.pelvafen.android;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SyncResult;
import android.content.ContentProvider;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper that plays the Android system around the app under Robolectric: it starts the launcher
 * activity as a launcher does, brings up each activity and service that the app starts, runs
 * IntentServices to the end, answers permission requests as a user would and hands activity results
 * back to the caller.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Integer> syncsRun = new HashMap<>();

    /** Creates the manifest's content providers, as the system does when the app's process starts. */
    @SuppressWarnings("unchecked")
    public AppHost() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // What a phone has before the app runs: a battery state, a device id, and sounds (3 s each) that play.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Starts the app from its launcher entry and runs it until it waits for the user. */
    public Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        return settle();
    }

    /** A configuration change such as a rotation: the top activity is built again from its saved state. */
    public Activity recreate() {
        stack.push(stack.pop().recreate());
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<? extends Activity> cls = (Class<? extends Activity>) load(intent.getComponent());
        ActivityController<? extends Activity> from = stack.peek();
        if (from != null) from.pause().stop();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        // An activity that the manifest declares noHistory is finished once another is started from it, as Android does.
        if (from != null && (activityInfo(from.get()).flags & ActivityInfo.FLAG_NO_HISTORY) != 0) {
            from.get().finish();
            stack.remove(from);
            from.destroy();
        }
    }

    private ActivityInfo activityInfo(Activity activity) {
        try {
            return app.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> load(ComponentName component) {
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets time pass on the main thread (the app's delayed tasks run), then settles. */
    public Activity waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return settle();
    }

    /** Lets the app's asynchronous REST calls answer (their callbacks run on the main looper) until done. */
    public void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            settle();
        }
    }

    /** Runs what the app has asked the system for until nothing is left to do. */
    public Activity settle() {
        for (int round = 0; round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                runService(service);
                continue;
            }
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (stopped != null) {
                ServiceController<? extends Service> c = services.remove(stopped.getComponent());
                if (c != null) c.destroy();
                continue;
            }
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (activity != null && activity.getComponent() != null
                    && activity.getComponent().getPackageName().equals(app.getPackageName())) {
                start(activity);
                continue;
            }
            if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                finishTop();
                continue;
            }
            if (runRequestedSync()) continue;
            break;
        }
        return top();
    }

    private void finishTop() {
        ActivityController<? extends Activity> done = stack.pop();
        ShadowActivity finished = shadowOf(done.get());
        done.pause().stop().destroy();
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.peek();
            Intent request = done.getIntent();
            try {
                shadowOf(below.get()).receiveResult(request, finished.getResultCode(), finished.getResultIntent());
            } catch (RuntimeException notForResult) {
                // started with startActivity: no result goes back
            }
            below.restart().start().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        ComponentName name = intent.getComponent();
        if (name == null) return;
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            c = Robolectric.buildService((Class<? extends Service>) load(name), intent).create();
            services.put(name, c);
        }
        c.withIntent(intent).startCommand(0, 1);
        if (c.get() instanceof IntentService) {
            Looper looper = ReflectionHelpers.getField(c.get(), "mServiceLooper");
            shadowOf(looper).idle();
            c.destroy();
            services.remove(name);
        }
    }

    /** Runs one sync that the app requested with ContentResolver.requestSync, as the sync manager does. */
    private boolean runRequestedSync() {
        for (Account account : AccountManager.get(app).getAccounts()) {
            for (Map.Entry<String, ComponentName> adapter : syncAdapters().entrySet()) {
                ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, adapter.getKey());
                String key = account.name + "/" + adapter.getKey();
                int done = syncsRun.getOrDefault(key, 0);
                if (status == null || status.syncRequests <= done) continue;
                syncsRun.put(key, status.syncRequests);
                runSync(account, adapter.getKey(), status.syncExtras == null ? new Bundle() : status.syncExtras);
                return true;
            }
        }
        return false;
    }

    /** Binds the sync adapter service of an authority and runs one sync pass on this thread. */
    @SuppressWarnings("unchecked")
    public void runSync(Account account, String authority, Bundle extras) {
        ComponentName name = syncAdapters().get(authority);
        ServiceController<? extends Service> c = Robolectric.buildService((Class<? extends Service>) load(name)).create();
        Object binder = c.get().onBind(new Intent("android.content.SyncAdapter"));
        AbstractThreadedSyncAdapter adapter = ReflectionHelpers.getField(binder, "this$0");
        adapter.onPerformSync(account, extras, authority, null, new SyncResult());
        c.destroy();
    }

    /** The sync adapters that the manifest declares, by content authority. */
    private Map<String, ComponentName> syncAdapters() {
        Map<String, ComponentName> adapters = new HashMap<>();
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA)) {
            int xml = info.serviceInfo.metaData.getInt("android.content.SyncAdapter");
            try (XmlResourceParser parser = app.getResources().getXml(xml)) {
                while (parser.next() != XmlResourceParser.START_TAG) { }
                String authority = parser.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority");
                adapters.put(authority, new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return adapters;
    }

    /** Answers the latest permission request of the top activity as a user who allows all. */
    public Activity grantRequestedPermissions() {
        Activity top = top();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return settle();
    }

    /** Presses a button of the latest alert dialog still showing. */
    public Activity pressDialogButton(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        return settle();
    }

    /** Clicks a view of the top activity by id. */
    public Activity click(int id) {
        top().findViewById(id).performClick();
        return settle();
    }

    /** The texts a person sees on the top activity and any dialog showing over it. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
            else if (hint != null && hint.length() > 0) texts.add("[" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}

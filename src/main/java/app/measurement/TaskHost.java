/*
 * Multi-role holder whose two untyped slots, first and second, take their meaning from the
 * constructor used and the kind code. Each method casts the slots to the types its role needs, so
 * calling a method on an instance built for another role fails with ClassCastException. The roles
 * include the pending pause task slot, window insets for a ViewPager, picking the newer of two
 * locations, trimming long stack traces, caching fetched settings, finding transport backends from
 * service metadata, building transport clients, string resource lookup, font results, card
 * padding, failing pending tasks and key=value descriptions. Only toString reads kind after
 * construction.
 */
package app.measurement;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Location;
import android.os.BaseBundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

import zennevik.carhome.CarHome;

import app.api.StatusException;
import app.async.TaskFactory;
import app.client.ClientHandle;
import app.common.Checks;
import app.context.ContextHolder;
import app.crash.CrashController;
import app.dispatch.IoUtils;
import app.dispatch.SettingsCallable;
import app.dispatch.TaskDispatcher;
import app.font.TypefaceResult;
import app.inject.ValueProvider;
import app.lazy.LazyValue;
import app.listener.ListenerHolder;
import app.services.AvailabilityChecker;
import app.services.Strings;
import app.settings.InstanceInfo;
import app.settings.SettingsController;
import app.settings.SettingsData;
import app.stack.StackTrimmer;
import app.tasks.CompletionListener;
import app.tasks.ContinuationStep;
import app.tasks.PendingTask;
import app.tasks.SuccessListener;
import app.tasks.TaskSource;
import app.transport.TransportClient;
import app.transport.TransportConfig;
import app.ui.FontCallback;
import app.view.InsetsApplier;
import app.view.InsetsCompat;
import app.view.ViewInsets;
import app.view.WindowInsetsListener;

public class TaskHost implements CompletionListener, WindowInsetsListener, ContinuationStep, StackTrimmer, SuccessListener, ValueProvider {
    public final int kind;
    public Object second;
    public Object first;

    /**
     * ActivityTracker builds this as (0, tracker): second is the tracker and first later holds its
     * pending DelayedTask.
     */
    public TaskHost(int kind, Object second) {
        this.kind = kind;
        this.second = second;
    }

    public TaskHost(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Both slots start null.
     */
    public TaskHost(int kind, boolean unused) {
        this.kind = kind;
    }

    /**
     * Kind 9: second is the pager and first is a Rect that onApplyWindowInsets reuses on every
     * call.
     */
    public TaskHost(ViewPager viewPager) {
        this.kind = 9;
        this.second = viewPager;
        this.first = new Rect();
    }

    public TaskHost(ClientHandle second, ListenerHolder first, int unused) {
        this.kind = 4;
        this.second = second;
        this.first = first;
    }

    /**
     * Kind 16 keeps the context in first and leaves second null, so createBackendFactory builds
     * its map on first use. Any other kind requires a non-null context and stores its Resources
     * and the package name owning a known string id, which getString searches.
     */
    public TaskHost(Context context, int kind) {
        this.kind = kind;
        switch (kind) {
            case 16:
                this.second = null;
                this.first = context;
                return;
            default:
                Checks.requireNonNull(context);
                Resources resources = context.getResources();
                this.first = resources;
                this.second = resources.getResourcePackageName(Strings.common_google_play_services_unknown_issue);
                return;
        }
    }

    /**
     * Kind 8 holds a SparseIntArray and the shared availability checker; every other kind gets two
     * synchronized weak-key maps, the layout notifyStatus expects.
     */
    public TaskHost(int kind) {
        this.kind = kind;
        switch (kind) {
            case 8:
                AvailabilityChecker checker = AvailabilityChecker.INSTANCE;
                this.first = new SparseIntArray();
                this.second = checker;
                return;
            default:
                this.first = Collections.synchronizedMap(new WeakHashMap());
                this.second = Collections.synchronizedMap(new WeakHashMap());
                return;
        }
    }

    /**
     * Kind 6: first collects the key=value entries that add appends and toString prints.
     */
    public TaskHost(Object instance) {
        this.kind = 6;
        this.second = instance;
        this.first = new ArrayList<>();
    }

    /**
     * Kind 12: first holds the trimmers tried first, and second holds the depth trimmer used last
     * by trim.
     */
    public TaskHost(StackTrimmer[] trimmers) {
        this.kind = 12;
        this.first = trimmers;
        this.second = new DepthTrimmer(9);
    }

    public TaskHost(Object second, Object first, int kind, boolean unused) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    /**
     * String.valueOf prints null as "null", and the capacity is the two lengths plus one for '='.
     * Example: add("id", 5) appends "id=5".
     */
    public void add(String key, Object value) {
        ((ArrayList) this.first).add(new StringBuilder((String.valueOf(key).length() + 1) + String.valueOf(value).length()).append(key).append("=").append(value).toString());
    }

    /**
     * second is another TaskHost whose second slot is a map, and this.first is the key removed
     * from it once the task completes, so the entry lasts no longer than the task.
     */
    @Override
    public void onComplete(PendingTask task) {
        ((Map) ((TaskHost) this.second).second).remove(this.first);
    }

    /**
     * Gives the pager's own inset handling the first pass. If the insets are not consumed, they
     * are passed to each child, and the smallest remaining value per side over the pager and every
     * child is returned as the new insets. Example: a top inset of 48, with one child leaving 0
     * and another 48, returns top 0.
     */
    @Override
    public InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets) {
        ViewGroup viewPager = (ViewPager) this.second;
        WeakHashMap viewMap = ViewInsets.viewMap;
        InsetsCompat windowInsetsCompat = insets;
        WindowInsets platformInsets = windowInsetsCompat.toWindowInsets();
        if (platformInsets != null) {
            WindowInsets applied = InsetsApplier.applyInsets(view, platformInsets);
            if (!applied.equals(platformInsets)) {
                windowInsetsCompat = InsetsCompat.toInsetsCompat(applied, view);
            }
        }
        // Consumed insets go back unchanged and no child sees them.
        if (windowInsetsCompat.impl.isConsumed()) {
            return windowInsetsCompat;
        }
        Rect rect = (Rect) this.first;
        // The rect starts from the pager's insets, so a pager with no children returns its own
        // values.
        rect.left = windowInsetsCompat.getLeft();
        rect.top = windowInsetsCompat.getTop();
        rect.right = windowInsetsCompat.getRight();
        rect.bottom = windowInsetsCompat.getBottom();
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            InsetsCompat childInsets = ViewInsets.dispatchApplyWindowInsets(viewPager.getChildAt(i), windowInsetsCompat);
            rect.left = Math.min(childInsets.getLeft(), rect.left);
            rect.top = Math.min(childInsets.getTop(), rect.top);
            rect.right = Math.min(childInsets.getRight(), rect.right);
            rect.bottom = Math.min(childInsets.getBottom(), rect.bottom);
        }
        return windowInsetsCompat.replaceInsets(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * first is the earlier fix and the incoming object is the fresh one; equal times report the
     * earlier fix, and when both are null nothing is reported.
     */
    @Override
    public void onSuccess(Object obj) {
        Location location = (Location) obj;
        CarHome carHome = (CarHome) this.second;
        Location last = (Location) this.first;
        // Report the newer of the two fixes
        if (location != null && last != null) {
            if (location.getTime() > last.getTime()) {
                carHome.locationUpdater.update(location);
            } else {
                carHome.locationUpdater.update(last);
            }
        } else if (location != null) {
            carHome.locationUpdater.update(location);
        } else if (last != null) {
            carHome.locationUpdater.update(last);
        }
    }

    /**
     * Traces of up to 1024 frames come back as given. Longer ones go through the first trimmer in
     * first, and if the result still has more than 1024 frames the depth trimmer in second handles
     * it. Example: 1024 frames return at once, while 2000 frames are trimmed.
     */
    @Override
    public StackTraceElement[] trim(StackTraceElement[] stackTraceElements) {
        if (stackTraceElements.length <= 1024) {
            return stackTraceElements;
        }
        StackTrimmer[] trimmers = (StackTrimmer[]) this.first;
        StackTraceElement[] trimmed = stackTraceElements;
        int i = 0;
        while (i < 1) {
            StackTrimmer trimmer = trimmers[i];
            if (trimmed.length <= 1024) {
                break;
            }
            trimmed = trimmer.trim(stackTraceElements);
            i++;
        }
        return trimmed.length > 1024 ? ((DepthTrimmer) this.second).trim(trimmed) : trimmed;
    }

    /**
     * second is the settings controller and first the crash controller, whose worker executor runs
     * the fetch; get() blocks this step until the fetch finishes. A null result changes nothing.
     * Otherwise the JSON is parsed, written to the cache file with its expiry, logged, and the
     * instance id is saved; then the parsed settings are published and the pending source is
     * completed. The returned task is always already completed with null.
     */
    @Override
    public PendingTask then(Object obj) throws InterruptedException, ExecutionException, JSONException {
        Void voidR = (Void) obj;
        SettingsController controller = (SettingsController) this.second;
        JSONObject jSONObject = (JSONObject) ((CrashController) this.first).worker.executor.submit(new SettingsCallable(1, this)).get();
        if (jSONObject != null) {
            SettingsData parseSettings = ((TaskDispatcher) controller.parser).parseSettings(jSONObject);
            TaskDispatcher cache = (TaskDispatcher) controller.cache;
            long expiresAt = parseSettings.expiresAt;
            cache.getClass();
            // The verbose line is written only when that log level is enabled.
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Writing settings to cache file...", null);
            }
            FileWriter fileWriter = null;
            try {
                // expires_at is put into the JSON object itself, so both the cached file and the
                // later log line include it.
                jSONObject.put("expires_at", expiresAt);
                fileWriter = new FileWriter((File) cache.payload);
                fileWriter.write(jSONObject.toString());
                fileWriter.flush();
            } catch (Exception e) {
                Log.e("FirebaseCrashlytics", "Failed to cache settings", e);
            } finally {
                IoUtils.closeQuietly(fileWriter, "Failed to close settings writer.");
            }
            SettingsController.logSettings(jSONObject, "Loaded settings: ");
            String instanceId = ((InstanceInfo) controller.identity).instanceId;
            SharedPreferences.Editor edit = ((Context) controller.context).getSharedPreferences("com.google.firebase.crashlytics", 0).edit();
            edit.putString("existing_instance_identifier", instanceId);
            edit.apply();
            ((AtomicReference) controller.settings).set(parseSettings);
            ((TaskSource) ((AtomicReference) controller.pendingSource).get()).setResult(parseSettings);
        }
        return TaskFactory.forValue(null);
    }

    /**
     * On first use with second null, reads the meta-data of the TransportBackendDiscovery service
     * entry (128 is PackageManager.GET_META_DATA) and maps each backend name to the class name
     * after the 8-character "backend:" prefix. Example: key "backend:p.Factory" with value "cct,
     * ,x" maps "cct" and "x" to "p.Factory". The map, even an empty one, is kept in second, so the
     * metadata is read at most once.
     */
    public CctBackendFactory createBackendFactory(String name) {
        if (this.second == null) {
            Context context = (Context) this.first;
            BaseBundle bundle = null;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                } else {
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context, TransportBackendDiscovery.class), 128);
                    if (serviceInfo != null) {
                        bundle = serviceInfo.metaData;
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("BackendRegistry", "Application info not found.");
            }
            Map hashMap;
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                hashMap = Collections.EMPTY_MAP;
            } else {
                hashMap = new HashMap();
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if ((value instanceof String) && key.startsWith("backend:")) {
                        // The -1 limit keeps trailing empty pieces; each piece is trimmed and
                        // blank ones are skipped.
                        for (String entry : ((String) value).split(",", -1)) {
                            entry = entry.trim();
                            if (!entry.isEmpty()) {
                                hashMap.put(entry, key.substring(8));
                            }
                        }
                    }
                }
            }
            this.second = hashMap;
        }
        // An unknown name returns null; a known one must name a CctBackendFactory subclass with a
        // no-argument constructor, and each reflection failure is logged and returns null.
        String className = (String) ((Map) this.second).get(name);
        if (className == null) {
            return null;
        }
        try {
            return (CctBackendFactory) Class.forName(className).asSubclass(CctBackendFactory.class).getDeclaredConstructor(null).newInstance(null);
        } catch (ClassNotFoundException e2) {
            Log.w("BackendRegistry", "Class " + className + " is not found.", e2);
            return null;
        } catch (IllegalAccessException e3) {
            Log.w("BackendRegistry", "Could not instantiate " + className + ".", e3);
            return null;
        } catch (InstantiationException e4) {
            Log.w("BackendRegistry", "Could not instantiate " + className + ".", e4);
            return null;
        } catch (NoSuchMethodException e5) {
            Log.w("BackendRegistry", "Could not instantiate ".concat(className), e5);
            return null;
        } catch (InvocationTargetException e6) {
            Log.w("BackendRegistry", "Could not instantiate ".concat(className), e6);
            return null;
        }
    }

    /**
     * Builds a new client on each call from the context in first and the config that the lazy
     * value in second supplies.
     */
    @Override
    public Object get() {
        Context context = (Context) ((ContextHolder) this.first).context;
        Object config = ((LazyValue) this.second).get();
        return new TransportClient(context, (TransportConfig) config);
    }

    /**
     * getIdentifier returns 0 for a missing name, which becomes null rather than an exception.
     */
    public String getString(String name) {
        String packageName = (String) this.second;
        Resources resources = (Resources) this.first;
        int identifier = resources.getIdentifier(name, "string", packageName);
        return identifier == 0 ? null : resources.getString(identifier);
    }

    /**
     * A non-zero status posts a failure carrying that status; 0 posts the typeface. Both go
     * through the handler in second, so the callback runs on that handler's thread.
     */
    public void onFontResult(TypefaceResult result) {
        Handler handler = (Handler) this.second;
        FontCallback callback = (FontCallback) this.first;
        if (result.status != 0) {
            handler.post(new androidx.viewpager2.widget.p_2(callback, result.status, 2));
            return;
        }
        handler.post(new PostedTask(1, callback, result.typeface));
    }

    /**
     * Each side passed on is the given padding plus the matching side of the card's Rect. Example:
     * left 4 with a rect left of 2 passes 6.
     */
    public void setShadowPadding(int left, int top, int right, int bottom) {
        CardView cardView = (CardView) this.second;
        cardView.o_3.set(left, top, right, bottom);
        Rect rect = cardView.n;
        CardView.a(cardView, left + rect.left, top + rect.top, right + rect.right, bottom + rect.bottom);
    }

    /**
     * Each map is copied under its own lock, so iteration runs over snapshots while other threads
     * may change the originals. Map values are Booleans: with all true every entry is notified,
     * otherwise only entries mapped to true.
     */
    public void notifyStatus(boolean all, Status status) {
        HashMap hashMap;
        synchronized (this.first) {
            hashMap = new HashMap((Map) this.first);
        }
        HashMap hashMap2;
        synchronized (this.second) {
            hashMap2 = new HashMap((Map) this.second);
        }
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            if (all || ((Boolean) entry.getValue()).booleanValue()) {
                entry.getKey().getClass();
                throw new ClassCastException();
            }
        }
        // Keys of the second map are task sources, and each chosen one is failed with a
        // StatusException wrapping the given status.
        for (Map.Entry entry2 : (Set<Map.Entry>) hashMap2.entrySet()) {
            if (all || ((Boolean) entry2.getValue()).booleanValue()) {
                ((TaskSource) entry2.getKey()).setException(new StatusException(status));
            }
        }
    }

    /**
     * Kind 6 prints the holder's simple class name and its entries in braces, separated by ", "
     * with none after the last, for example Foo{a=1, b=2}; other kinds use Object.toString.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 6:
                StringBuilder stringBuilder = new StringBuilder(100);
                stringBuilder.append(this.second.getClass().getSimpleName()).append('{');
                ArrayList list = (ArrayList) this.first;
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    stringBuilder.append(list.get(i));
                    if (i < size - 1) {
                        stringBuilder.append(", ");
                    }
                }
                return stringBuilder.append('}').toString();
            default:
                return super.toString();
        }
    }
}

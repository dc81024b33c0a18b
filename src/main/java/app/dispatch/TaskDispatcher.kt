/*
 * Gives one class many unrelated roles, chosen by an integer kind; each method reads payload cast
 * to the type its role needs. The roles cover consent-source maps and their string encoding, latch
 * and task listeners, a one-way telemetry binder call, and reading and parsing cached settings.
 * They also cover sending crash reports once settings arrive, session start and timeout tracking,
 * leveled logging, sub-menu hover scheduling and measurement event-listener registration. Each
 * constructor fixes kind and payload together, so a method works only on an instance built with
 * the payload it expects; otherwise its cast throws ClassCastException. Besides kind and payload,
 * the only shared state is the companion's cached reflection lookups.
 */
package app.dispatch

import accessibility.AccessibilityNodeInfoCompat
import accessibility.AccessibilityNodeProviderApi19
import accessibility.AccessibilityNodeProviderApi26

import analytics.ConsentSettings
import analytics.ConsentSource
import analytics.ConsentStatus
import analytics.ConsentType
import analytics.DeferredTask
import analytics.DefaultJsonTransform
import analytics.ErrorReporter
import analytics.EventRecorder
import analytics.LogChannel
import analytics.LogLevelSwitchMap
import analytics.LoggingComponent
import analytics.MeasurementComponent
import analytics.MeasurementLogger
import analytics.MeasurementRuntime
import analytics.SessionTracker
import analytics.VersionedJsonTransform

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.pm.PackageManager
import android.os.BadParcelableException
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.NetworkOnMainThreadException
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.MenuItemHoverListener

import apicall.RemoteCall

import binder.BinderProxy

import callbacks.TransportAdapter

import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.internal.measurement.g1_2
import com.google.android.gms.internal.measurement.h1_2
import com.google.android.gms.internal.measurement.k1
import com.google.android.gms.internal.measurement.l4_2

import enums.EnumOrdinals

import flow.Flow
import flow.FlowCollector

import flowimpl.SafeCollector

import gmsclient.BaseGmsClient

import inject.Provider

import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Method
import java.util.Arrays
import java.util.EnumMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeoutException

import kotlin.coroutines.coroutineContext

import measurementapi.OnEventListener

import menu.CascadingMenuInfo
import menu.CascadingMenuPopup
import menu.MenuBuilder
import menu.MenuItemImpl

import org.json.JSONException
import org.json.JSONObject

import persistence.FileStore

import sessions.SessionEvent

import settings.Settings
import settings.SettingsJsonTransform
import settings.SettingsProvider

import source.FlowSource

import taskutil.TaskUtils

import tasks.OnCanceledListener
import tasks.OnFailureListener
import tasks.OnSuccessListener
import tasks.SuccessContinuation
import tasks.Task
import tasks.TaskCompletionSource

import telemetry.TelemetryLoggingClient
import telemetry.TelemetryServiceProxy

import time.CurrentTimeProvider

import transport.Encoding
import transport.Event
import transport.Priority
import transport.TransportFactory

import transportruntime.TransportFactoryImpl

/**
 * Multi-purpose implementation whose behaviour is selected by [kind].
 *
 * @property kind Selects which of the implemented behaviours applies
 * @property payload The object the selected behaviour works on
 */
open class TaskDispatcher : SuccessContinuation, Flow, ErrorReporter, MenuItemHoverListener,
    GhostView, OnSuccessListener, OnFailureListener, OnCanceledListener, RemoteCall {

    /**
     * Only onSuccess (22), then (1) and toString (6) branch on this value; the typed constructors
     * fix it at 6, 13 or 26.
     */
    @JvmField
    val kind: Int

    /**
     * Never reassigned; cast at every use, so calling a method whose expected type differs from
     * what was stored throws ClassCastException.
     */
    @JvmField
    val payload: Any?

    constructor(type: Int) {
        this.kind = type
        // Any type not listed below, such as 6 used by setConsent and toString, gets an empty
        // EnumMap keyed by ConsentType.
        this.payload = when (type) {
            // Nests a dispatcher of kind 24, so this payload is a dispatcher whose own payload is
            // a fresh Task.
            21 -> TaskDispatcher(24)
            // Count of one, so the first onSuccess, onFailure or onCanceled call releases every
            // waiter.
            23 -> CountDownLatch(1)
            24 -> Task()
            // Picks the accessibility provider by SDK level and hands it this instance; the open
            // node, focus and action methods below default to null, null and false.
            28 -> if (Build.VERSION.SDK_INT >= 26) {
                AccessibilityNodeProviderApi26(this)
            } else {
                AccessibilityNodeProviderApi19(this)
            }
            else -> EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
        }
    }

    /**
     * The extra argument is discarded, so this behaves exactly like the two-argument constructor.
     */
    constructor(type: Int, payload: Any?, extra: Any?) {
        this.kind = type
        this.payload = payload
    }

    /**
     * Stores the payload unchecked; for example fromStateString passes kind 7 with a
     * ConsentStatus.
     */
    constructor(type: Int, payload: Any?) {
        this.kind = type
        this.payload = payload
    }

    /**
     * Copies into a new EnumMap so later setConsent calls here and changes to the caller's map
     * don't affect each other; kind 6 enables the encoded toString.
     */
    constructor(consentPreferences: EnumMap<ConsentType, ConsentSource>) {
        this.kind = 6
        this.payload = EnumMap<ConsentType, ConsentSource>(ConsentType::class.java)
            .apply { putAll(consentPreferences) }
    }

    /**
     * Reads the app's own manifest meta-data; when the application declares none, metaData is null
     * and Bundle.EMPTY is stored so isSessionsEnabled can still cast it.
     */
    constructor(context: Context) {
        this.kind = 13
        this.payload = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData
            ?: Bundle.EMPTY
    }

    /**
     * Only builds the path in the files directory; nothing is created, and readCachedSettings
     * checks whether the file exists.
     */
    constructor(storageManager: FileStore) {
        this.kind = 26
        val filesDir = storageManager.filesDir as File
        this.payload = File(filesDir, "com.crashlytics.settings.json")
    }

    /**
     * Requires a Service payload; the logger is checked for initialization before being returned,
     * so an uninitialized runtime fails here rather than at the caller.
     */
    fun serviceLogger(): MeasurementLogger {
        val logger = MeasurementRuntime.getInstance(payload as Service, null, null).logger
        MeasurementRuntime.checkInitialized(logger)
        return logger
    }

    override fun reserveEndViewTransition(group: ViewGroup, view: View) {}

    /**
     * Expects a TelemetryLoggingClient and a TaskCompletionSource; the parcel carries the
     * interface token, then a presence flag of 0 or 1, followed by the data only when the flag is
     * 1.
     */
    override fun accept(event: Any?, channel: Any?) {
        val telemetryClient: BaseGmsClient = event as TelemetryLoggingClient
        val completionSource = channel as TaskCompletionSource
        val client: BinderProxy = telemetryClient.getService() as TelemetryServiceProxy

        val telemetryData: Parcelable? = payload as TelemetryData?
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(client.descriptor)
        if (telemetryData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            telemetryData.writeToParcel(parcel, 0)
        }
        try {
            // One-way transaction with code 1 and no reply parcel, so transact returns without
            // waiting for the remote side; if it throws, the parcel is still recycled but the task
            // is never completed.
            client.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
        } finally {
            parcel.recycle()
        }
        // Completes the task as soon as the transaction is dispatched, not when the remote side
        // has processed it.
        completionSource.task.setResult(null)
    }

    /**
     * onCanceled, onFailure and the non-22 branch of onSuccess all count down the same latch, so a
     * waiter wakes on any outcome without learning which one.
     */
    override fun onCanceled() {
        (payload as CountDownLatch).countDown()
    }

    /**
     * Accepts only a null or empty appId and throws for any other; logs an "_err" event with
     * origin "auto", the given params and the current wall-clock time.
     */
    override fun report(appId: String?, name: String?, params: Bundle?) {
        val recorder = payload as EventRecorder
        if (!TextUtils.isEmpty(appId)) {
            throw IllegalStateException("Unexpected call on client side")
        }
        recorder.logEventInternal("auto", "_err", params, true, true, System.currentTimeMillis())
    }

    /**
     * For kind 22, the payload is a dispatcher wrapping a TaskCompletionSource, and success of the
     * observed task attempts to cancel that source's task; every other kind just releases the
     * latch.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            22 -> ((payload as TaskDispatcher).payload as TaskCompletionSource).task.trySetCanceled()
            else -> (payload as CountDownLatch).countDown()
        }
    }

    override fun onFailure(ex: Exception) {
        (payload as CountDownLatch).countDown()
    }

    /**
     * Runs once settings are available; a null settings value sends nothing and returns an
     * already-completed task on either path.
     */
    override fun then(result: Any?): Task {
        val settings = result as Settings?

        if (kind == 1) {
            // Kind 1 is the crash-time path; the returned task finishes only after both the
            // analytics event logging and report sending complete.
            val controller = (payload as UncaughtExceptionCallable).controller

            if (settings == null) {
                Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null)
                return TaskUtils.forResult(null)
            }
            return TaskUtils.whenAll(
                Arrays.asList(
                    CrashlyticsController.logAnalyticsAppExceptionEvents(controller),
                    controller.reportingCoordinator.sendReports(controller.crashlyticsWorkers.common, null)
                )
            )
        } else {
            // Any other kind is the startup path; the controller is read from the payload's field
            // n.
            val startupTask = payload as l4_2

            if (settings == null) {
                Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null)
                return TaskUtils.forResult(null)
            }

            val controller = startupTask.n as CrashlyticsController
            // Both calls are started without waiting on their tasks, so the returned task
            // completes immediately.
            CrashlyticsController.logAnalyticsAppExceptionEvents(controller)
            controller.reportingCoordinator.sendReports(controller.crashlyticsWorkers.common, null)
            // Marks unsent reports handled right after sending starts, not after it finishes, so
            // anything waiting on this task proceeds at once.
            controller.unsentReportsHandled.trySetResult(null)
            return TaskUtils.forResult(null)
        }
    }

    /**
     * Binds the collector to the calling coroutine's context before the source emits into it.
     */
    override suspend fun collect(collector: FlowCollector) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            (payload as FlowSource).produce(safeCollector)
        } finally {
            // Runs even when producing throws or the coroutine is cancelled.
            safeCollector.releaseIntercepted()
        }
    }

    open fun createAccessibilityNodeInfo(id: Int): AccessibilityNodeInfoCompat? = null

    open fun findFocus(id: Int): AccessibilityNodeInfoCompat? = null

    /**
     * Returning null for a missing key lets callers tell "not declared" apart from an explicit
     * false; the kind-13 constructor supplies this bundle.
     */
    fun isSessionsEnabled(): Boolean? {
        val data = payload as Bundle
        if (data.containsKey("firebase_sessions_enabled")) {
            // `data` is a Bundle. We're calling `Bundle.getBoolean` function on it.
            return data.getBoolean("firebase_sessions_enabled")
        }
        return null
    }

    /**
     * Removes every pending hover callback first, so only the most recently entered item can open
     * a sub-menu.
     */
    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItemImpl) {
        val popup = payload as CascadingMenuPopup

        popup.subMenuHoverHandler.removeCallbacksAndMessages(null)

        // Finds the hovered menu among the showing menus by identity; when it isn't showing,
        // nothing is scheduled.
        val array = popup.showingMenus
        var index = -1
        for (i in array.indices) {
            if (menu === (array[i] as CascadingMenuInfo).menu) {
                index = i
                break
            }
        }

        if (index == -1) {
            return
        }

        // The next entry is the menu opened below the hovered one. With showing menus [root, sub],
        // hovering root gives sub, and hovering sub gives null because it is the deepest.
        val nextMenuInfo: CascadingMenuInfo? = if (index + 1 < array.size) {
            array[index + 1] as CascadingMenuInfo
        } else {
            null
        }

        val hoverTask = DeferredTask(
            this,
            nextMenuInfo,
            item,
            menu,
            8
        )

        // Posts 200 ms ahead with the menu as token, so onItemHoverExit can cancel just this
        // menu's pending task.
        popup.subMenuHoverHandler.postAtTime(
            hoverTask,
            menu,
            SystemClock.uptimeMillis() + 200
        )
    }

    /**
     * Resolves the TransportFactory from the Provider on each call; the transport uses JSON
     * encoding with an adapter wrapping this dispatcher as the transformer.
     */
    fun sendSessionJson(event: SessionEvent) {
        val transportFactory = (payload as Provider).get() as TransportFactory
        val encoding = Encoding("json")

        val transformer = TransportAdapter(11, this)

        val client = transportFactory as TransportFactoryImpl
        val transport = client.getTransport(
            "FIREBASE_APPQUALITY_SESSION",
            encoding,
            transformer
        )

        // Schedules the session event at default priority, passing a second adapter of kind 29 as
        // the schedule callback.
        transport.schedule(Event(event, Priority.DEFAULT), TransportAdapter(29))
    }

    /**
     * Removes only callbacks posted with this menu as token, cancelling its pending sub-menu open
     * while leaving other menus' callbacks in place.
     */
    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
        (payload as CascadingMenuPopup).subMenuHoverHandler.removeCallbacksAndMessages(menu)
    }

    /**
     * Locks the controller so uncaught exceptions from several threads are handled one at a time.
     */
    fun handleUncaughtException(settingsProvider: SettingsProvider, thread: Thread, throwable: Throwable) {
        val controller = payload as CrashlyticsController

        synchronized(controller) {
            val msg = "Handling uncaught exception \"$throwable\" from thread ${thread.name}"
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", msg, null)
            }

            // The crash time is captured before the work is submitted, so it reflects when
            // handling began rather than when the worker runs.
            val currentTimeMillis = System.currentTimeMillis()
            val task = controller.crashlyticsWorkers.common.submitTask(
                UncaughtExceptionCallable(controller, currentTimeMillis, throwable, thread, settingsProvider)
            )

            try {
                // Blocks the calling thread, including the main thread, until the callable
                // finishes; timeouts and other exceptions are only logged and never rethrown.
                Utils.awaitEvenIfOnMainThread(task)
            } catch (exception: TimeoutException) {
                Log.e(
                    "FirebaseCrashlytics",
                    "Cannot send reports. Timed out while fetching settings.",
                    null
                )
            } catch (exception: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", exception)
            }
        }
    }

    /**
     * A missing or non-integer "settings_version" throws JSONException; only version 3 uses the
     * versioned transform, so for example version 2 logs an error and falls back to the default
     * transform.
     */
    @Throws(JSONException::class)
    fun parseSettings(settingsJson: JSONObject): Settings {
        val settingsVersion = settingsJson.getInt("settings_version")

        val fabricSettingsJson: SettingsJsonTransform = if (settingsVersion != 3) {
            Log.e(
                "FirebaseCrashlytics",
                "Could not determine SettingsJsonTransform for settings version " + settingsVersion + ". Using default settings values.",
                null
            )
            DefaultJsonTransform(8)
        } else {
            VersionedJsonTransform(8)
        }

        // The payload must be a CurrentTimeProvider, which the transform receives with the JSON.
        return fabricSettingsJson.buildFromJson(payload as CurrentTimeProvider, settingsJson)
    }

    open fun performAction(action: Int, command: Int, extras: Bundle?): Boolean {
        return false
    }

    /**
     * Returns null when the file is missing, unreadable or not valid JSON; read failures are
     * logged, not thrown.
     */
    fun readCachedSettings(): JSONObject? {
        var inputStream: FileInputStream? = null
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        return try {
            val cacheFile = payload as File
            if (!cacheFile.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
                }
                // This return still runs the finally block, with inputStream still null.
                return null
            }

            inputStream = FileInputStream(cacheFile)
            val jsonString = CommonUtils.streamToString(inputStream)
            JSONObject(jsonString)
        } catch (exception: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", exception)
            null
        } finally {
            // Runs on every path, so a stream opened before a parse failure is still closed.
            CommonUtils.closeOrLog(inputStream, "Error while closing settings cache file.")
        }
    }

    /**
     * Under a lock on the helper's list, an equal listener already stored as the first element of
     * a pair is logged and rejected. Storing the new wrapper inside the same lock keeps two
     * concurrent calls from both adding the same listener.
     */
    fun registerEventListener(listener: OnEventListener) {
        val helper = payload as h1_2

        val wrapper = synchronized(helper.e) {
            for (i in helper.e.indices) {
                val entry = helper.e[i] as Pair<*, *>
                val existingListener = entry.first
                if (listener == existingListener) {
                    Log.w(helper.a, "OnEventListener already registered.")
                    return
                }
            }

            val created = g1_2(listener)
            helper.e.add(Pair(listener, created))
            created
        }

        // Direct registration is tried only when helper.h is non-null; a successful attempt
        // returns here.
        if (helper.h != null) {
            try {
                helper.h.registerOnMeasurementEventListener(wrapper)
                return
            } catch (ex: RemoteException) {
                // Each listed exception is logged and falls through to the fallback below; any
                // other exception propagates.
                Log.w(helper.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (ex: BadParcelableException) {
                Log.w(helper.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (ex: IllegalArgumentException) {
                Log.w(helper.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (ex: IllegalStateException) {
                Log.w(helper.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (ex: NetworkOnMainThreadException) {
                Log.w(helper.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (ex: NullPointerException) {
                Log.w(helper.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (ex: SecurityException) {
                Log.w(helper.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            } catch (ex: UnsupportedOperationException) {
                Log.w(helper.a, "Failed to register event listener on calling thread. Trying again on the dynamite thread.")
            }
        }

        // Reached when helper.h is null or direct registration threw one of the caught exceptions;
        // hands the same wrapper to helper.b.
        helper.b(k1(helper, wrapper, 3))
    }

    override fun setVisibility(visible: Int) {
        (payload as View).visibility = visible
    }

    /**
     * For a consent map, encodes the source of every consent type as one character
     * after a leading "1"; otherwise the default representation.
     */
    @Suppress("UNCHECKED_CAST")
    override fun toString(): String {
        // Emits the ConsentType values in declaration order, so the result is always one character
        // longer than the number of types; a type with no stored source encodes as UNSET's code.
        return when (kind) {
            6 -> {
                val stringBuilder = StringBuilder("1")

                for (consentType in ConsentType.values()) {
                    val status = (payload as EnumMap<ConsentType, ConsentSource>)[consentType]
                        ?: ConsentSource.UNSET
                    stringBuilder.append(status.code)
                }

                stringBuilder.toString()
            }
            else -> super.toString()
        }
    }

    /**
     * Starts a new session if the previous one timed out and the application is in the foreground.
     */
    fun checkForegroundSession() {
        // Must run on the worker thread; the session-timeout check uses the current wall-clock
        // time.
        val tracker = payload as SessionTracker
        tracker.checkOnWorkerThread()
        val config = tracker.preferences()

        if (config.hasSessionTimedOut(System.currentTimeMillis())) {
            // Sets the flag before the foreground check, so even in the background the next
            // onTimeTick starts the session.
            tracker.preferences().startNewSession.set(true)
            val res = ActivityManager.RunningAppProcessInfo()

            // Fills in the importance of this process; only IMPORTANCE_FOREGROUND starts a session
            // immediately, and startSession then clears the flag.
            ActivityManager.getMyMemoryState(res)
            if (res.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                tracker.logger().verbose.log("Detected application was in foreground")

                startSession(System.currentTimeMillis())
            }
        }
    }

    /**
     * Writes a message to the logger channel selected by the level and flags,
     * with up to three arguments.
     */
    fun logEvent(level: Int, message: String?, args: MutableList<Any?>, service: Boolean, remote: Boolean) {
        // The level passes through an ordinal lookup table: 1 selects debug, 2 error, 3 warning, 4
        // verbose, and any other value info.
        val component: LoggingComponent = payload as MeasurementComponent

        val channel: LogChannel
        when (LogLevelSwitchMap.table[EnumOrdinals.ordinalOf(level)]) {
            1 -> channel = component.logger().debug
            // When both flags are set, service takes precedence over remote, and local is used
            // only when neither is set.
            2 -> channel = when {
                service -> component.logger().serviceError
                remote -> component.logger().error
                else -> component.logger().localError
            }
            3 -> channel = when {
                service -> component.logger().serviceWarning
                remote -> component.logger().warning
                else -> component.logger().localWarning
            }
            4 -> channel = component.logger().verbose
            else -> channel = component.logger().info
        }

        // One to three arguments are forwarded; with none, or with four or more, only the message
        // is logged.
        when (args.size) {
            1 -> {
                channel.log(message, args[0])
            }

            2 -> {
                channel.log(message, args[0], args[1])
            }

            3 -> {
                channel.log(message, args[0], args[1], args[2])
            }

            else -> {
                channel.log(message)
            }
        }
    }

    /**
     * Records activity at the given time and starts a new session when one is due.
     */
    fun onTimeTick(now: Long) {
        // Requires the worker thread and an initialized tracker.
        val tracker = payload as SessionTracker
        tracker.checkOnWorkerThread()
        tracker.checkInitialized()
        // The timeout is checked against the previous engagement time before it is overwritten
        // with now.
        if (tracker.preferences().hasSessionTimedOut(now)) {
            tracker.preferences().startNewSession.set(true)
            tracker.runtime.sessionComponent().onSessionTimeout()
        }
        tracker.preferences().lastEngagementTime.set(now)
        // Also starts a session flagged earlier by checkForegroundSession. If startSession skips
        // because the runtime is disabled, the flag stays set and every later tick retries.
        if (tracker.preferences().startNewSession.get()) {
            startSession(now)
        }
    }

    /**
     * Maps a numeric consent source to its enum value and stores it for the consent type.
     */
    @Suppress("UNCHECKED_CAST")
    fun setConsentSource(consentType: ConsentType, value: Int) {
        // Maps -30 to TCF, both -20 and 0 to API, -10 to MANIFEST and 30 to INITIALIZATION; any
        // other value, such as 10, stores UNSET and overwrites the previous source.
        val source: ConsentSource
        when (value) {
            -30 -> source = ConsentSource.TCF
            -20 -> source = ConsentSource.API
            -10 -> source = ConsentSource.MANIFEST
            0 -> source = ConsentSource.API
            30 -> source = ConsentSource.INITIALIZATION
            else -> source = ConsentSource.UNSET
        }

        (payload as EnumMap<ConsentType, ConsentSource>)[consentType] = source
    }

    /**
     * Overwrites any existing source for the type; the payload must be the consent EnumMap.
     */
    @Suppress("UNCHECKED_CAST")
    fun setConsent(consentType: ConsentType, source: ConsentSource) {
        (payload as EnumMap<ConsentType, ConsentSource>)[consentType] = source
    }

    /**
     * Does nothing when the runtime is disabled, leaving the startNewSession flag unchanged.
     */
    fun startSession(timeMillis: Long) {
        val tracker = payload as SessionTracker
        tracker.checkOnWorkerThread()
        val runtime = tracker.runtime
        if (runtime.isEnabled()) {
            tracker.preferences().lastEngagementTime.set(timeMillis)

            // Elapsed realtime is only logged; the session id derives from the wall-clock
            // argument.
            val elapsedRealtime: Long = SystemClock.elapsedRealtime()
            tracker.logger().verbose.log("Session started, time", elapsedRealtime)
            // Whole seconds from the millisecond time, truncated: 12345678 ms gives session id
            // 12345.
            val sessionId: Long = timeMillis / 1000L

            tracker.eventLogger().setUserProperty(timeMillis, sessionId, "auto", "_sid")
            tracker.preferences().sessionId.set(sessionId)
            // Clearing the flag after storing the id stops onTimeTick from starting another
            // session until a new timeout.
            tracker.preferences().startNewSession.set(false)

            val bundle = Bundle()
            bundle.putLong("_sid", sessionId)
            tracker.eventLogger().logEvent(timeMillis, bundle, "auto", "_s")
            val rollouts: String? = tracker.preferences().featureRollouts.get()
            // The "_ssr" event is logged only when stored rollouts are non-empty, carrying them
            // under "_ffr".
            if (!TextUtils.isEmpty(rollouts)) {
                val rolloutBundle = Bundle()
                rolloutBundle.putString("_ffr", rollouts)
                tracker.eventLogger().logEvent(timeMillis, rolloutBundle, "auto", "_ssr")
            }
        }
    }

    companion object {

        /**
         * Each reflective lookup has a fetched flag, so a failed lookup leaves its field null and
         * is never repeated.
         */
        @JvmField
        var ghostViewClass: Class<*>? = null

        @JvmField
        var ghostViewClassFetched = false

        @JvmField
        var addGhostViewMethod: Method? = null

        @JvmField
        var addGhostViewFetched = false

        @JvmField
        var removeGhostViewMethod: Method? = null

        @JvmField
        var removeGhostViewFetched = false

        /**
         * Null, empty or multi-character input gives UNINITIALIZED, so "ab" maps the same as ""; a
         * single character goes through ConsentSettings.statusFromChar.
         */
        @JvmStatic
        fun fromStateString(value: String?): TaskDispatcher = TaskDispatcher(
            7,
            if (TextUtils.isEmpty(value) || value!!.length > 1) ConsentStatus.UNINITIALIZED
            else ConsentSettings.statusFromChar(value[0])
        )

        @JvmStatic
        fun loadGhostViewClass() {
            // The flag is set even when the class isn't found, so the lookup and its log line
            // happen at most once per process.
            if (!ghostViewClassFetched) {
                try {
                    ghostViewClass = Class.forName("android.view.GhostView")
                } catch (e: ClassNotFoundException) {
                    Log.i("GhostViewApi21", "Failed to retrieve GhostView class", e)
                }
                ghostViewClassFetched = true
            }
        }

    }
}

/*
 * Holds a registration key, a handler object and a listener for one of two setups: a looper-bound
 * event listener keyed by a non-empty name, or a task whose callback points back at this holder,
 * with a pending value as key and a list as handler.
 */
package app.listener;

import android.os.Looper;

import events.EventListener;

import futures.PendingValue;

import java.util.ArrayList;

import measurement.LooperHandler;

import registration.ListenerKey;

import tasks.TaskSource;

import taskutil.TaskListener;

import validation.Checks;

public final class ListenerHolder {
    public volatile Object registrationKey;
    public final Object handler;
    public volatile Object listener;

    public ListenerHolder(Looper looper, EventListener listener, String keyName) {
        this.handler = new LooperHandler(looper);
        Checks.requireNonNull("Listener must not be null", listener);
        this.listener = listener;
        Checks.requireNotEmpty(keyName);
        // The null and empty checks run first, so a bad argument fails before any key is built.
        registrationKey = new ListenerKey(keyName, listener);
    }

    public ListenerHolder(TaskSource task) {
        PendingValue futureTask = new PendingValue();
        TaskListener taskListener = new TaskListener(7);
        this.registrationKey = futureTask;
        this.handler = new ArrayList();
        this.listener = taskListener;
        // Registration comes last, so the callback only sees this holder after all three fields
        // are set.
        task.register(new HolderCallback(this));
    }
}

/*
 * Serves as a thread's uncaught exception handler. It records the throwable with ErrorReporter and
 * logs a one-line summary: the top stack frame's class and method, followed by the message. It
 * then passes the throwable to the previously installed handler. Both public fields must be set
 * before the handler is installed, and defaultHandler must not be null or the final hand-off
 * throws.
 */
package app.carhome.support;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.listener.ErrorReporter;
import zennevik.carhome.CarHomeApplication;

public final class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Holds the application weakly, so the handler does not keep it alive. A null reference skips
	 * every cause check below.
	 */
	public WeakReference applicationRef;
	public Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	public final void uncaughtException(Thread thread, Throwable e) {
		// Reads the field once, so every later check uses the same reference.
		Reference reference = applicationRef;
		ErrorReporter.getInstance().recordException(e);
		String summary = "";
		// Frame lookup sits in its own try, so a failure here still lets logging and the hand-off
		// run. For example, top frame Foo.bar with message boom gives "Foo bar boom".
		try {
			String className = "";
			String methodName = "";
			if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
				className = e.getStackTrace()[0].getClassName();
				methodName = e.getStackTrace()[0].getMethodName();
			}
			summary = className + ' ' + methodName;
		} catch (Exception exception) {
		}
		try {
			if (e.getMessage() != null) {
				summary = summary + ' ' + e.getMessage();
			}
		} catch (Exception exception) {
		}
		ErrorReporter.getInstance().log(summary);
		// Everything in these cause checks is covered by a catch of Throwable, so nothing thrown
		// here can stop the hand-off at the end.
		try {
			if (reference != null && e.getCause() != null && e.getCause() instanceof ClassNotFoundException) {
				CarHomeApplication application = (CarHomeApplication) reference.get();
				e.getCause().getMessage();
				application.getClass();
			} else if (reference != null && (e.getCause() instanceof NullPointerException)) {
				NullPointerException nullPointerException = (NullPointerException) e.getCause();
				if (nullPointerException.getStackTrace() != null && nullPointerException.getStackTrace().length > 0) {
					nullPointerException.getStackTrace()[0].getClassName();
					nullPointerException.getStackTrace()[0].getMethodName();
				}
				if (e.getMessage() != null) {
					e.getMessage();
				}
				((CarHomeApplication) reference.get()).getClass();
			} else if (reference != null && e.getClass().getName().contains("RemoteServiceException")) {
				Exception exception = (Exception) e;
				if (e.getStackTrace() != null && exception.getStackTrace().length > 0) {
					exception.getStackTrace()[0].getClassName();
					exception.getStackTrace()[0].getMethodName();
				}
				if (e.getMessage() != null) {
					e.getMessage();
				}
				((CarHomeApplication) reference.get()).getClass();
			} else if (reference != null && e.getCause() != null && e.getCause().getClass().getName().contains("RemoteServiceException")) {
				Exception exception = (Exception) e.getCause();
				if (e.getStackTrace() != null && exception.getStackTrace().length > 0) {
					exception.getStackTrace()[0].getClassName();
					exception.getStackTrace()[0].getMethodName();
				}
				if (e.getMessage() != null) {
					e.getMessage();
				}
				((CarHomeApplication) reference.get()).getClass();
			}
		} catch (Throwable e2) {
		}
		// Runs last, so the default crash behavior still happens after the exception is recorded
		// and logged.
		defaultHandler.uncaughtException(thread, e);
	}
}

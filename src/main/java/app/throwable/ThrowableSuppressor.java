/*
 * Adds exception to cause's suppressed list through the reflected method. It does nothing when
 * that method was not found, and it also supplies a DefaultFallback.
 */
package app.throwable;

import java.lang.reflect.Method;

import checks.Preconditions;
import fallback.DefaultFallback;
import fallback.Fallback;

public class ThrowableSuppressor {
	public void addSuppressed(Throwable cause, Throwable exception) {
		try {
			Preconditions.checkNotNullParameter("cause", cause);
			Preconditions.checkNotNullParameter("exception", exception);
			Method method = ThrowableSuppression.addSuppressedMethod;
			if (method != null) {
				method.invoke(cause, exception);
			}
		} catch (Throwable thrown) {
			// Any failure, including the null-parameter checks and reflection errors, is rethrown
			// as is. sneakyThrow always throws, so the throw statement itself never completes.
			throw sneakyThrow(thrown);
		}
	}

	public Fallback createFallback() {
		return new DefaultFallback();
	}

	// Rethrows any throwable, checked ones included, without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

/*
 * Looks up Throwable.addSuppressed(Throwable) by reflection once, when the class loads, and keeps
 * it in addSuppressedMethod. The field stays null if no public method has that name and a single
 * Throwable parameter. ThrowableSuppressor checks the field for null before invoking it.
 */
package app.throwable;

import java.lang.reflect.Method;

import checks.Preconditions;

public abstract class ThrowableSuppression {

	public static final Method addSuppressedMethod;
	static {
		Method[] methods = Throwable.class.getMethods();
		Preconditions.checkNotNullExpressionValue("throwableMethods", methods);
		int length = methods.length;
		int i = 0;
		Method method = null;
		// The labeled break ends the search at the first match.
		method:
		for (; i < length; ++i) {
			Method candidate = methods[i];
			if (Preconditions.areEqual(candidate.getName(), "addSuppressed")) {
				Class[] parameters = candidate.getParameterTypes();
				Preconditions.checkNotNullExpressionValue("it.parameterTypes", parameters);
				// Only single-parameter overloads are compared; others fall through the switch and
				// the search continues.
				switch (parameters.length) {
					case 1:
						Class parameter = parameters[0];
						if (Preconditions.areEqual(parameter, Throwable.class)) {
							method = candidate;
							break method;
						}
				}
			}
		}
		addSuppressedMethod = method;
		// Looks up getSuppressed; the result is not kept
		for (Method candidate : methods) {
			if (Preconditions.areEqual(candidate.getName(), "getSuppressed")) {
				break;
			}
		}
	}
}

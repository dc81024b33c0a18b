/*
 * Base for lambdas that stores their arity and renders them by the first generic interface their
 * class directly implements.
 */
package runtime;

import java.io.Serializable;

public abstract class LambdaBase implements FunctionWithArity, Serializable {

    public final int arity;

    public LambdaBase(int arity) {
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return arity;
    }

    @Override
    public String toString() {
        // The concrete class must directly implement at least one interface, or index 0 is out of
        // bounds. A type such as kotlin.jvm.functions.Function1<...> renders as Function1<...>.
        String renderLambdaToString = getClass().getGenericInterfaces()[0].toString();
        // Drop the 21-character "kotlin.jvm.functions." prefix
        if (renderLambdaToString.startsWith("kotlin.jvm.functions.")) {
            renderLambdaToString = renderLambdaToString.substring(21);
        }
        Preconditions.checkExpressionValue("renderLambdaToString(this)", renderLambdaToString);
        return renderLambdaToString;
    }
}

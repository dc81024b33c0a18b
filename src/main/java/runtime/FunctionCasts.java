/*
 * Checks, before a cast to a function type of a given arity, that the object is a function of that
 * arity, and throws ClassCastException otherwise; null always passes.
 */
package runtime;

import core.FunctionMarker;
import functions.NoArgFunction;
import functions.OneArgFunction;
import functions.ThreeArgFunction;
import functions.TwoArgFunction;
import util.ResourceNames;

public abstract class FunctionCasts {

    public static void beforeCheckcastToFunctionOfArity(final int arity, final Object o) {
        // The arity comes from getArity when the object has it. Otherwise it comes from whichever
        // zero- to three-argument interface it implements, else it is -1, which matches no real
        // arity. A OneArgFunction checked against arity 2 fails.
        if (o != null && (!(o instanceof FunctionMarker) || ((o instanceof FunctionWithArity ? ((FunctionWithArity) o).getArity() : (o instanceof NoArgFunction ? 0 : (o instanceof OneArgFunction ? 1 : ((o instanceof TwoArgFunction ? 2 : ((o instanceof ThreeArgFunction ? 3 : -1))))))) != arity))) {
            String kotlinFunctionN = ResourceNames.joinWithNumber("kotlin.jvm.functions.Function", arity);
            String name = o.getClass().getName();
            final String message = name + " cannot be cast to " + kotlinFunctionN;
            ClassCastException classCastException = new ClassCastException(message);
            Preconditions.sanitizeStackTrace(classCastException, FunctionCasts.class.getName());
            throw classCastException;
        }
    }
}

/*
 * Function marker that also reports how many arguments it takes.
 */
package runtime;

import core.FunctionMarker;

public interface FunctionWithArity extends FunctionMarker {

    int getArity();
}

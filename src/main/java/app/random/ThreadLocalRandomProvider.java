/*
 * Supplies the calling thread's ThreadLocalRandom as the Random source, so each returned object
 * belongs to the thread that asked for it.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import checks.Preconditions;

import randombase.AbstractRandomSource;

public final class ThreadLocalRandomProvider extends AbstractRandomSource {
    @Override
    public final Random createRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Preconditions.checkNotNull("current()", current);
        return current;
    }
}

/*
 * Immutable record of a named property with its origin, several timestamps, a time to live and
 * optional trigger fields. The full constructor validates its input, and the with methods return
 * new copies that differ only in the trigger time or the trigger fields, passing everything else
 * through that validation again.
 */
package app.measurement;

import app.common.Checks;

public final class ConditionalUserProperty {
    public final long activeTimestamp;
    public final long creationTimestamp;
    public final Long firstTriggerTimestamp;
    public final long lastEventTimestamp;
    public final String name;
    public final String origin;
    public final Long triggerEventName;
    public final Boolean triggerEnabled;
    public final Long triggerEventValue;
    public final long triggerTimestamp;
    public final long timeToLive;

    /**
     * Creation, active and last event timestamps and time to live are all 0, and every boxed field
     * is null.
     */
    public ConditionalUserProperty(String name, String origin, long triggerTimestamp) {
        this(name, origin, 0, 0, 0, triggerTimestamp, 0, null, null, null, null);
    }

    /**
     * Copies every field but triggerTimestamp; the constructor does not range-check that value, so
     * a negative timestamp is accepted.
     */
    public final ConditionalUserProperty withTimestamp(long timestamp) {
        Long triggerEventName = this.triggerEventName;
        Long triggerEventValue = this.triggerEventValue;
        Boolean triggerEnabled = this.triggerEnabled;
        return new ConditionalUserProperty(name, origin, creationTimestamp, activeTimestamp, lastEventTimestamp, timestamp, timeToLive, firstTriggerTimestamp, triggerEventName, triggerEventValue, triggerEnabled);
    }

    /**
     * Replaces all three trigger fields at once and keeps every other field; after this call
     * triggerEnabled is either TRUE or null.
     */
    public final ConditionalUserProperty withTriggeredInfo(Long triggerEventName, Long triggerEventValue, Boolean triggerEnabled) {
        // A false flag is stored as null
        if (triggerEnabled != null && !triggerEnabled.booleanValue()) {
            triggerEnabled = null;
        }
        return new ConditionalUserProperty(name, origin, creationTimestamp, activeTimestamp, lastEventTimestamp, triggerTimestamp, timeToLive, firstTriggerTimestamp, triggerEventName, triggerEventValue, triggerEnabled);
    }

    public ConditionalUserProperty(String name, String origin, long creationTimestamp, long activeTimestamp, long lastEventTimestamp, long triggerTimestamp, long timeToLive, Long firstTriggerTimestamp, Long triggerEventName, Long triggerEventValue, Boolean triggerEnabled) {
        // name and origin must be non-empty; creation, active, last event and TTL values must be
        // at least 0, while triggerTimestamp and the boxed fields are taken as given.
        Checks.requireNotEmpty(name);
        Checks.requireNotEmpty(origin);
        Checks.require(creationTimestamp >= 0);
        Checks.require(activeTimestamp >= 0);
        Checks.require(lastEventTimestamp >= 0);
        Checks.require(timeToLive >= 0);
        this.name = name;
        this.origin = origin;
        this.creationTimestamp = creationTimestamp;
        this.activeTimestamp = activeTimestamp;
        this.lastEventTimestamp = lastEventTimestamp;
        this.triggerTimestamp = triggerTimestamp;
        this.timeToLive = timeToLive;
        this.firstTriggerTimestamp = firstTriggerTimestamp;
        this.triggerEventName = triggerEventName;
        this.triggerEventValue = triggerEventValue;
        this.triggerEnabled = triggerEnabled;
    }
}

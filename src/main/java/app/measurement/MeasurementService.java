/*
 * Measurement API surface: reading identifiers and the current screen, logging events, getting,
 * setting and clearing user and conditional properties, and reading limits or setting session
 * duration. It declares signatures only, so behaviour depends on the implementation.
 */
package app.measurement;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface MeasurementService {
    void clearConditionalUserProperty(String str);
    long generateEventId();
    String getAppInstanceId();
    String getCurrentScreenClass();
    String getCurrentScreenName();
    String getGmpAppId();
    List getConditionalUserProperties(String origin, String prefix);
    int getMaxUserProperties(String packageName);
    Map getUserProperties(String origin, String name, boolean includeInternal);
    void logEvent(String type, String name, Bundle params);
    void setConditionalUserProperty(Bundle params);
    void setMinimumSessionDuration(String packageName);
    void setUserProperty(String type, String name, Bundle params);
}

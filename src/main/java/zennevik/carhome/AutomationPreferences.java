package zennevik.carhome;

/**
 * Uses PowerPreferences unchanged.
 */
public class AutomationPreferences extends PowerPreferences {

}

package zennevik.drivingmode;

public class DrivingModeManager {

    /* Table used to shift the characters of the encoded string */
    public static final int[] SHIFT_TABLE = new int[19];

    // Decodes the encoded string into a local value that is not used afterwards
    static {
        // The first character picks the direction; only '<' or '>' lets the loop run at all.
        char direction = "<tErk[P$\"x1a'f\"'".charAt(0);
        if (direction == '>' || direction == '<') {
            String decoded = "";
            for (int i = 1; i < 16; i++) {
                int chr = "<tErk[P$\"x1a'f\"'".charAt(i);
                if (chr >= 32 && chr <= 122) {
                    // SHIFT_TABLE is never written, so every entry read here is 0.
                    int offset = i * 2 * i + SHIFT_TABLE[i % 19] + i + 3;
                    chr -= 32;
                    int shifted = (direction != '>' ? chr - offset : chr + offset) % 90;
                    if (shifted < 0) {
                        shifted += 90;
                    }
                    // The result stays in a local and is dropped when the initializer ends.
                    decoded = decoded + (shifted + 32);
                }
            }
        }
    }
}

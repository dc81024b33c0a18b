/*
 * Builds one color matrix from four values and sets it as an ImageView's color filter. applyTo
 * starts from identity and appends saturation, brightness, a warmth tint and contrast in that
 * order, each only when its value differs from 1.0. Because of postConcat, each later step acts on
 * the output of the earlier ones. The buffers are shared across calls, so calls on one instance
 * should not overlap.
 */
package view.effects;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.Arrays;

public final class ColorFilterEffect {
    // Creiamo un buffer per la matrice, evitando nuove allocazioni per ogni modifica
    public final float[] matrixValues = new float[20];
    public final ColorMatrix colorMatrix = new ColorMatrix();
    public final ColorMatrix tempMatrix = new ColorMatrix(); // Matrice temporanea

    // Valori predefiniti per i parametri
    public float contrast = 1.0f;
    public float saturation = 1.0f;
    public float brightness = 1.0f;
    public float warmth = 1.0f; // 1.0 = Neutrale

    public final void applyTo(@NonNull ImageView imageView) {
        // Reset to identity so that no step from a previous call carries over.
        colorMatrix.reset();
        boolean hasEffects = false;

        // --- 1. Saturazione (rispetto alla percezione umana) ---
        if (saturation != 1.0f) {
            // Each channel becomes saturation times itself plus invSat times 0.2999R + 0.587G +
            // 0.114B. Saturation 0 gives grayscale, 1 is identity, and values above 1 push
            // channels away from gray.
            float invSat = 1.0f - saturation;
            float R = 0.2999f * invSat;
            float G = 0.587f * invSat;
            float B = 0.114f * invSat;

            matrixValues[0] = R + saturation; matrixValues[1] = G;              matrixValues[2] = B;              matrixValues[3] = 0f; matrixValues[4] = 0f;
            matrixValues[5] = R;              matrixValues[6] = G + saturation; matrixValues[7] = B;              matrixValues[8] = 0f; matrixValues[9] = 0f;
            matrixValues[10] = R;             matrixValues[11] = G;             matrixValues[12] = B + saturation;matrixValues[13] = 0f; matrixValues[14] = 0f;
            matrixValues[15] = 0f;            matrixValues[16] = 0f;            matrixValues[17] = 0f;            matrixValues[18] = 1f; matrixValues[19] = 0f;
            colorMatrix.set(matrixValues);
            hasEffects = true;
        }

        // --- 2. Luminosità ---
        if (brightness != 1.0f) {
            // Multiplies R, G and B by brightness and leaves alpha unchanged: 0.8 maps 200 to 160.
            tempMatrix.setScale(brightness, brightness, brightness, 1.0f);
            colorMatrix.postConcat(tempMatrix);
            hasEffects = true;
        }

        // --- 3. Temperatura ---
        if (warmth != 1.0f) {

            // Temperatura target in centinaia di Kelvin: 5000K / warmth
            // warmth < 1.0 -> più alta, warmth > 1.0 -> più bassa
            float temp;
            if (warmth <= 0) temp = 5000f / 0.01f; // evita divisione per 0 o negativi
            else temp = 5000f / warmth;

            // temp is in hundreds of kelvin from here on: warmth 2 gives 2500 K, so temp is 25.
            temp /= 100.0f;

            float tr, tg, tb;

            // 1. Calcolo del RED (Rt)
            if (temp <= 66) {
                tr = 255.0f;
            } else {
                tr = temp - 60.0f;
                tr = 329.698727446f * (float) Math.pow(tr, -0.1332047592f);
            }

            // 2. Calcolo del GREEN (Gt)
            if (temp <= 66) {
                tg = 99.4708025861f * (float) Math.log(temp) - 161.1195681661f;
            } else {
                tg = temp - 60.0f;
                tg = 288.1221695283f * (float) Math.pow(tg, -0.07551484555f);
            }

            // 3. Calcolo del BLUE (Bt)
            if (temp >= 66) {
                tb = 255.0f;
            } else if (temp <= 19) {
                tb = 0.0f;
            } else {
                tb = temp - 10.0f;
                tb = 138.5177312231f * (float) Math.log(tb) - 305.0447927307f;
            }

            // Clamp 0-255
            tr = Math.min(255f, Math.max(tr, 0f));
            // A very large warmth makes temp tiny and its log negative, so green goes below 0 and
            // is clamped. For example, warmth 100 gives temp 0.5.
            tg = Math.min(255f, Math.max(tg, 0f));
            tb = Math.min(255f, Math.max(tb, 0f));

            // Normalizzazione: dividiamo per i valori della temperatura di riferimento (5000K)
            float refTr , refTg, refTb;

            // These are the values the formulas give at temp 50 (5000 K), so warmth 1 would yield
            // factors of 1. refTg ≈ 228.0 and refTb ≈ 205.9.
            refTr = 255;
            refTg = (99.4708025861f * (float) Math.log(50f) - 161.1195681661f);
            refTb = (138.5177312231f * (float) Math.log(40f) - 305.0447927307f);

            // Clamp sicuro sui denominatori
            refTr = Math.min(255f, Math.max(refTr, 0f));
            refTg = Math.min(255f, Math.max(refTg, 0f));
            refTb = Math.min(255f, Math.max(refTb, 0f));

            // Scaling Factors

            float fr = tr / refTr;
            // At warmth 2 (temp 25): tg ≈ 99.47·ln 25 − 161.12 ≈ 159.1 and tb ≈ 138.52·ln 15 −
            // 305.04 ≈ 70.1. That gives fr = 1, fg ≈ 0.70 and fb ≈ 0.34, so the image warms.
            float fg = tg / refTg;
            float fb = tb / refTb;
            // The buffer may still hold the saturation matrix, so it is zeroed before only the
            // diagonal is written.
            Arrays.fill(matrixValues, 0);
            matrixValues[0] = fr; matrixValues[6] = fg; matrixValues[12] =fb;
            matrixValues[18]=1f;
            tempMatrix.set(matrixValues);
            colorMatrix.postConcat(tempMatrix);
            hasEffects = true;
        }

        // --- 4. Contrasto ---
        if (contrast != 1.0f) {
            Arrays.fill(matrixValues, 0);
            // Scales R, G and B by contrast with no offset column: 1.2 maps 100 to 120.
            matrixValues[0] = contrast; matrixValues[6] = contrast; matrixValues[12] = contrast; matrixValues[18]=1;
            tempMatrix.set(matrixValues);
            colorMatrix.postConcat(tempMatrix);

            hasEffects = true;
        }

        // With every value at 1.0, any earlier filter is cleared instead of an identity matrix
        // being set.
        if (hasEffects) {
            imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        } else {
            imageView.clearColorFilter();
        }
    }
}

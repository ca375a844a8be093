/*
 * Picks which of five versions of one piece of art to draw and keeps all five scaled to the face
 * width. The constructor decodes all five at once. update must run before getBitmap, since until
 * then every scaled slot is null. getBitmap chooses by mode first, then by the low-bit and burn-in
 * flags that update last stored.
 */
package com.quavirex.redart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The five variants of one piece of watch-face art (interactive, ambient, low-bit, burn-in and
 * low-bit with burn-in), scaled to the face. The art is drawn for a face 320 px wide.
 */
public class ModeBitmap {
    private static final float ART_WIDTH = 320f;

    private static final int INTERACTIVE = 0;
    private static final int AMBIENT = 1;
    private static final int LOW_BIT = 2;
    private static final int BURN_IN = 3;
    private static final int LOW_BIT_BURN_IN = 4;

    public enum Mode { INTERACTIVE, AMBIENT }

    /**
     * Indexed by the int constants above, in the order the constructor receives its resource ids.
     */
    private final Bitmap[] art = new Bitmap[5];
    private final Bitmap[] scaled = new Bitmap[5];
    private int width;
    private boolean lowBitAmbient;
    private boolean burnInProtection;
    private Mode mode = Mode.INTERACTIVE;

    public ModeBitmap(Context context, int interactiveRes, int ambientRes, int lowBitRes,
                      int burnInRes, int lowBitBurnInRes) {
        int[] resources = {interactiveRes, ambientRes, lowBitRes, burnInRes, lowBitBurnInRes};
        for (int i = 0; i < resources.length; i++) {
            art[i] = BitmapFactory.decodeResource(context.getResources(), resources[i]);
        }
    }

    /** Scales the art to a face of the given size when that size changed. */
    public void update(int width, int height, boolean lowBitAmbient, boolean burnInProtection) {
        this.lowBitAmbient = lowBitAmbient;
        this.burnInProtection = burnInProtection;
        // The flags are stored before this check, so a flag change takes effect even when the
        // width is unchanged and nothing is rescaled; height is never used.
        if (width == this.width) {
            return;
        }
        this.width = width;
        // A 400 px face gives 1.25, so a piece 64 px wide becomes 80 px.
        float scale = width / ART_WIDTH;
        for (int i = 0; i < art.length; i++) {
            // Math.max(1, ...) keeps each side at least 1 px, since Bitmap.createScaledBitmap
            // rejects a zero size, which a very small face could produce.
            scaled[i] = Bitmap.createScaledBitmap(art[i],
                    Math.max(1, Math.round(art[i].getWidth() * scale)),
                    Math.max(1, Math.round(art[i].getHeight() * scale)), true);
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Bitmap getBitmap() {
        // Interactive mode ignores both flags.
        if (mode == Mode.INTERACTIVE) {
            return scaled[INTERACTIVE];
        }
        if (lowBitAmbient && burnInProtection) {
            return scaled[LOW_BIT_BURN_IN];
        }
        if (lowBitAmbient) {
            return scaled[LOW_BIT];
        }
        return scaled[burnInProtection ? BURN_IN : AMBIENT];
    }
}

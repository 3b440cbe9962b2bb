/* Stand-in for the noise FFT library (com.paramsen.noise, not served by any registry): only what the app calls;
 * the real transform is JTransforms' FloatFFT_1D. */
package com.paramsen.noise;

import org.jtransforms.fft.FloatFFT_1D;

public class Noise {
    private final int size;
    private final FloatFFT_1D fft;

    private Noise(int size) {
        this.size = size;
        this.fft = new FloatFFT_1D(size);
    }

    /** A real forward transform of {@code size} samples (a power of 2). */
    public static Noise real(int size) {
        return new Noise(size);
    }

    /**
     * Transforms {@code src} into {@code dst} as size / 2 + 1 real/imaginary pairs (bins 0 to size / 2), so dst holds
     * size + 2 floats; src is left as it was. Returns dst.
     */
    public float[] fft(float[] src, float[] dst) {
        float[] a = new float[size];
        System.arraycopy(src, 0, a, 0, size);
        fft.realForward(a);
        // JTransforms packs Re[size / 2] into a[1]; both edge bins have no imaginary part.
        dst[0] = a[0];
        dst[1] = 0f;
        System.arraycopy(a, 2, dst, 2, size - 2);
        dst[size] = a[1];
        dst[size + 1] = 0f;
        return dst;
    }

    /** Frees the transform; JTransforms holds no native memory, so there is nothing to free here. */
    public void dispose() {
    }
}

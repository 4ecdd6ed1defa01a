/*
 * Stand-in for the fresco-processors library, which is not served here: a Fresco postprocessor
 * that greys the image.
 */
package jp.wasabeef.fresco.processors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.facebook.imagepipeline.request.BasePostprocessor;

public class GrayscalePostprocessor extends BasePostprocessor {

    @Override
    public void process(Bitmap dest, Bitmap source) {
        ColorMatrix greyscale = new ColorMatrix();
        greyscale.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(greyscale));
        new Canvas(dest).drawBitmap(source, 0, 0, paint);
    }
}

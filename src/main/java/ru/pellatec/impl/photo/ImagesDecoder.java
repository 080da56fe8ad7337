/*
 * Downloads an image from a URL and decodes it, subsampling whenever the fixed 640×480 content
 * does not fit inside three quarters of the requested size. The stream is closed in the finally
 * block whether or not decoding succeeds.
 */
package ru.pellatec.impl.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImagesDecoder {
    private static final int CONTENT_WIDTH = 640;
    private static final int CONTENT_HEIGHT = 480;

    public Bitmap decodeRespectingSize(String imageUrl, int targetWidth, int targetHeight) throws IOException {
        InputStream inputStream = new URL(imageUrl).openStream();
        // Targets below 2 give a scaled value of 0, and the integer divisions below would then
        // divide by zero, so callers must pass at least 2.
        int scaledTargetWidth = (int) (targetWidth * .75f);
        int scaledTargetHeight = (int) (targetHeight * .75f);
        boolean sizeMatches = CONTENT_WIDTH <= scaledTargetWidth && CONTENT_HEIGHT <= scaledTargetHeight;
        try {
            if (sizeMatches) {
                return BitmapFactory.decodeStream(inputStream);
            } else {
                // These are integer divisions, truncated before rounding: a 200×200 target scales
                // to 150×150, giving max(640/150, 480/150) = max(4, 3) = 4.
                float useForOption = Math.max(CONTENT_WIDTH / scaledTargetWidth,
                        CONTENT_HEIGHT / scaledTargetHeight);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = Math.round(useForOption);
                // A 480×360 target gives 640/360 = 1 and 480/270 = 1, and is raised here so that
                // content which does not fit is always at least halved.
                if (options.inSampleSize < 2) {
                    options.inSampleSize = 2;
                }
                return BitmapFactory.decodeStream(inputStream, null, options);
            }
        } finally {
            inputStream.close();
        }
    }
}

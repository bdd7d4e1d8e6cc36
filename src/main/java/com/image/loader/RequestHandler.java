/*
 * Base for handlers that turn a request into a decoded bitmap, with shared helpers for two-pass
 * decoding. A caller builds options with createDecodeOptions and checks requestsBoundsOnly. If a
 * bounds pass is needed, it decodes once to read the source size, then calls
 * applySampleSizeFromBounds so that the second decode returns a downsampled bitmap. load returns
 * the bitmap wrapped in a Result.
 */
package com.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public abstract class RequestHandler {
  public abstract boolean canHandle(Request request);

  /**
   * Defaults for subclasses: no retries, no retry on a network change, and no reload support.
   */
  int getRetryCount() {
    return 0;
  }

  boolean shouldRetry(boolean airplaneMode, NetworkInfo info) {
    return false;
  }

  boolean supportsReload() {
    return false;
  }

  /**
   * Value returned by load; the public constructor records an EXIF orientation of 0.
   */
  public static final class Result {
    private final Bitmap bitmap;
    private final Picasso.LoadedFrom loadedFrom;
    private final int exifOrientation;

    public Result(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
      this(bitmap, loadedFrom, 0);
    }

    Result(Bitmap bitmap, Picasso.LoadedFrom loadedFrom, int exifOrientation) {
      this.bitmap = bitmap;
      this.loadedFrom = loadedFrom;
      this.exifOrientation = exifOrientation;
    }

    public Bitmap getBitmap() {
      return bitmap;
    }

    public Picasso.LoadedFrom getLoadedFrom() {
      return loadedFrom;
    }

    int getExifOrientation() {
      return exifOrientation;
    }
  }

  public abstract Result load(Request request) throws IOException;

  /**
   * Reads the source size that a bounds-only decode left in outWidth and outHeight.
   */
  static void applySampleSizeFromBounds(int targetWidth, int targetHeight, BitmapFactory.Options options, Request request) {
    applySampleSize(targetWidth, targetHeight, options.outWidth, options.outHeight, options, request);
  }

  // Downscales only when the source is larger than the target in some dimension.
  static void applySampleSize(int targetWidth, int targetHeight, int width, int height, BitmapFactory.Options options, Request request) {
    // Take a 4000x3000 source and a 1000x1000 target: the height ratio is 3 and the width ratio is
    // 4, so centerInside picks 4 and otherwise 3. A zero target dimension uses only the other
    // ratio, and a source that fits inside the target keeps 1.
    int sampleSize = 1;

    if (height > targetHeight || width > targetWidth) {
      if (targetHeight == 0) {
        sampleSize = (int) Math.floor((float) width / (float) targetWidth);
      } else if (targetWidth == 0) {
        sampleSize = (int) Math.floor((float) height / (float) targetHeight);
      } else {
        final int heightRatio = (int) Math.floor((float) height / (float) targetHeight);
        final int widthRatio = (int) Math.floor((float) width / (float) targetWidth);
        sampleSize = request.centerInside ? Math.max(heightRatio, widthRatio) : Math.min(heightRatio, widthRatio);
      }
    }

    // Clearing inJustDecodeBounds makes the next decode with these options return pixels instead
    // of only the size.
    options.inSampleSize = sampleSize;
    options.inJustDecodeBounds = false;
  }
  
  /**
   * Returns null when the request has neither a target size nor a preferred config, so the decode
   * uses platform defaults. With a size, the options ask for a bounds-only first pass.
   */
  static BitmapFactory.Options createDecodeOptions(Request request) {
    final boolean justBounds = request.hasSize();
    final boolean hasConfig = request.preferredConfig != null;
    BitmapFactory.Options options = null;
    if (justBounds || hasConfig) {
      options = new BitmapFactory.Options();
      options.inJustDecodeBounds = justBounds;
      if (hasConfig) {
        options.inPreferredConfig = request.preferredConfig;
      }
    }
    return options;
  }
  
  /**
   * Null-safe test for whether a bounds pass must come before the real decode.
   */
  static boolean requestsBoundsOnly(BitmapFactory.Options options) {
    return options != null && options.inJustDecodeBounds;
  }
}

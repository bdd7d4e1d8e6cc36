package com.image.loader;

import android.graphics.Bitmap;
import android.net.Uri;

/** One image to load: a resource id or a Uri, and how to size and decode it. */
public final class Request {
  public final Uri uri;
  /**
   * 0 means no resource id, and Utils then uses the uri instead.
   */
  public final int resourceId;
  public final int targetWidth;
  public final int targetHeight;
  public final boolean centerInside;
  public final Bitmap.Config preferredConfig;

  public Request(Uri uri, int resourceId, int targetWidth, int targetHeight, boolean centerInside,
      Bitmap.Config preferredConfig) {
    this.uri = uri;
    this.resourceId = resourceId;
    this.targetWidth = targetWidth;
    this.targetHeight = targetHeight;
    this.centerInside = centerInside;
    this.preferredConfig = preferredConfig;
  }

  /**
   * 0 means unset, so 0x0 counts as no size. A single non-zero side is enough.
   */
  public boolean hasSize() {
    return targetWidth != 0 || targetHeight != 0;
  }
}

/*
 * Loads bitmaps from app resources for requests that carry a nonzero resource id or an
 * android.resource URI. load resolves the Resources and id through Utils, decodes the image and
 * reports the source as DISK.
 */
package com.image.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

import static android.content.ContentResolver.SCHEME_ANDROID_RESOURCE;
import static com.squareup.picasso.Picasso.LoadedFrom.DISK;

class ResourceRequestHandler extends RequestHandler {
  private final Context context;

  ResourceRequestHandler(Context context) {
    this.context = context;
  }

  @Override public boolean canHandle(Request request) {
    // The id is checked first, so the URI is read only when no id is set.
    if (request.resourceId != 0) {
      return true;
    }
    return SCHEME_ANDROID_RESOURCE.equals(request.uri.getScheme());
  }

  @Override public Result load(Request request) throws FileNotFoundException {
    Resources resources = Utils.getResources(context, request);
    int id = Utils.getResourceId(resources, request);
    return new Result(decodeResource(resources, id, request), DISK);
  }

  private static Bitmap decodeResource(Resources resources, int id, Request request) {
    final BitmapFactory.Options options = createDecodeOptions(request);
    // With a target size, the first decode only fills the options with the source size. The sample
    // size is then set from that size before the second decode.
    if (requestsBoundsOnly(options)) {
      BitmapFactory.decodeResource(resources, id, options);
      applySampleSizeFromBounds(request.targetWidth, request.targetHeight, options, request);
    }
    return BitmapFactory.decodeResource(resources, id, options);
  }
}

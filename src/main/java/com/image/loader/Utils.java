/*
 * Finds which Resources and which resource id a Request points to, whether it holds a plain id or
 * an android.resource Uri. getResources picks the owning package, and its result is meant to be
 * passed to getResourceId so a type/name lookup runs in that package. Each failure comes out as
 * FileNotFoundException.
 */
package com.image.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.util.List;

final class Utils {
  private Utils() {
  }

  /** The app's own resources for an id; for an android.resource Uri, those of its package. */
  static Resources getResources(Context context, Request request) throws FileNotFoundException {
    // A nonzero id wins even when a Uri is also set.
    if (request.resourceId != 0 || request.uri == null) {
      return context.getResources();
    }
    String pkg = request.uri.getAuthority();
    if (pkg == null) {
      throw new FileNotFoundException("No package provided: " + request.uri);
    }
    try {
      return context.getPackageManager().getResourcesForApplication(pkg);
    } catch (PackageManager.NameNotFoundException e) {
      throw new FileNotFoundException("Unable to obtain resources for package: " + request.uri);
    }
  }

  /** The id itself, or the one an android.resource Uri names: {@code /<id>} or {@code /<type>/<name>}. */
  static int getResourceId(Resources resources, Request request) throws FileNotFoundException {
    // With id 0 and no Uri this returns 0.
    if (request.resourceId != 0 || request.uri == null) {
      return request.resourceId;
    }
    List<String> segments = request.uri.getPathSegments();
    // "/123" parses to 123; "/drawable/icon" becomes getIdentifier("icon", "drawable", pkg), where
    // 0 means not found. Other segment counts fall through to the throw.
    if (segments.size() == 1) {
      try {
        return Integer.parseInt(segments.get(0));
      } catch (NumberFormatException e) {
        throw new FileNotFoundException("Last path segment is not a resource ID: " + request.uri);
      }
    }
    if (segments.size() == 2) {
      int id = resources.getIdentifier(segments.get(1), segments.get(0), request.uri.getAuthority());
      if (id != 0) {
        return id;
      }
    }
    throw new FileNotFoundException("No resource found for: " + request.uri);
  }
}

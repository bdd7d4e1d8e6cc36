package com.image.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.renrora.bigfileappj06.R;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ic_tab_archive is 120x56: into 30x28 the width ratio is 4, the height ratio 2. */
@RunWith(RobolectricTestRunner.class)
public class ResourceRequestHandlerTest {
  private final ResourceRequestHandler handler = new ResourceRequestHandler(RuntimeEnvironment.getApplication());

  @Test
  public void loadsAResourceUriSampledToTheTargetFromDisk() throws Exception {
    Request request = new Request(
        Uri.parse("android.resource://com.renrora.bigfileappj06/drawable/ic_tab_archive"), 0, 30, 28, false, null);
    assertTrue(handler.canHandle(request));
    RequestHandler.Result result = handler.load(request);
    // Resources are reported as loaded from disk.
    assertEquals(Picasso.LoadedFrom.DISK, result.getLoadedFrom());
    // Not centerInside: the smaller ratio (2) keeps both sides at least the target.
    assertSize(60, 28, result.getBitmap());
  }

  @Test
  public void resourceIdsAndSampling() throws Exception {
    // Only resource URIs and ids are handled; an http URI is refused.
    assertFalse(handler.canHandle(new Request(Uri.parse("http://m.mediabox.example/a.png"), 0, 0, 0, false, null)));
    // centerInside takes the larger ratio (4) so both sides fit.
    assertSize(30, 14, handler.load(new Request(null, R.drawable.ic_tab_archive, 30, 28, true, null)).getBitmap());
    // No target size: the whole image.
    assertSize(120, 56, handler.load(new Request(null, R.drawable.ic_tab_archive, 0, 0, false, null)).getBitmap());
  }

  private static void assertSize(int width, int height, Bitmap bitmap) {
    // Compared as one "WxH" string, so a failure shows both sides.
    assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
  }
}

// Stand-in for the support library's NotificationCompat (com.android.support:support-compat), which
// no open registry serves. Only the builder and big-picture members FcmService calls, under the
// short names its (shrunk) code uses; each is handed on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

	public static class Builder {
		final Notification.Builder platform;

		public Builder(Context context, String channelId) {
			platform = new Notification.Builder(context, channelId);
		}

		/** setSmallIcon */
		public Builder a(int icon) { platform.setSmallIcon(icon); return this; }

		/** setWhen */
		public Builder a(long when) { platform.setWhen(when); return this; }

		/** setContentTitle */
		public Builder a(CharSequence title) { platform.setContentTitle(title); return this; }

		/** setContentText */
		public Builder b(CharSequence text) { platform.setContentText(text); return this; }

		/** setContentIntent */
		public Builder a(PendingIntent intent) { platform.setContentIntent(intent); return this; }

		/** setPriority (2 = PRIORITY_MAX) */
		@SuppressWarnings("deprecation")
		public Builder b(int priority) { platform.setPriority(priority); return this; }

		public Builder setLargeIcon(Bitmap icon) { platform.setLargeIcon(icon); return this; }

		public Builder setStyle(Style style) { platform.setStyle(style.platform); return this; }

		/** build */
		public Notification b() { return platform.build(); }
	}

	public abstract static class Style {
		Notification.Style platform;
	}

	public static class BigPictureStyle extends Style {
		private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

		public BigPictureStyle(Builder builder) {
			platform = style;
		}

		/** bigPicture */
		public BigPictureStyle a(Bitmap picture) { style.bigPicture(picture); return this; }

		/** setBigContentTitle */
		public BigPictureStyle a(CharSequence title) { style.setBigContentTitle(title); return this; }

		/** setSummaryText */
		public BigPictureStyle b(CharSequence text) { style.setSummaryText(text); return this; }
	}
}

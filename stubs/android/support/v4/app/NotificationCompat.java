// Stand-in for the support library's NotificationCompat (com.android.support:support-compat), which
// no open registry serves. Only the builder and big-picture members FcmService calls; each is handed
// on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
	@SuppressWarnings("deprecation")
	public static final int PRIORITY_MAX = Notification.PRIORITY_MAX;

	public static class Builder {
		final Notification.Builder platform;

		public Builder(Context context, String channelId) {
			platform = new Notification.Builder(context, channelId);
		}

		public Builder setSmallIcon(int icon) { platform.setSmallIcon(icon); return this; }

		public Builder setWhen(long when) { platform.setWhen(when); return this; }

		public Builder setContentTitle(CharSequence title) { platform.setContentTitle(title); return this; }

		public Builder setContentText(CharSequence text) { platform.setContentText(text); return this; }

		public Builder setContentIntent(PendingIntent intent) { platform.setContentIntent(intent); return this; }

		@SuppressWarnings("deprecation")
		public Builder setPriority(int priority) { platform.setPriority(priority); return this; }

		public Builder setLargeIcon(Bitmap icon) { platform.setLargeIcon(icon); return this; }

		public Builder setStyle(Style style) { platform.setStyle(style.platform); return this; }

		public Notification build() { return platform.build(); }
	}

	public abstract static class Style {
		Notification.Style platform;
	}

	public static class BigPictureStyle extends Style {
		private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

		/**
		 * The builder argument is ignored here. The support library's constructor attaches the
		 * style to that builder, but in this stub the style takes effect only through
		 * Builder.setStyle.
		 */
		public BigPictureStyle(Builder builder) {
			platform = style;
		}

		public BigPictureStyle bigPicture(Bitmap picture) { style.bigPicture(picture); return this; }

		public BigPictureStyle setBigContentTitle(CharSequence title) { style.setBigContentTitle(title); return this; }

		public BigPictureStyle setSummaryText(CharSequence text) { style.setSummaryText(text); return this; }
	}
}

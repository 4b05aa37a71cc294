/*
 * Stand-in for android.support.v4.app.NotificationCompat (Android support library): the builder and the
 * big-text style hand on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Forwards each setter straight to a platform Notification.Builder. setStyle applies the style at
 * once, so a null style throws and later bigText calls are lost, unlike the support library, which
 * keeps the style and applies it in build.
 */
public class NotificationCompat
{
	public abstract static class Style
	{
		abstract void apply(Notification.Builder builder);
	}

	public static class BigTextStyle extends Style
	{
		private CharSequence text;

		public BigTextStyle bigText(CharSequence text)
		{
			this.text = text;
			return this;
		}

		@Override
		void apply(Notification.Builder builder)
		{
			builder.setStyle(new Notification.BigTextStyle().bigText(text));
		}
	}

	@SuppressWarnings("deprecation")
	public static class Builder
	{
		private final Notification.Builder builder;

		public Builder(Context context, String channelId)
		{
			builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? new Notification.Builder(context, channelId) : new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon)
		{
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title)
		{
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text)
		{
			builder.setContentText(text);
			return this;
		}

		public Builder setStyle(Style style)
		{
			style.apply(builder);
			return this;
		}

		public Builder setVibrate(long[] pattern)
		{
			builder.setVibrate(pattern);
			return this;
		}

		public Builder setSound(Uri sound)
		{
			builder.setSound(sound);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent)
		{
			builder.setContentIntent(intent);
			return this;
		}

		public Notification build()
		{
			return builder.build();
		}
	}
}

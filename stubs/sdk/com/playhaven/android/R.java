/*
 * Stand-in for the PlayHaven SDK's resource ids (com.playhaven.android.R): the fields the game points at
 * its own resources. They are not final, since the game assigns them.
 */
package com.playhaven.android;

public final class R
{
	public static final class attr
	{
		public static int badgeTextColor;
		public static int cuDisplayOptions;
		public static int placementTag;
	}
	public static final class drawable
	{
		public static int playhaven;
		public static int playhaven_badge;
		public static int playhaven_overlay;
	}
	public static final class id
	{
		public static int animation;
		public static int auto;
		public static int com_playhaven_android_view_Exit;
		public static int com_playhaven_android_view_Exit_button;
		public static int com_playhaven_android_view_LoadingAnimation;
		public static int com_playhaven_android_view_Overlay;
		public static int none;
		public static int overlay;
		public static int playhaven_activity_view;
		public static int playhaven_dialog_view;
	}
	public static final class integer
	{
		public static int google_play_services_version;
	}
	public static final class layout
	{
		public static int playhaven_activity;
		public static int playhaven_dialog;
		public static int playhaven_exit;
		public static int playhaven_loadinganim;
		public static int playhaven_overlay;
	}
	public static final class string
	{
		public static int playhaven_public_api_server;
		public static int playhaven_request_content;
		public static int playhaven_request_event;
		public static int playhaven_request_iap_tracking;
		public static int playhaven_request_install;
		public static int playhaven_request_open_v3;
		public static int playhaven_request_open_v4;
		public static int playhaven_request_push;
		public static int playhaven_request_subcontent;
	}
	public static final class style
	{
		public static int com_playhaven_android_view_LoadingAnimation_indicator;
		public static int com_playhaven_android_view_LoadingAnimation_layout;
	}
}

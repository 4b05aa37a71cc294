/*
 * Engine stand-in: a Robolectric shadow of UE3JavaApp that takes the place of the native engine.
 * Each native callback is printed and recorded in Engine; a native that answers returns a plain
 * fixed value.
 */
package com.talbedor.realboxing.engine;

import com.talbedor.realboxing.UE3JavaApp;
import com.talbedor.realboxing.UE3JavaSkuCommon;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Replaces each native method of UE3JavaApp with a forwarder that passes the method's own name and
 * its arguments, in order, to Engine.call, and the shadow keeps no state of its own. The methods
 * that return a value ignore their arguments and use no result from Engine.call. The Chartboost
 * and PlayHaven queries always give true, JavaCallback_IsAdsUseSecondId gives false and
 * NativeCallback_GooglePlayGetGameVariant gives 0.
 */
@Implements(UE3JavaApp.class)
public class ShadowUE3JavaApp extends ShadowActivity {

	@Implementation
	protected static void AHRProcessRequestComplete(int arg0, boolean arg1) {
		Engine.call("AHRProcessRequestComplete", arg0, arg1);
	}

	@Implementation
	protected void NativeCallback_AnalogControllerStatusChanged(boolean arg0, int arg1, String arg2) {
		Engine.call("NativeCallback_AnalogControllerStatusChanged", arg0, arg1, arg2);
	}

	@Implementation
	protected void Applovin_didFailToLoadContent(int arg0) {
		Engine.call("Applovin_didFailToLoadContent", arg0);
	}

	@Implementation
	protected void Chartboost_didCacheInterstitial(String arg0) {
		Engine.call("Chartboost_didCacheInterstitial", arg0);
	}

	@Implementation
	protected void Chartboost_didCacheMoreApps() {
		Engine.call("Chartboost_didCacheMoreApps");
	}

	@Implementation
	protected void Chartboost_didClickInterstitial(String arg0) {
		Engine.call("Chartboost_didClickInterstitial", arg0);
	}

	@Implementation
	protected void Chartboost_didClickMoreApps() {
		Engine.call("Chartboost_didClickMoreApps");
	}

	@Implementation
	protected void Chartboost_didCloseInterstitial(String arg0) {
		Engine.call("Chartboost_didCloseInterstitial", arg0);
	}

	@Implementation
	protected void Chartboost_didCloseMoreApps() {
		Engine.call("Chartboost_didCloseMoreApps");
	}

	@Implementation
	protected void Chartboost_didDismissInterstitial(String arg0) {
		Engine.call("Chartboost_didDismissInterstitial", arg0);
	}

	@Implementation
	protected void Chartboost_didDismissMoreApps() {
		Engine.call("Chartboost_didDismissMoreApps");
	}

	@Implementation
	protected void Chartboost_didFailToLoadInterstitial(String arg0, int arg1) {
		Engine.call("Chartboost_didFailToLoadInterstitial", arg0, arg1);
	}

	@Implementation
	protected void Chartboost_didFailToLoadMoreApps(int arg0) {
		Engine.call("Chartboost_didFailToLoadMoreApps", arg0);
	}

	@Implementation
	protected void Chartboost_didFailToRecordClick(String arg0, int arg1) {
		Engine.call("Chartboost_didFailToRecordClick", arg0, arg1);
	}

	@Implementation
	protected void Chartboost_didShowInterstitial(String arg0) {
		Engine.call("Chartboost_didShowInterstitial", arg0);
	}

	@Implementation
	protected void Chartboost_didShowMoreApps() {
		Engine.call("Chartboost_didShowMoreApps");
	}

	@Implementation
	protected boolean Chartboost_shouldDisplayInterstitial(String arg0) {
		Engine.call("Chartboost_shouldDisplayInterstitial", arg0);
		return true;
	}

	@Implementation
	protected boolean Chartboost_shouldDisplayLoadingViewForMoreApps() {
		Engine.call("Chartboost_shouldDisplayLoadingViewForMoreApps");
		return true;
	}

	@Implementation
	protected boolean Chartboost_shouldDisplayMoreApps() {
		Engine.call("Chartboost_shouldDisplayMoreApps");
		return true;
	}

	@Implementation
	protected boolean Chartboost_shouldRequestInterstitial(String arg0) {
		Engine.call("Chartboost_shouldRequestInterstitial", arg0);
		return true;
	}

	@Implementation
	protected boolean Chartboost_shouldRequestInterstitialsInFirstSession() {
		Engine.call("Chartboost_shouldRequestInterstitialsInFirstSession");
		return true;
	}

	@Implementation
	protected boolean Chartboost_shouldRequestMoreApps() {
		Engine.call("Chartboost_shouldRequestMoreApps");
		return true;
	}

	@Implementation
	protected boolean JavaCallback_IsAdsUseSecondId() {
		Engine.call("JavaCallback_IsAdsUseSecondId");
		return false;
	}

	@Implementation
	protected void NativeCallback_ContentDownloadFinished(int arg0) {
		Engine.call("NativeCallback_ContentDownloadFinished", arg0);
	}

	@Implementation
	protected void FyberCallbackInterstitialFailed() {
		Engine.call("FyberCallbackInterstitialFailed");
	}

	@Implementation
	protected void FyberCallbackInterstitialStarted() {
		Engine.call("FyberCallbackInterstitialStarted");
	}

	@Implementation
	protected void FyberCallbackRewardedVideoStarted() {
		Engine.call("FyberCallbackRewardedVideoStarted");
	}

	@Implementation
	protected void FyberCallbackVideoFailedToRequest() {
		Engine.call("FyberCallbackVideoFailedToRequest");
	}

	@Implementation
	protected void FyberCallbackVideoFailedToShow() {
		Engine.call("FyberCallbackVideoFailedToShow");
	}

	@Implementation
	protected void OnGCMNotificationLaunched(int arg0, String arg1) {
		Engine.call("OnGCMNotificationLaunched", arg0, arg1);
	}

	@Implementation
	protected void OnGCMNotificationReceived(int arg0, String arg1) {
		Engine.call("OnGCMNotificationReceived", arg0, arg1);
	}

	@Implementation
	protected void Callback_IronSource_InterstitialAdClosed() {
		Engine.call("Callback_IronSource_InterstitialAdClosed");
	}

	@Implementation
	protected void Callback_IronSource_InterstitialAdOpened() {
		Engine.call("Callback_IronSource_InterstitialAdOpened");
	}

	@Implementation
	protected void Callback_IronSource_InterstitialAdShowFailed() {
		Engine.call("Callback_IronSource_InterstitialAdShowFailed");
	}

	@Implementation
	protected void Callback_IronSource_OfferwallAdClosed() {
		Engine.call("Callback_IronSource_OfferwallAdClosed");
	}

	@Implementation
	protected void Callback_IronSource_OfferwallAdOpened() {
		Engine.call("Callback_IronSource_OfferwallAdOpened");
	}

	@Implementation
	protected void Callback_IronSource_OfferwallAdRewarded(String arg0) {
		Engine.call("Callback_IronSource_OfferwallAdRewarded", arg0);
	}

	@Implementation
	protected void Callback_IronSource_OfferwallAdShowFailed() {
		Engine.call("Callback_IronSource_OfferwallAdShowFailed");
	}

	@Implementation
	protected void Callback_IronSource_RewardedVideoAdClosed() {
		Engine.call("Callback_IronSource_RewardedVideoAdClosed");
	}

	@Implementation
	protected void Callback_IronSource_RewardedVideoAdOpened() {
		Engine.call("Callback_IronSource_RewardedVideoAdOpened");
	}

	@Implementation
	protected void Callback_IronSource_RewardedVideoAdRewarded() {
		Engine.call("Callback_IronSource_RewardedVideoAdRewarded");
	}

	@Implementation
	protected void Callback_IronSource_RewardedVideoAdShowFailed() {
		Engine.call("Callback_IronSource_RewardedVideoAdShowFailed");
	}

	@Implementation
	protected boolean PlayHaven_AreAdsEnable() {
		Engine.call("PlayHaven_AreAdsEnable");
		return true;
	}

	@Implementation
	protected void PlayHaven_didFailToLoadContent(int arg0) {
		Engine.call("PlayHaven_didFailToLoadContent", arg0);
	}

	@Implementation
	protected void NativeCallback_OnTapJoyCallbackResult(String arg0) {
		Engine.call("NativeCallback_OnTapJoyCallbackResult", arg0);
	}

	@Implementation
	protected void NativeCallback_OnTapJoyCallbackResultFailed() {
		Engine.call("NativeCallback_OnTapJoyCallbackResultFailed");
	}

	@Implementation
	protected void NativeCallback_OnTapJoyCallbackViewAppeared() {
		Engine.call("NativeCallback_OnTapJoyCallbackViewAppeared");
	}

	@Implementation
	protected void NativeCallback_OnTapJoyCallbackViewClosed() {
		Engine.call("NativeCallback_OnTapJoyCallbackViewClosed");
	}

	@Implementation
	protected void NativeCallback_MicroTransactionsHandleInitResult(boolean arg0) {
		Engine.call("NativeCallback_MicroTransactionsHandleInitResult", arg0);
	}

	@Implementation
	protected void NativeCallback_MicroTransactionsHandlePurchaseResult(int arg0, String arg1, String arg2, String arg3, String arg4) {
		Engine.call("NativeCallback_MicroTransactionsHandlePurchaseResult", arg0, arg1, arg2, arg3, arg4);
	}

	@Implementation
	protected void NativeCallback_MicroTransactionsHandleQueryPurchasesResult(UE3JavaSkuCommon[] arg0) {
		Engine.call("NativeCallback_MicroTransactionsHandleQueryPurchasesResult", (Object) arg0);
	}

	@Implementation
	protected int NativeCallback_GooglePlayGetGameVariant() {
		Engine.call("NativeCallback_GooglePlayGetGameVariant");
		return 0;
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnAchievementUpdated(boolean arg0) {
		Engine.call("NativeCallback_GooglePlayOnAchievementUpdated", arg0);
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnConnectionMysteriouslyLost() {
		Engine.call("NativeCallback_GooglePlayOnConnectionMysteriouslyLost");
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnGameInviteAccepted() {
		Engine.call("NativeCallback_GooglePlayOnGameInviteAccepted");
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnLeaderboardScoresLoaded(Object[] arg0, Object[] arg1, boolean arg2) {
		Engine.call("NativeCallback_GooglePlayOnLeaderboardScoresLoaded", arg0, arg1, arg2);
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnLeaveRoom(boolean arg0) {
		Engine.call("NativeCallback_GooglePlayOnLeaveRoom", arg0);
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnLeftRoom(boolean arg0) {
		Engine.call("NativeCallback_GooglePlayOnLeftRoom", arg0);
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnOpponentLeftGame() {
		Engine.call("NativeCallback_GooglePlayOnOpponentLeftGame");
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnReadAchievementsComplete(boolean arg0) {
		Engine.call("NativeCallback_GooglePlayOnReadAchievementsComplete", arg0);
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnReadFriendsComplete(boolean arg0) {
		Engine.call("NativeCallback_GooglePlayOnReadFriendsComplete", arg0);
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnRealTimeMessageReceived(byte[] arg0) {
		Engine.call("NativeCallback_GooglePlayOnRealTimeMessageReceived", arg0);
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnReceivedGameInvite(String arg0) {
		Engine.call("NativeCallback_GooglePlayOnReceivedGameInvite", arg0);
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnRoomConnected(boolean arg0, boolean arg1) {
		Engine.call("NativeCallback_GooglePlayOnRoomConnected", arg0, arg1);
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnRoomCreated(boolean arg0) {
		Engine.call("NativeCallback_GooglePlayOnRoomCreated", arg0);
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnScoreSubmitted(boolean arg0) {
		Engine.call("NativeCallback_GooglePlayOnScoreSubmitted", arg0);
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnShowAllLeaderboardsUIComplete() {
		Engine.call("NativeCallback_GooglePlayOnShowAllLeaderboardsUIComplete");
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnShowInviteUIComplete(int arg0) {
		Engine.call("NativeCallback_GooglePlayOnShowInviteUIComplete", arg0);
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnSignInCancelled() {
		Engine.call("NativeCallback_GooglePlayOnSignInCancelled");
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnSignInFailed() {
		Engine.call("NativeCallback_GooglePlayOnSignInFailed");
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnSignInSucceeded() {
		Engine.call("NativeCallback_GooglePlayOnSignInSucceeded");
	}

	@Implementation
	protected void NativeCallback_GooglePlayOnSignOutComplete() {
		Engine.call("NativeCallback_GooglePlayOnSignOutComplete");
	}

	@Implementation
	protected void NativeCallback_GooglePlaySetAutomaticLoginEnabled(boolean arg0) {
		Engine.call("NativeCallback_GooglePlaySetAutomaticLoginEnabled", arg0);
	}

	@Implementation
	protected void NativeCallback_GooglePlayonAvatarDownloaded(boolean arg0, String arg1) {
		Engine.call("NativeCallback_GooglePlayonAvatarDownloaded", arg0, arg1);
	}

	@Implementation
	protected void OnTwitterDateTimeError() {
		Engine.call("OnTwitterDateTimeError");
	}

	@Implementation
	protected void OnTwitterMessageSendingCancelled() {
		Engine.call("OnTwitterMessageSendingCancelled");
	}

	@Implementation
	protected void OnTwitterMessageSendingFailed() {
		Engine.call("OnTwitterMessageSendingFailed");
	}

	@Implementation
	protected void OnTwitterMessageSendingSuccess() {
		Engine.call("OnTwitterMessageSendingSuccess");
	}

	@Implementation
	protected void NativeCallback_WSClose(int arg0, String arg1, boolean arg2) {
		Engine.call("NativeCallback_WSClose", arg0, arg1, arg2);
	}

	@Implementation
	protected void NativeCallback_WSConnected() {
		Engine.call("NativeCallback_WSConnected");
	}

	@Implementation
	protected void NativeCallback_WSFail(int arg0) {
		Engine.call("NativeCallback_WSFail", arg0);
	}

	@Implementation
	protected void NativeCallback_WSReceived(String arg0) {
		Engine.call("NativeCallback_WSReceived", arg0);
	}
}

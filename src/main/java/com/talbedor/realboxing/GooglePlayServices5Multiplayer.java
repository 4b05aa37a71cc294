/*
 * Connects the game's integration layer to the Play Games real-time multiplayer API. It builds
 * room configurations for three flows: accepting an invitation, creating a room from the player
 * picker, and auto-matching. It also receives every room, peer, invitation and message callback,
 * and forwards the outcomes to mIntegration. Methods share mCurrentRoomId (non-null while this
 * client counts itself in a room), mP2PConnected, the pending mInvitationId and one progress
 * dialog. A launched picker or inbox reports back through onActivityResult. onRoomCreated opens
 * the waiting room, and onRoomConnected records the room and picks a host. Every lost-peer path
 * ends in leaveRoom followed by onConnectionMysteriouslyLost.
 */
package com.talbedor.realboxing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements all four listener interfaces so that each RoomConfig builder can pass this one
 * instance as the room, status and message listener, and the invitation callback can also arrive
 * here.
 */
public class GooglePlayServices5Multiplayer implements RoomUpdateListener, RoomStatusUpdateListener, RealTimeMessageReceivedListener, OnInvitationReceivedListener
{
    // Sent to the opponent when the app is paused or stopped; padded with 16 zero bytes on each side.
    public static final byte[] CLIENT_ESCAPE_MESSAGE = new byte[]{
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0,
        'o', 'p', 'p', 'o', 'n', 'e', 'n', 't', 'r', 'b',
        'l', 'e', 'f', 't', 'r', 'b', 'r', 'b', 'g', 'a',
        'm', 'e', 'r', 'b', 'r', 'b', 's', 'o', 'r', 'y',
        'r', 'b', 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0
    };
    
    GooglePlayServices5 mGooglePlayServices5 = null;
    UE3JavaGooglePlayServicesIntegration mIntegration = null;
    
    /**
     * Set in onRoomCreated and onRoomConnected and cleared by leaveService and onLeftRoom.
     * Sending, leaving and every peer-loss handler test it for null before acting.
     */
    String mCurrentRoomId = null;
    /**
     * Set only by onP2PConnected and cleared by any disconnect or leave. While it is true, pausing
     * or stopping the app sends CLIENT_ESCAPE_MESSAGE.
     */
    boolean mP2PConnected = false;
    
    /**
     * Last flags seen by tryEnterService and tryLeaveService. Both methods compare against them to
     * act only on a change, and both overwrite them.
     */
    boolean mAppEnabled = false;
    boolean mNetEnabled = false;
    /**
     * Holds at most one pending invitation. A newer one from onInvitationReceived or the inbox
     * result overwrites the old, and accepting or declining clears it.
     */
    String mInvitationId;
    /**
     * Filled in onRoomConnected and reset to the empty string in onLeftRoom, so callers get ""
     * rather than null when no opponent is known.
     */
    String mOpponentId = "";
    String mOpponentAvatarUrl = "";
    
    /**
     * Holds at most one dialog: showProgressDialog only creates one while this is null, and
     * dismissDialog nulls it again.
     */
    ProgressDialog mProgressDialog = null;
    
    public GooglePlayServices5Multiplayer(GooglePlayServices5 googlePlayServices5, UE3JavaGooglePlayServicesIntegration integration)
    {
        // The services object is dereferenced on the next line to register this instance, so it
        // must be non-null.
        mGooglePlayServices5 = googlePlayServices5;
        mGooglePlayServices5.mMultiplayer = this;
        mIntegration = integration;
    }
    
    /**
     * Returns true only when a join was requested. Whether the join succeeds is reported later
     * through the RoomUpdateListener callbacks on this instance, not through the return value.
     */
    public boolean acceptPendingGameInvite()
    {
        Logger.LogOut("GPS @@@ Multi === acceptPendingGameInvite");
        
        boolean result = false;
        // Without a pending id or without sign-in, nothing is sent, and the id, if any, stays
        // pending for a later call.
        if (mInvitationId != null && mGooglePlayServices5.getSignInSubsystem().isSignedIn())
        {
            Logger.LogOut("GPS [Google Play] acceptPendingGameInvite [invitationId == " + mInvitationId + "] [gameVariant == " + mIntegration.getGameVariant() + "]");
            RoomConfig.Builder builder = RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this)
                .setInvitationIdToAccept(mInvitationId)
                .setVariant(mIntegration.getGameVariant())
            ;
            // The join is asynchronous, so onJoinedRoom and then onRoomConnected report its
            // outcome. mCurrentRoomId is not set here.
            Games.RealTimeMultiplayer.join(mGooglePlayServices5.getGoogleApiClient(), builder.build());
            result = true;
            // Clearing the id right away makes a second call return false instead of joining the
            // same invitation twice.
            mInvitationId = null;
        }
        else
        {
            Logger.LogOut("GPS [Google Play] acceptPendingGameInvite [invitationId == null]");
        }
        
        return result;
    }
    
    public boolean checkInvitationId()
    {
        return (mInvitationId != null);
    }
    
    public boolean declineRoomInvitation()
    {
        Logger.LogOut("GPS @@@ Multi === declineRoomInvitation");
        
        boolean result = false;
        // As in acceptPendingGameInvite, the id is cleared so the declined invitation is neither
        // pending nor joined later.
        if (mInvitationId != null && mGooglePlayServices5.getSignInSubsystem().isSignedIn())
        {
            Logger.LogOut("GPS [Google Play] declineRoomInvitation [invitationId == " + mInvitationId + "]");
            Games.RealTimeMultiplayer.declineInvitation(mGooglePlayServices5.getGoogleApiClient(), mInvitationId);
            result = true;
            mInvitationId = null;
        }
        else
        {
            Logger.LogOut("GPS [Google Play] declineRoomInvitation [invitationId == null]");
        }
        
        return result;
    }
    
    /**
     * Can be called whether or not a dialog is showing. Both onRoomCreated and the matchmaking
     * error path rely on this.
     */
    void dismissDialog()
    {
        Logger.LogOut("GPS [Google Play] DismissProgressDialog.");
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
    
    /**
     * Only logs; tryEnterService calls it when both availability flags have just become true.
     */
    public void enterService()
    {
        Logger.LogOut("GPS @@@@@@ Multi === enterService");
        Logger.LogOut("GPS @@@@@@ mExpectingActivityResult ??????");
    }
    
    public String getCurrentOpponentId()
    {
        return mOpponentId;
    }
    
    public String getInvitationId()
    {
        return mInvitationId;
    }
    
    /**
     * True only if an active network exists, is available and is connected. With no active
     * network, getActiveNetworkInfo yields null and the result is false.
     */
    public boolean isConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isAvailable() && info.isConnected());
    }
    
    /**
     * True while a room id is held, which is also the condition sendUnreliableRealTimeData checks
     * before sending.
     */
    public boolean isNetResourceValid()
    {
        return (mCurrentRoomId != null);
    }
    
    /**
     * Signs the player out instead of only leaving the room. leaveService(true) uses it so that
     * every multiplayer session ends with the sign-in.
     */
    public void killConnections()
    {
        Logger.LogOut("GPS @@@ Multi === killConnections");
        
        mGooglePlayServices5.getSignInSubsystem().signOut();
    }
    
    /**
     * Leaves the room with wentAway false: the server is asked to leave, but the player stays
     * signed in.
     */
    public boolean leaveRoom()
    {
        Logger.LogOut("GPS @@@ Multi === leaveRoom");
        
        return leaveService( false );
    }
    
    /**
     * With wentAway true, local room state is dropped without contacting the server, and the
     * player is signed out. With false, a leave request is sent when possible. Only the second
     * path returns true, and only when no exception occurred.
     */
    public boolean leaveService
    ( 
        boolean wentAway
    )
    {
        Logger.LogOut("GPS @@@ Multi === leaveService");
        
        boolean result = false;
    
        if (wentAway)
        {
            Logger.LogOut("[Google Play] leaveService( true ) [currentRoomId == " + mCurrentRoomId + "]");
            
            // The flag is captured before clearing so the integration can tell whether a room was
            // actually abandoned. For example, with mCurrentRoomId "r1" it receives true; with
            // null it receives false. This method still returns false either way.
            boolean wasInRoom = (mCurrentRoomId != null);
            mCurrentRoomId = null;
            mP2PConnected = false;
            mIntegration.onLeaveRoom(wasInRoom);
        
            // Signing out happens after the integration is notified, so its onLeaveRoom handler
            // runs while the session is still signed in.
            killConnections();
            dismissDialog();
        }
        else 
        if (mCurrentRoomId != null)
        {
            Logger.LogOut("[Google Play] leaveService( false ) [currentRoomId == " + mCurrentRoomId + "]");
            try
            {
                // The leave request is skipped when the player is signed out, the activity is gone
                // or the network is down. Local state is still cleared below, so the client never
                // keeps a room it cannot reach.
                if (mGooglePlayServices5.getSignInSubsystem().isSignedIn() && mGooglePlayServices5.getActivity() != null && isConnected(mGooglePlayServices5.getActivity()))
                {
                    Games.RealTimeMultiplayer.leave(mGooglePlayServices5.getGoogleApiClient(), this, mCurrentRoomId);
                }
                
                // The id is cleared before the asynchronous onLeftRoom arrives. Later peer
                // callbacks for the same room therefore see null and do not trigger a second
                // leave.
                mCurrentRoomId = null;
                mP2PConnected = false;
                mIntegration.onLeaveRoom(true);
                
                result = true;
            }
            catch (Exception e)
            {   
                // The cleanup matches the success path, so an exception from the leave call never
                // leaves a stale room id. The result stays false.
                mCurrentRoomId = null;
                mP2PConnected = false;
                mIntegration.onLeaveRoom(true);
            }
        }
        else
        {
            Logger.LogOut("[Google Play] leaveService( false ) [currentRoomId == null]");
            // Tells the integration that no room was left, so it can finish its own leave flow
            // even when there was nothing to leave.
            mIntegration.onLeaveRoom(false);
        }
    
        return result;
    }
    
    /**
     * Called with the result of an activity launched by this class. The request code selects the
     * flow and the response code selects the outcome. Unknown request or response codes are
     * ignored.
     */
    public void onActivityResult
    ( 
        int requestCode, 
        int responseCode, 
        Intent intent 
    )
    {
        Logger.LogOut("GPS Multiplayer.onActivityResult req:" + Integer.toString(requestCode) + " res:" + Integer.toString(responseCode));
        
        switch (requestCode)
        {
            // Request codes here must match the ones passed to startActivityForResult:
            // RC_INVITATION_INBOX in showInvitationBoxUI, RC_WAITING_ROOM in onRoomCreated and
            // RC_SELECT_PLAYERS in showInviteUI.
            case GooglePlayServices5.RC_INVITATION_INBOX:
                Logger.LogOut("GPS @@@@@@@@ RC_INVITATION_INBOX");
                
                switch (responseCode)
                {
                    case Activity.RESULT_OK:
                        {
                            // get the invitation from the intent
                            Bundle extras = intent.getExtras();
                            Invitation invitation = extras.getParcelable("invitation");
                            // Stores the chosen invitation and notifies the integration, but no
                            // room is joined yet. Joining happens only when
                            // acceptPendingGameInvite is called later with this id.
                            mInvitationId = invitation.getInvitationId();
                            
                            mIntegration.onInvitationAccepted();
                        }
                        break;
                        
                    default:
                        break;
                }
                
                break;
                
            case GooglePlayServices5.RC_WAITING_ROOM:
                Logger.LogOut("GPS @@@@@@@@@ RC_WAITING_ROOM");
                
                switch (responseCode)
                {
                    // Nothing to do on success, because the room becoming playable is reported
                    // separately through onRoomConnected.
                    case Activity.RESULT_OK:
                        break;
                        
                    case Activity.RESULT_CANCELED:
                    case GamesActivityResultCodes.RESULT_LEFT_ROOM:
                        Logger.LogOut("GPS @@@@@@@@@@ RC_WAITING_ROOM - leave");
                        // A cancelled or abandoned waiting room leaves the room that onRoomCreated
                        // recorded. This asks the server to leave and clears mCurrentRoomId.
                        leaveRoom();
                        break;
                        
                    default:
                        break;
                }
                
                break;
                
            case GooglePlayServices5.RC_SELECT_PLAYERS:
                Logger.LogOut("GPS @@@@@@@@ RC_SELECT_PLAYERS");
                
                switch (responseCode)
                {
                    case Activity.RESULT_OK:
                        {
                            // Status codes sent to the integration: 0 means players were picked, 1
                            // means the picker was cancelled, and 2 means any other response.
                            mIntegration.onShowInviteUIComplete(0);
                            
                            // get the invitation list from the intent
                            ArrayList <String> invitees = intent.getStringArrayListExtra("players");
                            
                            for (int i = 0; i < invitees.size(); i++)
                            {
                                Logger.LogOut("[Google Play] responseCode == RC_SELECT_PLAYERS, player: " + invitees.get(i) + " gameVariant: " + mIntegration.getGameVariant());
                            }
                            
                            // A missing extra defaults to 0, which means no auto-match slots. For
                            // example, min 1 and max 1 adds criteria for one random opponent with
                            // a zero exclusive mask, while min 0 builds a room from the invitees
                            // alone.
                            int minAutoMatchPlayers = intent.getIntExtra("min_automatch_players", 0);
                            int maxAutoMatchPlayers = intent.getIntExtra("max_automatch_players", 0);
                            
                            Bundle autoMatchCriteria = null;
                            
                            if (minAutoMatchPlayers > 0)
                            {
                                Logger.LogOut("[Google Play] minAutoMatchPlayers: " + minAutoMatchPlayers + " maxAutoMatchPlayers: " + maxAutoMatchPlayers);
                                autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0L);
                            }
                            else
                            {
                                Logger.LogOut("[Google Play] autoMatchCriteria == null");
                            }
                            
                            RoomConfig.Builder builder = RoomConfig.builder(this)
                                .setMessageReceivedListener(this)
                                .setRoomStatusUpdateListener(this)
                                .setVariant(mIntegration.getGameVariant())
                            ;
                            builder.addPlayersToInvite(invitees);
                            if (autoMatchCriteria != null)
                            {
                                builder.setAutoMatchCriteria(autoMatchCriteria);
                            }
                            
                            RoomConfig roomConfig = builder.build();
                            // If the player has signed out meanwhile, no room is created and no
                            // dialog appears, even though onShowInviteUIComplete(0) was already
                            // reported.
                            if (mGooglePlayServices5.getSignInSubsystem().isSignedIn())
                            {
                                Games.RealTimeMultiplayer.create(mGooglePlayServices5.getGoogleApiClient(), roomConfig);
                                
                                // This dialog is closed by dismissDialog in onRoomCreated once the
                                // creation result arrives.
                                showProgressDialog();
                            }
                        }
                        break;
                        
                    case Activity.RESULT_CANCELED:
                        mIntegration.onShowInviteUIComplete(1);
                        break;
                        
                    default:
                        mIntegration.onShowInviteUIComplete(2);
                        break;
                }
                
                break;
            
            default:
                break;
        }
    }
    
    /**
     * The message is sent only while a peer link is up. It is sent unreliably, so the opponent may
     * never receive it. If the send fails, sendUnreliableRealTimeData leaves the room.
     */
    public void onApplicationPause()
    {
        if (mP2PConnected == true)
        {
            sendUnreliableRealTimeData(CLIENT_ESCAPE_MESSAGE);
        }
    }
    
    /**
     * Same as onApplicationPause: a connected opponent is told this client is leaving the game.
     */
    public void onApplicationStop()
    {
        if (mP2PConnected == true)
        {
            sendUnreliableRealTimeData(CLIENT_ESCAPE_MESSAGE);
        }
    }
    
    @Override
    public void onConnectedToRoom(Room room)
    {
        Logger.LogOut("GPS @@@ Multi === onConnectedToRoom");
        Logger.LogOut("GPS [Google Play] onConnectedToRoom");
    }
    
    @Override
    public void onDisconnectedFromRoom(Room room)
    {
        Logger.LogOut("GPS @@@ Multi === onDisconnectedFromRoom");
        Logger.LogOut("GPS [Google Play] onDisconnectedFromRoom");
    }
    
    @Override
    public void onInvitationReceived(Invitation invitation)
    {
        Logger.LogOut("GPS @@@ Multi === onInvitationReceived");
        Logger.LogOut("GPS [Google Play] onInvitationReceived");
        
        // Any earlier pending invitation is replaced. Only the latest one can be accepted or
        // declined.
        mInvitationId = invitation.getInvitationId();
        // The integration receives the inviter's display name only. The id stays here for
        // acceptPendingGameInvite or declineRoomInvitation.
        mIntegration.onInvitationReceived(invitation.getInviter().getDisplayName());
    }
    
    @Override
    public void onInvitationRemoved(String invitationId)
    {
        Logger.LogOut("GPS @@@ Multi === onInvitationRemoved");
        Logger.LogOut("GPS [Google Play] onInvitationRemoved");
    }
    
    @Override
    public void onJoinedRoom
    ( 
        int statusCode, 
        Room room
    )
    {
        Logger.LogOut("GPS @@@ Multi === onJoinedRoom");
        Logger.LogOut("GPS [Google Play] onJoinedRoom [statusCode == " + Integer.toString(statusCode) + "]");
    }
    
    @Override
    public void onLeftRoom
    (
        int statusCode, 
        String roomId
    )
    {
        Logger.LogOut("GPS @@@ Multi === onLeftRoom");
        
        Logger.LogOut("GPS [Google Play] onLeftRoom [statusCode == " + Integer.toString(statusCode) + "]");
        // All room state is reset here, including the opponent fields, whether or not leaveService
        // already cleared the id.
        mCurrentRoomId = null;
        mP2PConnected = false;
        mOpponentId = "";
        mOpponentAvatarUrl = "";
        
        // A status code of 0 is the services' success code. Any other value is reported to the
        // integration as a failed leave, although the local state is cleared in both cases.
        if (statusCode != 0)
        {
            Logger.LogOut("GPS [Google Play] onLeftRoom games services error! [statusCode == " + Integer.toString(statusCode) + "]");
            mIntegration.onLeftRoom(false);
        }
        else
        {
            mIntegration.onLeftRoom(true);
        }
    }
    
    @Override
    public void onP2PConnected(String participantId)
    {
        Logger.LogOut("GPS @@@ Multi === onP2PConnected");
        Logger.LogOut("GPS [Google Play] onP2PConnected");
        // The flag is set for any participant and is not tracked per peer. One connected peer is
        // enough to enable the escape message.
        mP2PConnected = true;
    }
    
    @Override
    public void onP2PDisconnected(String participantId)
    {
        Logger.LogOut("GPS @@@ Multi === onP2PDisconnected");
            
        Logger.LogOut("GPS [Google Play] onP2PDisconnected");
        mP2PConnected = false;
        // The room-id guard makes this run once per loss. leaveRoom clears the id, so when
        // onPeerLeft or onPeersDisconnected arrives for the same loss, it finds null and does
        // nothing.
        if (mCurrentRoomId != null)
        {
            // leaveRoom first calls the integration's onLeaveRoom(true). The lost-connection
            // notice follows, so the integration sees both, in that order.
            leaveRoom();
            
            mIntegration.onConnectionMysteriouslyLost();
        }
    }
    
    @Override
    public void onPeerDeclined
    (
        Room room, 
        List <String> participantIds
    )
    {
        Logger.LogOut("GPS @@@ Multi === onPeerDeclined");
        Logger.LogOut("GPS [Google Play] onPeerDeclined");
    }
    
    @Override
    public void onPeerInvitedToRoom
    (
        Room room, 
        List <String> participantIds
    )
    {
        Logger.LogOut("GPS @@@ Multi === onPeerInvitedToRoom");
        Logger.LogOut("GPS [Google Play] onPeerInvitedToRoom");
    }
    
    @Override
    public void onPeerJoined
    (
        Room room, 
        List <String> participantIds
    )
    {
        Logger.LogOut("GPS @@@ Multi === onPeerJoined");
        Logger.LogOut("GPS [Google Play] onPeerJoined");
    }
    
    @Override
    public void onPeerLeft
    (
        Room room, 
        List <String> peersWhoLeft
    )
    {
        Logger.LogOut("GPS @@@ Multi === onPeerLeft");
        Logger.LogOut("GPS [Google Play] onPeerLeft");
        
        // A departing peer ends the match for this client, with the same single-shot guard and
        // notification order as onP2PDisconnected.
        if (mCurrentRoomId != null)
        {
            leaveRoom();
        
            mIntegration.onConnectionMysteriouslyLost();
        }
    }
    
    @Override
    public void onPeersConnected
    (
        Room room, 
        List <String> peers
    )
    {
        Logger.LogOut("GPS @@@ Multi === onPeersConnected");
        Logger.LogOut("GPS [Google Play] onPeersConnected: " + peers.size());
    }
    
    @Override
    public void onPeersDisconnected
    (
        Room room, 
        List <String> participantIds
    )
    {
        Logger.LogOut("GPS @@@ Multi === onPeersDisconnected");
        Logger.LogOut("GPS [Google Play] onPeersDisconnected");
        
        // Same handling as onPeerLeft: leave once and report the lost connection.
        if (mCurrentRoomId != null)
        {
            leaveRoom();
        
            mIntegration.onConnectionMysteriouslyLost();
        }
    }
    
    @Override
    public void onRealTimeMessageReceived
    (
        RealTimeMessage rtm
    )
    {
        byte[] bytes = rtm.getMessageData();
        // The comparison covers the whole array. Any message that differs in length or in a single
        // byte goes to the integration as game data, so game messages must never be byte-identical
        // to CLIENT_ESCAPE_MESSAGE.
        if (Arrays.equals(CLIENT_ESCAPE_MESSAGE, bytes) == true)
        {
            Logger.LogOut("GPS @@@ Multi === OpponentLeftGame");
            Logger.LogOut("[Google Play] OpponentLeftGame");
            mIntegration.onOpponentLeftGame();
        }
        else
        {
            mIntegration.onRealTimeMessageReceived(bytes);
        }
    }
            
    @Override
    public void onRoomAutoMatching(Room room)
    {
        Logger.LogOut("GPS @@@ Multi === onRoomAutomatching");
        Logger.LogOut("GPS [Google Play] onRoomAutoMatching");
    }
    
    @Override
    public void onRoomConnected
    (
        int statusCode, 
        Room room
    )
    {
        Logger.LogOut("GPS @@@ Multi === onRoomConnected");
        Logger.LogOut("GPS [Google Play] onRoomConnected [statusCode == " + Integer.toString(statusCode) + "]");
        
        // The id is recorded even when statusCode reports an error, so isNetResourceValid turns
        // true and a later leave still targets this room.
        mCurrentRoomId = room.getRoomId();
        
        List <String> participantIds = room.getParticipantIds();
        // The room's id list is sorted in place. Each device sorts the same ids the same way, so
        // only the participant whose id sorts first becomes host. For example, ids "p_2" and "p_1"
        // sort to "p_1", "p_2", and the device owning "p_1" gets true.
        Collections.sort(participantIds);
        for (int i = 0; i < participantIds.size(); i++)
        {
            Logger.LogOut("GPS  ==> [Google Play] participantId: " + participantIds.get(i));
        }
            
        // the participant with the lowest sorted id acts as host
        boolean youAreHost = false;
        // Without a current player, youAreHost stays false and mOpponentId keeps its previous
        // value.
        if (mGooglePlayServices5.getPlayersSubsystem().getCurrentPlayer() != null)
        {
            Logger.LogOut("GPS  ==> [Google Play] getCurrentPlayerId(): " + mGooglePlayServices5.getPlayersSubsystem().getCurrentPlayer().getId());
            youAreHost = participantIds.get(0).equals(room.getParticipantId(mGooglePlayServices5.getPlayersSubsystem().getCurrentPlayer().getId()));

            // The opponent is the participant that is not this player, as dmTest walks them.
            for (Participant p : room.getParticipants())
            {
                // Each participant other than this player overwrites mOpponentId, so the last one
                // iterated wins. In a two-player room, that is the single other player.
                if (p.getParticipantId().equals(room.getParticipantId(mGooglePlayServices5.getPlayersSubsystem().getCurrentPlayer().getId())) == false)
                {
                    mOpponentId = p.getParticipantId();
                }
            }
        }
        else
        {
            Logger.LogOut("GPS  ==> [Google Play] getCurrentPlayerId(): Current player is null!");
        }
        
        // Host status is computed and reported whether or not the connection succeeded. Only the
        // first flag tells the integration about the error.
        if (statusCode != 0)
        {
            Logger.LogOut("GPS [Google Play] onRoomConnected games services error! [statusCode == " + Integer.toString(statusCode) + "]");
            mIntegration.onRoomConnected(false, youAreHost);
        }
        else
        {
            mIntegration.onRoomConnected(true, youAreHost);
        }
    }
    
    /**
     * Only logs. It lists each participant's icon URI, skipping this player's own entry, and
     * changes no state.
     */
    private void dmTest(Room room, String targetParticipantId)
    {
        Logger.LogOut("GPS @@@ Multi === dmTest");
        Logger.LogOut("GPS  ==> [Google Play] dmTest:target " + targetParticipantId);
        
        for(Participant p : room.getParticipants())
        {
            Logger.LogOut("GPS  ==> [Google Play]   p:getParticipantId()= " + p.getParticipantId());
            
            String myParticipantId = "";
            // With no current player, the id stays empty, no participant matches it, and every
            // participant's icon is logged.
            if (mGooglePlayServices5.getPlayersSubsystem().getCurrentPlayer() != null)
            {
                myParticipantId = room.getParticipantId(mGooglePlayServices5.getPlayersSubsystem().getCurrentPlayer().getId());
            }
            
            if (p.getParticipantId().equals(myParticipantId) == false)
            {
                try 
                {
                    Uri uri = p.getIconImageUri();
                    if ( uri != null)
                    {
                        Logger.LogOut("GPS  ==> [Google  Play]  IN _uri1 ");
                        Logger.LogOut("GPS  ==> [Google  Play]  IN _uri2 " + uri.toString());
                    }
                    else
                    {
                        Logger.LogOut("GPS  ==> [Google  Play]  IN _uri = NULL");
                    }
                 }
                 catch(Exception e) 
                 {
                     Logger.LogOut("GPS URI Syntax Error: " + e.getMessage()); 
                 }
            }
        }
    }
    
    @Override
    public void onRoomConnecting(Room room)
    {
        Logger.LogOut("GPS @@@ Multi === onRoomConnecting");
        Logger.LogOut("GPS [Google Play] onRoomConnecting");
    }
    
    @Override
    public void onRoomCreated
    (
        int statusCode, 
        Room room
    )
    {
        Logger.LogOut("GPS @@@ Multi === onRoomCreated");
        Logger.LogOut("GPS [Google Play] onRoomCreated [statusCode == " + Integer.toString(statusCode) + "]");
        // The dialog from showMatchmakingUI or the player picker is closed before the status is
        // checked, so it goes away on failure too.
        dismissDialog();
        
        // On failure mCurrentRoomId is left untouched, so no waiting room is shown and no leave
        // can target the failed room.
        if (statusCode != 0)
        {
            Logger.LogOut("GPS [Google Play] onRoomCreated games services error! [statusCode == " + Integer.toString(statusCode) + "]");
            mIntegration.onRoomCreated(false);
        }
        else
        {
            // The integration is told about the room before the waiting room opens. The screen-on
            // flag is not cleared by any of the leave paths.
            mIntegration.onRoomCreated(true);
            // prevent screen from sleeping during handshake 
            mGooglePlayServices5.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            
            // Recording the id here lets a cancelled waiting room be left through leaveRoom before
            // onRoomConnected ever fires.
            mCurrentRoomId = room.getRoomId(); 
            
            // get waiting room intent
            Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(mGooglePlayServices5.getGoogleApiClient(), room, Integer.MAX_VALUE);
            // With Integer.MAX_VALUE as the minimum number of participants to start, the waiting
            // room doesn't offer to start early. Its result comes back as RC_WAITING_ROOM.
            mGooglePlayServices5.getActivity().startActivityForResult(i, GooglePlayServices5.RC_WAITING_ROOM); 
        }
    }
    
    /**
     * Returns whether a room id is still held after the attempt, not whether the data was
     * delivered. For example, when the player is signed out but a room is held, nothing is sent
     * and the result is true.
     */
    public boolean sendUnreliableRealTimeData
    (
        byte[] bytes
    )
    {
        // sends the data to the other participants in the current room
        // if there is no current room, don't do anything
        if (mCurrentRoomId != null && mGooglePlayServices5.getSignInSubsystem().isSignedIn())
        {
            // send the information, but send it unreliably
            int code = Games.RealTimeMultiplayer.sendUnreliableMessageToOthers(mGooglePlayServices5.getGoogleApiClient(), bytes, mCurrentRoomId);
            // A non-zero status is treated as a lost connection. leaveRoom clears mCurrentRoomId,
            // so the return below becomes false; for example, a failed send from "r1" returns
            // false.
            if (code != 0)
            {
                Logger.LogOut("GPS @@@ Multi === Connection mysteriously lost");
                Logger.LogOut("GPS [Google Play] Connection mysteriously lost...");
                leaveRoom();
                // The integration hears onLeaveRoom(true) from leaveRoom first and then this
                // notice, the same order as in the peer-loss callbacks.
                mIntegration.onConnectionMysteriouslyLost();
            }
            else
            {
                Logger.LogOut("GPS [Google Play] Sending data");
            }
        }
        else
        {
            Logger.LogOut("GPS [Google Play] Not send data mCurrentRoomId: " + mCurrentRoomId);
        }
        return (mCurrentRoomId != null);
    }
    
    /**
     * Returns true when the inbox was launched. The chosen invitation arrives later in
     * onActivityResult under RC_INVITATION_INBOX and is stored, not joined.
     */
    public boolean showInvitationBoxUI()
    {
        Logger.LogOut("GPS @@@ Multi === showInvitationBoxUI");
        
        boolean result = false;
        if (mGooglePlayServices5.getSignInSubsystem().isSignedIn())
        {
            // start the intent to display the invitation inbox UI
            mGooglePlayServices5.getActivity().startActivityForResult(Games.Invitations.getInvitationInboxIntent(mGooglePlayServices5.getGoogleApiClient()), GooglePlayServices5.RC_INVITATION_INBOX);
            result = true;
        }
        return result;
    }
    
    /**
     * The bounds go straight to the picker. If the player is not signed in, nothing is launched
     * and no onShowInviteUIComplete callback will follow.
     */
    public void showInviteUI(int minPlayers, int maxPlayers)
    {
        if (mGooglePlayServices5.getSignInSubsystem().isSignedIn())
        {
            mGooglePlayServices5.getActivity().startActivityForResult(Games.RealTimeMultiplayer.getSelectOpponentsIntent(mGooglePlayServices5.getGoogleApiClient(), minPlayers, maxPlayers), GooglePlayServices5.RC_SELECT_PLAYERS);
        }
    }
    
    /**
     * Creates an auto-match room directly, with no invitees. Unlike the picker flow, the variant
     * comes from the gameVariant argument, and exclusiveBitMask is passed unchanged into the
     * criteria.
     */
    public void showMatchmakingUI(int minPlayers, int maxPlayers, int gameVariant, long exclusiveBitMask)
    {
        Logger.LogOut("GPS @@@ Multi === showMatchmakingUI");
        Logger.LogOut("GPS [Google Play] showMatchmakingUI");
        
        if (mGooglePlayServices5.getSignInSubsystem().isSignedIn())
        {
            // The dialog is shown before the create call, so onRoomCreated or the catch block
            // below must close it.
            showProgressDialog();
            
            Logger.LogOut("GPS @@@@ Multiplayer matchmaking exclusiveBitMask " + exclusiveBitMask);
            Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minPlayers, maxPlayers, exclusiveBitMask);
            
            RoomConfig.Builder builder = RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this)
                .setVariant(gameVariant)
            ;
            builder.setAutoMatchCriteria(autoMatchCriteria);
            
            RoomConfig roomConfig = builder.build();
            try
            {
                Logger.LogOut("GPS showMatchmakingUI ");        
                // The creation result is reported asynchronously to onRoomCreated on this
                // instance.
                Games.RealTimeMultiplayer.create(mGooglePlayServices5.getGoogleApiClient(), roomConfig);
            }
            catch (Exception e)
            {
                Logger.LogOut("GPS  CRASH showMatchmakingUI ");
                // A failed create both closes the dialog and signs the player out, which ends the
                // multiplayer session instead of leaving it half-started.
                dismissDialog();
                mGooglePlayServices5.getSignInSubsystem().signOut();
            }
        }
    }
    
    /**
     * Does nothing without an activity or while a dialog is already shown, so repeated calls never
     * stack dialogs.
     */
    void showProgressDialog()
    {
        if (mGooglePlayServices5.getActivity() != null && mProgressDialog == null) 
        {
            try
            {
                // The dialog is indeterminate and not cancelable, so the player cannot dismiss it.
                // It stays until dismissDialog runs.
                mProgressDialog = ProgressDialog.show( mGooglePlayServices5.getActivity(), "", "Please Wait", true, false);
            }
            catch (Exception e)
            {
                // If showing fails, the field stays null, so a later call can try again and
                // dismissDialog has nothing to close.
                Logger.LogOut("GPS [Google Play] ShowProgressDialog." + e.toString());
            }
        }
    }
    
    /**
     * Starts the session by signing in. The room flows above check isSignedIn and do nothing until
     * this has succeeded.
     */
    void startConnections()
    {
        Logger.LogOut("GPS @@@@@@@@@@@@@@ startConnections");
        mGooglePlayServices5.getSignInSubsystem().signIn();
    }
    
    /**
     * Acts only when either flag differs from the stored pair. enterService runs only if both new
     * flags are true. For example, going from (false, true) to (true, true) calls it, while
     * repeating (true, true) does nothing.
     */
    public void tryEnterService
    ( 
        boolean appEnabled, 
        boolean netEnabled
    )
    {
        Logger.LogOut("GPS @@@ Multi === tryEnterService");
        Logger.LogOut("GPS [Google Play] tryEnterService | App == (" + mAppEnabled + "=>" + appEnabled + ") | Net == (" + mNetEnabled + "=>" + netEnabled + ") |");
    
        if (appEnabled != mAppEnabled || netEnabled != mNetEnabled)
        {
            if (appEnabled == true && netEnabled == true)
            {
                enterService();
            }
            
            mAppEnabled = appEnabled;
            mNetEnabled = netEnabled;
        }
    }
    
    /**
     * Compares the new flags with the stored pair like tryEnterService, but tests the old pair.
     * For example, with stored (true, true), a call with (true, false) runs leaveService(true) and
     * signs out, while a call from stored (false, true) only updates the flags.
     */
    public void tryLeaveService
    (
        boolean appEnabled, 
        boolean netEnabled
    )
    {
        Logger.LogOut("GPS @@@ Multi === tryLeaveService");
        Logger.LogOut("GPS [Google Play] tryLeaveService | App == (" + mAppEnabled + "=>" + appEnabled + ") | Net == (" + mNetEnabled + "=>" + netEnabled + ") |");
    
        if (appEnabled != mAppEnabled || netEnabled != mNetEnabled)
        {
            if (mAppEnabled == true && mNetEnabled == true)
            {
                leaveService( true );
            }
            
            // Both methods write the same fields, so they share one record of the last state, and
            // a change is acted on at most once across the two.
            mAppEnabled = appEnabled;
            mNetEnabled = netEnabled;
        }
    }
}

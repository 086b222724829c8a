/*
 * Fetches the invitation groups of a location from the server and turns server replies into
 * invitations or specific exceptions. fetchGroupList blocks the calling thread: it enqueues a
 * request whose response handler and error listener both receive a one-slot result array, waits on
 * that array until the slot holds a Pair of status code and payload, then passes the Pair to
 * parseGroupList. The static check and parse methods read the same Pair shape. A status of 200
 * yields a parsed result or no error, known codes raise the nested exceptions, and any other code
 * raises UnknownErrorException.
 */
package com.sylemex.sentiolibrary.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;

import com.sylemex.zalnovel.R;

import database.MainApplication;

import com.android.volley.NetworkResponse;

import app.callback.ManagerResponseHandler;
import app.requests.InvitationGroupListErrorListener;
import app.requests.InvitationGroupGetRequest;

import app.data.UserInvitation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InvitationGroupManager {
    /**
     * Monitor for the first creation of the shared instance.
     */
    public static final Object lock = new Object();
    /**
     * getInstance stores the application context here, so this static reference does not keep a
     * shorter-lived context reachable.
     */
    @SuppressLint("StaticFieldLeak")
    public static InvitationGroupManager instance;
    public final Context context;

    public InvitationGroupManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the singleton instance of this class
     * @param context - context to use for accessing resources
     * @return the singleton instance of this class
     */
    public static InvitationGroupManager getInstance(Context context) {
        synchronized(lock) {
            if(instance == null)
                instance = new InvitationGroupManager(context.getApplicationContext());
        }
        return instance;
    }

    public final ArrayList fetchGroupList(String locUid) throws JSONException, UnknownErrorException {
        // The base URL comes from the api_url string resource, and the location uid is the only
        // query parameter.
        String query = context.getString(R.string.api_url) + "/api/1.0/invitation/group/list?loc_uid=" + locUid;
        // Single slot shared with the handler and the error listener; null means no reply has
        // arrived yet.
        Pair[] result = new Pair[1];
        //prepare listener for result packet
        final ManagerResponseHandler responseHandler = new ManagerResponseHandler(result, 5);
        //prepare request
        InvitationGroupGetRequest request = new InvitationGroupGetRequest(this, query,
                responseHandler,
                new InvitationGroupListErrorListener(context, result));
        // The request is enqueued while holding the lock and this thread waits until a
        // result is set; no timeout is used here.
        synchronized (result) {
            MainApplication.instance.enqueue(request);
            try {
                // The loop checks the slot again after each wake-up, so a spurious or unrelated
                // wake-up does not end the wait early.
                while (result[0] == null)
                    result.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt becomes status -1, which parseGroupList rejects with
                // UnknownErrorException.
                result[0] = new Pair<>(-1, null);
            }
            return parseGroupList(result[0]);
        }
    }

    public static void checkRoomResponse(Pair result) throws LocationManager.RoomNotExistsException, CardManager.CardNotExistsException, UnknownErrorException {
        //check errors
        final int statusCode = (int) result.first;
        switch (statusCode) {
            case 202: //room does not exist
                throw new LocationManager.RoomNotExistsException();
            case 590: //card does not exist
                throw new CardManager.CardNotExistsException();
            case 200:
                //do nothing
                break;
            default: {
                NetworkResponse response = (NetworkResponse) result.second;
                if(response != null)
                    throw new UnknownErrorException(new String(((NetworkResponse) result.second).data));
                else
                    throw new UnknownErrorException("");
            }
        }
    }

    public static UserInvitation parseSubinvitation(Pair result) throws InvitationGroupNotExistsException, UserGroupHasInvitationException, AdminsCannotHaveSubinvitationsException, UnknownErrorException {
        //check status
        final int statusCode = (int) result.first;
        // On 200 the payload must already be a JSONObject. Codes 202 and 589 both mean the group
        // does not exist.
        switch (statusCode) {
            case 200: {//OK
                final UserInvitation userInvitation = new UserInvitation();
                userInvitation.fromJson((JSONObject) result.second);
                return userInvitation;
            }
            case 202:
            case 589: //invitation group not exists
                throw new InvitationGroupNotExistsException();
            case 623: //invitation group has already another invitation
                throw new UserGroupHasInvitationException();
            case 630: //admin user can't have subinvitations
                throw new AdminsCannotHaveSubinvitationsException();
            default: {
                NetworkResponse response = (NetworkResponse) result.second;
                if(response != null)
                    throw new UnknownErrorException(new String(((NetworkResponse) result.second).data));
                else
                    throw new UnknownErrorException("");
            }
        }
    }

    public static UserInvitation parseGroup(Pair result) throws SubInvitationsNumberNotSpecifiedException, CardManager.CardNotExistsException, CardManager.CardAlreadyUsedException, GroupConfigurationNotCompatibleException, UnknownErrorException {
        //check status
        final int statusCode = (int) result.first;
        // Codes 587 and 588 raise the same exception. On 200 the payload must already be a
        // JSONObject.
        switch (statusCode) {
            case 587:
            case 588: //number of subinvitations not specified
                throw new SubInvitationsNumberNotSpecifiedException();
            case 590: //card does not exist
                throw new CardManager.CardNotExistsException();
            case 591: //card is already used
                throw new CardManager.CardAlreadyUsedException();
            case 599: //invitation group type conflict
                throw new GroupConfigurationNotCompatibleException();
            case 200: {
                final UserInvitation userInvitation = new UserInvitation();
                userInvitation.fromJson((JSONObject) result.second);
                return userInvitation;
            }
            default: {
                NetworkResponse response = (NetworkResponse) result.second;
                if(response != null)
                    throw new UnknownErrorException(new String(((NetworkResponse) result.second).data));
                else
                    throw new UnknownErrorException("");
            }
        }
    }

    public static UserInvitation parseGroupFromJson(Pair result) throws JSONException, InvitationGroupNotExistsException, UnknownErrorException {
        // Unlike parseGroup, a 200 payload here is JSON text that is parsed first, so malformed
        // text raises JSONException.
        switch ((int)result.first) {
            case 200: {
                JSONObject json = new JSONObject((String) result.second);
                final UserInvitation userInvitation = new UserInvitation();
                userInvitation.fromJson(json);
                return userInvitation;
            }
            case 589: //invitation group doesn't exists
                throw new InvitationGroupNotExistsException();
            default: {
                NetworkResponse response = (NetworkResponse) result.second;
                if(response != null)
                    throw new UnknownErrorException(new String(((NetworkResponse) result.second).data));
                else
                    throw new UnknownErrorException("");
            }
        }
    }

    public static ArrayList parseGroupList(Pair result) throws JSONException, UnknownErrorException {
        // Any status other than 200, including the -1 set on interruption, fails with an empty
        // message and no response body.
        if ((int) result.first != 200)
            throw new UnknownErrorException("");
        ArrayList groupList = new ArrayList();
        // The payload is JSON array text. Each element must be an object and becomes one
        // invitation in array order, so an empty array gives an empty list.
        JSONArray jsonArray = new JSONArray((String) result.second);
        for(int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            UserInvitation invitation = new UserInvitation();
            invitation.fromJson(jsonObject);
            groupList.add(invitation);
        }
        return groupList;
    }

    /**
     * Separate from DatabaseManager's exception of the same name; this one carries only a message.
     */
    public static class UnknownErrorException extends Exception {

        public UnknownErrorException(String s) {
            super(s);
        }
    }

    public static class InvitationGroupNotExistsException extends Exception {
    }

    public static class UserGroupHasInvitationException extends Exception {
    }

    public static class AdminsCannotHaveSubinvitationsException extends Exception {
    }

    public static class SubInvitationsNumberNotSpecifiedException extends Exception {}

    public static class GroupConfigurationNotCompatibleException extends Exception {}
}

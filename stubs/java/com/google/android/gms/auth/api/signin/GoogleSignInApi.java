// Stand-in for Google Play services' GoogleSignInApi: builds the intent for Play services' sign-in
// screen from the client's options and scopes, reads that screen's result intent, and signs out.
// The EXTRA_ names are the stand-in's contract with the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Request extras: the ID token audience and the scopes asked for. */
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_SCOPES = "scopes";
    /** Result extras: the status code and the account's fields. */
    public static final String EXTRA_STATUS = "statusCode";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    /** Status code for a result intent that carries none. */
    public static final int INTERNAL_ERROR = 8;

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN).setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
        ArrayList<String> scopes = new ArrayList<>();
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null) {
            for (Scope s : options.getScopes()) {
                scopes.add(s.getScopeUri());
            }
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        }
        for (Scope s : client.getScopes()) {
            if (!scopes.contains(s.getScopeUri())) {
                scopes.add(s.getScopeUri());
            }
        }
        intent.putStringArrayListExtra(EXTRA_SCOPES, scopes);
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        Status status = new Status(data.getIntExtra(EXTRA_STATUS, INTERNAL_ERROR), null);
        GoogleSignInAccount account = null;
        if (status.isSuccess()) {
            account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN),
                    data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME));
        }
        return new GoogleSignInResult(account, status);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(Status.API_NOT_CONNECTED, "GoogleApiClient is not connected"));
        }
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }
}

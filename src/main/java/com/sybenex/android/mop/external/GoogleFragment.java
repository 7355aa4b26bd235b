/*
 * A UI-less fragment that launches Google's sign-in intent once, then, on the matching result,
 * reads the account from the returned intent and passes the task to GoogleBridge.respond. It
 * reuses GoogleBridge.client with its own arguments, so the web client id put into the Bundle by
 * signIn shapes the picker's request. It finishes only after the callback has been answered.
 */
package com.sybenex.android.mop.external;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sybenex.android.mop.BaseNcFragment;
import com.sybenex.android.mop.internal.InternalCallbackHelper;

/**
 * Shows Google's account picker for GoogleBridge and answers its callback with the result.
 */
public class GoogleFragment extends BaseNcFragment {
    private static final int REQUEST_SIGN_IN = 9001;

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting only on first creation keeps a recreated fragment from launching a second
        // picker while the first one is still open.
        if (savedInstanceState == null) {
            startActivityForResult(GoogleBridge.get().client(getActivity(), getArguments()).getSignInIntent(), REQUEST_SIGN_IN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, and the fragment stays open.
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        // Recovers the callback from the enum name GoogleBridge.signIn stored, so the right caller
        // (login or get-token) is answered.
        final InternalCallbackHelper.CallbackId callbackId =
                InternalCallbackHelper.CallbackId.valueOf(getArguments().getString(GoogleBridge.EXTRA_CALLBACK_ID));
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                // Answering before finish() ensures the callback runs even though the fragment is
                // closing.
                GoogleBridge.respond(callbackId, task);
                finish();
            }
        });
    }
}

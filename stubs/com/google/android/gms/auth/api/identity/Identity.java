// Stand-in for Play services' Identity (com.google.android.gms.auth.api.identity). Its AuthorizationClient
// grants the requested scopes at once with a plain local access token and no user prompt, as on a device whose
// account has already granted them: the app's export to Drive (the Drive replacement of stubs/, which does not
// check tokens) needs a token to go on. Since no prompt is ever started, a result read back from an Intent
// fails with status 16 (canceled).
package com.google.android.gms.auth.api.identity;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public final class Identity {
    private Identity() {
    }

    public static AuthorizationClient getAuthorizationClient(Context context) {
        return new AuthorizationClient() {
            @Override
            public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
                List<String> granted = new ArrayList<>();
                for (Scope scope : request.getRequestedScopes()) granted.add(scope.getScopeUri());
                return Tasks.forResult(new AuthorizationResult("local-access-token", granted, null));
            }

            @Override
            public AuthorizationResult getAuthorizationResultFromIntent(Intent data) throws ApiException {
                throw new ApiException(new Status(16, "No authorization was asked of the user."));
            }
        };
    }
}

// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package fblogin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * One Facebook login as the login activity receives it: the permissions asked for, the app id,
 * the login's id (authId), the nonce and the PKCE verifier and challenge (method 1 S256, 2 plain).
 * loginBehavior 1 is native with web fallback, defaultAudience 3 friends, targetApp 1 Facebook.
 */
public final class LoginRequest implements Parcelable {
    public final Set permissions;
    public final String applicationId;
    public final String authId;
    public final String nonce;
    public final String codeVerifier;
    public final String codeChallenge;
    public final int codeChallengeMethod;
    public int loginBehavior = 1;
    public int defaultAudience = 3;
    public int targetApp = 1;
    public boolean reauthorize;
    public String pageId;
    public boolean resetState;
    public boolean familyLogin;
    public boolean skipDedup;

    public LoginRequest(Set permissions, String applicationId, String authId, String nonce, String codeVerifier,
                        String codeChallenge, int codeChallengeMethod) {
        this.permissions = permissions;
        this.applicationId = applicationId;
        this.authId = authId;
        this.nonce = nonce;
        this.codeVerifier = codeVerifier;
        this.codeChallenge = codeChallenge;
        this.codeChallengeMethod = codeChallengeMethod;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStringList(new ArrayList<String>(permissions));
        out.writeString(applicationId);
        out.writeString(authId);
        out.writeString(nonce);
        out.writeString(codeVerifier);
        out.writeString(codeChallenge);
        out.writeInt(codeChallengeMethod);
        out.writeInt(loginBehavior);
        out.writeInt(defaultAudience);
        out.writeInt(targetApp);
        out.writeInt(reauthorize ? 1 : 0);
        out.writeString(pageId);
        out.writeInt(resetState ? 1 : 0);
        out.writeInt(familyLogin ? 1 : 0);
        out.writeInt(skipDedup ? 1 : 0);
    }

    public static final Creator<LoginRequest> CREATOR = new Creator<LoginRequest>() {
        @Override
        public LoginRequest createFromParcel(Parcel in) {
            ArrayList<String> permissions = in.createStringArrayList();
            LoginRequest request = new LoginRequest(new HashSet(permissions), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readInt());
            request.loginBehavior = in.readInt();
            request.defaultAudience = in.readInt();
            request.targetApp = in.readInt();
            request.reauthorize = in.readInt() != 0;
            request.pageId = in.readString();
            request.resetState = in.readInt() != 0;
            request.familyLogin = in.readInt() != 0;
            request.skipDedup = in.readInt() != 0;
            return request;
        }

        @Override
        public LoginRequest[] newArray(int size) {
            return new LoginRequest[size];
        }
    };
}

/*
 * Fetches Facebook account data for the token's user in the background and passes it to the
 * live-stream presenter. A type of 0 requests the user's managed pages and parses each one into a
 * map of token, category, name and id; any other type requests the user's own node and keeps only
 * the name. Both branches follow one pattern: start at result 1, drop to 6 on any failure and to 2
 * on interruption, report the result, store the data on the presenter only on 1, then post a
 * LiveStreamLoginRunnable once to the waiting activity.
 */
package app.livestream;

import app.analytics.GraphClient;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

import app.status.ConnectionStatusProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import app.concurrent.InterruptibleTask;

import app.presenter.ActivityHandle;
import app.presenter.LiveStreamPresenter;

import app.livestream.listener.LiveStreamLoginRunnable;

public final class FetchAccountTask extends InterruptibleTask {
    public final AccessToken session;
    /**
     * 0 selects the accounts request; every other value selects the profile request.
     */
    public final int type;
    /**
     * Typed as Object but cast to LiveStreamPresenter in run, so any non-null value must be one.
     */
    public Object listener = null;

    public FetchAccountTask(AccessToken accessToken, int type) {
        this.type = type;
        this.session = accessToken;
    }

    @Override
    public final void run() {
        int accounts;
        AccessToken accessToken = this.session;
        switch (this.type) {
            case 0: {
                // Result starts at 1 and each failure below lowers it to 6, so a response whose
                // body is null still counts as 1, with an empty list.
                accounts = 1;
                HashMap hashMap = new HashMap();
                GraphRequest graphRequest = new GraphRequest(accessToken, "/" + accessToken.getUserId() + "/accounts", null);
                GraphResponse graphResponse = null;
                try {
                    String ignored = GraphRequest.j;
                    // An exception here leaves graphResponse null, and the else branch below turns
                    // that into 6.
                    graphResponse = GraphClient.executeAndWait(graphRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    hashMap.put("message", e.getMessage());
                }
                ArrayList accountList = new ArrayList();
                if (graphResponse != null) {
                    if (graphResponse.c == null) {
                        try {
                            JSONObject responseObject = graphResponse.d;
                            if (responseObject != null) {
                                JSONArray dataArray = responseObject.getJSONArray("data");
                                // Every entry must carry all four keys; a single missing key
                                // throws and sets 6, and the partly filled list is never stored,
                                // because storing needs 1.
                                for (int index = 0; index < dataArray.length(); index++) {
                                    HashMap account = new HashMap();
                                    JSONObject accountObject = dataArray.getJSONObject(index);
                                    String pageAccessToken = accountObject.getString("access_token");
                                    String category = accountObject.getString("category");
                                    String name = accountObject.getString("name");
                                    String id = accountObject.getString("id");
                                    account.put("access_token", pageAccessToken);
                                    account.put("category", category);
                                    account.put("name", name);
                                    account.put("id", id);
                                    accountList.add(account);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hashMap.put("message", e.getMessage());
                            accounts = 6;
                        }
                    } else {
                        hashMap.put("message", graphResponse.c.a());
                        accounts = 6;
                    }
                } else {
                    accounts = 6;
                }
                // Interruption replaces any earlier result with 2 once the request has finished.
                if (checkInterrupted()) {
                    accounts = 2;
                }
                ConnectionStatusProvider.reportResult(accounts);
                if (this.listener != null) {
                    LiveStreamPresenter liveStreamPresenter = (LiveStreamPresenter) this.listener;
                    if (accounts == 1) {
                        // Pages are stored only on result 1; on any other result the presenter
                        // keeps whatever list it already had.
                        liveStreamPresenter.pages = new ArrayList(accountList);
                    }
                    ActivityHandle activityHandle = liveStreamPresenter.pageAccountsHandle;
                    if (activityHandle != null) {
                        // The handle is cast to the activity type, so only activity handles may be
                        // stored in that field.
                        CCLiveStreamActivity activity = (CCLiveStreamActivity) activityHandle;
                        // The third argument is 2 on the pages path and 0 on the profile path.
                        activity.runOnUiThread(new LiveStreamLoginRunnable(activity, accounts, 2));
                        // Cleared after posting, so the same handle is not notified twice.
                        liveStreamPresenter.pageAccountsHandle = null;
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                accounts = 1;
                HashMap hashMap = new HashMap();
                // The profile path requests the bare user node and reads only its name field.
                GraphRequest graphRequest = new GraphRequest(accessToken, "/" + accessToken.getUserId(), null);
                GraphResponse graphResponse = null;
                try {
                    String ignored = GraphRequest.j;
                    graphResponse = GraphClient.executeAndWait(graphRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    hashMap.put("message", e.getMessage());
                }
                HashMap userInfo = new HashMap();
                if (graphResponse != null) {
                    if (graphResponse.c == null) {
                        try {
                            // A missing name throws inside getString and turns the result into 6;
                            // a null body leaves 1 with an empty map.
                            if (graphResponse.d != null) {
                                userInfo.put("name", graphResponse.d.getString("name"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hashMap.put("message", e.getMessage());
                            accounts = 6;
                        }
                    } else {
                        hashMap.put("message", graphResponse.c.a());
                        accounts = 6;
                    }
                } else {
                    accounts = 6;
                }
                if (checkInterrupted()) {
                    accounts = 2;
                }
                ConnectionStatusProvider.reportResult(accounts);
                if (this.listener != null) {
                    LiveStreamPresenter liveStreamPresenter = (LiveStreamPresenter) this.listener;
                    if (accounts == 1) {
                        // As with pages, the user info is replaced only on result 1.
                        liveStreamPresenter.userInfo = new HashMap(userInfo);
                    }
                    CCLiveStreamActivity activity = liveStreamPresenter.userInfoListener;
                    if (activity != null) {
                        activity.runOnUiThread(new LiveStreamLoginRunnable(activity, accounts, 0));
                        // Cleared after posting, in the same way as the page accounts handle
                        // above.
                        liveStreamPresenter.userInfoListener = null;
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}

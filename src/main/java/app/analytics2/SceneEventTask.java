/*
 * Emits a batch of analytics events for one scene or feature area, picked by the integer given to
 * the constructor, with every parameter set to a constant string or a zero long. Each branch of
 * run reaches the event sink through holder.firebaseAnalytics, either by calling logEvent directly
 * with a bundle (or null) and an event name, or by handing an event name and a bundle to the
 * AnalyticsBundles helpers and continuing with the Bundle they return. Bundles are threaded along:
 * the bundle returned by one step is filled with more keys and becomes the input, or the logged
 * bundle, of the next step, so the order of calls inside a branch fixes which keys travel with
 * which event. The task holds no mutable state of its own, and run reads only its two final
 * fields.
 */
package app.analytics2;

import android.os.Bundle;

import app.analytics.ConnectivityCheck;

import connection.AnalyticsBundles;

/**
 * Logs a fixed group of analytics events with placeholder parameters; the group is chosen by {@code index}.
 */
public final class SceneEventTask
        implements Runnable {
    /**
     * Object whose firebaseAnalytics field receives every direct logEvent call and is passed to
     * each AnalyticsBundles helper call. Every branch dereferences it without a null check, so a
     * null holder raises NullPointerException at its first use in whichever branch runs.
     */
    public final CameraAnalytics holder;
    /**
     * Selects the event group: each value from 0 through 19 has its own case, and every other
     * value, negatives and anything above 19 included, goes to the default branch.
     */
    public final int index;

    /**
     * Runs exactly one branch per call. Each case ends with return, so no branch falls through
     * into the next, and the default branch is reached only when no case label matches.
     */
    @Override
    public final void run() {
        // Each case follows the same pattern. It builds a starting bundle or uses null, then
        // alternates between direct logEvent calls and helper calls. A direct logEvent call takes
        // the bundle first and the event name second. A helper call takes the sink, an event name,
        // an incoming bundle and, for the WithString variant, one extra string key and value.
        switch (index) {
            case 0: {
                Bundle productParams = ConnectivityCheck.stringBundle("product_id", "test");
                CameraAnalytics analytics = holder;
                // productParams goes only to this first event; the next direct call passes null
                // instead of a bundle.
                analytics.firebaseAnalytics.logEvent(productParams, "cc_scene_open_cyrerel");
                analytics.firebaseAnalytics.logEvent(null, "cc_scene_open_gps");
                // The helper is given a null incoming bundle. result is put into the bundle it
                // returns after the call, and that same bundle is then passed to both logEvent
                // calls below.
                Bundle resultParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_gps_send_camera", null);
                resultParams.putLong("result", 0L);
                analytics.firebaseAnalytics.logEvent(resultParams, "cc_gps_logger");
                analytics.firebaseAnalytics.logEvent(resultParams, "cc_gps_ble_send");
                return;
            }
            case 1: {
                Bundle productParams = ConnectivityCheck.stringBundle("product_id", "test");
                CameraAnalytics analytics = holder;
                analytics.firebaseAnalytics.logEvent(productParams, "cc_scene_open_camset");
                // productParams is passed a second time, so the scene-open and auto-sync events
                // both receive the same product_id bundle. The seven date and time events below
                // pass null.
                analytics.firebaseAnalytics.logEvent(productParams, "cc_camset_datetime_auto_sync");
                analytics.firebaseAnalytics.logEvent(null, "cc_camset_datetime_sync_on");
                analytics.firebaseAnalytics.logEvent(null, "cc_camset_datetime_date");
                analytics.firebaseAnalytics.logEvent(null, "cc_camset_datetime_time");
                analytics.firebaseAnalytics.logEvent(null, "cc_camset_datetime_area");
                analytics.firebaseAnalytics.logEvent(null, "cc_camset_datetime_summer_time");
                analytics.firebaseAnalytics.logEvent(null, "cc_camset_datetime_set_camera");
                analytics.firebaseAnalytics.logEvent(null, "cc_camset_datetime_sync_camera");
                return;
            }
            case 2: {
                Bundle productParams = ConnectivityCheck.stringBundle("product_id", "test");
                CameraAnalytics analytics = holder;
                // Only the scene-open event of this branch gets a bundle; the nine remote-control
                // events after it pass null.
                analytics.firebaseAnalytics.logEvent(productParams, "cc_scene_open_ble_rc");
                analytics.firebaseAnalytics.logEvent(null, "cc_ble_rc_play");
                analytics.firebaseAnalytics.logEvent(null, "cc_ble_rc_shoot");
                analytics.firebaseAnalytics.logEvent(null, "cc_ble_rc_power_off");
                analytics.firebaseAnalytics.logEvent(null, "cc_ble_rc_movie_shooting");
                analytics.firebaseAnalytics.logEvent(null, "cc_ble_rc_still_shooting");
                analytics.firebaseAnalytics.logEvent(null, "cc_ble_rc_still_bulb_shooting");
                analytics.firebaseAnalytics.logEvent(null, "cc_ble_rc_timer_shooting");
                analytics.firebaseAnalytics.logEvent(null, "cc_ble_rc_zoom");
                analytics.firebaseAnalytics.logEvent(null, "cc_ble_rc_play_operation");
                return;
            }
            case 3: {
                CameraAnalytics analytics = holder;
                analytics.firebaseAnalytics.logEvent(null, "cc_scene_open_setting");
                analytics.firebaseAnalytics.logEvent(null, "cc_setting_device_name");
                analytics.firebaseAnalytics.logEvent(null, "cc_setting_message_reset");
                // From here the branch is a chain: each helper call receives the previous step's
                // bundle, and its result is extended for the next step. appearanceParams comes
                // back from the walk-through step, which is handed the pair mode/test. It is
                // logged as the appearance event and is then itself the input of the
                // appearance-change step.
                Bundle appearanceParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_setting_walk_through", null, "mode", "test");
                analytics.firebaseAnalytics.logEvent(appearanceParams, "cc_setting_appearance");
                Bundle unregisterParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_setting_appearance_change", appearanceParams, "product_id", "test");
                unregisterParams.putString("type", "test");
                // Keys along this chain: unregisterParams gets type after the helper is handed
                // product_id, and detectParams is handed state and then gets type again.
                // reconnectParams gets result=0, state and type before the final logEvent call.
                Bundle detectParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_unregister_camera", unregisterParams, "state", "test");
                detectParams.putString("type", "test");
                Bundle reconnectParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_unregister_camera_detect", detectParams);
                reconnectParams.putLong("result", 0L);
                reconnectParams.putString("state", "test");
                reconnectParams.putString("type", "test");
                analytics.firebaseAnalytics.logEvent(reconnectParams, "cc_unregister_camera_reconnect");
                return;
            }
            case 4: {
                // The login bundle starts from result alone and timeout is added next, so
                // cc_renneria_log_in carries both keys, each 0.
                Bundle loginParams = ConnectivityCheck.longBundle("result", 0L);
                loginParams.putLong("timeout", 0L);
                CameraAnalytics analytics = holder;
                analytics.firebaseAnalytics.logEvent(loginParams, "cc_renneria_log_in");
                analytics.firebaseAnalytics.logEvent(null, "cc_renneria_log_out");
                analytics.firebaseAnalytics.logEvent(null, "cc_renneria_before_login");
                // registerParams starts from a null incoming bundle, with product_id/test handed
                // to the helper. It is logged unchanged as the product-register event and is not
                // used afterwards.
                Bundle registerParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_renneria_complete_login", null, "product_id", "test");
                analytics.firebaseAnalytics.logEvent(registerParams, "cc_renneria_product_register");
                // The creative-assist step restarts from null rather than reusing registerParams,
                // so resize=0 is the only key this branch itself puts on saveParams before the
                // save event.
                Bundle saveParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_image_creative_assist", null);
                saveParams.putLong("resize", 0L);
                analytics.firebaseAnalytics.logEvent(saveParams, "cc_image_creative_assist_save");
                return;
            }
            case 5: {
                Bundle productParams = ConnectivityCheck.stringBundle("product_id", "test");
                CameraAnalytics analytics = holder;
                // productParams already holds product_id, and the helper is handed product_id/test
                // as well. If the helper writes that pair into a bundle that already has the key,
                // the later write wins, since a Bundle keeps one value per key.
                Bundle availableParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_cnct_nfc_unavailable_a10", productParams, "product_id", "test");
                availableParams.putLong("nordatra", 0L);
                analytics.firebaseAnalytics.logEvent(availableParams, "cc_cnct_nfc_available_a10");
                // The nordatra sequence is not handed availableParams; it starts from null plus
                // the product_id pair. The version key is added afterwards, and the same
                // nordatraParams goes to the three events below.
                Bundle nordatraParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_scene_open_nordatra", null, "product_id", "test");
                nordatraParams.putString("version", "test");
                analytics.firebaseAnalytics.logEvent(nordatraParams, "cc_nordatra_download_comp");
                analytics.firebaseAnalytics.logEvent(nordatraParams, "cc_nordatra_transfer_comp");
                analytics.firebaseAnalytics.logEvent(nordatraParams, "cc_nordatra_new_firm_connected");
                // nordatraParams, already logged three times above, is also the input of this step.
                Bundle releaseParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_nordatra_remain_mark", nordatraParams, "product_id", "test");
                // version and result are put on whatever the helper returned, and the bundle is
                // then logged as the release-notify event.
                releaseParams.putString("version", "test");
                releaseParams.putLong("result", 0L);
                analytics.firebaseAnalytics.logEvent(releaseParams, "cc_nordatra_release_notify");
                return;
            }
            case 6: {
                // This is the only branch whose starting bundle holds flash_id instead of
                // product_id. That bundle goes to the first two events, and the built-in flash
                // event passes null.
                Bundle flashParams = ConnectivityCheck.stringBundle("flash_id", "test");
                CameraAnalytics analytics = holder;
                analytics.firebaseAnalytics.logEvent(flashParams, "cc_capt_open_capture_history_flash_ext");
                analytics.firebaseAnalytics.logEvent(flashParams, "cc_capt_flash_setting_ext");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_flash_setting_builtin");
                return;
            }
            case 7: {
                Bundle productParams = ConnectivityCheck.stringBundle("product_id", "test");
                CameraAnalytics analytics = holder;
                analytics.firebaseAnalytics.logEvent(productParams, "cc_scene_open_gps_ble");
                Bundle setCameraParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_gps_ble_html", productParams, "product_id", "test");
                // type and type_num are stored as longs here, while other branches store type as a
                // string. A Bundle keeps the value type used by the put call, so the same key name
                // carries a long in this event and a string in others.
                setCameraParams.putLong("type", 0L);
                setCameraParams.putLong("type_num", 0L);
                analytics.firebaseAnalytics.logEvent(setCameraParams, "cc_gps_ble_set_camera");
                return;
            }
            case 8: {
                Bundle productParams = ConnectivityCheck.stringBundle("product_id", "test");
                CameraAnalytics analytics = holder;
                // This is a chain of four bundles. readyParams starts from the product_id bundle
                // and gets type, mode and orientation=0. liveviewParams adds result=0.
                // selectParams is built with the pair type/test and logged as the select event.
                // streamingParams adds type and type_num as longs and is logged twice.
                Bundle readyParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_scene_open_livestream", productParams, "product_id", "test");
                readyParams.putString("type", "test");
                readyParams.putString("mode", "test");
                readyParams.putLong("orientation", 0L);
                Bundle liveviewParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_livestream_ready", readyParams);
                liveviewParams.putLong("result", 0L);
                Bundle selectParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_livestream_liveview", liveviewParams, "type", "test");
                analytics.firebaseAnalytics.logEvent(selectParams, "cc_livestream_select");
                Bundle streamingParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_livestream_view_service", selectParams);
                // type was handed to the helper as a string for the liveview step and is put again
                // here as a long. If streamingParams already holds a string type, putLong replaces
                // it, since a Bundle keeps one value per key.
                streamingParams.putLong("type", 0L);
                streamingParams.putLong("type_num", 0L);
                analytics.firebaseAnalytics.logEvent(streamingParams, "cc_livestream_streaming");
                analytics.firebaseAnalytics.logEvent(streamingParams, "cc_livestream_stopped");
                return;
            }
            case 9: {
                // This bundle is built by hand with two keys, whereas every
                // ConnectivityCheck.stringBundle call in this task supplies one key.
                Bundle sceneParams = new Bundle();
                sceneParams.putString("product_id", "test");
                sceneParams.putString("scene_name_text", "test");
                CameraAnalytics analytics = holder;
                Bundle pairingParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_scene_open_camwifi", sceneParams);
                pairingParams.putLong("result", 0L);
                Bundle ssidParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_camwifi_after_pairing", pairingParams, "type", "test");
                analytics.firebaseAnalytics.logEvent(ssidParams, "cc_camwifi_input_ssid");
                // The complete event passes null, so it carries none of the keys gathered along
                // the chain above.
                analytics.firebaseAnalytics.logEvent(null, "cc_camwifi_complete");
                return;
            }
            case 10: {
                // This is the longest chain in the task. A five-key starting bundle passes through
                // nine helper calls and three direct logEvent calls. Most returned bundles get
                // result, product_id and error keys before the next step.
                Bundle connectParams = new Bundle();
                connectParams.putString("product_id", "test");
                connectParams.putLong("ap", 0L);
                connectParams.putString("scene_name_text", "test");
                connectParams.putString("type", "test");
                connectParams.putLong("viewable_setting", 0L);
                CameraAnalytics analytics = holder;
                Bundle usbParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_cnct_connect_wifi_camera", connectParams, "product_id", "test");
                analytics.firebaseAnalytics.logEvent(usbParams, "cc_cnct_connect_usb_camera");
                Bundle wifiPairingParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_cnct_disconnect_wifi_camera", usbParams);
                // product_id is put again on several bundles in this chain. A Bundle overwrites by
                // key, so each put leaves exactly one product_id entry whether or not the returned
                // bundle already had one.
                wifiPairingParams.putLong("result", 0L);
                wifiPairingParams.putString("product_id", "test");
                wifiPairingParams.putLong("error_user_cancel", 0L);
                wifiPairingParams.putString("error_id", "test");
                Bundle wifiReconnectParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_cnct_wifi_pairing", wifiPairingParams);
                wifiReconnectParams.putLong("result", 0L);
                wifiReconnectParams.putString("product_id", "test");
                analytics.firebaseAnalytics.logEvent(wifiReconnectParams, "cc_cnct_wifi_reconnect");
                Bundle bleReconnectParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_cnct_connect_ble_camera", wifiReconnectParams);
                bleReconnectParams.putLong("result", 0L);
                bleReconnectParams.putString("product_id", "test");
                bleReconnectParams.putLong("error_encrypt", 0L);
                bleReconnectParams.putLong("error_os", 0L);
                bleReconnectParams.putString("error_id", "test");
                Bundle blePairingParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_cnct_ble_reconnect", bleReconnectParams);
                blePairingParams.putLong("result", 0L);
                blePairingParams.putString("product_id", "test");
                blePairingParams.putLong("error_encrypt", 0L);
                blePairingParams.putLong("error_user_cancel", 0L);
                blePairingParams.putLong("error_os", 0L);
                blePairingParams.putString("error_id", "test");
                Bundle nfcParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_cnct_ble_pairing", blePairingParams);
                nfcParams.putLong("result", 0L);
                nfcParams.putLong("error_camera_reject", 0L);
                nfcParams.putLong("error_os", 0L);
                nfcParams.putLong("error_timeout", 0L);
                nfcParams.putString("error_id", "test");
                Bundle bleHandOverParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_cnct_nfc_hand_over", nfcParams);
                // bleHandOverParams gets type and type_num as longs. The next helper call is then
                // handed state, and the one after that is handed type as a string.
                bleHandOverParams.putLong("type", 0L);
                bleHandOverParams.putLong("type_num", 0L);
                bleHandOverParams.putLong("result", 0L);
                bleHandOverParams.putLong("error_camera_reject", 0L);
                bleHandOverParams.putLong("error_os", 0L);
                bleHandOverParams.putLong("error_timeout", 0L);
                bleHandOverParams.putString("error_id", "test");
                Bundle powerHandOverParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_cnct_ble_hand_over", bleHandOverParams, "state", "test");
                Bundle chipHandOverParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_cnct_ble_power_hand_over", powerHandOverParams, "type", "test");
                chipHandOverParams.putString("product_id", "test");
                // chipHandOverParams is the last bundle of the chain and gets product_id once more
                // before the final event. The two hand-over steps before it go through the helpers
                // only.
                analytics.firebaseAnalytics.logEvent(chipHandOverParams, "cc_cnct_4343w_ble_hand_over");
                return;
            }
            case 11: {
                CameraAnalytics analytics = holder;
                // The push sequence starts from null with app_campaign_id/test. app_message_id is
                // added to the first returned bundle and result to the second. permissionParams is
                // then reused for both the permission and marketing-state events.
                Bundle pushOpenParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_notification_push_request", null, "app_campaign_id", "test");
                pushOpenParams.putString("app_message_id", "test");
                Bundle permissionParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_notification_push_open", pushOpenParams);
                permissionParams.putLong("result", 0L);
                analytics.firebaseAnalytics.logEvent(permissionParams, "cc_notification_push_permission");
                analytics.firebaseAnalytics.logEvent(permissionParams, "cc_marketing_state");
                return;
            }
            case 12: {
                CameraAnalytics analytics = holder;
                Bundle pullReceiveParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_scene_open_notice", null, "app_campaign_id", "test");
                pullReceiveParams.putString("app_message_id", "test");
                // The pull-receive step is handed app_campaign_id again and gets app_message_id
                // again, as in the notice step before it, so each step sets the pair on its own
                // returned bundle.
                Bundle pullOpenParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_notification_pull_receive", pullReceiveParams, "app_campaign_id", "test");
                pullOpenParams.putString("app_message_id", "test");
                pullOpenParams.putString("state", "test");
                Bundle registerParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_notification_pull_open", pullOpenParams);
                // registerParams is passed unchanged to two logEvent calls and then becomes the
                // input of the send-file step.
                analytics.firebaseAnalytics.logEvent(registerParams, "cc_scene_open_cp_register");
                analytics.firebaseAnalytics.logEvent(registerParams, "cc_camset_cp_download_page");
                Bundle fileSendParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_camset_cp_select_send_file", registerParams, "product_id", "test");
                Bundle detailPageParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_camset_cp_file_send", fileSendParams);
                Bundle hintParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_camset_cp_register_detail_page", detailPageParams, "product_id", "test");
                analytics.firebaseAnalytics.logEvent(hintParams, "cc_scene_open_connect_hint");
                // This put comes after the connect-hint call and before the bandwidth hand-over
                // call. Moving it above the first call would place type in the bundle before both
                // events are logged.
                hintParams.putString("type", "test");
                analytics.firebaseAnalytics.logEvent(hintParams, "cc_cnct_camap_bandwidth_ble_hand_over");
                return;
            }
            case 13: {
                CameraAnalytics analytics = holder;
                analytics.firebaseAnalytics.logEvent(null, "cc_scene_open_top");
                analytics.firebaseAnalytics.logEvent(null, "cc_top_nfc_rewrite");
                // launchParams begins from a null incoming bundle. app_link_mode is stored as a
                // long and app_name as a string.
                Bundle launchParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_top_wifi_disconnect", null);
                launchParams.putLong("app_link_mode", 0L);
                launchParams.putString("app_name", "test");
                Bundle linkParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_external_app_launch", launchParams);
                linkParams.putLong("type_num", 0L);
                linkParams.putString("product_id", "test");
                analytics.firebaseAnalytics.logEvent(linkParams, "cc_external_app_imagecanon_link");
                // This helper is not handed linkParams, so tabParams starts a new chain from null
                // and the type/test pair before the current-tab event.
                Bundle tabParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_external_app_launch_imagecanon", null, "type", "test");
                analytics.firebaseAnalytics.logEvent(tabParams, "cc_top_current_tab");
                analytics.firebaseAnalytics.logEvent(null, "cc_top_app_ctp");
                analytics.firebaseAnalytics.logEvent(null, "cc_top_app_imagecanon");
                analytics.firebaseAnalytics.logEvent(null, "cc_top_app_spl");
                analytics.firebaseAnalytics.logEvent(null, "cc_top_app_nnut");
                analytics.firebaseAnalytics.logEvent(null, "cc_top_app_webcam");
                // registerParams starts from null again. number and multiple are stored as longs
                // and type as a string before the register-camera event.
                Bundle registerParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_top_app_canonclub", null);
                registerParams.putLong("number", 0L);
                registerParams.putLong("multiple", 0L);
                registerParams.putString("type", "test");
                analytics.firebaseAnalytics.logEvent(registerParams, "cc_register_camera");
                return;
            }
            case 14: {
                CameraAnalytics analytics = holder;
                // guideParams uses the key input_product_id rather than product_id, and it gets a
                // string type. The same bundle goes unchanged to five logEvent calls before
                // becoming the input of the close-reconnect step.
                Bundle guideParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_scene_open_guide_v3", null, "input_product_id", "test");
                guideParams.putString("type", "test");
                analytics.firebaseAnalytics.logEvent(guideParams, "cc_guide_v3_select_new");
                analytics.firebaseAnalytics.logEvent(guideParams, "cc_guide_v3_select_reconnect");
                analytics.firebaseAnalytics.logEvent(guideParams, "cc_guide_v3_html_new");
                analytics.firebaseAnalytics.logEvent(guideParams, "cc_guide_v3_html_reconnect");
                analytics.firebaseAnalytics.logEvent(guideParams, "cc_guide_v3_close_new");
                Bundle completeReconnectParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_guide_v3_close_reconnect", guideParams, "product_id", "test");
                completeReconnectParams.putString("type", "test");
                // completeNewParams is handed product_id by the helper, then gets type and
                // scene_name_text before the complete-new event.
                Bundle completeNewParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_guide_v3_complete_reconnect", completeReconnectParams, "product_id", "test");
                completeNewParams.putString("type", "test");
                completeNewParams.putString("scene_name_text", "test");
                analytics.firebaseAnalytics.logEvent(completeNewParams, "cc_guide_v3_complete_new");
                return;
            }
            case 15: {
                Bundle productParams = ConnectivityCheck.stringBundle("product_id", "test");
                CameraAnalytics analytics = holder;
                // productParams goes to the scene-open and delete events; the five view and jump
                // events below pass null.
                analytics.firebaseAnalytics.logEvent(productParams, "cc_scene_open_image");
                analytics.firebaseAnalytics.logEvent(productParams, "cc_image_delete");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_single_view");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_group_view");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_movie_preview");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_delete_unavailable");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_jump");
                // The rating step restarts from null. numberParams carries number and hdr_number
                // as longs and is passed on with mode/test. The final saveParams adds orientation
                // before the save-operation event.
                Bundle numberParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_image_edit_rating", null);
                numberParams.putLong("number", 0L);
                numberParams.putLong("hdr_number", 0L);
                Bundle multiViewParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_image_number_camera", numberParams, "mode", "test");
                Bundle saveParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_image_change_multi_view", multiViewParams);
                saveParams.putLong("orientation", 0L);
                analytics.firebaseAnalytics.logEvent(saveParams, "cc_image_save_operation");
                return;
            }
            case 16: {
                CameraAnalytics analytics = holder;
                // This branch has only null-bundle events, eleven in all.
                analytics.firebaseAnalytics.logEvent(null, "cc_image_single_info");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_sort_date");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_sort_folder");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_sort_rating");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_filter_still");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_filter_movie");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_filter_raw");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_filter_date");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_change_resize_setting");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_change_gps_setting");
                analytics.firebaseAnalytics.logEvent(null, "cc_image_change_media_setting");
                return;
            }
            case 17: {
                // The download bundle is built by hand with ten keys: mode as a string and nine
                // longs, each set to 0.
                Bundle downloadParams = new Bundle();
                downloadParams.putString("mode", "test");
                downloadParams.putLong("time", 0L);
                downloadParams.putLong("num_request", 0L);
                downloadParams.putLong("num_save", 0L);
                downloadParams.putLong("jpeg", 0L);
                downloadParams.putLong("raw", 0L);
                downloadParams.putLong("movie", 0L);
                downloadParams.putLong("result", 0L);
                downloadParams.putLong("heif", 0L);
                downloadParams.putLong("hdr_raw", 0L);
                CameraAnalytics analytics = holder;
                Bundle saveEachParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_download_save_image", downloadParams, "file", "test");
                // time is put again on each of the next three bundles, the save-each, cancel and
                // skip inputs, so each returned bundle gets its own time entry whatever the
                // previous one held.
                saveEachParams.putLong("time", 0L);
                saveEachParams.putLong("size", 0L);
                saveEachParams.putString("product_id", "test");
                Bundle cancelParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_download_save_each", saveEachParams);
                cancelParams.putLong("time", 0L);
                Bundle skipParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_download_cancel", cancelParams);
                skipParams.putLong("time", 0L);
                skipParams.putString("file", "test");
                analytics.firebaseAnalytics.logEvent(skipParams, "cc_download_skip");
                // The open-photo event passes null and is separate from the chain above.
                analytics.firebaseAnalytics.logEvent(null, "cc_download_open_photo");
                return;
            }
            case 18: {
                Bundle productParams = ConnectivityCheck.stringBundle("product_id", "test");
                CameraAnalytics analytics = holder;
                // This capture chain feeds productParams into the scene-open step. The returned
                // bundle then gets orientation, next type/test, af_button and orientation, then
                // operation, and ends in the af-on event. The six setting events after it pass
                // null.
                Bundle movieParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_scene_open_capture", productParams);
                movieParams.putLong("orientation", 0L);
                Bundle stillParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_capt_movie_shooting", movieParams, "type", "test");
                stillParams.putLong("af_button", 0L);
                stillParams.putLong("orientation", 0L);
                Bundle afParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_capt_still_shooting", stillParams);
                afParams.putLong("operation", 0L);
                analytics.firebaseAnalytics.logEvent(afParams, "cc_capt_af_on");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_tv");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_av");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_comp");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_iso");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_dc_zoom");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_pza");
                return;
            }
            case 19: {
                CameraAnalytics analytics = holder;
                // This branch has nine null-bundle events and nothing else.
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_dc_strobe");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_wb");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_evf_afmode");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_drivemode");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_movie_format");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_movie_mic");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_servo_af");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_mf");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_lv_setting_disp_lv");
                return;
            }
            default: {
                // This branch handles every index not matched above. It logs twelve null-bundle
                // setting events first, then two short chains around the preview and rotation
                // steps.
                CameraAnalytics analytics = holder;
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_lv_setting_rotation");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_lv_setting_mirror");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_lv_setting_enlarge");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_lv_setting_touch_af");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_pre_rec");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_comp_adjective");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_digital_zoom_rate");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_wb_shift");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_color_filter");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_color_filter_raito");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_af_lock");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_setting_cinema_view");
                Bundle previewParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_capt_setting_vr_clear_mode", null, "type", "test");
                analytics.firebaseAnalytics.logEvent(previewParams, "cc_capt_preview");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_preview_fullview");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_preview_edit_rating");
                analytics.firebaseAnalytics.logEvent(null, "cc_capt_preview_shoot_preview");
                // rotateParams starts from null and gets type and type_num as longs. It is logged
                // three times, then becomes the input of the view-mode-movie step, where type is
                // handed over as a string.
                Bundle rotateParams = AnalyticsBundles.logAndNewBundle(analytics.firebaseAnalytics, "cc_capt_preview_shoot_liveview", null);
                rotateParams.putLong("type", 0L);
                rotateParams.putLong("type_num", 0L);
                analytics.firebaseAnalytics.logEvent(rotateParams, "cc_capt_auto_rotate_still");
                analytics.firebaseAnalytics.logEvent(rotateParams, "cc_capt_auto_rotate_movie");
                analytics.firebaseAnalytics.logEvent(rotateParams, "cc_capt_lv_view_mode_still");
                Bundle lensParams = AnalyticsBundles.logAndNewBundleWithString(analytics.firebaseAnalytics, "cc_capt_lv_view_mode_movie", rotateParams, "type", "test");
                // lensParams is the last bundle of the branch and is logged only under the vr-lens
                // event.
                analytics.firebaseAnalytics.logEvent(lensParams, "cc_capt_vr_lens");
                return;
            }
        }
    }

    /**
     * Stores both values as given. index is not range-checked, because run sends any unmatched
     * value to the default branch.
     */
    public SceneEventTask(CameraAnalytics holder, int index) {
        this.index = index;
        this.holder = holder;
    }
}

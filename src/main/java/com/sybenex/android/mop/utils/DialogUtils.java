/*
 * Shows notice dialogs that have a localized title, a message and a single confirm button. Strings
 * are looked up by resource name through ResourceUtils, using the application context from
 * NcPlatformSdk, while the dialog itself is built on the caller's context. Both public methods
 * pass their numeric code into the message lookup as a format argument and then hand the strings
 * to showSimpleView.
 */
package com.sybenex.android.mop.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.sybenex.android.mop.NcPlatformSdk;

public class DialogUtils {

    /**
     * The code goes into the message lookup as a format argument, so the resource text can include
     * it.
     */
    public static void showGooglePlayServicesNotAvailableView(Context context, int code) {
        String title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice");
        String message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_google_play_services_not_available_message", code);
        DialogUtils.showSimpleView(context, title, message);
    }

    /**
     * Maps a login error code to a message resource name; for example, 3002 gives
     * ncmop_account_not_found, while an unlisted code such as 3003 gives the generic login error
     * message. Every lookup also passes the code, so any message can include it.
     */
    public static void showLoginFailView(Context context, int error) {
        String message;
        switch (error) {
        case 1:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_user_cancelled", error);
            break;
        case 11:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_invalid_password", error);
            break;
        case 49:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_you_have_no_authorization", error);
            break;
        case 167:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_system_is_under_maintenance", error);
            break;
        case 3002:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_account_not_found", error);
            break;
        case 3719:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_banned", error);
            break;
        case 3720:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_game_banned", error);
            break;
        case 3716:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_double_login", error);
            break;
        case 3010:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_key_not_found", error);
            break;
        case 3717:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_limited_age", error);
            break;
        case 3718:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_need_game_agreement", error);
            break;
        case 3713:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_accs_permission_denied", error);
            break;
        case 3764:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_user_of_withdrawal", error);
            break;
        case 3349:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_home_dc_login_required", error);
            break;
        case 3320:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_need_email_validated", error);
            break;
        case 3790:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_app_not_allowed_ip", error);
            break;
        case 42:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_Failed_to_connection_timed_out", error);
            break;
        case 7:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_server_disconnected", error);
            break;
        case 8802:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_member_under_age_14", error);
            break;
        case 3746:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_accs_permission_banned", error);
            break;
        case 3721:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_not_allowed_ip", error);
            break;
        case 26:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_Failed_to_connect_to_the_server", error);
            break;
        case 3765:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_tentative_user", error);
            break;
        case 3766:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_dormant_user", error);
            break;
        // Any code not listed above, including zero and negative values, falls back to the generic
        // login error text.
        default:
            message = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_login_error_message", error);
            break;
        }

        // Both public methods use the same notice title, and it is looked up only after the
        // message has been chosen.
        String title = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice");
        DialogUtils.showSimpleView(context, title, message);
    }

    /**
     * With a null context, no dialog appears and no error is raised, even though the strings were
     * already looked up. Otherwise the builder uses the caller's context, and show needs one with
     * a window, such as an Activity.
     */
    private static void showSimpleView(Context context, String title, String message) {
        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // With a null listener, the confirm button just closes the dialog.
        builder.setPositiveButton(
                ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"),
                null);
        // The dialog that show returns is not kept, so nothing here can dismiss it later.
        builder.show();
    }

}

/*
 * Requests the permission names from the arguments once, on first creation. When the result comes
 * back it turns the names and grant codes into an NcResult, answers REQUEST_PERMISSIONS and
 * finishes. The static builders produce the same result shape for cases where no request is
 * needed: every permission already granted, or an API level below 23.
 */
package com.sybenex.android.mop.internal;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sybenex.android.mop.BaseNcFragment;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;

/**
 * Asks for the runtime permissions in "extra_key_permissions" and reports
 * {"is_granted_all", "permissions": {name: granted}} through REQUEST_PERMISSIONS, then closes.
 */
public class RequestPermissionFragment extends BaseNcFragment {
    private static final int REQUEST_CODE = 1001;

    /**
     * A new int array is all zeros and PERMISSION_GRANTED is 0, so every name maps to true. For
     * example, ["A", "B"] gives {"is_granted_all": true, "permissions": {"A": true, "B": true}}.
     */
    public static NcResult buildSuccessAllGrantedPermission(String[] permissions) {
        int[] results = new int[permissions.length];
        return buildResult(permissions, results);
    }

    /**
     * Below API 23 every permission is granted at install.
     */
    public static NcResult buildSuccessLowerApi23() {
        // This shape has no "permissions" map, only the flag.
        NcJSONObject data = new NcJSONObject();
        data.put("is_granted_all", true);
        return NcResultBuilder.buildSuccess(data);
    }

    /**
     * Any name without a matching grant entry counts as denied, and an empty names array gives
     * is_granted_all true with an empty map. If a name appears twice, the later entry overwrites
     * the earlier one in the map, but both still count toward the flag.
     */
    private static NcResult buildResult(String[] permissions, int[] grantResults) {
        boolean grantedAll = true;
        NcJSONObject granted = new NcJSONObject();
        for (int i = 0; i < permissions.length; i++) {
            // For example, two names with an empty grantResults both become false, so
            // is_granted_all is false.
            boolean isGranted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            granted.put(permissions[i], isGranted);
            grantedAll &= isGranted;
        }
        NcJSONObject data = new NcJSONObject();
        data.put("is_granted_all", grantedAll);
        data.put("permissions", granted);
        return NcResultBuilder.buildSuccess(data);
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting only on first creation keeps a recreated fragment from asking again. Without
        // arguments nothing is requested.
        if (savedInstanceState == null && getArguments() != null) {
            requestPermissions(getArguments().getStringArray("extra_key_permissions"), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // An empty grantResults (an interrupted request) may also come with empty names, so
            // the originally requested names are reported instead, each as denied.
            String[] requested = grantResults.length == 0 && getArguments() != null
                    ? getArguments().getStringArray("extra_key_permissions") : permissions;
            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.REQUEST_PERMISSIONS,
                    buildResult(requested, grantResults));
            // Closes only after the callback has been answered.
            finish();
        }
    }
}

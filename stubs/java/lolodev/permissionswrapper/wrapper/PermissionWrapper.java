// Stand-in for PermissionsWrapper's PermissionWrapper (not served in this version): requests runtime permissions
// through a headless fragment and reports the outcome to a callback.
package lolodev.permissionswrapper.wrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;

public class PermissionWrapper {

    private static final String TAG = "lolodev.permissionswrapper";
    private static final int REQUEST_CODE = 4711;

    private final Context context;
    private final String[] permissions;
    private final String rationale;
    private final boolean goSettings;
    private final OnRequestPermissionsCallBack callBack;

    private PermissionWrapper(Builder builder) {
        context = builder.context;
        permissions = builder.permissions;
        rationale = builder.rationale;
        goSettings = builder.goSettings;
        callBack = builder.callBack;
    }

    /**
     * Asks for the permissions not granted yet. Without a FragmentActivity nothing can be asked, so each
     * missing permission is reported as denied.
     */
    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callBack != null) {
                callBack.onGrant();
            }
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            report(missing);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.wrapper = this;
        fragment.missing = missing.toArray(new String[0]);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG).commitNow();
        fragment.ask();
    }

    private void report(List<String> denied) {
        if (callBack == null) {
            return;
        }
        if (denied.isEmpty()) {
            callBack.onGrant();
        }
        for (String permission : denied) {
            callBack.onDenied(permission);
        }
    }

    public static class Builder {

        private final Context context;
        private String[] permissions = new String[0];
        private String rationale;
        private boolean goSettings;
        private OnRequestPermissionsCallBack callBack;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder addPermissionRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder addPermissionsGoSettings(boolean goSettings) {
            this.goSettings = goSettings;
            return this;
        }

        public Builder addRequestPermissionsCallBack(OnRequestPermissionsCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public PermissionWrapper build() {
            return new PermissionWrapper(this);
        }
    }

    /** Headless fragment that owns one permission request; it removes itself once answered. */
    public static class PermissionFragment extends Fragment {

        PermissionWrapper wrapper;
        String[] missing;

        void ask() {
            boolean explain = false;
            if (wrapper.rationale != null) {
                for (String permission : missing) {
                    explain |= shouldShowRequestPermissionRationale(permission);
                }
            }
            if (explain) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(wrapper.rationale)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermissions(missing, REQUEST_CODE))
                        .show();
            } else {
                requestPermissions(missing, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            Activity activity = requireActivity();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (wrapper == null) {
                return; // recreated after the process died: nobody is waiting for the answer
            }
            Set<String> granted = new HashSet<>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                }
            }
            List<String> denied = new ArrayList<>();
            boolean permanentlyDenied = false;
            for (String permission : missing) {
                if (!granted.contains(permission)) {
                    denied.add(permission);
                    permanentlyDenied |= !shouldShowRequestPermissionRationale(permission);
                }
            }
            wrapper.report(denied);
            if (wrapper.goSettings && permanentlyDenied) {
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
            }
        }
    }
}

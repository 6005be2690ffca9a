// Stand-in for PermissionsWrapper's OnRequestPermissionsCallBack (not served in this version): the request outcome.
package lolodev.permissionswrapper.callback;

public interface OnRequestPermissionsCallBack {

    void onGrant();

    void onDenied(String permission);
}

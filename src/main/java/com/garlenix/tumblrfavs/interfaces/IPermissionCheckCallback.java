/*
 * Callback carrying a permission id, an operation id and whether the permission was granted.
 */
package com.garlenix.tumblrfavs.interfaces;

public interface IPermissionCheckCallback {
    void permissionCheckCallback(int permissionId, int operationId, boolean isGranted);
}

/*
 * Contract for running an operation behind a permission check, given a message, permission,
 * operation and deferred operation ids, and a result callback.
 */
package com.garlenix.tumblrfavs.interfaces;

public interface IPermissionCheckExecutor {
    void executeOperationWithPermissionCheck(String message, int permissionId, int operationId, int deferredOperationId, final IPermissionCheckCallback callback);

}

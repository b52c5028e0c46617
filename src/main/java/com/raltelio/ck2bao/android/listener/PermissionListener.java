/*
 * Callback for a permission request: granted() on success, or denied() with the refused
 * permissions.
 */
package com.raltelio.ck2bao.android.listener;

import java.util.List;

public interface PermissionListener {

    void granted();

    void denied(List<String> deniedPermission);
}

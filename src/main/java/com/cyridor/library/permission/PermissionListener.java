/*
 * Callback pair reporting which requested permissions were granted and which were denied.
 */
package com.cyridor.library.permission;

public interface PermissionListener {
    void permissionGranted(String[] permission);
    void permissionDenied(String[] permission);
}

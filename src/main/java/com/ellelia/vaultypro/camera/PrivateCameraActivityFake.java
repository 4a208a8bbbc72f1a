/*
 * Adds no members, so it behaves exactly like PrivateCameraActivity.
 */
package com.ellelia.vaultypro.camera;

public class PrivateCameraActivityFake extends PrivateCameraActivity {
}

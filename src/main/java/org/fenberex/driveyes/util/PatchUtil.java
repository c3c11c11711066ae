/*
 * Loads the native filepatch library when the class is first used; patch takes three file paths.
 */
package org.fenberex.driveyes.util;

public class PatchUtil {

	static {
		System.loadLibrary("filepatch");
	}

	public static native void patch(String oldApkPath, String newApkPath,
			String patchPath);
}

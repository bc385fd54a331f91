/*
 * Holds a permission name constant in a nested permission class.
 */
package com.tutk.kalay;

public final class Manifest {
	public static final class permission {
		/**
		 * 内部注册权限
		 */
		public static final String C2D_MESSAGE = "com.beltenor.brillcam.permission.C2D_MESSAGE";
	}
}

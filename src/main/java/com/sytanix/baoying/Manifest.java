/*
 * Holds a single permission name as a constant, nested like the platform's Manifest.permission.
 */
package com.sytanix.baoying;

/**
 * @Title: Manifest
 * @Description: 用于获取第三方的权限控制，请根据极光、个推等第三方配置进行赋权
 * 
 */
public final class Manifest {

	public final static class permission {
		public static final String baoying = "getui.permission.GetuiService.com.jyzx.baoying";

	}

}

/*
 * List entry for one activity that can receive shared text, filled in by ShareFusion and launched
 * by ShareList.
 */
package com.elvator.notepad.wxapi;

import com.elvator.support.Fusion;
import com.elvator.support.ui.BeanListItem;

public class ShareAppInfo extends BeanListItem {
	private String appName;
	private String appPkgName;
	private String appLauncherClassName;
	private String actionName;

	public String getActionName() {
		return actionName;
	}

	public String getAppLauncherClassName() {
		return appLauncherClassName;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppPkgName() {
		return appPkgName;
	}

	@Override
	protected String getDescription() {
		// Shows the app label when it is known, otherwise falls back to the activity's own label.
		return Fusion.isEmpty(appName) ? ("来自" + actionName) : ("来自应用" + appName);
	}

	@Override
	protected String getItem() {
		// The activity label serves as the item's main text.
		return actionName;
	}

	public void setActionName(final String actionName) {
		this.actionName = actionName;
	}

	public void setAppLauncherClassName(final String appLauncherClassName) {
		this.appLauncherClassName = appLauncherClassName;
	}

	public void setAppName(final String appName) {
		this.appName = appName;
	}

	public void setAppPkgName(final String appPkgName) {
		this.appPkgName = appPkgName;
	}

}

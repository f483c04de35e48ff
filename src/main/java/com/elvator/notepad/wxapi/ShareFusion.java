/*
 * Registers the app with the WeChat SDK and builds the share menu. share asks the PackageManager
 * for every activity that accepts ACTION_SEND with text/plain, wraps each one in a ShareAppInfo
 * and opens a ShareList with them, or shows a toast when none is found. init must run before
 * ShareList can offer its WeChat entry, since that list checks api for null.
 */
package com.elvator.notepad.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class ShareFusion {
	/**
	 * Shared SDK handle; null until init runs.
	 */
	public static IWXAPI api;
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Uses the same action, category and MIME type that ShareList later sends, so the listed
	 * activities can receive that intent.
	 */
	private static List<ResolveInfo> getResolveInfos(final PackageManager pm, final String mimeType) {
		final Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType(mimeType);
		return pm.queryIntentActivities(intent, 0);
	}

	public static void init(final Context context) {
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		api.registerApp(APP_ID);
	}

	public static void share(final CommonListActivity activity, final String title, final String content) {

		final List<ShareAppInfo> appInfoList = new ArrayList<ShareAppInfo>();
		final PackageManager manager = activity.getPackageManager();
		final List<ResolveInfo> resolveinfos = getResolveInfos(manager, "text/plain");
		if (!Fusion.isEmpty(resolveinfos)) {
			for (final ResolveInfo resolveinfo : resolveinfos) {
				// An activity whose package info cannot be loaded is skipped, and the loop goes on
				// with the rest.
				try {
					final String name = manager.getPackageInfo(resolveinfo.activityInfo.packageName, 0).applicationInfo
							.loadLabel(manager).toString();
					final ShareAppInfo info = new ShareAppInfo();
					info.setAppName(name);
					info.setAppPkgName(resolveinfo.activityInfo.packageName);
					info.setAppLauncherClassName(resolveinfo.activityInfo.name);
					// The app label and the activity label are kept apart, so one app with several
					// send activities gives several distinct entries.
					info.setActionName(resolveinfo.loadLabel(manager).toString());
					appInfoList.add(info);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (!Fusion.isEmpty(appInfoList)) {
			activity.enter(new ShareList(activity, appInfoList, title, content));
		} else {
			Fusion.toast(activity, "无法调用系统的分享功能");
		}
	}
}

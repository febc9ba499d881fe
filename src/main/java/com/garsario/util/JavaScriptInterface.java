/*
 * Gives an HTML page two calls: install copies a named top-level asset into app files, makes the
 * copy world-readable and hands it to the APK installer, and openUrl passes a URL to AppUtils.
 */
package com.garsario.util;

import android.content.Context;

import com.garsario.core.AssetCopier;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * JS接口
 * 
 * 供html页面调用的方法
 * 
 */
public class JavaScriptInterface {
	private Context context;

	public JavaScriptInterface(Context context) {
		this.context = context;
	}
	/**
	 * 安装assets中的安装包
	 * 
	 * @param pakageName assets中的文件名
	 */
	public void install(String pakageName) {
		try {
			String[] assetNames = context.getAssets().list("");
			// A name that is null, not in the asset root listing, or holding a path separator is
			// rejected before anything is copied.
			if (pakageName == null || assetNames == null
					|| !Arrays.asList(assetNames).contains(pakageName)
					|| pakageName.indexOf('/') >= 0 || pakageName.indexOf(File.separatorChar) >= 0) {
				throw new FileNotFoundException(String.valueOf(pakageName));
			}
			String localPath = AssetCopier.dataDir + context.getPackageName() + "/files/" + pakageName;
			
			InputStream inputStream = context.getAssets().open(pakageName);
			FileUtils.writeFile(context, inputStream, pakageName);
			File f = context.getFileStreamPath(pakageName);
			// Mode 604 gives the owner read and write access and everyone else read access to the
			// copied file.
			AppUtils.runCommand("chmod 604 "+ localPath);
			AppUtils.installApk(context, f);
			
			
		} catch (Exception e) {
			// Every failure, a rejected name included, is only printed, and install returns
			// normally.
			e.printStackTrace();
		}		
	}
	/**
	 * 打开链接
	 */
	public void openUrl(String urlstring)
	{
		AppUtils.openUrl(context, urlstring);
	}
}

/*
 * Stand-in for ShareSDK's one-key share (a social sharing service that cannot be reached from
 * here, and not served). A share is logged with its platform, text and image; nothing is sent.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

	private String platform, text, imageUrl;
	private boolean silent;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void show(Context context) {
		Log.i("ShareSDK", "share to " + platform + (silent ? " (silent)" : "") + ": text=" + text
				+ ", image=" + imageUrl);
	}
}

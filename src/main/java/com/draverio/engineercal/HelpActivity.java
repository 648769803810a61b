/*
 * Picks a help page from the default locale's country and shows it in a WebView that fills the
 * screen.
 */
package com.draverio.engineercal;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Locale;

public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// select help language
		int language;
		Locale curLocale;
		String country;
		curLocale = Locale.getDefault();
		country = curLocale.getCountry();
		// KR uses the Korean page; HK and TW use the tw page; CN uses the ch page. Any other
		// country, including an empty one, falls back to English.
		if (country.equals("KR")) {
			language = 1;
		} else if (country.equals("HK") || country.equals("TW")) {
			language = 2;
		} else if (country.equals("CN")) {
			language = 3;
		} else {
			language = 0;
		}

		WebView helpViewer = new WebView(this);
		setContentView(helpViewer);
		switch (language) {
		case 0:
			helpViewer.loadUrl("file:///android_asset/help/saved/help_en.html");
			break;
		case 1:
			helpViewer.loadUrl("file:///android_asset/help/saved/help_kr.html");
			break;
		case 2:
			helpViewer.loadUrl("file:///android_asset/help/saved/help_tw.html");
			break;
		case 3:
			helpViewer.loadUrl("file:///android_asset/help/saved/help_ch.html");
			break;
		}
	}
}

/*
 * Runs the launch screen: it shows the version and a channel logo, then on each start either shows
 * a splash ad or schedules an automatic skip, and finally moves on to IndexActivity. onStart
 * applies the ad SDK config, and checkAdOrSkip picks the path. SplashAdCallback and SkipRunnable
 * route ad events and the timer back into scheduleSkip or enterIndex. enterIndex applies the
 * time-check config, saves SDK state, starts the index screen and finishes this one.
 */
package com.dalvelix.express.module.splash;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.SplashAd;
import com.dalvelix.express.App;
import com.dalvelix.express.R;
import com.dalvelix.express.common.ui.AppActivity;
import com.dalvelix.express.common.constant.AppConstants;
import com.dalvelix.express.common.util.LocalInfoReader;
import com.dalvelix.express.common.util.StringUtil;
import com.dalvelix.express.common.util.TimeChecker;
import com.dalvelix.express.thirdparty.AdManager;
import com.dalvelix.express.thirdparty.ModuleHub;
import com.dalvelix.express.module.index.IndexActivity;

public class SplashActivity extends AppActivity implements View.OnClickListener {


	/**
	 * Set only on the ad path; SplashAdCallback makes it visible in onAdPresent.
	 */
	Button closeAdButton;
	/**
	 * Created with the activity on the main thread, so its callbacks run there and onStop can drop
	 * every pending skip in one call.
	 */
	private final Handler skipHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		String ver = App.getInstance().getVersionName();
		String versionStr;
		if (!StringUtil.isNullOrEmpty(ver)) {
			versionStr = "V" + ver + " " + "\u00A9 DemoCompany.example";
		} else {
			versionStr = "\u00A9 DemoCompany.example";
		}
		final TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		tvVersion.setText(versionStr);

		try {
			PackageManager packageManager = getPackageManager();
			ApplicationInfo appInfo;
			appInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Reads the channel name from the manifest meta-data; the QQ logo row is shown only
			// when it equals qq.
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			assert channel != null;
			boolean isQQ = channel.equals("qq");
			findViewById(R.id.ly_qq_logo).setVisibility(isQQ ? View.VISIBLE : View.GONE);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	final void scheduleSkip() {
		// The skip runs 2000 ms later on the main looper, unless onStop removes it first.
		Runnable skipRunnable = new SkipRunnable(this);
		skipHandler.postDelayed(skipRunnable, AppConstants.SHORT_DELAY_MS);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart schedules again when the screen returns.
		skipHandler.removeCallbacksAndMessages(null);
	}

	private void showSplashAd() {
		RelativeLayout adsParent = (RelativeLayout) this.findViewById(R.id.ly_ad_banner);
		SplashAdCallback listener = new SplashAdCallback(this);
		String adPlaceId = ModuleHub.current().adManager.getAdId(AdManager.AdPosition.SPLASH);
		new SplashAd(this, adsParent, listener, adPlaceId, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		App.getInstance().reportStatistics(this);
		// The ad manager is configured before checkAdOrSkip asks whether the splash ad is enabled,
		// so that choice follows the latest config.
		String config = ModuleHub.current().sdkManager.getConfig("baidu");
		ModuleHub.current().adManager.applyConfig(config);
		checkAdOrSkip();
	}

	private void checkAdOrSkip() {
		if (ModuleHub.current().adManager.isAdEnabled(AdManager.AdPosition.SPLASH)) {
			closeAdButton = (Button) findViewById(R.id.btn_close_ad);
			closeAdButton.setOnClickListener(this);
			// shown only once the ad is presented
			closeAdButton.setVisibility(View.GONE);

			View container = findViewById(R.id.ly_ad);
			container.setVisibility(View.VISIBLE);
			showSplashAd();
		} else {
			findViewById(R.id.ly_ad).setVisibility(View.GONE);
			scheduleSkip();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tries the old-data import only on the first run. The result is not used.
		if (App.firstRun) {
			LocalInfoReader.getInstance().readLocalInfo();
		}
	}

	/**
	 * Applies the safe config to TimeChecker and saves SDK state before starting IndexActivity
	 * with a fade, then finishes so back does not return here.
	 */
	final void enterIndex(boolean timerSkipped) {
		String config = ModuleHub.current().sdkManager.getConfig("safe");
		TimeChecker.getInstance().setConfig(config);
		ModuleHub.current().sdkManager.save();
		startActivity(new Intent(this, IndexActivity.class));
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		this.finish();
	}

	/**
	 * Back is ignored, so the screen leaves only through enterIndex.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(View v) {
		enterIndex(false);
	}

}

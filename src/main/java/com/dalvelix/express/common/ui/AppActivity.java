/*
 * Base activity that stays registered in App's activity list for its whole life. It reports each
 * start to the push SDK and each resume and pause to Umeng analytics, and on each resume it checks
 * the network and whether the account has expired.
 */
package com.dalvelix.express.common.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalvelix.express.App;
import com.dalvelix.express.common.company.ExpressManager;
import com.dalvelix.express.common.util.NetworkHelper;
import com.dalvelix.express.module.splash.SplashActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class AppActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.getInstance().addActivity(this);

        //-推送
        PushAgent.getInstance(this).onAppStart();
    }


    @Override
    protected void onResume() {
        // After the base resume, every subclass except SplashActivity gets a no-network dialog
        // when offline, plus an account expiry check each time it returns to the foreground.
        super.onResume();

        //-统计
        MobclickAgent.onResume(this);

        //-检测网络
        if (NetworkHelper.getInstance().isDisconnected() && !(this instanceof SplashActivity)) {
            //-开屏不弹网络
            NetworkHelper.getInstance().showNoNetworkDialog(this);
        }

        //-检测有没登录
        if (!(this instanceof SplashActivity)) {
            //-开屏不弹窗
            ExpressManager.getInstance().getStore().accountSetting.checkExpired(this);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        //-统计
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the activity that onCreate added to the list.
        App.getInstance().removeActivity(this);
    }

}

/*
 * Runs the login screen: an account-and-password form that calls UserApi.login, plus third-party
 * sign-in through ShareSDK for QQ and WeChat and through an Rx pipeline for Xiaomi. Each button
 * sets loginType before its flow starts. ShareSDK callbacks become Messages on resultHandler,
 * which hands them to handleSdkMessage; that method, like the Xiaomi pipeline, calls
 * UserApi.loginByOtherAccount. Both UserApi calls report to loginHandler, whose 0x111 branch
 * closes the screen and chooses the next step from loginType and whether a mobile number is bound.
 * onDestroy posts a LogintoPersonBean on EventBus carrying loginIndex.
 */
package com.garvador.app.Tiiku.Duia.KJZ.activity.login;

import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.evdanix.config.AppConstants;
import com.evdanix.duiba.kjb_lib.util.Settings;
import com.evdanix.onlineconfig.api.OnlineConfigAgent;
import com.evdanix.ssxqbank.api.QbankUserHelper;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.garvador.app.Tiiku.Duia.KJZ.R;
import com.garvador.app.Tiiku.Duia.KJZ.activity.usercenter.CheckMobileActivity;
import com.garvador.app.Tiiku.Duia.KJZ.api.UserApi;
import com.garvador.app.Tiiku.Duia.KJZ.application.SSXApplicationLike;
import com.garvador.app.Tiiku.Duia.KJZ.base.BaseActivity;
import com.garvador.app.Tiiku.Duia.KJZ.bean.LogintoPersonBean;
import com.garvador.app.Tiiku.Duia.KJZ.bean.XMLoginMessage;
import com.garvador.app.Tiiku.Duia.KJZ.handler.ResultHandler;
import com.garvador.app.Tiiku.Duia.KJZ.util.IntentUtil;
import com.garvador.app.Tiiku.Duia.KJZ.util.ToastUtil;
import com.garvador.app.Tiiku.Duia.KJZ.util.AppUtil;
import com.garvador.app.Tiiku.Duia.KJZ.util.PrefUtil;
import com.garvador.app.Tiiku.Duia.KJZ.util.UserManager;
import com.garvador.app.Tiiku.Duia.KJZ.view.ClearEditText;
import com.garvador.app.Tiiku.Duia.KJZ.view.EmailAutoCompleteTextView;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.account.openauth.f_2;
import com.xiaomi.account.openauth.h;
import com.xiaomi.account.openauth.j;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@NBSInstrumented
public class LoginActivity extends BaseActivity implements PlatformActionListener, TraceFieldInterface {
    private TextView barTitle;
    private TextView backTitle;
    private TextView rightText;
    private ImageView rightIcon;
    private LinearLayout backButton;
    private EmailAutoCompleteTextView emailInput;
    private ClearEditText passwordInput;
    private Button loginButton;
    private LinearLayout loadingLayout;
    private Button registButton;
    private TextView registText;
    private LinearLayout privacyLayout;
    private ImageView qqIcon;
    private ImageView wechatIcon;
    private ImageView xiaomiIcon;
    /**
     * Read from the launching Intent's "index" extra on every onResume, -1 when the extra is
     * missing; it is passed on to RegistActivity and posted with the EventBus message in
     * onDestroy.
     */
    private int loginIndex;
    private RelativeLayout thirdPartyLayout;
    private String tag = LoginActivity.class.getSimpleName();
    /**
     * Set once WeChat authorization starts, so the next onResume (when the user comes back from
     * WeChat) hides the keyboard and dismisses loading; onResume clears it, so this runs once per
     * attempt.
     */
    private boolean wechatLoginPending = false;
    /**
     * Defaults to account login and is overwritten by each login button; loginHandler's 0x111
     * branch compares it with LOGIN_DUIA to tell the account form from any third-party login.
     */
    private LoginType loginType = LoginType.LOGIN_DUIA;
    /**
     * Callback for both UserApi login calls; on what 0x111 the next screen depends on stored user
     * info, loginType and UserManager.isBindMobile().
     */
    private Handler loginHandler = new ResultHandler() {
        @Override
        public void onResult(int what, Bundle data) {
            super.onResult(what, data);
            switch (what) {
                case 0x2:
                    int state = data.getInt("state");
                    // A nonzero "state" counts as a failure: the typed account (when the view
                    // exists) and the "stateInfo" text are sent as a "login_failure" analytics
                    // event.
                    if (state != 0) {
                        Map<String, String> params = new HashMap<String, String>();
                        if (emailInput != null) {
                            params.put("phoneNum", emailInput.getText().toString());
                        }
                        params.put("erronMsg", data.getString("stateInfo"));
                        MobclickAgent.onEvent(LoginActivity.this, "login_failure", params);
                    }

                    break;
                case 0x111:
                    // Third-party login with user info already stored: the screen closes, then a
                    // bound mobile leads to syncing the user to QbankUserHelper, and an unbound
                    // one opens PerfectActivity.
                    if (SSXApplicationLike.ssxApplicationLike.getUserInfo() != null && !loginType.equals(LoginType.LOGIN_DUIA)) {
                        Log.e(tag, "授权 onComplete");
                        finish();
                        if (UserManager.isBindMobile()) {
                            // The VIP flag goes out as a string, "1" when the stored "isvip"
                            // preference is true and "0" otherwise; the user id must parse as an
                            // int for Integer.parseInt.
                            String vipStr = "0";
                            boolean isVip = PrefUtil.getBoolean(LoginActivity.this, "isvip", false);
                            if (isVip) {
                                vipStr = "1";
                            }
                            QbankUserHelper.setUserInfo(Integer.parseInt(UserManager.getUserId()), vipStr);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, PerfectActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // Account login, or no stored user info: with a bound mobile the same
                        // QbankUserHelper sync runs before loading is dismissed and the screen
                        // closes; without one the user is sent to CheckMobileActivity.
                        if (UserManager.isBindMobile()) {
                            String vipStr = "0";
                            boolean isVip = PrefUtil.getBoolean(LoginActivity.this, "isvip", false);
                            if (isVip) {
                                vipStr = "1";
                            }
                            QbankUserHelper.setUserInfo(Integer.parseInt(UserManager.getUserId()), vipStr);
                            dismissLoading();
                            finish();
                        } else {
                            finish();
                            Intent intent = new Intent(LoginActivity.this, CheckMobileActivity.class);
                            startActivity(intent);
                        }
                    }

                    break;
            }
        }

        @Override
        public void onError(String stateInfo) {
            // Any error text from the API is toasted as is, and the loading view is dropped so the
            // form can be used again.
            ToastUtil.show(LoginActivity.this, stateInfo, Toast.LENGTH_SHORT);
            dismissLoading();
            super.onError(stateInfo);
        }
    };
    /**
     * Holds the Xiaomi Rx chain so onDestroy can unsubscribe it; it stays null until the Xiaomi
     * button is pressed.
     */
    private Subscription loginSubscription;
    /**
     * 小米账户登陆APPid，以及回调地址
     */
    private long appId = AppConstants.XIAOMI_APP_ID;
    /**
     * Passed with appId into the builder chain that starts the Xiaomi authorization.
     */
    private String baseUrl = "http://www.edu-site.example/";

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for analytics is opened here and closed by onPageEnd in onPause.
        MobclickAgent.onPageStart("登录页面");
        MobclickAgent.onResume(this);

        if (wechatLoginPending) {
            wechatLoginPending = false;
            AppUtil.hideSoftInput(LoginActivity.this);
            dismissLoading();// 微信登录返回登录页时关闭loading
        }
        // When the Intent has no "index" extra the value is -1, and that value is what reaches
        // RegistActivity and the EventBus message.
        loginIndex = getIntent().getIntExtra("index", -1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录页面");
        MobclickAgent.onPause(this);
    }

    @Override
    public void initView() {
        barTitle = (TextView) findViewById(R.id.bar_title);
        backTitle = (TextView) findViewById(R.id.back_title);
        rightText = (TextView) findViewById(R.id.tv_bar_right);
        rightIcon = (ImageView) findViewById(R.id.iv_bar_right);
        backButton = (LinearLayout) findViewById(R.id.action_bar_back);
        emailInput = (EmailAutoCompleteTextView) findViewById(R.id.email);
        passwordInput = (ClearEditText) findViewById(R.id.passwd);
        loginButton = (Button) findViewById(R.id.login_bt);
        registButton = (Button) findViewById(R.id.go_regist);
        registText = (TextView) findViewById(R.id.zhuce);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        privacyLayout = (LinearLayout) findViewById(R.id.ll_yssm);
        qqIcon = (ImageView) findViewById(R.id.login_qq);
        wechatIcon = (ImageView) findViewById(R.id.login_wei);
        xiaomiIcon = (ImageView) findViewById(R.id.login_xiaomi);
        thirdPartyLayout = (RelativeLayout) findViewById(R.id.rl_sanfang);
        // The Xiaomi button is hidden whenever the online config "is_show_xm" holds any non-empty
        // value, whatever the text; a missing or empty value keeps it visible.
        String isShowXm = OnlineConfigAgent.getInstance().getConfigParams(this, "is_show_xm");
        if (!TextUtils.isEmpty(isShowXm)) {
            xiaomiIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void initTitleBar() {
        barTitle.setText("登录");
        backTitle.setText("返回");
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("忘记密码");
        rightIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initListener() {
        // Every tap goes to onClick, which dispatches on the view id.
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        registText.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        xiaomiIcon.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Loading is cleared before the default back handling closes the activity.
        dismissLoading();
        super.onBackPressed();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Analytics hooks run first; each early return below calls onClickEventExit itself, so
        // every enter call is paired with one exit.
        VdsAgent.onClick(this, v);
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {// 退出登录页面
            case R.id.action_bar_back:
                AppUtil.hideSoftInput(this);
                finish();
                break;
            case R.id.tv_bar_right:
                // The right-hand title text, set to "忘记密码" in initTitleBar, opens password
                // recovery.
                IntentUtil.jumpActivity(this, Forget01Activity.class);
                break;
            case R.id.zhuce: {
                // Registration receives the same index this screen was opened with.
                Intent intent = new Intent(this, RegistActivity.class);
                intent.putExtra("index", loginIndex);
                startActivity(intent);
            }
            break;
            case R.id.login_bt: // 登陆
                loginType = LoginType.LOGIN_DUIA;
                // Account login checks the network, then that neither account nor password is
                // empty, and only then shows progress and calls UserApi.login with loginHandler as
                // the callback.
                if (!AppUtil.isNetworkAvailable(this)) {
                    ToastUtil.show(LoginActivity.this,
                            getResources().getString(R.string.ssx_no_net), Toast.LENGTH_SHORT);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                String emailStr = emailInput.getText().toString();
                String passwdStr = passwordInput.getText().toString();
                if (TextUtils.isEmpty(emailStr) || TextUtils.isEmpty(passwdStr)) {
                    ToastUtil.show(LoginActivity.this, "账号或密码不能为空", Toast.LENGTH_SHORT);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                AppUtil.hideSoftInput(LoginActivity.this);
                showProgress("登录中...");
                UserApi api = new UserApi();
                api.login(emailStr, passwdStr, loginHandler);
                break;
            case R.id.login_qq:
                loginType = LoginType.LOGIN_QQ;
                // QQ login needs the QQ client package installed; without it a message is shown
                // and no authorization starts.
                if (!AppUtil.isAppInstalled(getApplicationContext(), "com.tencent.mobileqq")) {
                    showMessage(getString(R.string.qq_no_install));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // ShareSDK reports the result to this activity's onComplete, onError or onCancel,
                // which hand it to resultHandler.
                Platform qq = ShareSDK.getPlatform(getApplicationContext(), QQ.NAME);
                qq.setPlatformActionListener(this);
                qq.authorize();
                showLoading();
                break;
            case R.id.login_wei:
                loginType = LoginType.LOGIN_WX;
                if (!AppUtil.isAppInstalled(getApplicationContext(), "com.tencent.mm")) {
                    showMessage(getString(R.string.wechat_no_install));
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                Platform wechat = ShareSDK.getPlatform(getApplicationContext(), Wechat.NAME);
                // WeChat uses SSO authorization; loading is shown first and wechatLoginPending
                // lets onResume clear it when the user returns, even if no callback has run.
                showLoading();
                wechat.setPlatformActionListener(this);
                wechat.SSOSetting(true);
                wechat.authorize();
                Log.e(tag, "weixin login start");
                wechatLoginPending = true;
                break;
            case R.id.login_xiaomi:
                loginType = LoginType.LOGIN_XIAOMI;
                // xiaomiLogin only builds and subscribes the pipeline; the work runs on the io
                // scheduler and results are posted to the main thread, so showLoading here still
                // runs before any result is handled.
                xiaomiLogin();
                showLoading();
                break;
            case R.id.ll_yssm:
                IntentUtil.jumpActivity(this, PrivacyActivity.class);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 小米登陆
     */
    private void xiaomiLogin() {
        f_2<h> authFuture;
        authFuture = new j()
                .a(appId)
                .a(baseUrl)
                .a(new int[] { 1 }).a(this);
        // fetchXiaomiProfile runs on Schedulers.io() and its result is observed on the main
        // thread, where the UI may be touched. onNext forwards the parsed message to
        // handleXiaomiLogin; onError shows oauth_fail unless the error is an
        // OperationCanceledException, and dismisses loading in both cases.
        loginSubscription = Observable
                .create(new Observable.OnSubscribe<XMLoginMessage>() {
                    @Override
                    public void call(Subscriber<? super XMLoginMessage> subscriber) {
                        try {
                            XMLoginMessage loginMessage = fetchXiaomiProfile(authFuture);
                            subscriber.onNext(loginMessage);
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<XMLoginMessage>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!(e instanceof OperationCanceledException)) {
                            showMessage(getString(R.string.oauth_fail));
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onNext(XMLoginMessage loginMessage) {
                        handleXiaomiLogin(loginMessage);
                    }
                });
    }

    /**
     * 请求个人信息。
     *
     * @return 当前用户的用户信息。
     */
    public XMLoginMessage fetchXiaomiProfile( f_2<h> future)
            throws Exception {
        // If d() on the authorization result returns true, a bare Exception is thrown, which the
        // Rx onError turns into the oauth_fail message. Otherwise the token, MAC key and algorithm
        // read from it go into a second request for "/user/profile", and the returned JSON is
        // parsed into XMLoginMessage.
        h authResult = future.a();
        if (authResult.d()) {
            throw new Exception();
        } else {
            String accessToken = authResult.a();
            String macKey = authResult.b();
            String macAlgorithm = authResult.c();
            f_2<String> profileFuture =  new j()
                    .a(this, appId, "/user/profile", accessToken, macKey,
                            macAlgorithm);
            String profileJson = profileFuture.a();
            Gson gson = new Gson();
            return !(gson instanceof Gson) ? gson.fromJson(profileJson, XMLoginMessage.class)
                    : NBSGsonInstrumentation.fromJson(gson, profileJson, XMLoginMessage.class);
        }
    }

    /**
     * Only a code of 0 leads to the server login; other codes do nothing here. The open id is the
     * Xiaomi user id with the prefix "XIAOMI_" (user id 12345 gives "XIAOMI_12345") and is sent
     * with the nickname, the icon and an empty email.
     */
    public void handleXiaomiLogin(XMLoginMessage loginMessage) {
        if (loginMessage.getCode() == 0) {
            String openId = "XIAOMI_" + loginMessage.getData().getUserId();
            String nickName = loginMessage.getData().getMiliaoNick();
            String iconUrl = loginMessage.getData().getMiliaoIcon();
            showMessage(getString(R.string.oauth_fail_please_wait));
            UserApi api = new UserApi();
            api.loginByOtherAccount(getApplicationContext(), openId, nickName, iconUrl, "", loginHandler);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The message is posted on every destroy with islogin set to true, whether or not a login
        // succeeded, so subscribers also receive it when the user backs out.
        LogintoPersonBean mMessage = new LogintoPersonBean();
        mMessage.setIslogin(true);
        mMessage.setCurrentindex(loginIndex);
        EventBus.getDefault().post(mMessage);
        if (loginSubscription != null) {
            // Unsubscribing stops the Xiaomi pipeline from delivering into a destroyed activity.
            loginSubscription.unsubscribe();
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Log.e(tag, "授权 onComplete");
        dismissLoading();
        // Each ShareSDK callback is packed into a Message (arg1 1 = complete, 2 = error, 3 =
        // cancel; arg2 the action; obj the platform) and handled on resultHandler, which was
        // created on the main thread with the activity.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        resultHandler.sendMessage(msg);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Log.e(tag, "授权 onError");
        dismissLoading();
        // arg1 2 selects the failure branch of handleSdkMessage, which dismisses loading and shows
        // oauth_fail.
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = platform;
        resultHandler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Log.e(tag, "授权 onCancel");
        dismissLoading();
        // arg1 3 selects the cancel branch, which refreshes Settings and dismisses loading without
        // showing a message.
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        resultHandler.sendMessage(msg);
    }

    /**
     * Case 1 builds the open id from the platform name: QQ and QZone give "QQ_", WeChat gives
     * "WEIXIN_", and any other name gives "XIAOMI_". For example, WeChat user id "abc" becomes
     * "WEIXIN_abc". It is sent with the trimmed nickname, the icon and the email from the
     * platform's db.
     */
    private void handleSdkMessage(Message msg) {
        Platform plat = (Platform) msg.obj;
        switch (msg.arg1) {
            case 1: {
                // 成功
                Log.e(tag, "threeLoginResult 成功");
                // With a null platform there is nothing to log in with, so case 1 then does
                // nothing.
                if (plat != null) {
                    String userId = plat.getDb().getUserId();
                    String nick = plat.getDb().get("nickname").trim();
                    String email = plat.getDb().get("email");
                    String iconUrl = plat.getDb().getUserIcon();
                    showMessage(getString(R.string.oauth_fail_please_wait));
                    Log.e("tag", "登录返回的额数据" + plat.getDb().toString());
                    UserApi api = new UserApi();
                    String openId = "";
                    if (plat.getName().equals(QQ.NAME) || plat.getName().equals(QZone.NAME)) {
                        openId = "QQ_" + userId;
                    } else if (plat.getName().equals(Wechat.NAME)) {
                        openId = "WEIXIN_" + userId;
                    } else {
                        openId = "XIAOMI_" + userId;
                    }
                    api.loginByOtherAccount(getApplicationContext(), openId, nick, iconUrl, email, loginHandler);
                    showLoading();
                }
                break;
            }
            case 2: {
                // 失败
                Log.e(tag, "threeLoginResult 失败");
                dismissLoading();
                showMessage(getString(R.string.oauth_fail));
                break;
            }
            case 3: {
                // 取消
                Log.e(tag, "threeLoginResult 取消");
                Settings.refresh(this);
                dismissLoading();
                break;
            }
        }
    }

    /**
     * After a 100 ms sleep, a result is handled only while LoginActivity is the top activity, so
     * an authorization that finishes after the user has left this screen starts no server login.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 仅当登录页仍在前台时处理授权结果
            if (AppUtil.isActivityOnTop(getApplicationContext(), LoginActivity.class.getName()))
                handleSdkMessage(msg);
        }
    };

    @Override
    public void onPostCreate(Bundle bundle) {
        // Lifecycle events are reported to the tracing engine before the superclass handles them.
        NBSEventTraceEngine.onPostCreateEvent(getClass().getSimpleName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getSimpleName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the application state monitor before the superclass runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getSimpleName());
        super.onStop();
    }

    /**
     * LOGIN_DUIA marks the account-and-password form; the other values mark which third-party
     * button was pressed last.
     */
    private enum LoginType {
        LOGIN_DUIA, LOGIN_WX, LOGIN_QQ, LOGIN_XIAOMI
    }
}

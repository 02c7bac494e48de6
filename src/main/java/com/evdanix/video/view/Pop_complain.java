/*
 * A bottom-docked feedback form for the video player, with phone and content fields whose drafts
 * persist in a DiskCache under two keys. Closing saves the draft and resumes playback. Submitting
 * needs non-empty content and first shows a confirmation dialog whose two buttons both post the
 * feedback through ApiServiceProvider; the left one first passes local databases and log folders
 * to LogUploader and sends uploadLogFile 2 instead of 1. A successful reply clears the draft and
 * raises the per-user daily count in SpUtils that FunctionClickListener caps at 3. The host must
 * be a VideoPlayActivity, whose fields and video view are read directly.
 */
package com.evdanix.video.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdanix.video.AppResources;
import com.evdanix.video.VideoPlayActivity;
import com.evdanix.video.api.ApiServiceProvider;
import com.evdanix.video.bean.BaseModle;
import com.evdanix.video.cache.DiskCache;
import com.evdanix.video.download.manager.SubscriptionManager;
import com.evdanix.video.utils.CourseAccessManager;
import com.evdanix.video.utils.NetworkUtils;
import com.evdanix.video.utils.SpUtils;
import com.evdanix.video.utils.ToastUtils;
import com.evdanix.video.videoplay.PopupSizeUtils;
import com.evdanix.video.videoplay.VideoPlayView;
import com.evdanix.upload.LogUploader;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Pop_complain extends DialogFragment implements TextWatcher, View.OnClickListener {
    private InputMethodLayout inputRoot;
    private LinearLayout closeView;
    private EditText contentEdit;
    private TextView wordCountView;
    public EditText phoneEdit;
    private Button submitButton;
    private FrameLayout extFrame;
    /**
     * Holds the unsent draft, and is opened anew each time the views are built.
     */
    private DiskCache complainCache;

    /**
     * Cache keys for the phone and content drafts, removed only after a successful submit.
     */
    private final String phoneKey="complainPhone";
    private final String contentKey="complainContent";

    /**
     * Confirmation dialog, created on first use and reused; its content view and listeners are
     * replaced on each showConfirmDialog call.
     */
    private Dialog dialog;
    private View rootView;
    private Activity activity;
    private Window window;
    private int windowHeight;

    public Pop_complain() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Untitled black theme; setupWindow later resizes the window and makes it transparent.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initViews sets activity, window and rootView for the later steps.
        // findViews must run before the listeners are bound and the draft is restored, since both
        // use the found views.
        initViews();
        setupWindow();
        findViews();
        bindListeners();
        // The draft is restored once, when the views are made, so returning to the dialog keeps
        // what was typed since.
        restoreInput();
        return rootView;
    }

    private void initViews() {
        activity = getActivity();
        complainCache=DiskCache.open(new File(activity.getFilesDir(),"myComplain"), 50000000, Integer.MAX_VALUE);
        // getDialog() is already set here because DialogFragment builds its dialog before asking
        // for the view.
        window = getDialog().getWindow();
        rootView = View.inflate(activity, AppResources.LayoutResources.pop_complain, null);
    }

    private void setupWindow() {
        // Height is the screen height minus the popup height from PopupSizeUtils; for a 1920 px
        // screen and a 1080 px popup, the form gets the bottom 840 px.
        windowHeight = NetworkUtils.getScreenHeight(activity) - PopupSizeUtils.getPopupSize(activity, 16, 10).height;
        // The window itself is transparent, so only the inflated layout draws a background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, windowHeight);
        window.setGravity(Gravity.BOTTOM);
    }

    private void bindListeners() {
        closeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(this);
    }

    private void restoreInput() {
        // An empty or missing draft leaves the field blank.
        String phone = complainCache.getString(phoneKey);
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        else {
            phoneEdit.setText(null);
        }
        String content = complainCache.getString(contentKey);
        if (!TextUtils.isEmpty(content)) {
            contentEdit.setText(content);
        }
        else {
            contentEdit.setText(null);
        }
        // Brings the counter in line with the restored content.
        updateWordCount(getContentText());
    }

    private void findViews()
    {
        inputRoot=(InputMethodLayout)rootView.findViewById(AppResources.IdResources.complain_root_layout);
        closeView=(LinearLayout)rootView.findViewById(AppResources.IdResources.complain_close);
        extFrame=(FrameLayout)rootView.findViewById(AppResources.IdResources.complain_fl_ext);
        phoneEdit=(EditText)rootView.findViewById(AppResources.IdResources.complain_phone);
        contentEdit=(EditText)rootView.findViewById(AppResources.IdResources.complain_content);
        wordCountView=(TextView)rootView.findViewById(AppResources.IdResources.complain_wordsize);
        submitButton=(Button)rootView.findViewById(AppResources.IdResources.complain_submit);
    }

    public void setWindowGravity(int gravity)
    {
        // Does nothing before the views are built, since window is set in initViews.
        if(window!=null)
        {
            window.setGravity(gravity);
        }
    }
    public String getPhoneText()
    {
        // Returns an empty string before findViews has run.
        return phoneEdit!=null?phoneEdit.getText().toString():"";
    }
    public String getContentText()
    {
        return contentEdit!=null?contentEdit.getText().toString():"";
    }
    public Dialog getAlertDialog()
    {
        // Null until showConfirmDialog first runs.
        return dialog;
    }
    public void saveInput()
    {
        // Only non-empty text is written, so clearing a field before closing keeps the earlier
        // draft in the cache. Drafts are removed only after a successful submit.
        if(!TextUtils.isEmpty(getPhoneText()))
            complainCache.putString(phoneKey, getPhoneText());
        if(!TextUtils.isEmpty(getContentText()))
            complainCache.putString(contentKey,getContentText());
    }

    public void updateWordCount(String content)
    {
        // Shows the length out of 500: for example, 120 characters give "120/500" in the normal
        // color, and 500 or more turn the text red. The length is not capped here.
        if(!TextUtils.isEmpty(content))
        {
            wordCountView.setText(content.length()+"/500");
            if(content.length()>=500)
            {
                wordCountView.setTextColor(Color.RED);
            }else {
                wordCountView.setTextColor(activity.getResources().getColor(AppResources.ColorResources.video_complain_wordsize_color));
            }
        }else {
            wordCountView.setText("0/500");
        }

    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Keeps the counter current on every edit.
        updateWordCount(s.toString());
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Close saves the draft, resumes the player behind the form and dismisses the form.
        if (v.getId() == AppResources.IdResources.complain_close) {
            saveInput();
            ((VideoPlayView) ((VideoPlayActivity)activity).videoView).resumePlay();
            dismiss();
        } else if (v.getId() == AppResources.IdResources.complain_submit) {
            onSubmitClicked();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Both button listeners capture these arguments, and each call builds a fresh content view so
     * the latest values are used.
     */
    public void showConfirmDialog(final int userType, final int skuId, final int courseId, final int userId, final int source) {
        if (dialog == null) {
            dialog = new Dialog(activity, AppResources.StyleResources.MyDialog1);
        }
        View view = View.inflate(activity, AppResources.LayoutResources.dialog_alert, null);
        TextView tv1 = (TextView) view
                .findViewById(AppResources.IdResources.dialog_alert_left);
        TextView tv2 = (TextView) view
                .findViewById(AppResources.IdResources.dialog_alert_right);
        tv1.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // 上传本地数据库和日志目录，再提交反馈
                ArrayList<String> dbNames=new ArrayList<>();
                // Database names and folders under the app's external data directory are handed to
                // LogUploader, together with the user or device id and a file-name pattern.
                dbNames.add("User_info.db");
                dbNames.add("videodata");
                dbNames.add("shejujun_download_xutils.db");

                ArrayList<String> cacheDirPaths=new ArrayList<>();
                cacheDirPaths.add(Environment.getExternalStorageDirectory() + "/Android/data/"+ activity.getPackageName()+"/lelog/");
                cacheDirPaths.add(Environment.getExternalStorageDirectory() + "/Android/data/"+ activity.getPackageName()+"/files/video/videolog/");

                LogUploader.getInstance().upload(dbNames, null, getUserIdOrDeviceId(activity), cacheDirPaths, ".*tiku_(.+)\\.db(.*)|.*native.*");

                // The left button sends uploadLogFile 2 and the right one sends 1; otherwise both
                // submit the same way.
                submitWithNetworkCheck(userType, skuId, courseId, userId, source, 2);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                NBSEventTraceEngine.onClickEventEnter(v, this);
                submitWithNetworkCheck(userType, skuId, courseId, userId, source, 1);
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Whenever the confirmation closes, whether by a button, back or an outside tap, playback
        // resumes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                ((VideoPlayView) ((VideoPlayActivity) activity).videoView).resumePlay();

            }
        });
        VdsAgent.showDialog(dialog);

    }

    /**
     * 用户id，为空时取设备id
     */
    private String getUserIdOrDeviceId(Context context) {
        String userIdOrDeviceId = String.valueOf(((VideoPlayActivity) context).userVideoInfo.getUserId());
        if (TextUtils.isEmpty(userIdOrDeviceId)) {
            userIdOrDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        return userIdOrDeviceId;
    }

    private void submitWithNetworkCheck(int userType, int skuId, int courseId, int userId, int source, int uploadLogFile) {
        // With a network, the request starts and both dialogs close at once, before the reply
        // comes. Without one, a toast shows, the draft is saved and the form closes.
        if(NetworkUtils.isNetworkAvailable(activity))
        {
            submitComplain(userType,
                    skuId, courseId,
                    userId, source, uploadLogFile,NetworkUtils.getVersionCode(activity)+"",
                    NetworkUtils.getOsVersion(),
                    NetworkUtils.getPhoneModel());
            dialog.dismiss();
            dismiss();
        }
        else
        {
            ToastUtils.show(activity, "没有网络，请联网提交～", Toast.LENGTH_SHORT);
            saveInput();
            dismiss();
        }
    }

    /**
     * 提交反馈内容
     */
    public void submitComplain(int userType,int skuId,int courseId,int userId,int source, int uploadLogFile, String appVersion, String osVersion, String phoneModel)
    {
        // Content and phone are read from the fields when the request is built, so the fields must
        // still hold the text at this point.
        Observable<BaseModle> observable = ApiServiceProvider.from(activity).submitComplain(userType,
                skuId, courseId,
                userId, source, uploadLogFile, getContentText(),
                1, appVersion,
                osVersion, phoneModel, getPhoneText());
        Subscriber<BaseModle> subscriber = new Subscriber<BaseModle>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged, and no toast is shown.
                Log.e("Pop_complain", " submitComplain onError exception :" + e.toString());
            }

            @Override
            public void onNext(BaseModle baseModle) {
                handleResult(baseModle);
            }

            private void handleResult(BaseModle baseModle)
            {
                // State 0 is success, and -1 shows the server's message if it has one; other
                // states are ignored.
                if(baseModle.getState()==0)
                {
                    ToastUtils.show(activity, activity.getString(
                            AppResources.StringResources.video_complain_submit_sucess), Toast.LENGTH_SHORT);
                    if(complainCache!=null)
                    {
                        complainCache.remove(phoneKey);
                        complainCache.remove(contentKey);
                    }
                    if(contentEdit!=null)
                        contentEdit.setText(null);
                    if(phoneEdit!=null)
                        phoneEdit.setText(null);
                    // Resets the counter to "0/500" after the fields are cleared.
                    updateWordCount(contentEdit.getText().toString());
                    // Reads the stored count for this user and stores it plus one, or 1 on a new
                    // day.
                    saveSubmitRecord(SpUtils.getInt(
                            activity, userId + "",
                            0), userId);

                }
                else if(baseModle.getState()==-1)
                {
                    if(!TextUtils.isEmpty(baseModle.getStateInfo()))
                    {
                        ToastUtils.show(activity,baseModle.getStateInfo(), Toast.LENGTH_SHORT);
                        Log.e("Pop_complain", " submitComplain server exception :" + baseModle.getStateInfo());
                    }
                }
            }
        };
        // The request runs on an io thread and the reply is handled on the main thread, where the
        // toasts and view updates are allowed.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        // Registered with SubscriptionManager under the key "complainSubmit".
        SubscriptionManager.getInstance().addSubscription("complainSubmit",subscriber);
    }

    private void onSubmitClicked()
    {
        // Only content is required; the phone number may be empty.
        if (TextUtils.isEmpty(getContentText())) {
            ToastUtils.show(activity, "您需要填写反馈内容后才可提交", Toast.LENGTH_SHORT);
        }
        else
        {
            // Source is 1 here, and the user type, sku and ids come from the player activity.
            showConfirmDialog(CourseAccessManager.getInstance().getUserType(activity),
                    ((VideoPlayActivity)activity).userVideoInfo.getSkuId(),
                    ((VideoPlayActivity)activity).courseId, ((VideoPlayActivity)activity).userVideoInfo.getUserId(),
                    1);
        }
    }

    private void saveSubmitRecord(int submitCount,int userId)
    {
        // The count is per day: the first submit of a new day starts it again.
        if (!NetworkUtils.isSameDay(SpUtils.getLong(activity, userId + "date", 0))) {
            submitCount = 0;
        }
        // Example: a count of 2 stored today becomes 3, which blocks the form in
        // FunctionClickListener, while a count of 3 from yesterday becomes 1.
        ++submitCount;
        // The date is rewritten on every submit, so it marks the latest one.
        SpUtils.putLong(activity,
                userId + "date",
                System.currentTimeMillis());
        // 增加提交次数
        SpUtils.putInt(activity, userId+"", submitCount);
    }
}

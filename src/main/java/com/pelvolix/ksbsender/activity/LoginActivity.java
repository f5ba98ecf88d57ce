/*
 * Drives the login screen: it checks connectivity, asks the server for the newest version code,
 * then wires up the phone/password form. Network replies from the version check and login requests
 * arrive in xUtils callbacks, which store their details in fields and post a code to the handler.
 * The handler then shows the update dialog, an error toast, the code-138 dialog, or opens
 * MainActivity. SharePrefUtil is the shared store: it keeps the remembered credentials across
 * launches and, on a successful login, the profile fields that other screens read later.
 */
package com.pelvolix.ksbsender.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pelvolix.ksbsender.R;
import com.pelvolix.ksbsender.dialog.CustomDialog;
import com.pelvolix.ksbsender.hleper.NetworkHelper;
import com.pelvolix.ksbsender.hleper.UpdateVersion;
import com.pelvolix.ksbsender.utils.CheckNetWorkUtils;
import com.pelvolix.ksbsender.utils.MD5Util;
import com.pelvolix.ksbsender.utils.SharePrefUtil;
import com.pelvolix.ksbsender.utils.URLutils;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "---------->TAG";

    private Button button_login;
    private EditText editText_pass;
    private EditText editText_phone;
    private RelativeLayout relativeLayout_forget_pass;
    private RelativeLayout relativeLayout_activate;

    /**
     * Work status from the login reply; it defaults to 0 if the reply has no such key, and is also
     * saved to preferences under the same name.
     */
    private int work_status;
    private CheckBox checkBox_remember;
    private boolean is_remember;
    /**
     * Error text from a failed version check, set before OBTAIN_SERVER_VERSION_FAIL is posted so
     * the handler can append it to the toast.
     */
    private String fail_msg;
    /**
     * Server error text from a failed login, filled in just before LOGIN_FAIL is posted.
     */
    private String login_fail;
    private CustomDialog dialog;
    /**
     * error_code from the last failed login; the handler only checks it for the value 138 and
     * otherwise shows a plain toast.
     */
    private int code;

    /**
     * Shared client for the version check only; uploadResult creates its own local instance.
     */
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * Stays 0 if the package lookup fails, so in that case any positive server version triggers
     * the update prompt.
     */
    private int localVersion;
    private int serverVersion;

    /**
     * 需要更新
     */
    private static final int NEED_UPDATE = 1001;
    /**
     * 获取服务器版本失败
     */
    private static final int OBTAIN_SERVER_VERSION_FAIL = 1002;
    /**
     * 登录失败
     */
    private static final int LOGIN_FAIL = 1003;
    /**
     * 登录成功
     */
    private static final int LOGIN_SUCCESS = 1004;
    /**
     * Every UI reaction to a network reply goes through here, keyed by msg.what. The data a case
     * needs must be written to the fields before the message is sent.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEED_UPDATE:
                    // Builds a fresh UpdateVersion each time; the dialog is bound to this
                    // activity.
                    UpdateVersion updateVersion = new UpdateVersion(LoginActivity.this);
                    updateVersion.showUpdateDialog();
                    break;
                case OBTAIN_SERVER_VERSION_FAIL:
                    Toast.makeText(LoginActivity.this, "获取服务器信息失败," + fail_msg, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case LOGIN_FAIL:
                    // Only error code 138 gets the dialog; any other failure code falls through to
                    // the toast below.
                    if (code == 138) {
                        //生成一个对话框,点击确认,跳到考试页面,并无需重新输入用户名和密码
                        CustomDialog.Builder customBuilder = new
                                CustomDialog.Builder(LoginActivity.this);
                        //填充一个Dialog
                        View view = LayoutInflater.from(LoginActivity.this).inflate(
                                R.layout.dialog_exam_fail, null);
                        //传入Dialog的View
                        customBuilder.setContentView(view);
                        customBuilder.setPositiveButton("继续", new DialogInterface.
                                OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //意图传递
                                Intent intent = new Intent(LoginActivity.this, ExamActivity.class);
                                Bundle bundle = new Bundle();
                                // Reads the phone field when the button is pressed, not when the
                                // dialog opens, so an edit made in between is what gets passed.
                                bundle.putString("phone", editText_phone.getText().toString());
                                intent.putExtras(bundle);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        customBuilder.setNegativeButton("下次再说", new DialogInterface.
                                OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        // The dialog is kept in a field, but it is created again for every 138
                        // failure.
                        dialog = customBuilder.create();
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(true);
                    } else {
                        // login_fail comes from the "errors" key; optString yields an empty string
                        // when the key is absent.
                        Toast.makeText(LoginActivity.this, "登录失败," + login_fail, Toast
                                .LENGTH_SHORT).show();
                    }
                    break;
                case LOGIN_SUCCESS:
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    //意图传递
                    Bundle bundle = new Bundle();
                    // flag_intent = 1 tells MainActivity that it was opened from login.
                    bundle.putInt("flag_intent", 1);
//                为bundle对象装入数据
                    intent.putExtras(bundle);
//                通过Intent对象启动另外一个Activity
                    startActivity(intent);
                    // Finishing removes the login screen from the back stack, so Back from
                    // MainActivity does not come back here.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        /*****************************捕捉异常******************************/
        try {
            // These run in order: network check, then version check, then view setup. An exception
            // in the first two skips initView, leaving the form with no listeners; the exception
            // is reported to Umeng and Testin instead of crashing.
            checkedInternet();
            checkedServerVersion();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
            //友盟异常捕捉
            MobclickAgent.reportError(getApplicationContext(), e);
            //testin云测
            TestinAgent.uploadException(this, e.toString(), e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    //检测网络
    public void checkedInternet() {
        // Only warns. It does not stop checkedServerVersion from running next, and that method
        // does its own connectivity check.
        if (!(CheckNetWorkUtils.isNetworkAvailable(this))) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage("网络未连接,请设置网络");

            ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    // Opens system settings; no onActivityResult is shown here, so coming back
                    // does not re-run the checks.
                    startActivityForResult(intent, 0);
                }
            });
            ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Kills the whole process rather than just finishing this activity.
                    System.exit(0);
                }
            });
            ab.show();
        }
    }

    /**
     * 检查版本
     */
    public void checkedServerVersion() {
        //获取本地软件版本号
        try {
            // versionCode is the integer build number that gets compared with the server's
            // version_num.
            localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Uses NetworkHelper here, while checkedInternet uses CheckNetWorkUtils; both have to
        // report offline for both warnings to appear.
        if (NetworkHelper.isNetworkConnected(this)) //当前网络可用
        {
            String url = URLutils.sender_check_version;
            // POST with no parameters; the reply is parsed as JSON in onSuccess.
            httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i(TAG, "获取服务器版本信息:" + responseInfo.result);
                    JSONObject jsonObject = null;
                    try {
                        // A malformed body, or a missing "success" or "obj" key, throws
                        // JSONException. That is only logged, so the user gets no message.
                        jsonObject = new JSONObject(responseInfo.result);
                        boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess) {
                            JSONObject jsonObject2 = jsonObject.getJSONObject("obj");
                            //获取服务器版本号
                            serverVersion = jsonObject2.getInt("version_num");
                            //获取对应版本的版本名
                            SharePrefUtil.saveString(LoginActivity.this, "version_code",
                                    jsonObject2.optString("version_code"));

                            //比较
                            if (localVersion < serverVersion) {
                                // Example: local 3 and server 4 means 3 < 4, so the update dialog
                                // is posted. Local 4 and server 4 only logs.
                                Message message = new Message();
                                message.what = NEED_UPDATE;
                                handler.sendMessage(message);
                            } else {
                                Log.i(TAG, "版本号相同无需升级");
                            }
                        } else //如果isSuccess为false
                        {
                            fail_msg = jsonObject.optString("errors");
                            Message message = new Message();
                            message.what = OBTAIN_SERVER_VERSION_FAIL;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Network-level failure; unlike a success:false reply, it does not go through
                    // the handler.
                    Toast.makeText(LoginActivity.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
                }
            });
        } else//当前网络不可用
        {
            Toast.makeText(LoginActivity.this, "无网络连接!!", Toast.LENGTH_SHORT).show();
        }
    }

    public void initView() {
        // The checkbox state saved at the last login attempt decides whether the fields are
        // pre-filled.
        is_remember = SharePrefUtil.getBoolean(this, "is_remember", false);
        button_login = (Button) findViewById(R.id.button_login);
        editText_pass = (EditText) findViewById(R.id.editText_pass);
        editText_phone = (EditText) findViewById(R.id.editText_phone);
        checkBox_remember = (CheckBox) findViewById(R.id.checkBox_remember);
        relativeLayout_forget_pass = (RelativeLayout) findViewById(R.id.relativeLayout_forget_pass);
        relativeLayout_activate = (RelativeLayout) findViewById(R.id.relativeLayout_activate);
        // When remember is set, both the stored phone and password are restored. When it is clear,
        // the fields stay empty even though the phone was saved.
        if (is_remember) {
            checkBox_remember.setChecked(true);
            //自动填充
            String phone = SharePrefUtil.getString(this, "phone", "");
            String pass = SharePrefUtil.getString(this, "pass", "");
            editText_phone.setText(phone);
            editText_pass.setText(pass);
        }
        // The activity is the single click listener for all three views, and onClick dispatches on
        // the view id.
        button_login.setOnClickListener(this);
        relativeLayout_forget_pass.setOnClickListener(this);
        relativeLayout_activate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                /**
                 * 记住密码
                 */
                String phone = editText_phone.getText().toString();
                // Preferences are written before the request is sent, so the choices persist even
                // if the login then fails.
                String pass = editText_pass.getText().toString();
                boolean remember = checkBox_remember.isChecked();
                SharePrefUtil.saveBoolean(this, "is_remember", remember);
                SharePrefUtil.saveString(this, "phone", phone);
                // When remember is unchecked, an empty password overwrites any earlier saved one.
                // The phone is always saved.
                SharePrefUtil.saveString(this, "pass", remember ? pass : "");
                // Reads the fields again; they hold the same text as the phone and pass locals
                // above.
                uploadResult(URLutils.sender_login, editText_phone.getText
                        ().toString(), editText_pass.getText().toString());
                break;
            case R.id.relativeLayout_forget_pass:
                Intent intent1 = new Intent(LoginActivity.this, ForgetPassActivity1.class);
                startActivity(intent1);
                break;
            case R.id.relativeLayout_activate:
                Intent intent2 = new Intent(this, ActivateActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }

    }

    /**
     * 提交结果
     */
    public void uploadResult(String url, String phone, String passwd) {
        if (NetworkHelper.isNetworkConnected(this)) //当前网络可用
        {
            RequestParams params = new RequestParams();
            params.addBodyParameter("phone", phone);
            // The password is sent as MD5Util.MD5 of the typed text, not the raw text.
            params.addBodyParameter("passwd", MD5Util.MD5(passwd));
            // A local client that shadows the httpUtils field.
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i(TAG, "登录结果已返回");
                    JSONObject jsonObject = null;
                    try {
                        // A missing "success" or "obj" key, or invalid JSON, ends up in the catch
                        // below, which shows a server-data toast.
                        jsonObject = new JSONObject(responseInfo.result);
                        boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess) {
                            JSONObject jsonObject2 = jsonObject.getJSONObject("obj");
                            // optInt and optString store defaults (0 or an empty string) for
                            // absent keys rather than failing the login.
                            work_status = jsonObject2.optInt("work_status");
                            SharePrefUtil.saveInt(LoginActivity.this, "work_status", work_status);
                            // These profile values are cached for other screens, for example
                            // PersonaDataActivity reads c_name, c_phone, identity_card_id,
                            // office_name, site_name, bank_card_no and bank_name.
                            SharePrefUtil.saveString(LoginActivity.this, "c_id", jsonObject2.optString
                                    ("c_id"));
                            SharePrefUtil.saveString(LoginActivity.this, "c_name", jsonObject2
                                    .optString("c_name"));
                            SharePrefUtil.saveString(LoginActivity.this, "office_id",
                                    jsonObject2.optString
                                            ("office_id"));//公司编号
                            SharePrefUtil.saveString(LoginActivity.this, "c_phone",
                                    jsonObject2.optString
                                            ("c_phone"));//电话
                            SharePrefUtil.saveString(LoginActivity.this, "identity_card_id",
                                    jsonObject2.optString("identity_card_id"));
                            SharePrefUtil.saveString(LoginActivity.this, "office_name",
                                    jsonObject2.optString("office_name"));//公司名
                            SharePrefUtil.saveString(LoginActivity.this, "site_name",
                                    jsonObject2.optString("site_name"));//站点
                            SharePrefUtil.saveString(LoginActivity.this, "bank_card_no",
                                    jsonObject2.optString("bank_card_no"));
                            SharePrefUtil.saveString(LoginActivity.this, "bank_name",
                                    jsonObject2.optString("bank_name"));

                            // Posted only after all the profile values above are saved, so
                            // MainActivity starts with them in place.
                            Message message = new Message();
                            message.what = LOGIN_SUCCESS;
                            handler.sendMessage(message);
                        } else //如果isSuccess为false
                        {
                            // Both login_fail and code are set before LOGIN_FAIL is sent, because
                            // the handler reads them.
                            login_fail = jsonObject.optString("errors");
                            code = jsonObject.optInt("error_code");
                            Message message = new Message();
                            message.what = LOGIN_FAIL;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the version check, a parse failure here is reported to the user.
                        Toast.makeText(LoginActivity.this, "服务器数据异常!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // HTTP or connection failure; nothing is saved and no handler message is sent.
                    Toast.makeText(LoginActivity.this, "无法连接服务器!", Toast.LENGTH_SHORT).show();
                }
            });
        } else//当前网络不可用
        {
            // The credentials were already saved in onClick even though no request is sent.
            Toast.makeText(this, "无网络连接!!", Toast.LENGTH_SHORT).show();
        }
    }


}

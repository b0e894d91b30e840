/*
 * Runs a three-page registration wizard. It gathers personal details, two camera photos, and a
 * phone number with an SMS code into one RegisterInfoParam, then hands that to RegisterViewModel.
 * The page field (1 to 3) decides both which check register_btn runs and where back goes. Each
 * verification method fills applyInfoParam and, only when all its checks pass, shows the next
 * panel and moves page on. Photo files come from PhotoUtils with request codes 201 and 202,
 * survive recreation through the saved instance state, and are processed in onActivityResult.
 * Results come back through the IRegisterInterface callbacks, which reset the isLoad guard and
 * hide the progress overlay.
 */
package com.fentavo.hzxwremotevideo.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentavo.hzxwremotevideo.R;
import com.fentavo.hzxwremotevideo.XwVideoApp;
import com.fentavo.hzxwremotevideo.model.RegisterViewModel;
import com.fentavo.hzxwremotevideo.navigator.IPopupInterface;
import com.fentavo.hzxwremotevideo.navigator.IRegisterInterface;
import com.fentavo.hzxwremotevideo.network.Param.CodeInfoParam;
import com.fentavo.hzxwremotevideo.network.Param.RegisterInfoParam;
import com.fentavo.hzxwremotevideo.utils.AuthorizationUtils;
import com.fentavo.hzxwremotevideo.utils.DuanXinBaoSMSUtil;
import com.fentavo.hzxwremotevideo.utils.PermissionPageUtils;
import com.fentavo.hzxwremotevideo.utils.PhotoUtils;
import com.fentavo.hzxwremotevideo.utils.PopupWindowUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RegisterActivity extends BaseActivity implements IRegisterInterface, IPopupInterface {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    @BindView(R.id.back)
    TextView back;
    @BindView(R.id.title_tv)
    TextView titleTv;
    @BindView(R.id.new_btn)
    TextView newBtn;
    @BindView(R.id.personal_img)
    ImageView personalImg;
    @BindView(R.id.personal_tv)
    TextView personalTv;
    @BindView(R.id.line_one)
    View lineOne;
    @BindView(R.id.code_img)
    ImageView codeImg;
    @BindView(R.id.code_tv)
    TextView codeTv;
    @BindView(R.id.line_two)
    View lineTwo;
    @BindView(R.id.note_img)
    ImageView noteImg;
    @BindView(R.id.note_tv)
    TextView noteTv;
    @BindView(R.id.name_et)
    EditText nameEt;
    @BindView(R.id.id_et)
    EditText idEt;
    @BindView(R.id.man)
    RadioButton man;
    @BindView(R.id.woman)
    RadioButton woman;
    @BindView(R.id.password_et)
    EditText passwordEt;
    @BindView(R.id.re_password_et)
    EditText rePasswordEt;
    @BindView(R.id.personal_img_one)
    ImageView personalImgOne;
    @BindView(R.id.id_img)
    ImageView idImg;
    @BindView(R.id.custody_name_et)
    EditText custodyNameEt;
    @BindView(R.id.custody_number_et)
    EditText custodyNumberEt;
    @BindView(R.id.telephone_et)
    EditText telephoneEt;
    @BindView(R.id.validateNum_btn)
    TextView validateNumBtn;
    @BindView(R.id.code_et)
    EditText codeEt;
    @BindView(R.id.first_linear)
    LinearLayout firstLinear;
    @BindView(R.id.second_linear)
    LinearLayout secondLinear;
    @BindView(R.id.third_linear)
    LinearLayout thirdLinear;
    @BindView(R.id.register_btn)
    TextView registerBtn;
    @BindView(R.id.prison_spin)
    Spinner prisonSpin;
    @BindView(R.id.progressContainer)
    ConstraintLayout progressContainer;
    @BindView(R.id.txt_tv)
    TextView txtTv;
    private Intent intent;
    /**
     * Guard against duplicate registration requests: verificationThree sends only while this is
     * true and then sets it false, and both register callbacks and onDestroy set it back to true.
     */
    private boolean isLoad=true;
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private RegisterViewModel viewModel;
    /**
     * Camera output for the portrait (midFile, request 201) and for the ID card photo (idFile,
     * request 202); each is null until a capture starts and is set back to null when the camera is
     * cancelled.
     */
    private File midFile, idFile;
    private TimeCount mTimeCount;
    /**
     * idCard is kept after page 1 so onSuccessRegister can pass it to BindingActivity; updateTime
     * holds a millisecond timestamp used as the Glide signature.
     */
    private String spinTv, idCard,updateTime;
    private PopupWindowUtils popupWindowUtils;
    private PermissionPageUtils permissionPageUtils;
    /**
     * Created once in initView and filled across all three pages, so values set on earlier pages
     * stay in place when the user steps back and forward.
     */
    private RegisterInfoParam applyInfoParam;
    /**
     * Current wizard step, 1 to 3; it is always changed together with a showContent call so the
     * visible panel and this value agree.
     */
    private int page=1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the photo files when the activity is recreated; without this, midFile and
        // idFile would be null when onActivityResult later runs for a capture started before
        // recreation.
        if (savedInstanceState != null) {
            idFile = (File) savedInstanceState.getSerializable("idFile");
            midFile = (File) savedInstanceState.getSerializable("midFile");
        }
        // The translucent status bar flag is only available from KitKat (API 19) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_register);
        // Binding must follow setContentView so the @BindView fields find their views; initView,
        // initSpin and showContent below all use them.
        ButterKnife.bind(this);

        initView();

        initSpin();

        // Start on page 1, matching the initial value of page.
        showContent(true, false, false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("idFile", idFile);
        outState.putSerializable("midFile", midFile);
    }

    private void initView() {
        permissionPageUtils = new PermissionPageUtils(this);
        viewModel = new RegisterViewModel();
        viewModel.setRegisterNavigator(this);
        titleTv.setText("注册");
        newBtn.setVisibility(View.GONE);

        applyInfoParam=new RegisterInfoParam();
        intent = getIntent();
        // Counts down 60 000 ms in 1 000 ms steps and drives the label and clickability of the SMS
        // code button.
        mTimeCount = new TimeCount(60 * 1000, 1000);
    }

    private void initSpin() {
        prisonSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label found at the same position in R.array.prison.
                spinTv = getResources().getStringArray(R.array.prison)[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @OnClick({R.id.back, R.id.personal_img_one, R.id.id_img, R.id.register_btn, R.id.validateNum_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                // On page 1, back leaves the wizard with result code 2 and empty tel and password
                // extras on the launching intent. On pages 2 and 3 it steps back one page and
                // clears that step's indicators, because showContent only ever sets them selected.
                if (page==1) {
                    intent.putExtra("tel", "");
                    intent.putExtra("password", "");
                    setResult(2, intent);
                    finish();
                }else if (page==2) {
                    showContent(true, false, false);
                    page=1;
                    codeImg.setSelected(false);
                    codeTv.setSelected(false);
                    lineTwo.setSelected(false);
                }else if (page==3) {
                    showContent(false, true, false);
                    page=2;
                    noteImg.setSelected(false);
                    noteTv.setSelected(false);
                }
                break;
            case R.id.personal_img_one:
                // From Android 6 (API 23) the camera needs a runtime permission, so the request
                // goes through getPermission; type 144 leads to request code 201 for the portrait,
                // and 145 to 202 for the ID photo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPermission(144);
                } else {
                    midFile = PhotoUtils.doTakePhoto(this, 201);
                }
                break;
            case R.id.id_img:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getPermission(145);
                } else {
                    idFile = PhotoUtils.doTakePhoto(this, 202);
                }
                break;
            case R.id.validateNum_btn:
                // The countdown starts as soon as codeup is called, whatever that request later
                // reports, so the button stays locked for the full minute.
                String tel = telephoneEt.getText().toString().trim();
                if (!tel.equals("")) {
                    if (RegexUtils.isMobileExact(tel)) {
                        viewModel.codeup(tel);
                        mTimeCount.start();
                    } else {
                        Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.register_btn:
                // The same button advances the wizard; each verification method moves to the next
                // page only when all of its checks pass.
                if (page==1) {
                    verificationOne();
                }else if (page==2) {
                    verificationTwo();
                }else if (page==3) {
                    verificationThree();
                }
                break;
        }
    }


    private void showPopup() {
        popupWindowUtils = new PopupWindowUtils(this);
        popupWindowUtils.setiPopupInterface(this);
        // 0X53 identifies this popup; onAgreePremission acts only on that flag.
        popupWindowUtils.showMenu("温馨提醒", R.string.permission_camera, 0X53);

    }
    private void getPermission(final int type) {
        XXPermissions.with(this)
                .permission(AuthorizationUtils.PicturePermissions)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // A photo is taken only when every requested permission was granted; a
                        // partial grant takes no photo here.
                        if (isAll) {
                            //如果申请的权限被允许，则直接走后面的流程
                            if (144 == type) {
                                midFile = PhotoUtils.doTakePhoto(RegisterActivity.this, 201);
                            } else if (145 == type) {
                                idFile = PhotoUtils.doTakePhoto(RegisterActivity.this, 202);
                            }
                        }

                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        showPopup();
                    }
                });
    }

    /**
     * 隐藏或显示 页面
     *
     * @param isFirst  第一页
     * @param isSecond 第二页
     * @param isThird  第三页
     */
    private void showContent(boolean isFirst, boolean isSecond, boolean isThird) {
        // With exactly one flag true, exactly one panel is visible. The button reads 下一步 on pages
        // 1 and 2 and 完成 on page 3.
        firstLinear.setVisibility(isFirst ? View.VISIBLE : View.GONE);
        secondLinear.setVisibility(isSecond ? View.VISIBLE : View.GONE);
        thirdLinear.setVisibility(isThird ? View.VISIBLE : View.GONE);
        if (isFirst) {
            personalImg.setSelected(true);
            personalTv.setSelected(true);
            lineOne.setSelected(true);
            registerBtn.setText("下一步");
        } else if (isSecond) {
            codeImg.setSelected(true);
            codeTv.setSelected(true);
            lineTwo.setSelected(true);
            registerBtn.setText("下一步");
        } else if (isThird) {
            noteImg.setSelected(true);
            noteTv.setSelected(true);
            registerBtn.setText("完成");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fresh timestamp per result becomes the Glide signature, so loading the same file path
        // again does not reuse the cached image of an earlier capture.
        updateTime = String.valueOf(System.currentTimeMillis());
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 201:
                    // angleConversion returns the file to use from now on, so the field is
                    // replaced before Glide loads it and before verificationTwo reads it.
                    midFile = PhotoUtils.angleConversion(midFile);
                    Glide.with(this).load(midFile)
                            .placeholder(R.drawable.tab_add_photo)
                            .signature(new StringSignature(updateTime)).into(personalImgOne);
                    break;
                case 202:
                    idFile = PhotoUtils.angleConversion(idFile);
                    Glide.with(this).load(idFile)
                            .placeholder(R.drawable.tab_add_photo)
                            .signature(new StringSignature(updateTime)).into(idImg);
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled capture drops the file, so verificationTwo rejects the step until that
            // photo is taken again.
            switch (requestCode) {
                case 201:
                    midFile = null;
                    break;
                case 202:
                    idFile = null;
                    break;
            }
        }
    }
    @Override
    public void onSuccessRegister(String msg) {
        // Resets the request guard and hides the overlay shown by verificationThree, then opens
        // BindingActivity with the ID card number from page 1 and closes this screen.
        isLoad=true;
        progressContainer.setVisibility(View.GONE);
        ToastUtils.showShort(msg);
        BindingActivity.newInstance(this, idCard, 1);
        finish();
    }
    @Override
    public void onFailedRegister(String msg) {
        // Re-enables sending so the user can correct the fields and tap 完成 again.
        isLoad=true;
        progressContainer.setVisibility(View.GONE);
        ToastUtils.showShort(msg);
    }

    @Override
    public void onSuccessCode(String msg) {
        // Outcomes of the code request only show the message; they neither stop nor restart the
        // countdown begun in onViewClicked.
        ToastUtils.showShort(msg);
    }

    @Override
    public void onFailedCode(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void onFinishActivity(int flag) {
        // Dismisses and drops the permission popup, whatever the flag.
        if (popupWindowUtils != null) {
            popupWindowUtils.demissMenu();
            popupWindowUtils = null;
        }
    }

    @Override
    public void onAgreePremission(int flag) {
        // Only the camera-permission popup (flag 0X53) leads on to the permission settings page.
        if (0X53 == flag) {
            if (popupWindowUtils != null) {
                popupWindowUtils.demissMenu();
                popupWindowUtils = null;
            }
            permissionPageUtils.jumpPermissionPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressContainer!=null) {
            isLoad=true;
            progressContainer.setVisibility(View.GONE);
        }
        // Cancelling the timer stops its onTick and onFinish from updating validateNumBtn after
        // the activity has been destroyed.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    /**
     * Locks the SMS button while counting and restores its text and clickability when the time
     * runs out; setClickable(false) is repeated on each tick.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            validateNumBtn.setClickable(false);
            // Integer division truncates, e.g. 45 300 ms left shows 45秒后重新获取.
            validateNumBtn.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
        @Override
        public void onFinish() {
            validateNumBtn.setClickable(true);
            validateNumBtn.setText("获取验证码");
        }
    }
    Runnable downloadRun = new Runnable() {
        @Override
        public void run() {
            String strRand = "";
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 4; i++) {
                strRand += String.valueOf(random.nextInt(10));
            }

            String tel = telephoneEt.getText().toString().trim();
            DuanXinBaoSMSUtil.sendMessageInfo("尊敬的用户您好，您的验证码为：" + strRand + ",五分钟内有效", tel);
            CodeInfoParam codeInfoParam = new CodeInfoParam();
            codeInfoParam.setTel(tel);
            codeInfoParam.setCode(strRand);
            codeInfoParam.setS_time(df.format(new Date()));
        }
    };
    /**
     * 校验个人信息
     */
    private void verificationOne() {
        // Checks, in order, name, ID card, gender, password and its repeat, stopping at the first
        // failure with a toast. Fields already checked stay written to applyInfoParam even when a
        // later check fails, and page 2 opens only at the very end.
        String name = nameEt.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            applyInfoParam.setFamilyName(name);
            idCard = idEt.getText().toString().trim();
            if (!TextUtils.isEmpty(idCard)) {
                // Only lengths 15 and 18 are accepted, each checked against its matching
                // RegexUtils pattern; e.g. a 17-character entry gets the length message.
                if (idCard.length() == 15) {
                    if (RegexUtils.isIDCard15(idCard)) {
                        applyInfoParam.setIdCard(idCard);
                    } else {
                        Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (idCard.length() == 18) {
                    if (RegexUtils.isIDCard18(idCard)) {
                        applyInfoParam.setIdCard(idCard);
                    } else {
                        Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(this, "身份证号码长度应该为15位或18位", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Gender is coded "1" for man and "2" for woman; with neither button checked, the
                // step stops here.
                if (man.isChecked()) {
                    applyInfoParam.setGender("1");
                } else if (woman.isChecked()) {
                    applyInfoParam.setGender("2");
                } else {
                    Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
                    return;
                }
                String password = passwordEt.getText().toString().trim();
                if (!TextUtils.isEmpty(password)) {
                    // Length is counted after trim, so "  12345 " counts as 5 and is rejected;
                    // lengths 6 to 18 inclusive pass.
                    if (password.length() >= 6 && password.length() <= 18) {
                        applyInfoParam.setPassword(password);
                        String rePassword = rePasswordEt.getText().toString().trim();
                        if (!TextUtils.isEmpty(rePassword)) {
                            if (password.equals(rePassword)) {
                                applyInfoParam.setPassword(password);
                                showContent(false, true, false);
                                page=2;
                            } else {
                                Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请输入不小于6位不大于18位的密码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 校验上传照片
     */
    private void verificationTwo() {
        // Both files are copied into the param before any check, so a null file replaces a photo
        // set on an earlier pass; the portrait is checked before the ID photo.
        applyInfoParam.setPersonPhotoImage(midFile);
        applyInfoParam.setIdPhotoImage(idFile);
        if (applyInfoParam.getPersonPhotoImage() != null) {
            if (applyInfoParam.getIdPhotoImage() != null) {
                showContent(false, false, true);
                page=3;
            } else {
                Toast.makeText(this, "请拍摄身份证照片", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请拍摄头像照片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 校验验证码
     */
    private void verificationThree() {
        // Login IP and fcid are read from the app-wide XwVideoApp fields at the moment of submit.
        applyInfoParam.setLoginIp(XwVideoApp.ip);
        applyInfoParam.setFcid(XwVideoApp.fcid);
        String tel = telephoneEt.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (RegexUtils.isMobileExact(tel)) {
                applyInfoParam.setTel(tel);
                String code = codeEt.getText().toString().trim();
                // Here the code is only checked for being non-empty.
                if (!TextUtils.isEmpty(code)) {
                    applyInfoParam.setCode(code);
                    // While a request is pending, further taps send nothing; the overlay with
                    // 注册中... stays until onSuccessRegister, onFailedRegister or onDestroy hides
                    // it.
                    if (isLoad) {
                        viewModel.register(applyInfoParam);
                        txtTv.setText("注册中...");
                        progressContainer.setVisibility(View.VISIBLE);
                        isLoad=false;
                    }
                } else {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
        }
    }
}

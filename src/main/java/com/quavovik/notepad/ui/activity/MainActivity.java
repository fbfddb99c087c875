/*
 * The main note screen switches between a read-only default state and an edit state, and gathers
 * text into the editor from typing, shared plain-text intents, hold-to-talk voice recognition and
 * camera OCR before saving it through BookManager. onCreate looks up the views, builds the
 * recording popup, requests permissions and, when the app's switch settings allow, loads banner
 * and interstitial ads. It then starts and binds the download service, handles a launch-time share
 * intent and finally asks the server for an app update. The isEdit flag is the shared state that
 * decides what the title buttons, back key and shortcuts do. setEditState and setDefaultState flip
 * isEdit together with editor focus and tab bar visibility. An update reply with status true opens
 * a dialog whose confirm button passes the download URL to the service binder.
 */
package com.quavovik.notepad.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.quavovik.notepad.NotepadApp;
import com.quavovik.notepad.R;
import com.quavovik.notepad.manager.BookManager;
import com.quavovik.notepad.manager.audio.AudioRecorderManager;
import com.quavovik.notepad.retrofit.AppUpdateResponse;
import com.quavovik.notepad.retrofit.HttpBuilder;
import com.quavovik.notepad.retrofit.interfaces.Success;
import com.quavovik.notepad.service.SsqyDownloadService;
import com.quavovik.notepad.ui.view.EditorView;
import com.quavovik.notepad.utils.AudioRecorder;
import com.quavovik.notepad.utils.FileUtils;
import com.quavovik.notepad.utils.PopupWindowFactory;
import com.quavovik.notepad.utils.RecognizeService;
import com.quavovik.notepad.utils.SystemUtil;
import com.quavovik.notepad.utils.TimeUtils;

import java.io.File;

public class MainActivity extends AiVoiceActivity implements View.OnClickListener {

    /**
     * 文本编辑区域
     */
    private RelativeLayout mainLayout, tabbarRl, tabBarTextRl;
    /**
     * Holds the note being written; it is cleared after a save or a confirmed discard.
     */
    private EditorView penEt;
    private LinearLayout highLightTv, bookMarkLl;
    /**
     * Request code passed to AudioRecorderManager; onActivityResult matches it to save or delete
     * the recorded audio file.
     */
    private static final int REQUEST_RECORD_AUDIO = 0;
    private static final int REQUEST_SETTING = 1;
    /**
     * 通用非网图接口请求标志位
     */
    private static final int REQUEST_CODE_GENERAL_BASIC = 106;

    /**
     * 记录是否处于可编辑状态
     */
    private boolean isEdit = false;

    /**
     * Popup shown while the voice button is held down, and dismissed on release or cancel.
     */
    private PopupWindowFactory mPop;
    //录音权限请求码
    private static final int VOICE_REQUEST_CODE = 66;

    /**
     * Recorder for hold-to-talk input; its onStop callback decides whether the clip goes to
     * recognition or is deleted.
     */
    private AudioRecorder mAudioRecoderUtils;
    //按住说话按钮
    ImageView btnAiVoice;
    //录音Dialog图片
    private ImageView mImageView;
    //用于显示录音时间或录音状态的TextView
    private TextView mTextView;
    /**
     * Shows the number of saved books; it is refreshed in onResume and setDefaultState.
     */
    private TextView bookMarkTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initEditView();
        mainLayout = findViewById(R.id.mainLayout);
        bookMarkTv = findViewById(R.id.bookMarkTv);
        bookMarkLl = findViewById(R.id.bookMarkLl);
        bookMarkLl.setOnClickListener(this);
        btnAiVoice = findViewById(R.id.btnAiVoice);
        tabbarRl = findViewById(R.id.tabbarRl);
        tabBarTextRl = findViewById(R.id.tabBarTextRl);
        // initPop ends in StartListener, which attaches to btnAiVoice, so btnAiVoice must be
        // looked up before this call. setDefaultState likewise needs the bookmark and tab bar
        // views found above.
        initPop();
        setDefaultState();
        setTitleText(R.string.new_create_book);
        initTabBarView();
        // Makes sure the save directory exists before any recording or photo file is written
        // there.
        FileUtils.createDirFile(FileUtils.SAVE_FILE_PATH);
        aiPictureOcr();
        if (NotepadApp.getInstane().switchBean.isAdMainSwitch()) {
            initBannerAd();
        }
        // Binding supplies the DownBinder that the update dialog uses, and binder stays null until
        // onServiceConnected runs.
        Intent bindIntent = new Intent(this, SsqyDownloadService.class);
        startService(bindIntent);//启动服务
        bindService(bindIntent, connection, BIND_AUTO_CREATE);//绑定服务
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only a plain-text ACTION_SEND inserts content; any other launch just opens the screen.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleText(intent);
            }
        }
        // Runs last, so an update dialog can appear over a screen that is already set up.
        checkUpadte();
    }

    /**
     * Ignores a null or empty extra. Otherwise it enters edit mode if needed and appends the
     * shared text to the end of the editor through appendVoidMsg, with no separator.
     */
    private void handleText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null && !TextUtils.isEmpty(sharedText)) {
            if (!isEdit) {
                // Passes the editor's centre point to simulate_click; for example, a 600 by 400
                // editor gets (300, 200).
                simulate_click(penEt, penEt.getWidth() / 2.0F, penEt.getHeight() / 2.0F);
                setEditState();
            }
            appendVoidMsg(sharedText);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleText(intent);
            }
        }
    }

    private ViewGroup bannerTopContainer, bannerBottomContainer;

    /**
     * Creates one BannerView and places it in the top container, the bottom container or both,
     * depending on the switch flags. It also loads an interstitial when that flag is on.
     */
    private void initBannerAd() {
        BannerView bv = new BannerView(this, ADSize.BANNER, NotepadApp.getInstane().switchBean.getAppId(), NotepadApp.getInstane().switchBean.getBannerId());
        bv.setRefresh(30);
        if (NotepadApp.getInstane().switchBean.isTopBanner()) {
            bannerTopContainer = findViewById(R.id.bannerTopContainer);
            bannerTopContainer.addView(bv);
        }
        if (NotepadApp.getInstane().switchBean.isBottomBanner()) {
            bannerBottomContainer = findViewById(R.id.bannerBottomContainer);
            // A view has one parent: when the top banner holds bv, the bottom gets a banner of its own.
            BannerView bottom = bv.getParent() == null ? bv : new BannerView(this, ADSize.BANNER, NotepadApp.getInstane().switchBean.getAppId(), NotepadApp.getInstane().switchBean.getBannerId());
            bannerBottomContainer.addView(bottom);
            // The listener and loadAD at the end of this method apply only to bv, so a second
            // bottom banner needs its own refresh and load.
            if (bottom != bv) {
                bottom.setRefresh(30);
                bottom.loadAD();
            }
        }
        if (NotepadApp.getInstane().switchBean.isInterstitial()){
            InterstitialAD iad = new InterstitialAD(this, NotepadApp.getInstane().switchBean.getAppId(), NotepadApp.getInstane().switchBean.getInterstitialId());
            iad.setADListener(new AbstractInterstitialADListener() {

                @Override
                public void onADReceive() {
                    // The interstitial is shown as soon as it arrives; a failure is only logged.
                    iad.show();
                }

                @Override
                public void onNoAD(AdError adError) {
                    Log.i(
                            "AD_DEMO",
                            String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                                    adError.getErrorCode(), adError.getErrorMsg()));
                }
            });
            iad.loadAD();
        }
        // The listener is set before loadAD so that a failed load reaches onNoAD and is logged.
        bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i(
                        "AD_DEMO",
                        String.format("Banner onNoAD，eCode = %d, eMsg = %s", error.getErrorCode(),
                                error.getErrorMsg()));
            }

            @Override
            public void onADReceiv() {
            }
        });
        bv.loadAD();
    }

    /**
     * Inflates the microphone layout for the popup and keeps its icon and time text, which the
     * recorder callback updates while recording.
     */
    private void initPop() {
        View view = View.inflate(this, R.layout.layout_microphone, null);
        mPop = new PopupWindowFactory(this, view);
        mImageView = view.findViewById(R.id.iv_recording_icon);
        mTextView = view.findViewById(R.id.tv_recording_time);

        mAudioRecoderUtils = new AudioRecorder(new AudioRecorder.CallBack() {
            @Override
            public void recordProgress(final long duration, int volume) {
                //录音中....volume为音量，duration为录音时长
                //根据音量来设置录音时话筒图标的上下波动

                mImageView.getDrawable().setLevel(3000 + volume * 1000);
                mTextView.setText(TimeUtils.long2String(duration));
            }

            @Override
            public void onStop(final String filePath) {
                // Recognition and the toast touch the UI, so the stop result is handled on the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long now = System.currentTimeMillis();
                        // Only a clip longer than one second is recognised. For example, a start
                        // at 10 000 ms and a stop at 10 800 ms gives 800 ms, so the file is
                        // deleted and a toast is shown.
                        if (now - mAudioRecoderUtils.getStartTime() > 1000) {
                            toggleRecognize(filePath);
                        } else {
                            //录音小于1秒 删除文件
                            FileUtils.delFile(filePath);
                            Toast.makeText(getApplicationContext(), "语音太短，无法识别", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }, null);

        // The touch listener is attached straight away, whatever the permission state, and
        // attached again once both permissions are granted.
        requestPermissions();
        StartListener();
    }

    /**
     * 权限
     */
    private void requestPermissions() {
        // Requests both permissions together if either one is missing; the answer comes back under
        // VOICE_REQUEST_CODE.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // 尚未授权时申请权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO}, VOICE_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == VOICE_REQUEST_CODE) {
                // grantResults follows the request order: index 0 is storage and index 1 is audio.
                // Both must be granted. An interrupted request delivers an empty array, and the
                // resulting exception is swallowed by the catch.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    StartListener();
                } else {
                    Toast.makeText(this, "已拒绝权限！", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
        }

    }


    public void StartListener() {
        // Returning true consumes ACTION_DOWN, which is what lets this listener receive the later
        // ACTION_UP or ACTION_CANCEL.
        btnAiVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPop.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
                        btnAiVoice.setImageResource(R.mipmap.ai_voice_pressd);
                        // Stops any recording still running and deletes the file at the current
                        // voice path, so a fresh clip starts each time.
                        mAudioRecoderUtils.cancel();
                        FileUtils.delFile(mAudioRecoderUtils.getVoiceFilePath());
                        mAudioRecoderUtils.startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        btnAiVoice.setImageResource(R.mipmap.ai_voice);
                        // stop leads to the recorder's onStop callback, which checks the duration
                        // and may start recognition.
                        mAudioRecoderUtils.stop();
                        mPop.dismiss();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        btnAiVoice.setImageResource(R.mipmap.ai_voice);
                        mAudioRecoderUtils.stop();
                        mPop.dismiss();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onRecognizeDone() {
        //识别完成后删除录音文件
        try {
            String path = mAudioRecoderUtils.getVoiceFilePath();
            File audioFile = new File(path);
            if (audioFile.exists()) {
                audioFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count can change on other screens, such as BooksActivity, so it is read again
        // whenever the screen returns.
        bookMarkTv.setText(String.valueOf(BookManager.getInstance().getBooksCount()));
    }

    @Override
    protected void onDestroy() {
        // The service was also started, so it keeps running after the unbind.
        unbindService(connection);
        super.onDestroy();
    }

    private void initEditView() {
        //标注
        highLightTv = findViewById(R.id.highLightTv);
        // The highlight button enters edit mode the same way as the pen tab, but only from the
        // default state.
        highLightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isEdit) {
                    simulate_click(penEt, penEt.getWidth() / 2.0F, penEt.getHeight() / 2.0F);
                    setEditState();
                }
            }
        });
        //编辑框
        penEt = findViewById(R.id.penEt);
        // A touch in the default state switches to edit mode. Returning false lets the editor
        // still handle that touch itself.
        penEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isEdit) {
                    setEditState();
                }
                return false;
            }
        });
        penEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 设置默认界面
     */
    private void setDefaultState() {
        isEdit = false;
        penEt.setEidtState(isEdit);
        initTitleView(this, R.mipmap.icon_setting, null, 0);
        highLightTv.setVisibility(View.VISIBLE);
        bookMarkLl.setVisibility(View.VISIBLE);
        bookMarkTv.setText(String.valueOf(BookManager.getInstance().getBooksCount()));
        penEt.setCursorVisible(false);
        penEt.setFocusable(false);
        penEt.setFocusableInTouchMode(false);
        hintSoftInput(penEt);
        tabbarRl.setVisibility(View.VISIBLE);
        tabBarTextRl.setVisibility(View.GONE);
    }

    /**
     * 设置编辑界面
     */
    private void setEditState() {
        // Edit mode: the title gets close and save drawables, the editor becomes focusable with a
        // cursor, and the text tab bar replaces the main one.
        isEdit = true;
        penEt.setEidtState(isEdit);
        initTitleView(this, R.drawable.navigationbar_close_bg, this, R.drawable.navigationbar_save_bg);
        highLightTv.setVisibility(View.GONE);
        bookMarkLl.setVisibility(View.GONE);
        penEt.setCursorVisible(true);
        penEt.setFocusable(true);
        penEt.setFocusableInTouchMode(true);
        tabbarRl.setVisibility(View.GONE);
        tabBarTextRl.setVisibility(View.VISIBLE);
    }

    private void initTabBarView() {
        findViewById(R.id.tabbarPenLl).setOnClickListener(this);
        findViewById(R.id.tabbarCameraLl).setOnClickListener(this);
        findViewById(R.id.tabbarMicrophoneLl).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //笔记本
            case R.id.bookMarkLl:
                startActivity(new Intent(MainActivity.this, BooksActivity.class));
                break;
            case R.id.tabbarCameraLl:
                startActivity(new Intent(this, SsqyCameraActivity.class));
                break;
            case R.id.tabbarMicrophoneLl:
                recordAudio();
                break;
            case R.id.tabbarPenLl:
                simulate_click(penEt, penEt.getWidth() / 2.0F, penEt.getHeight() / 2.0F);
                setEditState();
                break;
            case R.id.titleLeftLl:
                // The left title button is shared: in edit mode it asks before discarding,
                // otherwise it opens settings.
                if (isEdit) {
                    showCancelDialog();
                } else {
                    goSettingActivity();
                }
                break;
            case R.id.titleRightLl:
                // Saves the editor text exactly as it stands, returns to the default state and
                // then empties the editor for the next note.
                String message = penEt.getText().toString();
                BookManager.getInstance().saveTextBook(message);
                setDefaultState();
                penEt.setText("");
                break;
            default:
                break;
        }
    }

    private void aiPictureOcr() {
        // Runs only after the OCR token has been obtained. The camera writes to the FileUtils save
        // file, and onActivityResult reads that same path back under REQUEST_CODE_GENERAL_BASIC.
        findViewById(R.id.btnAiPicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTokenStatus()) {
                    Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                    intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                            FileUtils.getSaveFile(getApplication()).getAbsolutePath());
                    intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                            CameraActivity.CONTENT_TYPE_GENERAL);
                    startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC);
                }
            }
        });
    }

    /**
     * 检查 token 状态
     *
     * @return
     */
    private boolean checkTokenStatus() {
        // Shows a toast when no token is available; the return value is NotepadApp.hasGotToken
        // itself.
        if (!NotepadApp.hasGotToken) {
            Toast.makeText(getApplicationContext(), "Token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return NotepadApp.hasGotToken;
    }

    private void recordAudio() {
        // Opens the recorder screen under REQUEST_RECORD_AUDIO. Recording waits for the user to
        // start it, and the screen stays on.
        AudioRecorderManager.with(this)
                .setColor(ContextCompat.getColor(this, R.color.recorder_bg))
                .setRequestCode(REQUEST_RECORD_AUDIO)
                .setAutoStart(false)
                .setKeepDisplayOn(true)
                .record();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO:
                if (Activity.RESULT_OK == resultCode) {
                    // The recorder screen returns the path and duration as string extras, and both
                    // go straight into the audio book.
                    String filePath = data.getStringExtra("filePath");
                    String audioTime = data.getStringExtra("audioTime");
                    BookManager.getInstance().saveAudioBook(filePath, audioTime);
                    showToast("成功录制音频!");
                } else if (Activity.RESULT_CANCELED == resultCode) {
                    // On cancel the partial file is deleted. If data or its path is missing, the
                    // exception is caught and printed.
                    try {
                        String filePath = data.getStringExtra("filePath");
                        FileUtils.delFile(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_SETTING:
                break;

            case REQUEST_CODE_GENERAL_BASIC:
                if (resultCode == Activity.RESULT_OK) {
                    // Recognises the photo at the same path the camera was told to write.
                    RecognizeService.recGeneralBasic(this, FileUtils.getSaveFile(getApplicationContext()).getAbsolutePath(),
                            new RecognizeService.ServiceListener() {
                                @Override
                                public void onResult(String result) {
                                    // The result is added after a newline. For example, "abc" plus
                                    // "def" becomes "abc\ndef", and an empty editor becomes
                                    // "\ndef".
                                    penEt.setText(penEt.getText() + "\n" + result);
                                }

                                @Override
                                public void onOcrError(String error) {
                                    showToast(error);
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void appendVoidMsg(String msg) {
        // Appending "" turns the Editable into a String. The message is then added at the end with
        // no separator and the whole text is set again.
        String cur = penEt.getText() + "";
        cur += msg;
        penEt.setText(cur);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode the back key opens the discard check instead of leaving; in any other case
        // the default handling applies.
        if (KeyEvent.KEYCODE_BACK == keyCode && isEdit) {
            showCancelDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showCancelDialog() {
        String message = penEt.getText().toString();
        // An empty editor leaves edit mode without asking. Otherwise, confirming resets the screen
        // and clears the text, while the negative button only closes the dialog and stays in edit
        // mode.
        if (TextUtils.isEmpty(message)) {
            setDefaultState();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确实要放弃更改吗");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setDefaultState();
                    penEt.setText("");
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        }
    }

    private void checkUpadte() {
        // params is cleared first so that no earlier request's entries are sent with the version
        // code.
        params.clear();
        params.put("version_code", SystemUtil.getVersionCode(this) + "");
        new HttpBuilder("appupdate")
                .params(params)
                .tag(this)
                .success(new Success() {
                    @Override
                    public void Success(String model) {
                        try {
                            AppUpdateResponse base = JSON.parseObject(model, AppUpdateResponse.class);
                            // Only a parsed reply whose status is true opens the dialog; parse
                            // failures are printed and request errors are ignored.
                            if (base.isStatus()) {
                                showNormalDialog(base.getData());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .error(new com.quavovik.notepad.retrofit.interfaces.Error() {
                    @Override
                    public void Error(Object... values) {
                    }
                })
                .get();
    }

    private SsqyDownloadService.DownBinder binder;

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Keeps the service's binder so the update dialog can start a download.
            binder = (SsqyDownloadService.DownBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * 升级提示对话框
     */
    private void showNormalDialog(final AppUpdateResponse.AppUpdateBean bean) {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("发现新版，是否需要更新?");
        normalDialog.setMessage(bean.getDescribe());
        normalDialog.setPositiveButton("马上更新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Passes the reply's download URL to the bound service; any exception
                            // is printed.
                            binder.startDownload(bean.getDownurl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 显示
        normalDialog.show();
    }

    private void goSettingActivity() {
        Intent settingIntent = new Intent(this, SettingActivity.class);
        startActivity(settingIntent);
    }

}

/*
 * Edits a single note. It takes a BookInfo from the "info" intent extra, or creates an empty text
 * note when none is passed, shows its title and message, and writes every non-empty text change
 * back through BookManager. Text can also be added in two ways: by recording speech while the
 * microphone button is held, which feeds toggleRecognize and appendVoidMsg, or by photographing a
 * page for OCR through RecognizeService. The order in onCreate matters: mBookInfo must be loaded
 * before the views read it, and initPop must build the popup and recorder before the touch
 * listener uses them.
 */
package com.quavovik.notepad.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.quavovik.notepad.NotepadApp;
import com.quavovik.notepad.R;
import com.quavovik.notepad.entity.BookInfo;
import com.quavovik.notepad.manager.BookManager;
import com.quavovik.notepad.ui.view.BottomDialog;
import com.quavovik.notepad.utils.AudioRecorder;
import com.quavovik.notepad.utils.FileUtils;
import com.quavovik.notepad.utils.PopupWindowFactory;
import com.quavovik.notepad.utils.RecognizeService;
import com.quavovik.notepad.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The appendVoidMsg and onRecognizeDone overrides are where the voice recognition inherited from
 * AiVoiceActivity hands text and cleanup back to this screen.
 */
public class EditNoteActivity extends AiVoiceActivity implements View.OnClickListener {

    /**
     * The note being edited. The title, body, autosave, share and delete paths all share it, and
     * it is non-null once initIntentData has run.
     */
    private BookInfo mBookInfo;
    private TextView tvTitle;
    private PopupWindowFactory mPop;
    private ImageView mImageView;
    private TextView mTextView;
    private LinearLayout mainLayout;
    private ViewGroup bannerTopContainer;
    private ViewGroup bannerBottomContainer;

    /*
     * 请求码
     **/
    private static final int REQUEST_CODE_GENERAL_BASIC = 106;
    /**
     * Request code used when the generated note image is opened in PreviewPhotoActivity.
     */
    private static final int PREVIEW_PHOTO_CODE = 0x43;

    /**
     * 权限申请
     */
    private static final int VOICE_REQUEST_CODE  = 0x42;

    /*
    * 录音工具
    * */
    private AudioRecorder mAudioRecoderUtils;

    /**
     * This button works by touch events rather than clicks, so the press and the release can start
     * and stop recording separately.
     */
    ImageView btnAiVoice;
    private EditText penEt;
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_note);
        mainLayout = findViewById(R.id.mainLayout);

        // initTitle and initView both read mBookInfo, so the intent data must be loaded first.
        initIntentData();
        initTitle();
        initView();

        initPop();
        StartListener();

        // Banners are set up only when the app-wide switch bean turns ads on.
        if (NotepadApp.getInstane().switchBean.isAdMainSwitch()){
            initBannerAd();
        }
    }



    private void initIntentData() {
        // With no note passed in, a new one is created through saveTextBook(""), so later
        // updateBook and deleteBook calls always have a record to act on.
        mBookInfo = (BookInfo) getIntent().getSerializableExtra("info");
        if (mBookInfo == null){
            mBookInfo = BookManager.getInstance().saveTextBook("");
        }
    }

    private void initTitle() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(mBookInfo.getTitle());
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setVisibility(View.VISIBLE);
        findViewById(R.id.btnRight).setOnClickListener(this);

    }

    private void initView() {
        penEt = findViewById(R.id.penEt);
        // The message is set before the watcher is attached, so loading the stored text does not
        // trigger autoSave.
        penEt.setText(mBookInfo.getMessage());
        penEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit, including text set by OCR or voice results, goes through autoSave.
                autoSave();
            }
        });
        btnAiVoice = findViewById(R.id.btnAiVoice);
        findViewById(R.id.btnAiPicture).setOnClickListener(this);
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
    }

    private void initBannerAd() {
        BannerView bv = new BannerView(this, ADSize.BANNER, NotepadApp.getInstane().switchBean.getAppId(), NotepadApp.getInstane().switchBean.getBannerId());
        // The second banner created for the bottom slot gets the same refresh setting below.
        bv.setRefresh(30);

        if (NotepadApp.getInstane().switchBean.isTopBanner()){
            bannerTopContainer = findViewById(R.id.bannerTopContainer);
            bannerTopContainer.addView(bv);
        }

        if (NotepadApp.getInstane().switchBean.isBottomBanner()){
            bannerBottomContainer = findViewById(R.id.bannerBottomContainer);
            // A view has one parent: when the top banner holds bv, the bottom gets a banner of its own.
            BannerView bottom = bv.getParent() == null ? bv : new BannerView(this, ADSize.BANNER, NotepadApp.getInstane().switchBean.getAppId(), NotepadApp.getInstane().switchBean.getBannerId());
            bannerBottomContainer.addView(bottom);
            if (bottom != bv) {
                bottom.setRefresh(30);
                bottom.loadAD();
            }
        }


        // The listener is attached only to bv, so a separately created bottom banner reports no
        // load failures to the log.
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
        // Loading starts after the listener is set, so a failed first load still reaches onNoAD.
        bv.loadAD();
    }


    private void initPop() {
        View view = View.inflate(this, R.layout.layout_microphone, null);
        mPop = new PopupWindowFactory(this, view);

        // view
        mImageView = view.findViewById(R.id.iv_recording_icon);
        mTextView = view.findViewById(R.id.tv_recording_time);

        // Callbacks from the recorder. One updates the popup while recording and the other decides
        // what happens to the finished file.
        mAudioRecoderUtils = new AudioRecorder(new AudioRecorder.CallBack() { // 录音的时候
            @Override
            public void recordProgress(long time, int maxAmplitude) {
                //按音量切换图标，并显示录音时长
                mImageView.getDrawable().setLevel(maxAmplitude * 1000 + 3000);
                // The icon level is maxAmplitude * 1000 + 3000. For example, amplitude 2 gives
                // level 5000. Drawable levels run from 0 to 10000, so amplitudes 0 to 7 stay in
                // range.
                mTextView.setText(TimeUtils.long2String(time));
            }

            @Override
            public void onStop(final String assetPath) {
                // The callback's work is posted to the main thread, because it shows a Toast and
                // starts recognition.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The recording's age is measured from the recorder's start time. For
                        // example, a release after 800 ms deletes the file and shows the too-short
                        // toast, while 1500 ms sends the file to recognition.
                        if(System.currentTimeMillis()- mAudioRecoderUtils.getStartTime()>1000) {
                            toggleRecognize(assetPath);
                        }else{
                            FileUtils.delFile(assetPath);
                            Toast.makeText(getApplicationContext(), "语音太短，无法识别", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        },null);

        // Permissions are requested while the screen is set up, before the first press of the
        // microphone button.
        requestPermissions();
    }

    private void requestPermissions() {
        // If either permission is missing, both are requested together.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, VOICE_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (requestCode == VOICE_REQUEST_CODE) {
                // Index 0 is storage and index 1 is audio, matching the order of the array in
                // requestPermissions.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // This attaches a new touch listener, which replaces the one set in onCreate.
                    StartListener();
                } else {
                    Toast.makeText(this, "已拒绝权限！", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
        }
    }

    public void StartListener(){

        btnAiVoice.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true below consumes ACTION_DOWN, which is what lets this view go on to
                // receive the matching ACTION_UP or ACTION_CANCEL.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        mPop.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
                        btnAiVoice.setImageResource(R.mipmap.ai_voice_pressd);
                        //开始录音

                        mAudioRecoderUtils.cancel();

                        // Any earlier recording is cancelled and its file deleted before a new one
                        // starts, so each press begins from an empty file.
                        FileUtils.delFile(mAudioRecoderUtils.getVoiceFilePath());
                        mAudioRecoderUtils.startRecord();
                        break;

                    case MotionEvent.ACTION_UP:
                        btnAiVoice.setImageResource(R.mipmap.ai_voice);
                        // Releasing ends the recording started on ACTION_DOWN, restores the idle
                        // icon and hides the popup.
                        mAudioRecoderUtils.stop();

                        mPop.dismiss();
                        //销毁pop，结束录音
                        break;

                    // A cancelled gesture is handled like a release, so recording cannot be left
                    // running when the touch is taken away.
                    case MotionEvent.ACTION_CANCEL:
                        //结束录音
                        btnAiVoice.setImageResource(R.mipmap.ai_voice);
                        mAudioRecoderUtils.stop();
                        mPop.dismiss();
                        break;
                    default:
                        break;
                }
                return true;
            }

        });

    }

    @Override
    protected void onRecognizeDone(){
        try {
            String path=mAudioRecoderUtils.getVoiceFilePath();
            //删除已识别的录音文件
            File file=new File(path);
            if(file.exists()){
                file.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads the static token flag and toasts when it is not yet set. The OCR camera is launched
     * only when this returns true.
     */
    private boolean checkTokenStatus() {
        if (!NotepadApp.hasGotToken) {
            Toast.makeText(getApplicationContext(), "Token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return NotepadApp.hasGotToken;
    }

    /**
     * Lays the text out one character at a time. With a null canvas it only measures; with a
     * canvas it also draws. Height starts at the top padding plus one line, which is the first
     * baseline, and each '\n' or wrap adds lineHeight. For example, with w=1080, every padding 20
     * and lineHeight 50, hSpace is 1040, "ab\ncd" gives 20+50+50=120, and the method returns 140.
     * '\r' is skipped.
     */
    private int estimateLinea(Canvas cs, Paint paint, String text, int w,int lineHeight,
                              int lingSpace, int compoundPaddingLeft, int compoundPaddingTop,
                              int compoundPaddingRight,int compoundPaddingBottom) {
        int hSpace=(w-compoundPaddingRight-compoundPaddingLeft);
        float height=compoundPaddingTop+lineHeight;
        float xUsed=0;
        int lines=1;
        for(int i=0;i<text.length();i++){
            char ch=text.charAt(i);
            if(ch=='\n'){
                xUsed=0;
                lines++;
                height+=lineHeight;
                continue;
            }
            if(ch=='\r'){
                continue;
            }
            // Each character is measured on its own. A character whose width would pass hSpace
            // moves to the start of a new line before it is drawn.
            String thisChar=""+ch;
            float width = paint.measureText(thisChar);
            if(width+xUsed>hSpace){
                xUsed=0;
                lines++;
                height+=lineHeight;
            }
            // Drawing happens only in the second pass. The y value is the current line's baseline,
            // and x is offset by the left padding.
            if(cs!=null)cs.drawText(thisChar,compoundPaddingLeft+xUsed,height,paint);
            xUsed+=width;
        }

        return (int) (height+compoundPaddingBottom);
    }

    /**
     * Renders the note text to a JPEG and opens it for preview. The first pass of estimateLinea
     * sizes the bitmap and the second pass draws into it, using the EditText's own paint, padding
     * and line height.
     */
    private void generateImage(){
        EditText editText=findViewById(R.id.penEt);
        int compoundPaddingLeft = editText.getCompoundPaddingLeft();
        int compoundPaddingTop = editText.getCompoundPaddingTop();
        int compoundPaddingRight = editText.getCompoundPaddingRight();
        int compoundPaddingBottom = editText.getCompoundPaddingBottom();
        int lineHeight=editText.getLineHeight();
        String text = editText.getText().toString();
        // The image width is the screen width, not the width of the EditText.
        int w=editText.getResources().getDisplayMetrics().widthPixels;
        Paint tPaint = editText.getPaint();
        int h= estimateLinea(null, tPaint, text, w, lineHeight, 5, compoundPaddingLeft, compoundPaddingTop, compoundPaddingRight, compoundPaddingBottom);
        // A short note is padded out to at least one screen height.
        if(h<editText.getResources().getDisplayMetrics().heightPixels){
            h=editText.getResources().getDisplayMetrics().heightPixels;
        }
        Bitmap bitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(bitmap);
        // A new ARGB_8888 bitmap is transparent and JPEG has no alpha, so a white background is
        // filled in first.
        cs.drawColor(Color.parseColor("#ffffff"));
        estimateLinea(cs, tPaint, text, w, lineHeight, 5, compoundPaddingLeft, compoundPaddingTop, compoundPaddingRight, compoundPaddingBottom);
        try {
            // The file is named from the current time, and any file already at that path is
            // removed before writing.
            String path = FileUtils.getJPGImageFileAbsolutePath(TimeUtils.getCurrentTime());
            FileUtils.delFile(path);

            FileOutputStream out = new FileOutputStream(new File(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            Intent intent=new Intent(EditNoteActivity.this,PreviewPhotoActivity.class);
            intent.putExtra(PreviewPhotoActivity.EXTRA_FILE_PATH, path);
            startActivityForResult(intent, PREVIEW_PHOTO_CODE);
        } catch (IOException e) {
            e.printStackTrace();
            showToast("图片生成失败");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnLeft:

                finish();
                break;
            case R.id.btnDelete:
                showDeleteDialog();
                break;
            case R.id.btnAiPicture:

                // The camera saves the photo to the getSaveFile path. onActivityResult reads the
                // same path back for recognition.
                if (checkTokenStatus()) {
                    Intent intent = new Intent(EditNoteActivity.this, CameraActivity.class);
                    intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                            FileUtils.getSaveFile(getApplication()).getAbsolutePath());
                    intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                            CameraActivity.CONTENT_TYPE_GENERAL);
                    startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC);
                }

                break;
            case R.id.btnRight:

                dialogEditText();
                break;
            case R.id.btnShare:
                // Bottom sheet of share actions, each dispatched by the id of the chosen item.
                new BottomDialog(this, new BottomDialog.OnItemClick() {
                    @Override
                    public void onItemClick(int id) {
                        switch (id){
                            case R.id.btnSendByText:
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                // Sending as text uses the stored message. Copy and mail instead
                                // read the EditText's current text.
                                intent.putExtra(Intent.EXTRA_TEXT, mBookInfo.getMessage());
                                intent.setType("text/plain");
                                startActivity(Intent.createChooser(intent, "发送"));
                                break;
                            case R.id.btnSendByPicture:
                                generateImage();

                                break;
                            case R.id.btnCopyText:
                                ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                                ClipData mClipData = ClipData.newPlainText("Label", penEt.getText().toString());
                                cm.setPrimaryClip(mClipData);
                                showToast("已复制到剪贴板");

                                break;
                            case R.id.btnSendMail:
                                Intent intent2 = new Intent(Intent.ACTION_SENDTO);
                                // The mailto: data limits the chooser to apps that handle email.
                                intent2.setData(Uri.parse("mailto:"));
                                intent2.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                intent2.putExtra(Intent.EXTRA_TEXT, penEt.getText().toString());
                                startActivity(Intent.createChooser(intent2, "发送邮件"));
                                break;
                        }
                    }
                }).show();
                break;
        }
    }


    /**
     * Empty text is never saved. For example, clearing the whole note leaves the last non-empty
     * message stored in BookManager.
     */
    private void autoSave() {
        String msg = penEt.getText().toString();
        if (!TextUtils.isEmpty(msg)){
            mBookInfo.setMessage(msg);
            BookManager.getInstance().updateBook(mBookInfo);
        }
    }

    /**
     * The confirm button deletes the note through BookManager and closes the screen. The cancel
     * button, having no listener, only dismisses the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确实要删除吗");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BookManager.getInstance().deleteBook(mBookInfo);
                finish();
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the OCR camera result is handled here.
        switch (requestCode) {
            case REQUEST_CODE_GENERAL_BASIC:
                if (resultCode == RESULT_OK) {
                    RecognizeService.recGeneralBasic(EditNoteActivity.this,
                            FileUtils.getSaveFile(getApplicationContext()).getAbsolutePath(),
                            new RecognizeService.ServiceListener() {
                                @Override
                                public void onResult(String result) {
                                    // Each OCR result goes on a new line after the current text.
                                    // setText fires the watcher, so the result is autosaved.
                                    penEt.setText(penEt.getText() + "\n" + result);
                                }

                                @Override
                                public void onOcrError(final String error) {
                                    showToast(error);
                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void appendVoidMsg(String msg) {
        // Recognized speech is appended with no separator. setText then triggers autoSave through
        // the watcher.
        String txt = penEt.getText()+"";
        txt += msg;
        penEt.setText(txt);
    }

    /**
     * Rename dialog, prefilled with the current title. Confirming saves the new title and updates
     * the title bar.
     */
    private void dialogEditText() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_name, null);
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this, 0);
        dialogBuilder.setView(dialogView);
        dialogBuilder.create();
        final Dialog dialog = dialogBuilder.show();
        final EditText etName = dialogView.findViewById(R.id.etName);
        etName.setText(mBookInfo.getTitle());
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or blank input is rejected here. The stored title is the trimmed text.
                if (TextUtils.isEmpty(etName.getText().toString().trim())){
                    showToast("输入的名称不能为空");
                }else{
                    dialog.dismiss();
                    mBookInfo.setTitle(etName.getText().toString().trim());
                    BookManager.getInstance().updateBook(mBookInfo);
                    tvTitle.setText(mBookInfo.getTitle());
                }
            }
        });
    }
}

/*
 * Shows a bottom-docked sheet with up to four optional entries (an advertiser info link, a
 * copyable token, a privacy policy link and a disclaimer text) plus a close button, all filled
 * from the values passed to setData. setData must be called before the dialog is first shown,
 * because onCreate reads those fields once to build the views and decide which entries appear;
 * later calls do not refresh them. The advertiser and token entries appear only when
 * AndroidUtils.isRegionRU is true and their value is non-empty. The policy and disclaimer entries
 * depend only on their own values. Show and dismiss events are forwarded to PrivacyDialogListener.
 */
package com.xiaomi.xout;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.xiaomi.xout.util.AndroidUtils;

public class PrivacyDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    private static final String TAG = "PrivacyDialog";
    private PrivacyDialogListener mDialogListener;
    /**
     * Raw values behind the entries: the advertiser info and privacy policy are opened as URIs,
     * and the token is copied to the clipboard.
     */
    private String mToken, mAdvertiserInfo, mPrivacyPolicy;
    /**
     * Display labels for each entry and for the close button.
     */
    private String mTextToken, mTextAdvertiserInfo, mTextPrivacyPolicy, mTextDisclaimer, mTextClose;

    public PrivacyDialog(@NonNull Context context) {
        this(context, 0);
    }

    public PrivacyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Does nothing for a null context or an empty token. The clip is labelled privacy_token and
     * replaces the current clipboard contents.
     */
    private void copyToken(Context context, String token) {
        if(context==null|| TextUtils.isEmpty(token)){
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("privacy_token", token);
        clipboardManager.setPrimaryClip(clipData);
    }

    private void initView() {
        // Computed once per onCreate and shared by the two region-gated entries.
        boolean isRegionRu = AndroidUtils.isRegionRU(getContext());

        TextView closeText = findViewById(R.id.close);
        closeText.setText(mTextClose);
        closeText.setOnClickListener(this);

        TextView advertiser = findViewById(R.id.advertiser_info);
        if (isShowAdvertiserInfo(mAdvertiserInfo, isRegionRu)) {
            advertiser.setText(mTextAdvertiserInfo);
            advertiser.setOnClickListener(this);
            advertiser.setVisibility(View.VISIBLE);
        } else {
            advertiser.setVisibility(View.GONE);
        }

        TextView privacyToken = findViewById(R.id.copy_token);
        if (isShowToken(mToken, isRegionRu)) {
            privacyToken.setText(mTextToken);
            privacyToken.setOnClickListener(this);
            privacyToken.setVisibility(View.VISIBLE);
        } else {
            privacyToken.setVisibility(View.GONE);
        }


        TextView privacy = findViewById(R.id.privacy_policy);
        if (isShowPrivacyPolicy(mPrivacyPolicy)) {
            privacy.setText(mTextPrivacyPolicy);
            privacy.setOnClickListener(this);
            privacy.setVisibility(View.VISIBLE);
        } else {
            privacy.setVisibility(View.GONE);
        }

        TextView textDisclaimer = findViewById(R.id.text_disclaimer);
        // The disclaimer is gated on its label alone, since it has no separate value behind it.
        if(!TextUtils.isEmpty(mTextDisclaimer)) {
            textDisclaimer.setText(mTextDisclaimer);
            textDisclaimer.setOnClickListener(this);
            textDisclaimer.setVisibility(View.VISIBLE);
        } else {
            textDisclaimer.setVisibility(View.GONE);
        }
    }

    private void initWindows() {
        Window window = getWindow();
        if (null == window) {
            return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Horizontal 16dp padding on the decor view keeps the full-width bottom sheet away from
        // the screen edges.
        window.getDecorView().setPadding(convertDpToPx(16), 0, convertDpToPx(16), 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    // 俄语环境，广告主不为空展示广告主信息，反之则不展示
    private boolean isShowAdvertiserInfo(String advertiserInfo, boolean isRegionRu) {
        return isRegionRu && !TextUtils.isEmpty(advertiserInfo);
    }

    // 俄语环境，token不为空展示token，反之则不展示
    private boolean isShowToken(String token, boolean isRegionRu) {
        return isRegionRu && !TextUtils.isEmpty(token);
    }

    // privacy不为空展示privacy，反之则不展示
    private boolean isShowPrivacyPolicy(String privacy) {
        return !TextUtils.isEmpty(privacy);
    }

    private void jumpByUrl(Context context, String jumpUrl) {
        // Silently ignores an empty URL or a null context.
        if (TextUtils.isEmpty(jumpUrl) || context == null) return;
        try {
            Uri uri = Uri.parse(jumpUrl);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // NEW_TASK is needed because the dialog's context need not be an Activity. A failure
            // such as no app being able to handle the URI is logged, not rethrown.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception exception) {
            Log.e(TAG, "PrivacyTokenView jump exception：" + exception.getMessage());
        }
    }

    public int convertDpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Dispatches by view id; each entry has this listener only when initView made it visible.
        if (v.getId() == R.id.advertiser_info) {
            jumpByUrl(getContext(), mAdvertiserInfo);
        } else if (v.getId() == R.id.copy_token) {
            copyToken(getContext(),mToken);
        } else if (v.getId() == R.id.privacy_policy) {
            jumpByUrl(getContext(), mPrivacyPolicy);
        } else if(v.getId() == R.id.close){
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_layout);
        initWindows();
        initView();
        // Touches outside do not close the sheet; the close button and the back key still dismiss
        // it.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
        // Registered in onCreate, which Dialog runs before the window is shown, so the first show
        // still reaches onShow.
        setOnShowListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires for every dismissal, whether it comes from the close button or a cancel.
        if (mDialogListener != null) {
            mDialogListener.onPrivacyDialogDismiss();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (mDialogListener != null) {
            mDialogListener.onPrivacyDialogShow();
        }
    }

    public void setData(String token, String advertiserInfo, String privacyPolicy, String textToken,
                        String textAdvertiserInfo, String textPrivacyPolicy, String textDisclaimer,
                        String textClose, PrivacyDialogListener dialogListener) {
        mToken = token;
        mAdvertiserInfo = advertiserInfo;
        mPrivacyPolicy = privacyPolicy;
        mTextToken = textToken;
        mTextAdvertiserInfo = textAdvertiserInfo;
        mTextPrivacyPolicy = textPrivacyPolicy;
        mTextDisclaimer = textDisclaimer;
        mTextClose = textClose;
        mDialogListener = dialogListener;
    }

    public interface PrivacyDialogListener {
        void onPrivacyDialogShow();

        void onPrivacyDialogDismiss();
    }
}

/*
 * Shows a feedback sheet that lists reasons from the xout_feedback_content string array, lets the
 * user pick one and type up to 80 characters, and reports the outcome through OnDislikeListener.
 * onCreate runs its steps in a fixed order: it sets the layout, sizes the window, and binds the
 * container, buttons and text field in initView. Only then does initData build one row per reason,
 * because rows are added to mSelectedContentLayout and changeState touches mSubmitBtn. mList and
 * the container's children share the same index, which changeState relies on. Every dismissal
 * calls onDislikeDismiss, followed by code -1 unless the user submitted.
 */
package com.xiaomi.xout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class FeedbackDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private LinearLayout mSelectedContentLayout;
    private Button mCancleBtn, mSubmitBtn;
    private EditText mContentEt;
    private TextView mCharTv;
    private String[] mContentData;
    /**
     * Codes sent to onDislikeSelected, paired with the reason strings by position: the first
     * string gets 11 and the sixth gets 16.
     */
    private int[] mCodeData;
    private List<HintBean> mList = new ArrayList<>();
    private OnDislikeListener mOnDislikeListener;
    private Context mContext;
    private static final int NOT_INTERESTED_CODE = 11;
    private static final int REPETITIVE_CODE = 12;
    private static final int INAPPROPRIATE_CODE = 14;
    private static final int MISLEADING_CODE = 17;
    private static final int ILLEGAL_CONTENT_CODE = 18;
    private static final int OTHER_CODE = 16;
    /**
     * Cap on the free-text length, enforced by the text watcher and shown in the counter.
     */
    private int maxLength = 80;
    /**
     * Set only by the submit button before dismissing, so onDismiss can tell a submit apart from
     * any other dismissal.
     */
    private boolean isSubmitCancle = false;

    public FeedbackDialog(@NonNull Context context) {
        this(context, 0);
    }

    public FeedbackDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * Single-select toggle: tapping a row flips its state and clears every other row. For example,
     * with row 2 selected, tapping row 0 selects 0 and clears 2, and tapping row 0 again clears
     * it. The submit button follows the tapped row's new state, so it is enabled only while a
     * reason is selected.
     */
    private void changeState(int index) {
        for(int i = 0; i <mSelectedContentLayout.getChildCount() ; i++){
            View child = mSelectedContentLayout.getChildAt(i);
            HintBean hintBean = mList.get(i);
            if (child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                int childCount = group.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    View vv = group.getChildAt(j);
                    if (vv instanceof ImageView) {
                        ImageView imageView = (ImageView) vv;
                        if (i == index) {
                            hintBean.isSelected = !hintBean.isSelected;
                            mSubmitBtn.setEnabled(hintBean.isSelected);
                        } else {
                            hintBean.isSelected = false;
                        }
                        int resId = hintBean.isSelected ? R.drawable.selected_icon : R.drawable.unselected_icon;
                        imageView.setImageResource(resId);
                    }
                }
            }
        }

    }
    /**
     * Builds one tappable row and appends it to the container, so call order fixes its index. The
     * label keeps 72dp clear of the end so it never runs under the 24dp icon aligned there, and
     * long labels are cut to one line with an ellipsis.
     */
    private void createView(String txt, final int index) {
        RelativeLayout contentView = new RelativeLayout(mContext);
        contentView.setId(View.generateViewId());
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        contentView.setPadding(0, convertDpToPx(16), 0, convertDpToPx(16));
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState(index);
            }
        });
        TextView tv = new TextView(mContext);
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvlp.setMarginEnd(convertDpToPx(72));
        tv.setLayoutParams(tvlp);
        tv.setText(txt);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tv.setTextColor(mContext.getColor(R.color.feedback_title_color));
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        contentView.addView(tv);
        ImageView imageView = new ImageView(mContext);
        RelativeLayout.LayoutParams ivlp = new RelativeLayout.LayoutParams(convertDpToPx(24), convertDpToPx(24));
        ivlp.addRule(RelativeLayout.ALIGN_PARENT_END);
        imageView.setLayoutParams(ivlp);
        imageView.setImageResource(R.drawable.unselected_icon);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentView.addView(imageView);
        mSelectedContentLayout.addView(contentView);
    }

    private void initData() {

        mContentData = mContext.getResources().getStringArray(R.array.xout_feedback_content);
        mCodeData = new int[]{NOT_INTERESTED_CODE, REPETITIVE_CODE, INAPPROPRIATE_CODE, MISLEADING_CODE, ILLEGAL_CONTENT_CODE, OTHER_CODE};
        for (int i = 0; i < mContentData.length; i++) {
            HintBean bean = new HintBean();
            bean.content = mContentData[i];
            // Reasons beyond the sixth keep code 0, since the code table has only six entries.
            if (i < mCodeData.length) {
                bean.code = mCodeData[i];
            }
            bean.isSelected = false;
            mList.add(bean);
            createView(bean.content, i);
        }
        if (mOnDislikeListener != null) {
            // onDislikeShow fires during onCreate, so only a listener set before the first show()
            // receives it.
            mOnDislikeListener.onDislikeShow();
        }
        // Registers the dialog itself; a later setOnDismissListener call from outside would
        // replace these callbacks.
        setOnDismissListener(this);
    }

    private void initView() {
        mSelectedContentLayout = (LinearLayout) findViewById(R.id.selected_content_layout);
        mCancleBtn = (Button) findViewById(R.id.dialog_cancle_btn);
        mSubmitBtn = (Button) findViewById(R.id.dialog_submit_btn);
        mContentEt = (EditText) findViewById(R.id.input_et);
        mCharTv = (TextView) findViewById(R.id.char_tv);
        mCancleBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        // Starts disabled; changeState enables it once a reason is selected.
        mSubmitBtn.setEnabled(false);
        mCharTv.setText(mContentEt.getText().length() + "/" + maxLength);
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Trims typed or pasted text back to maxLength: pasting 100 characters deletes
                // characters 80 to 99 and leaves 80. setText re-enters this watcher, but that pass
                // is already within the limit and only refreshes the counter. setSelection puts
                // the cursor back at the end after setText.
                if (editable.length() > maxLength) {
                    editable.delete(maxLength, editable.length());
                    mContentEt.setText(editable);
                    mContentEt.setSelection(editable.length());
                }
                mCharTv.setText(editable.length() + "/" + maxLength);
            }
        });

    }

    private void initWindows() {
        Window window = getWindow();
        if (null == window) {
            return;
        }
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.dialogAnimation);
        window.getDecorView().setPadding(0, 0, 0, 0);
        adjustLayoutForOrientation();
    }

    /**
     * 根据屏幕方向调整布局
     */
    public void adjustLayoutForOrientation() {
        Window window = getWindow();
        if (null == window) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏 - 居中，设置固定宽度392dp
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.width = convertDpToPx(392);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏 - 底部，宽度填充屏幕
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(layoutParams);
    }

    /**
     * Truncates toward zero: at a density of 2.625, 16dp is exactly 42 px, while 17dp is 44.625 px
     * and becomes 44.
     */
    public int convertDpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_cancle_btn) {
            dismiss();
        } else if (id == R.id.dialog_submit_btn) {
            if (mOnDislikeListener != null) {
                // Reports every selected reason with the same typed text. changeState allows at
                // most one selection, so this makes one call or none.
                for (int i = 0; i < mList.size(); i++) {
                    HintBean hintBean = mList.get(i);
                    if (hintBean.isSelected) {
                        mOnDislikeListener.onDislikeSelected(hintBean.code, mContentEt.getText().toString());
                    }
                }
            }
            // Set before dismiss() so that onDismiss skips the cancel callback.
            isSubmitCancle = true;
            dismiss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback_layout);
        initWindows();
        initView();
        initData();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mOnDislikeListener == null) {
            return;
        }
        mOnDislikeListener.onDislikeDismiss();
        // Any dismissal not caused by submit, such as the cancel button or the back key, reports
        // code -1 with empty text after onDislikeDismiss.
        if (!isSubmitCancle) {
            mOnDislikeListener.onDislikeSelected(-1, "");
        }
    }

    public void setOnDislikelistener(OnDislikeListener listener) {
        mOnDislikeListener = listener;
    }

    public interface OnDislikeListener {
        void onDislikeShow();

        // code = -1 表示 cancel事件
        void onDislikeSelected(int code, String txt);

        void onDislikeDismiss();
    }

    /**
     * Per-row selection state; as a non-static inner class, each instance holds a reference to the
     * dialog.
     */
    public class HintBean {
        boolean isSelected;
        int code;
        String content;
    }
}

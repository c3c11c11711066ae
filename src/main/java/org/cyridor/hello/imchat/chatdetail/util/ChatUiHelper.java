package org.cyridor.hello.imchat.chatdetail.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.cyridor.hello.imchat.chatdetail.widget.RecordButton;
import org.cyridor.hello.imchat.chatdetail.widget.StateButton;

/**
 * Switches the chat input area between its states: typing (keyboard), the "more" panel, and
 * hold-to-talk. The send button replaces the more button while there is text to send.
 */
public class ChatUiHelper {

    private final Activity mActivity;
    private final InputMethodManager mInputManager;

    private LinearLayout mContentLayout;
    private RelativeLayout mBottomLayout;
    private LinearLayout mAddLayout;
    private StateButton mSendButton;
    private ImageView mAddButton;
    private RecordButton mAudioButton;
    private ImageView mAudioIv;
    private EditText mEditText;

    private ChatUiHelper(Activity activity) {
        mActivity = activity;
        mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static ChatUiHelper with(Activity activity) {
        return new ChatUiHelper(activity);
    }

    /**
     * The input area as a whole; its window is the one the keyboard is hidden from.
     */
    public ChatUiHelper bindContentLayout(LinearLayout contentLayout) {
        mContentLayout = contentLayout;
        return this;
    }

    public ChatUiHelper bindBottomLayout(RelativeLayout bottomLayout) {
        mBottomLayout = bottomLayout;
        return this;
    }

    public ChatUiHelper bindAddLayout(LinearLayout addLayout) {
        mAddLayout = addLayout;
        return this;
    }

    public ChatUiHelper bindToSendButton(StateButton sendButton) {
        mSendButton = sendButton;
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    public ChatUiHelper bindEditText(EditText editText) {
        mEditText = editText;
        // Touching the field brings the keyboard, so the panel below makes way.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && isBottomShowing()) {
                    hideBottomLayout(true);
                }
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
        return this;
    }

    public ChatUiHelper bindToAddButton(ImageView addButton) {
        mAddButton = addButton;
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBottomShowing()) {
                    hideBottomLayout(true);
                } else {
                    showTextMode(false);
                    showBottomLayout();
                }
            }
        });
        return this;
    }

    public ChatUiHelper bindAudioBtn(RecordButton audioButton) {
        mAudioButton = audioButton;
        return this;
    }

    public ChatUiHelper bindAudioIv(ImageView audioIv) {
        mAudioIv = audioIv;
        mAudioIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAudioButton != null && mAudioButton.getVisibility() == View.VISIBLE) {
                    showTextMode(true);
                } else {
                    showAudioMode();
                }
            }
        });
        return this;
    }

    /**
     * Hides the panel below the input row, optionally bringing the keyboard up instead.
     */
    public void hideBottomLayout(boolean showSoftInput) {
        if (mBottomLayout != null) {
            mBottomLayout.setVisibility(View.GONE);
        }
        if (mAddLayout != null) {
            mAddLayout.setVisibility(View.GONE);
        }
        if (showSoftInput) {
            showSoftInput();
        }
    }

    public void hideSoftInput() {
        View tokenView = mContentLayout != null ? mContentLayout : mEditText;
        if (tokenView != null && mInputManager != null) {
            mInputManager.hideSoftInputFromWindow(tokenView.getWindowToken(), 0);
        }
    }

    private void showSoftInput() {
        if (mEditText == null || mInputManager == null) {
            return;
        }
        mEditText.requestFocus();
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                if (!mActivity.isFinishing()) {
                    mInputManager.showSoftInput(mEditText, 0);
                }
            }
        });
    }

    private boolean isBottomShowing() {
        return mBottomLayout != null && mBottomLayout.getVisibility() == View.VISIBLE;
    }

    private void showBottomLayout() {
        hideSoftInput();
        if (mEditText != null) {
            mEditText.clearFocus();
        }
        if (mBottomLayout != null) {
            mBottomLayout.setVisibility(View.VISIBLE);
        }
        if (mAddLayout != null) {
            mAddLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showTextMode(boolean showSoftInput) {
        if (mAudioButton != null) {
            mAudioButton.setVisibility(View.GONE);
        }
        if (mEditText != null) {
            mEditText.setVisibility(View.VISIBLE);
        }
        updateSendButton();
        if (showSoftInput) {
            hideBottomLayout(true);
        }
    }

    private void showAudioMode() {
        hideSoftInput();
        hideBottomLayout(false);
        if (mEditText != null) {
            mEditText.clearFocus();
            mEditText.setVisibility(View.GONE);
        }
        if (mAudioButton != null) {
            mAudioButton.setVisibility(View.VISIBLE);
        }
        // Nothing typed can be sent while talking, so the more button comes back.
        if (mSendButton != null) {
            mSendButton.setVisibility(View.GONE);
        }
        if (mAddButton != null) {
            mAddButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateSendButton() {
        boolean hasText = mEditText != null && !TextUtils.isEmpty(mEditText.getText());
        if (mSendButton != null) {
            mSendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        }
        if (mAddButton != null) {
            mAddButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
        }
    }
}

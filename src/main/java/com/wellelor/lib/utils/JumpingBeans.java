/*
 * Keeps the TextView's text as it was when built and, once started, rewrites the text every 300 ms
 * on the main looper with one to three dots appended. stopJumping cancels the repeating task and
 * restores the kept text.
 */
package com.wellelor.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Animated dots after a TextView's text: "…" grows from one to three dots every 300 ms until
 * stopJumping puts the original text back.
 */
public class JumpingBeans {
    private final TextView textView;
    private final CharSequence text;
    /**
     * Bound to the main looper so every tick runs on the UI thread, where setText is allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int dots = 0;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Cycles 0→1, 1→2, 2→3, 3→1, so the suffix runs ".", "..", "...", then "." again.
            dots = dots % 3 + 1;
            textView.setText(text + "...".substring(0, dots));
            // Reposts itself, so the animation runs until stopJumping removes it.
            handler.postDelayed(this, 300);
        }
    };

    private JumpingBeans(TextView textView) {
        this.textView = textView;
        this.text = textView.getText();
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public void stopJumping() {
        handler.removeCallbacks(tick);
        // Restores the text captured at build time, overwriting anything set on the view in
        // between.
        textView.setText(text);
    }

    public static class Builder {
        private final TextView textView;
        private boolean dots;

        Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder appendJumpingDots() {
            dots = true;
            return this;
        }

        public JumpingBeans build() {
            JumpingBeans beans = new JumpingBeans(textView);
            if (dots) {
                // Runs the first tick at once, showing one dot without delay. This touches the
                // view directly, so build must be called on the main thread.
                beans.tick.run();
            }
            return beans;
        }
    }
}

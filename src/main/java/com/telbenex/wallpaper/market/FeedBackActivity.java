package com.telbenex.wallpaper.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.telbenex.wallpaper.market.base.TitleActivity;
import com.telbenex.wallpaper.market.feedback.FeedbackLayout;

public class FeedBackActivity extends TitleActivity {

    private FeedbackLayout feedbackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.feedback, null);
        setContentView(view);
        setTitleRes(R.string.feedback_title);
        feedbackLayout = (FeedbackLayout) findViewById(R.id.feedback_layout);
        feedbackLayout.setActivity(this);
        // Images picked before the activity was recreated are loaded again.
        feedbackLayout.restoreState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the image slot that asked for the picture.
        feedbackLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        feedbackLayout.saveState(outState);
    }

    /**
     * Called by FeedbackLayout when the server has accepted the feedback, just before it finishes
     * this activity.
     */
    public void onFeedbackSent() {
    }
}

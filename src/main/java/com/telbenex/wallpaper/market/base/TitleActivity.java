/*
 * Gives activities a shared title bar whose back button finishes the activity unless a subclass
 * intercepts it. A static count of created but not yet destroyed TitleActivity instances backs the
 * isActive flag.
 */
package com.telbenex.wallpaper.market.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenex.wallpaper.market.R;

public class TitleActivity extends FragmentActivity {

  /** 当前Activity是否在活动的Back Stack上*/
  public static boolean isActive = false;
  /** 尚未销毁的Activity数*/
  private static int activeCount = 0;

  private TextView titleView;
  private ImageView backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Counted across every TitleActivity subclass, so isActive stays true while any of them is
		// still alive.
		activeCount++;
		isActive = true;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// The title and back views are looked up only here, so setTitleText before this call does
		// nothing.
		titleView = (TextView) findViewById(R.id.title);
    backButton = (ImageView) findViewById(R.id.title_back);
    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (!TitleActivity.this.interceptBack()) {
            TitleActivity.this.finish();
          }
        }
      });
    }
	}

  /**
   * Subclasses return true to handle the title-bar back tap themselves and keep the activity open.
   */
  protected boolean interceptBack() {
    return false;
  }
	
	public void setTitleText(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	public void setTitleRes(int resid) {
		setTitleText(getString(resid));
	}

	@Override
	protected void onDestroy() {
		// For example, with two instances created and one destroyed the count drops to 1 and
		// isActive stays true; at 0 it becomes false.
		isActive = --activeCount > 0;
		super.onDestroy();
	}
}

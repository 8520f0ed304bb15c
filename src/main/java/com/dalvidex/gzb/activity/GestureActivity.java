/*
 * Drives the gesture-lock screen through up to three steps: checking a drawn pattern against the
 * stored one, drawing a new pattern, and drawing it again to confirm. The "aim" extra decides what
 * a correct check leads to: opening the app, going on to redraw, or deleting the stored pattern.
 * The "title" extra decides whether a top bar is shown and how Back behaves. Each pattern is
 * hashed with Encoder.md5 and stored under App.mobile in the "gesture" store, so have(), must()
 * and the login screen all read the same entry. The left and right text views act as buttons, and
 * the tag that initStep puts on each one picks the action in onClick.
 */
package com.dalvidex.gzb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dalvidex.gzb.App;
import com.dalvidex.gzb.Helper;
import com.dalvidex.gzb.R;
import com.dalvidex.gzb.utils.Encoder;
import com.dalvidex.gzb.utils.Hint;
import com.dalvidex.gzb.view.GestureView;

import java.util.List;

public class GestureActivity extends Activity implements GestureView.OnPatternListener, View.OnClickListener {

	/**
	 * These are the values of the "aim" extra. AIM_VIRGIN is the default when none is given, and
	 * it is the only aim that keeps the left button and offers to skip setup.
	 */
	public static final int AIM_VIRGIN = 1;
	public static final int AIM_UNLOCK = 2;
	public static final int AIM_CREATE = 3;
	public static final int AIM_MODIFY = 4;
	public static final int AIM_REMOVE = 5;

	private int aim = AIM_VIRGIN;
	private String title;
	private TextView hint;
	private TextView left, right;
	private TextView  textMobile; // 显示账号
	private String gestureFirst, gestureAgain;
	private String gesture = null;
	private GestureView gestureView;
	static final String storename = "gesture";

	/**
	 * Counts failed checks in step 1. At 5 the pattern view is disabled until runnableLock resets
	 * it five minutes later.
	 */
	public int errorTimes = 0;
	public int step = 0;
	boolean isExit = false;
	Handler handler = new Handler();

	/**
	 * Ends the two-second window in which a second Back press finishes the screen.
	 */
	Runnable runnableExit = new Runnable() {
		public void run() {
			isExit = false;
		}
	};

	/**
	 * Posted 300000 ms (5 * 60 * 1000) after the fifth failure; it clears the count and lets the
	 * user draw again.
	 */
	Runnable runnableLock = new Runnable() {
		public void run() {
			errorTimes = 0;
			gestureView.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture);
		aim = getIntent().getIntExtra("aim",AIM_VIRGIN);
		title = getIntent().getStringExtra("title");
		
		textMobile = (TextView) findViewById(R.id.text_mobile);
		textMobile.setText(Encoder.markMobile(App.mobile));
		
		gestureView = (GestureView) findViewById(R.id.gv_gesture);
		gestureView.setOnPatternListener(this);
		// Read before initView, which branches on the length of this value.
		gesture = App.store(GestureActivity.storename).getString(App.mobile, "");
		initView();
		initTopper();
	}

	void initView() {
		hint = (TextView) findViewById(R.id.text_hint);
		left = (TextView) findViewById(R.id.text_left);
		right = (TextView) findViewById(R.id.text_right);
		right.setOnClickListener(this);
		left.setOnClickListener(this);
		// Only a 32-character stored value counts as an existing gesture to check. Anything else,
		// including the empty string written when setup is skipped, starts drawing a new one.
		if(gesture.length()==32){
			initStep(1);
		}else{
			initStep(2);
		}
	}
	void initTopper(){
		// Runs after initView, so these GONE settings override the visibility initStep gave, until
		// a later initStep call changes it again. For example, with AIM_CREATE the right button
		// stays hidden even though step 2 made it visible.
		if(aim!=AIM_VIRGIN){
			left.setVisibility(View.GONE);
		}
		if(aim==AIM_CREATE){
			right.setVisibility(View.GONE);
		}
		if(aim==AIM_UNLOCK){
			left.setVisibility(View.GONE);
		}
		if(title!=null&&title.length()!=0){
			Helper.blockTopper(this, title, true);
		}else{
			findViewById(R.id.block_topper).setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while the left button is visible. Since initTopper hides it for every
		// other aim, this can only happen with AIM_VIRGIN, so first-time setup has to be finished
		// or skipped through the buttons.
		if(left.getVisibility()==View.VISIBLE){
			return;
		}
		if (title!=null&&title.length()>0) {
			super.onBackPressed();
		}else{
			// Without a title, Back must be pressed twice within 2000 ms to finish. The first
			// press arms isExit and runnableExit disarms it.
			if (isExit) {
				finish();
			} else {
				isExit = true;
				Hint.Short(this, "再按一次返回键退出");
				handler.postDelayed(runnableExit, 2000);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tags are set in initStep. A null tag does nothing, and so does "none", which matches no
		// branch.
		String s = (String) v.getTag();
		if(s==null){
			return;
		}
		if (s.equals("remove")) {
			removeLogin();
		} else if (s.equals("pageremove")) {
			initStep(2);
		} else if (s.equals("ignore")) {
			finish();
		} else if (s.equals("goopen")) {
			openSuccess(false);
		} else if (s.equals("relogin")) {
			renewLogin();
		}
	}

	// step 1: enter the saved gesture, 2: draw a new gesture, 3: draw it again to confirm
	public void initStep(int step) {
		this.step = step;
		if (1 == step) {
			hint.setText("请输入手势密码");
			right.setText("忘记手势密码，点击重新登录");
			right.setTag("remove");
		} else if (2 == step) {
			// Starting over drops both recorded hashes, so tapping redraw from step 3 discards the
			// first drawing as well.
			gestureFirst = gestureAgain = null;
			hint.setText("请绘制手势密码");
			right.setVisibility(View.VISIBLE);
			right.setText("重新绘制");
			right.setTag("pageremove");
			if (aim == AIM_VIRGIN) {
				left.setText("跳过设置");
				left.setTag("goopen");
				right.setVisibility(View.GONE);
			} else {
				left.setText("取消操作");
				left.setTag("ignore");
				// Outside first-time setup, the right button is left with no text and the inert
				// "none" tag.
				right.setText("");
				right.setTag("none");
			}

		} else if (3 == step) {
			hint.setText("请再次绘制手势");
			right.setVisibility(View.VISIBLE);
			right.setText("重新绘制");
			right.setTag("pageremove");
		}
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<GestureView.Cell> pattern) {

	}

	@SuppressLint("NewApi")
	@Override
	public void onPatternDetected(List<GestureView.Cell> pattern) {
		int patternSize = pattern.size();
		// The four-point minimum applies only to new patterns in steps 2 and 3. A short pattern in
		// step 1 is checked like any other and counts as a failure if it does not match.
		if (patternSize < 4 && step>1) {
			gestureView.clearPattern();
			hint.setText("请至少绘制四个点");
		} else if (1 == step) {
			// Rejects patterns during the five-minute lockout, in case one still arrives while the
			// view is disabled.
			if (errorTimes >= 5) {
				gestureView.clearPattern();
				Hint.Short(this, "错误次数超过5次，请过5分钟再尝试");
				return;
			}
			// Patterns are compared by hash, so the same cells drawn in the same order give equal
			// strings.
			gestureFirst = Encoder.md5(pattern.toString());
			if (gestureFirst.equals(gesture)) {
				if(aim==AIM_MODIFY){
					gestureView.clearPattern();
					initStep(2);
				}else if(aim==AIM_REMOVE){
					gestureView.clearPattern();
					removeGestureAndFinish();
				}else{
				hint.setText("手势密码正确");
				openSuccess(true); 
				}
			} else {
				gestureView.clearPattern();
				errorTimes++;
				hint.setText("手势密码错误：" + errorTimes + "次");
				if (errorTimes >= 5) {
					gestureView.setEnabled(false);
					Hint.Short(this, "错误次数超过5次，请过5分钟再尝试");
					// Removing the pending callback first keeps only one unlock queued, so the
					// five minutes count from the latest lockout.
					handler.removeCallbacks(runnableLock);
					handler.postDelayed(runnableLock, 5 * 60 * 1000);
				}
			}
		} else if (2 == step) {
			gestureFirst = Encoder.md5(pattern.toString());
			gestureView.clearPattern();
			initStep(3);
		} else if (3 == step) {
			gestureAgain = Encoder.md5(pattern.toString());
			gestureView.clearPattern();
			// On a mismatch the screen stays in step 3 and keeps gestureFirst, so the user redraws
			// only the confirmation.
			if (gestureAgain.equals(gestureFirst)) {
				gestureView.clearPattern();
				saveGesture(gestureAgain);
				Hint.Short(this, "设置手势密码成功");
				settingSuccess();
			} else {
				hint.setText("两次手势不一致，再次绘制");
				gestureView.clearPattern();
			}
		}
	}

	void settingSuccess() {
		// Only first-time setup goes on to the main screen; every other aim just finishes and
		// returns to whatever started this activity.
		if (aim == AIM_VIRGIN) {
			App.enterIndex(this, false);
		}
		finish();
	}
	void modifySuccess(){
		Intent intent = new Intent(this,SettingsActivity.class);
		startActivity(intent);
		finish();
	}

	void openSuccess(boolean usegesture) {
		// Skipping stores an empty string rather than deleting the entry, and both have() and
		// must() read that as no gesture.
		if (!usegesture) {
			App.store(GestureActivity.storename).put(App.mobile, "").commit();
		}
		App.enterIndex(this, true);
	}

	void saveGesture(String gesture) {
		App.store(GestureActivity.storename).put(App.mobile, gesture).commit();
	}
	void removeGestureAndFinish() {
		App.store(GestureActivity.storename).remove(App.mobile).commit();
		finish();
	}
	void renewLogin() {
		App.store(GestureActivity.storename).remove(App.mobile).commit();
		App.removeUser();
		App.enterLogin(this, true);
	}
	@SuppressLint("InlinedApi")
	void removeLogin() {
		App.store(GestureActivity.storename).remove(App.mobile).commit();
		App.removeUser();
		App.enterLogin(this, true);
	}
	/**
	 * True only for a 32-character entry, the same test initView uses to decide whether to ask for
	 * the saved gesture.
	 */
	static boolean have(){
		String saved = App.store(GestureActivity.storename).getString(App.mobile, "");
		return saved.length()==32;
	}
	/**
	 * True for any non-empty entry, so it can differ from have() when a stored value is not 32
	 * characters long.
	 */
	static boolean must(){
		String saved = App.store(GestureActivity.storename).getString(App.mobile, "");
		return saved.length()>0;
	}

}

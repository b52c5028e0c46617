package com.raltelio.ck2bao.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.activity.ActivityLogin;
import com.raltelio.ck2bao.android.activity.ActivityRegistration;
import com.raltelio.ck2bao.android.adapter.ViewPagerAdaper;
import com.raltelio.ck2bao.android.util.UtilConstants;

import java.io.File;
import java.util.ArrayList;

/**
 * Main entry screen with the guide pages.
 */
public class BaoPlusMainActivity extends Activity {
	boolean mNeedGuide = false;

	RelativeLayout mRlyt;
	Intent intent;
	String mMobile;

	private Dialog mDialogLoading;
	private String TAG ="MainActivity";

	/** Deletes a file, or a directory with all of its content. */
	public static void delete(File f) {
		// A directory is emptied first because File.delete fails on a non-empty one. A path that
		// is neither a file nor a directory, such as a missing one, is left alone, and no delete
		// result is checked.
		if (f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			File[] files = f.listFiles();
			// listFiles gives null when the directory cannot be listed, and then deleting the
			// directory itself is tried once.
			if (files == null || files.length == 0) {
				f.delete();
				return;
			}
			for (int i = 0; i < files.length; i++) {
				delete(files[i]);
			}
			f.delete();
		}
	}

	private Runnable getRunnable() {
		return new EmptyRunnable(this);
	}

	private void initViewPager() {
		ViewPager vp = (ViewPager) findViewById(R.id.viewpager_lead);
		ArrayList<View> aList = new ArrayList<View>();

		View view1, view2, view3, view4, view5;

		view1 = LayoutInflater.from(this).inflate(R.layout.layout_lead1, null);
		view2 = LayoutInflater.from(this).inflate(R.layout.layout_lead2, null);
		view3 = LayoutInflater.from(this).inflate(R.layout.layout_lead3, null);
		view4 = LayoutInflater.from(this).inflate(R.layout.layout_lead4, null);
		view5 = LayoutInflater.from(this).inflate(R.layout.layout_lead5, null);

		final ImageView img1 = (ImageView) findViewById(R.id.lead_img_point_1);
		final ImageView img2 = (ImageView) findViewById(R.id.lead_img_point_2);
		final ImageView img3 = (ImageView) findViewById(R.id.lead_img_point_3);
		final ImageView img4 = (ImageView) findViewById(R.id.lead_img_point_4);
		final ImageView img5 = (ImageView) findViewById(R.id.lead_img_point_5);

		// Only the first dot starts highlighted, to match page 0. LeadPageChangeListener receives all five dots in
		// page order.
		img1.setImageResource(R.drawable.image_point_f);

		aList.add(view1);
		aList.add(view2);
		aList.add(view3);
		aList.add(view4);
		aList.add(view5);

		ViewPagerAdaper adapter = new ViewPagerAdaper(aList);
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new LeadPageChangeListener(this, img1, img2, img3, img4, img5));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_activity);
		// This runs on every start. The old folder DEL_FILE_DIRECTORY is moved to
		// SAVE_FILE_DIRECTORY, and whatever is left of it is then removed. If the move fails, for
		// example because the new folder already holds files, only the printed line shows it.
		renameToNewFile(UtilConstants.DEL_FILE_DIRECTORY, UtilConstants.SAVE_FILE_DIRECTORY);
		delete(new File(UtilConstants.DEL_FILE_DIRECTORY));
		Intent i = getIntent();
		Log.d(TAG, "MainActivity  ******************");
		if (i != null) {
			// When need_guide is set, mMobile stays null, because it is read only when no guide is
			// requested.
			boolean needGuide = i.getBooleanExtra("need_guide", false);
			if (needGuide) {
				mNeedGuide = needGuide;
			} else {
				mMobile = i
						.getStringExtra("CONSTANTS_INTENT_PARAM_USERMOBILE");
			}
		}


		Button mLogin = (Button) findViewById(R.id.login_btn);
		Button mRegister = (Button) findViewById(R.id.new_user_btn);

		mLogin.setOnClickListener(new LoginClickListener(this));

		mRegister.setOnClickListener(new RegisterClickListener(this));

		initViewPager();
	}

	/** Back from a login or registration that made an account current: the menu, as the launcher chooses, in place of the guide. */
	@Override
	protected void onResume() {
		super.onResume();
		if (BaoPlusApplication.getInstance().getmCurrentAccountStatus() != null) {
			startActivity(new Intent(this, ActivityBaoPlusMenu.class));
			finish();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/** Renames a file. */
	private boolean renameToNewFile(String oldFile, String newFie) {
		File file = new File(oldFile);
		File newFile = new File(newFie);
		boolean success = file.renameTo(newFile);
		System.out.println("renameToNewFile is OK ? :"+success);
		return success;
	}

	/** 登录 */
	static class LoginClickListener implements View.OnClickListener {
		private final BaoPlusMainActivity act;

		LoginClickListener(BaoPlusMainActivity act) {
			this.act = act;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(act, ActivityLogin.class);
			intent.putExtra("CONSTANTS_INTENT_PARAM_USERMOBILE", act.mMobile);
			act.startActivity(intent);
		}
	}

	/** 注册 */
	static class RegisterClickListener implements View.OnClickListener {
		private final BaoPlusMainActivity act;

		RegisterClickListener(BaoPlusMainActivity act) {
			this.act = act;
		}

		@Override
		public void onClick(View v) {
			act.startActivity(new Intent(act, ActivityRegistration.class));
		}
	}

	/** 翻页时移动高亮的圆点 */
	static class LeadPageChangeListener implements ViewPager.OnPageChangeListener {
		private final ImageView[] points;

		LeadPageChangeListener(BaoPlusMainActivity act, ImageView img1, ImageView img2, ImageView img3,
				ImageView img4, ImageView img5) {
			points = new ImageView[] { img1, img2, img3, img4, img5 };
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < points.length; i++) {
				points[i].setImageResource(i == position ? R.drawable.image_point_f
						: R.drawable.image_point_nf);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** getRunnable() has no caller, so its job is unknown; it does nothing. */
	static class EmptyRunnable implements Runnable {
		EmptyRunnable(BaoPlusMainActivity act) {
		}

		@Override
		public void run() {
		}
	}
}

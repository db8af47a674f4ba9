/*
 * Builds the board's settings screen from the preference XML and wires each entry: the user-name
 * field loads its value from the server and sends edits back, and the tutorial, inquiry and
 * agreement entries open help, a mail draft and the agreement screen. Before Honeycomb the
 * activity adds the preferences itself; from Honeycomb on it puts PrefFragment in its content
 * area. Both paths call the same static bind helpers with the activity.
 */
package jp.lorvavo.nagisa.camecamera.bbs.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.lorvavo.nagisa.camecamera.KameCameraApp;
import jp.lorvavo.nagisa.camecamera.R;
import jp.lorvavo.nagisa.camecamera.bbs.controller.api.BbsApiAccessEditProfile;
import jp.lorvavo.nagisa.camecamera.bbs.controller.api.BbsApiAccessGetProfile;
import jp.lorvavo.nagisa.camecamera.help.HelpActivity;

/**
 * 掲示板の設定画面
 * 
 */
public class BbsSettingActivity extends SherlockPreferenceActivity {

	/**
	 * These are filled from string resources in onCreate, before super.onCreate recreates a saved
	 * PrefFragment. PrefFragment reads them too, and it is committed only after they are set.
	 */
	private static String KEY_USER_NAME;
	private static String KEY_TUTORIAL;
	private static String KEY_INQUIRY;
	private static String KEY_AGREEMENT;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/*
		 * const
		 */
		KEY_USER_NAME = getResources().getString(R.string.setting_key_user_name);
		KEY_TUTORIAL = getResources().getString(R.string.setting_key_tutorial);
		KEY_INQUIRY = getResources().getString(R.string.setting_key_inquiry);
		KEY_AGREEMENT = getResources().getString(R.string.setting_key_agreement);

		super.onCreate(savedInstanceState);
		
		/*
		 * ActionBar
		 */
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.bbs_setting_title);

		// Below Honeycomb the activity's own preference methods are used, since PreferenceFragment
		// needs Honeycomb.
		if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			addPreferencesFromResource(R.xml.pref);
			// The user-name entry must be an EditTextPreference, or this cast throws.
			EditTextPreference etp = (EditTextPreference) findPreference(KEY_USER_NAME);
			bindNameChangeListener(this, etp);
			setProfile(this, etp);
			bindUserGuid(this, findPreference(KEY_TUTORIAL));
			bindInquiry(this, findPreference(KEY_INQUIRY));
			bindAgreement(this, findPreference(KEY_AGREEMENT));
		}
		else {
			android.app.FragmentManager fm = getFragmentManager();
			android.app.FragmentTransaction tx = fm.beginTransaction();
			// Each onCreate commits a new PrefFragment in place of whatever is in the content
			// area.
			tx.replace(android.R.id.content, new PrefFragment());
			tx.commit();
		}
	}

	// Honeycomb以降用
	@SuppressLint("NewApi")
	public static class PrefFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.pref);

			// Same wiring as the pre-Honeycomb path, with the hosting activity as context.
			EditTextPreference etp = (EditTextPreference) findPreference(KEY_USER_NAME);
			bindNameChangeListener(getActivity(), etp);
			setProfile(getActivity(), etp);
			bindUserGuid(getActivity(), findPreference(KEY_TUTORIAL));
			bindInquiry(getActivity(), findPreference(KEY_INQUIRY));
			bindAgreement(getActivity(), findPreference(KEY_AGREEMENT));
		}
	}

	


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * サーバーから取得したユーザー名を設定する。
	 */
	private static void setProfile(Context context, EditTextPreference etp) {
		BbsApiAccessGetProfile api;
		api = new BbsApiAccessGetProfile(context);
		// The field is handed to the accessor rather than filled here, and this method returns
		// right after execute.
		api.setPreference(etp);
		api.execute();
	}
	
	/**
	 * ユーザーの変更を保存する。変更はユーザー名のみ
	 */
	private static void bindNameChangeListener(final Context context,
			final EditTextPreference etp) {
		// Each edit of the name field runs the save logic below instead of the default
		// persistence.
		etp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				BbsApiAccessEditProfile api 
					= new BbsApiAccessEditProfile(context, (String) newValue);
				// Counts name changes in the preference's shared preferences: a stored 2 becomes
				// 3, is committed, and is sent as the label "3回".
				int i = preference.getSharedPreferences().getInt("change_bbs_username", 0);
				preference.getEditor().putInt("change_bbs_username", ++i).commit();
				// Sends a Google Analytics event with category, action, the count label and value
				// 1.
				KameCameraApp.Tracker.send(MapBuilder
					      .createEvent("コンテンツ",     // Event category (required)
					                   "ユーザー名変更",  // Event action (required)
					                   i + "回",   // Event label
					                   1L)            // Event value
					      .build()
					     );
				// The new name goes to the server through the edit-profile accessor, and the
				// summary below shows it at once.
				api.execute();
				etp.setSummary((String) newValue);
				// Returning false tells Android not to store the new value in the preference, so
				// the name shown comes from the summary set above.
				return false;
			}
		});
	}
	
	/**
	 * ヘルプ画面を起動する。
	 */
	private static void bindUserGuid(final Activity activity, Preference pref) {
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(activity, HelpActivity.class);
				activity.startActivity(intent);
				// Returning false leaves the click to default handling after the help screen
				// starts.
				return false;
			}
		});
	}
	
	/**
	 * 問い合わせメールを作成する。
	 */
	private static void bindInquiry(final Activity activity, Preference pref) {
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					KameCameraApp.Tracker.send(MapBuilder
						      .createEvent("コンテンツ",     // Event category (required)
						                   "問い合わせ",  // Event action (required)
						                   null,   // Event label
						                   1L)            // Event value
						      .build()
						     );
					AssetManager assets = activity.getResources().getAssets();
					// Any IOException from opening or reading the template skips the mail
					// entirely, after the event has already been sent.
					InputStream is = assets.open("inquiry_mail.txt");
					InputStreamReader isr = new InputStreamReader(is, Charsets.UTF_8);

					String mailContent = CharStreams.toString(isr);
					isr.close();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"inquiry@mail.example"});
					intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.bbs_setting_inquiry_subject));
					// The template is a format string given the OS release, then the device model;
					// its placeholders must take at most these two arguments, or String.format
					// throws.
					intent.putExtra(Intent.EXTRA_TEXT, String.format(mailContent,
							Build.VERSION.RELEASE, //OS Version
							Build.MODEL)	//Model
							);
					// ACTION_SEND with text/plain lets any app that accepts shared text handle the
					// mail.
					intent.setType("text/plain");
					activity.startActivity(intent);
				} catch (IOException e) {
					e.printStackTrace();
				}

				return false;
			}
		});
	}

	/**
	 * 使用許諾書アクティビティを起動する。
	 */
	private static void bindAgreement(final Activity activity, Preference pref) {
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens the agreement screen, whose up button returns here.
				Intent intent = new Intent(activity, BbsAgreementActivity.class);
				activity.startActivity(intent);
				return false;
			}
		});
	}

}

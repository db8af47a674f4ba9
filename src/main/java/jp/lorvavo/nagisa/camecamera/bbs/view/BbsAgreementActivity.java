/*
 * Shows the licence agreement text from the asset agreement.txt in a scrollable view built in
 * code, with an up button in the action bar that closes the screen.
 */
package jp.lorvavo.nagisa.camecamera.bbs.view;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.lorvavo.nagisa.camecamera.R;

public class BbsAgreementActivity extends SherlockActivity {

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(Bundle)
	 * 使用許諾書を表示
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.bbs_agreement_title);
		
		ScrollView scrollView = new ScrollView(this);
		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
		// Margins are in pixels, 20 on every side.
		params.setMargins(20, 20, 20, 20);
		layout.setLayoutParams(params);

		TextView text = new TextView(this);
		AssetManager assets = getResources().getAssets();
		InputStream is;
		try {
			is = assets.open("agreement.txt");
			
			// Decoded as UTF-8 and read whole into one string before being shown.
			InputStreamReader isr = new InputStreamReader(is, Charsets.UTF_8);
			String readAgreementText = CharStreams.toString(isr);
			isr.close();
			text.setText(readAgreementText);
		} catch (IOException e1) {
			// If the asset cannot be read, the stack trace is printed and the screen still opens
			// with an empty text view.
			e1.printStackTrace();
		}
		// The text sits in the relative layout, which sits in the scroll view, so long text
		// scrolls.
		layout.addView(text);
		scrollView.addView(layout);
		setContentView(scrollView);
	}

	/*
	 * (非 Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(MenuItem)
	 * 戻る
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up button finishes this activity, returning to the one below it.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}

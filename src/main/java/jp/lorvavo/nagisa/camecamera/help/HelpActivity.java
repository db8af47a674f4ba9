/*
 * Shows the help text in a padded, scrollable TextView built in code, under an action bar with a
 * title from resources; its up arrow closes the screen.
 */
package jp.lorvavo.nagisa.camecamera.help;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import jp.lorvavo.nagisa.camecamera.R;

/**
 * 使い方ガイド
 */
public class HelpActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.help_title);

		TextView text = new TextView(this);
		// These values are pixels, not dp.
		text.setPadding(20, 20, 20, 20);
		text.setText(R.string.help_text);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(text);
		setContentView(scrollView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishing returns to whichever screen started this one, rather than opening a parent
			// activity.
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}

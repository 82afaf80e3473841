/*
 * Steps through paired title and text string arrays one page at a time. Next moves forward until
 * the last page, where its label becomes Done and a press finishes the activity; Skip finishes at
 * once. The current page index is the only state kept across recreation, through
 * onSaveInstanceState. texts is indexed by a page counted against titles, so it needs at least as
 * many entries as titles.
 */
package com.torratro.sensordata;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torratro.R;

/**
 * Help screens shown on first launch and from the help menu: a few pages of text stepped through
 * with Next; Skip, Done or Back return to the caller.
 */
public class onBoardingActivity extends AppCompatActivity {

	private static final String PAGE_KEY = "onboarding_page";
	private String[] titles;
	private String[] texts;
	private int page;
	private TextView titleView;
	private TextView textView;
	private TextView pageView;
	private Button nextButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onboarding_activity);

		titles = getResources().getStringArray(R.array.onboarding_titles);
		texts = getResources().getStringArray(R.array.onboarding_texts);

		titleView = findViewById(R.id.onboarding_title);
		textView = findViewById(R.id.onboarding_text);
		pageView = findViewById(R.id.onboarding_page);
		nextButton = findViewById(R.id.onboarding_next);
		Button skipButton = findViewById(R.id.onboarding_skip);

		// After a rotation the saved page is restored; on a fresh start, or when the key is
		// absent, it starts at 0.
		page = savedInstanceState == null ? 0 : savedInstanceState.getInt(PAGE_KEY, 0);
		showPage();

		nextButton.setOnClickListener(v -> {
			// On the last page, for example page 2 of 3, Next finishes instead of going past the
			// end of the arrays.
			if (page < titles.length - 1) {
				page++;
				showPage();
			} else {
				finish();
			}
		});
		skipButton.setOnClickListener(v -> finish());
	}

	private void showPage() {
		titleView.setText(titles[page]);
		textView.setText(texts[page]);
		// The shown page is 1-based: page index 0 of 3 titles is formatted with 1 and 3.
		pageView.setText(getString(R.string.onboarding_page, page + 1, titles.length));
		nextButton.setText(page < titles.length - 1 ? R.string.onboarding_next : R.string.onboarding_done);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(PAGE_KEY, page);
	}
}

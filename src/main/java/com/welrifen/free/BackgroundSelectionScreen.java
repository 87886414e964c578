/*
 * Shows the seven theme names as a single-choice list and pre-checks the row whose text equals the
 * selectedTheme extra. The tapped row's position indexes the same array that fed the adapter, so
 * the returned name is always one of these seven strings.
 */
package com.welrifen.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

/**
 * Theme picker for GeneralSettingsScreen. The incoming "selectedTheme" is shown checked; a tap
 * returns the chosen name under "selectedTheme". Back returns nothing, so the old theme stays.
 */
public class BackgroundSelectionScreen extends Activity implements AdapterView.OnItemClickListener {

	private static final String[] themes = { "Theme 1", "Theme 2", "Theme 3", "Theme 4",
			"Theme 5", "Theme 6", "Theme 7" };
	private ListView themeList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backgroundselection);
		themeList = (ListView) findViewById(R.id.themeList);
		themeList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, themes));
		// indexOf matches by equals, so a missing extra or an unlisted name gives -1 and no listed
		// row is matched.
		themeList.setItemChecked(Arrays.asList(themes).indexOf(getIntent().getStringExtra("selectedTheme")), true);
		themeList.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("selectedTheme", themes[position]);
		// RESULT_OK is set only here, so a caller can tell a real pick from Back.
		setResult(RESULT_OK, intent);
		finish();
	}
}

/*
 * Shows the Perk points categories as a vertical list. The layout inflates a RecyclerView, which
 * gets a fixed size, a linear layout manager and an AboutPerkPointsAdapter that supplies its rows.
 */
package com.cydalor.viggle.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cydalor.viggle.R;
import com.cydalor.viggle.adapters.AboutPerkPointsAdapter;

public class AboutPerkPointsActivity extends ViggleBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_about_perk_points);

    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.about_perk_points_categories_view);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setAdapter(new AboutPerkPointsAdapter());
  }
}

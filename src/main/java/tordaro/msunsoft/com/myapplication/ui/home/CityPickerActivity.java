/*
 * Builds the city list at run time, one TextView row per entry, and highlights the row that
 * matches the caller's city. The match and the returned value both go through shortName, so a
 * trailing 市 on either side never affects the comparison.
 */
package tordaro.msunsoft.com.myapplication.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.ui.BaseActivity;

/**
 * City list (R.array.cities), started for result (request 333) by MainActivity and
 * SelectLocationActivity with the current city as "city" (may be empty or end with 市), which is
 * marked. A tap returns RESULT_OK with the city as "city" without its 市, because both callers
 * append 市 themselves.
 */
public class CityPickerActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_picker);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing or empty extra becomes "", so no real city row is marked as current.
        String current = shortName(getIntent().getStringExtra("city"));
        LinearLayout list = findViewById(R.id.ll_cities);
        // Converts 14dp to pixels: density 2.0 gives 28 px, and the cast truncates, so density
        // 2.75 gives 38 rather than 38.5.
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        for (String city : getResources().getStringArray(R.array.cities)) {
            // name is final so the click listener can capture it; the caller receives it, never
            // the displayed text with （当前）.
            final String name = shortName(city);
            boolean isCurrent = name.equals(current);
            TextView row = new TextView(this);
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(16);
            row.setText(isCurrent ? city + "（当前）" : city);
            row.setTextColor(ContextCompat.getColor(this, isCurrent ? R.color.orange_more : R.color.black));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    data.putExtra("city", name);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            list.addView(row);
        }
    }

    /**
     * "北京市" and "北京" both give "北京"; null gives "".
     */
    private static String shortName(@Nullable String city) {
        if (city == null) {
            return "";
        }
        // Only one trailing 市 is removed, so a name that is just 市 becomes empty.
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}

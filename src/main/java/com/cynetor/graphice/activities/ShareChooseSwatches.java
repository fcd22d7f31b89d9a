/*
 * Shows every swatch of the palettes passed in the intent as one flat, tickable list, and shares
 * the ticked ones' hex codes together with the picture. onCreate reads the picture URI and the
 * "palettes" list, copies their swatches in palette order into one list, and hands that list to a
 * multiple-choice adapter that paints each row in its swatch's colour. The share handler reads the
 * ticked positions back against that same list, so list rows and list indexes must stay in step.
 */
package com.cynetor.graphice.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetor.graphice.R;
import com.cynetor.graphice.internals.Palette;
import com.cynetor.graphice.internals.Swatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the swatches of the palettes it is given; the ticked ones are shared with the picture.
 */
public class ShareChooseSwatches extends AppCompatActivity {

    private Uri pictureUri;
    /**
     * Swatches of all palettes, one palette after another; row i of the ListView is index i here.
     */
    private final List<Swatch> swatches = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_choose_swatches);
        pictureUri = getIntent().getParcelableExtra("picture_uri");
        for (Palette palette : getIntent().<Palette>getParcelableArrayListExtra("palettes"))
            swatches.addAll(palette);

        list = findViewById(R.id.swatches);
        list.setAdapter(new ArrayAdapter<Swatch>(this, android.R.layout.simple_list_item_multiple_choice, swatches) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The multiple-choice row layout is a checkable TextView, so the cast holds. The
                // row is then painted with the swatch as its background and the swatch's body text
                // colour for contrast.
                TextView view = (TextView) super.getView(position, convertView, parent);
                Swatch swatch = getItem(position);
                view.setText(hex(swatch));
                view.setTextColor(swatch.getBodyTextColor());
                view.setBackgroundColor(swatch.getRgb());
                return view;
            }
        });
        findViewById(R.id.share).setOnClickListener(this::onShareClick);
    }

    /**
     * For an opaque colour, Integer.toHexString gives eight digits with alpha first, and dropping
     * the first two keeps red, green and blue. For example, 0xFFF8F800 gives "fff8f800", then
     * "#f8f800".
     */
    static String hex(Swatch swatch) {
        return "#" + Integer.toHexString(swatch.getRgb()).substring(2);
    }

    final void onShareClick(View view) {
        // Rows never ticked have no entry in this array and read as false, so each index of
        // swatches is checked in turn.
        SparseBooleanArray checked = list.getCheckedItemPositions();
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < swatches.size(); i++)
            if (checked.get(i))
                codes.add(hex(swatches.get(i)));

        // With nothing ticked, only a toast shows and no chooser is started.
        if (codes.isEmpty()) {
            Toast.makeText(this, R.string.no_swatch_chosen, Toast.LENGTH_SHORT).show();
            return;
        }
        // The chooser gets one send intent that carries the picture as its stream and the codes as
        // text, one per line, in list order.
        ShareCompat.IntentBuilder.from(this)
                .setType("image/*")
                .setStream(pictureUri)
                .setText(TextUtils.join("\n", codes))
                .setChooserTitle(R.string.share)
                .startChooser();
    }
}

/*
 * Shows a mock player screen painted with a proposed color set, so a design can be judged before
 * it is used. The colors arrive as the "colors" int-array intent extra. onCreate builds a search
 * header and a list of 99 fake tracks, and onResume runs setColors, which tints the status bar,
 * header, buttons, seekbar, fast-scroll thumb and backgrounds from fixed slots of that array. One
 * row, at list position INDEX, is painted as the playing song; handleSongBackground reapplies that
 * highlight after layout and on every scroll, with the static setBackgroundColor flag and the
 * songItem field recording which row view carries it. A tap on the layout, the play button or any
 * list row closes the screen.
 */
package com.selmezo.settings.design;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmezo.helper.Item;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.MySeekBar;
import com.selmezo.ressourcen.itemadapter.ItemAdapterPreview;
import com.selmezo.wittex.R;

import java.io.File;
import java.util.ArrayList;

public class DesignPreview extends Activity {

    /**
     * Adapter position of the fake track drawn as the current song; positions start at 0 and
     * titles at 1, so this is the "Titel4" row.
     */
    private static final int INDEX = 3;

    private EditText filter;

    private SharedPref sharedPrefs;
    private Context context;

    /**
     * True once a row has been painted as current; static, so it is shared by every instance of
     * this activity. It is cleared in the post-layout runnable before the first check.
     */
    private static boolean setBackgroundColor;
    /**
     * Row layout that holds the highlight, kept so its background can be restored once INDEX
     * leaves the visible range.
     */
    private LinearLayout songItem;

    /**
     * Read by fixed index: 0 current row, 1 normal row, 2 backgrounds, 3 play and skip buttons, 4
     * shuffle, 5 seekbar, 6 adapter, 7 dividers and lines, 8 secondary text, 9 fast-scroll thumb,
     * 10 repeat, 11 current row text. Only index 9 is checked against the array length.
     */
    private int[] colors;
    private ArrayList<Item> list;
    private ListView lv;

    /**
     * Shared by the background layout and the play button, so tapping either one leaves the
     * preview.
     */
    private final View.OnClickListener onClickFinish = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Only onScroll does work: every scroll step rechecks whether row INDEX is on screen.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            handleSongBackground();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_design_preview);
        sharedPrefs = new SharedPref(this);
        context = this;

        // Must run before onResume, because setColors writes to the filter field that initHeader
        // assigns.
        initHeader(1);
        colors = getIntent().getIntArrayExtra("colors");

        ((RelativeLayout) findViewById(R.id.main_layout)).setOnClickListener(onClickFinish);
        ((Button) findViewById(R.id.playbutton)).setOnClickListener(onClickFinish);

        //Create fake items
        list = new ArrayList<>();
        // Gives 99 items, numbered 1 to 99; each shares the same placeholder File path and fixed
        // numeric fields, since they exist only to be drawn.
        for (int i = 1; i < 100; i++) {
            list.add(new Item("Artist" + i, "Titel" + i, "Album" + i, 500, new File(getFilesDir() + File.separator + "wittex_preview_tmp"), 1337L, 0, 0, 0));
        }

        // colors[1] passed here is also the color removeSongBackground restores on a row that
        // loses the highlight.
        ItemAdapterPreview customListAdapter = new ItemAdapterPreview(this, list, colors[6], colors[1]);

        lv = findViewById(R.id.music_list);
        lv.setAdapter(customListAdapter);
        lv.setOnScrollListener(mOnScrollListener);
        // A transparent selector keeps tap feedback from covering the preview colors.
        lv.setSelector(new ColorDrawable(0x00000000));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int pos, long id) {
                finish();
            }
        });

        // Posted so it runs after the list has laid out its rows; before that, the visible
        // positions and getChildAt would find no row to paint. Clearing the flag first means an
        // off-screen check restores a row only after one has been painted.
        lv.post(new Runnable() {
            @Override
            public void run() {
                setBackgroundColor = false;
                handleSongBackground();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fast scroll follows the stored scrollbar preference on every resume; the always-visible
        // variant is set only when the API level is exactly 19.
        lv.setFastScrollEnabled(sharedPrefs.getEnableScrollbar());
        if (Build.VERSION.SDK_INT == 19) {
            lv.setFastScrollAlwaysVisible(sharedPrefs.getEnableScrollbar());
        }
        setColors();
    }

    /**
     * Removes the placeholder header, and for state 1 inflates the search header into the same
     * parent and keeps its EditText in filter. The inflated layout must itself contain a view with
     * id header_inflate, since that id is looked up again right after removal and painted with the
     * stored main color, not a preview color. Removing first ensures the lookup finds the new
     * header rather than the old one.
     */
    private void initHeader(int state) {

        LayoutInflater inflater = getLayoutInflater();
        View empty_view = findViewById(R.id.inflate);
        ViewGroup parent = (ViewGroup) empty_view.getParent();
        parent.removeView(findViewById(R.id.header_inflate));

        if (state == 1) {
            inflater.inflate(R.layout.header_search, (ViewGroup) empty_view.getParent());
            filter = findViewById(R.id.main_search);
        }

        RelativeLayout rl = findViewById(R.id.header_inflate);
        rl.setBackgroundColor(sharedPrefs.getColorMain());
    }

    /**
     * Derives the hint color from the text color by scaling its alpha channel by a fixed factor
     * while keeping red, green and blue.
     */
    private int adjustAlpha(int color) {
        final int opacity = 99;
        final int alpha = Math.round(Color.alpha(color)*opacity);
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);

        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Runs on each resume; the helpers fetch their views and mutated drawables again each time and
     * each reads only its own slots of colors.
     */
    private void setColors() {
        UtilityClass.setStatusBar(context, getWindow());

        filter.setTextColor(colors[8]);
        filter.setHintTextColor(adjustAlpha(colors[8]));

        setButtonColorShuffleRepeat();
        setBGColor();
        setSeekbar();
        setButtonColor();

        // mutate() gives this drawable its own state, so the color filter does not carry over to
        // other uses of the same resource.
        Drawable thumb_image = UtilityClass.getDrawable(R.drawable.thumb, context).mutate();
        // Color.BLUE is the fallback when the array has fewer than ten entries, so index 9 is read
        // only when it exists.
        int color = (colors.length < 10) ? Color.BLUE : colors[9];
        // These channel values fill the offset column of a ColorMatrix whose other color
        // coefficients are zero, so each pixel's RGB is replaced by the offsets while the fourth
        // row keeps the drawable's own alpha, leaving its shape as a flat tint.
        final float red   = ((0xFF0000 & color) / 65535);
        final float green = ((0x00FF00 & color) / 255);
        final float blue  = ((0x0000FF & color));

        //@formatter:off
        float[] matrix = {  0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0};
        //@formatter:on

        thumb_image.setColorFilter(new ColorMatrixColorFilter(matrix));
        UtilityClass.setFastScrollThumbImage(lv, thumb_image);
    }

    private void handleSongBackground() {
        // Paints when INDEX lies between the first and last visible positions, both inclusive;
        // otherwise restores a row only if one was painted before.
        if (INDEX >= lv.getFirstVisiblePosition() && INDEX <= lv.getLastVisiblePosition()) {
            setSongBackground();
        } else if (setBackgroundColor) {
            removeSongBackground();
        }
    }

    /**
     * Clears any earlier highlight first, because the row view at INDEX can change between calls
     * as the list recycles views. Children are counted from the first visible row, so with first
     * visible position 1 the row at INDEX 3 is child 2. When no child exists at that offset it
     * returns with the flag already set.
     */
    private void setSongBackground() {
        removeSongBackground();
        setBackgroundColor = true;
        int position = 0;
        try{
        position = INDEX - lv.getFirstVisiblePosition();}catch(java.lang.NullPointerException e){}
        View childItem = lv.getChildAt(position);
        if (childItem == null)
            return;
        songItem = childItem.findViewById(R.id.ll);
        // The current row gets colors[0] as background and colors[11] on its title, artist and
        // album text.
        songItem.setBackgroundColor(colors[0]);
        ((TextView) songItem.findViewById(R.id.listitem_title)).setTextColor(colors[11]);
        ((TextView) songItem.findViewById(R.id.artist)).setTextColor(colors[11]);
        ((TextView) songItem.findViewById(R.id.album)).setTextColor(colors[11]);
    }

    /**
     * Restores only the background, to colors[1]; does nothing before any row has been painted.
     */
    private void removeSongBackground() {
        if (songItem != null) {
            songItem.setBackgroundColor(colors[1]);
        }
    }

    /**
     * Tints the thumb and progress drawables with colors[5] using the same flat-tint matrix, then
     * sets each back on the bar.
     */
    private void setSeekbar() {
        MySeekBar mSeekbar = findViewById(R.id.seekBar);

        int color = colors[5];
        final float red = ((0xFF0000 & color) / 65535);
        final float green = ((0x00FF00 & color) / 255);
        final float blue = ((0x0000FF & color));

        //@formatter:off
        float[] matrix = {  0, 0, 0, 0, red,
                            0, 0, 0, 0, green,
                            0, 0, 0, 0, blue,
                            0, 0, 0, 1, 0};
        //@formatter:on

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

        Drawable thumb = mSeekbar.getSeekBarThumb();
        thumb.setColorFilter(filter);
        mSeekbar.setThumb(thumb);

        Drawable progressDrawable = mSeekbar.getProgressDrawable();
        progressDrawable.setColorFilter(filter);
        mSeekbar.setProgressDrawable(progressDrawable);
    }

    /**
     * Tints the three transport drawables with colors[3]; the forward drawable goes to the skip
     * button and the back drawable to the rewind button.
     */
    private void setButtonColor() {
        Drawable play = UtilityClass.getDrawable(R.drawable.btn_play, context).mutate();
        Drawable prev = UtilityClass.getDrawable(R.drawable.btn_main_forw, context).mutate();
        Drawable next = UtilityClass.getDrawable(R.drawable.btn_main_back, context).mutate();

        int color = colors[3];
        final float red   = ((0xFF0000 & color) / 65535);
        final float green = ((0x00FF00 & color) / 255);
        final float blue  = ((0x0000FF & color));

        //@formatter:off
        float[] matrix = {  0, 0, 0, 0, red,
                            0, 0, 0, 0, green,
                            0, 0, 0, 0, blue,
                            0, 0, 0, 1, 0};
        //@formatter:on

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        play.setColorFilter(filter);
        prev.setColorFilter(filter);
        next.setColorFilter(filter);

        setBg(findViewById(R.id.playbutton), play);
        setBg(findViewById(R.id.skipbutton), prev);
        setBg(findViewById(R.id.rewindbutton), next);
    }

    /**
     * Sets the drawable as the view's background, replacing whatever background the layout
     * declared.
     */
    @SuppressWarnings("deprecation")
    private void setBg(View v, Drawable d) {
            v.setBackground(d);
    }

    /**
     * Shuffle is tinted with colors[4] and repeat with colors[10], each through its own matrix.
     */
    private void setButtonColorShuffleRepeat() {
        Drawable shuffle = UtilityClass.getDrawable(R.drawable.btn_main_shuffle, context).mutate();
        Drawable repeat = UtilityClass.getDrawable(R.drawable.btn_main_repeat, context).mutate();

        int color = colors[4];
        final float red   = ((0xFF0000 & color) / 65535);
        final float green = ((0x00FF00 & color) / 255);
        final float blue  = ((0x0000FF & color));

        //@formatter:off
        float[] matrix = {  0, 0, 0, 0, red,
                            0, 0, 0, 0, green,
                            0, 0, 0, 0, blue,
                            0, 0, 0, 1, 0};
        //@formatter:on

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        shuffle.setColorFilter(filter);

        color = colors[10];
        final float red1   = ((0xFF0000 & color) / 65535);
        final float green1 = ((0x00FF00 & color) / 255);
        final float blue1  = ((0x0000FF & color));

        //@formatter:off
        float[] matrix1 = {  0, 0, 0, 0, red1,
                0, 0, 0, 0, green1,
                0, 0, 0, 0, blue1,
                0, 0, 0, 1, 0};
        //@formatter:on

        ColorMatrixColorFilter filter1 = new ColorMatrixColorFilter(matrix1);
        repeat.setColorFilter(filter1);

        setBg(findViewById(R.id.repeatbutton), repeat);
        setBg(findViewById(R.id.shufflebutton), shuffle);
    }

    private void setBGColor() {
        RelativeLayout main_layout = findViewById(R.id.main_layout);
        RelativeLayout header = findViewById(R.id.header);
        RelativeLayout header_inflate = findViewById(R.id.header_inflate);
        RelativeLayout footer = findViewById(R.id.footer);
        TextView seek_min =  findViewById(R.id.seek_min);
        TextView seek_max =  findViewById(R.id.seek_max);
        SeekBar seek = findViewById(R.id.seekBar);
        View line_top = findViewById(R.id.line_top);
        View line_bottom = findViewById(R.id.line_bottom);
        TextView song_count_view = findViewById(R.id.song_count);


        // The window's root view is painted as well, so space outside the inner layouts matches
        // the colors[2] background.
        header.getRootView().setBackgroundColor(colors[2]);
        main_layout.setBackgroundColor(colors[2]);
        header.setBackgroundColor(colors[2]);
        seek.setBackgroundColor(colors[2]);
        footer.setBackgroundColor(colors[2]);
        seek_min.setBackgroundColor(colors[2]);
        seek_max.setBackgroundColor(colors[2]);
        header_inflate.setBackgroundColor(colors[2]);
        lv.setBackgroundColor(colors[2]);

        // Divider and the two rules use colors[7]; the divider height is reset to 1 pixel because
        // setDivider can change it.
        lv.setDivider(new ColorDrawable(colors[7]));
        lv.setDividerHeight(1);

        line_top.setBackgroundColor(colors[7]);
        line_bottom.setBackgroundColor(colors[7]);

        seek_min.setTextColor(colors[8]);
        seek_max.setTextColor(colors[8]);
        ((TextView) findViewById(R.id.sleep_time)).setTextColor(colors[8]);
        song_count_view.setTextColor(colors[8]);

        // Fills the counter through the min_max format string with 4 and the list size, 99.
        song_count_view.setText(String.format(getString(R.string.min_max), 4, list.size()));
    }

    /**
     * Applies the same two filter colors that setColors sets directly.
     */
    private void setHeaderSearchColors() {
        filter.setTextColor(colors[8]);
        filter.setHintTextColor(adjustAlpha(colors[8]));
    }
}

/*
 * Shows the song folders from DBHelper as a checkable list where a checked folder is excluded. The
 * static `checked` array mirrors each row's state by index. Tapping a row toggles its folder in
 * the database and in AllSongs, then calls setFetchNewList. The two buttons each open a yes/no
 * dialog and, on yes, run an AsyncTask that excludes or re-includes every folder in the
 * background, then updates `checked` and the rows on the UI thread. onResume reapplies the theme
 * colours from SharedPref on each return to the foreground.
 */
package com.selmezo.settings.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmezo.database.DBHelper;
import com.selmezo.helper.AllSongs;
import com.selmezo.helper.Helper;
import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.ressourcen.ProgressWheel;
import com.selmezo.ressourcen.itemadapter.ExcludeFolderAdapter;
import com.selmezo.wittex.R;

import java.util.ArrayList;
import java.util.List;

public class ExcludeFolders extends Activity {
    private ListView lv;
    private List<String> folders;
    private Button b_deselectAll, b_selectAll;
    /**
     * Index i refers to the same folder as folders.get(i) and list row i. It is reallocated to all
     * false on every onCreate.
     */
    public static boolean[] checked;
    private Context context;
    private SharedPref sharedPrefs;
    private Helper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_excluded_folders);

        sharedPrefs = new SharedPref(getApplicationContext());
        helper = new Helper(this);

        context = this;
        lv = (ListView) findViewById(R.id.exclude_folders_lv);
        // The order returned here fixes the positions used by `checked`, the adapter rows and
        // every loop below.
        folders = DBHelper.getInstance(context).getSongFolders();
        // Java fills a new boolean array with false, so every folder starts out included until the
        // posted runnable below marks stored exclusions.
        checked = new boolean[folders.size()];
        ExcludeFolderAdapter adapter = new ExcludeFolderAdapter(this, folders);
        lv.setAdapter(adapter);
        // Multiple choice mode lets setItemChecked keep several rows checked at once.
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setOnItemClickListener(mOnItemClickListener);

        b_selectAll = findViewById(R.id.exclude_folders_butt_all);
        UtilityClass.setButtonColor(b_selectAll, context);
        b_selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the confirmation dialog by hand: untitled window, bordered background,
                // dialog width from Helper, colours from SharedPref.
                final Dialog dg_select_all = new Dialog(ExcludeFolders.this, R.style.CustomDialogTheme);
                dg_select_all.requestWindowFeature(Window.FEATURE_NO_TITLE);
                GradientDrawable border = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, context);
                // The border drawable is cast to GradientDrawable so setStroke can draw a 20 px
                // frame in the line colour.
                border.setStroke(20, sharedPrefs.getColorLine());//stroke thickness and color
                dg_select_all.getWindow().setBackgroundDrawable(border);
                dg_select_all.setContentView(R.layout.dialog_yes_no);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                // The current window attributes are copied first, so only the width differs when
                // they are written back.
                params.copyFrom(dg_select_all.getWindow().getAttributes());
                params.width = helper.getDialogWidth();
                dg_select_all.getWindow().setAttributes(params);

                dg_select_all.findViewById(R.id.ll).setBackgroundColor(sharedPrefs.getSongColorInactive());
                ((TextView) dg_select_all.findViewById(R.id.dg_yesNo_title)).setTextColor(sharedPrefs.getSongTextColor());

                final TextView message = (TextView) dg_select_all.findViewById(R.id.dg_yesNo_title);

                message.setText(getString(R.string.rly_select_all));
                dg_select_all.findViewById(R.id.dg_yesNo_text_sub).setVisibility(View.GONE);

                Button yes = (Button) dg_select_all.findViewById(R.id.dg_yesNo_yes);
                Button no = (Button) dg_select_all.findViewById(R.id.dg_yesNo_no);
                message.setTextColor(sharedPrefs.getSongTextColor());
                dg_select_all.findViewById(R.id.line0).setBackgroundColor(sharedPrefs.getColorLine());
                dg_select_all.findViewById(R.id.line1).setBackgroundColor(sharedPrefs.getColorLine());
                dg_select_all.findViewById(R.id.dg_yesNo_text_sub).setVisibility(View.GONE);

                UtilityClass.setButtonColor(yes, context);
                UtilityClass.setButtonColor(no, context);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirmation closes before the task starts, and the task then shows
                        // its own progress dialog in onPreExecute.
                        dg_select_all.dismiss();
                        new ExcludeAllAsyncTask().execute();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dg_select_all.dismiss();
                    }
                });

                dg_select_all.show();
            }
        });

        b_deselectAll = findViewById(R.id.exclude_folders_butt_none);
        UtilityClass.setButtonColor(b_deselectAll, context);
        // Same dialog set-up as the select-all button, but yes starts ExcludeNoneAsyncTask
        // instead.
        b_deselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dg_deselect_all = new Dialog(ExcludeFolders.this, R.style.CustomDialogTheme);
                dg_deselect_all.requestWindowFeature(Window.FEATURE_NO_TITLE);
                GradientDrawable border = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, context);
                border.setStroke(20, sharedPrefs.getColorLine());//stroke thickness and color
                dg_deselect_all.getWindow().setBackgroundDrawable(border);
                dg_deselect_all.setContentView(R.layout.dialog_yes_no);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.copyFrom(dg_deselect_all.getWindow().getAttributes());
                params.width = helper.getDialogWidth();
                dg_deselect_all.getWindow().setAttributes(params);

                dg_deselect_all.findViewById(R.id.ll).setBackgroundColor(sharedPrefs.getSongColorInactive());
                ((TextView) dg_deselect_all.findViewById(R.id.dg_yesNo_title)).setTextColor(sharedPrefs.getSongTextColor());

                final TextView message = (TextView) dg_deselect_all.findViewById(R.id.dg_yesNo_title);

                message.setText(getString(R.string.rly_select_all));
                dg_deselect_all.findViewById(R.id.dg_yesNo_text_sub).setVisibility(View.GONE);

                Button yes = (Button) dg_deselect_all.findViewById(R.id.dg_yesNo_yes);
                Button no = (Button) dg_deselect_all.findViewById(R.id.dg_yesNo_no);
                message.setTextColor(sharedPrefs.getSongTextColor());
                dg_deselect_all.findViewById(R.id.line0).setBackgroundColor(sharedPrefs.getColorLine());
                dg_deselect_all.findViewById(R.id.line1).setBackgroundColor(sharedPrefs.getColorLine());
                dg_deselect_all.findViewById(R.id.dg_yesNo_text_sub).setVisibility(View.GONE);


                UtilityClass.setButtonColor(yes, context);
                UtilityClass.setButtonColor(no, context);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dg_deselect_all.dismiss();
                        new ExcludeNoneAsyncTask().execute();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dg_deselect_all.dismiss();
                    }
                });

                dg_deselect_all.show();
            }
        });


        // Posted to the list's message queue, so the restore runs after onCreate returns rather
        // than inside it.
        lv.post(new Runnable() {
            @Override
            public void run() {
                // With no stored exclusions this block is skipped, and `checked` and the rows stay
                // all false.
                if (DBHelper.getInstance(context).excludedFoldersExists()) {
                    // contains is a linear search per folder. For example, 50 folders against 10
                    // exclusions make up to 500 string comparisons.
                    ArrayList<String> e_folderList = new ArrayList<>(DBHelper.getInstance(context).getExcludedFolderList());
                    for (int i = 0; i < folders.size(); i++) {
                        if (e_folderList.contains(folders.get(i))) {
                            lv.setItemChecked(i, true);
                            checked[i] = true;
                        } else {
                            lv.setItemChecked(i, false);
                            checked[i] = false;
                        }
                    }
                }
                // Flips the first row's checkbox and flips it back, so its final state is
                // unchanged. If no row exists yet, rl is null and the NullPointerException is
                // swallowed.
                try {
                    RelativeLayout rl = (RelativeLayout) lv.getChildAt(0);
                    // Assumes each row is a RelativeLayout whose second child is the CheckBox.
                    boolean b = ((CheckBox) rl.getChildAt(1)).isChecked();
                    ((CheckBox) rl.getChildAt(1)).setChecked(!b);
                    ((CheckBox) rl.getChildAt(1)).setChecked(b);
                } catch (NullPointerException e) {
                }
                ((ArrayAdapter) lv.getAdapter()).notifyDataSetChanged();
            }
        });
    }


    /**
     * Decides the toggle from `checked[pos]`, not from the ListView's own state. For example, if
     * `checked[2]` is false, tapping row 2 sets it true, stores the folder as excluded and removes
     * its songs through AllSongs.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            String folder = folders.get(pos);
            // Casting the clicked view needs the same row layout the adapter inflates. Any other
            // layout throws ClassCastException.
            RelativeLayout rl_item = (RelativeLayout) view;
            CheckBox cb = (CheckBox) rl_item.getChildAt(1);
            if (!checked[pos]) {
                cb.setChecked(true);
                checked[pos] = true;
                DBHelper.getInstance(context).addExcludedFolder(folder);
                AllSongs.addExcludedSongsFromFolder(folder);
                ((ExcludeFolderAdapter) lv.getAdapter()).notifyDataSetChanged();
            } else {
                cb.setChecked(false);
                checked[pos] = false;
                DBHelper.getInstance(context).rmExcludedFolder(folder);
                AllSongs.rmExcludedSongsFromFolder(folder);
                ((ExcludeFolderAdapter) lv.getAdapter()).notifyDataSetChanged();
            }
            // Runs after both branches, so every toggle, on or off, flags the song list for a
            // refetch.
            sharedPrefs.setFetchNewList();
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Runs in onResume so colour changes made elsewhere show when the user comes back. The
        // buttons and list it uses are set in onCreate, which always runs first.
        setColors();
    }


    private void setColors() {
        UtilityClass.setStatusBar(context, getWindow());
        LinearLayout header = (LinearLayout) findViewById(R.id.exclude_folders_header);
        header.setBackgroundColor(sharedPrefs.getColorMain());
        findViewById(R.id.line).setBackgroundColor(sharedPrefs.getColorLine());
        findViewById(R.id.line1).setBackgroundColor(sharedPrefs.getColorLine());
        findViewById(R.id.line_top).setBackgroundColor(sharedPrefs.getColorLine());
        ((TextView) findViewById(R.id.exclude_folders_title)).setTextColor(sharedPrefs.getTextColorSub());
        ((TextView) findViewById(R.id.textView2)).setTextColor(sharedPrefs.getTextColorSub());
        ((RelativeLayout) findViewById(R.id.ll)).setBackgroundColor(sharedPrefs.getColorMain());
        b_deselectAll.setTextColor(sharedPrefs.getSongTextColor());
        b_selectAll.setTextColor(sharedPrefs.getSongTextColor());
        lv.setBackgroundColor(sharedPrefs.getSongColorInactive());
        lv.setDivider(new ColorDrawable(sharedPrefs.getColorLine()));
        lv.setDividerHeight(1);
    }


    /**
     * Inner, non-static task that reads the activity's folders, checked and lv fields directly.
     */
    class ExcludeAllAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        Dialog dialog;

        /**
         * Runs on the UI thread. setCancelable(false) keeps the progress dialog open until
         * onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            dialog = new Dialog(ExcludeFolders.this, R.style.CustomDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            GradientDrawable border = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, context);
            // The null check guards setStroke, and a null border is still passed to
            // setBackgroundDrawable.
            if (border != null) {
                border.setStroke(20, sharedPrefs.getColorLine());
            }
            dialog.getWindow().setBackgroundDrawable(border);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.findViewById(R.id.body).setBackgroundColor(sharedPrefs.getSongColorInactive());
            ((TextView) dialog.findViewById(R.id.message)).setText(context.getString(R.string.please_wait));
            ((ProgressWheel) dialog.findViewById(R.id.mProgressbar)).setBarColor(sharedPrefs.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.message)).setTextColor(sharedPrefs.getSongTextColor());

            dialog.show();
        }

        /**
         * Runs off the UI thread and only reads `checked`. Skipping rows that are already true
         * keeps excluded folders from being added twice.
         */
        protected Boolean doInBackground(Void... param) {

            for (int i = 0; i < folders.size(); i++) {
                if (!checked[i]) {
                    DBHelper.getInstance(context).addExcludedFolder(folders.get(i));
                    AllSongs.addExcludedSongsFromFolder(folders.get(i));
                }
            }
            return true;
        }


        /**
         * Back on the UI thread. For example, with folders A, B, C and `checked` as [true, false,
         * false], B and C were added in the background, and here both become true and their rows
         * are checked.
         */
        protected void onPostExecute(Boolean result) {
            for (int i = 0; i < folders.size(); i++) {
                if (!checked[i]) {
                    checked[i] = true;
                    lv.setItemChecked(i, true);
                }
            }
            // One refetch flag covers the whole batch instead of one per folder.
            sharedPrefs.setFetchNewList();
            dialog.dismiss();
        }
    }


    /**
     * Mirror of ExcludeAllAsyncTask that removes every folder currently marked as excluded.
     */
    class ExcludeNoneAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        Dialog dialog;


        /**
         * Same non-cancelable progress dialog as ExcludeAllAsyncTask, so the list cannot be tapped
         * while the loop runs.
         */
        protected void onPreExecute() {
            dialog = new Dialog(ExcludeFolders.this, R.style.CustomDialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            GradientDrawable border = (GradientDrawable) UtilityClass.getDrawable(R.drawable.dialog_border, context);
            if (border != null) {
                border.setStroke(20, sharedPrefs.getColorLine());
            }
            dialog.getWindow().setBackgroundDrawable(border);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.findViewById(R.id.body).setBackgroundColor(sharedPrefs.getSongColorInactive());
            ((TextView) dialog.findViewById(R.id.message)).setText(context.getString(R.string.please_wait));
            ((ProgressWheel) dialog.findViewById(R.id.mProgressbar)).setBarColor(sharedPrefs.getSongTextColor());
            ((TextView) dialog.findViewById(R.id.message)).setTextColor(sharedPrefs.getSongTextColor());
            dialog.show();
        }

        /**
         * Only rows marked true are removed, so folders that were never excluded cause no database
         * or AllSongs calls.
         */
        protected Boolean doInBackground(Void... param) {

            for (int i = 0; i < folders.size(); i++) {
                if (checked[i]) {
                    DBHelper.getInstance(context).rmExcludedFolder(folders.get(i));
                    AllSongs.rmExcludedSongsFromFolder(folders.get(i));
                }
            }
            return true;

        }

        /**
         * Clears `checked` and the row state only after the background loop ends. Until then the
         * array still lists what doInBackground removed.
         */
        protected void onPostExecute(Boolean result) {
            for (int i = 0; i < folders.size(); i++) {
                if (checked[i]) {
                    checked[i] = false;
                    lv.setItemChecked(i, false);
                }
            }
            // Sets the refetch flag once for all removals, then closes the progress dialog.
            sharedPrefs.setFetchNewList();
            dialog.dismiss();
        }
    }

}

/*
 * Renders a list of template names as rows that each carry a title plus show, delete and apply
 * buttons. getView inflates a row only when the ListView offers no recycled view, wires the three
 * click listeners handed to the constructor and stores a holder in the view tag. Every call,
 * recycled or not, then re-applies the title, the text color from SharedPref, the tinted button
 * icons, the background and the margins. The same three listener objects serve all rows, so a
 * listener receives only the clicked button as its view.
 */
package com.selmezo.ressourcen.itemadapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmezo.helper.SharedPref;
import com.selmezo.helper.UtilityClass;
import com.selmezo.wittex.R;

import java.util.List;

//wird benutzt für die Vorlagen Liste
public class ItemAdapterTemplate extends ArrayAdapter<String> {
    private final Activity context;
    /**
     * Read by getView by position; it is the list given to the super constructor, whose size sets
     * the row count.
     */
    private List<String> objects;
    private SharedPref shp;
    private View.OnClickListener show;
    private View.OnClickListener delete;
    private View.OnClickListener apply;


    public ItemAdapterTemplate(Activity context, List<String> listPresets, View.OnClickListener show, View.OnClickListener delete, View.OnClickListener apply) {
        super(context, R.layout.listitem_template, listPresets);
        this.objects = listPresets;
        this.context = context;
        shp = new SharedPref(context);
        this.show = show;
        this.delete = delete;
        this.apply = apply;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        ViewHolderTemplateAdapter holder;
        String s = objects.get(position);

        // Listeners are attached only here on first inflation; recycled rows keep them, which
        // works because the same listener objects serve every row.
        if (view == null) {
            LayoutInflater layoutInflater = context.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.listitem_template, null);
            holder = new ViewHolderTemplateAdapter();
            holder.titleTV = (TextView) view.findViewById(R.id.preview_item_title);

            ImageButton showIB = (ImageButton) view.findViewById(R.id.template_list_item_show);
            showIB.setOnClickListener(show);

            ImageButton deleteIB = (ImageButton) view.findViewById(R.id.template_list_item_delete);
            deleteIB.setOnClickListener(delete);

            ImageButton applyIB = (ImageButton) view.findViewById(R.id.template_list_item_apply);
            applyIB.setOnClickListener(apply);
            view.setTag(holder);
        } else
            holder = (ViewHolderTemplateAdapter) view.getTag();

        // A null entry leaves the previous text in place, so a recycled row would still show the
        // name it last displayed.
        if (s != null)
            holder.titleTV.setText(s);

        // Farbe der Schriften für die Designableitung
        holder.titleTV.setTextColor(shp.getSongTextColor());

        // Styling runs on every call, not only on inflation, so a recycled row is restyled with
        // whatever the helpers return now.
        applyColorButtons(view, context);

        //Hintergrundfarbe
        UtilityClass.setDrawableView((ViewGroup) view, context);

        // Abstand
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) holder.titleTV.getLayoutParams();
        // A 20 pixel left margin; setMargins takes raw pixels, so the visible gap varies with
        // screen density.
        rp.setMargins(20, 0, 0, 0);
        holder.titleTV.setLayoutParams(rp);

        return view;
    }

    private static class ViewHolderTemplateAdapter {
        TextView titleTV;
    }

    /**
     * Looks the three buttons up again on each call, replaces their icons with tinted drawables
     * and applies the button color, then sets a 20 pixel right margin on the show button only.
     */
    private void applyColorButtons(View view, Context context) {
        ImageButton showIB = (ImageButton) view.findViewById(R.id.template_list_item_show);
        ImageButton deleteIB = (ImageButton) view.findViewById(R.id.template_list_item_delete);
        ImageButton applyIB = (ImageButton) view.findViewById(R.id.template_list_item_apply);
        showIB.setImageDrawable(UtilityClass.setDrawableColor(UtilityClass.getDrawable(R.drawable.eye, context), context));
        deleteIB.setImageDrawable(UtilityClass.setDrawableColor(UtilityClass.getDrawable(R.drawable.delete, context), context));
        applyIB.setImageDrawable(UtilityClass.setDrawableColor(UtilityClass.getDrawable(R.drawable.okay, context), context));
        UtilityClass.setButtonColor(showIB, context);
        UtilityClass.setButtonColor(deleteIB, context);
        UtilityClass.setButtonColor(applyIB, context);

        // Abstand
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) showIB.getLayoutParams();
        llp.setMargins(0, 0, 20, 0);
        showIB.setLayoutParams(llp);

    }
}

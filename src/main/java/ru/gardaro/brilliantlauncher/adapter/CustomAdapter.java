/*
 * Supplies rows for a spinner-style list from an array of strings: each row inflates the
 * spiner_select layout, sets its text from the array entry at that position, and shows the strelka
 * image only on the first row.
 */
package ru.gardaro.brilliantlauncher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmeza.cr.R;

public class CustomAdapter extends BaseAdapter {
    Context context;

    LayoutInflater inflater;

    String[] countryNames;

    public CustomAdapter(Context applicationContext, String[] countryNames) {
        this.context = applicationContext;
        this.countryNames = countryNames;
        inflater = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        // The row count is the array length, so the array must be non-null; getView indexes the
        // same array with these positions.
        return countryNames.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.spiner_select, null);
        ImageView imageView = view.findViewById(R.id.imageView);
        TextView names = view.findViewById(R.id.textView);
        ImageView strelka = view.findViewById(R.id.strelka);
        // Position 0 makes strelka visible; every later position hides it with INVISIBLE, which
        // keeps its layout space.
        if(i==0) {
        	strelka.setVisibility(View.VISIBLE);
        }else if(i!=0) {
        	strelka.setVisibility(View.INVISIBLE);
        }
        names.setText(countryNames[i]);
        return view;
    }

}

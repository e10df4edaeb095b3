/*
 * Checks that CustomAdapter, given two labels, reports two rows; builds a fresh row for each
 * position when no view is recycled; puts each label in R.id.textView; and shows R.id.strelka only
 * at position 0, leaving it INVISIBLE on later rows so they keep its space.
 */
package ru.gardaro.brilliantlauncher;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalmeza.cr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.gardaro.brilliantlauncher.adapter.CustomAdapter;

@RunWith(RobolectricTestRunner.class)
public class CustomAdapterTest {

    @Test
    public void rowsShowTheirLabelWithTheArrowOnlyOnTheFirst() {
        Context context = RuntimeEnvironment.getApplication();
        CustomAdapter adapter = new CustomAdapter(context, new String[]{"Москва", "Питер"});
        // getView needs a parent ViewGroup, and a bare FrameLayout serves that purpose here.
        FrameLayout parent = new FrameLayout(context);
        assertEquals(2, adapter.getCount());

        // Passing null as convertView makes each call build its own row, so the two rows are
        // checked independently.
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        assertEquals("Москва", ((TextView) first.findViewById(R.id.textView)).getText().toString());
        assertEquals("Питер", ((TextView) second.findViewById(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.strelka).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.strelka).getVisibility());
    }
}

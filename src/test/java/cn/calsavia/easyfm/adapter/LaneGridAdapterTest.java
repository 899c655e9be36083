/*
 * Builds a lane grid tile holder under Robolectric and checks which of its two text areas the
 * constructor's style and row arguments leave visible.
 */
package cn.calsavia.easyfm.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.LaneViewHolder3;

@RunWith(RobolectricTestRunner.class)
public class LaneGridAdapterTest {

    @Test
    public void holderTakesRowsAndStyleInTheirOwnPlaces() {
        // style 2, rows 1: a single-row tile shows the title over the image.
        LaneGridAdapter adapter = new LaneGridAdapter(2, 1, null);
        // The holder is created directly, with a bare FrameLayout as parent and view type 0, so no
        // RecyclerView or layout pass is involved in the visibility checks.
        LaneViewHolder3 holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.bottomInfoContainer).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.textView).getVisibility());
    }
}

// Stand-in for recyclerview-v7's LinearLayoutManager (served by no registry here): one column.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager
{
    public static final int VERTICAL = 1;

    /**
     * Orientation and reverseLayout are ignored here; recyclerview honors both.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout)
    {
        super(1);
    }
}

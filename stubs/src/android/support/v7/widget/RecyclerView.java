// Stand-in for recyclerview-v7's RecyclerView (served by no registry here): a GridView whose
// column count comes from the layout manager, showing the Adapter through a ListAdapter whose
// rows come from onCreateViewHolder and onBindViewHolder.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class RecyclerView extends GridView
{
    public RecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Does nothing in this stub; the real RecyclerView stores the flag and uses it in layout.
     */
    public void setHasFixedSize(boolean hasFixedSize)
    {
    }

    public void setLayoutManager(LayoutManager layout)
    {
        setNumColumns(layout.columns);
    }

    public void setAdapter(Adapter<?> adapter)
    {
        super.setAdapter(adapter.listAdapter);
    }

    public abstract static class LayoutManager
    {
        final int columns;

        LayoutManager(int columns)
        {
            this.columns = columns;
        }
    }

    public abstract static class ViewHolder
    {
        public final View itemView;

        public ViewHolder(View itemView)
        {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder>
    {
        final BaseAdapter listAdapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                return getItemCount();
            }

            @Override
            public Object getItem(int position)
            {
                return null;
            }

            @Override
            public long getItemId(int position)
            {
                return position;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // onCreateViewHolder always gets view type 0 here, whereas the real RecyclerView
                // passes getItemViewType for the position.
                VH holder = convertView != null ? (VH) convertView.getTag() : onCreateViewHolder(parent, 0);
                holder.itemView.setTag(holder);
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged()
        {
            listAdapter.notifyDataSetChanged();
        }
    }
}

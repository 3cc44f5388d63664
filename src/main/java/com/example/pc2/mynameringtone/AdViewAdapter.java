/*
 * Feeds a RecyclerView one plain TextView for each entry of a JSON object's "apps" array, and a
 * tap on a cell starts a view intent for that entry's "link". The constructor and later updates
 * both go through refresh, which swaps the array and asks the list to rebind everything.
 * getItemCount reports zero while the array is null, so onBindViewHolder is not reached in that
 * case.
 */
package com.example.pc2.mynameringtone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cells of the cross-promotion grid, from {"apps":[{"name":"...","link":"..."}]}. A cell shows
 * the app's name and a tap opens its link. A null object shows no cells.
 */
public class AdViewAdapter extends RecyclerView.Adapter<AdViewAdapter.ItemRowHolder>
{
    Context _context;
    JSONArray apps;

    public AdViewAdapter(Context context, JSONObject json)
    {
        this._context = context;
        refresh(json);
    }

    public void refresh(JSONObject json)
    {
        // optJSONArray also gives null when "apps" is missing or is not an array, so such an
        // object shows an empty grid.
        apps = json == null ? null : json.optJSONArray("apps");
        notifyDataSetChanged();
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        TextView cell = new TextView(_context);
        cell.setGravity(Gravity.CENTER);
        // These padding values are raw pixels.
        cell.setPadding(8, 24, 8, 24);
        cell.setTextColor(_context.getResources().getColor(R.color.text));
        cell.setBackgroundColor(_context.getResources().getColor(R.color.AquaGreenTrans));
        return new ItemRowHolder(cell);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int position)
    {
        final JSONObject app = apps.optJSONObject(position);
        holder.name.setText(app.optString("name"));
        holder.name.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.optString("link")));
                // This flag is needed when _context is not an Activity, because starting an
                // activity from another kind of context without a new task throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return apps == null ? 0 : apps.length();
    }

    class ItemRowHolder extends RecyclerView.ViewHolder
    {
        TextView name;

        ItemRowHolder(View itemView)
        {
            super(itemView);
            this.name = (TextView) itemView;
        }
    }
}

/*
 * Lists the audio files in the device's Music folder after a leading "None" row, and records the
 * tapped choice in MainActivity's static fields before closing. The file list is built once in
 * onCreate, so adapter position p maps to files[p-1] and the count is one more than the number of
 * files. No result intent is set; the choice travels only through those statics, which
 * AsyncTaskClass reads when it builds the ringtone.
 */
package com.example.pc2.mynameringtone;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks the background music: row 0 is "None", then the audio files of the device's Music folder.
 * A tap writes the choice to MainActivity and closes the screen.
 */
public class MusicFilesActivity extends AppCompatActivity
{
    /**
     * The chosen row, ticked on the next visit; MainActivity resets it to 0 when it is left.
     */
    public static int pos;
    /**
     * Holds only sorted audio files and is filled once per screen, so files added later appear on
     * the next visit.
     */
    ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music);

        File[] list = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
        // listFiles gives null when the folder is missing or unreadable, and the screen then
        // offers just "None".
        if (list != null)
        {
            Arrays.sort(list);
            for (File f : list)
            {
                // Lowercasing lets "Song.MP3" match, and matches needs the whole name to fit, so
                // "a.mp3.txt" is left out.
                if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(mp3|wav|m4a|aac|ogg|flac|amr)"))
                    files.add(f);
            }
        }

        RecyclerView musicList = findViewById(R.id.musicList);
        musicList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        musicList.setAdapter(new MusicAdapter());
    }

    private class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ItemRowHolder>
    {
        @Override
        public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ItemRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }

        @Override
        public void onBindViewHolder(ItemRowHolder holder, final int position)
        {
            // For example, position 2 shows the second file in sorted order.
            holder.tv.setText(position == 0 ? getString(R.string.none) : files.get(position - 1).getName());
            // Only the row equal to pos shows the tick, and with pos 0 that row is "None".
            holder.ticked.setVisibility(position == pos ? View.VISIBLE : View.GONE);
            holder.tvLay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    pos = position;
                    // A null path means no background music, and AsyncTaskClass then skips the
                    // ffmpeg mix.
                    MainActivity.audioFilePath = position == 0 ? null : files.get(position - 1).getAbsolutePath();
                    MainActivity.musicFileName = position == 0 ? getString(R.string.none) : files.get(position - 1).getName();
                    finish();
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return files.size() + 1;
        }

        class ItemRowHolder extends RecyclerView.ViewHolder
        {
            RelativeLayout tvLay;
            TextView tv;
            ImageView ticked;

            ItemRowHolder(View itemView)
            {
                super(itemView);
                this.tvLay = itemView.findViewById(R.id.rel);
                this.tv = itemView.findViewById(R.id.pretv);
                this.ticked = itemView.findViewById(R.id.ticked);
            }
        }
    }
}

/*
 * Adapts the shared list of FileReceive records to list rows, one row per record, each showing a
 * download icon, the file name and the received date. The list is held by reference, so code that
 * adds to or clears it must call notifyDataSetChanged for the rows to follow.
 */
package com.belrelix.p2pfilesharing.filereceiving;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.p2pfilesharing.R;

import java.util.ArrayList;

public class ReceiveAdapter extends BaseAdapter
{
    Activity mActivity;
    ArrayList<FileReceive> mReceiveFiles;

    public ReceiveAdapter(Activity activity, ArrayList<FileReceive> list)
    {
        mActivity = activity;
        mReceiveFiles = list;
    }

    @Override
    public int getCount()
    {
        return mReceiveFiles.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mReceiveFiles.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id identifies a record only while the list order
        // stays unchanged.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row already has the layout, so inflating happens only when the list view has
        // no row to reuse. The widgets of every row are still refilled below.
        View itemView = convertView;

        if (itemView == null)
        {
            LayoutInflater myNewInflater = mActivity.getLayoutInflater();
            itemView = myNewInflater.inflate(R.layout.layout_item_download, null);
        }

        ImageView imgView = (ImageView)itemView.findViewById(R.id.imageViewImage);
        TextView nameTextView = (TextView)itemView.findViewById(R.id.textViewFileName);
        TextView dateTextView = (TextView)itemView.findViewById(R.id.textViewDate);

        imgView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.download_icon));
        nameTextView.setText(mReceiveFiles.get(position).getFileName());
        dateTextView.setText(mReceiveFiles.get(position).getReceivedDate());

        return itemView;
    }
}

/*
 * Fills a grid with one image cell per drawable id in the face list, and takes the count and items
 * straight from that list. Each cell is an image view that is reused when the grid hands one back.
 * Because the constructor keeps the caller's list itself, the owner's edits to it are what the
 * next redraw shows.
 */
package com.brirozo.memoryace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each drawable id of the game's face list as an image in the grid. The list is shared with
 * the activity, so a face swapped for the help icon shows after notifyDataSetChanged.
 */
public class FaceGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Integer> faces;

    public FaceGridAdapter(Context context, ArrayList<Integer> faces) {
        this.context = context;
        this.faces = faces;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view can only have come from this method, so the cast holds; null means the
        // grid has nothing to reuse yet.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Set on every call, new or reused, so a recycled cell never keeps the face of the
        // position it showed before.
        imageView.setImageResource(faces.get(position));
        return imageView;
    }
}

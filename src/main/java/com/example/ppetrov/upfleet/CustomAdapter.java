/*
 * Shows one image per Model in a list. Each image is decoded from the model's image path at one
 * eighth of each side, so a 4000 by 3000 photo becomes a 500 by 375 bitmap. A row whose file is
 * missing gets no bitmap and shows the layout's image view as it is.
 */
package com.example.ppetrov.upfleet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.ppetrov.upfleet.models.Model;

import java.io.File;
import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {
    Context context;
    ArrayList<Model> itemModelList;

    public CustomAdapter(Context c, ArrayList<Model> itemModels) {
        this.context = c;
        this.itemModelList = itemModels;
    }

    @Override
    public int getCount() {
        return itemModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call. convertView is never reused, so rows scrolled back
        // into view are decoded again.
        View itemView = inflater.inflate(R.layout.item, null);
        ImageView imageView = itemView.findViewById(R.id.iv_issue);
        Model mitem = itemModelList.get(position);
        File f = new File(mitem.getImageUri());
        if (f.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeFile(mitem.getImageUri(), options);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return itemView;
    }
}

/*
 * Builds one list row per CategoryModel. Each row shows the category name, a strip of thumbnails
 * for its photo paths, and a button that starts a photo capture for that row. Tapping a thumbnail
 * asks for confirmation, then removes the path from the model, deletes the file and drops the
 * image from the row. After each deletion, the shared VehicleShtrackActivity.checkImages control
 * is disabled if any category is left without photos. The constructor keeps the given list itself,
 * so changes to those models appear on the next getView.
 */
package com.example.ppetrov.upfleet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ppetrov.upfleet.models.CategoryModel;

import java.io.File;
import java.util.ArrayList;

public class AdapterCategories extends BaseAdapter {
    private Context context;
    private Activity activity;
    ArrayList<CategoryModel> itemModelList;

    public AdapterCategories(Activity a, Context c, ArrayList<CategoryModel> itemModels) {
        this.activity = a;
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
    /**
     * Reports two view types. getView inflates a new row on every call and does not reuse
     * convertView.
     */
    @Override
    public int getViewTypeCount() {

        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView = inflater.inflate(R.layout.item_category, null);

        TextView catName = itemView.findViewById(R.id.tv_categoryName);
        final CategoryModel mitem = itemModelList.get(position);
        catName.setText(mitem.getName());

        Button btn_take_photo = itemView.findViewById(R.id.btn_take_photo);
        LinearLayout l_images = itemView.findViewById(R.id.l_images);
        // LayoutParams takes raw pixels, so each thumbnail is 155 by 155 pixels with a 5 pixel gap
        // on its left.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(155, 155);
        params.setMargins(5, 0, 0, 0);
        if (mitem.getPaths() != null) {
            for (int i = 0; i < mitem.getPaths().size(); i++) {
                final ImageView imageView = new ImageView(context);
                final File deleteFile = new File(mitem.getPaths().get(i));
                // A path whose file no longer exists gets no thumbnail, but the path stays in the
                // model.
                if (deleteFile.exists()) {
                    final String pictureName = mitem.getPaths().get(i);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // An inSampleSize of 8 decodes at one eighth of each side. A 4000 by 3000
                    // photo becomes a 500 by 375 bitmap, which is one sixty-fourth of the pixels.
                    options.inSampleSize = 8;
                    Bitmap bitmap = BitmapFactory.decodeFile(mitem.getPaths().get(i), options);
                    imageView.setImageBitmap(bitmap);
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setBackgroundColor(Color.BLACK);

                    imageView.setOnClickListener(v -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Искате ли да изтриете тази снимка !");
                        builder.setCancelable(true);
                        builder.setPositiveButton("Да",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removes by path string, so the first equal entry in the
                                        // list is the one taken out. Then the file and the
                                        // thumbnail view are removed as well.
                                        mitem.getPaths().remove(pictureName);
                                        deleteFile.delete();
                                        ((ViewGroup) v.getParent()).removeView(v);
                                        // Disables checkImages as soon as one category has an
                                        // empty path list. Nothing in this adapter enables it
                                        // again.
                                        for (CategoryModel categoryModel: itemModelList) {
                                            if(categoryModel.getPaths().size()==0) {
                                                VehicleShtrackActivity.checkImages.setEnabled(false);
                                                break;
                                            }
                                        }
                                    }
                                });
                        builder.setNegativeButton("Не",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    });
                    l_images.addView(imageView);
                }
            }
        }

        btn_take_photo.setOnClickListener(v -> {
            // The row position goes into a shared static before the capture starts, so only the
            // most recent tap is remembered.
            Utills.selectedCategoryPosition = position;
            Utills.dispatchTakePictureIntent(activity);
        });
        return itemView;
    }

}

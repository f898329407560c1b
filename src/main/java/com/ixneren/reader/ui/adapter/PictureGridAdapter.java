/*
 * Grid adapter for up to nine picked pictures plus one trailing add-picture cell. Each picture
 * cell loads its file through the image loader and binds a load listener, which may rescale the
 * file, and a delete listener for its position; the add cell binds the add-picture listener
 * instead. The picture list and context are shared with those listeners, which read and change the
 * list directly.
 */
package com.ixneren.reader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cysanor.common.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yqxsdq.siglebook.R;

import java.util.List;

public class PictureGridAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    List<String> pictures;

    Context context;

    public PictureGridAdapter(Context context, List<String> pictures) {
        this.context= context;
        this.pictures=pictures;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One extra cell for adding unless the list already holds nine, e.g. 3 pictures give 4
        // cells and 9 give 9, leaving no add cell.
        return pictures.size() ==9?9:pictures.size()+1 ;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the picture path.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are reused through the holder tag, so each branch below sets the delete icon's
        // visibility and a click listener again.
        ViewHolder holder = null;
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.item_picture_layout, null);
            holder.image=(ImageView)convertView.findViewById(R.id.item_image_iv);
            holder.deleteIcon=(ImageView)convertView.findViewById(R.id.item_delete_iv);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        // The cell just past the last picture is the add cell.
        if(position ==pictures.size()){
            holder.image.setBackgroundResource(R.drawable.icon_add_picturn);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.image.setOnClickListener(new AddPictureListener(this));
            if(position ==9){
                holder.image.setVisibility(View.GONE);
            }
        }else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            LogUtils.d("alexw","mSelectedPicturePathList.get(position)==="+pictures.get(position));
            ImageLoader.getInstance().displayImage("file://"+pictures.get(position), holder.image, new PictureLoadListener(this, pictures.get(position)));
            holder.deleteIcon.setOnClickListener(new DeletePictureListener(this, position));
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView deleteIcon;
    }


}

/*
 * Backs a list of pictures in which each row shows a thumbnail rotated by the file's EXIF
 * orientation, a check box, storage and today badges, and the name, dimensions, size and date. A
 * tap toggles the row's ModelPic checked flag and updates a running count, mCheckedTotal, which is
 * reported to the OnCallBackListener. A long press opens ViewPicsActivity with file Uris for every
 * picture and the index of the pressed one. setOnCallBackListener must be called before any row is
 * tapped or setmCheckedTotal runs, because both call the listener directly.
 */
package kr.or.pridazo.resizepic4me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.or.pridazo.resizepic4me.utils.Storage;
import kr.or.pridazo.resizepic4me.utils.UtilStatic;

public class PicAdapter extends BaseAdapter {

    private static final String TAG = PicAdapter.class.getSimpleName();
    Context mContext;
    ArrayList<ModelPic> mArrayListModelPic;
    SimpleDateFormat mSimpleDateFormat;
    /**
     * Today's date as yyyy-MM-dd, fixed once in the constructor. Each picture's date is compared
     * with it to choose the today badge.
     */
    String mToday;

    SharedPreferences mPref_Generals;
    /**
     * Read once at construction. When true, thumbnails scale to show the whole picture with
     * centerInside; otherwise they are cropped to fill the view with centerCrop.
     */
    boolean m_setting_view_full_size_of_picture;

    String mExternalRootPath;
    /**
     * Holds one file Uri per ModelPic, in the same order, so an index here equals an adapter
     * position. It is built once, so later changes to the list are not reflected.
     */
    ArrayList<Uri> mArrayListUri;
    /**
     * Counts checked rows and is changed by taps. It starts at 0 even if ModelPic entries arrive
     * already checked; setmCheckedTotal sets it explicitly.
     */
    int mCheckedTotal = 0;

    private OnCallBackListener mOnCallBackListener;

    /**
     * Receives the new checked count as a decimal string after each change.
     */
    public interface OnCallBackListener {
        void onSelectTotal(String checkedTotal);
    }

    public void setOnCallBackListener(OnCallBackListener onCallBackListener) {
        this.mOnCallBackListener = onCallBackListener;
    }

    public PicAdapter(Context context, ArrayList<ModelPic> arrayListModelPic) {
        mContext = context;
        mArrayListModelPic = arrayListModelPic;

        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mToday = mSimpleDateFormat.format(new Date(System.currentTimeMillis()));
        mPref_Generals = UtilStatic.getPrefGenerals(mContext);
        m_setting_view_full_size_of_picture = mPref_Generals.getBoolean("Setting_View_Full_Size_Of_Pictures", false);

        File sdCardFile = Storage.getExternalFileDir(context);
        if (sdCardFile != null) {
            // Storage root: four levels above the app's external files directory
            mExternalRootPath = sdCardFile.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath();
        }
        mArrayListUri = makeArrayListUri();
    }

    /**
     * Uri.fromFile yields file-scheme Uris whose getPath equals the picture path, which the
     * long-press lookup relies on.
     */
    private ArrayList<Uri> makeArrayListUri(){
        ArrayList<Uri> arrayListUri = new ArrayList<>();
        for (ModelPic modelPic : mArrayListModelPic) {
            File file = new File(modelPic.getPicPath());
            Uri contentUri = Uri.fromFile(file);
            arrayListUri.add(contentUri);
        }
        return arrayListUri;
    }

    public int getmCheckedTotal() {
        return mCheckedTotal;
    }

    /**
     * Replaces the count outright and notifies the listener at once.
     */
    public void setmCheckedTotal(int mCheckedTotal) {
        this.mCheckedTotal = mCheckedTotal;
        mOnCallBackListener.onSelectTotal(String.valueOf(mCheckedTotal));
    }

    @Override
    public int getCount() {
        return mArrayListModelPic.size();
    }

    @Override
    public Object getItem(int i) {
        return mArrayListModelPic.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final View rowView;
        final ViewHolder finalHolder;
        // Listeners are attached only when a row is first inflated. They look up the ModelPic
        // through the check box tag when the event fires, so a recycled row acts on whichever item
        // its tag was last set to.
        if (convertView == null) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.pic_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.item_iv_pic = rowView.findViewById(R.id.item_iv_pic);
            holder.item_cb_pic = rowView.findViewById(R.id.item_cb_pic);
            holder.item_iv_pic_today = rowView.findViewById(R.id.item_iv_pic_today);
            holder.item_iv_pic_sd = rowView.findViewById(R.id.item_iv_pic_sd);
            holder.item_tv_pic_name = rowView.findViewById(R.id.item_tv_pic_name);
            holder.item_tv_pic_wh = rowView.findViewById(R.id.item_tv_pic_wh);
            holder.item_tv_pic_size = rowView.findViewById(R.id.item_tv_pic_size);
            holder.item_tv_pic_date = rowView.findViewById(R.id.item_tv_pic_date);
            // The check box neither takes focus nor handles clicks, so taps reach the row
            // listener, which toggles the box and the model together and keeps the count in step.
            holder.item_cb_pic.setFocusable(false);
            holder.item_cb_pic.setClickable(false);
            finalHolder = holder;
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both the box and the model take the opposite of the box's current state, so
                    // one tap always flips both.
                    boolean b = finalHolder.item_cb_pic.isChecked();
                    finalHolder.item_cb_pic.setChecked(!b);
                    ModelPic modelPic = (ModelPic) finalHolder.item_cb_pic.getTag();
                    modelPic.setChecked(!b);
                    if (modelPic.isChecked()) {
                        mCheckedTotal++;
                        Log.w(TAG, ""+mCheckedTotal);
                    } else {
                        // Keeps the count from going below zero when an item is unchecked.
                        if (mCheckedTotal > 0){
                            mCheckedTotal--;
                        }
                        Log.w(TAG, ""+mCheckedTotal);
                    }
                    mOnCallBackListener.onSelectTotal(String.valueOf(mCheckedTotal));
                }
            });

            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ModelPic modelPic = (ModelPic) finalHolder.item_cb_pic.getTag();
                    File file = new File(modelPic.getPicPath());
                    Intent intent = new Intent();
                    intent.setClass(mContext, ViewPicsActivity.class);
                    Uri contentUri = Uri.fromFile(file);
                    // Stays 0 if no Uri matches, so the viewer then opens at the first picture.
                    int currentPosition = 0;
                    for (int p=0; p<mArrayListUri.size(); p++){
                        // Compares paths, and the first match wins, so duplicate paths resolve to
                        // the lowest index.
                        if (mArrayListUri.get(p).getPath().equals(contentUri.getPath())){
                            currentPosition = p;
                            break;
                        }
                    }

                    intent.putParcelableArrayListExtra("arrayListUri", mArrayListUri);
                    intent.putExtra("currentPosition", currentPosition);
                    mContext.startActivity(intent);
                    return true;
                }
            });

            rowView.setTag(holder);
            // Stores this position's ModelPic so the click handlers can find it later.
            holder.item_cb_pic.setTag(mArrayListModelPic.get(position));
        } else {
            rowView = convertView;
            finalHolder = null;
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.item_cb_pic.setTag(mArrayListModelPic.get(position));
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        ModelPic modelPic = mArrayListModelPic.get(position);
        String picPath = modelPic.getPicPath();
        File file = new File(picPath);
        Log.w(TAG, picPath);
        // Stays 0 when EXIF reading throws, so the picture is shown unrotated.
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(picPath);
            int exif_orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION
                    , ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = UtilStatic.exifOrientationToDegrees(exif_orientation);
            // Inverts the angle: 90 gives 270, while 0 gives 360, which is folded back to 0.
            int rotate = 360 - exifDegree;
            if (rotate == 360) {
                degree = 0;
            } else {
                degree = rotate;
            }
        } catch (Exception e) {
            Log.e(TAG, "ExifInterface: " + e.toString());
        }
        if (!m_setting_view_full_size_of_picture) {        //  잘라서 보기
            Picasso.with(mContext)
                    .load(file)
                    .rotate(degree)
                    .fit()
                    .centerCrop()
                    .into(holder.item_iv_pic);
        } else {                                            //  전체 보기
            Picasso.with(mContext)
                    .load(file)
                    .rotate(degree)
                    .fit()
                    .centerInside()
                    .into(holder.item_iv_pic);
        }

        // Always set from the model, so a recycled row does not keep the previous item's check
        // state.
        holder.item_cb_pic.setChecked(modelPic.isChecked());
        holder.item_iv_pic_sd.setImageDrawable(getDrawable_sd(modelPic));
        holder.item_iv_pic_today.setImageDrawable(getDrawable_today(modelPic));
        holder.item_tv_pic_name.setText(modelPic.getPicName());
        holder.item_tv_pic_wh.setText(modelPic.getPicWidth() + "(w)x" + modelPic.getPicHeight() + "(h)");
        holder.item_tv_pic_size.setText(Storage.formatSizeLong(modelPic.getPicSize()));
        holder.item_tv_pic_date.setText(UtilStatic.getDateToDisplay(modelPic.getPicDateModified()));

        return rowView;
    }

    /**
     * Checks in priority order: the removable-storage flag first, then a path inside the save
     * directory, and otherwise the internal-memory icon.
     */
    private Drawable getDrawable_sd(ModelPic modelPic) {
        Drawable drawable;
        if (modelPic.isSdCard()) {
            drawable = ContextCompat.getDrawable(mContext, R.drawable.micro_sd_card);
        } else if (modelPic.getPicPath().contains(UtilStatic.getSaveDirectoryPath())) {
            drawable = ContextCompat.getDrawable(mContext, R.drawable.resized_pic);
        } else {
            drawable = ContextCompat.getDrawable(mContext, R.drawable.memory_pic);
        }
        return drawable;
    }

    /**
     * Compares only the calendar date. A file modified at any hour of mToday's date gets the
     * badge; any other date gets a transparent drawable.
     */
    private Drawable getDrawable_today(ModelPic modelPic) {
        String dateString = mSimpleDateFormat.format(new Date(modelPic.getPicDateModified()));
        Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
        if (dateString.equals(mToday)) {
            drawable = ContextCompat.getDrawable(mContext, R.drawable.today_pic);
        }
        return drawable;
    }

    /**
     * Caches each row's child views and is stored as the row tag, so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        ImageView item_iv_pic;
        ImageView item_iv_pic_today, item_iv_pic_sd;
        CheckBox item_cb_pic;
        TextView item_tv_pic_name, item_tv_pic_wh, item_tv_pic_size, item_tv_pic_date;
    }
}

/*
 * Shows the pictures whose Uris arrive in the launching Intent in a swipeable pager, and lets the
 * user rotate the shown picture by -90, +90 or 180 degrees. A rotate button starts a background
 * thread that decodes the picture, rotates it and writes it back over the same Uri. On Lollipop
 * and later, when the path lies under the external storage root, that write goes through a
 * DocumentFile. The shared flag mFlagRunningThread blocks a second rotation until a UI-thread
 * block at the end of the thread clears it, and that block also reloads the rotated page from the
 * adapter's position-keyed views.
 */
package kr.or.pridazo.resizepic4me;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.util.ArrayList;

import kr.or.pridazo.resizepic4me.utils.MediaScanner;
import kr.or.pridazo.resizepic4me.utils.Storage;
import kr.or.pridazo.resizepic4me.utils.SystemUtils;
import kr.or.pridazo.resizepic4me.utils.UtilStatic;
import kr.or.pridazo.resizepic4me.utils.ViewPagerFixed;

import uk.co.senab.photoview.PhotoView;

public class ViewPicsActivity extends AppCompatActivity {
  private static final String TAG = ViewPicsActivity.class.getSimpleName();

  Context mContext;
  Resources mResources;
  RelativeLayout include_layout;
  TextView titlebar_tv_title;
  TextView titlebar_tv_version_name;
  Button view_pics_item_btn_rotate_left_90;
  Button view_pics_item_btn_rotate_right_90;
  Button view_pics_item_btn_rotate_right_180;
  TextView view_pics_item_tv_description;
  TextView view_pics_item_tv_waiting;
  ViewPager mViewPager;
  ImagePagerAdapter mAdapter;
  ArrayList<Uri> mArrayListUri;
  Animation animBlink;
  /**
   * Updated by onPageSelected and read once when a rotation thread starts, so the thread knows
   * which list entry to rewrite.
   */
  int mCurrentPosition = 0;
  /**
   * Set in the RotatePictureThread constructor before the thread starts, and cleared only in the
   * runOnUiThread block at the end of run().
   */
  boolean mFlagRunningThread = false;
  String mSaveDirectoryPath = null;
  /**
   * Used as a path prefix: a picture whose path contains it is rewritten through a DocumentFile
   * instead of its own Uri.
   */
  String mExternalRootPath = null;
  ArrayList<ModelPic> mArrayListModelPic;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_view_pics);

    /** Hiding Default AppCompat ActionBar **/
    getSupportActionBar().hide();

    mContext = this;

    mResources = mContext.getResources();

    mSaveDirectoryPath = UtilStatic.getSaveDirectoryPath();

    File sdCardFile = Storage.getExternalFileDir(mContext);
    if (sdCardFile != null) {
      // Four parent steps up from the app's external files directory; if that directory has the
      // form root/Android/data/package/files, the result is root.
      mExternalRootPath = sdCardFile.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath();
    }

    include_layout = (RelativeLayout) findViewById(R.id.include_layout);

    titlebar_tv_version_name = (TextView) include_layout.findViewById(R.id.titlebar_tv_version_name);
    titlebar_tv_title = (TextView) findViewById(R.id.titlebar_tv_title);

    titlebar_tv_version_name.setText(mResources.getString(R.string.app_name) + " Ver " + UtilStatic.getVersionName(mContext));
    titlebar_tv_title.setText("View/Rotate Pictures");

    view_pics_item_btn_rotate_left_90 = (Button) findViewById(R.id.view_pics_item_btn_rotate_left_90);
    view_pics_item_btn_rotate_right_90 = (Button) findViewById(R.id.view_pics_item_btn_rotate_right_90);
    view_pics_item_btn_rotate_right_180 = (Button) findViewById(R.id.view_pics_item_btn_rotate_right_180);
    view_pics_item_tv_description = (TextView) findViewById(R.id.view_pics_item_tv_description);
    view_pics_item_tv_waiting = (TextView) findViewById(R.id.view_pics_item_tv_waiting);

    // Starts empty so the waiting text appears only while a rotation runs.
    view_pics_item_tv_waiting.setText("");

    view_pics_item_btn_rotate_left_90.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rotatePicture(-90);
      }
    });

    view_pics_item_btn_rotate_right_90.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rotatePicture(+90);
      }
    });

    view_pics_item_btn_rotate_right_180.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rotatePicture(+180);
      }
    });

    mViewPager = (ViewPagerFixed) findViewById(R.id.view_pics_viewPager);
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        mCurrentPosition = position;
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    // Played on the waiting text while a rotation thread works; its listener only logs start and
    // end.
    animBlink = AnimationUtils.loadAnimation(mContext, R.anim.blink);
    animBlink.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationStart(Animation animation) {
        if (animation == animBlink) {
          Log.w(TAG, "onAnimationStart()");
        }
      }

      public void onAnimationRepeat(Animation animation) {
        // 거의 의미 없다고 봐야 함
      }

      public void onAnimationEnd(Animation animation) {
        if (animation == animBlink) {
          Log.w(TAG, "onAnimationEnd()");
        }
      }
    });

    // Expects the extras "arrayListUri" and "currentPosition", with the start page defaulting to
    // 0. The offscreen limit of 3 keeps up to three pages on each side instantiated, so their
    // views stay in the adapter's views map.
    Intent intent = getIntent();
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      mArrayListUri = bundle.getParcelableArrayList("arrayListUri");
      int currentPosition = bundle.getInt("currentPosition", 0);

      mAdapter = new ImagePagerAdapter(mContext, mArrayListUri);
      mViewPager.setAdapter(mAdapter);
      mViewPager.setCurrentItem(currentPosition);
      mViewPager.setOffscreenPageLimit(3);
    }
  }

  private void rotatePicture(int degree) {
    // A second press while a thread runs only shows a toast, reusing the string that the thread
    // shows as its waiting text.
    if (! mFlagRunningThread) {
      RotatePictureThread thread = new RotatePictureThread(degree);
      thread.start();
    } else {
      Toast.makeText(mContext, mResources.getString(R.string.toast_view_pics_rotatePicture), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Returns the input unchanged when degree is 0 or the bitmap is null; otherwise it builds a
   * filtered, rotated copy, so a 4000x3000 bitmap turned by 90 comes back as 3000x4000. When a new
   * object was made, the original is recycled, so callers must use only the returned bitmap.
   */
  public Bitmap rotateBitmap(Bitmap bitmap, int degree) {
    if ((degree != 0) && (bitmap != null)) {
      Matrix matrix = new Matrix();
      matrix.postRotate(degree);
      try {
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (bitmap != bmp) {
          bitmap.recycle();
          bitmap = bmp;
        }
      } catch (OutOfMemoryError ex) {
         throw ex;
      }
    }
    return bitmap;
  }

  /**
   * The constructor runs on the thread that creates it, here the click handler on the UI thread,
   * which is why it may touch views; decoding and writing happen in run() off the UI thread.
   */
  class RotatePictureThread extends Thread implements Runnable {
    int mDegree = 0;

    public RotatePictureThread(int degree) {
      mFlagRunningThread = true;

      mDegree = degree;

      view_pics_item_tv_waiting.setVisibility(View.VISIBLE);
      view_pics_item_tv_waiting.setText(mResources.getString(R.string.toast_view_pics_rotatePicture));
      view_pics_item_tv_waiting.startAnimation(animBlink);
    }

    @Override
    public void run() {
      // Captured once and made final so a swipe during the work does not change which entry is
      // rewritten and reloaded.
      final int currentPosition = mCurrentPosition;
      Uri uri = mArrayListUri.get(currentPosition);
      String picPath = uri.getPath();
      File srcFile = new File(picPath);

      // Picks the DocumentFile route only on Lollipop or later, when the external root is known
      // and the picture path contains it; every other case writes through the original Uri.
      if (SystemUtils.isLollipop_Over() && (mExternalRootPath != null) && (picPath.contains(mExternalRootPath))) {
        Log.w(TAG, "External");

        DocumentFile documentFile = UtilStatic.getDocumentFile(mContext, srcFile, false, mExternalRootPath);
        Uri documentFileUri = documentFile.getUri();

        BufferedOutputStream bos = null;
        try {
          Bitmap bmp = UtilStatic.getBitmapFromUri(mContext, documentFileUri);
          bmp = rotateBitmap(bmp, mDegree);
          // Mode "rwt" truncates the target, so the recompressed bytes replace the whole old file;
          // quality 100 is passed to the format UtilStatic chooses.
          bos = new BufferedOutputStream(mContext.getContentResolver().openOutputStream(documentFileUri, "rwt"));
          bmp.compress(UtilStatic.getCompressFormat(mContext), 100, bos);
          bos.flush();
        } catch (Exception ex) {
          Log.e(TAG, "view_pics_item_btn_rotate: " + ex.toString());
        } finally {
          if (bos != null) {
            try {
              bos.close();
            } catch(Exception ex) {
              Log.e(TAG, "bos: " + ex.toString());
            }
          }

          // Read and write grants on the document Uri are given to this app's own package after
          // each write attempt.
          mContext.grantUriPermission(getPackageName(), documentFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
          mContext.grantUriPermission(getPackageName(), documentFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          // Rescans the file path so the media store sees the rewritten picture.
          MediaScanner.newInstance(mContext).start(picPath);

          // Placed in finally, so even a failed decode or write clears the busy flag, stops the
          // blink and reloads the page at the captured position.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mAdapter.notifyDataItemChanged(currentPosition);
              mViewPager.setCurrentItem(currentPosition);
              mFlagRunningThread = false;
              view_pics_item_tv_waiting.clearAnimation();
              view_pics_item_tv_waiting.setText("");
            }
          });
        }
      } else {
        Log.w(TAG, "Internal");

        BufferedOutputStream bos = null;
        try {
          // Same decode, rotate and overwrite steps as the external branch, but on the Uri from
          // the list itself.
          Bitmap bmp = UtilStatic.getBitmapFromUri(mContext, uri);
          bmp = rotateBitmap(bmp, mDegree);

          bos = new BufferedOutputStream(mContext.getContentResolver().openOutputStream(uri, "rwt"));
          bmp.compress(UtilStatic.getCompressFormat(mContext), 100, bos);
          bos.flush();
        } catch (Exception ex) {
          Log.e(TAG, "view_pics_item_btn_rotate: " + ex.toString());
        } finally {
          if (bos != null) {
            try {
              bos.close();
            } catch(Exception ex) {
              Log.e(TAG, "bos: " + ex.toString());
            }
          }

          mContext.grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
          mContext.grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          MediaScanner.newInstance(mContext).start(picPath);

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mAdapter.notifyDataItemChanged(currentPosition);
              mViewPager.setCurrentItem(currentPosition);
              mFlagRunningThread = false;
              view_pics_item_tv_waiting.clearAnimation();
              view_pics_item_tv_waiting.setText("");
            }
          });
        }
      }
    }
  }

  /**
   * Holds each inflated page in views keyed by position, so notifyDataItemChanged can find the
   * live PhotoView for a page after its file changes.
   */
  class ImagePagerAdapter extends PagerAdapter {
    Context mContext;
    ArrayList<Uri> arrayListUri;

    SparseArray<View> views = new SparseArray<View>();

    public ImagePagerAdapter(Context context, ArrayList<Uri> arrayListUri) {
      this.mContext = context;
      this.arrayListUri = arrayListUri;
    }

    @Override
    public int getCount() {
      return arrayListUri.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
      // Pages are keyed by their own view, because instantiateItem returns the inflated layout as
      // the page object.
      return v == obj;
    }

    public void notifyDataItemChanged(int position) {
      // Requires the page at position to be instantiated, since views.get returns null otherwise.
      // Picasso's entry for the Uri is invalidated and the load skips the memory cache, so the
      // file just written is decoded again.
      PhotoView imgDisplay = (PhotoView) views.get(position).findViewById(R.id.view_pics_item_iv_pic);
      Uri uri = arrayListUri.get(position);
      Picasso.with(mContext).invalidate(uri);
      Picasso.with(mContext).load(uri).fit().centerInside().memoryPolicy(MemoryPolicy.NO_CACHE).into(imgDisplay);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      View viewLayout = LayoutInflater.from(mContext).inflate(R.layout.view_pics_item, null);
      PhotoView imgDisplay = (PhotoView) viewLayout.findViewById(R.id.view_pics_item_iv_pic);

      Uri uri = arrayListUri.get(position);

      // Stays 0 if the EXIF read fails. Otherwise the degrees are turned into 360 minus them, so
      // 90 becomes 270, and 0 becomes 360 and is then mapped back to 0.
      int degree = 0;
      try {
        // Reads EXIF from uri.getPath() as a file path; any exception is logged and the picture is
        // shown unrotated.
        ExifInterface exifInterface = new ExifInterface(uri.getPath());
        int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        degree = UtilStatic.exifOrientationToDegrees(exifOrientation);

        int absDegree = 360 - degree;
        degree = (absDegree == 360 ? 0 : absDegree);
      } catch (Exception ex) {
        Log.e(TAG, "ExifInterface: " + ex.toString());
      }

      // Loads with the computed rotation, fitted and centered inside the PhotoView, bypassing the
      // memory cache so a rewritten file is read fresh.
      Picasso.with(mContext).load(uri).rotate(degree).fit().centerInside().memoryPolicy(MemoryPolicy.NO_CACHE).into(imgDisplay);

      ((ViewPagerFixed) container).addView(viewLayout, 0);
      // Overwrites any older entry for the same position.
      views.put(position, viewLayout);
      return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
      View view = (View)obj;
      ((ViewPagerFixed) container).removeView(view);
      // Dropping the entry keeps notifyDataItemChanged from reaching a view that is no longer in
      // the pager.
      views.remove(position);
    }
  }

}

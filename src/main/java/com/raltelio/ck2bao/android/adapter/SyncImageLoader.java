/*
 * Loads images for ImageViews on background threads, with a memory LRU cache keyed by the URL's
 * last path segment, a file cache on external storage, and a gate that can pause loading. The
 * public loadImage starts a thread that waits while loading is locked, then loads when in
 * first-load mode or when the position lies in the window from setLoadLimit. The private loadImage
 * tries memory, then loadImageFromUrl, crops the bitmap and posts it to the handler, where it is
 * shown only if the view's tag still equals the file name. restore, lock and unlock switch the
 * shared flags mAllowLoad and firstLoad.
 */
package com.raltelio.ck2bao.android.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.welsavik.health.util.CLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SyncImageLoader {

    private Object lock = new Object();
    
    static final int DISK_CACHE_DEFAULT_SIZE = 1024 * 1024 * 10;
    /**
     * 5 MiB; since sizeOf counts bytes, least recently used bitmaps are evicted once their total
     * exceeds 5,242,880 bytes.
     */
    static final int MEM_CACHE_DEFAULT_SIZE = 1024 * 1024 * 5;


    private LruCache<String,Bitmap> memCache;

    /**
     * Written on the calling thread and read on loader threads, hence volatile.
     */
    private volatile boolean mAllowLoad = true;
    private boolean firstLoad = true;
    private int mStartLoadLimit = 0;
    private int mStopLoadLimit = 0;
    /**
     * Bound to the looper of the thread that builds the loader, so it must be built on the main
     * thread for the posted view updates to run there.
     */
    final Handler handler = new Handler();

    private String TAG=getClass().getSimpleName();

    public SyncImageLoader(){
        initMemCache();
    }

    public void setLoadLimit(int startLoadLimit,int stopLoadLimit){
        // An inverted range is ignored and the previous window kept; both bounds are inclusive,
        // e.g. 3 and 8 allow positions 3 through 8.
        if(startLoadLimit > stopLoadLimit){
            return;
        }
        mStartLoadLimit = startLoadLimit;
        mStopLoadLimit = stopLoadLimit;
    }


    private void initMemCache(){
        memCache = new LruCache<String, Bitmap>(MEM_CACHE_DEFAULT_SIZE){
            @Override
            protected int sizeOf(String key,Bitmap bitmap){
                return bitmap.getByteCount();
            }
        };
    }

    public void restore(){
        mAllowLoad = true;
        firstLoad = true;
    }

    /**
     * Clears firstLoad as well, so after unlock only positions inside the load window are loaded.
     */
    public void lock(){
        mAllowLoad = false;
        firstLoad = false;
    }

    /**
     * Only this method wakes threads parked in wait; restore sets the flag but notifies no one.
     */
    public void unlock(){
        synchronized (lock) {
            mAllowLoad = true;
            lock.notifyAll();
        }
    }

    public void loadImage(final Integer mt, final String mImageUrl,
            final ImageView mImageview) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // A woken thread goes on and rechecks mAllowLoad in the conditions below.
                    if(!mAllowLoad){
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if(mAllowLoad && firstLoad){
                    loadImage(mImageUrl, mt, mImageview);
                   
                }

                if(mAllowLoad && mt <= mStopLoadLimit && mt >= mStartLoadLimit){
                    loadImage(mImageUrl, mt, mImageview);
                  
                }

            }
        }).start();
    }

    private void loadImage(final String imageUrl, final Integer position,
            final ImageView pImageview) {
        // The key is the text after the last slash, e.g. ".../a/p1.jpg" gives "p1.jpg", so URLs
        // ending in the same name share one cache entry and one cached file.
        String[] strs=imageUrl.split("/");
        final String filename=strs[strs.length-1];
        CLog.d(TAG, "****filename:"+filename+" Url:"+imageUrl);
        // 在内存里寻找图片
        try {
        if (memCache.get(filename) != null) {
            Bitmap d = memCache.get(filename);

              CLog.d(TAG, "获取若引用: d:"+d);
            setImageview(filename, pImageview, d);
            return;
        }
            // 内存里没有相应的图片 从目录或网络加载并显示
            Bitmap d = loadImageFromUrl(imageUrl);
              CLog.d(TAG, "保存若引用:  d:"+d);
            if (d != null) {
                memCache.put(filename, d);
            } 

            // With a null bitmap setImageview does nothing and the view keeps its current image.
            setImageview(filename, pImageview, d);

        } catch (Exception e) {
            // Any failure, including a download error or a failed crop, shows the default picture
            // on the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pImageview.setImageResource(R.drawable.img_community_defult_pictrue);
                    pImageview.setAdjustViewBounds(true);
                    pImageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            });
            e.printStackTrace();
        }

    }

    private void setImageview(final String mImageUrl, final ImageView pImageview,
            Bitmap d) {
         // Cropping is done here on the loader thread so only the posted step touches the view.
         final Bitmap _setbitmap=scalBitmap(d);
         CLog.d(TAG, "裁剪之后："+"_setbitmap:"+_setbitmap);
        if(_setbitmap==null){
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // mAllowLoad is checked again when the post runs, so images that arrive after
                // lock() are dropped; the tag check keeps a reused view from showing an image
                // meant for another file.
                if (mAllowLoad) {
                        if (pImageview.getTag() != null
                                && pImageview.getTag().equals(mImageUrl)) {
                            if (_setbitmap != null) {
                                pImageview.setImageBitmap(_setbitmap);
                                pImageview.setAdjustViewBounds(true);
                                pImageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            } 
                        }
                    }
            }
        });
    }


    /**
     * With external storage mounted, an image is cached as a file in a temp directory named by the
     * URL's last segment: an existing file is decoded; otherwise the download is streamed to the
     * file in 1 KB chunks and the method calls itself to decode that file. Without mounted storage
     * it decodes straight from the network with no caching.
     */
    public static Bitmap loadImageFromUrl(String url) throws IOException {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String strFileName = UtilConstants.SAVE_FILE_DIRECTORY + "temp/";

            File fileTest = new File(strFileName);
            if (fileTest.exists() == false) {
                fileTest.mkdirs();
            }

            if (url == null) {
                return null;
            }

            String[] strs = url.split("/");
            String p = strs[strs.length - 1];

            File f = new File(strFileName + p);
            if (f.exists()) {
                FileInputStream is = new FileInputStream(f);
                try {
                    return processBitmap(is);
                } finally {
                    is.close();
                }
            }

            // download into the cache file, then load from it
            InputStream is = (InputStream) new URL(url).getContent();
            DataInputStream in = new DataInputStream(is);
            
            FileOutputStream fo = null;
            // Marks a full write, so the finally block deletes the file only after a partial
            // download and never leaves a broken file to be decoded later.
            boolean complete = false;
            try {
                fo=new FileOutputStream(f);
                byte[] buffer=new byte[1024];
                int length =0;
                while((length=in.read(buffer))!=-1){
                   fo.write(buffer,0,length);
                }
            
                fo.close();
                complete = true;
            } finally {
                if (!complete) {
                    if (fo != null) {
                        try {
                            fo.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    f.delete();
                }
                in.close();
            }
            processBitmap(is);
            // The second call finds the file just written and decodes it through the f.exists()
            // branch.
            return loadImageFromUrl(url);
        } else {
            InputStream is = (InputStream) new URL(url).getContent();
            
            try {
                return processBitmap(is);
            } finally {
                is.close();
            }
        }
    }
    

    private static Bitmap processBitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    /**
     * Crops from 10% of the width and 8% of the height, taking 80% of the width and a height of
     * 176/160 of that, e.g. 400x600 gives x 40, y 48, 320x352. The source must satisfy 0.08h +
     * 0.88w ≤ h, otherwise createBitmap throws and the caller's catch shows the default picture.
     */
    private static Bitmap scalBitmap(Bitmap bitmap){
        if(bitmap!=null){
            return Bitmap.createBitmap(bitmap, (int)(bitmap.getWidth()*0.1f), (int)(bitmap.getHeight()*0.08f),
                    (int)(bitmap.getWidth()*0.8f), (int)(bitmap.getWidth()*0.8f/160*176));
        }
        return null;
    }
    
    public interface OnImageLoadListener {

        public void onImageLoad(Integer t, Drawable drawable);

        public void onError(Integer t);

    }

}

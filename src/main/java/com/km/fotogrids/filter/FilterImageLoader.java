/*
 * Produces filtered versions of one shared source bitmap for ImageViews, away from the UI thread.
 * displayFiltered first checks a per-filter weak-reference cache; on a miss, enqueue drops older
 * pending tasks for the same view, pushes a LoadTask onto a shared stack and starts the single
 * LoaderThread on first use. That thread pops the newest task, runs applyFilter on sourceBitmap,
 * caches the result and, if the view's tag still names that filter, posts a BitmapDisplayer to the
 * view's Activity. Pushes, pops and removals on the stack all hold the stack's own monitor, which
 * is also what the worker waits on.
 */
package com.km.fotogrids.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.km.fotogrids.filter.Filters.FilterType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Stack;

public class FilterImageLoader {


    private static final String TAG = "f";
    /**
     * Keyed by filter type alone, so every view asking for the same filter shares one entry; once
     * the collector reclaims a bitmap, get() returns null and the next request recomputes it.
     */
    private HashMap<FilterType, WeakReference<Bitmap>> bitmapCache = new HashMap<FilterType, WeakReference<Bitmap>>();
    /**
     * External storage when it is mounted, otherwise the app's cache directory; ClearCacheTask
     * deletes the files in it.
     */
    private File cacheDir;
    int width, height, loadCount = 1;
    Bitmap sourceBitmap;
    /**
     * Drawable that BitmapDisplayer shows when filtering produced no bitmap; 0 leaves the view's
     * current image in place.
     */
    final int placeholderResId;
    TaskQueue taskQueue = new TaskQueue();
    /**
     * Created with the loader but started lazily by the first enqueue call.
     */
    LoaderThread loaderThread = new LoaderThread();

    public FilterImageLoader(Context context, int placeholderResId, int width, int height) {
        this.width = width;
        this.height = height;
        loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        // Make background thread low priority, to avoid affecting UI performance

        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "/dexati/filters/cache");
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();

        this.placeholderResId = placeholderResId;

    }


    /**
     * Shows fiterType's bitmap at once from the memory cache, or later through the loader thread.
     * The caller should set the view's tag to fiterType first, because the loader only posts a
     * result to a view whose tag still equals the task's filter.
     */
    public void displayFiltered(FilterType fiterType, String oldFilterTag, Context context, ImageView imageView, View progressBar) {

        WeakReference<Bitmap> bitmapRef = bitmapCache.get(fiterType);
        Bitmap bitmap = null;
        if (bitmapRef != null)
            bitmap = bitmapRef.get();

        if (bitmap == null) {

            if (progressBar != null) {
                // An entry whose bitmap was collected, or was stored as null, means the filter
                // already ran, so the progress view stays hidden while it is redone; a filter
                // never requested gets a visible progress view.
                if (bitmapRef != null && bitmapCache.containsKey(fiterType))
                    progressBar.setVisibility(View.GONE);
                else
                    progressBar.setVisibility(View.VISIBLE);
            }

            enqueue(fiterType, oldFilterTag, context, imageView, progressBar);
        } else {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            // Cache hit: the bitmap is set directly on the calling thread with no task queued.
            imageView.setImageBitmap(bitmap);
        }

    }

    private void enqueue(FilterType filterType, String oldFilterTag, final Context context, ImageView imageView, View progressBar) {
        // Only the latest request per view stays queued, so a view switched between filters gets
        // just its last choice computed.
        taskQueue.removePendingFor(imageView);
        LoadTask task = new LoadTask(filterType, oldFilterTag, imageView, progressBar);
        // Pushing and notifying under the stack's monitor wakes a worker blocked in wait(). Stack
        // is LIFO, so the newest request runs first.
        synchronized (taskQueue.tasks) {
            taskQueue.tasks.push(task);
            taskQueue.tasks.notifyAll();
        }

        // Start thread if it's not started yet
        if (loaderThread.getState() == Thread.State.NEW)
            loaderThread.start();
    }

    /**
     * Deleting files runs in an AsyncTask so the caller's thread does not block on disk work; both
     * the memory map and the cache directory are emptied.
     */
    public void clearCache() {
        // clear memory cache
        new ClearCacheTask().execute();
    }

    public class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            bitmapCache.clear();

            // clear SD cache
            File[] files = cacheDir.listFiles();
            // listFiles returns null when the directory is missing or unreadable; then nothing is
            // deleted.
            if (files == null)
                return null;
            for (File f : files)
                f.delete();

            return null;
        }

    }


    /**
     * Runs synchronously on the caller's thread (the loader thread here) and maps each FilterType
     * to one ImageEffects call on sourceBitmap. Returns null when no source is set, when the type
     * matches no branch, or when the effect throws an Exception; Errors such as OutOfMemoryError
     * are not caught and reach the caller.
     */
    public Bitmap applyFilter(FilterType filterType, String oldFilterTag) {
        try {


            Bitmap bmp = null;
            if (sourceBitmap != null) {{

                if (filterType == FilterType.Original) {
                    // Original hands back the source bitmap object itself rather than a new one.
                    bmp = sourceBitmap;
                } else if (filterType == FilterType.Sepia) {
                    bmp = ImageEffects.sepia(sourceBitmap);
                } else if (filterType == FilterType.Saturate) {
                    bmp = ImageEffects.saturate(sourceBitmap, -70);
                } else if (filterType == FilterType.Contrast) {
                    bmp = ImageEffects.contrast(sourceBitmap, 70);
                } else if (filterType == FilterType.Sharpen) {
                    bmp = ImageEffects.sharpen(sourceBitmap);
                } else if (filterType == FilterType.Blur) {
                    bmp = ImageEffects.blur(sourceBitmap, 5);
                } else if (filterType == FilterType.Gama) {
                    bmp = ImageEffects.gamma(sourceBitmap, 15);
                } else if (filterType == FilterType.Posterize) {
                    bmp = ImageEffects.posterize(sourceBitmap, 8);
                } else if (filterType == FilterType.Invert) {
                    bmp = ImageEffects.invert(sourceBitmap);
                } else if (filterType == FilterType.Alpha) {
                    bmp = ImageEffects.alpha(sourceBitmap, 10);
                } else if (filterType == FilterType.Brighten) {
                    bmp = ImageEffects.brighten(sourceBitmap, 30);
                } else if (filterType == FilterType.BoostRed) {
                    bmp = ImageEffects.boostRed(sourceBitmap);
                } else if (filterType == FilterType.Adjust) {
                    bmp = ImageEffects.adjust(sourceBitmap);
                } else if (filterType == FilterType.Slumber) {
                    bmp = ImageEffects.adjustRgb(sourceBitmap, 0, 0, -30);
                } else if (filterType == FilterType.Perpeta) {
                    bmp = ImageEffects.adjustRgb(sourceBitmap, 28, 22, -16);
                } else if (filterType == FilterType.Greenish) {
                    bmp = ImageEffects.adjustRgb(sourceBitmap, -14, 24, -15);
                } else if (filterType == FilterType.Expose) {
                    bmp = ImageEffects.expose(sourceBitmap, 10);
                } else if (filterType == FilterType.Lomo) {
                    bmp = ImageEffects.lomo(sourceBitmap);
                } else if (filterType == FilterType.EarlyBird) {
                    bmp = ImageEffects.earlyBird(sourceBitmap);
                } else if (filterType == FilterType.EarlyBird2) {
                    bmp = ImageEffects.earlyBird2(sourceBitmap);
                } else if (filterType == FilterType.Anna1) {
                    bmp = ImageEffects.anna1(sourceBitmap);
                } else if (filterType == FilterType.Anna2) {
                    bmp = ImageEffects.anna2(sourceBitmap);
                } else if (filterType == FilterType.Sepia2) {
                    bmp = ImageEffects.sepia2(sourceBitmap);
                } else if (filterType == FilterType.Bluegreen) {
                    bmp = ImageEffects.blueGreen(sourceBitmap);
                } else if (filterType == FilterType.Pop1) {
                    bmp = ImageEffects.pop1(sourceBitmap);
                } else if (filterType == FilterType.Pop2) {
                    bmp = ImageEffects.pop2(sourceBitmap);
                } else if (filterType == FilterType.RedScale) {
                    bmp = ImageEffects.redScale(sourceBitmap);
                } else if (filterType == FilterType.Gray) {
                    bmp = ImageEffects.gray(sourceBitmap);
                } else if (filterType == FilterType.Toster) {
                    bmp = ImageEffects.toaster(sourceBitmap);
                } else if (filterType == FilterType.DXeffect1) {
                    bmp = ImageEffects.dxEffect1(sourceBitmap);
                } else if (filterType == FilterType.DXeffect2) {
                    bmp = ImageEffects.dxEffect2(sourceBitmap);
                } else if (filterType == FilterType.DXeffect3) {
                    bmp = ImageEffects.dxEffect3(sourceBitmap);
                } else if (filterType == FilterType.DXeffect4) {
                    bmp = ImageEffects.dxEffect4(sourceBitmap);
                } else if (filterType == FilterType.DXeffect5) {
                    bmp = ImageEffects.dxEffect5(sourceBitmap);
                } else if (filterType == FilterType.DXeffect6) {
                    bmp = ImageEffects.dxEffect6(sourceBitmap);
                } else if (filterType == FilterType.DXeffect7) {
                    bmp = ImageEffects.dxEffect7(sourceBitmap);
                } else if (filterType == FilterType.DXeffect8) {
                    bmp = ImageEffects.dxEffect8(sourceBitmap);
                } else if (filterType == FilterType.DXeffect9) {
                    bmp = ImageEffects.dxEffect9(sourceBitmap);
                } else if (filterType == FilterType.DXeffect10) {
                    bmp = ImageEffects.dxEffect10(sourceBitmap);
                } else if (filterType == FilterType.DXeffect11) {
                    bmp = ImageEffects.dxEffect11(sourceBitmap);
                } else if (filterType == FilterType.DXeffect12) {
                    bmp = ImageEffects.dxEffect12(sourceBitmap);
                } else if (filterType == FilterType.DXeffect13) {
                    bmp = ImageEffects.dxEffect13(sourceBitmap);
                } else if (filterType == FilterType.DXeffect14) {
                    bmp = ImageEffects.dxEffect14(sourceBitmap);
                } else if (filterType == FilterType.DXeffect15) {
                    bmp = ImageEffects.dxEffect15(sourceBitmap);
                } else if (filterType == FilterType.DXeffect16) {
                    bmp = ImageEffects.dxEffect16(sourceBitmap);
                } else if (filterType == FilterType.DXeffect17) {
                    bmp = ImageEffects.dxEffect17(sourceBitmap);
                } else if (filterType == FilterType.DXeffect18) {
                    bmp = ImageEffects.dxEffect18(sourceBitmap);
                } else if (filterType == FilterType.DXeffect19) {
                    bmp = ImageEffects.dxEffect19(sourceBitmap);
                } else if (filterType == FilterType.DXeffect20) {
                    bmp = ImageEffects.dxEffect20(sourceBitmap);
                } else if (filterType == FilterType.DXeffect21) {
                    bmp = ImageEffects.dxEffect21(sourceBitmap);
                } else if (filterType == FilterType.DXeffect22) {
                    bmp = ImageEffects.dxEffect22(sourceBitmap);
                } else if (filterType == FilterType.DXeffect23) {
                    bmp = ImageEffects.dxEffect23(sourceBitmap);
                } else if (filterType == FilterType.DXeffect24) {
                    bmp = ImageEffects.dxEffect24(sourceBitmap);
                } else if (filterType == FilterType.DXeffect25) {
                    bmp = ImageEffects.dxEffect25(sourceBitmap);
                } else if (filterType == FilterType.DXeffect26) {
                    bmp = ImageEffects.dxEffect26(sourceBitmap);
                } else if (filterType == FilterType.DXeffect27) {
                    bmp = ImageEffects.dxEffect27(sourceBitmap);
                } else if (filterType == FilterType.DXeffect28) {
                    bmp = ImageEffects.dxEffect28(sourceBitmap);
                } else if (filterType == FilterType.DXeffect29) {
                    bmp = ImageEffects.dxEffect29(sourceBitmap);
                } else if (filterType == FilterType.DXeffect30) {
                    bmp = ImageEffects.dxEffect30(sourceBitmap);
                } else if (filterType == FilterType.DXeffect31) {
                    bmp = ImageEffects.dxEffect31(sourceBitmap);
                } else if (filterType == FilterType.DXeffect32) {
                    bmp = ImageEffects.dxEffect32(sourceBitmap);
                } else if (filterType == FilterType.DXeffect33) {
                    bmp = ImageEffects.dxEffect33(sourceBitmap);
                } else if (filterType == FilterType.DXeffect34) {
                    bmp = ImageEffects.dxEffect34(sourceBitmap);
                } else if (filterType == FilterType.DXeffect35) {
                    bmp = ImageEffects.dxEffect35(sourceBitmap);
                } else if (filterType == FilterType.DXeffect36) {
                    bmp = ImageEffects.dxEffect36(sourceBitmap);
                } else if (filterType == FilterType.DXeffect37) {
                    bmp = ImageEffects.dxEffect37(sourceBitmap);
                } else if (filterType == FilterType.DXeffect38) {
                    bmp = ImageEffects.dxEffect38(sourceBitmap);
                } else if (filterType == FilterType.DXeffect39) {
                    bmp = ImageEffects.dxEffect39(sourceBitmap);
                }

            }}

            return bmp;
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Posted through runOnUiThread because views may only be changed on the UI thread; it hides
     * the progress view, then sets the bitmap or the placeholder resource.
     */
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        View placeholder;

        public BitmapDisplayer(Bitmap bitmap, ImageView imageView, View placeholder) {
            this.bitmap = bitmap;
            this.imageView = imageView;
            this.placeholder = placeholder;
        }

        @Override
        public void run() {
            try {
                if (placeholder != null)
                    placeholder.setVisibility(View.GONE);
                // Show the bitmap, or the placeholder image if there is none
                if (bitmap != null)
                    imageView.setImageBitmap(bitmap);
                else if (placeholderResId != 0)
                    imageView.setImageResource(placeholderResId);

            } catch (OutOfMemoryError e) {

                // When setting the image runs out of memory, the bitmap is recycled and a
                // collection requested, and the view keeps whatever it showed before.
                if (bitmap != null)
                    bitmap.recycle();

                bitmap = null;

                System.gc();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Stack of pending filter tasks
    class TaskQueue {
        /**
         * Also the monitor that enqueue notifies and LoaderThread waits on.
         */
        private Stack<LoadTask> tasks = new Stack<LoadTask>();

        // Removes all pending tasks for this ImageView
        public void removePendingFor(ImageView imageView) {
            try {


                synchronized (tasks) {
                    // i advances only when nothing was removed, so no neighbour is skipped: for
                    // [A(v1), B(v1), C(v2)] and v1, A goes at i=0, B slides to 0 and goes, C stays
                    // and i becomes 1, ending the loop.
                    int i = 0;
                    while (i < tasks.size())
                        if (tasks.get(i).imageView == imageView)
                            tasks.remove(i);
                        else
                            ++i;
                }
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

    }

    class LoaderThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {

                    // wait() releases the monitor until enqueue calls notifyAll; it is an if, not
                    // a loop, so a wakeup with an empty stack falls through to the size check
                    // below.
                    synchronized (taskQueue.tasks) {
                        if (taskQueue.tasks.size() == 0)
                            taskQueue.tasks.wait();
                    }

                    if (taskQueue.tasks.size() != 0) {


                        LoadTask task;
                        synchronized (taskQueue.tasks) {
                            // removePendingFor may have emptied the stack since the check above.
                            if (taskQueue.tasks.size() == 0)
                                continue;
                            task = taskQueue.tasks.pop();

                        }

                        // task.key carries the oldFilterTag given to displayFiltered. The result
                        // is cached even when null, which makes displayFiltered treat the filter
                        // as already tried next time.
                        Bitmap bmp = applyFilter(task.filterType, task.key);

                        // cache the result
                        bitmapCache.put(task.filterType, new WeakReference<Bitmap>(bmp));

                        // only show it if the view still waits for this filter
                        if (((FilterType) task.imageView.getTag()).equals(task.filterType)) {
                            // Reached only while the view's tag is still this filter; the tag must
                            // be a non-null FilterType, or the cast or equals throws and the
                            // uncaught exception ends the thread.
                            BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, task.imageView, task.placeholder);
                            // The view's context must be an Activity, since results are posted
                            // through runOnUiThread.
                            Activity a = (Activity) task.imageView.getContext();
                            a.runOnUiThread(bmpDisplayer);
                        }


                    }
                    // interrupted() also clears the flag; an interrupt during wait() throws
                    // InterruptedException instead, which ends run quietly.
                    if (Thread.interrupted())
                        break;
                }
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError leaves the loop, so this worker stops for good.
                e.printStackTrace();

                System.gc();
            } catch (InterruptedException e) {}
        }
    }

    // Task for the queue
    private class LoadTask {
        public FilterType filterType;
        public ImageView imageView;
        public String key;
        /**
         * The progress view passed to displayFiltered, hidden when the result is shown.
         */
        public View placeholder;

        public LoadTask(FilterType filterType, String key, ImageView imageView, View placeholder) {
            this.filterType = filterType;
            this.imageView = imageView;
            this.key = key;
            this.placeholder = placeholder;
        }
    }

    /**
     * Every filter reads this bitmap; until it is set, applyFilter returns null and views get the
     * placeholder. Bitmaps cached from an earlier source stay in bitmapCache until clearCache runs
     * or they are collected.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }


}

/*
 * Produces filtered previews of one source bitmap in the background and shows them in ImageViews.
 * display serves a result from a per-filter-type cache of weak references; on a miss it pushes a
 * FilterTask onto a stack shared with a single worker thread. The worker pops the newest task,
 * runs applyFilter on the source set by setSourceBitmap, caches the result and posts it to the UI
 * thread, but only when the view's tag still names that filter type. Each view's tag must
 * therefore hold the FilterType it should display, and the context must be an AppCompatActivity,
 * because the worker casts it to post UI updates.
 */
package com.km.alphabetpip.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.km.alphabetpip.filter.FilterOptions.FilterType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public class ImageFilterLoader {

    private static final String TAG = "f";
    /**
     * Chosen in the constructor: a folder on external storage when it is mounted, otherwise the
     * app's cache dir; ClearCacheTask empties it.
     */
    private File cacheDir;
    /**
     * Keyed by filter type only, so a result belongs to whatever source bitmap was set when it was
     * made. Weak references let the garbage collector reclaim bitmaps; the key then stays in the
     * map with a cleared reference, which display relies on to tell a reclaimed result from one
     * never made.
     */
    private ConcurrentHashMap<FilterType, WeakReference<Bitmap>> cache = new ConcurrentHashMap<FilterType, WeakReference<Bitmap>>();
    int pendingCount = 1;
    /**
     * Stack of pending requests shared by enqueueTask and the worker; its Stack object is also the
     * lock and wait monitor.
     */
    TaskQueue queue = new TaskQueue();
    /**
     * Replaced by a new thread in enqueueTask once this one has terminated.
     */
    FilterWorker worker = new FilterWorker();
    /**
     * Cast to AppCompatActivity by the worker to post UI updates.
     */
    Context context;
    /**
     * Input to every filter; while it is null, applyFilter returns null and views get the
     * placeholder.
     */
    Bitmap source;
    int width;
    int height;
    /**
     * Drawable resource shown when filtering yields no bitmap; 0 leaves the view as it is.
     */
    final int placeholderResId;

    public ImageFilterLoader(Context context, int placeholderResId, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;

        // Lowered priority so filtering competes less with the UI thread; the thread itself is not
        // started until the first task is queued.
        worker.setPriority(Thread.NORM_PRIORITY - 1);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            cacheDir = new File(Environment.getExternalStorageDirectory(), "/dexati/filters/cache");
        else
            cacheDir = context.getCacheDir();
        // mkdirs also creates any missing parent folders.
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        this.placeholderResId = placeholderResId;
    }

    /**
     * Sets a still-alive cached bitmap at once; otherwise queues a filter run for this view. This
     * touches views directly, so it must be called on the UI thread.
     */
    public void display(FilterType filterType, String filterArg, Context c, ImageView ivFilter,
                        View loadingView) {

        // A reference whose bitmap was reclaimed gives null here and is handled like a missing
        // entry.
        WeakReference<Bitmap> reference = cache.get(filterType);
        Bitmap bitmap = null;
        if (reference != null)
            bitmap = reference.get();

        if (bitmap == null) {
            if (loadingView != null) {
                // A non-null reference means this type was filtered before and its bitmap
                // reclaimed, so it is rebuilt without showing the loading view; only a type never
                // computed shows it.
                if (reference != null && cache.containsKey(filterType)) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            enqueueTask(filterType, filterArg, c, ivFilter, loadingView);
        } else {
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
            ivFilter.setImageBitmap(bitmap);

        }
    }

    /**
     * Replaces any pending request for the same view with this one, pushes it and wakes the
     * worker, then makes sure a live worker thread exists to take it.
     */
    private void enqueueTask(FilterType filterType, String filterArg, Context c, ImageView ivFilter,
                             View loadingView) {

        // Dropping earlier requests for this view first means a view that is rebound quickly is
        // filtered only for its latest filter type.
        queue.removeTasksFor(ivFilter);
        FilterTask task = new FilterTask(filterType, filterArg, ivFilter, loadingView);
        // The worker waits on this same object, so notifyAll must be called while holding its
        // lock.
        synchronized (queue.tasks) {
            queue.tasks.push(task);
            queue.tasks.notifyAll();
        }

        // start thread if it's not started yet, or a new one if an error ended it
        if (worker.getState() == Thread.State.TERMINATED) {
            // A terminated Thread cannot be restarted; the new worker shares the same queue and
            // cache, so pending tasks are still processed.
            worker = new FilterWorker();
            worker.setPriority(Thread.NORM_PRIORITY - 1);
        }
        // start is legal only in the NEW state; a worker that is running or waiting picks up the
        // pushed task on its own.
        if (worker.getState() == Thread.State.NEW)
            worker.start();
    }

    /**
     * The clearing runs off the UI thread through AsyncTask; bitmaps already set on views are left
     * alone.
     */
    public void clearCache() {
        new ClearCacheTask().execute();
    }

    public class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Emptying the map also removes the cleared references, so display shows the loading
            // view again for every type.
            cache.clear();
            // Only top-level entries are deleted; File.delete does not remove a non-empty
            // subdirectory, and listFiles gives null when the directory cannot be read.
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File f : files)
                    f.delete();
            }
            return null;
        }
    }

    /**
     * One queued request: the filter and its argument, plus the view and optional loading view to
     * update when the result is ready.
     */
    private class FilterTask {
        public FilterType filterType;
        public ImageView imageView;
        public String filterArg;
        public View loadingView;

        public FilterTask(FilterType filterType, String filterArg, ImageView imageView, View loadingView) {
            this.filterType = filterType;
            this.imageView = imageView;
            this.filterArg = filterArg;
            this.loadingView = loadingView;
        }
    }

    /**
     * Holds requests on a stack, so the most recently requested filter is processed first.
     */
    class TaskQueue {
        private Stack<FilterTask> tasks = new Stack<FilterTask>();

        /**
         * Removes every task whose view is this exact object, compared by identity. Example: for
         * the stack [A1, B, A2] and view A, index 0 is removed, B moves to 0 and is kept, j
         * becomes 1, and A2 is removed, leaving [B].
         */
        public void removeTasksFor(ImageView imageView) {
            int j = 0;
            try {
                while (j < tasks.size()) {
                    if (tasks.get(j).imageView == imageView) {
                        // the index stays so the following task is not skipped
                        tasks.remove(j);
                        continue;
                    }
                    j++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loops: waits while the stack is empty, pops the newest task, filters, caches and posts the
     * result. An interrupt, an OutOfMemoryError or any other uncaught throwable ends the loop,
     * after which the next enqueueTask starts a replacement.
     */
    class FilterWorker extends Thread {
        @Override
        public void run() {

            try {

                while (true) {

                    synchronized (queue.tasks) {
                        // A single wait suffices because the size is checked again below; a wakeup
                        // with nothing queued just goes around the loop again.
                        if (queue.tasks.size() == 0)
                            queue.tasks.wait();
                    }

                    if (queue.tasks.size() != 0) {
                        FilterTask task;
                        synchronized (queue.tasks) {
                            task = queue.tasks.pop();
                        }

                        // Runs on this worker thread. It can return null, for example with no
                        // source; null is cached and passed on as well, so BitmapSetter shows the
                        // placeholder.
                        Bitmap b = applyFilter(task.filterType, task.filterArg);

                        /*
                         * Store filtered image in the cache
                         */
                        cache.put(task.filterType, new WeakReference<Bitmap>(b));

                        // if same image...
                        FilterType imageTag = (FilterType) task.imageView.getTag();
                        // The tag names the filter type the view wants now; a mismatch means the
                        // view was rebound while this task ran, so the result is only cached. A
                        // null tag or a tag that is not a FilterType throws here and ends the
                        // worker.
                        if (imageTag.equals(task.filterType)) {
                            // View changes must happen on the UI thread, so the update goes
                            // through runOnUiThread.
                            BitmapSetter bs = new BitmapSetter(b, task.imageView, task.loadingView);
                            ((AppCompatActivity) context).runOnUiThread(bs);
                        }

                    }

                    // Thread.interrupted clears the flag as it tests it; an interrupt during wait
                    // instead throws InterruptedException, which also ends the loop.
                    if (Thread.interrupted())
                        break;
                }
            } catch (OutOfMemoryError e) {
                // The worker ends after this; enqueueTask finds it TERMINATED and starts a new
                // one.
                e.printStackTrace();
                System.gc();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Shows the filtered bitmap, or the placeholder when there is none, and
     * hides the loading view.
     */
    class BitmapSetter implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        View loadingView;

        public BitmapSetter(Bitmap bitmap, ImageView imageView, View loadingView) {
            this.bitmap = bitmap;
            this.imageView = imageView;
            this.loadingView = loadingView;
        }

        @Override
        public void run() {
            try {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    // A null result with no placeholder id leaves the view's current image in
                    // place.
                    if (placeholderResId != 0)
                        imageView.setImageResource(placeholderResId);
                }

            } catch (OutOfMemoryError e) {
                // Recycling releases the bitmap's pixel memory before a collection is requested.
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

    /**
     * Maps each FilterType to one BitmapEffects call with fixed arguments. Returns null when no
     * source is set, when the type has no branch, or when the effect throws an Exception; Errors
     * such as OutOfMemoryError are not caught here and reach the caller.
     */
    public Bitmap applyFilter(FilterType filterType, String filterArg) {
        Bitmap result = null;

        if (source != null) {

            try {

                if (filterType == FilterType.Original) {
                    // Original returns the source object itself, so the cache and the views hold
                    // the same bitmap the loader filters from.
                    result = source;
                } else if (filterType == FilterType.Sepia) {
                    result = BitmapEffects.sepia(source);
                } else if (filterType == FilterType.Saturate) {
                    result = BitmapEffects.saturate(source, -70);
                } else if (filterType == FilterType.Contrast) {
                    result = BitmapEffects.contrast(source, 70);
                } else if (filterType == FilterType.Sharpen) {
                    result = BitmapEffects.sharpen(source);
                } else if (filterType == FilterType.Blur) {
                    result = BitmapEffects.blur(source, 5);
                } else if (filterType == FilterType.Gama) {
                    result = BitmapEffects.gamma(source, 15);
                } else if (filterType == FilterType.Posterize) {
                    result = BitmapEffects.posterize(source, 8);
                } else if (filterType == FilterType.Invert) {
                    result = BitmapEffects.invert(source);
                } else if (filterType == FilterType.Alpha) {
                    result = BitmapEffects.alpha(source, 10);
                } else if (filterType == FilterType.Brighten) {
                    result = BitmapEffects.brighten(source, 30);
                } else if (filterType == FilterType.BoostRed) {
                    result = BitmapEffects.boostRed(source);
                } else if (filterType == FilterType.Adjust) {
                    result = BitmapEffects.adjust(source);
                } else if (filterType == FilterType.Slumber) {
                    result = BitmapEffects.tint(source, 0, 0, -30);
                } else if (filterType == FilterType.Perpeta) {
                    result = BitmapEffects.tint(source, 28, 22, -16);
                } else if (filterType == FilterType.Greenish) {
                    result = BitmapEffects.tint(source, -14, 24, -15);
                } else if (filterType == FilterType.Expose) {
                    result = BitmapEffects.expose(source, 10);
                } else if (filterType == FilterType.Lomo) {
                    result = BitmapEffects.lomo(source);
                } else if (filterType == FilterType.EarlyBird) {
                    result = BitmapEffects.earlyBird(source);
                } else if (filterType == FilterType.EarlyBird2) {
                    result = BitmapEffects.earlyBird2(source);
                } else if (filterType == FilterType.Anna1) {
                    result = BitmapEffects.anna1(source);
                } else if (filterType == FilterType.Anna2) {
                    result = BitmapEffects.anna2(source);
                } else if (filterType == FilterType.Sepia2) {
                    result = BitmapEffects.sepia2(source);
                } else if (filterType == FilterType.Bluegreen) {
                    result = BitmapEffects.bluegreen(source);
                } else if (filterType == FilterType.Pop1) {
                    result = BitmapEffects.pop1(source);
                } else if (filterType == FilterType.Pop2) {
                    result = BitmapEffects.pop2(source);
                } else if (filterType == FilterType.RedScale) {
                    result = BitmapEffects.redScale(source);
                } else if (filterType == FilterType.Gray) {
                    result = BitmapEffects.gray(source);
                } else if (filterType == FilterType.Toster) {
                    result = BitmapEffects.toaster(source);
                } else if (filterType == FilterType.DXeffect1) {
                    result = BitmapEffects.dxEffect1(source);
                } else if (filterType == FilterType.DXeffect2) {
                    result = BitmapEffects.dxEffect2(source);
                } else if (filterType == FilterType.DXeffect3) {
                    result = BitmapEffects.dxEffect3(source);
                } else if (filterType == FilterType.DXeffect4) {
                    result = BitmapEffects.dxEffect4(source);
                } else if (filterType == FilterType.DXeffect5) {
                    result = BitmapEffects.dxEffect5(source);
                } else if (filterType == FilterType.DXeffect6) {
                    result = BitmapEffects.dxEffect6(source);
                } else if (filterType == FilterType.DXeffect7) {
                    result = BitmapEffects.dxEffect7(source);
                } else if (filterType == FilterType.DXeffect8) {
                    result = BitmapEffects.dxEffect8(source);
                } else if (filterType == FilterType.DXeffect9) {
                    result = BitmapEffects.dxEffect9(source);
                } else if (filterType == FilterType.DXeffect10) {
                    result = BitmapEffects.dxEffect10(source);
                } else if (filterType == FilterType.DXeffect11) {
                    result = BitmapEffects.dxEffect11(source);
                } else if (filterType == FilterType.DXeffect12) {
                    result = BitmapEffects.dxEffect12(source);
                } else if (filterType == FilterType.DXeffect13) {
                    result = BitmapEffects.dxEffect13(source);
                } else if (filterType == FilterType.DXeffect14) {
                    result = BitmapEffects.dxEffect14(source);
                } else if (filterType == FilterType.DXeffect15) {
                    result = BitmapEffects.dxEffect15(source);
                } else if (filterType == FilterType.DXeffect16) {
                    result = BitmapEffects.dxEffect16(source);
                } else if (filterType == FilterType.DXeffect17) {
                    result = BitmapEffects.dxEffect17(source);
                } else if (filterType == FilterType.DXeffect18) {
                    result = BitmapEffects.dxEffect18(source);
                } else if (filterType == FilterType.DXeffect19) {
                    result = BitmapEffects.dxEffect19(source);
                } else if (filterType == FilterType.DXeffect20) {
                    result = BitmapEffects.dxEffect20(source);
                } else if (filterType == FilterType.DXeffect21) {
                    result = BitmapEffects.dxEffect21(source);
                } else if (filterType == FilterType.DXeffect22) {
                    result = BitmapEffects.dxEffect22(source);
                } else if (filterType == FilterType.DXeffect23) {
                    result = BitmapEffects.dxEffect23(source);
                } else if (filterType == FilterType.DXeffect24) {
                    result = BitmapEffects.dxEffect24(source);
                } else if (filterType == FilterType.DXeffect25) {
                    result = BitmapEffects.dxEffect25(source);
                } else if (filterType == FilterType.DXeffect26) {
                    result = BitmapEffects.dxEffect26(source);
                } else if (filterType == FilterType.DXeffect27) {
                    result = BitmapEffects.dxEffect27(source);
                } else if (filterType == FilterType.DXeffect28) {
                    result = BitmapEffects.dxEffect28(source);
                } else if (filterType == FilterType.DXeffect29) {
                    result = BitmapEffects.dxEffect29(source);
                } else if (filterType == FilterType.DXeffect30) {
                    result = BitmapEffects.dxEffect30(source);
                } else if (filterType == FilterType.DXeffect31) {
                    result = BitmapEffects.dxEffect31(source);
                } else if (filterType == FilterType.DXeffect32) {
                    result = BitmapEffects.dxEffect32(source);
                } else if (filterType == FilterType.DXeffect33) {
                    result = BitmapEffects.dxEffect33(source);
                } else if (filterType == FilterType.DXeffect34) {
                    result = BitmapEffects.dxEffect34(source);
                } else if (filterType == FilterType.DXeffect35) {
                    result = BitmapEffects.dxEffect35(source);
                } else if (filterType == FilterType.DXeffect36) {
                    result = BitmapEffects.dxEffect36(source);
                } else if (filterType == FilterType.DXeffect37) {
                    result = BitmapEffects.dxEffect37(source);
                } else if (filterType == FilterType.DXeffect38) {
                    result = BitmapEffects.dxEffect38(source);
                } else if (filterType == FilterType.DXeffect39) {
                    result = BitmapEffects.dxEffect39(source);
                }
            } catch (Exception e) {
                // The failure is printed and result stays null.
                e.printStackTrace();
            }
        }

        return result;
    }


    /**
     * The cache is keyed by filter type only and is not cleared here, so results made from an
     * earlier source can still be served until clearCache runs or the collector reclaims them.
     */
    public void setSourceBitmap(Bitmap source) {
        this.source = source;
    }

}

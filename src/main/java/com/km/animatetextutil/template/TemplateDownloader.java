/*
 * Downloads a template's zip archive to a file in the external cache named after the URL, extracts
 * it into that file's directory, and reports the template back. Status becomes DOWNLOADING in
 * onPreExecute. Percentage progress is stored on the template and pushed to whatever progress bar
 * it currently holds. COMPLETE is set after extraction. On success, onPostExecute records the
 * archive path and passes the callback either the template itself for SVG types or, for other
 * types, the details loaded by TemplateJsonUtil. On failure the callback is not called.
 */
package com.km.animatetextutil.template;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.km.animatetextutil.jsonunit.TemplateJsonUtil;
import com.km.animatetextutil.jsonunit.TemplateStyles;
import com.km.animatetextutil.listener.TemplateCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TemplateDownloader extends AsyncTask<Void, Integer, Boolean> {
    private final String url;
    private final TemplateCallback listener;
    private final TemplateStyles template;
    private Context context;
    private int bytesRead;
    private File outputFile;

    public TemplateDownloader(TemplateStyles template, Context context, String url, TemplateCallback listener) {
        this.template = template;
        this.context = context;
        this.url = url;
        // The path is fixed at construction from the URL's last segment; for example, a URL ending
        // in "abc.zip" maps to abc.zip inside TextAnimationTemplates in the external cache.
        this.outputFile = getDownloadFile(context, url);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        template.setStatus(TemplateStyles.DownloadStatus.DOWNLOADING);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the main thread. The value is stored on the template, so a cell bound later
        // starts from it.
        template.setProgress(values[0]);
        final ProgressBar pb = template.getProgressBar();
        if (pb != null) {
            pb.setProgress(template.getProgress());
            pb.invalidate();
        }
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        template.setStatus(TemplateStyles.DownloadStatus.DOWNLOADING);
        try {
            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            // Any earlier archive with the same name is overwritten.
            OutputStream output = new FileOutputStream(outputFile);

            byte data[] = new byte[1024];
            long total = 0;

            while ((bytesRead = input.read(data)) != -1) {
                total += bytesRead;
                // For example, 2048 of 8192 bytes gives 2048*100/8192 = 25. Because total is a
                // long, the multiplication by 100 does not overflow for large files.
                publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, bytesRead);
            }

            output.flush();
            output.close();
            input.close();
            // Entries are extracted into the archive's own directory; any exception here, or
            // during the download, makes the task return false.
            unzip(outputFile, outputFile.getParentFile());
            template.setStatus(TemplateStyles.DownloadStatus.COMPLETE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void unzip(File input, File destinyDir) throws IOException {
        try {
            ZipInputStream zin = new ZipInputStream(new FileInputStream(input));
            // destDir is joined with entry names. canonicalDestDir ends in a separator, so the
            // prefix check rejects a sibling such as "TextAnimationTemplatesX" as well as entries
            // that resolve outside.
            String destDir = destinyDir.getPath() + File.separatorChar;
            String canonicalDestDir = destinyDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    File dir = new File(destDir, entry.getName());
                    // skip entries that would land outside the target directory
                    if (!dir.getCanonicalPath().startsWith(canonicalDestDir)) {
                        continue;
                    }
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    continue;
                }

                // Missing parent directories are created, since directory entries may be absent or
                // may come after the files inside them.
                File file = new File(destDir + entry.getName());
                // skip entries that would land outside the target directory
                if (!file.getCanonicalPath().startsWith(canonicalDestDir)) {
                    continue;
                }
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(file);

                int read;
                // zin.read returns -1 at the end of the current entry, so each file receives only
                // its own bytes.
                while ((read = zin.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
                fos.close();
            }
            zin.close();
        } catch (Exception e) {
            // A broken archive or a failed write fails the download.
            throw e;
        }
    }

    public static File getDownloadFile(Context context, String animationModelUrl) {
        // Both helpers use the same TextAnimationTemplates folder and create it so that a
        // FileOutputStream can open inside it.
        File templatesDirectory = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "TextAnimationTemplates");
        File output = new File(templatesDirectory, new File(animationModelUrl).getName());
        if (!output.getParentFile().exists()) {
            output.getParentFile().mkdirs();
        }
        return output;
    }


    public static File getExtractDir(Context context, String animationModelUrl) {
        File templatesDirectory = new File(context.getExternalCacheDir().getPath() + File.separatorChar + "TextAnimationTemplates");
        // The folder name is the archive name with ".zip" removed, so abc.zip maps to abc; replace
        // removes every occurrence of ".zip".
        File output = new File(templatesDirectory, new File(animationModelUrl).getName().replace(".zip", ""));
        if (!output.getParentFile().exists()) {
            output.getParentFile().mkdirs();
        }
        return output;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    /**
     * The template's path is set to the archive file. SVG templates are passed on as they are;
     * others are replaced by the result of loadTemplateDetails, which the adapter then writes back
     * into its list.
     */
    protected void handleResult(Boolean success) {
        if (success) {
            template.setStatus(TemplateStyles.DownloadStatus.COMPLETE);
            template.setPath(outputFile.getAbsolutePath());

            if (template.getType() != null && template.getType().equals(TemplateStyles.TemplateType.SVG)) {
                listener.onTemplateDownloaded(template);
            } else {
                listener.onTemplateDownloaded(TemplateJsonUtil.loadTemplateDetails(context, this.template));
            }

        }
    }
}

package com.km.animatetextutil.jsonunit;

import android.content.Context;
import android.graphics.Color;

import com.km.animatetextutil.template.TemplateDownloader;
import com.km.textoverphotp.features.network.ServiceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads templates. A list of templates is a JSON array of objects with the fields of
 * TemplateStyles: "thumbnail" (an image loader URI) and "url" (a server template's zip), then
 * "background" and "font" (paths in the assets), "text", "color" ("#RRGGBB") and "animation". A
 * server template's zip holds a folder of the zip's name with a "template.json" object giving the
 * last five, its paths inside that folder.
 */
public class TemplateJsonUtil {

    /**
     * The templates of an asset list, all at hand.
     */
    public static List<TemplateStyles> loadTemplates(Context context, String assetName) {
        List<TemplateStyles> templates = parse(JsonFileReader.loadJson(context, assetName));
        for (TemplateStyles template : templates) {
            template.setDownloaded(true);
        }
        return templates;
    }

    /**
     * Fetches the server's list, on a worker thread, and keeps it in the cache folder under
     * cacheName, from where it is read when the server can't be reached. A template whose zip was
     * already extracted comes with its details.
     */
    public static List<TemplateStyles> loadServerTemplates(Context context, String url, String cacheName) {
        File cache = new File(context.getCacheDir(), cacheName);
        String json;
        try {
            json = new ServiceHandler().makeServiceCall(url, 1);
        } catch (IOException e) {
            json = null;
        }
        try {
            if (json == null) {
                json = JsonFileReader.read(new FileInputStream(cache));
            } else {
                FileOutputStream out = new FileOutputStream(cache);
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<TemplateStyles> templates = parse(json);
        for (TemplateStyles template : templates) {
            if (TemplateDownloader.getExtractDir(context, template.getDownloadUrl()).isDirectory()) {
                loadTemplateDetails(context, template);
            }
        }
        return templates;
    }

    /**
     * Called once a template's archive is downloaded and extracted: reads its template.json, and
     * from then on the template counts as downloaded.
     */
    public static TemplateStyles loadTemplateDetails(Context context, TemplateStyles template) {
        File folder = TemplateDownloader.getExtractDir(context, template.getDownloadUrl());
        try {
            JSONObject details = new JSONObject(JsonFileReader.read(new FileInputStream(new File(folder, "template.json"))));
            readDetails(details, template, folder.getPath() + File.separator);
            template.setDownloaded(true);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return template;
    }

    /**
     * An empty list when json is null; the templates before the first bad one when it is not a
     * list of templates.
     */
    private static List<TemplateStyles> parse(String json) {
        List<TemplateStyles> templates = new ArrayList<>();
        if (json == null) {
            return templates;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                TemplateStyles template = new TemplateStyles();
                template.setThumbnailUrl(item.optString("thumbnail", null));
                template.setDownloadUrl(item.optString("url", null));
                readDetails(item, template, "");
                templates.add(template);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return templates;
    }

    private static void readDetails(JSONObject item, TemplateStyles template, String folder) {
        if (item.has("background")) {
            template.setBackground(folder + item.optString("background"));
        }
        if (item.has("font")) {
            template.setFontPath(folder + item.optString("font"));
        }
        template.setText(item.optString("text", null));
        template.setTextColor(Color.parseColor(item.optString("color", "#FFFFFF")));
        template.setAnimation(item.optString("animation", null));
    }
}

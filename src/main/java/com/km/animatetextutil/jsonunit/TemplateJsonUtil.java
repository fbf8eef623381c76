package com.km.animatetextutil.jsonunit;

import android.content.Context;

/**
 * Reads templates.
 */
public class TemplateJsonUtil {

    /**
     * Called on the UI thread once a template's archive is downloaded and extracted: from then on
     * the template counts as downloaded.
     */
    public static TemplateStyles loadTemplateDetails(Context context, TemplateStyles template) {
        template.setDownloaded(true);
        return template;
    }
}

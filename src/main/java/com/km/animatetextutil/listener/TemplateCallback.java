/*
 * A one-method callback that hands back the TemplateStyles whose archive has just arrived.
 */
package com.km.animatetextutil.listener;

import com.km.animatetextutil.jsonunit.TemplateStyles;

/**
 * Told by TemplateDownloader, on the UI thread, that a template's archive was downloaded and
 * extracted.
 */
public interface TemplateCallback {
    void onTemplateDownloaded(TemplateStyles template);
}

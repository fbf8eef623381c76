/*
 * A one-method hook through which the chosen TemplateStyles is passed on.
 */
package com.km.animatetextutil.listener;

import com.km.animatetextutil.jsonunit.TemplateStyles;

/**
 * Told which template the user picked, once it is ready to open.
 */
public interface TemplateSelectionListener {
    void onTemplateSelected(TemplateStyles template);
}

/*
 * An immutable, serializable pair, so a template can travel in an Intent extra or Bundle. toString
 * joins both fields, e.g. a name "Cat" with path "cats/1.jpg" gives "Cat (cats/1.jpg)".
 */
package com.km.memecreator.utils;

import java.io.Serializable;

/**
 * A meme template: its name and the path of its image, relative to the base URL of the index
 * that lists it. A template made from the user's photo has the photo's file path, with an empty
 * base.
 */
public class Template implements Serializable {

    private final String name;
    private final String templateImagePath;

    public Template(String name, String templateImagePath) {
        this.name = name;
        this.templateImagePath = templateImagePath;
    }

    public String getName() {
        return name;
    }

    public String getTemplateImagePath() {
        return templateImagePath;
    }

    @Override
    public String toString() {
        return name + " (" + templateImagePath + ")";
    }
}

package com.km.textartlib;

/**
 * AddTextActivityNew held in landscape (the manifest says so), for the editors that work in
 * landscape.
 */
public class AddTextActivityLandscape extends AddTextActivityNew {
}

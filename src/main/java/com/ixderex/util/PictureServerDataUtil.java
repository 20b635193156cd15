/*
 * Holds the picture-library names, English names, ids and selected URLs in static fields, so every
 * instance's getters and setters share the same four lists. The setters store the caller's list
 * reference without copying it, so later edits to that list are seen by all screens.
 */
package com.ixderex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture-library lists shared by all screens (static, so a new instance sees the cache).
 */
public class PictureServerDataUtil {

    /**
     * The name, English-name and id lists are each set on their own; nothing here keeps them the
     * same length or aligned by index.
     */
    private static List<String> tkImageNameList = new ArrayList<>();
    private static List<String> tkImageEnNameList = new ArrayList<>();
    private static List<Integer> tkImageIdList = new ArrayList<>();
    private static List<String> selectIdUrlList = new ArrayList<>();

    public List<String> getTkImageNameList() {
        return tkImageNameList;
    }

    public void setTkImageNameList(List<String> list) {
        tkImageNameList = list;
    }

    public List<String> getTkImageEnNameList() {
        return tkImageEnNameList;
    }

    public void setTkImageEnNameList(List<String> list) {
        tkImageEnNameList = list;
    }

    public List<Integer> getTkImageIdList() {
        return tkImageIdList;
    }

    public void setTkImageIdList(List<Integer> list) {
        tkImageIdList = list;
    }

    public List<String> getSelectIdUrlList() {
        return selectIdUrlList;
    }

    public void setSelectIdUrlList(List<String> list) {
        selectIdUrlList = list;
    }
}

/*
 * Gives static tables for drawing brand lists: logo URLs built by appending a brand name to LOGO
 * and, for each of the twelve categories from phone to earphone, its hot brands with their labels.
 * The arrays are public and not final, so any code that replaces or edits one changes what every
 * reader sees.
 */
package com.ixderex.util;

/**
 * Brand logos and the hot brands shown above each category's brand list. The four arrays of a
 * category are index-aligned; each HotImageName is a Chinese brand name of that category's server
 * data.
 */
public class ConstantData {

    /**
     * This is a prefix only; each brand name is appended to it as written, with no URL encoding.
     */
    private static final String LOGO = "https://console.vendor.example/appapi/v1.image/getBrandLogoV2?brand=";

    public static String[] ALL_IMAGE_NAME = {"阿尔法", "贝塔"};
    /**
     * Entry i is LOGO plus ALL_IMAGE_NAME[i], so adding a brand means adding it to both arrays at
     * the same index.
     */
    public static String[] ALL_IMAGE_URL = {LOGO + "阿尔法", LOGO + "贝塔"};

    public static String[] phoneHotImageUrl = {LOGO + "阿尔法", LOGO + "贝塔"};
    public static String[] phoneHotShowName = {"Alpha", "Beta"};
    /**
     * ShowName holds the Latin-script label and ShowNameC the Chinese one; in this category
     * ShowNameC is the same as ImageName.
     */
    public static String[] phoneHotShowNameC = {"阿尔法", "贝塔"};
    public static String[] phoneHotImageName = {"阿尔法", "贝塔"};

    public static String[] watchHotImageUrl = {LOGO + "伽马"};
    public static String[] watchHotShowName = {"Gamma"};
    public static String[] watchHotShowNameC = {"伽马"};
    public static String[] watchHotImageName = {"伽马"};

    public static String[] ipadHotImageUrl = {LOGO + "欧米伽"};
    public static String[] ipadHotShowName = {"Omega"};
    public static String[] ipadHotShowNameC = {"欧米伽"};
    public static String[] ipadHotImageName = {"欧米伽"};

    public static String[] cameraHotImageUrl = {LOGO + "西塔"};
    public static String[] cameraHotShowName = {"Theta"};
    public static String[] cameraHotShowNameC = {"西塔"};
    public static String[] cameraHotImageName = {"西塔"};

    public static String[] carHotImageUrl = {LOGO + "艾塔"};
    public static String[] carHotShowName = {"Eta"};
    public static String[] carHotShowNameC = {"艾塔"};
    public static String[] carHotImageName = {"艾塔"};

    /**
     * This category uses the same text, DIY, in all four arrays.
     */
    public static String[] otherHotImageUrl = {LOGO + "DIY"};
    public static String[] otherHotShowName = {"DIY"};
    public static String[] otherHotShowNameC = {"DIY"};
    public static String[] otherHotImageName = {"DIY"};

    public static String[] posHotImageUrl = {LOGO + "卡帕"};
    public static String[] posHotShowName = {"Kappa"};
    public static String[] posHotShowNameC = {"卡帕"};
    public static String[] posHotImageName = {"卡帕"};

    public static String[] ecigaretteHotImageUrl = {LOGO + "德尔塔"};
    public static String[] ecigaretteHotShowName = {"Delta"};
    public static String[] ecigaretteHotShowNameC = {"德尔塔"};
    public static String[] ecigaretteHotImageName = {"德尔塔"};

    public static String[] pspHotImageUrl = {LOGO + "西格玛"};
    public static String[] pspHotShowName = {"Sigma"};
    public static String[] pspHotShowNameC = {"西格玛"};
    public static String[] pspHotImageName = {"西格玛"};

    public static String[] computerHotImageUrl = {LOGO + "约塔"};
    public static String[] computerHotShowName = {"Iota"};
    public static String[] computerHotShowNameC = {"约塔"};
    public static String[] computerHotImageName = {"约塔"};

    public static String[] soundHotImageUrl = {LOGO + "拉姆达"};
    public static String[] soundHotShowName = {"Lambda"};
    /**
     * This category's Chinese labels are stored under the field name soumdHotShowNameC, so refer
     * to it by that name.
     */
    public static String[] soumdHotShowNameC = {"拉姆达"};
    public static String[] soundHotImageName = {"拉姆达"};

    public static String[] earphoneHotImageUrl = {LOGO + "泽塔"};
    public static String[] earphoneHotShowName = {"Zeta"};
    public static String[] earphoneHotShowNameC = {"泽塔"};
    public static String[] earphoneHotImageName = {"泽塔"};
}

/*
 * Serializable tab description: a name, a picture and font colour for each selection state, an int
 * type and a jump link.
 */
package com.zm.importmall.module.home.entity;

import java.io.Serializable;

public class TabEntity implements Serializable {
    public String tabName;
    public String selectedPicture;
    public String unselectedPicture;
    public String unselectedFontColor;
    public String selectedFontColor;
    public int tabType;
    public String jumpUrl;
}

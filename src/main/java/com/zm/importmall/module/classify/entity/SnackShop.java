/*
 * Tree node with id, name and photo, and child nodes listed in son.
 */
package com.zm.importmall.module.classify.entity;

import java.util.List;

public class SnackShop {
    public int id;
    public String name;
    public String photo;
    public List<SnackShop> son;
}
